/*
 * Builds a figure of five vertices and five triangles from a three-point base, an apex and an
 * inner point 4. Two engines of period 1.0, whose phases differ by 0.75, drive edges 2–4 and 3–4.
 */
package brariZo.physicalShape;

import brariZo.engine.PnEdgeEngine;
import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;

import jv.vecmath.PiVector;

/**
* Walking shape.
* Tetrahedral geometry.
*/
public class PgWalkingTetra extends PgPhysicalElementSet {

	/**
	* Empty constructor.
	*/
	public PgWalkingTetra()	{
		if (getClass() == PgWalkingTetra.class) {
			init();			
		}
	}
	
	/**
	* Initialization. 
	*/
	@Override
	public void init() {
		super.init();
		setName("Walking Tetrahedron");
		setNumVertices(5);
		// Vertices 0–2 sit slightly above z = 0. The starting positions give edge 2–4 a length of
		// about 1.118 and edge 3–4 about 0.583.
		setVertex(0, 0.0,	   -1.0,   0.001);
		setVertex(1, 0.0,		1.0,   0.001);
		setVertex(2, 1.0,		0.0,   0.001);
		setVertex(3, 0.3,		0.0,   1.0);
		setVertex(4, 0.0,	    0.0,   0.5);
		setNumElements(5);
		setElement(0, new PiVector(0, 1, 2)); 
		setElement(1, new PiVector(0, 1, 3)); 
		setElement(2, new PiVector(1, 2, 3)); 
		setElement(3, new PiVector(0, 1, 4));
		setElement(4, new PiVector(2, 3, 4)); 
		setNumEngines(2);
		// edge length engines
		PnEdgeEngine engine = null;
		setEngine(0, engine = new PnEdgeEngine(2, 4, 1.0, 0.041));
		engine.setMin(0.5);		engine.setMax(1.5);
		// The value 1.0 differs from the starting distance of about 1.118, and the bounds 0.5 and
		// 1.5 are centered on 1.0.
		setEdgeLength(2, 4, 1.0);

		setEngine(1, engine = new PnEdgeEngine(3, 4, 1.0, 0.791));
		// The bounds 0.526 and 1.474 are 1.0 ± 0.474, while this edge's length is set to 1.054.
		engine.setMin(0.526);		engine.setMax(1.474);
		setEdgeLength(3, 4, 1.054);
		// element and vertex properties
		m_elementSet.showEdges(true);
		m_elementSet.showVertices(true);
		m_elementSet.showElements(false);
		// set physical properties
		PgPhysicalGeometryDescriptor descriptor = new PgPhysicalGeometryDescriptor();
		// physical parameters
		descriptor.setIterationsPerFrame(20);
		descriptor.setStepSize(0.001);
		descriptor.setAirFriction(0.9);
		descriptor.setElementFriction(0.0);
		descriptor.setPotential(50.0);
		descriptor.setSpring(10000.);
		descriptor.setRestrictGradient(0);
		descriptor.setConstrainCenter(0);
		descriptor.setFitPotential(0);
		setGeometryDescriptor(descriptor);
	}

}
