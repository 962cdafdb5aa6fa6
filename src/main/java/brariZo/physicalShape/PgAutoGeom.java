package brariZo.physicalShape;

import brariZo.engine.PnEdgeEngine;
import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;
import brariZo.physical.PgRigidUnit;

import jv.vecmath.PiVector;

/**
 * This is a test for an automatic approach of creation of shapes. It tries
 * to create a rough car shaped object out of two rigid units. Each rigid unit
 * contains two wheel circles and two points of the car body. The body points
 * of each side are connected to the wheel circles of the other side by
 * elements, which carry edge engines.
 */
public class PgAutoGeom extends PgPhysicalElementSet {
    
    /** 
     * Constructor for class PgAutoGeom.
     */
    public PgAutoGeom() {
		// Only an exact PgAutoGeom initializes here; a subclass constructor calls init itself, so
		// the shape is not built twice.
		if (getClass() == PgAutoGeom.class)
			init();
    }
    /** 
     * Initialize car shape. 
     */
    @Override
    public void init() {
		super.init();
		this.setName("Auto");
		// n is the vertex count per wheel circle and k the step between engine-driven circle
		// vertices. g adds g*n extra vertices to the second rigid unit; g=0 adds none.
		int n = 9;
		int k = 1;
		int g = 0;
		// With n=9 and k=1 this gives 9 engines per side.
		int numeng = (int)Math.ceil(n/k);
		// Four wheel circles of n vertices, four body points, then the extra vertices: 4*9+4+0 =
		// 40.
		this.setNumVertices(4*n+4+g*n);
		for (int i=0; i<n; i++) {
			// Circles lie in the x-z plane with radius 0.5 and centre height 0.5, one at each
			// corner (±1, ±1).
			this.setVertex(i, 0.5*Math.sin(2*Math.PI*i/n)-1, -1, 0.5*Math.cos(2*Math.PI*i/n)+0.5);
			this.setVertex(n+i, 0.5*Math.sin(2*Math.PI*i/n)-1, 1, 0.5*Math.cos(2*Math.PI*i/n)+0.5);
			this.setVertex(2*n+i, 0.5*Math.sin(2*Math.PI*i/n)+1, -1, 0.5*Math.cos(2*Math.PI*i/n)+0.5);
			this.setVertex(3*n+i, 0.5*Math.sin(2*Math.PI*i/n)+1, 1, 0.5*Math.cos(2*Math.PI*i/n)+0.5);
		}
		// Each body point sits at the centre of one circle: 4n at circle 0, 4n+1 at circle n, 4n+2
		// at circle 2n, 4n+3 at circle 3n.
		this.setVertex(4*n+0, -1, -1, 0.5);
		this.setVertex(4*n+1, -1,  1, 0.5);
		this.setVertex(4*n+2,  1, -1, 0.5);
		this.setVertex(4*n+3,  1,  1, 0.5);
		for (int i=0; i<g*n; i++) {
			this.setVertex(4*n+4+i, 1, -1+2.0*i/(g*n), 0.5);
		}
		
		// Four wheel polygons, one body quad and one element per engine: 5 + 2*9 = 23.
		this.setNumElements(5 + 2*numeng);
		PiVector piv1 = new PiVector(n);
		PiVector piv2 = new PiVector(n);
		PiVector piv3 = new PiVector(n);
		PiVector piv4 = new PiVector(n);
		for (int i=0; i<n; i++) {
			piv1.setEntry(i, i);
			piv2.setEntry(i, n+i);
			piv3.setEntry(i, 2*n+i);
			piv4.setEntry(i, 3*n+i);
		}
		this.setElement(0, piv1);
		this.setElement(1, piv2);
		this.setElement(2, piv3);
		this.setElement(3, piv4);
		this.setElement(4, new PiVector(4*n+1, 4*n+3, 4*n+0, 4*n+2));
		for (int i=0; i<numeng; i++) {
			// The repeated index leaves a single edge from a body point of unit 0 to a circle
			// vertex of unit 1. These edges match engines i and numeng+i.
			this.setElement(5+i, new PiVector(4*n, 4*n, 2*n+k*i));
			this.setElement(5+numeng+i, new PiVector(4*n+1, 4*n+1, 3*n+k*i));
		}		
		
        // Define rigid units
        piv1 = new PiVector(2*n+2);
        // Unit 0 holds both x=-1 circles and their body points; unit 1 holds the x=1 circles,
        // their body points and the extra vertices.
        piv2 = new PiVector(2*n+2+g*n);
        for (int i=0; i<2*n; i++) {
			piv1.setEntry(i, i);
			piv2.setEntry(i, 2*n+i);
		}
		piv1.setEntry(2*n, 4*n);
		piv1.setEntry(2*n+1, 4*n+1);
		
		piv2.setEntry(2*n, 4*n+2);
		piv2.setEntry(2*n+1, 4*n+3);
		for (int i=0; i<g*n; i++) {
			piv2.setEntry(2*n+2+i, 4*n+4+i);
		}
        this.setNumRigidUnits(2);
        PgRigidUnit r;
        this.setRigidUnit(0, r = new PgRigidUnit(3, piv1, m_geometry.getVertices()));
        r.rotate(0,1,0,4*Math.PI);
        
		this.setRigidUnit(1, r = new PgRigidUnit(3, piv2, m_geometry.getVertices()));
		r.rotate(0,1,0,4*Math.PI);
        this.setNumEngines(2*numeng);
        for (int i=0; i<numeng; i++) {
			PnEdgeEngine eng;
			// The last argument grows with the circle index as 0.5*i/9: 0 for i=0, about 0.44 for
			// i=8.
			this.setEngine(i, eng = new PnEdgeEngine(4*n, 2*n+k*i, 0.5, 0.5*(1.0*k*i/n)));
			// Rest length 2.2 for every engine edge.
			this.setEdgeLength( 4*n, 2*n+k*i, 1.1*2);
			eng.setMin(0.75);
			eng.setMax(1.25);
			this.setEngine(numeng+i, eng = new PnEdgeEngine(4*n+1, 3*n+k*i, 0.5, 0.5*(1.0*k*i/n)));
			this.setEdgeLength( 4*n+1, 3*n+k*i, 1.1*2);
			eng.setMin(0.75);
			eng.setMax(1.25);
		}
		
		m_elementSet.showEdges(true);
	    m_elementSet.showVertices(true);
	    m_elementSet.showElements(false);

		// Setup default dynamic parameters.
		PgPhysicalGeometryDescriptor d = new PgPhysicalGeometryDescriptor();
		d.setIterationsPerFrame( 100);
		d.setStepSize        ( .0001);
		d.setAirFriction     ( 0.9);
		d.setElementFriction ( 0.0);
		d.setPotential       ( 1000.);
		d.setSpring          ( 100000);
		d.setRestrictGradient( 0);
		d.setConstrainCenter ( 0);
		d.setFitPotential    ( 1);
		this.setGeometryDescriptor(d);
    }
}
