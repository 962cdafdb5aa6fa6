package vgp.minimal.weier;

import jv.number.PuComplex;
import jv.number.PuDouble;
import jv.number.PuInteger;

/**
 * Parameterization of Catenoid bent by a k-Exponent.
 *
 */

public class    PgWeierstrass_CatKExp           extends    PgWeierstrassDescr    {

// member variables

	/** Default values. */
	private	final double						m_defaultRadius = 2.;
	private	final int							m_defaultSymmetry = 2;

	/** Interactiv parameters. */
	protected PuDouble   						m_dRadius;	
	protected PuInteger							m_iSymmetry;	

	private   double							m_radius = m_defaultRadius;
	private   int								m_symmetry = m_defaultSymmetry;
  static  Class cachedClass;

/** Default constructor. 
 */
public PgWeierstrass_CatKExp() {
	super(1);
	setName( "Catenoid with k-Exp" );
	m_dRadius 		= new PuDouble("Radius", this);
	m_iSymmetry 	= new PuInteger("Exponent", this);
	Class thisClass = this.getClass();
	if(cachedClass == null) {
      try {
        cachedClass = Class.forName("vgp.minimal.weier.PgWeierstrass_CatKExp"); 
      } catch (ClassNotFoundException e) { 
          throw new NoClassDefFoundError(e.getMessage());
      }
    }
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
	m_numLines[0].setDefValue( 31 );
	m_numLines[0].init();
	this.addParameter( m_numLines[0] );
	m_numLines[1].setDefBounds( 7, 300, 1, 10 );
	m_numLines[1].setDefValue( 21 );
	m_numLines[1].init();
	this.addParameter( m_numLines[1] );

   // Define parameters 
	m_dRadius.setDefBounds( 0.5, 5., 0.1, 1. );
	m_dRadius.setDefValue( m_defaultRadius );
	m_dRadius.init();
	addParameter(m_dRadius);
	m_iSymmetry.setDefBounds( 2, 20, 1, 5 );
	m_iSymmetry.setDefValue( m_defaultSymmetry );
	m_iSymmetry.init();
	addParameter(m_iSymmetry);
	
	// set domain.
	setDomain( 0, -m_defaultRadius, m_defaultRadius, 0, 2*Math.PI );	
}


/** Handle actions invoked by child geometries, that are registered as
 *  vies for this geometry.
 * @param	event		the action/event that causes the update.
 */
public boolean update(Object event) {
	if (event==m_dRadius) {
		m_radius = m_dRadius.getValue();
		// The u-range stays symmetric, [-radius, radius].
		setUMin(0, -m_radius);
		setUMax(0, m_radius);
		return m_parent.update(this);
	} else
	if (event==m_iSymmetry) {
		m_symmetry = m_iSymmetry.getValue();
		// The exponent's lower bound of 2 keeps k - 1 away from 0, and k = 2 gives the full 2π.
		setVMax(0, 2*Math.PI/(m_symmetry-1));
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
	// f = z^(-k) and g = z^(k-1) give f·g² = z^(k-2), which is 1 for k = 2. With radius at most 5,
	// transform keeps |z| at least e^(-5), so z^(-k) stays finite.
	PuComplex gVal = PuComplex.pow(z,m_symmetry);
	return gVal.inv();
}

/** Compute Weierstrass function g(z) of complex variable z.
 * @param	z	input argument complex.
 * @return	g(z) complex.
*/
public PuComplex g(PuComplex z) {
	PuComplex gVal = PuComplex.pow(z,m_symmetry-1);
	return gVal;
}


}
