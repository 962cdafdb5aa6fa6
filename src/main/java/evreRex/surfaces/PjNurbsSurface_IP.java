package evreRex.surfaces;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsTabPanel;
import jv.project.PjProject_IP;

/**
* Inspector for project PjNurbsSurface.
* Contains tabs showing the config panel and the info panel of the Nurbs-surface
* and the info panel of its control surface.
*/

public class PjNurbsSurface_IP extends PjProject_IP {

	// GLOBAL VARIABLES
		
	/** generated serial version UID */
	private static final long serialVersionUID = 947095222941573478L;

	// PROTECTED VARIABLES

	protected PjNurbsSurface     m_pjNurbs;

	// CONSTRUCTORS

	/**
	* Constructor, initializes inspector layout.
	*/
	public PjNurbsSurface_IP() {
		// init runs here only for this exact class; subclasses call it themselves.
		if (getClass() == PjNurbsSurface_IP.class)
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
		if (!(parent instanceof PjNurbsSurface)) {
			PsDebug.warning("Parent has to be of type PjNurbs");
			return;
		}
		super.setParent(parent);
		m_pjNurbs = (PjNurbsSurface)parent;

		// The layout reads the project's fields, so it is built only after the parent is set.
		makeLayout();
	}

	// METHODS
	/* Make layout and assign them to layout.
	*/
	public void makeLayout() {
		// Clearing first keeps a repeated setParent from adding a second tab panel.
		removeAll();
		addTitle("NURBS project");
		PsPanel[] inspectors = new PsPanel[3];// Config, info, control, 
		
		PsTabPanel tabPanel = new PsTabPanel();
		inspectors[0] = m_pjNurbs.m_pSurface.assureInspector("Config","_CP");
		inspectors[1] = m_pjNurbs.m_pSurface.assureInspector("Info","_IP");
		inspectors[2] = m_pjNurbs.m_controlSurface.assureInspector("Info", "_IP");

		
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
