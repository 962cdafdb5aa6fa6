package brilaLio.apps;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * This inspector shows the importer panel followed by the workshop panel.
 */
public class PjParameterizerDemo_IP extends PjProject_IP {
	// PROTECTED VARIABLES
	/** PjParameterizerDemo project to be inspected (parent). */
	protected PjParameterizerDemo      m_pjQuadCover;
	// CONSTRUCTORS
	/**
	 * Standard constructor.
	 */
	public PjParameterizerDemo_IP() {
		if (getClass() == PjParameterizerDemo_IP.class)
			init();
	}
	/**
	 * Init method.
	 */
        @Override
	public void init() {
		super.init();
		// Model Import Panel and QuadeCover Workshop Panel will be added in makeLayout()
		// thus this two panels exist only locallly
	}
	/**
	 * Method to set parent and add as listener.
	 */
	
        @Override
	public void setParent(PsUpdateIf parent) {
		if (parent == null) {
			// No parent is defined.
			return;
		}
		// With a wrong parent type, a warning is logged and nothing is attached.
		if (!(parent instanceof PjParameterizerDemo)) {
			PsDebug.warning("Parent has to be of type PjParameterizerDemo");
			return;
		}
		super.setParent(parent);
		m_pjQuadCover = (PjParameterizerDemo)parent;
		makeLayout();
	}
	// METHODS
	/**
	 * Add Inspectors to Layout.
	 */
	public void makeLayout() {
		// Clearing first stops repeated calls from duplicating the panels.
		removeAll();
		addTitle("Load Geometry:");
		add(m_pjQuadCover.m_import.getInfoPanel());
		PsPanel infoPanel;
		infoPanel = m_pjQuadCover.m_pwQuadCover.getInfoPanel();
		// If the workshop has no info panel, only the importer panel is shown.
		if (infoPanel != null) {
			add(infoPanel);
		}
	}
}
