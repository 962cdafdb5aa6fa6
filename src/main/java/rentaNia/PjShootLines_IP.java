package rentaNia;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * 	Workshopproject to distribute an imported model.
 * 	The workshop is structured into a parent project, 
 * 	which is selectable and serves
 * 	as data container for all project nodes below. Below the parent project
 * 	the project nodes are defined. Whenever
 * 	they are updated due to a change in the data they push the data to the 
 * 	sub-tree below them until the finally touched
 * 	objects are either the corresponding workshops, or the parent project
 * 	which fills its contents into the viewer.
 */

public class PjShootLines_IP extends PjProject_IP {

	protected PjShootLines m_pjShootLines;

	public PjShootLines_IP() {
		if (getClass() == PjShootLines_IP.class) {
			init();
		}
	}

	public void init() {
		super.init();
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// Clearing first lets repeated setParent calls rebuild the panel without duplicating
		// components. A parent that is not a PjShootLines leaves the panel empty.
		removeAll();
		if (parent instanceof PjShootLines) {
			m_pjShootLines = (PjShootLines) parent;
			add(m_pjShootLines.m_import.getInfoPanel());

			PsPanel infoPanel = m_pjShootLines.m_pwShootLines.assureInspector("Info", "_IP");
			// If no inspector panel is returned, only the import info panel is shown.
			if (infoPanel != null) {
				add(infoPanel);
			}

		}
	}
}
