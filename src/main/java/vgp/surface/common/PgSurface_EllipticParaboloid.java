package vgp.surface.common;

import jv.function.PuFunction;
import jv.number.PuDouble;
import jv.vecmath.PdVector;

/**
* The parametric surface class for the construction of an elliptic paraboloid.
*/
public class PgSurface_EllipticParaboloid	extends PgSurfaceDescr	{
	/** Default diameter in x axis. */
	private double m_defXAxis  = 2;
	/** Default diameter in y axis. */
	private double m_defYAxis  = 1;
	/** The diameter in x axis. */
	protected PuDouble m_xAxis;
	/** The diameter in y axis. */
	protected PuDouble m_yAxis;

/** 
* Constructor.
*/
public PgSurface_EllipticParaboloid()	{
	super();
	setName("EllipticParaboloid");
	m_xAxis = new PuDouble("Width x", this);
	m_yAxis = new PuDouble("Width y", this);

	// Create Function.
	m_function = new PuFunction(2, 3);
	m_function.setName("Coordinate Functions");
	// Subclasses call init() themselves.
	if (getClass() == PgSurface_EllipticParaboloid.class)
		init();
}
/** 
* Initialize parameters of surface and register them.
*/
public void init() {
	super.init();
	// u is the angle around the z axis and runs over one full turn. v scales the radius, and z =
	// v^2, so the default v range of 0 to 2 gives a height of 4.
	setSize(0.,0., 2.*Math.PI, 2.);
	setDiscr(17,17);
	// Define and init some parameters, set and register them.
	m_xAxis.setDefBounds(0, 4.*m_defXAxis, .1, 1.);
	m_xAxis.setDefValue(m_defXAxis);
	m_xAxis.init();
	addParameter(m_xAxis);
	m_yAxis.setDefBounds(0, 4.*m_defYAxis, .1, 1.);
	m_yAxis.setDefValue(m_defYAxis);
	m_yAxis.init();
	addParameter(m_yAxis);
	// initialize function by Strings !
	m_function.setExpression(0, "v*x*cos(u)");
	m_function.setExpression(1, "v*y*sin(u)");
	m_function.setExpression(2, "v^2");
	// Register variables in function evaluator to access them fast.
	m_function.addParameter("x", m_xAxis.getValue());
	m_function.addParameter("y", m_yAxis.getValue());
	// Link function to parametric surface. - function will be evaluated fast.
	setFunction(m_function); 

	// Do not use fast function inside calc_f(...) but direct calculation.
	useFunctionExpression(false);
}
public boolean	isUPeriodic()	{
	// The surface closes around the axis only when the u range covers at least 2*pi. A narrower
	// range leaves an open sector.
	if ((getUMax()-getUMin())>=2.*Math.PI) {
		return(true);
	} else	return(false);
}
/** Update is invoked on every change of a parameter. Decide which parameter changed 
* and react with a new parameter setting.
* @return	result false means sth. was wrong and update event will not be repeated.
*/
public boolean update(Object event) {
	
	// Parameters are matched by object identity, not by name.
	if(event == m_xAxis) {
		// Set changed parameter in function evaluator to evaluate fast.
		m_function.setParameter("x", m_xAxis.getValue());
		// Regenerate and update parametric surface (surface.update()) 
		return(super.update(null));
	} else if(event == m_yAxis) {
		m_function.setParameter("y", m_yAxis.getValue());
		return(super.update(null));
	} else return(super.update(event));
}
/** Evaluate surface function at given surface parameters.
* @param	fun: the function's return value containing the function evaluations.
* @param	u, v: are the surface parameters.
* @return	true upon success.
*/
public boolean calc_f(PdVector fun, double u, double v) {
	// This mirrors the registered expressions. For example, x = 2, y = 1, u = 0, v = 1 gives (2,
	// 0, 1).
	fun.set(v*m_xAxis.getValue()*Math.cos(u), v*m_yAxis.getValue()*Math.sin(u), v*v);
	return true;
}
/** Evaluate first derivative in direction of parameter u.
* @param	u, v: are the surface parameters. 
* @return	the first derivative in u direction.
*/
protected PdVector calc_df_dU(double u, double v)	{
	// z does not depend on u, so its component is 0.
	PdVector m_fu = new PdVector(3);
	m_fu.set(-v*m_xAxis.getValue()*Math.sin(u), v*m_yAxis.getValue()*Math.cos(u), 0.);
	return(m_fu);
}
/** Evaluate first derivative in direction of parameter v.
* @param	u, v: are the surface parameters. 
* @return	the first derivative in v direction.
*/
protected PdVector calc_df_dV(double u, double v)	{
	PdVector m_fv = new PdVector(3);
	m_fv.set(m_xAxis.getValue()*Math.cos(u), m_yAxis.getValue()*Math.sin(u), 2.*v);
	return(m_fv);
}
/** Evaluate second derivative in direction of parameter u two times.
* @param	u, v: are the surface parameters. 
* @return	the second derivative in u direction.
*/
protected PdVector calc_ddf_dUdU(double u, double v)	{
	PdVector m_fuu = new PdVector(3);
	m_fuu.set(-v*m_xAxis.getValue()*Math.cos(u), -v*m_yAxis.getValue()*Math.sin(u), 0.);
	return(m_fuu);
}
/** Evaluate second derivative in direction of parameter v two times.
* @param	u, v: are the surface parameters. 
* @return	the second derivative in v direction.
*/
protected PdVector calc_ddf_dVdV(double u, double v)	{
	PdVector m_fvv = new PdVector(3);
	// x and y are linear in v and z = v^2, so this second derivative is constant.
	m_fvv.set(0., 0., 2.);
	return(m_fvv);
}
/** Evaluate second derivative in direction of parameters u and v.
* @param	u, v: are the surface parameters. 
* @return	the mixed second derivative.
*/
protected PdVector calc_ddf_dUdV(double u, double v)	{
	PdVector m_fuv = new PdVector(3);
	m_fuv.set(-m_xAxis.getValue()*Math.sin(u), m_yAxis.getValue()*Math.cos(u), 0.);
	return(m_fuv);
}
}
