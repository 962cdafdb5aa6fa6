package vgp.surface.common;

import jv.function.PuFunction;
import jv.vecmath.PdVector;

/**
*	This class represents a Zoll surface, a surface of revolution
*	whose height is computed by numerical integration.
*	Used parameter sytem is
*           u:[0,2*pi], v:[-pi/2, pi/2].
*/
public class PgSurface_Zoll extends PgSurfaceDescr {
    // Private Variables
    static Class cachedClass;

	/**
	*	Constructor.
	*/
	public PgSurface_Zoll()	{
		setName("Zoll Surface");
        m_function	= new PuFunction(2,3);
		m_function.setName("Coordinate Functions");
		// Initialize only if this class is not subclassed.
		if(getClass() == (cachedClass != null ? cachedClass :
		(cachedClass = classForName("vgp.surface.common.PgSurface_Zoll"))))
			init();
	}

	/**
	*	Initialize parameters.
	*/
	public void init() {
		super.init();
		setMaxSize(-10.,  -10.	, 10.	, 10.	);
		setSize(0.	,	-Math.PI/2.	, 2.*Math.PI	, Math.PI/2.	);
		setDiscr(40		, 40			);
		setFunction(m_function);
		useFunctionExpression(false);
	}

	/** Method to update dependencies if some change occurs
	*	in the geometry object.
	*/
	public boolean update(	Object event)	{
	    return(	super.update(	event)	);
	}

	/** Function indicating whether this min-max-area in the
	*	parameter domain is periodic in direction U.
	*	@return perU
	*/
	public boolean isUPeriodic() {
	    if(	getUMax()-getUMin() >= 2.*Math.PI)
		    return(	true); else return	false;
	}

	/** Function to define the calculation of the parameter position from
	*	parameter value in the parameter space.
	*	@param	fun	Paramter position calculated from parameter value.
	*	@param	u	Value of parameter U.
	*	@param	v	Value of parameter V.
	*/
	public boolean calc_f(	PdVector fun, double u, double v) {
	    // Height is the integral of func from 0 to v, so z(0) is 0.
	    double z =  qromb(	0., v);
		fun.set(Math.cos(u)*Math.cos(v), Math.sin(u)*Math.cos(v), z	);
		return(	true);
	}
	/**
	*	Evaluation function for the integrand of the height function.
	*       Used to calculate the height z(v) = qromb(0,v).
	*/
	private static double func(	double x) {
	    // The integrand is sqrt((1+psi)^2 - sin(x)^2) with psi = 0.5*sin(x)*cos(x)^2. At x=0 it
	    // equals 1.
	    double sx = x;
	    double psi = 0.5*Math.sin(sx)*Math.cos(sx)*Math.cos(sx);
	    double val = Math.sqrt((1+psi)*(1+psi)-Math.sin(x)*Math.sin(x));
		return(	val);
	}

	/**
	*	State of the trapezoid integration kept between successive calls
	*	of trapzd: current estimate and number of new points to add.
	*/
	double m_val=	0.	;
	int    m_it =  1;

	/**
	*	Romberg integration of the integrand over [a,b].
	*/
	public double qromb(	double a, double b)	{
		double EPS = 1.0e-8;
		int JMAX = 20;
		int JMAXP = JMAX+1;
		int K = 5;

		double[] ss=	new double[	2];
		double[] s=	new double[	JMAXP+1];
		double[] h=	new double[	JMAXP+1];
		double[] c=	new double[	K];
		double[] d=	new double[	K];

		// h[j] holds the squared step ratio 4^-j, and Richardson extrapolation is taken toward
		// h=0.
		h[0] = 1.0;
		for(	int j=0; j<JMAX; j++)	{
			s[j]= trapzd(	a, b, j);
			// Once K=5 estimates exist, the last five are extrapolated.
			if(j>=(K-1))	{
				boolean bOK = polint(	h, s, j-K+1, K, 0.0, ss, c, d);
				if (!bOK)
					return(	ss[0]	);
				// Stops when the error estimate falls below a relative 1e-8.
				if (Math.abs(	ss[1])<EPS*Math.abs(ss[0]))
					return(	ss[0] );
			}
			s[j+1] = s[j];
			// Each trapzd stage halves the step, so the squared step drops by a factor of 4.
			h[j+1] = h[j]/4.0;
		}
		return(	ss[0]);
	}

	/**
	*	Trapezoid rule, refined by one stage on each call with n > 0.
	*/
	public double trapzd(	double a, double b, int n)	{
		// n=0 takes the endpoint estimate. Each later call adds m_it midpoints and then doubles
		// m_it, so 1, 2, 4, ... points are added.
		if(n != 0)	{
			double tnm= m_it;
			double del= (b-a)/tnm;
			double x= a+del/2.;
			double sum=0.;
			for(	int j=0; j<m_it; j++)	{
				sum += func(x);
				x += del;
			}
			m_it *= 2;
			// The new estimate averages the previous one with the midpoint sum, (old +
			// (b-a)*mean)/2.
			m_val = 0.5*(m_val+(b-a)*sum/tnm);
		}
		else	{
			m_it = 1;
			m_val = (b-a)*(func(a)+func(b))/2.;
		}
		return(	m_val);
	}

	/**
	*	Polynomial interpolation; y[0] gets the value, y[1] the error estimate.
	*/
	public boolean polint(double[] xa,
						double[] ya,
						int off,
						int n,
						double x,
						double[] y,
						double[] c,
						double[] d)	{
		int		i, m, ns;
		double	den, dif, dift, ho, hp, w;

		// Starts from the tabulated x closest to x, so the corrections follow the shortest path
		// through the tableau.
		dif= Math.abs(x-xa[off+0]);
		ns= 0;
		for (i=0; i<n; i++)	{
			if ((dift= Math.abs(x-xa[off+i])) < dif)	{
				ns= i;
				dif= dift;
			}
			c[i]= ya[off+i];
			d[i]= ya[off+i];
		}
		// The post-decrement takes ya[off+ns] first, then leaves ns one index before the chosen
		// entry.
		y[0]= ya[off+ns--];

		for (m=1; m<n; m++)	{
			for (i=0; i<n-m ;i++)	{
				ho= xa[off+i]-		x;
				hp= xa[off+i+m]-	x;
				w= c[i+1]-d[i];
				// Two equal xa values make the tableau undefined. qromb then returns ss[0] as it
				// stands.
				if ((den= ho-hp) == 0.0)
					return(	false);
				den= w/den;
				d[i]= hp*den;
				c[i]= ho*den;
			}
			// Picks the c (upward) or d (downward) correction, whichever stays centered on the
			// tableau. Its value also serves as the error estimate.
			y[1]= (2*ns+2 < n-m ? c[ns+1] : d[ns--]);
			y[0] += y[1];
		}
		return(	true);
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
