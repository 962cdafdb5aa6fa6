package sellaTro.colors.schemes;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PuCSRadialLines2d_IP extends PsPanel {

	private PuCSRadialLines2d m_rays2d;

    /**
     * Constructor for the PuCSRadialLines2d_IP object
     */
    public PuCSRadialLines2d_IP() {
        if (getClass() == PuCSRadialLines2d_IP.class)
            init();
    }

    public void init() {
        super.init();
    }

    /**
     * Sets the parent attribute of the PuCSRadialLines2d_IP object
     *
     * @param parent The new parent value
     */
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        // The parent must be a PuCSRadialLines2d; createPanel reads m_rays2d.
        m_rays2d = (PuCSRadialLines2d)parent;

        createPanel();
    }

    private void createPanel() {
        PsPanel p = new PsPanel();

        // Shows the existing info panels of the scheme's m_nor and m_brightness parameters.
        p.add(m_rays2d.m_nor.getInfoPanel());
        //brightness
        p.add(m_rays2d.m_brightness.getInfoPanel());

        add(p);
    }

}
