package pelveRia;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;

import jvx.project.PjWorkshop_IP;

/**
 * 
 * The internal panel of the workshop. 
 * This internal panel contains GUI control buttons to actually perform the
 * desired operation with the used parameters.
 */
 
public class PwProjection_IP extends PjWorkshop_IP 
							 implements ItemListener {

	/**
	 * Basic workshop
	 */
	protected PwProjection m_pwProjection = null;
	
	protected Choice m_projectFromList = new Choice();

	protected Choice m_projectToList = new Choice();

	private Button m_startButton;

	private PgPointSet[] m_geoms;
	
    protected Checkbox m_projectToXYBox;
    
    protected Checkbox m_projectToYZBox;
    
    protected Checkbox m_projectToZXBox;
    
    protected Checkbox m_projectToSphere;
    
	protected Checkbox m_keepSelected;


    protected Checkbox m_projectToGeometryBox;
 
	/**
	 * Default constructor.
	 */
	public PwProjection_IP() {
		// Create GUI elements.
		
		CheckboxGroup g = new CheckboxGroup();

		// All target boxes share one group, so exactly one target is chosen. "onto another
		// geometry" starts selected.
		m_projectToXYBox = new Checkbox("onto XY plane", false, g);

		m_projectToXYBox.addItemListener(this);

		m_projectToYZBox = new Checkbox("onto YZ plane", false, g);

		m_projectToYZBox.addItemListener(this);

		m_projectToZXBox = new Checkbox("onto ZX plane", false, g);

		m_projectToZXBox.addItemListener(this);

		m_projectToSphere = new Checkbox("onto sphere", false, g);

		m_projectToSphere.addItemListener(this);

        m_projectToGeometryBox = new Checkbox("onto another geometry", true, g);
        
        m_projectToGeometryBox.addItemListener(this);

        m_keepSelected = new Checkbox("Keep Selected Vertices", true);

        m_keepSelected.addItemListener(this);

		// Same rule as the workshop: only the exact class calls init(), so subclasses can call it
		// after their own setup.
		if (getClass() == PwProjection_IP.class)
			init();
	}
	

	/**
	 * Initialize workshop, its UI and link it to source.
	 */
	public void init() {
		super.init();

	}
	

	/**
	 * Set the parent workshop and build the layout.
	 */
	public void setParent(PsUpdateIf parent) {
		if (parent == null)
			return;
		// The layout is built only after a PwProjection parent is known, because it embeds the
		// inspectors of that parent's flags.
		if (!(parent instanceof PwProjection)) {
			PsDebug.warning("Parent has to be of type PwProjection");
			return;
		}
		
		super.setParent(parent); 
		m_pwProjection = (PwProjection)parent;
		
		makeLayout();
	}

	private void makeLayout() {
		Panel p = new Panel(new GridLayout(1,2));
		p.add(new Label("Project geometry:"));
		p.add(m_projectFromList);
		add(p);
		//project onto coordinate planes or sphere
		add(m_projectToXYBox);
		add(m_projectToYZBox);
		add(m_projectToZXBox);
		add(m_projectToSphere);
		//add options to project onto another geometry
		p = new Panel(new GridLayout(2,2));
		p.add(m_projectToGeometryBox);
		p.add(m_projectToList);
		// These inspectors edit the workshop's own PuBoolean flags, so changes there need no
		// forwarding.
		p.add(m_pwProjection.m_forceBoundaries.assureInspector("Info","_IP"));
		p.add(m_pwProjection.m_localProjectionMethod.assureInspector("Info", "_IP"));
		add(p);
		p = new Panel(new FlowLayout());
		p.add(m_keepSelected);
		add(p);
		//create projection button
		add(m_startButton = new Button("Start"));
		m_startButton.addActionListener(this);
	}

	/** Catch update events of source component.
	 * If a source component sends a change Event, this method
	 * will be triggered with the corresponding event attachments
	 * and an optional event object. 
	 */
	public boolean update(Object event) {
		if (m_pwProjection == null) {
			PsDebug.notify("missing parent");
			return true;
		}
		// An update sent by the workshop itself triggers a refresh of both geometry lists.
		if (event == m_pwProjection) {
			updateChoices();			
			return true;
		}
		return super.update(event);		
	}
	
	/**
	 * Update the list of PgGeometry objects in the coose boxes
	 */	
	private void updateChoices() {
		PgGeometryIf[] geoms = m_pwProjection.getDisplay().getGeometries();
		PgGeometryIf activeGeom = m_pwProjection.getDisplay().getSelectedGeometry();
		int numGeoms = 0;
		if (geoms != null)
			numGeoms = geoms.length;
		// Rebuilding is skipped when the point sets in the display are the same, in the same
		// order, as on the last call, so the current list selections survive.
		if (m_geoms != null) { //check if your list of geometries from the last call is still up-to-date
			int i;
			int k = 0;
			for (i = 0; i < numGeoms; i++) { //compare the point sets in order with those of the last call
				if(geoms[i] instanceof PgPointSet) {
					if(k >= m_geoms.length || geoms[i] != m_geoms[k++]) //if not, remove old geometries and add current geometries to lists
						break;
				}
			}	
			if(i == numGeoms && (k == m_geoms.length || m_geoms[k] == null)) //all geometries matched up
				return;
		}
		
		// The active geometry is preselected only when the list was empty before, so later
		// rebuilds do not override the source the user picked.
		boolean setDefaultGeometry = m_projectFromList.getItemCount() == 0;
		m_geoms = new PgPointSet[numGeoms];
		m_projectFromList.removeAll();
		m_projectToList.removeAll();
		int selInd = -1;
		int j = 0;
		for (int i = 0; i < numGeoms; i++) {			
			if(geoms[i] instanceof PgPointSet) {
				String name = geoms[i].getName();
				m_projectFromList.add(name);
				m_projectToList.add(name);
				m_geoms[j] = (PgPointSet) geoms[i];
				if(geoms[i] == activeGeom) {
					// j counts only point sets, so selInd matches the position in the choice
					// lists.
					selInd = j;
				}
				j++;
			}
		}
		if(selInd != -1 && setDefaultGeometry){
			m_projectFromList.select(selInd);
		}
	}	

	/**
	 * Process user actions.
	 *    
	 * When the start button is clicked, algorithm will be
	 * excuted with the defined parameters.
	 */
	public void actionPerformed(ActionEvent event) {
		if(m_pwProjection == null)
			return;
		Object source = event.getSource();
		if (source == m_startButton) {
			int i = m_projectFromList.getSelectedIndex();
			if (i < 0)
				return;
			// Registering also saves the source, so the workshop's reset() restores it to how it
			// was before this projection.
			m_pwProjection.setGeometry(m_geoms[i]);
			if(m_projectToXYBox.getState()) {
				m_pwProjection.projectToXyPlane();
			}
			else if(m_projectToYZBox.getState()) {
				m_pwProjection.projectToYzPlane();
			}
			else if(m_projectToZXBox.getState()) {
				m_pwProjection.projectToZxPlane();
			}
			else if(m_projectToSphere.getState()) {
				m_pwProjection.projectToSphere();
			}
			else {
				int j = m_projectToList.getSelectedIndex();
				// Choosing the same list entry as both source and domain is refused.
				if(i == j) {
					PsDebug.warning("Cannot project geometry to itself.");
					return;
				}
				m_pwProjection.setDomainGeometry(m_geoms[j] );
				m_pwProjection.projectToDomain();
			}		
			// Notifies listeners of the source geometry after its vertices were changed in place.
			m_geoms[i].update(m_geoms[i]);
		}
	}
	/**
	 * Function called whenever user changes checkbox options.
	 * Enables or disables the geometry choices depending on the
	 * projection target, and updates the keep-selected flag.
	 */
    public void itemStateChanged( ItemEvent e ) {
    	Object source = e.getSource();
    	// Any change among the target boxes enables or disables the geometry lists and the related
    	// flags together.
    	if ( source == m_projectToXYBox || source == m_projectToYZBox || source == m_projectToZXBox || source == m_projectToGeometryBox || source == m_projectToSphere) {
    		if(m_projectToGeometryBox.getState()) {
    			m_projectFromList.setEnabled(true);
    			m_projectToList.setEnabled(true);
    			m_pwProjection.m_forceBoundaries.setEnabled(true);
    			m_pwProjection.m_projectIntrinsic.setEnabled(true);
    		}
    		else { //disable these lists - we're projecting onto a plane or sphere
    			m_projectFromList.setEnabled(false);
    			m_projectToList.setEnabled(false);
    			m_pwProjection.m_forceBoundaries.setEnabled(false);
    			m_pwProjection.m_projectIntrinsic.setEnabled(false);
    		}
   	
		}
    	else if ( source == m_keepSelected ) {
    		// The flag is pushed to the workshop immediately, so the next projection honours it.
    		m_pwProjection.setKeepSelected(m_keepSelected.getState());
    	}
    }
}
