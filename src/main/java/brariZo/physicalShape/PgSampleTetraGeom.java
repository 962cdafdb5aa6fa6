/*
 * Builds a tetrahedron from four vertices and its four triangular faces, then attaches a very
 * stiff descriptor, with no rigid units or engines.
 */
package brariZo.physicalShape;

import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;

import jv.vecmath.PiVector;

/**
 * Simple tetrahedron as mass and spring geometry.
 */
public class PgSampleTetraGeom extends PgPhysicalElementSet {

    public PgSampleTetraGeom() {
        if (getClass() == PgSampleTetraGeom.class) {
            init();
        }
    }

    @Override
    public void init() {
        super.init();
        setName("Sample Tetrahedron");
        setNumVertices(4);
        // Vertices 0 to 2 form the base triangle at z = 0, and vertex 3 is the apex 0.3 above the
        // origin.
        setVertex(0, -0.2, -0.2, 0);
        setVertex(1, 0.2, -0.2, 0);
        setVertex(2, 0, 0.2, 0);
        setVertex(3, 0, 0, .3);
        setNumElements(4);
        // Each face leaves out exactly one vertex: face 0 omits 3, face 1 omits 0, face 2 omits 2
        // and face 3 omits 1. As a result, every edge of the tetrahedron appears in two faces.
        setElement(0, new PiVector(0, 1, 2));
        setElement(1, new PiVector(1, 2, 3));
        setElement(2, new PiVector(1, 3, 0));
        setElement(3, new PiVector(0, 2, 3));

        /*-------------------
         * Geometry Settings
         -------------------*/
        m_elementSet.showEdges(true);
        m_elementSet.showVertices(true);
        m_elementSet.showElements(false);
        PgPhysicalGeometryDescriptor d = new PgPhysicalGeometryDescriptor();

        // define behavior
        d.setIterationsPerFrame(100);
        d.setStepSize(0.00001);
        d.setAirFriction(0.9);
        d.setElementFriction(0.0);
        d.setPotential(10000.0);
        d.setSpring(100000000.0);
        d.setRestrictGradient(0);
        d.setConstrainCenter(0);
        d.setFitPotential(0);

        setGeometryDescriptor(d);
    }
}
