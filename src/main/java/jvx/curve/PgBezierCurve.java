package jvx.curve;

import java.awt.Color;

import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
* Constructs a Bezier Curve.
*/
public class PgBezierCurve extends PgPolygon {

	protected int          
		m_degree;
	
	protected int          
		m_numControlPoints;
    protected PdVector[]
		m_controlPoint; // The control points

	protected boolean      
		m_bShowControlPoints;
	protected boolean      
		m_bShowTaggedControlPoints;
	protected boolean      
		m_bShowControlPolygon;
	protected boolean      
		m_bShowConvexHull;

	protected Color        
		m_globalControlPointColor;
	protected Color        
		m_globalTaggedControlPointColor;
	protected Color        
		m_globalControlPolygonColor;

	static Class cachedClass;

	/**
	 * Constructor for a Bezier curve with given vertex dimension.
	 */
	public PgBezierCurve(int aVertexDim) {
		super(aVertexDim);
		// init runs here only when the object is exactly a PgBezierCurve; a subclass must call it
		// itself once its own fields exist.
		Class thisClass = getClass();
		Class baseClass = cachedClass;
		if (baseClass == null) {
			try {
				baseClass = Class.forName("jvx.curve.PgBezierCurve");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedClass = baseClass;
		}
		if (thisClass == baseClass) {
			init();
		}
	}
	/**
	* Used internally by the constructor, but may also be
	* called directly.
	*/
	public void init() {
		super.init();
		// On a fresh object the count is already 0, so this returns early and the array stays
		// null, which eval treats as nothing to evaluate.
		setNumControlPoints(0);
		m_bShowControlPoints      = true;
		m_bShowTaggedControlPoints= true;
		m_bShowControlPolygon     = true;
		m_bShowConvexHull         = false;
		m_globalControlPointColor = Color.blue;
		m_globalTaggedControlPointColor = Color.magenta;
		m_globalControlPolygonColor = Color.blue;
	}
	/** 
	* Copies the contents of a specified PsObject into the current object,
	* assuming that the source object is an instance of PgBezierCurve.
	* Similar to the clone method, but reuses the current object
	* rather than creating a new instance of an object.
	*/
	public void copy(PsObject aSource) {
		super.copy(aSource);
		if (!(aSource instanceof PgBezierCurve))
			return;
		PgBezierCurve geom = (PgBezierCurve)aSource;
		// The number of control points and their coordinates are taken from the source.
		setNumControlPoints(geom.getNumControlPoints());
		PdVector.copy(m_controlPoint, 0, geom.m_controlPoint, 0, m_numControlPoints);
	}
	/**
	* Query the array of control points.
	*/
	public PdVector[] getControlPoint() {
		// Returns the live array, so a caller's edits change the curve.
		return m_controlPoint;
	}
	/**
	* Query number of control points.
	* @return Number of control points.
	*/
	public int getNumControlPoints() {
		return m_numControlPoints;
	}
	/**
	* Set number of control points (i.e. degree+1)
	*/
	public void setNumControlPoints(int aNum) {
		// An unchanged count keeps the existing array; otherwise m_degree is kept equal to count
		// minus one.
		if(m_numControlPoints == aNum)
			return;
		m_numControlPoints = aNum;
		m_degree = m_numControlPoints - 1;
		m_controlPoint = PdVector.realloc(m_controlPoint, m_numControlPoints, m_dim);
	}
	/**
	* Query degree.
	* @return degree of curve.
	*/
	protected int getDegree() {
		return m_degree;
	}
	/**
	* Set degree (i.e. number of control points-1)
	*/
	protected void setDegree(int aDegree) {
		// Only raises the degree; a smaller value is ignored.
		if(aDegree > m_degree)
			setNumControlPoints(aDegree+1);
	}
	/**
	* Add a control point.
	* @param aPoint new control point.
	*/
	public void addControlPoint(PdVector aPoint) {
		setNumControlPoints(m_numControlPoints + 1);
		setControlPoint(m_numControlPoints-1, aPoint);
	}
	/**
	* Set a control point.
	* @param anIndex index of control point
	* @param aPoint new value of control point.
	*/
	public void setControlPoint(int anIndex, PdVector aPoint) {
		if(anIndex < 0 || aPoint == null) {
			PsDebug.warning("index out of range, corrupt argument");
			return;
		}
		// An index past the end grows the array to anIndex+1 instead of failing.
		if(anIndex > m_numControlPoints-1) {
			PsDebug.warning("index="+anIndex+" > "+(m_numControlPoints-1)+"=m_numControlPoints-1, bad programming style");
			setNumControlPoints(anIndex + 1);
		}
		m_controlPoint[anIndex].copy(aPoint);
	}
	/**
	* Set number of vertices and allocate memory for vertices.
	* @param aNum number of vertices.
	*/
	public void setNumVertices(int aNum) {
		super.setNumVertices(aNum);
	}
	/**
	* Compute the vertices of bezier curve.
	*/
	public void computeVertices() {
		if(m_numVertices == 0)
			return;
		double t = 0.0;
		// Samples t evenly over [0,1]; 5 vertices give 0, 0.25, 0.5, 0.75, 1. One vertex gives an
		// infinite step, but only t=0 is used.
		double delta_t = 1.0 / (m_numVertices - 1.0);
		for (int i = 0; i < m_numVertices; i++) {
			eval(m_vertex[i], t);
			t += delta_t;
		}
	}
	/**
	* Compute one point on Bezier curve (Bernstein form evaluated in Horner-like manner)
	*/
	public void eval(PdVector v, double t) {
		// k = k-th coord
		// i = i-th control point
		PdVector[] b = m_controlPoint;
		if (b == null) 
			return;
		// With n=m_degree this forms b0*s^n + sum C(n,i)*b_i*t^i*s^(n-i) + b_n*t^n by multiplying
		// by s each round. For degree 2 at t=0.5 it gives 0.25*b0+0.5*b1+0.25*b2. It needs at
		// least one control point and v of length m_dim.
		double s=1.0-t;
		double  binom = 1.0;
		double  t_exp_i = t;
		int i,k;
		for (k = 0; k < m_dim; k++) {
			v.m_data[k] = b[0].m_data[k]*s;
		}
		for (i = 1; i < m_degree; i++) {
			// binom becomes C(n,i); for n=3 it is 3, then 3.
			binom = binom*(m_degree-i+1)/i;
			for (k=0; k < m_dim; k++) {
				v.m_data[k] = (v.m_data[k]+b[i].m_data[k]*binom*t_exp_i)*s;
			}
			t_exp_i *= t;
		}
		// For degree 0 this adds b0*t to b0*s, giving b0 for every t.
		for (k=0; k < m_dim; k++) {
			v.m_data[k] += b[m_degree].m_data[k]*t_exp_i;
		}
	}
	/**
	 * Listen to notification messages.
	 * (called by other geometry and active data set objects)
	 */
	public boolean update(Object aSource) {
		if(aSource == null)
			return super.update(null);
		// A self-notification recomputes the samples before passing on.
		if(aSource == this) {
			computeVertices();	
			return super.update(null);
		} 
		return super.update(aSource);
	}
}
