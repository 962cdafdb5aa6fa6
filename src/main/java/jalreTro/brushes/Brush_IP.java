package jalreTro.brushes;

import jv.object.PsPanel;

/**
 * <p>
 * This class is an empty base class of the brush interface panels
 * </p>
 */
public abstract class Brush_IP extends PsPanel {

	/**
	 * Fixed serialization version inherited through PsPanel.
	 */
	private static final long serialVersionUID = 1L;
}
