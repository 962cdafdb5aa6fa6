/*
 * Samples a vector-valued function of one parameter over the interval from m_uMin to m_uMax into a
 * polygon whose vertices have 2 or 3 coordinates, one function component per coordinate. The
 * parameter objects, including m_dimension, report changes through update, which keeps the
 * interval and point count valid and recomputes the vertices. A change of dimension goes through
 * setDimOfVertices, which resizes the function, loads the default expressions for that dimension
 * and reruns init, so all parameters go back to the defaults of the new dimension. The constructor
 * runs init only for this exact class.
 */
package jvx.curve;

import jv.function.PuFunction;
import jv.geom.PgPolygon;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
* Parametrically defined curve.
*/
public class PgParmCurve extends PgPolygon {

	protected PuFunction m_function;
	protected PuDouble m_uMin;
	protected PuDouble m_uMax;
	protected PuInteger m_numPoints;
	protected PuInteger m_dimension;
    protected static final String[] m_defFunction2D={"cos(u)", "sin(2*u)"};
    protected static final String[] m_defFunction3D={"cos(u)", "sin(2*u)", "u/5"};
	static Class cachedClass;

	/**
	* Default Constructor
	*/
	public PgParmCurve() {
		// Without an argument the curve is three-dimensional.
		this(3);
	}
	/**
	* Secondary Constructor
	*/
	public PgParmCurve(int dim) {
		super(dim);
		
		setTag(10);

		m_dimension   = new PuInteger( PsConfig.getMessage(true,54000,"Dimension"), this);
		m_uMin       = new PuDouble("u-"+PsConfig.getMessage(54000), this);
		m_uMax       = new PuDouble("u-"+PsConfig.getMessage(54001), this);
		m_numPoints  = new PuInteger(  PsConfig.getMessage(54002),             this);
		// One argument and dim components, so each evaluation yields one full vertex.
		m_function   = new PuFunction(1, dim);
		m_function.setName( PsConfig.getMessage(15044));
		m_function.setParent(this);

		Class thisClass = getClass();
		Class baseClass = cachedClass;
		if (baseClass == null) {
			try {
				baseClass = Class.forName("jvx.curve.PgParmCurve");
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
		showVertices(false);
		setGlobalEdgeSize(2.0);
		int currDim=getDimOfVertices();
		// Dimension
		m_dimension.setDefBounds(2,3, 1,1);
		m_dimension.setDefValue(currDim);
		// The dimension value must match the vertex dimension before setFunctionExpressions, which
		// rejects arrays whose length differs from it.
		m_dimension.setValue(currDim);
		m_dimension.init();

		// Dimension 2 gets one default interval, point count and expressions; any other value,
		// including 3, gets the 3D defaults.
		if (currDim == 2) {
			m_uMin.setDefBounds( 0,2*Math.PI, 0.1,1);
			m_uMin.setDefValue( 0);
			m_uMin.init();

			m_uMax.setDefBounds( 0,2*Math.PI, 0.1,1);
			m_uMax.setDefValue(2*Math.PI);
			m_uMax.init();

			m_numPoints.setDefBounds(2,300, 1,5);
			m_numPoints.setDefValue(100);
			m_numPoints.init();

			setFunctionExpressions(m_defFunction2D);
		}
		else
		{
			m_uMin.setDefBounds( -10,0, 0.1,5);
			m_uMin.setDefValue( -2*Math.PI);
			m_uMin.init();

			m_uMax.setDefBounds( 0,10, 0.1,5);
			m_uMax.setDefValue(2*Math.PI);
			m_uMax.init();

			m_numPoints.setDefBounds(2,300, 1,5);
			m_numPoints.setDefValue(200);
			m_numPoints.init();

			setFunctionExpressions(m_defFunction3D);
		}
		computeCurve();
	}
	/**
	 * Listen to update events.
	 */
	public boolean update(Object event) {
		PsDebug.notify("called");

		if (event == m_function) {
			computeCurve();
			return super.update( (Object) this);
		} else if (event == m_dimension) {
			setDimOfVertices(m_dimension.getValue());
			return true;
		} else if (event == m_numPoints) {
			// Fewer than two points would make the divisor numPoints - 1 in computeCurve zero, so
			// the count is raised to 2.
			if (m_numPoints.getValue() <= 1)
				m_numPoints.setValue(2);
			computeCurve();
			return super.update( (Object) this);
		} else if (event == m_uMin) {
			if (m_uMin.getValue() > m_uMax.getValue())
				m_uMax.setValue(m_uMin.getValue());
			else
				computeCurve();
			return super.update((Object)this);
		} else if (event == m_uMax) {
			if (m_uMax.getValue() < m_uMin.getValue())
				m_uMin.setValue(m_uMax.getValue());
			else
				computeCurve();
			return super.update((Object)this);
		}
		return super.update(event);
	}
	/**
	* Compute curve
	*/
	public boolean computeCurve() {
		// Get resolution
		int numPoints = m_numPoints.getValue();
		// Evaluation space
		double uMin = m_uMin.getValue();
		// With the 3D defaults the step is (2π - (-2π)) / (200 - 1) = 4π/199, about 0.063.
		double step = (m_uMax.getValue() - uMin) / (numPoints - 1);
		setNumVertices(numPoints);
		// evaluate function
		double arg[]=new double[1];
		PdVector point=new PdVector(m_dim);
		arg[0]=uMin;
		for(int i=0, ind=0; i<numPoints; i++, ind++) {
			// The function fills all m_dim components of point from the single argument in arg[0].
			m_function.eval(point.m_data,arg);
			setVertex(ind, point);
			arg[0] += step;
		}
		return true;
	}
	/**
	* Set dimension of vertices.
	* @param dim dimension.
	*/
	public void setDimOfVertices(int dim) {
		// The null checks guard against the parameter and function fields not being assigned yet
		// when this method runs.
		if(m_dimension != null)
			m_dimension.setValue(dim);
		super.setDimOfVertices(dim);
		if(m_function != null) {
			// The number of components is changed before new expressions are set, so each index
			// from 0 to dim - 1 exists.
			m_function.setNumFunctions(dim);
			String defFunction[]= (dim==2)?m_defFunction2D:m_defFunction3D;
			setFunctionExpressions(defFunction);
			// Resets the interval and point count to the defaults of the new dimension and
			// recomputes the curve.
			init();
			m_function.update(m_function);
		}
	}
	/**
	* Method to set a new function; returns true on success.
	*/
	public boolean setFunction(PuFunction aFun) {
		if (aFun == null) {
			PsDebug.warning("missing function");
			return false;
		}
		// The number of components must equal the current dimension, e.g. a two-component function
		// is refused while the dimension is 3.
		if (aFun.getNumFunctions() != m_dimension.getValue()) {
			PsDebug.warning("number of functions different than dimension.");
			return false;
		}
		m_function = aFun;
		m_function.setParent(this);
		return true;
	}
	/**
	* Set functions defined by expressions.
	* @param funExpr array of function expressions.
	*/
	public boolean setFunctionExpressions(String funExpr[]) {
		if (funExpr == null) {
			PsDebug.warning("missing function expressions");
			return false;
		}
		// A length mismatch, such as three expressions at dimension 2, returns false without
		// changing any expression.
		if (funExpr.length != m_dimension.getValue()) {
			PsDebug.warning("number of function expressions different than dimension.");
			return false;
		}
		int currDim=m_dimension.getValue();
		for(int i=0; i<currDim; i++)
			m_function.setExpression(i, funExpr[i]);
		return true;
	}
}
