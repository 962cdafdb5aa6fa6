package jvx.primitive;

import jv.function.PuFunction;
import jv.geom.PgPolygon;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

public class PgCurveF extends PgPolygon {

	/**
	 * Interval describing current section of the curve function.
	 */
	protected PuIntervalDescr m_intervalDescr;

	/**
	 * Algebraic or generally transcendent functions describing the curve.
	 */
	protected PuFunction m_function;

	/**
	 * Constructs an instance of PgCurveF in dimension 2.
	 */
	public PgCurveF() {
		this(2);
	}

	/**
	 * Constructs an instance of PgCurveF.
	 */
	public PgCurveF(int dim) {
		super(dim);
		setName(PsConfig.getMessage(true, 45000, "Curve"));
		setTag(10);
		m_intervalDescr = new PuIntervalDescr();
		m_intervalDescr.setParent(this);
		m_intervalDescr.setName(PsConfig.getMessage(true, 45000, "Interval"));
		// One parameter variable, with one component per vertex coordinate.
		m_function = new PuFunction(1, dim);
		m_function.setParent(this);
		m_function.setName(PsConfig.getMessage(true, 45000, "Parametrization"));

		Class thisClass = getClass();
		Class cached = cachedClass;
		if (cached == null) {
			try {
				cachedClass = cached = Class.forName("jvx.primitive.PgCurveF");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (thisClass == cached)
			init();
	}

	/**
	 * Initialization calls.
	 */
	public void init() {
		super.init();
		// Only the curve line is shown; vertex markers are hidden.
		showVertices(false);
		m_intervalDescr.init();
		m_function.init();
	}
	
	/**
	 * Sets a sample interval and parametrization and computes the polygon. 
	 */
	public void computeSample() {
		// Sample: the interval may range over -10 to 10 and currently spans -PI to PI with 30
		// samples. The parametrization (cos u, sin 2u) traces a figure-eight.
		m_intervalDescr.setMaxSize(-10., 10.);
		m_intervalDescr.setSize(-Math.PI, Math.PI);
		m_intervalDescr.setDiscr(30);
		m_function.setVariables(new String[]{"u"});
		m_function.setExpression(0, "cos(u)");
		m_function.setExpression(1, "sin(2*u)");
		compute();
	}
	
	/**
	 * Clone this curve.
	 */
	public Object clone() {
		PgCurveF clone = (PgCurveF) super.clone();
		// Interval and function are cloned and re-parented, so edits to the clone never notify the
		// original.
		clone.m_intervalDescr = (PuIntervalDescr) m_intervalDescr.clone();
		clone.m_intervalDescr.setParent(clone);
		clone.m_function = (PuFunction) m_function.clone();
		clone.m_function.setParent(clone);
		return clone;
	}
	
	/**
	 * Copy source.
	 */
	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgCurveF))
			return;

		PgCurveF geom = (PgCurveF) object;
		m_intervalDescr.copy(geom.m_intervalDescr);
		m_function.copy(geom.m_function);
	}
	
	/**
	 * Returns a string representation of all the fields of curve function.
	 */
	public String toString() {
		StringBuffer strBuf = new StringBuffer("");
		strBuf.append(super.toString());
		strBuf.append("\t ******* PgCurveF *********\n");
		strBuf.append(m_intervalDescr.toString());
		strBuf.append(m_function.toString());
		return strBuf.toString();
	}
	
	/**
	 * Update method for this object.
	 */
	public boolean update(Object event) {
		PsDebug.notify("called");
		// Pass null event to the superclass.
		if (event == null)
			return super.update(null);
		// If from own inspector update myself.
		if ((event == this) || (event == getInspector("Info"))) {
			// compute polygon and notify observers about geometry change.
			compute();
			return super.update(event);
		} else if (event == m_intervalDescr) {
			// Interval and function changes go through update(this) to recompute the polygon.
			return update(this);
		} else if (event == m_function) {
			return update(this);
		} else
			return super.update(event);
	}
	
	/**
	 * Gets the current curve interval description.
	 */
	public PuIntervalDescr getInterval() {
		return m_intervalDescr;
	}
	
	/**
	 * Sets the current interval description of this curve.
	 */
	public boolean setInterval(PuIntervalDescr intervalDescr) {
		if (intervalDescr == null) {
			PsDebug.warning("missing interval descr.");
			return false;
		}
		// Copied into the existing member, so the parent link survives and the argument stays
		// independent.
		m_intervalDescr.copy(intervalDescr);
		return true;
	}
	
	/**
	 * Gets the current general function describing this curve.
	 */
	public PuFunction getFunction() {
		return m_function;
	}
	
	/**
	 * Sets the current parametrized function describing this curve.
	 */
	public boolean setFunction(PuFunction function) {
		if (function == null) {
			PsDebug.warning("missing argument function.");
			return false;
		}
		// Each component fills one vertex coordinate, so their counts must match. On mismatch the
		// current function is kept.
		if (function.getNumFunctions() != this.getDimOfVertices()) {
			PsDebug.warning("number of functions differs from dimension of vertices.");
			return false;
		}
		m_function.copy(function);
		return true;
	}

	/**
	 * Compute the polygon from its description.
	 */
	public void compute() {
		// initializations.
		int discr = m_intervalDescr.getDiscr();
		// The vertex count follows the discretization on every compute, growing or shrinking the
		// polygon.
		setNumVertices(discr);
		PdVector point = new PdVector(m_dim);
		double arg[] = new double[1];
		// Compute samples of the curve function.
		for (int i=0; i<discr; i++) {
			// Maps sample index i to its parameter value within the current interval.
			arg[0] = m_intervalDescr.eval(i);
			m_function.eval(point.m_data, arg);
			setVertex(i, point);
		}
		// Compute normals to the vertices.
		makeVertexNormals();
	}

	/**
	 * Cached class variable.
	 */
	static Class cachedClass;
}
