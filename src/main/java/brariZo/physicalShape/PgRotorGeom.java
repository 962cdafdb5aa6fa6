/*
 * Builds a rotor at height z = 25. Two quads form a bar from x = -2 to x = 2, and an edge runs
 * from the hub at (0, 0, 25) down to (0, 0, 23). All ten vertices form one rigid unit, and only
 * edges and vertices are drawn.
 */
package brariZo.physicalShape;

import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;
import brariZo.physical.PgRigidUnit;

import jv.vecmath.PiVector;

public class PgRotorGeom extends PgPhysicalElementSet {

    public PgRotorGeom() {
        if (getClass() == PgRotorGeom.class) {
            init();
        }
    }

    @Override
    public void init() {
        super.init();
        setName("Rotor");

        double z = 25.0;
        setNumVertices(10);
        // The two halves are tilted opposite ways: in vertices 0 to 3 the y = -0.4 corners sit at
        // z + 0.4, while in vertices 4 to 7 they sit at z - 0.4.
        setVertex(0, -2.0, -0.4, z + 0.4);
        setVertex(1, -2.0, +0.4, z - 0.4);
        setVertex(2, 0.0, -0.4, z + 0.4);
        setVertex(3, 0.0, +0.4, z - 0.4);
        setVertex(4, 0.0, -0.4, z - 0.4);
        setVertex(5, 0.0, +0.4, z + 0.4);
        setVertex(6, 2.0, -0.4, z - 0.4);
        setVertex(7, 2.0, +0.4, z + 0.4);
        setVertex(8, 0.0, 0.0, z);
        setVertex(9, 0.0, 0.0, z - 2.0);

        setNumElements(3);
        setElement(0, new PiVector(0, 1, 3, 2));
        setElement(1, new PiVector(4, 5, 7, 6));
        // Repeating index 8 makes this element link just the hub, vertex 8, and the lower point,
        // vertex 9.
        setElement(2, new PiVector(8, 8, 9));

        setNumRigidUnits(1);
        // Fills the index vector with 0 to 9 so the single rigid unit covers every vertex. The
        // size 10 and the loop bound must follow setNumVertices.
        PiVector piv = new PiVector(10);
        for (int i = 0; i < 10; i++) {
            piv.setEntry(i, i);
        }
        setRigidUnit(0, new PgRigidUnit(3, piv, m_geometry.getVertices()));

        /*-------------------
         * Geometry Settings
         -------------------*/
        m_elementSet.showEdges(true);
        m_elementSet.showVertices(true);
        m_elementSet.showElements(false);
        PgPhysicalGeometryDescriptor d = new PgPhysicalGeometryDescriptor();


        d.setIterationsPerFrame(300);
        d.setStepSize(0.0001);
        d.setAirFriction(0.9);
        d.setElementFriction(10000);
        d.setPotential(50);
        d.setRestrictGradient(0);
        d.setConstrainCenter(0);

        setGeometryDescriptor(d);
    }
}
