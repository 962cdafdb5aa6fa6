/*
 * Info panel for PwQuadCover that groups its modules into four named tabs and leaves building the
 * layout to the base class. setParent accepts only a PwQuadCover parent; anything else is ignored.
 */
package brilaLio.apps;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

public class PwQuadCover_IP extends PwParameterizerBase_IP {

    protected PwQuadCover m_pwParameterizer;
    private static final String[] TAB_NAMES = {
            "Fields",
            "Optimize",
            "Meshing",
            "Singularity"
    };
    /**
     * Read in order, the rows repeat PwQuadCover's USED_MODULES with 18 left out of every tab.
     */
    private static final int[][] TAB_MODULES = { {0, 1, 2, 4},
            {5, 6, 7, 8, 20, 3},				// Field-Optimization
            {10, 11, 12, 13, 21, 14, 15, 16, 19},			// Parameterization
            {17},						// Covering Editor
    };


    public PwQuadCover_IP() {
        // Only do initialization if this class is the IP of a Project.
        if (this.getClass() == PwQuadCover_IP.class) {
            this.init();
        }
    }

    public void setParent(PsUpdateIf parent) {
        if (parent == null) {
            return;
        }
        if (!(parent instanceof PwQuadCover)) {
            PsDebug.warning("Parent must be of type PwParameterizer");
            return;
        }
        m_pwParameterizer = (PwQuadCover)parent;
        super.setParent(parent);
    }

    @Override
    protected String[] getTabNames() {
        return TAB_NAMES;
    }

    protected int[][] getTabModules() {
        return TAB_MODULES;
    }

    /**
     * Clears the panel before the base class lays it out, so repeated calls don't add duplicate
     * controls.
     */
    public void makeLayout() {
        removeAll();
        super.makeLayout();

    }
}
