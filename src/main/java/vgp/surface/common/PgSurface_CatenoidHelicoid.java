package vgp.surface.common;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.function.PuFunction;
import jv.number.PuDouble;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

/**
 * Generator for a family of Catenoid-Helicoid surfaces. Associated family in angle a.
 */
public class PgSurface_CatenoidHelicoid
    extends PgSurfaceDescr
    implements PsTimeListenerIf
{
	private	double		m_defAngle = 0.;
	protected PuDouble	m_angle;
	// Animation
	protected PsAnimation	m_anim = null;

public PgSurface_CatenoidHelicoid() {
	setName("CatenoidHelicoid");
	
	// pointer for dialog
	m_angle = new PuDouble("Associate Family", this);
	// initialization
	m_function		= new PuFunction(2,3);
	m_function.setName("Coordinate Functions");
	
	// initialize only if not called from a subclass constructor
	if(this.getClass() == PgSurface_CatenoidHelicoid.class) {		
		// Subclasses call init() themselves after their own constructor has run, so it is not run
		// twice.
		init();
	}
}
/**
 * Getting the property IsUPerodic.
 */
public boolean isUPeriodic() {
	// test for closedness
	if((this.getUMax()-this.getUMin())>=2*Math.PI)
		if ((m_angle.getValue()/2)==(int)(m_angle.getValue()/2))return true;
	// True only if the u-range spans 2π and a/2 is an integer. Within the bounds 0..π/2 that
	// leaves only a=0, where the term sin(a)*u in z vanishes.
	return false;
}
/**
 * Initialization.
 * This method is implicitely called from constructor.
 */
public void init() {
	super.init();		// basis initialization
	// set current size and number of discretization steps
	this.setSize(-Math.PI, -1.6, Math.PI, 1.6);
	// The u-range set above is exactly 2π wide, so the default a=0 is u-periodic.
	this.setDiscr(33,18);
	
	m_angle.setDefBounds(0,Math.PI/2,0.02,0.1);
	m_angle.setDefValue(m_defAngle);
	m_angle.init();
	this.addParameter(m_angle);
	
	// coordinate function expressions of the Catenoid-Helicoid family
	m_function.setExpression(0, "cos(a)*cos(u)*cosh(v)+sin(a)*sin(u)*sinh(v)");
	m_function.setExpression(1, "cos(a)*sin(u)*cosh(v)-sin(a)*cos(u)*sinh(v)");
	m_function.setExpression(2, "cos(a)*v+sin(a)*u");
	// calc_f reads m_angle directly; the expression parameter a is kept in step by update().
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
	double ca = Math.cos(m_angle.getValue());
	double sa = Math.sin(m_angle.getValue());
	fun.set(ca*Math.cos(u)*PuMath.cosh(v)+sa*Math.sin(u)*PuMath.sinh(v), ca*Math.sin(u)*PuMath.cosh(v)-sa*Math.cos(u)*PuMath.sinh(v), ca*v+sa*u); 
	return true;
}
/** Derivative of f(u,v) with respect to u */	

protected PdVector calc_df_dU(double u1, double u2) {
	PdVector m_fu = new PdVector(3);
	double a = m_angle.getValue();
	// z = cos(a)*v + sin(a)*u is linear, so its first partials are constants and its second
	// partials below are 0.
	m_fu.set(-Math.cos(a)*Math.sin(u1)*PuMath.cosh(u2)+Math.sin(a)*Math.cos(u1)*PuMath.sinh(u2),Math.cos(a)*Math.cos(u1)*PuMath.cosh(u2)+Math.sin(a)*Math.sin(u1)*PuMath.sinh(u2), Math.sin(a));
	return m_fu;
}
/** Derivative of f(u,v) with respect to v */	
protected PdVector calc_df_dV(double u1, double u2) {
	PdVector m_fv = new PdVector(3);
	double a = m_angle.getValue();
	m_fv.set(Math.cos(a)*Math.cos(u1)*PuMath.sinh(u2)+Math.sin(a)*Math.sin(u1)*PuMath.cosh(u2), Math.cos(a)*Math.sin(u1)*PuMath.sinh(u2)-Math.sin(a)*Math.cos(u1)*PuMath.cosh(u2), Math.cos(a));
	return m_fv;
}
/** Second derivative of f(u,v) with respect to u and u */
protected PdVector calc_ddf_dUdU(double u1, double u2) {
	PdVector m_fuu = new PdVector(3);
	double a = m_angle.getValue();
	m_fuu.set(-Math.cos(a)*Math.cos(u1)*PuMath.cosh(u2)-Math.sin(a)*Math.sin(u1)*PuMath.sinh(u2), -Math.cos(a)*Math.sin(u1)*PuMath.cosh(u2)+Math.sin(a)*Math.cos(u1)*PuMath.sinh(u2), 0.);
	return m_fuu;
}
/** Second derivative of f(u,v) with respect to v and v */	
protected PdVector calc_ddf_dVdV(double u1, double u2) {
	PdVector m_fvv = new PdVector(3);
	double a = m_angle.getValue();
	// Negative of calc_ddf_dUdU in every component, so fuu + fvv = 0.
	m_fvv.set(Math.cos(a)*Math.cos(u1)*PuMath.cosh(u2)+Math.sin(a)*Math.sin(u1)*PuMath.sinh(u2),Math.cos(a)*Math.sin(u1)*PuMath.cosh(u2)-Math.sin(a)*Math.cos(u1)*PuMath.sinh(u2), 0.);
	return m_fvv;
}
/** Second derivative of f(u,v) with respect to u and v */	
protected PdVector calc_ddf_dUdV(double u1, double u2) { 
	PdVector m_fuv = new PdVector(3);
	double a = m_angle.getValue();
	m_fuv.set(-Math.cos(a)*Math.sin(u1)*PuMath.sinh(u2)+Math.sin(a)*Math.cos(u1)*PuMath.cosh(u2),Math.cos(a)*Math.cos(u1)*PuMath.sinh(u2)+Math.sin(a)*Math.sin(u1)*PuMath.cosh(u2),0.);
	return m_fuv;
}
/**
 * Update geometry with time event. Set new current angle of family.
 */
public boolean setTime(PsTimeEvent timeEvent) {
		double actTime	= timeEvent.getTime();
		double minAngle 	= m_angle.getMin();
		double maxAngle  	= m_angle.getMax();
		// Maps time 0..100 linearly onto the angle bounds; with bounds 0..π/2, time 50 gives π/4.
		double actAngle	= minAngle + ((maxAngle-minAngle)*(actTime/100.));
		m_angle.setValue(actAngle);
		// Recomputes with the new angle, which calc_f reads from m_angle.
		super.update(null);
		return true;
}
/**
 * Get animation of geometry data.
 * @return PsAnimation; animation object.
 */
public PsAnimation getAnimation() {
	return m_anim;
}
/**
 * Indicate that geometry supports animation.
 * @return boolean; true if an animation is connected.
 */
public boolean hasAnimation() {
	// True only after setAnimation() has attached a non-null animation.
	if (m_anim!=null) return true;
	return false;
}
/**
 * Attach animation object to geometry.
 * @param anAnimation; animation object.
 */
public void setAnimation(PsAnimation anAnimation) {
	m_anim = anAnimation;
}

}
