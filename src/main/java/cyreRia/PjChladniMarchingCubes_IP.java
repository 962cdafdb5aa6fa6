package cyreRia;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * Three-dimensional Chladni figures.
 * This class creates the inspector, which provides all the controls.
 *
 */

public class PjChladniMarchingCubes_IP extends PjProject_IP 
								implements ActionListener, ItemListener {
    protected PsPanel				m_projectPanel;
    protected PjChladniMarchingCubes m_pjChladniMarchingCubes;
    protected Checkbox				m_weighting = new Checkbox("Vertices at edge midpoints");
    protected Checkbox				m_orientate;
    protected Checkbox				m_autoUpdate;
    protected Button				m_updateButton;
    protected Button				m_rootFinder;
    
    protected CheckboxGroup			m_borderType;
	protected Checkbox 				m_borderTypeSin;
	protected Checkbox 				m_borderTypeCos;
	
	//
	// Methods
	//
	
	/**
	 * Standard constructor, for convenience
	 */
	public PjChladniMarchingCubes_IP() {
		m_weighting.addItemListener(this);
		m_orientate = new Checkbox("Make oriented surface (slower)");
		m_orientate.addItemListener(this);
		m_autoUpdate = new Checkbox("Auto update");
		m_autoUpdate.addItemListener(this);
		m_updateButton = new Button("Update");
		m_updateButton.addActionListener(this);
						
		m_rootFinder = new Button("Root Finder");
		m_rootFinder.addActionListener(this);
		
		// Check if this project is the parent or main application.
		// If it is the parent we can initialize it at this point.
		if(getClass() == PjChladniMarchingCubes_IP.class) {
			init();
		}
	}
	
	/**
	 * initializes the project
	 */
	public void init () {
		super.init();
		// The panel is created only here and setParent only refills it, so init must run before
		// setParent.
		m_projectPanel = new PsPanel();
		add(m_projectPanel);
	}

	/**
	 * Called if things of the own project change.
	 * After this following components will be live.
	 * @param parent the project this inspector belongs to.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		
		// Any other parent type leaves the panel empty and the project reference null, which the
		// null checks in the handlers rely on.
		if(!(parent instanceof PjChladniMarchingCubes))
			return;
		m_pjChladniMarchingCubes = (PjChladniMarchingCubes) parent;

		// Emptied first so a repeated setParent rebuilds the panel rather than appending a second
		// copy of every control.
		m_projectPanel.removeAll();
		m_projectPanel.addTitle("3D Chladni Figures");
		
		TextArea description = new TextArea("Visualize a 3D Chaldni Figure. Choose a Border\n" +
				"Type (sine or cosine), apply integer values\n" +
				"for l, m, and n and pick some real values for\n" +
				"the parameters a-f. The corresponding\n" +
				"3D Chladni figure is then displayed. Change\n" +
				"the cubical cut by varying the u,v,w 'from'\n" +
				"and 'to' parameters. For higher resolution, \n" +
				"increase the sample rate and apply root finder.", 9, 30);
		description.setEditable(false);
		m_projectPanel.add(description);

		// Add additional parameter interfaces.
		m_projectPanel.add(m_pjChladniMarchingCubes.m_function.newInspector("_IP"));
		m_projectPanel.add(m_pjChladniMarchingCubes.m_threshold.newInspector("_IP"));
		
		
		// Check optional component states.
		m_projectPanel.addSubTitle("Look");
		// The checkbox reads "Vertices at edge midpoints", so it is ticked exactly when weighting
		// is off. Every place that copies its state back negates it again.
		m_weighting.setState(!m_pjChladniMarchingCubes.m_weighting);
		m_projectPanel.add(m_weighting);
		m_orientate.setState(m_pjChladniMarchingCubes.m_orientate);
		m_projectPanel.add(m_orientate);
		
		Panel p = new Panel(new GridLayout(1, 2));
		Panel p2 = new Panel();
		
		p2.add(m_updateButton);
		p2.add(m_rootFinder);
		p.add(m_autoUpdate);
		p.add(p2);
		m_autoUpdate.setState(m_pjChladniMarchingCubes.m_autoUpdate);
		m_projectPanel.add(p);
		
		// Add additional inspector components of your project.
		m_projectPanel.addSubTitle("Bounding box");
		m_projectPanel.add(m_pjChladniMarchingCubes.m_dimX.newInspector("_IP"));
		m_projectPanel.add(m_pjChladniMarchingCubes.m_dimY.newInspector("_IP"));
		m_projectPanel.add(m_pjChladniMarchingCubes.m_dimZ.newInspector("_IP"));
		m_projectPanel.add(m_pjChladniMarchingCubes.m_xFrom.newInspector("_IP"));
		m_projectPanel.add(m_pjChladniMarchingCubes.m_xTo.newInspector("_IP"));
		m_projectPanel.add(m_pjChladniMarchingCubes.m_yFrom.newInspector("_IP"));
		m_projectPanel.add(m_pjChladniMarchingCubes.m_yTo.newInspector("_IP"));
		m_projectPanel.add(m_pjChladniMarchingCubes.m_zFrom.newInspector("_IP"));
		m_projectPanel.add(m_pjChladniMarchingCubes.m_zTo.newInspector("_IP"));
		
		// Border Type radio buttons
		m_projectPanel.addSubTitle("Border Type");
		// The group is rebuilt with sine selected every time the panel is built.
		m_borderType = new CheckboxGroup();
		m_borderTypeSin = new Checkbox("Sin", true, m_borderType);
		m_borderTypeSin.addItemListener(this);
		m_projectPanel.add(m_borderTypeSin);
		m_borderTypeCos = new Checkbox("Cos", false, m_borderType);
		m_borderTypeCos.addItemListener(this);
		m_borderType.setSelectedCheckbox(m_borderTypeSin);
		m_projectPanel.add(m_borderTypeCos);
				
		m_projectPanel.addSubTitle("Chladni Parameters");
		
		m_projectPanel.add(m_pjChladniMarchingCubes.m_chladniParameter_l.newInspector("_IP"));
		m_projectPanel.add(m_pjChladniMarchingCubes.m_chladniParameter_m.newInspector("_IP"));
		m_projectPanel.add(m_pjChladniMarchingCubes.m_chladniParameter_n.newInspector("_IP"));
		
		m_projectPanel.add(m_pjChladniMarchingCubes.m_chladniParameter_a.newInspector("_IP"));
		m_projectPanel.add(m_pjChladniMarchingCubes.m_chladniParameter_b.newInspector("_IP"));
		m_projectPanel.add(m_pjChladniMarchingCubes.m_chladniParameter_c.newInspector("_IP"));
		m_projectPanel.add(m_pjChladniMarchingCubes.m_chladniParameter_d.newInspector("_IP"));
		m_projectPanel.add(m_pjChladniMarchingCubes.m_chladniParameter_e.newInspector("_IP"));
		m_projectPanel.add(m_pjChladniMarchingCubes.m_chladniParameter_f.newInspector("_IP"));
	}
	
	/**
	 * Method which gets invoked if an update Event appears.
	 * @param event may give a hint to the source of the update.
	 * @return the result of the superclass update.
	 */
	public boolean update(Object event) {
		return super.update(event);
	}
	
	/**
	 * Method which gets invoked if an action Event appears.
	 * Checks for buttons and does the corresponding action.
	 * @param e ActionEvent which happened.
	 */
	public void actionPerformed(ActionEvent e) {
		//Check if root finder algorithm was selected.
		boolean rf = (e.getSource() == m_rootFinder);
				
		if(m_pjChladniMarchingCubes != null) {
			// Both buttons copy the checkbox states and recompute even when auto update is off.
			// This is how pending weighting or orientation changes get applied.
			m_pjChladniMarchingCubes.m_weighting = !m_weighting.getState();
			m_pjChladniMarchingCubes.m_orientate = m_orientate.getState();
			// Root Finding
			if (rf) {
				// The flag is set only for this one computation and cleared at the end, so later
				// recomputations, automatic ones included, do not use the root finder.
				m_pjChladniMarchingCubes.m_bUseRootFinder = true;
			}
			m_pjChladniMarchingCubes.computeGeometry();
			// The bounding box and isosurface are notified directly, since this path sends no
			// update event through the project.
			m_pjChladniMarchingCubes.m_boundingBox.update(m_pjChladniMarchingCubes.m_boundingBox);
			m_pjChladniMarchingCubes.m_geom.update(m_pjChladniMarchingCubes.m_geom);
			// Unselect root finder button
			if (rf) {
				m_pjChladniMarchingCubes.m_bUseRootFinder = false;
			}
		}
	}
	
	/**
	 * Method which gets invoked if an item Event appears.
	 * Checks for checkboxes and these are, if necessary, handled.
	 * If weighting, orientate or auto update differ the corresponding project properties are changed.
	 * @param e ItemEvent which happened.
	 */
	public void itemStateChanged(ItemEvent e) {
		//Check the radio buttons for the border type
		if (e.getSource() == m_borderTypeSin || e.getSource() == m_borderTypeCos) {
			// The sine box state is true for sine and false for cosine, matching the
			// changeBorderType argument.
			m_pjChladniMarchingCubes.changeBorderType(m_borderTypeSin.getState());
		}
		//Check the checkboxes for weighting, orientation and auto update
		else {
			if(m_pjChladniMarchingCubes != null) {
				// Any checkbox other than the border type radios copies auto update. Weighting and
				// orientation are passed on only while auto update is on; otherwise they wait for
				// a button press.
				m_pjChladniMarchingCubes.m_autoUpdate = m_autoUpdate.getState();
				if(m_pjChladniMarchingCubes.m_autoUpdate) {
					m_pjChladniMarchingCubes.m_weighting = !m_weighting.getState();
					m_pjChladniMarchingCubes.m_orientate = m_orientate.getState();
					m_pjChladniMarchingCubes.computeGeometry();
					m_pjChladniMarchingCubes.m_boundingBox.update(m_pjChladniMarchingCubes.m_boundingBox);
					m_pjChladniMarchingCubes.m_geom.update(m_pjChladniMarchingCubes.m_geom);
				}
			}
		}
	}
}
