package valtaZo;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * This class represents the input panel for the Envt project.
 * 
 */
public class PjEnvtDenoising_IP extends PjProject_IP {

    /**
     * Project connected to the panel.
     */
    protected PjEnvtDenoising m_pjEnvtDenoising;

    /**
     * Constructor, init
     */
    public PjEnvtDenoising_IP() {
        // init runs only for this exact class, so subclasses can finish their own construction
        // first.
        if (getClass() == PjEnvtDenoising_IP.class) {
            init();
        }
    }

    /**
     * init.
     */
    public void init() {
        super.init();
    }

    /**
     * SetParent, layout
     */
    public void setParent(PsUpdateIf parent) {
        // A null or wrongly typed parent leaves the panel unset and without layout.
        if (parent == null) {
            return;
        }
        if (!(parent instanceof PjEnvtDenoising)) {
            PsDebug.warning("Parent has to be of type PjShootPoints");
            return;
        }
        super.setParent(parent);
        m_pjEnvtDenoising = (PjEnvtDenoising) parent;
        makeLayout();
    }

    /**
     * Build the panel: the import info panel, a title and the inspector panel
     * of the denoising module.
     */
    public void makeLayout() {
        // Clearing first keeps a repeated setParent from adding the panels twice.
        removeAll();
        add(m_pjEnvtDenoising.m_import.getInfoPanel());
        addTitle("ENVT Denoising");
        PsPanel infoPanel = m_pjEnvtDenoising.m_pwEnvtDenoising
                .assureInspector("Info", "_IP");
        // Without an inspector, only the import panel and the title are shown.
        if (infoPanel != null) {
            add(infoPanel);
        }

    }

}
