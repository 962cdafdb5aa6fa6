/*
 * Builds one edge between two vertices 2 apart along x at z = 2, binds both into a single rigid
 * unit, and attaches the same descriptor values as the spring sample.
 */
package brariZo.physicalShape;

import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;
import brariZo.physical.PgRigidUnit;

import jv.vecmath.PiVector;

/**
 * Single edge held together as a rigid unit.
 */
public class PgSampleRigidGeom extends PgPhysicalElementSet {

    public PgSampleRigidGeom() {
        if (getClass() == PgSampleRigidGeom.class) {
            init();
        }
    }

    @Override
    public void init() {
        super.init();
        setName("Sample Rigid Geometry");
        setNumVertices(2);
        // Vertex 1 is written before vertex 0, and each call names its own index.
        setVertex(1, -3.0, 0.0, 2.0);
        setVertex(0, -1.0, 0.0, 2.0);
        setNumElements(1);
        setElement(0, new PiVector(0, 1, 0));
        setNumRigidUnits(1);
        // The rigid unit lists both endpoints and takes the vertex array, so it is built after
        // both positions are set.
        setRigidUnit(0, new PgRigidUnit(3, new PiVector(0, 1), m_geometry.getVertices()));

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
