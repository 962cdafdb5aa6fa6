package vgp.surface.common;

import jv.function.PuFunction;
import jv.number.PuDouble;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

/** Generator for a family of Catalan surfaces. Associated family in angle a*/
public class PgSurface_Catalan extends PgSurfaceDescr {
	private	double		m_defAngle = Math.PI/2;
	protected PuDouble	m_angle;

/**
 * PgSurface constructor.
 */
public PgSurface_Catalan() {
	setName("Catalan Surface");
	
	// pointer for dialog
	m_angle = new PuDouble("Associate Family", this);
	// initialization
	m_function		= new PuFunction(2,3);
	m_function.setName("Coordinate Functions");
	
	// initialize only if not called from a subclass constructor
	if(this.getClass() == PgSurface_Catalan.class) {		
		init();
	}
}
/**
 * Getting the property IsUPerodic.
 */
public boolean isUPeriodic() {
	// test for closedness
	if((this.getUMax()-this.getUMin())>=4*Math.PI)
		if (m_angle.getValue()==0)return true;
	// Closed in u only when the range spans 4π and a is exactly 0. Then the u-π term drops out,
	// and the u/2 in the third coordinate makes 4π the period.
	return false;
}
	public void init() {
		super.init();
		// set current size and number of discretization steps
		this.setSize(-Math.PI, -2., 3*Math.PI, 2.);
		// The u-range set above spans exactly 4π, so the default angle π/2 is not u-periodic but
		// a=0 is.
		this.setDiscr(33,17);
		
		m_angle.setDefBounds(0,Math.PI/2,0.02,0.1);
		m_angle.setDefValue(m_defAngle);
		m_angle.init();
		this.addParameter(m_angle);
		
		// coordinate function expressions of the Catalan surface family
		m_function.setName("Coordinate Functions");
		m_function.setExpression(0, "sin(a)*(-cosh(v)*sin(u)+u-pi)+cos(a)*(-sinh(v)*cos(u)+v)");
		m_function.setExpression(1, "sin(a)*(-cosh(v)*cos(u))+cos(a)*(sinh(v)*sin(u))");
		m_function.setExpression(2, "sin(a)*(-sinh(v/2.)*sin(u/2.)*4.)+cos(a)*(-cosh(v/2.)*cos(u/2.)*4.+4.)");
		// calc_f and the derivatives read m_angle directly; parameter a keeps the expression in
		// step, and update() refreshes it on every angle change.
		m_function.addParameter("a", m_angle.getValue());
		setFunction(m_function);
		useFunctionExpression(false);
	}
	/**
	 * Update event. 
	 */
	public boolean update(Object event) {
		if (event == m_angle) {
			m_function.setParameter("a", m_angle.getValue());
			return super.update(null);
		}
		return super.update(event);
	}
	/**
	 * Method to compute f(p) from given coordinates.
	 * Override this method to create a surface.
	 * @param fun: resulting 3d point f(p)
	 * @param u: first world space coordinate  
	 * @param v: second world space coordinate  
	 * @return boolean: true
	 */
	public boolean calc_f(PdVector fun, double u, double v){
		// f and g are the two end members of the family.
		PdVector f = new PdVector(3);
		PdVector g = new PdVector(3);
		f.set(-PuMath.cosh(v)*Math.sin(u)+u-Math.PI, -PuMath.cosh(v)*Math.cos(u), -PuMath.sinh(v/2)*Math.sin(u/2)*4);
		g.set(-PuMath.sinh(v)*Math.cos(u)+v, PuMath.sinh(v)*Math.sin(u), -PuMath.cosh(v/2)*Math.cos(u/2)*4+4);
		
		// fun = sin(a)*f + cos(a)*g; a=π/2 gives f alone, a=0 gives g alone.
		fun.blend(Math.sin(m_angle.getValue()),f,Math.cos(m_angle.getValue()),g);
		return true;
	}
	/** Derivative of f(u,v) with respect to u */	

	protected PdVector calc_df_dU(double u1, double u2) {
		// u1 is u and u2 is v. These are the partials of the blend in calc_f and must change with
		// it; the factor 2 in the third coordinate is 4 times the 1/2 from u/2.
		PdVector m_fu = new PdVector(3);
		double a = m_angle.getValue();
		m_fu.set(Math.sin(a)*(1-Math.cos(u1)*PuMath.cosh(u2))+Math.cos(a)*Math.sin(u1)*PuMath.sinh(u2), Math.sin(a)*Math.sin(u1)*PuMath.cosh(u2)+Math.cos(a)*Math.cos(u1)*PuMath.sinh(u2), Math.sin(a)*(-2*Math.cos(u1/2)*PuMath.sinh(u2/2))+Math.cos(a)*2*Math.sin(u1/2)*PuMath.cosh(u2/2));
		return m_fu;
	}
	/** Derivative of f(u,v) with respect to v */	
	protected PdVector calc_df_dV(double u1, double u2) {
		PdVector m_fv = new PdVector(3);
		double a = m_angle.getValue();
		m_fv.set(-Math.sin(a)*Math.sin(u1)*PuMath.sinh(u2)+Math.cos(a)*(1-Math.cos(u1)*PuMath.cosh(u2)), -Math.sin(a)*Math.cos(u1)*PuMath.sinh(u2)+Math.cos(a)*Math.sin(u1)*PuMath.cosh(u2), -Math.sin(a)*2*Math.sin(u1/2)*PuMath.cosh(u2/2)-Math.cos(a)*2*Math.cos(u1/2)*PuMath.sinh(u2/2));
		return m_fv;
	}
	/** Second derivative of f(u,v) with respect to u and u */
	protected PdVector calc_ddf_dUdU(double u1, double u2) {
		PdVector m_fuu = new PdVector(3);
		double a = m_angle.getValue();
		m_fuu.set(Math.sin(a)*Math.sin(u1)*PuMath.cosh(u2)+Math.cos(a)*Math.cos(u1)*PuMath.sinh(u2), Math.sin(a)*Math.cos(u1)*PuMath.cosh(u2)-Math.cos(a)*Math.sin(u1)*PuMath.sinh(u2), Math.sin(a)*Math.sin(u1/2)*PuMath.sinh(u2/2)+Math.cos(a)*Math.cos(u1/2)*PuMath.cosh(u2/2));
		return m_fuu;
	}
	/** Second derivative of f(u,v) with respect to v and v */	
	protected PdVector calc_ddf_dVdV(double u1, double u2) {
		PdVector m_fvv = new PdVector(3);
		double a = m_angle.getValue();
		// Each component is the negative of the matching one in calc_ddf_dUdU, so fuu + fvv = 0.
		m_fvv.set(-Math.sin(a)*Math.sin(u1)*PuMath.cosh(u2)-Math.cos(a)*Math.cos(u1)*PuMath.sinh(u2), -Math.sin(a)*Math.cos(u1)*PuMath.cosh(u2)+Math.cos(a)*Math.sin(u1)*PuMath.sinh(u2), -Math.sin(a)*Math.sin(u1/2)*PuMath.sinh(u2/2)-Math.cos(a)*Math.cos(u1/2)*PuMath.cosh(u2/2));
		return m_fvv;
	}
	/** Second derivative of f(u,v) with respect to u and v */	
	protected PdVector calc_ddf_dUdV(double u1, double u2) { 
		PdVector m_fuv = new PdVector(3);
		double a = m_angle.getValue();
		m_fuv.set(-Math.sin(a)*Math.cos(u1)*PuMath.sinh(u2)+Math.cos(a)*Math.sin(u1)*PuMath.cosh(u2),Math.sin(a)*Math.sin(u1)*PuMath.sinh(u2)+Math.cos(a)*Math.cos(u1)*PuMath.cosh(u2),-Math.sin(a)*Math.cos(u1/2)*PuMath.cosh(u2/2)+Math.cos(a)*Math.sin(u1/2)*PuMath.sinh(u2/2));
		return m_fuv;
	}
}
