package vgp.minimal.weier;

import jv.number.PuComplex;
import jv.number.PuDouble;
import jv.vecmath.PiVector;

/**
 * Parameterization of a Catenoid - Enneper minimal surface
 * with two ends.
 *
 */

public class    PgWeierstrass_CatEnn2Ends       extends    PgWeierstrassDescr    {

// member variables

	/** Default values. */
	private	final double						m_defaultRadiusTop = .8;
	private	final double						m_defaultRadiusBottom = 1.3;
	private	final double						m_defaultNeckSize = 3.0;

	/** Interactiv parameters. */
	protected PuDouble   						m_dRadiusTop;	
	protected PuDouble   						m_dRadiusBottom;	
	protected PuDouble   						m_dNeckSize;	

	private   double							m_radiusTop = m_defaultRadiusTop;
	private   double							m_radiusBottom = m_defaultRadiusBottom;
	private   double							m_neckSize = m_defaultNeckSize;
  static  Class cachedClass;

/** Default constructor. 
 */
public PgWeierstrass_CatEnn2Ends() {
	super(1);
	setName( "Catenoid - Enneper with 2 Ends" );
	m_dRadiusTop 		= new PuDouble("Radius Top", this);
	m_dRadiusBottom 	= new PuDouble("Radius Bottom", this);
	m_dNeckSize 		= new PuDouble("Necksize", this);
	Class thisClass = this.getClass();
	if(cachedClass == null) {
      try {
            cachedClass = Class.forName("vgp.minimal.weier.PgWeierstrass_CatEnn2Ends"); 
      } catch (ClassNotFoundException e) { 
          throw new NoClassDefFoundError(e.getMessage());
      }
    }
	// init() runs here only when the runtime class is exactly this one, so a subclass does not get
	// it from this constructor.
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
	m_numLines[1].setDefValue( 17 );
	m_numLines[1].init();
	this.addParameter( m_numLines[1] );

   // Define parameters 
	m_dRadiusTop.setDefBounds( 0.1, 5., 0.1, 1. );
	m_dRadiusTop.setDefValue( m_defaultRadiusTop );
	m_dRadiusTop.init();
	addParameter(m_dRadiusTop);
	m_dRadiusBottom.setDefBounds( 0.1, 5., 0.1, 1. );
	m_dRadiusBottom.setDefValue( m_defaultRadiusBottom );
	m_dRadiusBottom.init();
	addParameter(m_dRadiusBottom);
	m_dNeckSize.setDefBounds( 1., 10., 0.1, 1. );
	m_dNeckSize.setDefValue( m_defaultNeckSize );
	m_dNeckSize.init();
	addParameter(m_dNeckSize);
	
	// set domain.
	setDomain( 0, -m_defaultRadiusTop, m_defaultRadiusBottom, 0, Math.PI/2 );	
}


/** Handle actions invoked by child geometries, that are registered as
 *  vies for this geometry.
 * @param	event		the action/event that causes the update.
 */
public boolean update(Object event) {
	if (event==m_dRadiusBottom) {
		m_radiusBottom = m_dRadiusBottom.getValue();
		// The u-range is [-radiusTop, radiusBottom]: the bottom radius sets the upper end and the
		// top radius the lower end.
		setUMax(0, m_radiusBottom);
		return m_parent.update(this);
	} else
	if (event==m_dRadiusTop) {
		m_radiusTop = m_dRadiusTop.getValue();
		setUMin(0, -m_radiusTop);
		return m_parent.update(this);
	} else
	if (event==m_dNeckSize) {
		m_neckSize = m_dNeckSize.getValue();
		return m_parent.update(this);
	} else
		return super.update(event);
}

/** Transform the vertex coordinate given by vertex.
 * @param	z		coordinates of a vertex
*/
public PuComplex transform(PuComplex z) {
	// Scaling by log b gives |z| = b^re with b = twoenncatb(neck size). At the default neck size
	// 3, b is about 6.5, so u from -0.8 to 1.3 gives radii from about 0.22 to 11.4. b must be
	// positive for the log to be finite.
	double u = z.re*Math.log(twoenncatb(m_neckSize));
	PuComplex gVal = PuComplex.polarToRect(Math.exp(u), z.im);
	return gVal;
}

/** Compute Weierstrass function f(z) of complex variable z.
 * @param	z	input argument complex.
 * @return	f(z) complex.
*/
public PuComplex f(PuComplex z) {
	// f = ((R²z² - 1)/z²)² / R^5.5 has a double zero at z = ±1/R that cancels the simple pole of g
	// there, so f·g² = (z² - R²)² / (R^5.5 z²).
	double R2 = m_neckSize*m_neckSize;
	PuComplex zSqr = PuComplex.sqr(z);
	PuComplex w = PuComplex.sub(PuComplex.mult(zSqr,R2),1);
	w = PuComplex.div(w,zSqr);
	w = PuComplex.sqr(w);
	PuComplex gVal = PuComplex.div( w, Math.pow(m_neckSize,5.5));
	return gVal;
}

/** Compute Weierstrass function g(z) of complex variable z.
 * @param	z	input argument complex.
 * @return	g(z) complex.
*/
public PuComplex g(PuComplex z) {
	double R2 = m_neckSize*m_neckSize;
	PuComplex w = PuComplex.sqr(z);
	PuComplex w1 = PuComplex.sub( w, R2);
	PuComplex w2 = PuComplex.sub( PuComplex.mult(w,R2), 1.);
	PuComplex gVal = PuComplex.div(w1,w2);
	// Return g.
	return gVal.mult(z);
}

/** Compute catenoid neckradius for two ended enneper surface
	as function of the neck size R.
*/
private double twoenncatb(double R) {

	double SoD = -2;
	double SoD2 = 4;
	double h1;
	double h2 = 0;
	double r = -1;
	// r is set to -1 on every call, so the formula runs for every R except -1, which returns 0.
	if(R != r) {
		r = R;
		double R2 = R*R;
		h1 = 27*SoD2 - R2*R2*(18*SoD2 + R2*(4*(1+SoD2*SoD2)+R2*SoD2));
		// The absolute value keeps the root real when h1 is negative, as it is at R = 3 (-81540).
		h1= Math.sqrt(Math.abs(h1));
		h2 = SoD*(-27 + R2*R2*(9 + 2*SoD2*R2));
		h2 = Math.sqrt(27) * h1 + h2;
		// Math.pow gives NaN for a negative base with exponent 1/3, so the cube root is taken of
		// the magnitude and the sign is dropped.
		h2 = Math.pow(Math.abs(h2), 1.0/3);
		h2 = R2 * (SoD + Math.pow(2,1./3) * (3 + SoD2*R2) / h2) + h2 / Math.pow(2, 1./3);
		h2 = h2/3.0;
	}
	return h2;
}


/** Get initial reflections
*/
public void getReflections() 
{	
	reflectPart(1, 0, 0);
	reflectPart(2, 0, 2);
	reflectPart(3, 1, 2);
}

/** Get Type of boundary egde reflection
*/
public void getBndReflectType(PiVector partPath, int patchIndex, PiVector bndReflectType)
{
    // Only the root patch is changed. bndReflectType needs at least three entries.
    if(partPath == null && patchIndex == 0) {
		bndReflectType.m_data[0] = 0;
		bndReflectType.m_data[2] = 0;
	}
}	

/** get the number of patches
*/
public int getNumParts( )
{
	return 4;
}


}
