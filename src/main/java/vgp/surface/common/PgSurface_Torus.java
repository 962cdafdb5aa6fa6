package vgp.surface.common;

import jv.function.PuFunction;
import jv.number.PuDouble;
import jv.vecmath.PdVector;

/**
*	This class represents a torus where  inner  radius and  tube
*       radius can be modified by parameters.
*/
public class PgSurface_Torus extends PgSurfaceDescr {
    
    
    // Parameters.
    private double m_defInnerRadius = 2.0;
    private double m_defTubeRadius = 1.0;
    protected PuDouble m_innerRadius;
    protected PuDouble m_tubeRadius;
    static Class cachedClass;

	/**
	*	Constructor.
	*/
	public PgSurface_Torus()	{
		setName("Torus");
		m_innerRadius		= new PuDouble("Inner Radius",this);
		m_tubeRadius		= new PuDouble("Tube Radius" ,this);
        m_function	= new PuFunction(2,3);
		m_function.setName("Coordinate Functions");
		// Initialize only if this class is not subclassed.
		if(getClass() == (cachedClass != null ? cachedClass :
		(cachedClass = classForName("vgp.surface.common.PgSurface_Torus"))))
			init();
	}

	/**
	*	Initialize parameters.
	*/
	public void init() {
		super.init();
		setSize(	 0.,	0.		, 2.*Math.PI,  2.*Math.PI);
		setDiscr(	17, 		17				    );
		// Bounds are 0 to 4 times the default, giving 0..8 here and 0..4 for the tube radius.
		m_innerRadius.setDefBounds(	0., 4.*m_defInnerRadius, 0.1,	0.2);
		m_innerRadius.setDefValue(	m_defInnerRadius	);
		m_innerRadius.init();
		addParameter(	m_innerRadius);
		m_tubeRadius.setDefBounds(	0., 4.*m_defTubeRadius, 0.1, 0.2);
		m_tubeRadius.setDefValue(	m_defTubeRadius);
		m_tubeRadius.init();
		addParameter(	m_tubeRadius);
		m_function.setName("Coordinate Functions");
		m_function.setExpression(	0, "cos(u)*(tr*cos(v)+ir)"	);
		m_function.setExpression(	1, "sin(u)*(tr*cos(v)+ir)"	);
		m_function.setExpression(	2, "tr*sin(v)"				);
		// The names "ir" and "tr" must match both the expressions and the names used in update.
		m_function.addParameter(	"ir", m_innerRadius.getValue());
		m_function.addParameter(	"tr", m_tubeRadius.getValue()	);
		setFunction(	m_function	);
		useFunctionExpression(	true	);
	}

	/**
	*	Function indicating whether this min-max-area in the
	*	parameter domain is periodic in direction U.
	*	@return perU
	*/
	public boolean isUPeriodic() {
	    // The default range 0..2*pi in both u and v makes the torus periodic in both directions.
	    if (getUMax()-getUMin() >= 2.*Math.PI) 
		    return(	true	); else return	false;
	}

	/**
	*	Function indicating whether this min-max-area in the
	*	parameter domain is periodic in direction V.
	*	@returns perV
	*/
	public boolean isVPeriodic() {
	    if (getVMax()-getVMin() >= 2.*Math.PI) 
		    return(	true	); else return	false;
	}

	/**
	*	Method to update dependencies if some change occurs
	*	in the geometry object.
	*/
	public boolean update(Object event)	{
		if(event == this.m_innerRadius)	{
			// Copies the new value into the expression parameter before the event is passed on.
			m_function.setParameter(	"ir", m_innerRadius.getValue()	);
			return(	super.update(	null	)	);
		}
		else if(event == this.m_tubeRadius)	{
			m_function.setParameter(	"tr", m_tubeRadius.getValue()	);
			return(	super.update(	null	)	);
		}
		else	{
			return(	super.update(	event)	);
		}
	}

	/**
	*	Function computes the position at the position (u,v)
	*	of the parameter domain.
	*	@param	fun	Paramter position calculated from parameter value.
	*	@param	u	Value of parameter U.
	*	@param	v	Value of parameter V.
	*/
	public boolean calc_f(	PdVector fun, double u, double v)	{
	    // Radii are read on every call, so calc_f always uses the current parameter values.
	    double m_tr = m_tubeRadius.getValue();
	    double m_ir = m_innerRadius.getValue();
		
	    // With ir=2 and tr=1, (u,v)=(0,0) gives (3,0,0) on the outer equator. If tr exceeds ir,
	    // the factor tr*cos(v)+ir becomes negative for some v.
	    fun.set(Math.cos(u)*(m_tr*Math.cos(v)+m_ir)	, 
				Math.sin(u)*(m_tr*Math.cos(v)+m_ir)	, 
				m_tr*Math.sin(v)	);
		return(	true);
	}

	/**
	*	Function to define the first  derivative by  u depending
	*	on the function value at position u,v .  The first index
	*	corresponds to the dimension of the geometry,  here wit
	*	polygonal representations the geometry is three dimension
	*	al  and thus the first derivative is three dimensional.
	*/
	protected PdVector calc_df_dU(	double u, double v)	{
		// Derivative of calc_f by u. The z term does not depend on u, so its derivative is 0.
		PdVector m_fu = new PdVector(	3);
	    double m_tr = m_tubeRadius.getValue();
	    double m_ir = m_innerRadius.getValue();
		m_fu.set(	-Math.sin(u)*(m_tr*Math.cos(v)+m_ir)	, 
					Math.cos(u)*(m_tr*Math.cos(v)+m_ir)		, 
					0.	);
		return(	m_fu);
	}

	/**
	*	Function to define the first  derivative by  v depending
	*	on the function value at position u,v .  The first index
	*	corresponds to the dimension of the geometry,  here wit
	*	polygonal representations the geometry is three dimension
	*	al  and thus the first derivative is three dimensional.
	*/
	protected PdVector calc_df_dV(	double u, double v)	{
		// Derivative of calc_f by v. ir is constant in v and drops out.
		PdVector m_fv = new PdVector(	3);
	    double m_tr = m_tubeRadius.getValue();
		m_fv.set(	-Math.cos(u)*m_tr*Math.sin(v)	, 
					-Math.sin(u)*m_tr*Math.sin(v)	, 
					m_tr*Math.cos(v)	);
		return(	m_fv	);
	}

	/**
	*	Function to define the second derivative by  u by u depending
	*	on the function value at position u,v .  The first index
	*	corresponds to the dimension of the  geometry,  here with
	*	polygonal representations the geometry is three dimension
	*	al and thus the second derivative is three dimensional.
	*/
	protected PdVector calc_ddf_dUdU(	double u, double v)	{
		// Equals the x and y part of calc_f with the sign reversed, and 0 in z.
		PdVector m_fuu = new PdVector(	3);
	    double m_tr = m_tubeRadius.getValue();
	    double m_ir = m_innerRadius.getValue();
		m_fuu.set(	-Math.cos(u)*(m_tr*Math.cos(v)+m_ir)	, 
					-Math.sin(u)*(m_tr*Math.cos(v)+m_ir)	, 
					0.);
		return(	m_fuu);
	}

	/**
	*	Function to define the second derivative by  v by v depending
	*	on the function value at position u,v .  The first index
	*	corresponds to the dimension of the  geometry,  here with
	*	polygonal representations the geometry is three dimension
	*	al and thus the second derivative is three dimensional.
	*/
	protected PdVector calc_ddf_dVdV(	double u, double v) {
		// Derivative of calc_f_dV by v, which is the tube circle scaled by minus tr.
		PdVector m_fvv = new PdVector(	3);
	    double m_tr = m_tubeRadius.getValue();
		
		m_fvv.set(	-Math.cos(u)*m_tr*Math.cos(v)	, 
					-Math.sin(u)*m_tr*Math.cos(v)	, 
					-m_tr*Math.sin(v)	);
		return(	m_fvv);
	}

	/**
	*	Function to define the second derivative by u by v by u depending
	*	on the function value at position u,v .  The first index
	*	corresponds to the dimension of the  geometry,  here with
	*	polygonal representations the geometry is three dimension
	*	al and thus the second derivative is three dimensional.
	*/
	protected PdVector calc_ddf_dUdV(	double u, double v) {
		// Derivative of calc_df_dU by v. The result is independent of ir.
		PdVector m_fuv = new PdVector(	3);
	    double m_tr = m_tubeRadius.getValue();
		
		m_fuv.set(	Math.sin(u)*m_tr*Math.sin(v)	, 
					-Math.cos(u)*m_tr*Math.sin(v)	, 
					0.	);
		return(	m_fuv	);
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
