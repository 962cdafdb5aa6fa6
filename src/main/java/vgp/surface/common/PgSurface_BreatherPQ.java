package vgp.surface.common;

import jv.function.PuFunction;
import jv.number.PuInteger;

/** 
 * Generator for a family of Breather surfaces. 
 * p=1, q=4 -> Breather Surface
 * p=1, q=3 -> Breather Surface
 * p=2, q=3 -> Breather Surface
 */
public class PgSurface_BreatherPQ extends PgSurfaceDescr {

	private int m_defP = 1;
	protected PuInteger m_p;
	private int m_defQ = 4;
	protected PuInteger m_q;

/**
 * PgSurface constructor.
 */
public PgSurface_BreatherPQ() {
	setName("Breather Family");
	
	// pointer for dialog
	m_p = new PuInteger("p", this);
	m_q = new PuInteger("q", this);
	// initialization
	m_function = new PuFunction(2,3);	
	m_function.setName("Coordinate Functions");
	
	// initialize only if not called from a subclass constructor
	if(this.getClass() == PgSurface_BreatherPQ.class) {		
		// Subclasses call init() themselves after their own constructor has run, so it is not run
		// twice.
		init();
	}
}
	public void init() {
		super.init();
		// set maximum size, current size and number of discretization steps
		this.setMaxSize(-10,-10, 10,10);
		this.setSize(-5, -4.6, 5, 4.6);
		this.setDiscr(60,60);
		
		m_p.setDefBounds(0,10,1,2);
		m_p.setDefValue(m_defP);
		m_p.init();
		this.addParameter(m_p);
		
		m_q.setDefBounds(0,10,1,2);
		m_q.setDefValue(m_defQ);
		m_q.init();
		this.addParameter(m_q);
		
		// coordinate function expressions of the breather surface
		m_function.setExpression( 0, "0 + 2*d*sin(d*v)*cosh(c*u)/(c* ((d*cosh(c*u))*(d*cosh(c*u))+(c*sin(d*v))*(c*sin(d*v))) )*sin(v) + 2*d*d/c * cosh(c*u)/(((d*cosh(c*u))*(d*cosh(c*u))+(c*sin(d*v))*(c*sin(d*v))) )*cos(v)*cos(d*v)");
		m_function.setExpression( 1, "0 - 2*d*sin(d*v)*cosh(c*u)/(c* ((d*cosh(c*u))*(d*cosh(c*u))+(c*sin(d*v))*(c*sin(d*v))) )*cos(v) + 2*d*d/c * cosh(c*u)/(((d*cosh(c*u))*(d*cosh(c*u))+(c*sin(d*v))*(c*sin(d*v))) )*sin(v)*cos(d*v)");
		m_function.setExpression( 2, "u + 0         - 2*d*d/c * cosh(c*u)/(((d*cosh(c*u))*(d*cosh(c*u))+(c*sin(d*v))*(c*sin(d*v))) )*sinh(c*u)");
		int p = m_p.getValue();
		int q = m_q.getValue();		
		// The expressions divide by c = sqrt(1-d*d), so they need 0 < p < q; p=1, q=4 gives d=0.25
		// and c≈0.968.
		double d = (double)p/(double)q;
		// Registered here once; update() only changes the values with setParameter.
		m_function.addParameter("c", Math.sqrt(1-d*d));
		m_function.addParameter("d", d);
		setFunction(m_function);
		useFunctionExpression(false);
	}
	/**
	 * Update event. 
	 */
	public boolean update(Object event) {
		// Both parameters feed d and c, so a change to either recomputes both before the base
		// class updates the surface.
		if (event == m_p || event == m_q) {
			int p = m_p.getValue();
			int q = m_q.getValue();		
			if (p >= q)
				return false;
			double d = (double)p/(double)q;
			m_function.setParameter("c", Math.sqrt(1-d*d));
			m_function.setParameter("d", d);
			return super.update(null);
		}
		return super.update(event);
	}
}
