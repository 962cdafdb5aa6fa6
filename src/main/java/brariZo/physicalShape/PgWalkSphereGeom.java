package brariZo.physicalShape;

import brariZo.engine.PnEdgeEngine;
import brariZo.physical.PgPhysicalElementSet;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
* WalkSphere geometry.
* Engines control edge lengths.
*/
public class PgWalkSphereGeom extends PgPhysicalElementSet {

	/**
	* Empty constructor.
	*/
	public PgWalkSphereGeom() {
		if (getClass() == PgWalkSphereGeom.class) {
			init();			
		}
	}
	
	/**
	* Initialization. 
	*/
	@Override
	public void init() {
		super.init();
		setName("Walk Sphere");
		// set geometry
		int n = 8;              // number of vertices, elements in x-y-plane
		// n meridians of n−2 vertices plus two poles: 8·6 + 2 = 50.
		setNumVertices(n*n - 2*n + 2);
		int i = 0;
		for(int u=0;u<n;u++) {	// loop though vertices in x-y-plane
			for(int v=1;v<n-1;v++) {	// loop though vertices from top to bottom
				// Vertex u·(n−2)+v−1 lies on a unit sphere centred at (0,0,1), so z stays in
				// (0,2). The poles v = 0 and v = n−1 are added after the loop.
				setVertex(i++, Math.sin(v*Math.PI/(n-1))*Math.cos(u*2*Math.PI/n),
				          Math.sin(v*Math.PI/(n-1))*Math.sin(u*2*Math.PI/n),
				          Math.cos(v*Math.PI/(n-1)) + 1.);
			}
		}
		int o =i;
		setVertex(i++, 0., 0., 2.);	// peak
		setVertex(i++, 0., 0., 0.);	// lower center
		// define triangles connecting peak with the first circle
		i = 0;
		int n2 = n-2;
		setNumElements(2*o+(n/2)*(n-2));
		for(int x=0;x<o;x+=(n-2)) {
			// The modulo by o wraps the last meridian back to the first; x = 42 gives (48, 42, 0).
			setElement(i++, new PiVector(o, x, (x+n2)%o));// triangle on northern pole
		}
		// diagonals
		for(int x=0;x<n-3;x++) {	// loop through diagonals
			for(int y=x;y<o;y+=n2) {	// loop through elements in x-y-plane
				setElement(i++, new PiVector(y%o, (y+n2)%o, (y+1)%o));
				setElement(i++, new PiVector((y+n2)%o, (y+1)%o, (y+n2+1)%o));
			}
		}
		for(int x=n-3;x<o;x+=n2) {
			setElement(i++, new PiVector(x, (x+n2)%o, o+1));		// triangle on southern pole
		}
		// symmetric triangles south
		for(int k=0;k<n/2;k++) {
			for(int j=0;j<n-2;j++) {
				// The repeated index leaves one edge: a diameter through (0,0,1) to meridian k+n/2
				// with the ring order reversed, e.g. 0 to 29. Keeping k < n/2 makes each diameter
				// appear once.
				setElement(i++, new PiVector((n-2)*k+j, (n-2)*k+j, (n-2)*k+o/2+n-3-j));
			}
		}
		// set engines
		setNumEngines(n/2*(n-2));
		// edge length engines
		PnEdgeEngine engine = null;
		i = 0;
		// symmetric triangles south
		PdVector [] v = m_elementSet.getVertices();
		// 24 engines, one per diameter and in the same order, reading the positions set above.
		for(int k=0;k<n/2;k++) {
			for(int j=0;j<n-2;j++) {
				PdVector r = v[(n-2)*k+j];
				// This equals 0.1·z: 0.2 at the top, 0 at z = 0; for vertex 0, z ≈ 1.901 gives ≈
				// 0.19.
				double strength = Math.abs(0.1*(1- r.m_data[2]-1));// engine strength vanishes at the bottom of the sphere
				double phase = r.m_data[1];
				setEngine(i++, engine = new PnEdgeEngine((n-2)*k+j, (n-2)*k+o/2+n-3-j, 2., 2.*phase));
				engine.setMin(1.-strength);		engine.setMax(1.+strength);
			}
		}
		// element and vertex properties
		m_elementSet.showEdges(true);
		m_elementSet.showVertices(true);
		m_elementSet.showElements(false);
	}

}
