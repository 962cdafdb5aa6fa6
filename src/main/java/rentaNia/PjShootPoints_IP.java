package rentaNia;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * 	Workshopproject to shoot points onto surfaces.
 * 	The workshop is structured into a parent project, which is selectable and
 * 	serves as data container for all project nodes below.
 * 	Below the parent project the project nodes are defined. Whenever
 * 	they are updated due to a change in the data they push the data to the
 * 	sub-tree below them until the finally touched
 * 	objects are either the corresponding workshops, or the parent project
 * 	which fills its contents into the viewer.
 */

public class PjShootPoints_IP extends PjProject_IP {

	protected PjShootPoints m_pjShootPoints;

	/**
	 * PjShootPoints_IP.
	 */
	public PjShootPoints_IP() {
		if (getClass() == PjShootPoints_IP.class) {
			init();
		}
	}

	public void init() {
		super.init();
	}

	// ! Set parent and initialize layout.
	// ! Can also be used to update layout.
	public void setParent(PsUpdateIf parent) {
		// A null parent, or one of the wrong type, is ignored and the previous parent and layout
		// stay in place. makeLayout needs m_pjShootPoints to be set.
		if (parent == null) {
			return;
		}
		if (!(parent instanceof PjShootPoints)) {
			PsDebug.warning("Parent has to be of type " + "PjShootPoints");
			return;
		}
		super.setParent(parent);
		m_pjShootPoints = (PjShootPoints) parent;
		makeLayout();
	}

	// ! Create components within this panel.
	public void makeLayout() {
		// removeAll comes first, so calling makeLayout again refreshes the panel instead of
		// stacking components.
		removeAll();
		add(m_pjShootPoints.m_import.getInfoPanel());
		addTitle("ShootPoints workshop");
		
		PsPanel infoPanel = m_pjShootPoints.m_pwShootPoints.assureInspector("Info", "_IP");
		// The inspector panel is added only when one is returned.
		if (infoPanel != null) {
			add(infoPanel);
		}
	}
}
