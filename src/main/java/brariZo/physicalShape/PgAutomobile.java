package brariZo.physicalShape;

import brariZo.engine.PnEdgeEngine;
import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;
import brariZo.physical.PgRigidUnit;

import jv.vecmath.PiVector;

/**
 * Test shape of a simple vehicle: a tetrahedral frame with a wheel circle,
 * which forms one rigid unit and is driven by edge engines attached to the
 * frame.
 */
public class PgAutomobile extends PgPhysicalElementSet {
    
    /** 
     * Constructor for class PgAutomobile.
     */
    public PgAutomobile() {
		// Only an exact PgAutomobile initializes here; a subclass constructor calls init itself,
		// so the shape is not built twice.
		if (getClass() == PgAutomobile.class)
			init();
    }
    /** 
     * Initialize automobile shape. 
     */
    @Override
    public void init() {
		super.init();
		this.setName("Automobile");
		// All indices are negative, so every frame vertex is created new, without shift.
		this.putTetra(-1,-1,-1, 0, 0);
	}
	
	/**
	 * Indices of the most recently created frame vertices, -1 until putTetra creates them. A later
	 * call can pass them to share frame vertices.
	 */
	int m_lv = -1;
	int m_lh = -1;
	int m_r  = -1;
	/**
	 * Adds a tetrahedral frame with a wheel circle. Negative vertex indices
	 * create new frame vertices, shifted by dx and dy.
	 */
	private void putTetra(int lv, int lh, int r, double dx, double dy) {
		int n = 9; //number in circle
		int mod = 3; // edges distribution on circle and radius
		int v = m_elementSet.getNumVertices();
		int e = m_elementSet.getNumElements();
		int rig = this.getNumRigidUnits();
		int eng = this.getNumEngines();
		// u counts reused frame vertices, each saving one new vertex. With all three new, 4+9 = 13
		// vertices are added.
		int u = ((lv>=0)?1:0) + ((lh>=0)?1:0) + ((r>=0)?1:0);
		this.setNumVertices(v + 4 + n - u);
		if (lv<0) {
			lv = v; m_lv = v;
			this.setVertex(v++, 0+dx, -1+dy, 0.5);
		}
		if (lh<0) {
			lh = v; m_lh = v;
			this.setVertex(v++, 0+dx, 1+dy, 0.5);
		}
		if (r<0) {
			r = v;  m_r = v;
			this.setVertex(v++, 1+dx,  0+dy, 0.5);
		}
		// The apex top and every circle vertex are always new, even when frame vertices are
		// shared.
		int top = v;
		this.setVertex(v++, 0.3+dx,  0+dy, 1.5);
		for (int i=0; i<n; i++) {
			// Wheel circle of radius 0.3 in the x-z plane, centred at height 0.5. After this loop
			// v-n+i is circle vertex i.
			this.setVertex(v++, 0.3*Math.sin(2*Math.PI*i/n)+dx, 0+dy, 0.3*Math.cos(2*Math.PI*i/n)+0.5);
		}
		
		// 3 frame triangles, n circle triangles, the circle polygon and one brace per mod-th
		// circle vertex: 3+9+1+3 = 16 for n=9, mod=3.
		this.setNumElements(e+4+n+(int)Math.ceil(1.0*n/mod));
		this.setElement(e++, new PiVector(lv, lh, r));
		this.setElement(e++, new PiVector(lv, lh, top));
		this.setElement(e++, new PiVector(lh, r , top));
		
		for (int i=0; i<n; i++) {
			this.setElement(e++, new PiVector(lv, lh, v-n+i));
		}
		PiVector piv = new PiVector(n);
		for (int i=0; i<n; i++) {
			piv.setEntry(i, v-n+i);
		}
		this.setElement(e++, piv);
		
		// Only circle vertices 0, 3 and 6 get a brace to r and top; the engine loop below must use
		// the same selection.
		for (int i=0, k=0; i<n; i++) {
			if ((i%mod)==0) {
				this.setElement(e++, new PiVector(r,   top, v-n+i));
				k++;
			}
		}
		
		this.setNumEngines(eng+2*(int)Math.ceil(1.0*n/mod));
		for (int i=0, k=0; i<n; i++) {
			if ((i%mod)==0) {
				PnEdgeEngine engine = null;
				// The offset drops by i/n: 0.041, about -0.292 and -0.626 for i=0, 3, 6.
				this.setEngine(eng++, engine = new PnEdgeEngine(r, v-n+i, 1, 0.041-1.0*i/n));
				engine.setMin(0.5);
				engine.setMax(1.5);
				this.setEdgeLength(r, v-n+i, 1);
				// This offset stays 0.75 above the one of the matching r engine.
				this.setEngine(eng++, engine = new PnEdgeEngine(top, v-n+i, 1, 0.791-1.0*i/n));
				engine.setMin(0.526);
				engine.setMax(1.474);
				this.setEdgeLength(top, v-n+i, 1.054);
				k++;
			}
		}
		
		// Define rigid units
        this.setNumRigidUnits(rig+1);
        piv = new PiVector(n);
        for (int i=0; i<n; i++) {
			piv.setEntry(i, v-n+i);
		}
        // Only the circle is rigid; the frame is held by its elements and engines.
        this.setRigidUnit(rig++, new PgRigidUnit(3, piv, m_geometry.getVertices()));        
		
		m_elementSet.showEdges(true);
	    m_elementSet.showVertices(true);
	    m_elementSet.showElements(false);

		// Setup default dynamic parameters.
        PgPhysicalGeometryDescriptor d = new PgPhysicalGeometryDescriptor();
        d.setIterationsPerFrame( 75);
        d.setStepSize        ( .0005);
        d.setAirFriction     ( 0.9);
        d.setElementFriction ( 0.0);
        d.setPotential       ( 50.);
        d.setSpring          ( 4000);
        d.setRestrictGradient( 0);
        d.setConstrainCenter ( 0);
        d.setFitPotential    ( 0);
		this.setGeometryDescriptor(d);
    }
}
