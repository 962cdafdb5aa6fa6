package vgp.minimal.weier;

import jv.number.PuComplex;
import jv.number.PuDouble;
import jv.vecmath.PiVector;

/**
*  Class PgWeierstrass_Bidenoid realizes an algebraic description of the bidenoid
*  surface.
*
*  <p>
*  This algebraic description is given by the Weierstrass functions f and g
*  and a conformal map of each patch domain onto the domain of the
*  algebraic description.
*
*  <p>
*  To facilitate creation of a CSurface geometry from a Weierstrass Data 
*  description a class is available which can compose a CSurface and a 
*  PgWeierstrassDescr.
*
* 
*  @see         jvx.math.PuMinimalSurface
*/    
public class PgWeierstrass_Bidenoid extends PgWeierstrassDescr  { 
	/**
	 * Defaults for the five parameters; the m_radius0 to m_rho fields below start with the same
	 * values.
	 */
	private final double m_defaultRadius0	= 1.6; 
	private final double m_defaultRadius1	= 5.0;
	private final double m_defaultRadius2	= 4.7;
	private final double m_defaultGr		= 3./4.; 
	private final double m_defaultRho		= 0.6;
    protected PuDouble m_dRadius0;
    protected PuDouble m_dRadius1;
    protected PuDouble m_dRadius2;
	protected PuDouble m_dGr;
	protected PuDouble m_dRho;
	private   double   m_radius0	=  1.6; 
	private   double   m_radius1	=  5.0;
	private   double   m_radius2	=  4.7;
	private   double   m_gr			=  0.75; 
	private   double   m_rho		=  0.6; 
	/**
	 * Derived from m_gr and m_rho by calculateRr. f and g read it, so it must be recomputed
	 * whenever either of those changes.
	 */
	private   double   m_rr;

	/**
	 * Class object of this exact type. It is looked up once and shared by all instances so the
	 * constructor can compare getClass() against it.
	 */
	static Class loadedClass;
/** 
*    Creation. Command: "create PgWeierstrass_Bidenoid &lt;string&gt;"  
*/
    public PgWeierstrass_Bidenoid() {
		super(4, 4);
		setName("Bidenoid Surface");
		m_dRadius0= new PuDouble("Domain Size 1", this);
		m_dRadius1= new PuDouble("Domain Size 2", this);
		m_dRadius2= new PuDouble("Domain Size 3", this);
		m_dGr	  = new PuDouble("gr",  this); 
		m_dRho	  = new PuDouble("rho", this); 
		// Call init() only if constructor of this class is used instead of a
		// constructor of an extending class.
        Class thisClass = getClass();
        Class cls = loadedClass;
        if (cls == null) {
            try {
                cls = Class.forName("vgp.minimal.weier.PgWeierstrass_Bidenoid");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            loadedClass = cls;
        }
        if ( thisClass == cls) {
		    init();
        }
	}

/**
*   Additional commands to be performed after creation. 
*   Command: "init".
*/
    public void init() {
		super.init();

		// overall parameters.
		addParameter(m_conjugation);
		m_numLines[0].setDefBounds(3, 65, 1, 5);
		m_numLines[0].setDefValue(9);
		m_numLines[0].init();
		addParameter(m_numLines[0]);
		m_numLines[1].setDefBounds(3, 65, 1, 5);
		m_numLines[1].setDefValue(9);
		m_numLines[1].init();
		addParameter(m_numLines[1]);
		m_numLines[2].setDefBounds(3, 65, 1, 5);
		m_numLines[2].setDefValue(9);
		m_numLines[2].init();
		addParameter(m_numLines[2]);
		m_numLines[3].setDefBounds(3, 65, 1, 5);
		m_numLines[3].setDefValue(17);
		m_numLines[3].init();
		addParameter(m_numLines[3]);
		
        m_dRadius0.setDefBounds(0.1, 10., 0.1, 1);
        m_dRadius0.setDefValue(m_defaultRadius0);
        m_dRadius0.init();
        addParameter(m_dRadius0);
        m_dRadius1.setDefBounds(0.1, 10., 0.1, 1);
        m_dRadius1.setDefValue(m_defaultRadius1);
        m_dRadius1.init();
        addParameter(m_dRadius1);
        m_dRadius2.setDefBounds(0.1, 10., 0.1, 1);
        m_dRadius2.setDefValue(m_defaultRadius2);
        m_dRadius2.init();
        addParameter(m_dRadius2);
        m_dGr.setDefBounds(0., 5., 0.1, 0.5);
        m_dGr.setDefValue(m_defaultGr);
        m_dGr.init();
        addParameter(m_dGr);
        m_dRho.setDefBounds(0.1, 10., 0.1, 1);
        m_dRho.setDefValue(m_defaultRho);
        m_dRho.init();
        addParameter(m_dRho);
        // Patches 0 and 3 take their length in u, and patches 1 and 2 take theirs in v. The other
        // coordinate runs over [0, π/2]. update moves the same bounds: Radius0 sets patch 1,
        // Radius1 sets patches 0 and 2, and Radius2 sets patch 3.
        setDomain(0,  0., m_defaultRadius1,   0., Math.PI/2.);
        setDomain(1,  0., Math.PI/2., 0.,  m_defaultRadius0);
        setDomain(2,  0., Math.PI/2., 0.,  m_defaultRadius1);
        setDomain(3,  0., m_defaultRadius2,  0., Math.PI/2.);
        // Must run after the defaults are in place, since f and g read m_rr.
        calculateRr();
	}

/** 
*	Update parameters.
*	Note: for time consuming tasks you can open a progress /abort box for 
*   the user at this access.
*/ 
	public boolean update(Object event)   {
		if (event == m_dRadius0)   {
			m_radius0 	= m_dRadius0.getValue();
            setVMax(1, m_radius0);
			return m_parent.update(this);
		} else if (event == m_dRadius1)  {
			m_radius1 	= m_dRadius1.getValue();
            setUMax(0, m_radius1);
            setVMax(2, m_radius1);
			return m_parent.update(this);
		} else if (event == m_dRadius2)   {
			m_radius2 	= m_dRadius2.getValue();
            setUMax(3, m_radius2);
			return m_parent.update(this);
		} else if (event == m_dGr)   {
			m_gr 		= m_dGr.getValue();
			// gr and rho both enter m_rr, so it is refreshed before the parent redraws.
			calculateRr();
			return m_parent.update(this);
		} else if (event == m_dRho)   {
			m_rho 		= m_dRho.getValue();
			calculateRr();
			return m_parent.update(this);
		}

		return super.update(event);
	}

    /**
     * Patch 0 counts its u lines with m_numLines[2], which also gives patch 2 its v count. The two
     * patches therefore keep the same number of lines along the Radius1 direction.
     */
    public int getNumULines(int patchIndex) {
    	if (patchIndex==0)
    		return m_numLines[2].getValue();
    	else if (patchIndex==3)
    		return m_numLines[3].getValue();
        else
            return m_numLines[0].getValue();
    }
    
    /**
     * The angular direction [0, π/2] of every patch uses m_numLines[0].
     */
    public int getNumVLines(int patchIndex) {
    	if (patchIndex==0 || patchIndex==3)
    		return m_numLines[0].getValue();
        else if (patchIndex==1)
            return m_numLines[1].getValue();
        else return m_numLines[2].getValue();
    }

/**	
*   Transform conformal map onto the domain of this patch.
*   Note: This method should be redefined by every extending class,
*   i.e. by every class which creates a particular minimal surface.
*   It should yield domain 'patchIndex' the domain of the algebraic 
*   description.
*	 @param patchIndex 	Index to get a transfer depending on the 
*			specific patch (index).
*	 @param z		    The coordinates of point in the common 
*            spatial coordinate system.
*	 @return           The image of the given point in the spatial coordinates 
*            transformed to the domain coordinate system.
*/
	public PuComplex transform(int patchIndex, PuComplex z)   {  
		PuComplex zz = new PuComplex();
		// Patches 0 and 3 use radius exp(u) ≥ 1 and angle v, so they lie on or outside the unit
		// circle. Patches 1 and 2 use radius exp(-v) ≤ 1 and angle u, so they lie inside it.
		// Example: patch 1 at u = π/4, v = 0 gives exp(iπ/4), on the circle.
		if (patchIndex==0 || patchIndex==3)
			zz = PuComplex.polarToRect(Math.exp(z.re), z.im); 
		else if (patchIndex==1 || patchIndex==2)
			zz = PuComplex.polarToRect(Math.exp(-z.im), z.re);
		zz = PuComplex.moebius(1., -1., 1., 1., zz);
		zz.sqrt();
        // Patches 2 and 3 get a quarter turn, multiplying by -i, after the square root.
        if (patchIndex==2 || patchIndex==3) zz.mult(PuComplex.NEG_I); 
		zz = PuComplex.moebius(PuComplex.ONE, PuComplex.NEG_I, PuComplex.NEG_I, PuComplex.ONE, zz); 
        zz.mult(m_rho);
		return zz;
	}

	private void calculateRr() {
		double grSq = m_gr*m_gr;
		double y= m_rho;
		// avoid the singular case rho = 1
		if (m_rho<1.0000000001 && m_rho > 0.9999999999) y=1.0000000001; 
		double ySq = y*y;
		// Worked example with the defaults gr = 0.75 and rho = 0.6: a = 0.36·(0.3164 + 0.36·0.045)
		// ≈ 0.1197, z = sqrt(4.1197) − 1 ≈ 1.0297, and m_rr ≈ 1.0148/0.6 ≈ 1.691.
		double a= ySq*(grSq*grSq+ySq*(2.*grSq-3.*ySq));
		double z= Math.sqrt(4.+a) -1.;
		m_rr=Math.sqrt(z)/y;
	}
	
	/** 
	*	Value of the Weierstrass f function.
	*	Note: This method should be redefined by every extending class,
	*   i.e. by every class which creates a particular minimal surface.
	*/
	public PuComplex f(PuComplex z)    {      
		// f = ((rr²z² − 1)/(z(z² − rho²)))². Its double zeros at z = ±1/m_rr sit where g has
		// simple poles, which keeps f·g² finite there. At z = 0, f has a double pole while g has a
		// simple zero when gr is not 0.
		PuComplex z2 = PuComplex.sqr(z);
		PuComplex w	 = PuComplex.sub(PuComplex.mult(z2, m_rr*m_rr), 1.);
		w.div(z);
		w.div(PuComplex.sub(z2, m_rho*m_rho));
		w.sqr();
		return w;
	}

	/** 
	*	Value of the Weierstrass g function.
	*	Note: This method should be redefined by every extending class,
	*   i.e. by every class which creates a particular minimal surface.
	*/
	public PuComplex g(PuComplex z)    {   
		// g = z(z² − gr²)/(rr²z² − 1), with zeros at 0 and ±gr and poles at ±1/m_rr.
		PuComplex z2 = PuComplex.sqr(z); 
		PuComplex u	 = PuComplex.sub(z2, m_gr*m_gr);
		PuComplex w	 = PuComplex.sub(PuComplex.mult(z2, m_rr*m_rr), 1.);
		PuComplex g	 = PuComplex.div(PuComplex.mult(z, u), w);
		return g;
	}
	
	/** 
	*	 Build part connection list. This list knows partPath how patches of 
	*   the referenced part are glued to  patches of partner parts.  
	*/ 
	public void getConnections(PiVector partPath) {
		// Only these two branches add connections; any other path adds none.
		if (equals(partPath, 0)) {	
			connectPart(0, 3, 1, 0);
			connectPart(2, 0, 3, 3);
			connectPart(0, 0, 2, 3);
		}
		else if(partPath == null)	{
			connectPart(0, 2, 1, 2);
			connectPart(0, 7, 2, 7);
			connectPart(1, 7, 3, 7);
		}
	}

	/** 
	*	 Build the part reflection list. This knows how the partner parts must
	*    be reflected for building full bases.  
	*/ 
	public void getReflections(PiVector partPath) {
		// Reflections are added only for the top-level part, with a null path.
		if(partPath == null)	{
			reflectPart(1, 0, 1);
			reflectPart(2, 0, 4);
			reflectPart(3, 1, 4);
		}
	}
	
	/**	
	*   Get types of boundary reflections when part 'partPath' is closed.     
	*	 @param partPath The path describing the part.  
	*	 @param patchIndex The index of the patch whose boundary edge reflections 
	*		   must be added.
	*	 @param bndReflectType An empty boundary reflection list where the reflection
	*		   types are to be put in. This list has to be created by the caller.	  
	*/
	public void getBndReflectType(PiVector partPath, int patchIndex, PiVector bndReflectType)	{
    	// Only the entries named here are set to 0; every other entry keeps the value the caller
    	// put in.
    	if (equals(partPath, 0))   {
        	if(patchIndex==0)
        		bndReflectType.m_data[2]= 0;
        	else if (patchIndex==1)
        		bndReflectType.m_data[1]= bndReflectType.m_data[3]= 0;
        	else if (patchIndex==2)
        		bndReflectType.m_data[1]= 0;
        	else if (patchIndex==3)
        		bndReflectType.m_data[0]= bndReflectType.m_data[2]= 0;   		
    	}
	}

	/**
	*   Should Lines of particular patch be subdivided. 
	*	 @param partPath The path describing the part.  
	*    @param patchIndex The index for which it should be decided if it should 
	*           be subdivided.
	**/
    public boolean partIsSubdivided(PiVector partPath, int patchIndex) { 
    	// Only patch 0 of the top-level part is subdivided.
    	if (partPath==null && patchIndex==0)
    		return true;
    	else return false;
	}
	
	/** 
	*	 Number of parts.
	*/
	public int getNumParts(PiVector partPath)  { 
		// Four parts for every path.
		return 4;
	}

}
