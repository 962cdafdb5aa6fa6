/*
 * Builds a ten-slice box frame along x, braces each gap between neighbouring slices with
 * triangles, and drives the 36 lengthwise edges with PnEdgeEngine instances whose fourth argument
 * is staggered along the body. The geometry is written directly on m_elementSet, and
 * updateCombinatoric runs before the engines are added. This descriptor is the only one in these
 * shapes that sets fitPotential to 1.
 */
package brariZo.physicalShape;

import brariZo.engine.PnEdgeEngine;
import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;

import jv.vecmath.PiVector;

/**
 * Walker driven by edge engines.
 */
public class PgSampleWalkerGeom extends PgPhysicalElementSet {

    public PgSampleWalkerGeom() {
        if (getClass() == PgSampleWalkerGeom.class) {
            init();
        }
    }

    @Override
    public void init() {
        super.init();
        setName("Sample Walker");
        m_elementSet.setNumVertices(40);
        // Slice i sits at x = i - 5, so x runs from -5 to 4. Its vertex k has index 4i + k:
        // corners 0 and 3 sit at z 1.0, corners 1 and 2 at z 0.001, and corners 0 and 1 at y -0.5.
        for (int i = 0; i < 10; i++) {
            m_elementSet.setVertex(4 * i + 1, i - 5, -0.5, .001);
            m_elementSet.setVertex(4 * i + 2, i - 5, 0.5, .001);
            m_elementSet.setVertex(4 * i + 0, i - 5, -0.5, 1.0);
            m_elementSet.setVertex(4 * i + 3, i - 5, 0.5, 1.0);
        }
        m_elementSet.setNumElements(126);
        // Each of the 9 gaps gets 14 triangles at 14i to 14i + 13, which together fill all 126
        // elements. Three lie on the y = -0.5 side, three on the y = 0.5 side, three on each
        // diagonal plane, and two across slice i itself. For i = 2 that is elements 28 to 41 over
        // vertices 8 to 15, and slice 9 never gets its own cross triangles.
        for (int i = 0; i < 9; i++) {
            m_elementSet.setElement(14 * i, new PiVector(4 * i, 4 * i + 1, 4 * i + 4));
            m_elementSet.setElement(14 * i + 1, new PiVector(4 * i, 4 * i + 4, 4 * i + 5));
            m_elementSet.setElement(14 * i + 2, new PiVector(4 * i + 1, 4 * i + 5, 4 * i));

            m_elementSet.setElement(14 * i + 3, new PiVector(4 * i + 2, 4 * i + 3, 4 * i + 6));
            m_elementSet.setElement(14 * i + 4, new PiVector(4 * i + 2, 4 * i + 6, 4 * i + 7));
            m_elementSet.setElement(14 * i + 5, new PiVector(4 * i + 3, 4 * i + 7, 4 * i + 2));

            m_elementSet.setElement(14 * i + 6, new PiVector(4 * i, 4 * i + 4, 4 * i + 2));
            m_elementSet.setElement(14 * i + 7, new PiVector(4 * i, 4 * i + 2, 4 * i + 6));
            m_elementSet.setElement(14 * i + 8, new PiVector(4 * i, 4 * i + 4, 4 * i + 6));

            m_elementSet.setElement(14 * i + 9, new PiVector(4 * i + 1, 4 * i + 5, 4 * i + 3));
            m_elementSet.setElement(14 * i + 10, new PiVector(4 * i + 1, 4 * i + 3, 4 * i + 7));
            m_elementSet.setElement(14 * i + 11, new PiVector(4 * i + 1, 4 * i + 5, 4 * i + 7));

            m_elementSet.setElement(14 * i + 12, new PiVector(4 * i, 4 * i + 3, 4 * i + 2));
            m_elementSet.setElement(14 * i + 13, new PiVector(4 * i + 1, 4 * i + 2, 4 * i + 3));
        }
        updateCombinatoric();

        setNumEngines(36);
        PnEdgeEngine engine = null;
        double min = 0.75;
        double max = 1.25;
        for (int i = 0; i < 9; i++) {
            // Engine 4i + k joins corner k of slice i to the same corner of slice i + 1, which
            // starts 1.0 away. The assignment inside setEngine keeps a reference, so the min and
            // max below are set on the registered object, both 0.25 either side of that 1.0.
            setEngine(4 * i, engine = new PnEdgeEngine(4 * i, 4 * i + 4, 1.0, i * 0.1));
            engine.setMin(min);
            engine.setMax(max);
            setEngine(4 * i + 1, engine = new PnEdgeEngine(4 * i + 1, 4 * i + 5, 1.0, i * 0.1));
            engine.setMin(min);
            engine.setMax(max);
            // Corners 2 and 3 take the value shifted by 0.5 and wrapped with % 1.0, so it stays in
            // [0, 1). For i = 7, 0.7 becomes 1.2 % 1.0, about 0.2.
            setEngine(4 * i + 2, engine = new PnEdgeEngine(4 * i + 2, 4 * i + 6, 1.0, (i * 0.1 + 0.5) % 1.0));
            engine.setMin(min);
            engine.setMax(max);
            setEngine(4 * i + 3, engine = new PnEdgeEngine(4 * i + 3, 4 * i + 7, 1.0, (i * 0.1 + 0.5) % 1.0));
            engine.setMin(min);
            engine.setMax(max);
        }

        /*-------------------
         * Geometry Settings
         -------------------*/
        m_elementSet.showEdges(true);
        m_elementSet.showVertices(true);
        m_elementSet.showElements(false);
        PgPhysicalGeometryDescriptor d = new PgPhysicalGeometryDescriptor();

        // define behavior
        d.setIterationsPerFrame(60);
        d.setStepSize(0.001);
        d.setAirFriction(0.9);
        d.setElementFriction(0.0);
        d.setPotential(50.0);
        d.setSpring(10000.0);
        d.setRestrictGradient(0);
        d.setConstrainCenter(0);
        d.setFitPotential(1);

        setGeometryDescriptor(d);
    }
}
