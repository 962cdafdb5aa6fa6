/*
 * Parameterizer restricted to eight module IDs that turns on the field, sparse field and color
 * display of its geometry.
 */
package brilaLio.apps.qcFrameField;

import brilaLio.apps.PwParameterizerBase;
import brilaLio.geom.PgParamGeom;

import jv.project.PgGeometry;

public class PwQCFrameField extends PwParameterizerBase {

    private static final long serialVersionUID = 1367145147837949065L;

    private static final int[] USED_MODULES = {
            0, 1, 2, 5, 6, 7, 8, 3
    };

    public PwQCFrameField() {
        setUsedModuleIDs(USED_MODULES);
        if (getClass() == PwQCFrameField.class) {
            init();
        }
    }

    @Override
    public void init() {
        super.init();
        showField();
    }

    public void setGeometry(PgGeometry geom) {
        super.setGeometry(geom);
        // Only a geometry whose class is exactly PgParamGeom, not a subclass, gets the field
        // display turned on here.
        if (geom.getClass() == PgParamGeom.class) {
            showField();
        }
    }

    /**
     * Does nothing when m_geom is null.
     */
    private void showField() {
        if (m_geom != null) {
            m_geom.showField(true);
            m_geom.showSparseField(true);
            m_geom.showColors(1);
        }
    }
}
