package pelveRia;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * Info panel of a projection project.
 */

public class PjProjection_IP extends PjProject_IP {

	// Property:

	/**
	 * The object for which this panel gives information.
	 */
	protected PjProjection        m_pjProjection;

	// Constructor:

	/**
	 * Construct an initially empty info panel.
	 */
	public PjProjection_IP() {
		super();
		// init runs here only for this exact class, so a subclass can run it after its own
		// construction.
		if (this.getClass() == PjProjection_IP.class)
			init();
	}

	/**
	 * This method is called for initialization.
	 */
	public void init() {
		super.init();
	}

	/**
	 * Define the project for which this info panel gives information.
	 */
	public void setParent(PsUpdateIf parent) {
		// A null parent is ignored without a warning, and the layout is not rebuilt.
		if (parent == null)
			return;

		if (!(parent instanceof PjProjection)) {
			PsDebug.warning("Parent must be of type PjProjection");
			return;
		}
		// m_pjProjection must be set before makeLayout, which reads its importers and workshop.
		super.setParent(parent);
		m_pjProjection = (PjProjection) parent;

		makeLayout();
	}

	/**
	 * Create the layout of the info panel.
	 */

	public void makeLayout() {

		// Everything is cleared first, so repeated setParent calls do not add the panels twice.
		removeAll();

		// Add import panels.
		this.addSubTitle("Domain geometry:");
		PsPanel fileInfo = m_pjProjection.m_importDomain.getInfoPanel();
		this.add(fileInfo);
		this.addSubTitle("Projection geometry:");
		fileInfo = m_pjProjection.m_import.getInfoPanel();
		this.add(fileInfo);
		
		
		this.addTitle("Projection workshop");
		PsPanel panel = m_pjProjection.m_pwProjection.assureInspector("Info", "_IP");
	    // If no inspector is returned, the workshop section shows only its title.
	    if (panel != null ) {
	      this.add(panel);
	    }
	}
}
