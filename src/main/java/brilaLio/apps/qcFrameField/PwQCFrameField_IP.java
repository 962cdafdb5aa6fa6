/*
 * Info panel for PwQCFrameField that shows its modules in two tabs. makeLayout walks TAB_MODULES
 * row by row and asks the parameterizer to create each module. It stacks each module's head bar
 * and info panel in the tab named by the matching entry of TAB_NAMES.
 */
package brilaLio.apps.qcFrameField;

import brilaLio.apps.PwParameterizerBase_IP;
import brilaLio.modules.PnModule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsTabPanel;

public class PwQCFrameField_IP extends PwParameterizerBase_IP implements ActionListener {

    private static final long serialVersionUID = -8273332617075392389L;

    protected PwQCFrameField m_pwQCFrameField;

    private static final String[] TAB_NAMES = {"Generate", "Optimize"};

    /**
     * Together the rows list exactly the eight IDs in PwQCFrameField's USED_MODULES, in the same
     * order.
     */
    private static final int[][] TAB_MODULES = {
            {0, 1, 2},						// Field-Generation
            {5, 6, 7, 8, 3},			// Field-Optimization
    };

    public PwQCFrameField_IP() {
        // Only do initialization if this class is the IP of a Project.
        if (this.getClass() == PwQCFrameField_IP.class) {
            this.init();
        }
    }

    public void setParent(PsUpdateIf parent) {
        if (parent == null) {
            return;
        }
        if (!(parent instanceof PwQCFrameField)) {
            PsDebug.warning("Parent must be of type PwParameterizer");
            return;
        }
        m_pwQCFrameField = (PwQCFrameField) parent;
        super.setParent(parent);
    }

    @Override
    protected String[] getTabNames() {
        return TAB_NAMES;
    }

    @Override
    protected int[][] getTabModules() {
        return TAB_MODULES;
    }

    /**
     * A null array or row counts as zero modules, but TAB_NAMES is indexed for every row, so it
     * needs at least as many names as there are rows. For example the first tab, Generate, gets
     * modules 0, 1 and 2, which adds six components.
     */
    public void makeLayout() {
        removeAll();

        int[][] tabModules = getTabModules();
        String[] tabNames = getTabNames();
        int numTabs = (tabModules==null ? 0 : tabModules.length);
        PsTabPanel tabPanel = new PsTabPanel();
        for (int t=0; t<numTabs; t++) {
            int numModules = (tabModules[t]==null ? 0 : tabModules[t].length);
            PsPanel pTab = new PsPanel();
            for (int j=0; j<numModules; j++) {
                PnModule module = m_pwParameterizerBase.createModule(tabModules[t][j]);
                pTab.add(module.getHeadBar());
                pTab.add(module.getInfoPanel());
            }
            tabPanel.addPanel(tabNames[t], pTab);
        }
        add(tabPanel);
    }

    public void actionPerformed(ActionEvent e) {

    }
}
