package vgp.minimal.weier;

import jv.number.PuComplex;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.vecmath.PiVector;

/**
 * Parameterization of Catenoid-Enneper order K.
 *
 */

public class    PgWeierstrass_CatEnnK extends    PgWeierstrassDescr    {

// member variables

	/** Default values. */
	private	final double						m_defaultRadius = 2.;
	private	final double						m_defaultRadius1= 0.2;
	private	final int							m_defaultSymmetry = 10;
	private	final double						m_defaultEps = 0.5;

	/** Interactiv parameters. */
	protected PuDouble   						m_dRadius;	
	protected PuDouble   						m_dRadius1;	
	protected PuInteger   						m_iSymmetry;	
	protected PuDouble   						m_dEps;	

	private   double							m_radius = m_defaultRadius;
	private   double							m_radius1 = m_defaultRadius1;
	private   int								m_symmetry = m_defaultSymmetry;
	private   double							m_eps = m_defaultEps;
  static  Class cachedClass;

/** Default constructor. 
 */
public PgWeierstrass_CatEnnK() {
	super(1);
	setName( "Catenoid - Enneper order K" );
	m_dRadius 		= new PuDouble("Radius Catenoid", this);
	m_dRadius1 		= new PuDouble("Radius Enneper", this);
	m_iSymmetry 	= new PuInteger("Symmetry", this);
	m_dEps 			= new PuDouble("Morphing", this);
	Class thisClass = this.getClass();
	if(cachedClass == null) {
      try {
            cachedClass = Class.forName("vgp.minimal.weier.PgWeierstrass_CatEnnK"); 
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
	m_numLines[1].setDefBounds( 3, 65, 1, 10 );
	m_numLines[1].setDefValue( 16 );
	m_numLines[1].init();
	this.addParameter( m_numLines[1] );

   // Define parameters 
	m_dRadius.setDefBounds( 1., 5., 0.1, 1. );
	m_dRadius.setDefValue( m_defaultRadius );
	m_dRadius.init();
	addParameter(m_dRadius);
	m_dRadius1.setDefBounds( 0., 5., 0.1, 1. );
	m_dRadius1.setDefValue( m_defaultRadius1 );
	m_dRadius1.init();
	addParameter(m_dRadius1);
	m_iSymmetry.setDefBounds( 2, 20, 1, 5 );
	m_iSymmetry.setDefValue( m_defaultSymmetry );
	m_iSymmetry.init();
	addParameter(m_iSymmetry);
	m_dEps.setDefBounds( 0., 1., 0.1, 1. );
	m_dEps.setDefValue( m_defaultEps );
	m_dEps.init();
	addParameter(m_dEps);
	
	// set domain.
	setDomain( 0, -m_defaultRadius, m_defaultRadius1, 0, Math.PI/m_symmetry );	
}


/** Handle actions invoked by child geometries, that are registered as
 *  vies for this geometry.
 * @param	event		the action/event that causes the update.
 */
public boolean update(Object event) {
	if (event==m_dRadius) {
		m_radius = m_dRadius.getValue();
		setUMin(0, -m_radius);
		return m_parent.update(this);
	} else
	if (event==m_dRadius1) {
		m_radius1 = m_dRadius1.getValue();
		setUMax(0, m_radius1);
		return m_parent.update(this);
	} else
	if (event==m_iSymmetry) {
		// m_symmetry is stored before the parent redraws, because getNumParts and getReflections
		// read it.
		m_symmetry = m_iSymmetry.getValue();
		setVMax(0, Math.PI/m_symmetry);
		return m_parent.update(this);
	} else
	if (event==m_dEps) {
		m_eps = m_dEps.getValue();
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
	return PuComplex.ONE;
}

/** Compute Weierstrass function g(z) of complex variable z.
 * @param	z	input argument complex.
 * @return	g(z) complex.
*/
public PuComplex g(PuComplex z) {
	// The weights are 1 - ε on 1/z and ε on z^(k-1): ε = 0 gives g = 1/z and ε = 1 gives z^(k-1).
	// transform keeps |z| = e^u > 0, so 1/z stays finite.
	PuComplex gVal = PuComplex.blend( 1.-m_eps, PuComplex.inv(z), m_eps, PuComplex.pow(z,m_symmetry-1));
	return gVal;
}

/**
 * Get inital complex values.
 */
public PuComplex[] getFStart(int partNr)
{
	// Entries 0 to 2 are written, so m_vertDim must be at least 3.
	PuComplex[]	fStart = new PuComplex[m_vertDim];
	fStart[0] = new PuComplex(0.,0.);
	fStart[1] = new PuComplex(0.,0.);
	fStart[2] = new PuComplex(0.,-2*Math.PI);
	return fStart;
}

/** get initial reflection type of edges
*/
public void getReflections() 
{	
	// Each part is reflected from the part just before it, alternating the third argument between
	// 2 and 0, so the order of calls matters.
	for( int i = 0; i < m_symmetry; i++ ) {
		reflectPart(2*i+1, 2*i, 2);
		reflectPart(2*i+2, 2*i+1, 0);
	}
}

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
	return 2*m_symmetry;
}


}
