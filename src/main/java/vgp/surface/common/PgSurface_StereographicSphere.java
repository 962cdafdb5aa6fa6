package vgp.surface.common;

import jv.function.PuFunction;
import jv.number.PuDouble;
import jv.vecmath.PdVector;

/**
*	This class represents a sphere with stereographic parameter mapping.
*	The mapping grade blends between the sphere and the flat domain.
*/
public class PgSurface_StereographicSphere extends PgSurfaceDescr {
    
    // Parameters.
    private double m_defGrade = 1.0;
    protected PuDouble m_grade;

	/**
	*	Constructor.
	*/
	public PgSurface_StereographicSphere()	{
		setName("StereographicSphere");
		m_grade		 = new PuDouble("Mapping Grade",this);
        m_function	= new PuFunction(2,3);
		m_function.setName("Coordinate Functions");
		// Initialize only if this class is not subclassed.
		if(getClass() == (cachedClass != null ? cachedClass :
		(cachedClass = classForName("vgp.surface.common.PgSurface_StereographicSphere"))))
			init();
	}

	/**
	*	Initialize parameters.
	*/
	public void init() {
		super.init();
		setSize(   -2.	 ,   -2.		,  2.		,  2.	);
		setDiscr(  17	 ,   17			 );
		m_grade.setDefBounds(	0	 ,  1		 ,	0.05,	0.2);
		m_grade.setDefValue(	m_defGrade	 			 );
		m_grade.init();
		addParameter(	m_grade);
		// These expressions state the same blended map as calc_f, with g as the grade.
		m_function.setExpression( 0, "2.*u/(u*u+v*v+1.)*g+(1.-g)*u");
		m_function.setExpression( 1, "2.*v/(u*u+v*v+1.)*g+(1.-g)*v");
		m_function.setExpression( 2, "(u*u+v*v-1.)/(u*u+v*v+1.)*g");
		m_function.addParameter(	"g"	, m_grade.getValue()	);
		setFunction(	m_function);
		useFunctionExpression(	false	);
	}
	
	/**
	*	Method to update dependencies if some change occurs
	*	in the geometry object.
	*/
	public boolean update(Object event)	{
		if(event	== m_grade)	{
			// The grade is copied into the expression parameter "g" before the event is passed on,
			// so the expression uses the new value.
			m_function.setParameter(	"g"	,	m_grade.getValue()	);
			return(	super.update(	null)	);
		}
		else	{
			return(	super.update(	event)	);
		}
	}

	/**
	* 	Function computes the position at the position (u,v)
	*	of the parameter domain.
	*	@param fun,		output, position of the surface point.
	*	@param u,		input,  value of parameter U.
	*	@param v,		input,  value of parameter V.
	*	@return			always true.
	*/
	public boolean calc_f(	PdVector fun, 
							double u, 
							double v
	) 
	{
		PdVector m_domain = new PdVector(	3);
		m_domain.set(	u,v,0.	);
		// This is the inverse stereographic map (2u, 2v, u*u+v*v-1)/(u*u+v*v+1). For example,
		// (0,0) goes to the south pole (0,0,-1) and (1,0) goes to (1,0,0).
		fun.set(	2.*u	, 2.*v	, u*u+v*v-1.	);
		// The denominator is at least 1, so this division never divides by zero.
		fun.multScalar(	 1/	(u*u+v*v+1.)	);
		// Blends the sphere point with the flat point (u,v,0). Grade 1 gives the sphere, 0 gives
		// the flat domain, and 0.5 gives the midpoint of the two.
		fun.blend(	m_grade.getValue(), fun, 1.-m_grade.getValue(), m_domain	);
		return	true;
	}
    static Class cachedClass;

    static Class classForName(String s) {
		try {
			return Class.forName(s);
		}
		catch(ClassNotFoundException _ex) {
			throw new NoClassDefFoundError(_ex.getMessage());
		}
	}
}
