/*
 * Samples a function of one variable over the interval from m_uMin to m_uMax into a 2D polygon
 * whose vertex i is (u, f(u)). The three parameter objects are created with this curve as parent,
 * and their change events come back through update, which keeps the interval and point count
 * valid, recomputes the vertices and passes the event on with this curve as source. The
 * constructor runs init only for this exact class, so a subclass must call init itself.
 */
package jvx.curve;

import jv.function.PuFunction;
import jv.geom.PgPolygon;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;

/**
* 2D function class.
*/
public class PgFunction extends PgPolygon {

	protected PuFunction m_function;
	protected PuDouble m_uMin;
	protected PuDouble m_uMax;
	protected PuInteger m_numPoints;
	static Class cachedClass;



	/**
	* Default Constructor
	*/
	public PgFunction() {
		super(2);
		setTag(10);

		// The function must exist before init, which sets its expression; setFunction also makes
		// this curve its parent, so its changes arrive in update.
		setFunction(new PuFunction(1,1));
		m_function.setName( PsConfig.getMessage(15044));
		m_uMin = new PuDouble("u-"+PsConfig.getMessage(54000), this);
		m_uMax = new PuDouble("u-"+PsConfig.getMessage(54001), this);
		m_numPoints     = new PuInteger(  PsConfig.getMessage(54002),             this);

		Class thisClass = getClass();
		Class baseClass = cachedClass;
		if (baseClass == null) {
			try {
				baseClass = Class.forName("jvx.curve.PgFunction");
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
		setGlobalEdgeSize(1.0);

		m_function.setExpression(0, "cos(u)*exp(-u*u/50)*10");

		m_uMin.setDefBounds( -100,100, 0.1, 5);
		m_uMin.setDefValue( -20);
		m_uMin.init();

		m_uMax.setDefBounds( -100,100, 0.1,5);
		m_uMax.setDefValue(20);
		m_uMax.init();

		m_numPoints.setDefBounds(2, 1000, 1,5);
		m_numPoints.setDefValue(300);
		m_numPoints.init();

		// Builds the vertices once from the defaults, e.g. 300 points over [-20, 20].
		computeCurve();
	}
	/**
	 * Listen to update events.
	 */
	public boolean update(Object event) {
		PsDebug.notify("called");

		if (event == m_function) {
			computeCurve();
			return super.update(this);
		} else if (event == m_numPoints) {
			// Fewer than two points would make the divisor numPoints - 1 in computeCurve zero, so
			// the count is raised to 2.
			if (m_numPoints.getValue() <= 1)
				m_numPoints.setValue(2);
			computeCurve();
			return super.update(this);
		} else if (event == m_uMin) {
			// When the new minimum passes the maximum, the maximum is raised to match and the
			// curve is not recomputed in this call.
			if (m_uMin.getValue() > m_uMax.getValue())
				m_uMax.setValue(m_uMin.getValue());
			else
				computeCurve();
			return super.update(this);
		} else if (event == m_uMax) {
			if (m_uMax.getValue() < m_uMin.getValue())
				m_uMin.setValue(m_uMax.getValue());
			else
				computeCurve();
			return super.update(this);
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
		// Spacing of the samples, e.g. (20 - (-20)) / (300 - 1) = 40/299, about 0.134.
		double step = (m_uMax.getValue() - uMin) / (numPoints - 1);
		setNumVertices(numPoints);
		// evaluate function
		double arg = uMin;
		for(int i=0; i<numPoints; i++) {
			double val = m_function.eval(arg);
			setVertex(i, arg, val);
			// The argument is advanced by addition, so after many steps the last value can differ
			// slightly from m_uMax by rounding.
			arg += step;
		}
		return true;
	}
	/**
	* Method to set a new function; returns true on success.
	*/
	public boolean setFunction(PuFunction aFun) {
		if (aFun == null) {
			PsDebug.warning("missing function");
			return false;
		}
		// Only a function with exactly one component is accepted, because each vertex takes a
		// single value as its second coordinate.
		if (aFun.getNumFunctions() != 1) {
			PsDebug.warning("number of functions must be one.");
			return false;
		}
		m_function = aFun;
		m_function.setParent(this);
		return true;
	}
}
