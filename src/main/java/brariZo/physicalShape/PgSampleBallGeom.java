/*
 * Creates a point-mass geometry with no elements. With numBalls at 1 it places a single vertex
 * near (-0.5, -0.5, 0.5). Above 1 it puts the first vertex at (0, 0, 1), scatters the rest at
 * random positions and gives them random starting velocities. Either branch then attaches its
 * descriptor and calls updateCombinatoric.
 */
package brariZo.physicalShape;

import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;

/**
 * Single point ball, or several randomly placed balls.
 */
public class PgSampleBallGeom extends PgPhysicalElementSet {

    public PgSampleBallGeom() {
        if (getClass() == PgSampleBallGeom.class) {
            init();
        }
    }

    @Override
    public void init() {
        super.init();
        setName("Point Ball");

        PgPhysicalGeometryDescriptor d = new PgPhysicalGeometryDescriptor();
        int numBalls = 1;
        setNumVertices(numBalls);

        if (numBalls > 1) {
            setVertex(0, 0, 0, 1);
            for (int i = 1; i < numBalls; i++) {
                // Each extra ball gets x and y in [-0.5, 0.5) and z in [0.5, 1.5), since
                // Math.random() returns values in [0, 1).
                setVertex(i, Math.random() - .5, Math.random() - .5, Math.random() + .5);
            }

            m_elementSet.showVertices(true);
            m_elementSet.showEdges(false);
            m_elementSet.showElements(false);


            d.setIterationsPerFrame(20);
            d.setStepSize(0.001);
            d.setAirFriction(0.9);
            d.setElementFriction(0);
            d.setPotential(50);
            d.setSpring(4000);
            d.setRestrictGradient(0);
            d.setConstrainCenter(0);
            d.setFitPotential(0);
            d.setAirFriction(0);
            d.setPotential(0);

            setGeometryDescriptor(d);
            updateCombinatoric();
            // random initial velocities for all balls but the first
            for (int i = 3; i < 3 * (numBalls); i++) {
                m_vertexVelocity.setEntry(i, (3 * (Math.random() - .5)));
            }
        } else {
            setVertex(0,
                    -0.50000001300000,
                    -0.50000001200000,
                    0.50000001100000);

            m_elementSet.showVertices(true);
            m_elementSet.showEdges(false);
            m_elementSet.showElements(false);

            d.setIterationsPerFrame(20);
            d.setStepSize(0.001);
            d.setAirFriction(0.1);
            d.setElementFriction(0);
            d.setPotential(10);
            d.setSpring(4000);
            d.setRestrictGradient(0);
            d.setConstrainCenter(0);
            d.setFitPotential(0);

            setGeometryDescriptor(d);
            updateCombinatoric();
        }
    }
}
