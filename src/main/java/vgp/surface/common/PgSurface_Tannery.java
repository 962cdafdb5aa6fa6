package vgp.surface.common;

import jv.function.PuFunction;
import jv.vecmath.PdVector;

/**
*	This class represents the Tannery surface.
*/
public class PgSurface_Tannery extends PgSurfaceDescr {
    static Class cachedClass;

	/**
	*	Constructor.
	*/
	public PgSurface_Tannery()	{
		setName("Tannery Surface");
        m_function	= new PuFunction(2,3);
		m_function.setName("Coordinate Functions");
		// Initialize only if this class is not subclassed.
		if(getClass() == (cachedClass != null ? cachedClass :
		(cachedClass = classForName("vgp.surface.common.PgSurface_Tannery"))))
			init();
	}

	/**
	*	Initialize parameters.
	*/
	public void init() {
		super.init();
		setMaxSize(	-10.,  -10.	, 10.	, 10.	);
		// u makes a full turn around the z axis, and v runs from 0 to pi.
		setSize(	0.	,	0.	, 2.*Math.PI	, Math.PI	);
		setDiscr(	40		, 40			);
		m_function.setExpression(	0, "cos(u)*sin(v)"	);
		m_function.setExpression(	1, "sin(u)*sin(v)"	);
		// Height runs from 4 at v=0 down to 4*(1-sqrt(2)), about -1.66, at v=pi.
		m_function.setExpression(	2, "4.*(1.-sqrt(2)*sin(v/2.))"	);
		setFunction(	m_function);
		useFunctionExpression(	true	);
	}

	/** Method to update dependencies if some change occurs
	*	in the geometry object.
	*/
	public boolean update(Object event)	{
	    return(	super.update(	event)	);
	}

	/** Function indicating whether this min-max-area in the
	*	parameter domain is periodic in direction U.
	*	@return perU
	*/
	public boolean isUPeriodic() {
	    // Periodic only when the u range spans at least a full turn. The default range 0..2*pi
	    // gives true.
	    if(	getUMax()-getUMin() >= 2.*Math.PI	)
		    return(	true	); else return	false;
	}

	/** Function to define the calculation of the parameter position from
	*	parameter value in the parameter space.
	*	@param	fun	Paramter position calculated from parameter value.
	*	@param	u	Value of parameter U.
	*	@param	v	Value of parameter V.
	*/
	public boolean calc_f(	PdVector fun, double u, double v) {
		// Must match the coordinate expressions set in init.
		fun.set(	Math.cos(u)*Math.sin(v)	, Math.sin(u)*Math.sin(v)	, 4.*(1-Math.sqrt(2)*Math.sin(v/2.)));
		return	true;
	}
    static Class classForName(String s) {
		try {
			return Class.forName(s);
		}
		catch(ClassNotFoundException _ex) {
			throw new NoClassDefFoundError(_ex.getMessage());
		}
	}
}
