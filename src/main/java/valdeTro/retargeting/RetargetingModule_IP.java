package valdeTro.retargeting;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of the retargeting modules, showing the name of the module: the modules of this
 * package have no widgets.
 */
public class RetargetingModule_IP extends PsPanel {

	private static final long serialVersionUID = 1L;

	/** Set the module shown in this panel. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		addTitle(((RetargetingModule)parent).getName());
	}
}
