package jalreTro.retargeting;

import jv.object.PsPanel;

/**
 * Base class of the info panels of the retargeting modules.
 */
public abstract class RetargetingModule_IP extends PsPanel {

	private static final long serialVersionUID = 1L;
}
