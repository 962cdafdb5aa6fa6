package vgp.vector.rungeKutta;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsTabPanel;
import jv.project.PjProject_IP;

/**
 *
 * Info panel together with buttons for the Runge-Kutta vector field demo.
 * 
 */
public class PjRungeKutta_IP extends PjProject_IP implements ActionListener,ItemListener {

	/**
	 * Associated project of this info panel.
	 */
	protected PjRungeKutta m_pjRungeKutta;

	/**
	 * Tabulated panel for suboptions
	 */
	protected PsTabPanel m_tabPanel;


	/**
	 * Panel for Integral curves 
	 */
	protected PsPanel m_pIntegral;


	/**
	 * Panel with Widgets for visualizing all vector fields
	 */
	protected PsPanel m_pAllVec;

	/**
	 * Panel holding the size control of the LIC image.
	 */
	protected Panel m_pLicSize;

	/**
	 * Label showing the LIC computation time.
	 */
	protected Label m_lLicTime;

	/**
	 * Button to start or stop the LIC computation.
	 */
	protected Button m_bLicCalc;


	/**
	 * Checkboxes for the integration method
	 */
	protected Checkbox m_cProj, m_cGeod, m_cGeod2, m_cGeod3; 

	protected CheckboxGroup m_cgType;

	/**
	 * Checkbox for fast integration mode (Euler)
	 */
	protected Checkbox m_cFast;

	/**
	 * Checkbox to enable/disable redraw of vector field
	 */
	protected Checkbox m_cRedraw;


	/**
	 * Constructor of info panel.
	 */
	public PjRungeKutta_IP() {
		// Initialize only if this class itself is instantiated, not a subclass
		Class thisClass = getClass();
		// init runs here only for this exact class, so a subclass can finish its own setup and
		// call init itself without building the widgets twice.
		if (thisClass == PjRungeKutta_IP.class) {
			this.init();
		}
	}

	/**
	 * Create elements of dialog.
	 */
	public void init() {
		super.init();
		addTitle("");
		addNotice(getNotice());

		// Panel for all vector field widgets
		m_pAllVec		= new PsPanel();

		// Integration panel
		/////////////////////////////
		m_pIntegral 	= new PsPanel();
		PsPanel pHeader = new PsPanel(new GridLayout(1,2));
		pHeader.addSubTitle("Integration");

		// Checkbox for Fast/slow mode
		m_cFast	= new Checkbox("Fast mode (Euler)", false);
		m_cFast.addItemListener(this);
		pHeader.add(m_cFast);
		m_pIntegral.add(pHeader);

		PsPanel pType = new PsPanel(new GridLayout(2,2));

		// Checkbox with radio 
		m_cgType	= new CheckboxGroup();
		// Projection starts selected, so exactly one integration method is marked from the start.
		m_cProj		= new Checkbox("Projection", m_cgType, true);
		m_cProj.addItemListener(this);
		pType.add(m_cProj);

		m_cGeod2	= new Checkbox("Geod. transl. (angle/2)",m_cgType, false);
		m_cGeod2.addItemListener(this);
		pType.add(m_cGeod2);

		m_cGeod		= new Checkbox("Geodesic completion",m_cgType, false);
		m_cGeod.addItemListener(this);
		pType.add(m_cGeod);

		m_cGeod3	= new Checkbox("Geod. transl. (cont.)",m_cgType, false);
		m_cGeod3.addItemListener(this);
		pType.add(m_cGeod3);

		m_pIntegral.add(pType);

		m_pAllVec.add(m_pIntegral);
		m_pAllVec.addLine(1);

		// Lic visualization
		//////////////////////////
		PsPanel pLic = new PsPanel();
		PsPanel pHeader1 = new PsPanel(new GridLayout(1,2));
		pHeader1.addSubTitle("LIC Visualization");

		// Checkbox to enable redraw
		m_cRedraw	= new Checkbox("Enable Redraw", false);
		m_cRedraw.addItemListener(this);
		pHeader1.add(m_cRedraw);
		pLic.add(pHeader1);

		// Placeholder for the size of the lic image
		m_pLicSize = new PsPanel();
		pLic.add(m_pLicSize);

		// Control for computation of lic texture
		Panel pLicTime = new Panel(new GridLayout(1,2));
		m_lLicTime = new Label("LIC Time: --");
		pLicTime.add(m_lLicTime);
		m_bLicCalc = new Button("Calculate Lic Texture");
		m_bLicCalc.addActionListener(this);
		pLicTime.add(m_bLicCalc);
		pLic.add(pLicTime);

		m_pAllVec.add(pLic);

		m_tabPanel	= new PsTabPanel();
		m_tabPanel.addPanel("Runge-Kutta", m_pAllVec);

		add(m_tabPanel);

	}

	/**
	 * Return notice for info panel.
	 */
	public String getNotice() {
		String notice =
			"Demo computes integral curves of a vector field using various geodesic Runge-Kutta method. "
		+	"Press 'i' and pick initial point of integral line.";
		return notice;
	}

	/**
	 * Set link to parent project.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		setTitle(parent.getName());
		// The cast requires a PjRungeKutta parent. Until this link is set, update and
		// itemStateChanged only warn and return.
		m_pjRungeKutta =(PjRungeKutta)parent;
		// link to lic button
		m_pjRungeKutta.m_bLicCalc = m_bLicCalc;

		// add inspectors of the integration parameters
		m_pIntegral.add(m_pjRungeKutta.m_length.assureInspector("Info","_IP"));
		m_pIntegral.add(m_pjRungeKutta.m_discr.assureInspector("Info","_IP"));
		// Relayout is needed because the inspectors were added after init had already laid out the
		// panel. They can only be added here, since the parameters belong to the parent project.
		m_pIntegral.validate();

		// size of the lic image
		m_pLicSize.add(m_pjRungeKutta.m_LICSize.assureInspector("Info","_IP"));

		// The import project's own info panel is reused as the Models tab. Its title, notice and
		// border are removed so it fits inside the tab.
		PjProject_IP pModels = (PjProject_IP) m_pjRungeKutta.m_import.getInfoPanel();	
		pModels.removeTitle();
		pModels.removeNotice();
		pModels.setBorderType(0);		
		m_tabPanel.addPanel("Models", pModels);

		// Adding the Models tab must not change the opening tab, so the Runge-Kutta tab is made
		// the visible one again.
		m_tabPanel.setVisible("Runge-Kutta");
		validate();

	}

	/**
	 * Update widget container content from external updates.
	 * @return true; if well done.
	 * @param Object anObject: Object causing the update.
	 */
	public boolean update(Object anObject) {
		if (m_pjRungeKutta == null) {
			PsDebug.warning("missing project");
			return false;
		}
		// Only updates sent by the project itself refresh these widgets. Any other source goes to
		// the superclass.
		if (anObject == m_pjRungeKutta) {
			PsPanel.setState(m_cFast, m_pjRungeKutta.isEnabledFast());
			PsPanel.setText(m_lLicTime, "LIC Time: " +String.valueOf(m_pjRungeKutta.getTime())+ " ms");
			PsPanel.setState(m_cRedraw, m_pjRungeKutta.m_bRedraw);
			return true;
		} else 
			return super.update(anObject);

	}

	////////////////////////////////////////////////////////////////////////
	//////// Event Processing
	////////////////////////////////////////////////////////////////////////

	/**
	 * Process actionEvent of Button.
	 * @param  ActionEvent event: 
	 */
	public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();
		if (src == m_bLicCalc ) {
			// One button both starts and stops the computation. The project holds the same button
			// through m_bLicCalc.
			if ( !m_pjRungeKutta.isRunning() ) {
				m_bLicCalc.setLabel("Preparing Lic ...");
				m_pjRungeKutta.startLIC(); 
			} else {
				m_pjRungeKutta.stopLIC();
			}
		} 
	}

	/**
	 * Process itemEvents of Integration Method.
	 * @param ItemEvent event:
	 */
	public void itemStateChanged(ItemEvent event) {
		Object src = event.getSource();
		if (m_pjRungeKutta == null) {
			PsDebug.warning("missing parent project");
			return;
		}

		if (event.getSource() == m_cProj) {
			// Only the selection that is being switched on selects a method. The numbers 1 to 4
			// pair with the four radio boxes as noted on each line.
			m_pjRungeKutta.setMethod(1); // projection
		} else if (src == m_cGeod) {
			m_pjRungeKutta.setMethod(2); // geodesic completion
		} else if (src == m_cGeod2) {
			m_pjRungeKutta.setMethod(3); // geodesic translation (angle/2)
		} else if (src == m_cGeod3) {
			m_pjRungeKutta.setMethod(4); // geodesic translation (continuous)
		} else if (src == m_cFast) {
			m_pjRungeKutta.setEnabledFast(m_cFast.getState());
		} else if (src == m_cRedraw) {
			// The redraw flag is only stored. It returns before the project update below, so
			// toggling it starts no recomputation.
			m_pjRungeKutta.m_bRedraw = m_cRedraw.getState();
			return;
		} else
			return;

		// Only method and fast-mode changes reach this point and are passed on to the project.
		m_pjRungeKutta.update(m_pjRungeKutta);
	}
}
