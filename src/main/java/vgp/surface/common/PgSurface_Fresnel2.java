package vgp.surface.common;

import jv.function.PuFunction;
import jv.vecmath.PdVector;

/**
* The parametric surface class for the construction of a Fresnel2 surface.
*/
public class PgSurface_Fresnel2	extends PgSurfaceDescr	{

/** 
* Constructor.
*/
public PgSurface_Fresnel2()	{
	super();
	setName("Fresnel2");

	// Create Function.
	m_function = new PuFunction(2, 3);
	m_function.setName("Coordinate Functions");
	// Subclasses call init() themselves.
	if (getClass() == PgSurface_Fresnel2.class)
		init();
}
/** 
* Initialize parameters of surface and register them.
* \param parameter u.
* \param parameter v.
*/
public void init() {
	super.init();
	setSize(0.,-Math.PI/2., 2.*Math.PI, Math.PI/2.);
	// u and v span the whole unit sphere of directions.
	setDiscr(33,33);
	// initialize function by Strings !
	m_function.setExpression(0,
			"cos(u)*cos(v)/(-2.*sqrt(0.965/3.-0.935/3.*((cos(u)^4+sin(u)^4)*cos(v)^4+sin(v)^4))*cos((acos(-(-0.941/6.+0.374*((cos(u)^4+sin(u)^4)*cos(v)^4+sin(v)^4)-1.309/6.*((cos(u)^6+sin(u)^6)*cos(v)^6+sin(v)^6)-1.221*cos(u)^2*cos(v)^4*sin(u)^2*sin(v)^2)/sqrt(0.965/3.-0.935/3.*((cos(u)^4+sin(u)^4)*cos(v)^4+sin(v)^4))^3)-pi)/3.)+0.8)");
	// These strings are the closed form of calc_f with all terms expanded. They use -pi where
	// Fresnel1 uses +pi.
	m_function.setExpression(1,
			"sin(u)*cos(v)/(-2.*sqrt(0.965/3.-0.935/3.*((cos(u)^4+sin(u)^4)*cos(v)^4+sin(v)^4))*cos((acos(-(-0.941/6.+0.374*((cos(u)^4+sin(u)^4)*cos(v)^4+sin(v)^4)-1.309/6.*((cos(u)^6+sin(u)^6)*cos(v)^6+sin(v)^6)-1.221*cos(u)^2*cos(v)^4*sin(u)^2*sin(v)^2)/sqrt(0.965/3.-0.935/3.*((cos(u)^4+sin(u)^4)*cos(v)^4+sin(v)^4))^3)-pi)/3.)+0.8)");
	m_function.setExpression(2,
			"sin(v)/(-2.*sqrt(0.965/3.-0.935/3.*((cos(u)^4+sin(u)^4)*cos(v)^4+sin(v)^4))*cos((acos(-(-0.941/6.+0.374*((cos(u)^4+sin(u)^4)*cos(v)^4+sin(v)^4)-1.309/6.*((cos(u)^6+sin(u)^6)*cos(v)^6+sin(v)^6)-1.221*cos(u)^2*cos(v)^4*sin(u)^2*sin(v)^2)/sqrt(0.965/3.-0.935/3.*((cos(u)^4+sin(u)^4)*cos(v)^4+sin(v)^4))^3)-pi)/3.)+0.8)");
	// Link function to parametric surface. - function will be evaluated fast.
	setFunction(m_function); 
	// Do not use fast function inside calc_f(...) but direct calculation.
	useFunctionExpression(false);
}
/** Update is invoked on every change of a parameter. Decide which parameter changed 
* and react with a new parameter setting.
* @return	result false means sth. was wrong and update event will not be repeated.
*/
public boolean update(Object event) {

	// Regenerate and update parametric surface (surface.update()) 
	return(super.update(event));
}
public boolean	isUPeriodic()	{
	if ((getUMax()-getUMin())>=2.*Math.PI) {
		return(true);
	} else	return(false);
}
/** Evaluate surface function at given surface parameters.
* @param	fun: the function's return value containing the function evaluations.
* @param	u, v: are the surface parameters.
* @return	true upon success.
*/
public boolean calc_f(PdVector fun, double u, double  v)	{
	double	w0, w1, w2;
	double	f, g, h;
	double	b, b2, b4;
	double	p, q;
	
	// Calc vertex on unit sphere.
	fun.set(Math.cos(u)*Math.cos(v), Math.sin(u)*Math.cos(v), 
			Math.sin(v));
	w0 = fun.m_data[0];
	w1 = fun.m_data[1];
	w2 = fun.m_data[2];
	f = 0;
	g = 0;
	h = 1;
	// Accumulated over the three coordinates, f is the sum of w_i^4, g is the sum of w_i^6, and h
	// is the product of the w_i^2.
	b2 = w0*w0;
	b4 = b2*b2;
	f += b4;
	g += b2*b4;
	h *= b2;
	b2 = w1*w1;
	b4 = b2*b2;
	f += b4;
	g += b2*b4;
	h *= b2;
	b2 = w2*w2;
	b4 = b2*b2;
	f += b4;
	g += b2*b4;
	h *= b2;
	// These constants equal the string's -0.965/3, 0.935/3, 0.941/6 and 1.309/6 written out.
	p = -0.32166666666666666 + 0.3116666666666667*f;
	q = -0.15683333333333332 + 0.374*f - 0.21816666666666665*g - 1.221*h;
	// On the unit sphere f <= 1 < 0.965/0.935, so p stays negative and the square root is real.
	b = Math.sqrt(-p);
	// Shifting by -pi instead of +pi selects the other branch of the same expression.
	b = (-2.*b*Math.cos((Math.acos(-q/(b*b*b))-Math.PI)/3.)+0.8);
	// The vertex keeps its direction and lies at distance 1/|b| from the origin.
	fun.multScalar(1./b);
	
	return true;
}
}
