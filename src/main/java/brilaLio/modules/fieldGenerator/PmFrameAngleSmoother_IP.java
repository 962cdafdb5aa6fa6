/*
 * Provides the control panel for the frame-angle smoother. Once attached to a
 * PmFrameAngleSmoother, it shows the info panel of the parameterizer's smoother, which holds the
 * smoothing factor. When tooltips are enabled, it adds help text explaining how the factor trades
 * feature alignment against smoothness.
 */
package brilaLio.modules.fieldGenerator;

import brilaLio.modules.PnModule;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.gui.PsToolTip;

public class PmFrameAngleSmoother_IP extends PsPanel {

    /**
     * At factor 1, alignment in trusted regions is ignored; at 0, only non-trusted regions are
     * smoothed.
     */
    private final static String         HELP_SMOOTHING_FACTOR = "Balance between features alignment and smooth fields. A smoothing factor of 1 will ignore the alignment in trusted "
                                                                      + "regions, and a smoothing factor of 0 will smooth only in non-trusted regions, leaving the frames in trust regions untouched.";

    protected PmFrameAngleSmoother m_pwFrameangleSmoother = null;

    public PmFrameAngleSmoother_IP() {
        if (getClass() == PmFrameAngleSmoother_IP.class) {
            init();
        }

    }

    public void init() {
        super.init();
    }

    public void setParent(PsUpdateIf parent) {
        if (parent == null)
            return;
        if (!(parent instanceof PmFrameAngleSmoother)) {
            PsDebug.warning("Parent has to be of type PwFrameangleSmoother");
            return;
        }
        super.setParent(parent);
        m_pwFrameangleSmoother = (PmFrameAngleSmoother) parent;
        // makeLayout runs only after the smoother module is stored, because it reaches through
        // that module.
        makeLayout();
    }

    public void makeLayout() {
        this.removeAll();
        this.setInsetSize(0);

        // This needs the module's parameterizer to already have a smoother, which the module's
        // setGeometry ensures.
        PsPanel factor_IP = m_pwFrameangleSmoother.getParameterizer().getSmoother().getInfoPanel();
        this.add(factor_IP);
        if (PnModule.SHOW_TOOLTIPS) {
            new PsToolTip(factor_IP, HELP_SMOOTHING_FACTOR);
        }
    }

    public boolean update(Object event) {

        // Without a parent, events are acknowledged with true and not forwarded.
        if (m_pwFrameangleSmoother == null) {
            PsDebug.notify("missing parent");
            return true;
        }
        return super.update(event);
    }

}
