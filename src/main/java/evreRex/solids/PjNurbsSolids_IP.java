package evreRex.solids;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsTabPanel;
import jv.project.PjProject_IP;

/**
* Inspector for project PjNurbsSolids.
* Contains tabs showing the config panel and the info panel of the Nurbs solid
* and the info panel of its control volume.
*/

public class PjNurbsSolids_IP extends PjProject_IP {

	// GLOBAL VARIABLES
		
	/** generated serial version UID */
	private static final long serialVersionUID = 4169466629697499582L;

	// PROTECTED VARIABLES

	protected PjNurbsSolids     m_pjNurbs;

	// CONSTRUCTORS

	/**
	* Constructor, initializes inspector layout.
	*/
	public PjNurbsSolids_IP() {
		// init runs here only for this exact class; subclasses call it themselves.
		if (getClass() == PjNurbsSolids_IP.class)
			init();
	}

	/**
	* Init method, initializes inspector layout.
	*/
        @Override
	public void init() {
		super.init();
	}

	/**
	* Sets the parent of this inspector, and adds it as a
	* update listener to it.
	*/
        @Override
	public void setParent(PsUpdateIf parent) {
		// With a null parent, nothing is attached and the layout stays empty.
		if (parent == null) {
			// No parent is allowed.
			return;
		}
		// With a wrong parent type, a warning is logged and the inspector is not attached.
		if (!(parent instanceof PjNurbsSolids)) {
			PsDebug.warning("Parent has to be of type PjNurbsSolids.");
			return;
		}
		super.setParent(parent);
		m_pjNurbs = (PjNurbsSolids)parent;

		// The layout reads the project's fields, so it can only be built once the parent is known.
		makeLayout();
		
	}

	// METHODS

	/* Make layout and assign them to layout.
	*/
	public void makeLayout() {
		// Clearing first keeps a repeated setParent from stacking a second tab panel.
		removeAll();
		addTitle("Nurbs Project");
		PsPanel[] inspectors = new PsPanel[3];// Config, info, control, 
		
		PsTabPanel tabPanel = new PsTabPanel();
		inspectors[0] = m_pjNurbs.m_pSurface.assureInspector("Config","_CP");
		inspectors[1] = m_pjNurbs.m_pSurface.assureInspector("Info","_IP");
		inspectors[2] = m_pjNurbs.m_controlVolume.assureInspector("Info", "_IP");

		
		// Only the inspectors that exist get a tab, so there can be zero to three tabs.
		if (inspectors[0] != null)
			tabPanel.addPanel("Config",inspectors[0]);
		if (inspectors[1] != null)
			tabPanel.addPanel("Discrete-Sf",inspectors[1]);
		if (inspectors[2] != null)
			tabPanel.addPanel("Control-Sf",inspectors[2]);

		
		add(tabPanel);	
	}
}
