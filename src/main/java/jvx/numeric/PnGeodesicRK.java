package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PwBary;

/**
 * Runge-Kutta solver for geodesic equation on element sets.
 * The vector field is represented as barycentric direction pairs.
 * The solver consists of many steps.
 * First or fourth order is supported.
 * The requested geometry has to be initialized before usage.  
 */

public abstract class PnGeodesicRK extends PsObject {
	/** Surface on which the equation is solved. */
	protected PgElementSet m_geom;
	/** First order approximation should be used instead of 4th order approx. */
	protected boolean m_bFirstOrder = false; 
	/** Indicates that surface geometry changed since last step. */
	protected boolean m_bGeometryChanged = false; 
	/** Store last geodesic piece. */
	private PgPolygonOnElementSet m_geod;

	/** Store last evaluated position. */
	private PdBary m_pos;
	/** Store current element. */
	private int m_elem; 
	/** Output polygon. */
	private PgPolygonOnElementSet m_outpoly;
	/** Input and output direction. */
	protected PdBaryDir m_dir; // in out
	/** Length of next geodesic step. */
	protected double m_h;
	/** Length of last geodesic step. */
	protected double m_lastLength = 0; 
	/** Invert direction. */
	protected boolean m_bInvert = false;
	/** Exponential map approximation. */
	protected PnStraightestGeodesic m_exp; 

	// temporary local variables
	private PdBaryDir k_i = new PdBaryDir(3);
	/**
	 * These scratch objects are shared by every computeDirection call, so one instance must not
	 * run two solves concurrently.
	 */
	private PdBary inner = new PdBary(3);
	private PdBaryDir transformedDir = new PdBaryDir(3);
	private PdBaryDir value = new PdBaryDir(3);
	/**
	 * Stage i, for i from 1 to 3, steps h*stageCoef[i] along the previous stage vector; entry 0
	 * is never read.
	 */
	static final double[] stageCoef = {1, 0.5, 0.5, 1};
	/**
	 * Stage weights sum to 1: 1/6 + 1/3 + 1/3 + 1/6.
	 */
	static final double[] stageWeight = {1.0 / 6.0, 1.0 / 3.0, 1.0 / 3.0, 1.0 / 6.0};

	/**
	 * Constructor. Objects for ElementSet, Point/Direction, most sub-algorithms are generated.
	 * 
	 * @param pg geometry given to solve the equation
	 */
	public PnGeodesicRK(PgElementSet pg) {
		setGeometry(pg); 
		m_pos = new PdBary(3);
		m_dir = new PdBaryDir(3);
	}
	/**
	 * Setter for geometry to solve the equation.
	 * 
	 * @param pg geometry given to solve the equation
	 */
	public void setGeometry(PgElementSet pg) { 
		m_geom = pg;
		// The flag is passed to the next PwBary calls and cleared after them.
		m_bGeometryChanged = true;
		// Both helpers are rebuilt so that they refer to the new geometry.
		m_geod = new PgPolygonOnElementSet(m_geom);
		m_exp = new PnStraightestGeodesic(m_geom, true); 
	}
	/**
	 * First order approach
	 * 
	 * @param flag first order approach if flag is true
	 */
	public void setFirstOrder(boolean flag) { 
		m_bFirstOrder = flag;
	}
	/**
	 * Fourth order approach. Default is 4th order.
	 * 
	 * @param flag fourth order approach if flag is true
	 */
	public void setFourthOrder(boolean flag) { 
		// Both setters write the same flag, so setFourthOrder(false) selects first order.
		m_bFirstOrder = !flag;
	}
	
	/**
	 * Solve geodesic equation. Start from point <code>iniPoint</code> in element <code>iniElem</code>.
	 * Makes <code>numIterations</code> number of iterations.
	 * 
	 * @param outpoly 
	 * 		target polygon
	 * @param iniElem				
	 * 		element for initial point
	 * @param iniPoint
	 * 		barycentric coordinate of initial point
	 * @param h
	 * 		step length
	 * @param numIterations
	 * 		number of iterations
	 * 
	 * @see jvx.geom.PgPolygonOnElementSet
	 */
	public void solve(PgPolygonOnElementSet outpoly, int iniElem, PdBary iniPoint, double h, int numIterations) {
		if (!prepareSolve(outpoly, iniElem, iniPoint, h))
			return;
		// Stops when the iterations run out or a step reports that integration cannot continue.
		while (numIterations-- > 0 && nextStep())
			;
	}

	/**
	 * Writes into dir the increment for one step, already scaled by h and expressed in the element
	 * of inPoint.
	 */
	private void computeDirection(PdBary inPoint, PdBaryDir dir, double h) {
        if (!m_bFirstOrder) {			
			//==========Phase 1===========
			int i = 0;
			eval(inPoint.m_elementInd, inPoint, k_i); // k1=v(x), reducedDir in carrier
			// Overwrites any incoming dir with h/6*k1.
			dir.multScalar(k_i, h * stageWeight[i]); // first summand for phase 5 (reducedDir in carrier)
			double prevLength = PwBary.norm(m_geom, inPoint.m_elementInd, k_i, m_bGeometryChanged);
			m_bGeometryChanged = false;
			//===========Phase 2 - 4==============
			for (i = 1; i < 4; i++) {
				// A near-zero stage vector gives no direction to walk along, so the stage is
				// evaluated at the start point instead. This also keeps prevLength nonzero for the
				// division below.
				if (prevLength < 1e-10) {
					eval(inPoint.m_elementInd, inPoint, k_i); // get length with current geometry
					prevLength = PwBary.norm(m_geom, inPoint.m_elementInd, k_i, m_bGeometryChanged); 
					dir.blendBase(dir, h * stageWeight[i], k_i); // add for phase 5
					continue;
				}
				// make a geodesic step in direction k_i
				transformedDir.multScalar(k_i, h * stageCoef[i]); // input tangent vector for geodesic step
				// Walks from inPoint along transformedDir; inner receives the end point and
				// transformedDir receives the transported direction.
				m_exp.eval(inPoint, transformedDir, inner, transformedDir); // geodesic step, carrier tangent vector in inner
				// In the same element, k_i shares the start element's frame and can be summed into
				// dir directly.
				if (inner.m_elementInd == inPoint.m_elementInd) {
					eval(inner.m_elementInd, inner, k_i);
					prevLength = PwBary.norm(m_geom, inner.m_elementInd, k_i, m_bGeometryChanged);
				} else { // cross element boundary
					// The field in another element is not in the start element's frame. Its angle
					// relative to the transported direction is applied to k_i in the start
					// element, and its length is taken over.
					eval(inner.m_elementInd, inner, value);
					double nextLength = PwBary.norm(m_geom, inner.m_elementInd, value, m_bGeometryChanged);
					if (nextLength > 1e-10) { // length > 0
						double angle = PwBary.getOrientedAngle(m_geom, inner.m_elementInd, transformedDir, value, m_bGeometryChanged); // angle between transported direction and new value
						// NEGATIVE_INFINITY means no angle was obtained, and k_i then keeps its
						// direction and only has its length rescaled.
						if (angle != Double.NEGATIVE_INFINITY) {
							PwBary.rotateInElement(m_geom, inPoint.m_elementInd, k_i, angle, k_i, m_bGeometryChanged); // rotate k_i by this angle in the start element
						}
						k_i.multScalar(nextLength / prevLength);
						prevLength = nextLength;
					} else { // length == 0
						// A zero field ends this stage's contribution, and the next stage takes
						// the re-evaluation branch.
						k_i.setZero();
						prevLength = 0;
					}
				}
				dir.blendBase(dir, h * stageWeight[i], k_i);
			}
		} else {
			// first order
			eval(inPoint.m_elementInd, inPoint, dir);
			dir.multScalar(h);
		}
	}
	
	/**
	 * Make up to <code>numIterations</code> geodesic steps of length h with Runge Kutta,
	 * stopping early if a step does not complete.
	 * The direction is overwritten by the final direction.
	 * 
	 *  @param initPoint
	 *  	initial point of the geodesic step
	 *  @param h
	 *  	length of the geodesic step
	 *  @param numIterations
	 *  	number of geodesic step
	 *  @param outPoint
	 *  	barycentric coordinate of out point
	 */
	public void solve(PdBary initPoint, double h, int numIterations, PdBary outPoint) {
	    // With no iterations requested, outPoint is left untouched.
	    if (numIterations <= 0) {
	        return;
        }
        computeDirection(initPoint, m_dir, h);
        // Any result other than 1 ends the integration.
        if (m_exp.eval(initPoint, m_dir, outPoint, m_dir) != 1) {
            return;
        }
        // The first step was taken above, so this loop performs the remaining numIterations-1
        // steps in place on outPoint.
        while (numIterations-- > 1) {
            computeDirection(outPoint, m_dir, h);
            if (m_exp.eval(outPoint, m_dir, outPoint, m_dir) != 1) {
                return;
            }            
        }	
	}
	
	/**
	 * Make one single geodesic step of length h with Runge Kutta.
	 * To get a geodesic, this routine should be called repeatedly.
	 * 
	 * @param initPoint
	 *  	initial point of the geodesic step
     * @param h
     *  	length of the geodesic step
	 * @param outPoint
	 * 		barycentric coordinate of out point
	 */
	public void solve(PdBary initPoint, double h, PdBary outPoint) {
        // The result of eval is ignored and m_dir is not updated by this single step.
        computeDirection(initPoint, m_dir, h);
        m_exp.eval(initPoint, m_dir, outPoint);	    
	}
	
	/**
	 * Prepare the solution of the geodesic equation for step-by-step solution.
	 * Initializes the start position <code>iniElem, iniPoint</code>,
	 * and the target polygon <code>outpoly</code>. The step length for the step by step iteration is set to <code>h</code>.
	 * 
	 * @param outpoly 
	 * 		target polygon
	 * @param iniElem				
	 * 		element for initial point
	 * @param iniPoint
	 * 		barycentric coordinate of initial point
	 * @param h
	 * 		step length
	 * @return true if successful, false otherwise
	 * 
	 * @see jvx.geom.PgPolygonOnElementSet
	 */
	public boolean prepareSolve(PgPolygonOnElementSet outpoly, int iniElem, PdBary iniPoint, double h) {
		// check parameters
		if (outpoly == null) {
			PsDebug.warning("Missing output polygon.");
			return false;
		}
		if (iniPoint == null) {
			PsDebug.warning("Missing initial coordinates.");
			return false;
		}
		if (m_geom == null) {
			PsDebug.warning("Missing geometry.");
			return false;
		}
		if (iniElem < 0 || iniElem >= m_geom.getNumElements()) {
			PsDebug.warning("Invalid initial element.");
			return false;
		}
		// store copies of parameters
		m_elem = iniElem;
		m_outpoly = outpoly;
		// set output
		m_outpoly.setNumVertices(1);
		// Vertex 0 of the output is always the start point.
		m_outpoly.setVertexBary(0, iniElem, iniPoint);
		// reserve space for new output
 		m_outpoly.setNumVertices(100);
		m_outpoly.setNumVertices(1);
		m_geod.setNumVertices(1);
		m_geod.setNumVertices(100);
		m_geod.setNumVertices(1);
		// configure algorithm 
 		m_h = h;
		m_dir.setZero();
		return true;
	}
	/**
	 * Make one geodesic step of the stored step length.
	 * 
	 * @return true if integration may continue, false otherwise
	 */
	public boolean nextStep() {
		// get old length for test later
		int n = m_outpoly.getNumVertices();
		// extract last geodesic piece
		m_pos = m_geod.swap(m_outpoly, 0, n - 1, 1);
		// perform Runge Kutta step
		computeDirection(m_pos, m_dir, m_h);
		// compute new geodesic piece
		int boundaryNotReached = m_exp.eval(m_pos, m_dir, m_geod, m_dir);
		// m counts the new piece including its start vertex.
		int m = m_geod.getNumVertices();
		// merge new geodesic with old geodesic
		m_outpoly.setNumVertices(n-1+m);
		m_pos = m_outpoly.swap(m_geod, n - 1, 0, m);
		// get element of last point
		m_elem = m_pos.m_elementInd;
		// get length of last piece
		m_lastLength = PwBary.norm(m_geom, m_elem, m_dir, m_bGeometryChanged);
		m_bGeometryChanged = false;
		// boundary reached (currently: stop integration)
		if (m > 1 && boundaryNotReached==1 && m_lastLength > 1e-10) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get the length of the last performed geodesic step.
	 * 
	 * @return last geodesic step length
	 */
	public double getStepLength() {
		return m_lastLength;
	}
	
	/**
	 * Set flag to invert the direction.
	 * 
	 * @param flag direction is inverted if flag is true
	 */
	public void setInvertDirection(boolean flag) {
		m_bInvert = flag;
	}
	
	/**
	 * Get flag for inverted direction.
	 * 
	 * @return true if direction to be inverted
	 */
	public boolean getInvertDirection() {
		return m_bInvert;
	}

	/**
	 * Evaluate the direction field at a barycentric position.
	 * 
	 * @param elemInd index of the element
	 * @param bary barycentric coordinates
	 * @param dir receives the direction as barycentric direction pair
	 */
	public abstract void eval(int elemInd, PdBary bary, PdBaryDir dir);
    /**
     * Allocates a new direction on every call; loops should use the three-argument form.
     */
    public PdBaryDir eval(int elemInd, PdBary bary) {
	    PdBaryDir d = new PdBaryDir(3);
	    eval(elemInd, bary, d);
	    return d;
	}
}
