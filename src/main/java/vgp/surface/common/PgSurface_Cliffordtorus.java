package vgp.surface.common;

import jv.function.PuFunction;
import jv.vecmath.PdVector;

/** 
 * Generator for a Clifford torus surface. 
 */
public class PgSurface_Cliffordtorus  extends PgSurfaceDescr {

public PgSurface_Cliffordtorus() {
	setName("Cliffordtorus");
	
	// initialization
	m_function = new PuFunction(2,3);
	m_function.setName("Coordinate Functions");
	
	// initialize only if not called from a subclass constructor
	if(this.getClass() == PgSurface_Cliffordtorus.class) {		
		init();
	}
}
/**
 * Getting the property IsUPeriodic.
 */
public boolean isUPeriodic() {
	// test for closedness
	if((this.getUMax()-this.getUMin())>=Math.PI)
		return true;
	// Treated as closed once the u-range spans π, and in v once it spans 2π; the default size
	// matches both exactly.
	return false;
}
/**
 * Getting the property IsVPeriodic.
 */
public boolean isVPeriodic() {
	// test for closedness
	if((this.getVMax()-this.getVMin())>=2*Math.PI)
		return true;
	return false;
}

	public void init() {
		super.init();
		// set current size and number of discretization steps
		this.setSize(0, 0, Math.PI, 2*Math.PI);
		this.setDiscr(17,33);
		// coordinate function expressions of the Clifford torus
		m_function.setExpression( 0, "cos(u+v)/(sqrt(2.)+cos(v-u))");
		m_function.setExpression( 1, "sin(u+v)/(sqrt(2.)+cos(v-u))");
		m_function.setExpression( 2, "sin(v-u)/(sqrt(2.)+cos(v-u))");
		setFunction(m_function);
		// make sure that function is used.
		useFunctionExpression(true);
	}
	/**
	 * Update event. 
	 */
	public boolean update(Object event) {
		return super.update(event);
	}
/**
 * Method to compute f(p) from given coordinates.
 * Override this method to create a surface.
 * @param fun: resulting 3d point f(p)
 * @param u1: first world space coordinate  
 * @param u2: second world space coordinate  
 * @return boolean: true
 */
public boolean calc_f(PdVector fun, double u1, double u2) { 
	// Mirrors the expressions set in init(); keep both in step.
	double u = u1;
	double v = u2;
	// The denominator lies in [√2-1, √2+1] and is never 0, so r stays between about 0.414 and
	// 2.414.
	double r = 1/(Math.sqrt(2)+Math.cos(v-u));
	fun.set(r*Math.cos(u+v), r*Math.sin(u+v), r*Math.sin(v-u));
	return true;
}
}
