package sellaTro.colors.schemes;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel for the poles-and-zeros scheme; it adds no controls beyond PsPanel.
 */
public class PuCSPolesAndZeros_IP extends PsPanel {

    /**
     * Constructor for the PuCSPolesAndZeros_IP object
     */
    public PuCSPolesAndZeros_IP() {
        if (getClass() == PuCSPolesAndZeros_IP.class) init();
    }

    public void init() {
        super.init();
    }

    /**
     * Sets the parent attribute of the PuCSPolesAndZeros_IP object
     *
     * @param polesandzeros The new parent value
     */
    public void setParent(PsUpdateIf polesandzeros) {
        super.setParent(polesandzeros);
    }
}
