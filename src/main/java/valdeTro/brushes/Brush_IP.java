package valdeTro.brushes;

import jv.object.PsPanel;

/**
 * Info panel of the brushes, empty: the brushes of this package have no widgets.
 */
public class Brush_IP extends PsPanel {

	private static final long serialVersionUID = 1L;
}
