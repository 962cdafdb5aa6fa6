/*
 * Inspector panel with no controls of its own: its constructor runs init only for this exact
 * class, and setParent just passes the parent to PsPanel.
 */
package sellaTro.colors.schemes;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PuCSModulusCircles2d_IP extends PsPanel {

    public PuCSModulusCircles2d_IP() {
        if (getClass() == PuCSModulusCircles2d_IP.class)
            init();
    }

    public void init() {
        super.init();
    }

    public void setParent(PsUpdateIf modulusCircles) {
        super.setParent(modulusCircles);
    }
}
