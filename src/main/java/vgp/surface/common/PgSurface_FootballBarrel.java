package vgp.surface.common;

import jv.number.PuDouble;
import jv.vecmath.PdVector;

/**
* The parametric surface class for the construction of a FootballBarrel.
*/
public class PgSurface_FootballBarrel	extends PgSurfaceDescr	{

	/** Default angle. */
	private double m_defAngle  = 0.5;
	/** Angle controlling the height, valid range [0. , 2.]. */
	protected PuDouble m_angle;

/** 
* Constructor.
*/
public PgSurface_FootballBarrel()	{
	super();
	setName("FootballBarrel");
	m_angle = new PuDouble("Associate Family", this);
	// Subclasses call init() themselves.
	if (getClass() == PgSurface_FootballBarrel.class)
		init();
}
/** 
* Initialize parameters of surface and register them.
* \param parameter angle.
*/
public void init() {
	super.init();
	setSize(0.,-Math.PI/2., 2.*Math.PI, Math.PI/2.);
	setDiscr(17,17);
	// Define and init some parameters, set and register them.
	m_angle.setDefBounds(0., 2., 0.02, 0.1);
	m_angle.setDefValue(m_defAngle);
	m_angle.init();
	addParameter(m_angle);
}
/** Update is invoked on every change of a parameter. Decide which parameter changed 
* and react with a new parameter setting.
* @return	result false means sth. was wrong and update event will not be repeated.
*/
public boolean update(Object event) {
	
	if(event == m_angle) {
		// f takes the square root of 1 - a^2*sin^2(x), which goes negative once |a*sin(x)| > 1.
		// asin(1/a) is that limit, so for a = 2 the v range becomes [-pi/6, pi/6].
		if (m_angle.getValue() > 1.0) {
			setVMin(-Math.asin(1.0/m_angle.getValue()));
			setVMax(Math.asin(1.0/m_angle.getValue()));
		} else {
			setVMin(-Math.PI/2.);
			setVMax(Math.PI/2.);
		}
		// Regenerate and update parametric surface (surface.update()) 
		return(super.update(null));
	} else return(super.update(event));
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
public boolean calc_f(PdVector fun, double u, double v) {
	double a = m_angle.getValue();
	double b = 0.;
	if (a > 1.) {
		b = Math.sqrt(a-1);
	}
	
	// I1 returns y - ya, and f ignores y. z is therefore the integral of sqrt(1 - a^2*sin^2(x))
	// from 0 to v, and the start value b cancels out.
	fun.set(a*Math.cos(u)*Math.cos(v), a*Math.sin(u)*Math.cos(v), 
			I1(0., v, b, Math.abs(v)/100., a));
	return true;
}
private static double I1(double a, double b, double ya, double hmin, double ratio)	{
	// compute integral of f over interval [a,b] with start value ya.
	// using Euler as complete iteration.
	// automatic step size control is used to get result within error EPS.
	// step size is never smaller then hmin.
	double h, x, y, y1, y2, delta;
	double v = 0.;
	double EPS = 1.E-6;
	boolean weiter, ungenau;
	
	// This also covers v = 0, where hmin is 0 and the loop could otherwise never advance.
	if(a == b) return(0.);
	x = a;
	y = ya;
	// The first step is EPS^(1/4), about 0.0316, signed in the direction of integration.
	if(a < b) h = Math.sqrt(Math.sqrt(EPS));
	else h = -Math.sqrt(Math.sqrt(EPS));
	weiter = true;
	while(weiter)	{
		// compare two half steps with one full Euler step
		ungenau = true;
		while(ungenau)	{
			y1 = y + 0.5*h * f(x,y, ratio); 	// first half step
			y2 = y1 + 0.5*h * f(x+0.5*h,y1, ratio); 	// second half step
			v = y + h * f(x,y, ratio);

			// The gap between one full Euler step and two half steps estimates the error. h then
			// shrinks by sqrt(EPS/delta) until that gap is within EPS.
			delta = Math.abs(v-y2);		// h-interval was too long - cut it
			if(delta > EPS)	{
				h = h * Math.sqrt(EPS/delta);
			}
			else ungenau = false;
		}
		// If the step shrank below hmin, a full step of hmin is taken even though it may miss EPS.
		if(Math.abs(h) < hmin)	{
			if(a < b)	h = hmin;
			else h = - hmin;
			v = y + h * f(x,y, ratio);
		}
		// The last step is cut to land exactly on b, and this ends the loop.
		if(((a < b) && (x+h > b)) || ((a > b) && (x+h < b)))	{
			h = b-x;
			v = y + h * f(x,y, ratio);
			weiter = false;
		}
		x += h;
		y = v;
	}
	return(y - ya); 
}
private static double f(double x, double y, double ratio)	{
	double t = 1.- ratio*ratio * Math.sin(x)*Math.sin(x);
	// A non-positive t is returned unchanged, so round-off just below zero gives a tiny value
	// instead of NaN.
	if(t > 0.) t = Math.sqrt(t); 	// compute sqrt(t) and take care of round off errors
	return(t); 
}
}
