/*
 * Builds a five-level square tower whose levels shrink by a factor of 0.8, joins the levels with
 * side quads and diagonals, and drives every vertical edge with an edge engine. Engines on the x =
 * −dm side use phase 0, and those on the x = +dm side use half the period.
 */
package brariZo.physicalShape;

import brariZo.engine.PnEdgeEngine;
import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;

import jv.vecmath.PiVector;

/**
* Tower geometry, constructed by quadrangles.
* Only edge length engines are applied. 
*/
public class PgTowerGeom extends PgPhysicalElementSet {

	/**
	* Empty constructor.
	*/
	public PgTowerGeom()	{
		if (getClass() == PgTowerGeom.class) {
			init();			
		}
	}
	
	/**
	* Initialization. 
	*/
	@Override
	public void init() {
		super.init();
		setName("Tower");
		// set geometry
		int p = 5;	//  number of levels
		double q = .8;  // shrink factor
		setNumVertices(4*p);
		double dm = 1.;
		int i = 0;
		// Level j sits at height j with half-width dm = 0.8^j, giving 1, 0.8, 0.64, 0.512 and
		// 0.4096. Within a level, vertices 4j to 4j+3 are (−,−), (−,+), (+,−) and (+,+).
		for (int j=0;j<p;j++, dm *= q) {
			setVertex(i++, -dm,-dm, j);	setVertex(i++, -dm, dm, j);
			setVertex(i++,  dm,-dm, j);	setVertex(i++,  dm, dm, j);
		}
		// Each of the p−1 gaps adds a floor quad, four side quads and two diagonals, and one top
		// quad follows: 7·4 + 1 = 29 elements.
		setNumElements(7*(p-1) + 1);
		i = 0;
		for (int j=0;j<p-1;j++) {
			setElement(i++, new PiVector(4*j, 4*j+1, 4*j+3, 4*j+2));
			setElement(i++, new PiVector(4*j,4*j+4, 4*j+1,4*j+5));
			setElement(i++, new PiVector(4*j+5,4*j+1, 4*j+7,4*j+3));
			setElement(i++, new PiVector(4*j+7,4*j+3, 4*j+6,4*j+2));
			setElement(i++, new PiVector(4*j+6,4*j+2, 4*j+4,4*j));
			// diagonals
			setElement(i++, new PiVector(4*j, 4*j, 4*j+7));
			setElement(i++, new PiVector(4*j+1, 4*j+1, 4*j+6));
		}
		setElement(i++, new PiVector(4*(p-1), 4*(p-1)+1, 4*(p-1)+3, 4*(p-1)+2));
		// set engines
		setNumEngines(4*(p-1));
		// edge length engines
		i = 0;
		double ph = 0.95;	// engine period
		double alpha = 0.1;	// how much tower is moving itself
		PnEdgeEngine engine;
		for (int j=0;j<p-1;j++) {
			setEngine(i++, engine = new PnEdgeEngine(4*j, 4*j+4, ph, 0.));
			engine.setMin(1.-alpha);	engine.setMax(1.+alpha);
			setEngine(i++, engine = new PnEdgeEngine(4*j+1, 4*j+5, ph, 0.));
			engine.setMin(1.-alpha);	engine.setMax(1.+alpha);
			setEngine(i++, engine = new PnEdgeEngine(4*j+3, 4*j+7, ph, .5*ph));
			engine.setMin(1.-alpha);	engine.setMax(1.+alpha);
			setEngine(i++, engine = new PnEdgeEngine(4*j+2, 4*j+6, ph, .5*ph));
			engine.setMin(1.-alpha);	engine.setMax(1.+alpha);
		}
		// element and vertex properties
		m_elementSet.showEdges(true);
		m_elementSet.showVertices(true);
		m_elementSet.showElements(false);
		// set physical properties
		PgPhysicalGeometryDescriptor descriptor = new PgPhysicalGeometryDescriptor();
		// physical parameters
		descriptor.setIterationsPerFrame(100);
		descriptor.setStepSize(0.00010);
		descriptor.setAirFriction(0.9);
		descriptor.setElementFriction(0.0);
		descriptor.setPotential(25.0);
		descriptor.setSpring(100000.);
		descriptor.setRestrictGradient(0);
		descriptor.setConstrainCenter(0);
		setGeometryDescriptor(descriptor);
	}

}
