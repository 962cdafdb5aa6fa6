/*
 * Sets only the name on top of the inherited setup, adding no vertices, elements or simulation
 * descriptor of its own.
 */
package brariZo.physicalShape;

import brariZo.physical.PgPhysicalElementSet;

/**
 * Empty sample geometry.
 */
public class PgSampleGeom extends PgPhysicalElementSet {

    public PgSampleGeom() {
        if (getClass() == PgSampleGeom.class) {
            init();
        }
    }

    @Override
    public void init() {
        super.init();
        setName("Sample Geometry");
    }
}
