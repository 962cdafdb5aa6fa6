package jvx.primitive;

import jv.geom.PgPolygon;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

public class PgCircle extends PgPolygon {

	/**
	 * Default base point of the circle.
	 */
	protected PdVector m_baseDef;

	/**
	 * Base point of the circle.
	 */
	protected PdVector m_base;

	/**
	 * Default radius of the circle.
	 */
	protected double m_radiusDef;

	/**
	 * Radius of the circle.
	 */
	protected PuDouble m_radius;


	/**
	 * Fixed to two dimensions; base and default base are both 2D vectors.
	 */
	public PgCircle() {
		super(2);
		setName("Circle");
		setTag(10);
		m_baseDef = new PdVector(2);
		m_base = new PdVector(2);
		m_radiusDef = 1.;
		m_radius = new PuDouble(PsConfig.getMessage(true, 54000, "Radius"), this);

		// init() runs only for the exact class, so a subclass finishes its own construction before
		// calling init().
		Class thisClass = getClass();
		Class cached = cachedClass;
		if (cached == null) {
			try {
				cachedClass = cached = Class.forName("jvx.primitive.PgCircle");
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
		setNumVertices(10);
		m_base.copy(m_baseDef);
		// Slider range derived from the default radius. For a default of 1 the values are 0, 10,
		// 0.1 and 1.
		m_radius.setDefBounds(0., 10. * m_radiusDef, m_radiusDef / 10., m_radiusDef);
		m_radius.setDefValue(m_radiusDef);
		m_radius.init();
	}
	
	/**
	 * Clone this circle.
	 */
	public Object clone() {
		PgCircle clone = (PgCircle) super.clone();
		if (clone == null)
			return null;
		clone.m_base = (PdVector) m_base.clone();
		clone.m_radius = (PuDouble) m_radius.clone();
		// The cloned radius must notify the clone, not the original circle.
		clone.m_radius.setParent(clone);
		return clone;
	}
	
	/**
	 * Copy source.
	 */
	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgCircle))
			return;

		PgCircle geom = (PgCircle) object;
		m_base.copy(geom.m_base);
		m_radius.copy(geom.m_radius);
	}
	
	/**
	 * Returns a string representation of all the fields of circle.
	 */
	public String toString() {
		StringBuffer strBuf = new StringBuffer("");
		strBuf.append(super.toString());
		strBuf.append("\t ******* PgCircle *********\n");
		strBuf.append(m_base.toString());
		strBuf.append(m_radius.toString());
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
		// A radius change must recompute the vertices before observers are notified.
		if (event == m_radius) {
			compute();
			return super.update(this);
		} else
			return super.update(event);
	}

	/**
	 * Gets the radius of this circle.
	 */
	public double getRadius() {
		return m_radius.getValue();
	}
	
	/**
	 * Sets the radius of this circle.
	 */
	public void setRadius(double radius) {
		// The default is updated too, so a later init() or reset restores this radius rather than
		// 1.
		m_radiusDef = radius;
		m_radius.setValue(radius);
	}
	
	/**
	 * Gets the base point of this circle.
	 */
	public PdVector getBase() {
		return m_base;
	}

	/**
	 * Sets the base point of this circle.
	 * @param base point of the circle.
	 */
	public void setBase(PdVector base) {
		// Also becomes the default, so init() restores this base point.
		m_baseDef.copy(base);
		m_base.copy(base);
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
			// Evenly spaced angles; with 10 vertices they are 36 degrees apart. The polygon is
			// closed, so 2*PI is not repeated.
			x = 2. * Math.PI * i / (double) discr;
			normal.set(Math.cos(x), Math.sin(x));
			// Vertex equals base plus radius times the unit direction, which also serves as the
			// outward vertex normal.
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
