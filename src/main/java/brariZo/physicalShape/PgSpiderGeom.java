/*
 * Builds a fixed figure of ten vertices and nine triangles, then attaches eight edge engines to
 * the edges that join the four foot vertices to the body, and sets display flags and simulation
 * parameters. All setup happens in init, which the constructor runs only for an exact instance of
 * this class. The base init runs first, and the finished geometry descriptor is installed last.
 */
package brariZo.physicalShape;

import brariZo.engine.PnEdgeEngine;
import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;

import jv.vecmath.PiVector;

/**
* Spider shape.
*/
public class PgSpiderGeom extends PgPhysicalElementSet {

	/**
	* Empty constructor.
	*/
	public PgSpiderGeom()	{
		// Init runs here only for an exact instance; a subclass constructor gets no automatic init
		// from this line.
		if (getClass() == PgSpiderGeom.class) {
			init();			
		}
	}
	
	/**
	* Initialization. 
	*/
	@Override
	public void init() {
		super.init();
		setName("Spider");
		m_elementSet.setNumVertices(10);
		// Vertices 0 and 1 start at the same point, as do 2 and 3, slightly above z = 0; each copy
		// is driven by its own pair of engines.
		m_elementSet.setVertex(0, 0.0, -0.7, 0.001);
		m_elementSet.setVertex(1, 0.0, -0.7, 0.001);
		m_elementSet.setVertex(2, 0.0, 0.7, 0.001);
		m_elementSet.setVertex(3, 0.0, 0.7, 0.001);
		m_elementSet.setVertex(4, 0.0, -1.0, 1.0);
		m_elementSet.setVertex(5, 0.0, -0.4, 1.0);
		m_elementSet.setVertex(6, 0.0, 0.4, 1.0);
		m_elementSet.setVertex(7, 0.0, 1.0, 1.0);
		m_elementSet.setVertex(8, 0.0, 0.0, 0.5);
		m_elementSet.setVertex(9, 0.0, 0.0, 1.5);
		m_elementSet.setNumElements(9);
		// Elements 0–3 join the four foot vertices to the body vertices 4–7, and elements 4–8 tie
		// 4–7 to the lower point 8 and the upper point 9.
		m_elementSet.setElement(0, new PiVector(0, 4, 5));
		m_elementSet.setElement(1, new PiVector(1, 4, 5));
		m_elementSet.setElement(2, new PiVector(2, 6, 7));
		m_elementSet.setElement(3, new PiVector(3, 6, 7));
		m_elementSet.setElement(4, new PiVector(4, 5, 8));
		m_elementSet.setElement(5, new PiVector(6, 7, 8));
		m_elementSet.setElement(6, new PiVector(5, 6, 9));
		m_elementSet.setElement(7, new PiVector(4, 6, 9));
		m_elementSet.setElement(8, new PiVector(5, 7, 9));
		setNumEngines(8);
		// edge length engines
		PnEdgeEngine engine = null;
		double min = .8;
		double max = 1.2;
		// All eight engines share period 1.0 and bounds 0.8 to 1.2, and their phases step in
		// quarters; the two copies of a foot differ by 0.5 on the same edge, e.g. 0–4 at 0.0 and
		// 1–4 at 0.5.
		setEngine(0, engine = new PnEdgeEngine(0, 4, 1.0, 0.0));
		engine.setMin(min);		engine.setMax(max);
		setEngine(1, engine = new PnEdgeEngine(1, 4, 1.0, 0.5));
		engine.setMin(min);		engine.setMax(max);
		setEngine(2, engine = new PnEdgeEngine(0, 5, 1.0, 0.25));
		engine.setMin(min);		engine.setMax(max);
		setEngine(3, engine = new PnEdgeEngine(1, 5, 1.0, 0.75));
		engine.setMin(min);		engine.setMax(max);
		setEngine(4, engine = new PnEdgeEngine(2, 6, 1.0, 0.25));
		engine.setMin(min);		engine.setMax(max);
		setEngine(5, engine = new PnEdgeEngine(3, 6, 1.0, 0.75));
		engine.setMin(min);		engine.setMax(max);
		setEngine(6, engine = new PnEdgeEngine(2, 7, 1.0, 0.5));
		engine.setMin(min);		engine.setMax(max);
		setEngine(7, engine = new PnEdgeEngine(3, 7, 1.0, 0.0));
		engine.setMin(min);		engine.setMax(max);
		// element and vertex properties
		m_elementSet.showEdges(true);
		m_elementSet.showVertices(true);
		m_elementSet.showElements(false);
		// set physical properties
		PgPhysicalGeometryDescriptor descriptor = new PgPhysicalGeometryDescriptor();
		// physical parameters
		descriptor.setIterationsPerFrame(50);
		descriptor.setStepSize(0.0001);
		descriptor.setAirFriction(0.9);
		descriptor.setElementFriction(0.0);
		descriptor.setPotential(100.);
		descriptor.setSpring(10000.);
		descriptor.setRestrictGradient(0);
		descriptor.setConstrainCenter(0);
		descriptor.setFitPotential(0);
		setGeometryDescriptor(descriptor);
	}

}
