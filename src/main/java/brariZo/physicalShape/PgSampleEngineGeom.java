/*
 * Builds a two-vertex edge along z, tags vertex 0 and drives the edge with one PnEdgeEngine, then
 * attaches a descriptor with potential 50 and spring 4000. Vertices and elements are written on
 * m_elementSet directly rather than through this set's own setters.
 */
package brariZo.physicalShape;

import brariZo.engine.PnEdgeEngine;
import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;

import jv.vecmath.PiVector;

/**
 * Simple engine stabilized with potential.
 */
public class PgSampleEngineGeom extends PgPhysicalElementSet {

    public PgSampleEngineGeom() {
        if (getClass() == PgSampleEngineGeom.class) {
            init();
        }
    }

    @Override
    public void init() {
        super.init();
        setName("Sample Engine");
        m_elementSet.setNumVertices(2);
        m_elementSet.setVertex(0, 0.0, 0.0, 1.0);
        m_elementSet.setVertex(1, 0.0, 0.0, 0.5);
        m_elementSet.setNumElements(1);
        // Repeating vertex 0 makes this element the single edge between vertices 0 and 1, which
        // start 0.5 apart.
        m_elementSet.setElement(0, new PiVector(0, 1, 0));
        // updateCombinatoric runs after the element exists and before the vertex tag and the
        // engine are set.
        updateCombinatoric();
        m_elementSet.setTagVertex(0, 1);
        setNumEngines(1);
        setEngine(0, new PnEdgeEngine(0, 2.0, 0.0));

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
