/*
 * Smooths the geometry's frame field by angle, using the parameterizer's smoother and its
 * smoothing factor, the per-element trust weights and the covering's symmetry order. setGeometry
 * makes sure a smoother exists, and start checks every input before calling
 * PnFrameFieldSmoother.smoothCurvatureField and flagging the field for redraw. The useMatching
 * flag chosen at construction decides whether the field's covering is passed in for matching.
 */
package brilaLio.modules.fieldGenerator;

import mineVik.PgFrameField;

import brilaLio.covering.PnFrameFieldSmoother;
import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;

import jv.object.PsDebug;

public class PmFrameAngleSmoother extends PnModule {

    protected boolean     m_useMatching;

    public PmFrameAngleSmoother() {
        this(false);
    }

    public PmFrameAngleSmoother(boolean useMatching) {
        setName("Frame angle smoother " + (useMatching ? "with" : "without") + " matching");
        setStatusMessage("Smooth frame field by angles");
        m_useMatching = useMatching;
        if (getClass() == PmFrameAngleSmoother.class)
            init();
    }

    public boolean setGeometry(PgParamGeom geom) {
        if (!super.setGeometry(geom))
            return false;
        getParameterizer().assureSmoother();
        return true;
    }

    public void init() {
        super.init();
    }

    /**
     * Every event is accepted here and none is passed on to the superclass.
     */
    public boolean update(Object event) {

        return true;
    }

    public boolean start() {
        if (!super.start()) return false;
        if (m_geom.getFrameField() == null) {
            PsDebug.warning("missing frame field.");
            return false;
        }
        if (getParameterizer().getSmoother() == null) {
            PsDebug.warning("missing frame field smoother.");
            return false;
        }
        if (m_geom.getTrustWeights() == null) {
            PsDebug.warning("missing trust weights.");
            return false;
        }
        // Without matching, a geometry whose matching is fixed is refused with no warning.
        if (!m_useMatching && m_geom.getFixMatching())
            return false;
        PgFrameField field = m_geom.getFrameField();
        // The boolean argument is true only for a covering of symmetry order 2; the thread pool
        // and thread count come from the parameterizer.
        PnFrameFieldSmoother.smoothCurvatureField(m_geom, field.getFields(), m_geom.getTrustWeights(), getParameterizer()
                .getSmoother().getSmoothingFactor(), m_useMatching ? field.getCovering() : null, m_geom.getCovering()
                .getSymmetryOrder(), field.getCovering().getSymmetryOrder() == 2, null, getParameterizer().getThreadPool(),
                getParameterizer().getNumThreads());
        m_geom.setUpdateField(true);
        return true;
    }

}
