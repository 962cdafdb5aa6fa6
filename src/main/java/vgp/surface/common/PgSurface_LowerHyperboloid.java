package vgp.surface.common;

import jv.number.PuDouble;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

public class  PgSurface_LowerHyperboloid extends PgSurfaceDescr {
	private double m_defWaist=1;
	protected   PuDouble       m_waist;    // waist parameter

	private double m_defAngle=Math.PI/2;
	protected   PuDouble       m_angle;    // angle parameter

	static Class      cachedClass;

	public PgSurface_LowerHyperboloid() {
		this.setName("LowerHyperboloid");

		m_waist = new PuDouble("Waist Radius", this);
		m_angle = new PuDouble("Opening Angle", this);

		/* if this is really this class, then init() */
		Class thisClass = this.getClass();
		Class cachedClass = PgSurface_LowerHyperboloid.cachedClass;

		if (cachedClass == null) {
			try { 
				cachedClass =
				Class.forName("vgp.surface.common.PgSurface_LowerHyperboloid");
			} catch(ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			PgSurface_LowerHyperboloid.cachedClass = cachedClass;
		}
		if (thisClass == cachedClass) {
			init();
		}
	}

	/** Initialize the lower hyperboloid.*/
	public void init() {
		super.init();
		setSize(0, -Math.PI, 2., Math.PI);
		setDiscr(17, 33);

		// set user values and register
		m_waist.setDefBounds(0.2, 2.0, 0.02, 0.1);
		m_waist.setDefValue(m_defWaist);
		m_waist.init();
		addParameter(m_waist);

		// The angle stays below π, so tan(a/2) is positive and finite. a = 0.001 still gives z ≈
		// 2000.
		m_angle.setDefBounds(0.001, 3., 0.02*Math.PI, 0.1*Math.PI);
		m_angle.setDefValue(m_defAngle);
		m_angle.init();
		addParameter(m_angle);
	}

	/** Get modulo periodicity to make geometry closed.
	* @return true, if surface description has no modulo parts,<br>
	* false, if surface has modulo parts.
	*/
	public boolean isVPeriodic() {
		if (getVMax() - getVMin() >= 2 * Math.PI)
			return true;
		else
			return false;
	}

	/**
	* Method to update some Parameters.
	* Update sub objects, when Parameters are updated  and
	* handle action of this object.
	*
	* @param event identifier of changed sub object
	* @return true, if update successful
	*/
	public boolean update(Object event) {
		if (event == m_waist) {
           	return super.update(null);
		} else if (event == m_angle) {
           	return super.update(null);
       	} else
			return super.update(event);
	}

	/**
	* Evaluate function at given parameter value.
	*
	* @param m        vector to store result
	* @param u        first parameter
	* @param v        second parameter
	* @return true, if evaluation possible
	*/
	public boolean calc_f(PdVector m, double u, double v) {
		double steep= 5; // steepnes of the fermi given below
		double a = m_angle.getValue();
		// With a = π/2, z = 1. Because z > 0, the third coordinate is at most -w·z, so only the
		// lower sheet is drawn.
		double z = 1/Math.tan(a/2);
		double w = m_waist.getValue();
		// With z = 1 and w = 1, s = ln 1 = 0.
		double s = Math.log(Math.sqrt(2./(1+z*z))/w);
		double max = getUMax();
		double min = getUMin();
		// Swap so that f below stays in [0, 1] for a reversed range.
		if (max < min) { max += min; min = max-min; max -= min; }
		double f = (u-min)/(max-min); // scale u into [0,1] for speed param.
		// 0.5 when w·z = 1. It tends to 1 for small w·z and to 0 for large w·z. It blends between
		// scaling an endpoint by 1/(w·z) and pushing it outward by s.
		double fermi = 1/(1+Math.exp(steep*(w*z-1)));
		if (max > 0)
			max = max/w/z*(1-fermi) + (max+s)*fermi;
		else if (max < 0)
			max = max/w/z*(1-fermi) + (max-s)*fermi;
		// An endpoint at exactly 0 stays 0, so u = 0 still maps to the apex (0, 0, -w·z).
		if (min > 0) 
			min = min/w/z*(1-fermi) + (min+s)*fermi;
		else if (min < 0) 
			min = min/w/z*(1-fermi) + (min-s)*fermi;
		u = min + f*(max-min);

		m.set (-PuMath.sinh(u)*Math.sin(v),
			-PuMath.sinh(u)*Math.cos(v),
			-PuMath.cosh(u)*z);
		// Every point satisfies x² + y² - (third/z)² = -w².
		m.multScalar(w);
		return true;
	}
}
