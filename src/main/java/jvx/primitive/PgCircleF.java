package jvx.primitive;

import jv.function.PuFunction;
import jv.geom.PgPolygon;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

public class PgCircleF extends PgPolygon {

	/**
	 * Base point of the circle.
	 */
	protected PdVector m_base;

	/**
	 * Parametrization of the base point of the circle user function.
	 */
	protected PuFunction m_baseF;

	/**
	 * Radius of the circle.
	 */
	protected PuDouble m_radius;

	/**
	 * Parametrization of the radius of the circle user function.
	 */
	protected PuFunction m_radiusF;

	/**
	 * Constructs a circle of dimension 2.
	 */
	public PgCircleF() {
		// Default dimension is 2.
		this(2);
	}

	/**
	 * Constructs a circle.
	 */
	public PgCircleF(int dim) {
		super(dim);
		setName(PsConfig.getMessage(true, 45000, "Circle"));
		setTag(10);
		m_base = new PdVector(dim);
		// Zero variables with one component per coordinate, so the center is a constant
		// expression. The radius function below is likewise constant, with a single component.
		m_baseF = new PuFunction(0, dim);
		m_baseF.setParent(this);
		m_baseF.setName(PsConfig.getMessage(true, 45000, "Center"));
		m_radius = new PuDouble(PsConfig.getMessage(true, 54000, "Radius"), this);
		m_radiusF = new PuFunction(0, 1);
		m_radiusF.setParent(this);
		m_radiusF.setName(PsConfig.getMessage(true, 45000, "Radius"));

		Class thisClass = getClass();
		Class cached = cachedClass;
		if (cached == null) {
			try {
				cachedClass = cached = Class.forName("jvx.primitive.PgCircleF");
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
		setClosed(true);
		// Twenty vertices by default, 18 degrees apart once computed.
		setNumVertices(20);
	}

	/**
	 * Sets sample functions and computes the circle. 
	 */
	public void computeSample() {
		// Sample circle: center at the origin, radius 1.
		for (int i=0; i<m_dim; i++)
			m_baseF.setExpression(i, "0.");
		m_radiusF.setExpression("1.");
		compute();
	}

	/**
	 * Clone this circle.
	 */
	public Object clone() {
		PgCircleF clone = (PgCircleF) super.clone();
		if (clone == null)
			return null;
		clone.m_base = (PdVector) m_base.clone();
		// Each function and the radius are cloned and re-parented, so edits to the clone never
		// notify the original.
		clone.m_baseF = (PuFunction) m_baseF.clone();
		clone.m_baseF.setParent(clone);
		clone.m_radius = (PuDouble) m_radius.clone();
		clone.m_radius.setParent(clone);
		clone.m_radiusF = (PuFunction) m_radiusF.clone();
		clone.m_radiusF.setParent(clone);
		return clone;
	}
	
	/**
	 * Copy source.
	 */
	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgCircleF))
			return;

		PgCircleF geom = (PgCircleF) object;
		m_base.copy(geom.m_base);
		m_baseF.copy(geom.m_baseF);
		m_radius.copy(geom.m_radius);
		m_radiusF.copy(geom.m_radiusF);
	}
	
	/**
	 * Returns a string representation of all the fields of circle.
	 */
	public String toString() {
		StringBuffer strBuf = new StringBuffer("");
		strBuf.append(super.toString());
		strBuf.append("\t ******* PgCircleF *********\n");
		strBuf.append(m_baseF.toString());
		strBuf.append(m_radiusF.toString());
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
			// Vertices are recomputed before the superclass notifies observers, so they see the
			// new polygon.
			compute();
			return super.update(event);
		} else if (event == m_baseF) {
			// Changes of any sub-object are routed through update(this), which recomputes the
			// polygon.
			return update(this);
		} else if (event == m_radius) {
			return update(this);
		} else if (event == m_radiusF) {
			return update(this);
		} else
			return super.update(event);
	}

	/**
	 * Gets the radius of this circle.
	 */
	public double getRadius() {
		// Evaluated from the radius function on every call.
		return m_radiusF.eval();
	}
	
	/**
	 * Gets the radius function of this circle.
	 */
	public PuFunction getRadiusF() {
		return m_radiusF;
	}
	
	/**
	 * Sets the radius function of this circle.
	 */
	public void setRadiusF(PuFunction radiusF) {
		if (radiusF == null) {
			PsDebug.warning("missing argument function");
			return;
		}
		// Copied into the existing member, so its parent link stays and the caller's function is
		// not shared.
		m_radiusF.copy(radiusF);
	}
	
	/**
	 * Gets the base point of this circle.
	 */
	public PdVector getBase() {
		// Refills and returns the shared member vector; a later call overwrites what a caller
		// holds.
		m_baseF.eval(m_base.m_data);
		return m_base;
	}

	/**
	 * Gets the base point function of this circle.
	 */
	public PuFunction getBaseF() {
		return m_baseF;
	}

	/**
	 * Sets the base point function of this circle.
	 * @param baseF function of the base point of the circle.
	 */
	public void setBaseF(PuFunction baseF) {
		if (baseF == null) {
			PsDebug.warning("missing argument function");
			return;
		}
		m_baseF.copy(baseF);
	}

	/**
	 * Compute the circle polygon.
	 */
	public void compute() {

		// initializations.
		PdVector base = getBase();
		double radius = getRadius();
		PdVector normal = new PdVector(m_dim);
		PdVector point = new PdVector(m_dim);
		int discr = getNumVertices();
		double x;

		// Compute samples of the circle function.
		for (int i = 0; i < discr; i++) {
			// Evenly spaced angles over the full turn; closure supplies the segment back to vertex
			// 0.
			x = 2. * Math.PI * i / (double) discr;
			normal.set(Math.cos(x), Math.sin(x));
			point.blendBase(base, radius, normal);
			setVertex(i, point);
			setVertexNormal(i, normal);
		}
	}

	/**
	 * Cached class variable.
	 */
	static Class cachedClass;
}
