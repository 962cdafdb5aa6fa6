/*
 * Builds one edge from (0, 0, 1) to (0, 0, 0.5) and attaches a descriptor. Unlike the rigid and
 * engine samples, it adds no rigid unit and no engine.
 */
package brariZo.physicalShape;

import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;

import jv.vecmath.PiVector;

/**
 * Single edge as mass and spring geometry.
 */
public class PgSampleSpringGeom extends PgPhysicalElementSet {

    public PgSampleSpringGeom() {
        if (getClass() == PgSampleSpringGeom.class) {
            init();
        }
    }

    @Override
    public void init() {
        super.init();
        setName("Sample Spring Geometry");
        setNumVertices(2);
        setVertex(0, 0.0, 0.0, 1.0);
        setVertex(1, 0.0, 0.0, 0.5);
        setNumElements(1);
        // Element (0, 1, 0) repeats vertex 0, leaving a single edge 0.5 long between vertices 0
        // and 1.
        setElement(0, new PiVector(0, 1, 0));

        /*-------------------
         * Geometry Settings
         -------------------*/
        m_elementSet.showEdges(true);
        m_elementSet.showVertices(true);
        m_elementSet.showElements(false);
        PgPhysicalGeometryDescriptor d = new PgPhysicalGeometryDescriptor();


        // define behavior
        d.setIterationsPerFrame(20);
        d.setStepSize(0.0001);
        d.setAirFriction(0.9);
        d.setElementFriction(0.0);
        d.setPotential(50.0);
        d.setSpring(4000.0);
        d.setRestrictGradient(0);
        d.setConstrainCenter(0);
        d.setFitPotential(0);

        setGeometryDescriptor(d);
    }
}
