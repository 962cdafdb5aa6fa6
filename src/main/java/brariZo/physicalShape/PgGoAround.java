/*
 * Builds a rigid cross of vertices 0 to 4 with mast top 5, plus a rigid upper ring of n vertices
 * at height 1. A free lower ring at height 0.2 hangs from the upper ring by edges. One spinning
 * engine per upper ring vertex uses cross vertices 0, 1 and 2 with power m_power. setPower later
 * pushes a new value to every spinning engine.
 */
package brariZo.physicalShape;

import brariZo.engine.PnSpinningEngine;
import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;
import brariZo.physical.PgRigidUnit;

import jv.vecmath.PiVector;

/**
 * This is a simple test shape containing a rigid cross with a mast and a
 * rigid ring of vertices, which is driven around the mast by spinning engines.
 */
public class PgGoAround extends PgPhysicalElementSet {
    
    /**
     * Read by init when engines are created; setPower updates it and the existing engines.
     */
    protected double m_power = 50;
    
    /** 
     * Constructor for class PgGoAround.
     */
    public PgGoAround() {
		if (getClass() == PgGoAround.class)
			init();
    }
    /** 
     * Initialize go around shape. 
     */
    @Override
    public void init() {
		super.init();
		this.setName("Go Around");
		// With n=5 there are 6+10=16 vertices and 4+15=19 elements.
		int n = 5;
		double radius = 0.5;
		this.setNumVertices(6 + 2*n);
		this.setVertex( 0, 0, 0, 0);
		this.setVertex( 1, 1, 0, 0);
		this.setVertex( 2, 0, 1, 0);
		this.setVertex( 3,-1, 0, 0);
		this.setVertex( 4, 0,-1, 0);
		this.setVertex( 5, 0, 0, 1);
		for (int i=0; i<n; i++) {
			// phi steps by 72 degrees; the negated sine orders the ring clockwise seen from +z.
			double phi = 2*Math.PI * i/n;	
		    this.setVertex( 6+i,     radius*Math.cos(phi) ,-radius*Math.sin(phi), 1  );
		    this.setVertex( 6+n+i,   radius*Math.cos(phi) ,-radius*Math.sin(phi), 0.2);
		}

		this.setNumElements(4 + 3*n);
		// Each triple repeats a vertex, so it acts as a single edge, here centre 0 to arm tip 1.
		this.setElement( 0, new PiVector(0,1,0));
		this.setElement( 1, new PiVector(0,2,0));
		this.setElement( 2, new PiVector(0,3,0));
		this.setElement( 3, new PiVector(0,4,0));
		for (int i=0; i<n; i++) {
			// Slots 4 to 4+2n-1 hold these spokes from each upper ring vertex to centre 0 and mast
			// top 5.
			this.setElement( 4+2*i,   new PiVector(   0,6+i,   0));
			this.setElement( 4+2*i+1, new PiVector(   5,6+i,   5));
			// Vertical edge down to the free lower ring vertex.
			this.setElement( 4+2*n+i, new PiVector(6+i,6+n+i,6+i));
		}		

        // Define rigid units
        this.setNumRigidUnits(2);
        PiVector piv = new PiVector(6);
		piv.setEntry(0,0);
 		piv.setEntry(1,1);
 		piv.setEntry(2,2);
 		piv.setEntry(3,3);
 		piv.setEntry(4,4);
 		piv.setEntry(5,5);
        this.setRigidUnit(0, new PgRigidUnit(3, piv, m_elementSet.getVertices()));
        // Only the upper ring is rigid; lower ring vertices 6+n onward move freely.
        piv = new PiVector(n);
 		for (int i=0; i<n; i++) {
 			piv.setEntry(i,6+i);
 		}
        this.setRigidUnit(1, new PgRigidUnit(3, piv, m_elementSet.getVertices()));
        this.setNumEngines(n);
        for (int i=0; i<n; i++) {
			this.setEngine( i, new PnSpinningEngine(0,1,2,6+i, m_power));
		}
		m_elementSet.showEdges(true);
	    m_elementSet.showVertices(true);
	    m_elementSet.showElements(false);

		// Overwrite default dynamic parameters.
        PgPhysicalGeometryDescriptor d = new PgPhysicalGeometryDescriptor();
        d.setIterationsPerFrame(50);
        d.setStepSize        (.0001);
        d.setAirFriction     (.5);
        d.setElementFriction (.0);
        d.setPotential       (50.);
        d.setSpring          (10000);
        d.setRestrictGradient(0);
        d.setConstrainCenter (0);
        d.setFitPotential    (0);
		this.setGeometryDescriptor(d);
    }

	/**
	 * Sets the power of all spinning engines.
	 */
	public void setPower(double power) {
		m_power = power;
		if (m_engines != null) 
			for (int i=0; i<m_engines.length; i++) {
				// Entries that are null or not spinning engines are skipped.
				if (m_engines[i] != null && m_engines[i] instanceof PnSpinningEngine) {
					((PnSpinningEngine)m_engines[i]).setPower(power);
				}
			}
	}

}
