package vgp.surface.common;

import jv.number.PuDouble;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

/**
*	This class represents an upper sheet of an hyperboloid.
*	The parameters  waist radius and opening angle control
*	the shape of the hyperboloid.
*/

public class PgSurface_UpperHyperboloid extends PgSurfaceDescr {
    
     
    // Private Variables
    static Class cachedClass;
    
    // Parameters.
    private double m_defWaist = 1.0;
    private double m_defAngle = Math.PI/2;
    protected PuDouble m_waist;
    protected PuDouble m_angle;

	/**
	*	Constructor.
	*/
	public PgSurface_UpperHyperboloid()	{
		setName("UpperHyperboloid");
		m_waist		 = new PuDouble("Waist Radius",this);
		m_angle		 = new PuDouble("Opening Angle",this);
		// Initialize only if this class is not subclassed.
		if(getClass() == (cachedClass != null ? cachedClass :
		(cachedClass = classForName("vgp.surface.common.PgSurface_UpperHyperboloid"))))
			init();
	}

	/**
	*	Initialize parameters.
	*/
	public void init() {
		super.init();
		setSize(	0.			, - Math.PI	, 2.			, Math.PI	);
		setDiscr(	17			, 33	);
		m_waist.setDefBounds(	0.2			, 2.	, 0.02	, 0.1	);
		m_waist.setDefValue(	m_defWaist	);
		m_waist.init();
		addParameter(m_waist	);
		// The lower bound 0.001 keeps tan(a/2) away from 0, so z stays finite.
		m_angle.setDefBounds(	0.001		, 3.	, 0.06283185307179587, 0.3141592653589793	);
		m_angle.setDefValue(	m_defAngle	);
		m_angle.init();
		addParameter(m_angle	);
	}

	/**
	*	Function indicating whether this min-max-area in the
	*	parameter domain is periodic in direction V.
	*	@returns perV
	*/
	public boolean isVPeriodic() {
	    if (getVMax()-getVMin() >= 2.*Math.PI) 
		    return(	true	); else return false;
	}

	/**
	*	Method to update dependencies if some change occurs
	*	in the geometry object. The hyperboloid gets directly
	*	recalculated if parameters are modified.
	*/
	public boolean update(Object event)	{
		// calc_f reads both parameters directly, so a change only needs a recompute.
		if(event == m_waist) {
			return(	super.update(null)	);
		}
		else if(event == m_angle) {
			return(	super.update(null)	);
		}
		else	{
			return(	super.update(event)	);
		}
	}

	/**
	*	Function computes the position at the position (u,v)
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
		// The minimal steepness (dz/du) to avoid strong bending
		// near the waist.
		double steep = 5;
		
		double a = m_angle.getValue();
		// The one is the major semiaxis and z the minor.
		double z = 1/Math.tan(a/2.);
		double w = m_waist.getValue();

		// Reparametrize the domain to get a more uniform salar for x and y.
		double s = Math.log(Math.sqrt(2./(1.+z*z))/w);
		double umax = getUMax();
		double umin = getUMin();
		
		// Swap the bounds if they are in reverse order.
		if (umax<umin) {
			// Swaps the bounds without a temporary. For example, umax=0 and umin=2 become umax=2
			// and umin=0.
			umax += umin;
			umin  = umax - umin;
			umax -= umin;
		}
		
		// The relative position of u in the original range, from 0 at umin to 1 at umax. Equal
		// bounds make this non-finite.
		double fu = (u-umin)/(umax-umin);
		
		// The weight is near 0 when w*z is well above 1 and near 1 when w*z is well below 1. The
		// defaults w*z=1 give exactly 0.5.
		double fermi = 1./(Math.exp(steep*(w*z-1.))+1.);
		
		// Each nonzero bound becomes a blend of bound/(w*z) and the bound pushed outward by s. A
		// zero bound stays 0.
		if (umax > 0)
			umax = (umax/w/z)*(1.-fermi) + (umax + s)*fermi;
		else if ( umax < 0) 
			umax = (umax/w/z)*(1.-fermi) + (umax - s)*fermi;
		
		if (umin > 0)
			umin = (umin/w/z)*(1.-fermi) + (umin + s)*fermi;
		else if ( umin < 0) 
			umin = (umin/w/z)*(1.-fermi) + (umin - s)*fermi;
		
		// u keeps its relative position fu inside the remapped range.
		u = umin + fu*(umax - umin);
		
		// At u=0 this is the apex (0,0,w*z), which is (0,0,1) with the defaults.
		fun.set(	PuMath.sinh(u)*Math.sin(v)	, 
					PuMath.sinh(u)*Math.cos(v)	, 
					PuMath.cosh(u)*z			);
	
		fun.multScalar(w);

		return(true);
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
