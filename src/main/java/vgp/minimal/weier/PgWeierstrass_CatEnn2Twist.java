package vgp.minimal.weier;

import jv.number.PuComplex;
import jv.number.PuDouble;

/**
 * Parameterization of a twisted Catenoid - Enneper minimal surface.
 *
 */

public class    PgWeierstrass_CatEnn2Twist      extends    PgWeierstrassDescr    {

// member variables

	/** Default values. */
	private	final double						m_defaultRadiusTop = 2.5;
	private	final double						m_defaultRadiusBottom = 3.2;
	private	final double						m_defaultAngle = Math.PI/4;
	private	final double						m_defaultNeckSize = 4.5;

	/** Interactiv parameters. */
	protected PuDouble   						m_dRadiusTop;	
	protected PuDouble   						m_dRadiusBottom;	
	protected PuDouble   						m_dAngle;	
	protected PuDouble   						m_dNeckSize;	

	private   double							m_radiusTop = m_defaultRadiusTop;
	private   double							m_radiusBottom = m_defaultRadiusBottom;
	private   double							m_angle = m_defaultAngle;
	private   double							m_neckSize = m_defaultNeckSize;
	private   double							m_phi;
  	static  Class cachedClass;

/** Default constructor. 
 */
public PgWeierstrass_CatEnn2Twist() {
	super(1);
	setName( "Catenoid - Enneper" );

	m_dRadiusTop 		= new PuDouble("Radius Top", this);
	m_dRadiusBottom 	= new PuDouble("Radius Bottom", this);
	m_dAngle 		= new PuDouble("Angle", this);
	m_dNeckSize 		= new PuDouble("Necksize", this);

	Class thisClass = this.getClass();
	if(cachedClass == null) {
      try {
            cachedClass = Class.forName("vgp.minimal.weier.PgWeierstrass_CatEnn2Twist"); 
      } catch (ClassNotFoundException e) { 
          throw new NoClassDefFoundError(e.getMessage());
      }
    }
	// init() runs only for this exact class, so it is not run for a subclass here.
	if(thisClass == cachedClass)
		init();
}

/** Intialize.
 */
public void init() {
	super.init();	

	addParameter(m_conjugation);

	// Set init values.
	m_numLines[0].setDefBounds( 3, 65, 1, 10 );
	m_numLines[0].setDefValue( 33 );
	m_numLines[0].init();
	this.addParameter( m_numLines[0] );
	m_numLines[1].setDefBounds( 7, 300, 1, 10 );
	m_numLines[1].setDefValue( 33 );
	m_numLines[1].init();
	this.addParameter( m_numLines[1] );

   // Define parameters 
	m_dRadiusTop.setDefBounds( 0.5, 5., 0.1, 1. );
	m_dRadiusTop.setDefValue( m_defaultRadiusTop );
	m_dRadiusTop.init();
	addParameter(m_dRadiusTop);
	m_dRadiusBottom.setDefBounds( 0.5, 5., 0.1, 1. );
	m_dRadiusBottom.setDefValue( m_defaultRadiusBottom );
	m_dRadiusBottom.init();
	addParameter(m_dRadiusBottom);
	m_dAngle.setDefBounds( -m_defaultAngle, m_defaultAngle, Math.PI/32, Math.PI/8 );
	m_dAngle.setDefValue( m_defaultAngle );
	m_dAngle.init();
	addParameter(m_dAngle);
	m_dNeckSize.setDefBounds( 0.1, 10., 0.1, 1. );
	m_dNeckSize.setDefValue( m_defaultNeckSize );
	m_dNeckSize.init();
	addParameter(m_dNeckSize);
	
	// set domain.
	setDomain( 0, -m_defaultRadiusBottom, m_defaultRadiusTop, 0, 2*Math.PI );	

	// Compute phi
	computePhi();
}


/** Handle actions invoked by child geometries, that are registered as
 *  vies for this geometry.
 * @param	event		the action/event that causes the update.
 */
public boolean update(Object event) {
	if (event==m_dRadiusTop) {
		m_radiusTop = m_dRadiusTop.getValue();
		// Here the top radius sets the upper end of u and the bottom radius the lower end.
		setUMax(0, m_radiusTop);
		return m_parent.update(this);
	} else
	if (event==m_dRadiusBottom) {
		m_radiusBottom = m_dRadiusBottom.getValue();
		setUMin(0, -m_radiusBottom);
		return m_parent.update(this);
	} else
	if (event==m_dAngle) {
		m_angle = m_dAngle.getValue();
		// phi depends on both angle and neck size, so both handlers recompute it before the parent
		// redraws.
		computePhi();
		return m_parent.update(this);
	} else
	if (event==m_dNeckSize) {
		m_neckSize = m_dNeckSize.getValue();
		computePhi();
		return m_parent.update(this);
	} else
		return super.update(event);
}

/** Transform the vertex coordinate given by vertex.
 * @param	z		coordinates of a vertex
*/
public PuComplex transform(PuComplex z) {
	PuComplex gVal = PuComplex.polarToRect(Math.exp(z.re), z.im);
	return gVal;
}

/** Compute Weierstrass function f(z) of complex variable z.
 * @param	z	input argument complex.
 * @return	f(z) complex.
*/
public PuComplex f(PuComplex z) {
	// g builds the same r = neckSize·e^(i·angle). (z + 1/z)² - 2 = z² + 1/z², and subtracting r² +
	// 1/r² gives (z² - r²)(1 - 1/(z²r²)). The division by z²/r - r = (z² - r²)/r below removes
	// that factor again.
	PuComplex r = PuComplex.polarToRect(m_neckSize,m_angle);
	PuComplex w = PuComplex.add(z, PuComplex.inv(z));
	w = PuComplex.sqr(w);

	w = PuComplex.sub(w, 2);
	PuComplex r2 = PuComplex.sqr(r);
	PuComplex zr = PuComplex.mult(z,r);
	w = PuComplex.sub(PuComplex.sub(w,r2), PuComplex.inv(r2) );
	w = PuComplex.mult(w,PuComplex.sub(zr,PuComplex.inv(zr)));
	w = PuComplex.div( w,PuComplex.sub( PuComplex.div( PuComplex.sqr(z), r), r ) );

	// This reduces to e^(i·phi)(zr - 1/(zr))²/z². Its double zero at z = ±1/r cancels the pole of
	// g, so f·g² = e^(i·phi)(z/r - r/z)².
	PuComplex gVal = PuComplex.div( PuComplex.mult(w, PuComplex.polarToRect(1.,m_phi)), z);
	return gVal;
}

/** Compute Weierstrass function g(z) of complex variable z.
 * @param	z	input argument complex.
 * @return	g(z) complex.
*/
public PuComplex g(PuComplex z) {
	PuComplex r = PuComplex.mult(PuComplex.polarToRect(1.,m_angle), m_neckSize);
	PuComplex t1 = PuComplex.mult(r,PuComplex.inv(z));
	PuComplex w1 = PuComplex.sub( PuComplex.mult(z, PuComplex.inv(r)), t1);
	PuComplex w2 = PuComplex.sub(PuComplex.mult(z, r), PuComplex.inv(PuComplex.mult(z, r)));
	PuComplex gVal = PuComplex.div(w1,w2);
	// Return g.
	return gVal.mult(z);
}

/** Compute angle phi, called m_phi, from the angle and the neck size.
*/
private void computePhi() {
	m_phi = 0;
	if(m_neckSize == -1.) {
		m_phi = 0;
	} else if( Math.abs(m_angle -Math.PI/4.) < 1.e-10  ) {
		// At angle ±π/4, tan(2·angle) is infinite. These are the limits of the general formula for
		// neck size above 1. The tolerance absorbs rounding at the π/32 slider steps.
		m_phi = -Math.PI/2.;
	} else if( Math.abs(m_angle +Math.PI/4.) < 1.e-10  ) {
		m_phi = Math.PI/2.;
	} else {
		// R is the neck size cubed. A neck size of 1 makes the factor 0, and angle 0 gives phi =
		// 0.
		double R = m_neckSize*m_neckSize*m_neckSize;
		m_phi = Math.atan(Math.tan(2*m_angle)*(1.-R)/(1.+R));
	}
}


}
