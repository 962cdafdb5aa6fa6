package vgp.surface.common;

import jv.function.PuFunction;
import jv.number.PuInteger;
import jv.vecmath.PdVector;

/**
* The parametric surface class for the construction of an Enneper surface.
*/
public class PgSurface_Enneper	extends PgSurfaceDescr	{

	/** Default exponent in surface. */
	private int m_defExp  = 2;
	/** The exponent is the major symmetry number in the surface. */
	protected PuInteger m_exp;

/** 
* Constructor.
*/
public PgSurface_Enneper()	{
	super();
	setName("Enneper Surface");
	m_exp = new PuInteger("Symmetry", this);

	// Create Function.
	m_function = new PuFunction(2, 3);
	m_function.setName("Coordinate Functions");
	// Subclasses call init() themselves.
	if (getClass() == PgSurface_Enneper.class)
		init();
}
/** 
* Initialize parameters of surface and register them.
* \param parameter s = m_exp.
* \param parameter u.
* \param parameter v.
*/
public void init() {
	super.init();
	// u is the radius, from 0 to 1.2, and v is the angle, from -pi to pi. With a u range of 1.2,
	// isUPeriodic() returns false.
	setSize(0.,-Math.PI, 1.2, Math.PI);
	setDiscrBounds(2, 2, 50, 250);
	setDiscr(17,33);
	// Define and init some parameters, set and register them.
	m_exp.setDefBounds(2, 10, 1, 1);
	m_exp.setDefValue(m_defExp);
	m_exp.init();
	addParameter(m_exp);
	// initialize function by Strings !
	m_function.setExpression(0, "u*cos(v)-u^(2.*s-1.)/(2.*s-1.)*cos((2.*s-1.)*v)");
	m_function.setExpression(1, "-u*sin(v)-u^(2.*s-1.)/(2.*s-1.)*sin((2.*s-1.)*v)");
	m_function.setExpression(2, "2./s*u^s*cos(s*v)");
	// Register variables in function evaluator to access them fast.
	m_function.addParameter("s", m_exp.getValue());
	// Link function to parametric surface. - function will be evaluated fast.
	setFunction(m_function); 

	// Do not use fast function inside calc_f(...) but direct calculation.
	useFunctionExpression(false);
}
public boolean	isUPeriodic()	{
	if ((getUMax()-getUMin())>=2.*Math.PI) {
		return(true);
	} else	return(false);
}
/** Update is invoked on every change of a parameter. Decide which parameter changed 
* and react with a new parameter setting.
* @return	result false means sth. was wrong and update event will not be repeated.
*/
public boolean update(Object event) {
	
	// The evaluator keeps its own copy of s, so it is updated before the surface is regenerated.
	if(event == m_exp) {
		// Set changed parameter in function evaluator to evaluate fast.
		m_function.setParameter("s", m_exp.getValue());
		// Regenerate and update parametric surface (surface.update()) 
		return(super.update(null));
	} else return(super.update(event));
}
/** Evaluate surface function at given surface parameters.
* @param	fun: the function's return value containing the function evaluations.
* @param	u, v: are the surface parameters.
* @return	true upon success.
*/
public boolean calc_f(PdVector fun, double u, double v) {
	// n is a double, so 2/(n+1) below divides in floating point. For s = 2, n = 1, which gives x =
	// u*cos(v) - u^3/3*cos(3v) and z = u^2*cos(2v).
	double n = (double)m_exp.getValue()-1.; // symmetry - 1
	
	fun.set(u*Math.cos(v) - Math.pow(u, (2*n+1))/(2*n+1)*Math.cos((2*n+1)*v),  
			-u*Math.sin(v) - Math.pow(u, (2*n+1))/(2*n+1)*Math.sin((2*n+1)*v), 
			2/(n+1)*Math.pow(u, (n+1))*Math.cos((n+1)*v)); 
	return true;
}
/** Evaluate first derivative in direction of parameter u.
* @return	the first derivative in u direction.
*/
protected PdVector calc_df_dU(double u, double v)	{
	double n = (double)m_exp.getValue()-1.; // symmetry - 1
	PdVector m_fu = new PdVector(3);
	m_fu.set(Math.cos(v)-Math.pow(u, 2*n)*Math.cos((2*n+1)*v),  
			-Math.sin(v)-Math.pow(u, 2*n)*Math.sin((2*n+1)*v), 
			2*Math.pow(u, n)*Math.cos((n+1)*v)); 
	return(m_fu);
}
/** Evaluate first derivative in direction of parameter v.
* @return	the first derivative in v direction.
*/
protected PdVector calc_df_dV(double u, double v)	{
	double n = (double)m_exp.getValue()-1.; // symmetry - 1
	PdVector m_fv = new PdVector(3);
	// Each component is the v derivative of the matching term in calc_f. For example, z' =
	// -2*u^(n+1)*sin((n+1)v).
	m_fv.set(-u*Math.sin(v) + Math.pow(u, (2*n+1))*Math.sin((2*n+1)*v),  
			-u*Math.cos(v) - Math.pow(u, (2*n+1))*Math.cos((2*n+1)*v), 
			-2*Math.pow(u, (n+1))*Math.sin((n+1)*v)); 
	return(m_fv);
}
/** Evaluate second derivative in direction of parameter u two times.
* @return	the second derivative in u direction.
*/
protected PdVector calc_ddf_dUdU(double u, double v)	{
	double n = (double)m_exp.getValue()-1.; // symmetry - 1
	PdVector m_fuu = new PdVector(3);
	// With s >= 2 we have n >= 1, so the exponents 2n-1 and n-1 are never negative and u = 0 stays
	// finite.
	m_fuu.set(-2*n*Math.pow(u, 2*n-1)*Math.cos((2*n+1)*v),  
			-2*n*Math.pow(u, 2*n-1)*Math.sin((2*n+1)*v), 
			2*n*Math.pow(u, n-1)*Math.cos((n+1)*v)); 
	return(m_fuu);
}
/** Evaluate second derivative in direction of parameter v two times.
* @return	the second derivative in v direction.
*/
protected PdVector calc_ddf_dVdV(double u, double v)	{
	double n = (double)m_exp.getValue()-1.; // symmetry - 1
	PdVector m_fvv = new PdVector(3);
	m_fvv.set(-u*Math.cos(v) + (2*n+1)*Math.pow(u, 2*n+1)*Math.cos((2*n+1)*v),  
			u*Math.sin(v) + (2*n+1)*Math.pow(u, 2*n+1)*Math.sin((2*n+1)*v), 
			-2*(n+1)*Math.pow(u, n+1)*Math.cos((n+1)*v)); 
	return(m_fvv);
}
/** Evaluate second derivative in direction of parameters u and v.
* @return	the mixed second derivative.
*/
protected PdVector calc_ddf_dUdV(double u, double v)	{
	double n = (double)m_exp.getValue()-1.; // symmetry - 1
	PdVector m_fuv = new PdVector(3);
	m_fuv.set(-Math.sin(v) + (2*n+1)*Math.pow(u, 2*n)*Math.sin((2*n+1)*v),  
			-Math.cos(v) - (2*n+1)*Math.pow(u, 2*n)*Math.cos((2*n+1)*v), 
			-2*(n+1)*Math.pow(u, n)*Math.sin((n+1)*v)); 
	return(m_fuv);
}
}
