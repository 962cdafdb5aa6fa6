package vgp.minimal.weier;

import jv.number.PuComplex;
import jv.number.PuDouble;
import jv.vecmath.PiVector;

/**
*  Class PgWeierstrass_Cameloid realizes an algebraic description of the cameloid
*  surface.
*
*  <p>
*  This algebraic description is given by the Weierstrass functions f and g,
*  both depending on the parameter s.
*
*  @see         jvx.math.PuMinimalSurface
*/
public class PgWeierstrass_Cameloid extends PgWeierstrassDescr  {
	private final double m_defaultRadius	= 1.;
	private final double m_defaultS			= 0.3;
	protected PuDouble m_dRadius;
	protected PuDouble m_dS;
	private   double   m_radius		=  1.;
	private   double   m_s			=  0.3;
	/**
	 * Derived from m_s by calculateQ; f and g read it.
	 */
	private   double   m_q			=  0;

	static Class loadedClass;
/**
*    Creation. Command: "create PgWeierstrass_Cameloid &lt;string&gt;"
*/
    public PgWeierstrass_Cameloid() {
		super(8, 3);
		setName("Cameloid Surface");
		m_dRadius	= new PuDouble("Radius", this);
		m_dS		= new PuDouble("S", this);
		// Call init() only if constructor of this class is used instead of a
		// constructor of an extending class.
        Class thisClass = getClass();
        Class cls = loadedClass;
        if (cls == null) {
            try {
                cls = Class.forName("vgp.minimal.weier.PgWeierstrass_Cameloid");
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
		m_numLines[0].setDefBounds(3, 65, 1, 10);
		m_numLines[0].setDefValue(7);
		m_numLines[0].init();
		addParameter(m_numLines[0]);

		m_numLines[1].setDefBounds(3, 65, 1, 10);
		m_numLines[1].setDefValue(7);
		m_numLines[1].init();
		addParameter(m_numLines[1]);
		
		m_numLines[2].setDefBounds(3, 65, 1, 10);
		m_numLines[2].setDefValue(7);
		m_numLines[2].init();
		addParameter(m_numLines[2]);		

		m_dRadius.setDefBounds(0.2, 10., 0.1, 1);
		m_dRadius.setDefValue(m_defaultRadius);
		m_dRadius.init();
		addParameter(m_dRadius);
		m_dS.setDefBounds(0.001, 1., 0.05, 0.2);
		m_dS.setDefValue(m_defaultS);
		m_dS.init();
		addParameter(m_dS);
		// c = −2 ln s is positive for s < 1; with s = 0.3, c ≈ 2.408. Patches 0–3 split v into
		// [−3.708, −2.408], [−2.408, 0], [0, 2.408] and [2.408, 3.708], with u over [0, π/2].
		// Patches 4–7 are the same with u and v swapped. At s = 1, c = 0 and patches 1, 2, 5 and 6
		// have zero width.
		double c = -2*Math.log(m_s);
		setDomain(0, 0., Math.PI/2., -1-c-m_s, -c);
		setDomain(1, 0., Math.PI/2., -c, 0.);
		setDomain(2, 0., Math.PI/2., 0., c);
		setDomain(3, 0., Math.PI/2., c, 1+c+m_s);
		setDomain(4, -1-c-m_s, -c, 0., Math.PI/2.);
		setDomain(5, -c, 0., 0., Math.PI/2.);
		setDomain(6, 0., c, 0., Math.PI/2.);
		setDomain(7, c, 1+c+m_s, 0., Math.PI/2.);
		// Computed here so that f and g see a q matching the initial s.
		calculateQ();
	}

/**
*	Update parameters.
*	Note: for time consuming tasks you can open a progress /abort box for
*   the user at this access.
*/
	public boolean update(Object event)   {
		if (event == m_dRadius)   {
			m_radius 	= m_dRadius.getValue();
			// c comes from the current m_s. Only the outer ends of patches 0, 3, 4 and 7 move.
			double c = -2.*Math.log(m_s);
			setVMin(0, -m_radius-c-m_s);
			setVMax(3, m_radius+c+m_s);
			setUMin(4, -m_radius-c-m_s);
			setUMax(7, m_radius+c+m_s);
			return m_parent.update(this);
		} else if (event == m_dS)   {
			m_s 		= m_dS.getValue();
			// q is recomputed first because f and g read it. Every bound depends on s through c,
			// so all inner and outer ends are reset.
			calculateQ();
			double c = -2.*Math.log(m_s);
			setVMin(0, -m_radius-c-m_s);
			setVMax(0, -c);
			setVMin(1, -c);
			setVMax(2, c);
			setVMin(3, c);
			setVMax(3, m_radius+c+m_s);
			setUMin(4, -m_radius-c-m_s);
			setUMax(4, -c);
			setUMin(5, -c);
			setUMax(6, c);
			setUMin(7, c);
			setUMax(7, m_radius+c+m_s);
			return m_parent.update(this);
		} else
			return super.update(event);
	}

	/**
	 * The angular direction [0, π/2] always takes m_numLines[0]. The long direction takes
	 * m_numLines[2] on the outer patches 0, 3, 4 and 7, and m_numLines[1] on the inner ones.
	 */
	public int getNumULines(int patchIndex) {
		if (patchIndex<4) return m_numLines[0].getValue();
		else if ((patchIndex==4) || (patchIndex==7)) return m_numLines[2].getValue();
		else
		return m_numLines[1].getValue();
	}

	public int getNumVLines(int patchIndex) {
		if (patchIndex>3) return m_numLines[0].getValue();
		else if ((patchIndex==0) || (patchIndex==3)) return m_numLines[2].getValue();
		else
		return m_numLines[1].getValue();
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
		PuComplex zz;
		// Patches 0–3 use radius exp(v) and angle u. Patches 4–7 use radius exp(u) and angle π/2 −
		// v, following their swapped domains.
		if (patchIndex<4) zz = PuComplex.polarToRect(Math.exp(z.im), z.re);
		else zz = PuComplex.polarToRect(Math.exp(z.re), Math.PI/2. - z.im);
		double n = 1/(m_s*m_s);
		zz = PuComplex.moebius(n, -1, 1, n, zz);
		// Clearing a negative imaginary part keeps the value in the closed upper half-plane before
		// the square root.
		if (zz.im<0) zz.im=0;
		zz.sqrt();
		zz = PuComplex.moebius(1,-1,1,1,zz);
		if (patchIndex>3) zz = PuComplex.moebius(PuComplex.NEG_ONE, PuComplex.I, PuComplex.NEG_I, PuComplex.ONE, zz);
		// After both clamps the result always lies in the closed upper half of the unit disk.
		if (zz.im<0) zz.im=0;
		if (zz.abs()>1) zz.mult(1/zz.abs());
		return zz;
	}
	private void calculateQ() {
		// At s = 1 the factor (c − 1) in the last denominator is zero, so q is set to 0 instead.
		// Example with s = 0.3: c = 0.09, the middle term ≈ −1.567 and the last ≈ −3.094, so q ≈
		// −3.662.
		if (Math.abs(m_s-1)<1.e-10)
			m_q =0;
		else{
		double c = m_s*m_s;
		double c2 = c*c;
		m_q = 1 + (6*c2-2)/(1+3*c-3*c2-c*c2)+
				(1+c2)*Math.sqrt(1+4*c-6*c2+4*c*c2+c2*c2)/
				(m_s*(1+4*c+c2)*(c-1));
		}
	}

	
	/**
	*	Value of the Weierstrass f function.
	*	Note: This method should be redefined by every extending class,
	*   i.e. by every class which creates a particular minimal surface.
	*/
	public PuComplex f(PuComplex z)    {
		// The numerator factor q(z−1)² + (z+1)² is g's denominator. Squaring it here keeps f·g²
		// finite where g has poles, and the factor (z+1)² pairs with the 1/(z+1) in g in the same
		// way.
		double f = m_s*m_s;
		PuComplex szp = PuComplex.add(z, 1.);
		szp.sqr();
		PuComplex szm = PuComplex.sub(z, 1.);
		szm.sqr();
		PuComplex zz = PuComplex.mult(szm,m_q);
		zz.add(szp);
		PuComplex nn =
		PuComplex.mult(PuComplex.sub(szm,PuComplex.mult(szp, f)), PuComplex.add(PuComplex.mult(szm, f),  szp));
		zz.div(nn);
		zz.sqr();
		zz.mult(szp);
		zz.mult(f*m_s*(1+m_s)*(1+m_s));
		zz.mult(2);
		return zz;
	}

	/**
	*	Value of the Weierstrass g function.
	*	Note: This method should be redefined by every extending class,
	*   i.e. by every class which creates a particular minimal surface.
	*/
	public PuComplex g(PuComplex z)    {
		// At exactly z = −1, z + 1 is zero, so 1 is returned instead of dividing.
		if (z.re==-1 && z.im==0)
			return PuComplex.ONE;
		PuComplex szp = PuComplex.add(z, 1.);
		PuComplex szm = PuComplex.sub(z, 1.);
		// The quotient is taken before szp and szm are squared in place below.
		PuComplex zz = PuComplex.div(szm, szp);
		szp.sqr();
		szm.sqr();
		zz.mult(PuComplex.sub(szm, PuComplex.mult(szp, m_q)));
		zz.div(PuComplex.add(PuComplex.mult(szm, m_q), szp));
		return zz;
	}


   public void getConnections(PiVector partPath) {
       if (equals(partPath, 0))	{
           connectPart(1, 0, 0, 2);
           connectPart(2, 0, 1, 2);
           connectPart(3, 0, 2, 2);
           connectPart(4, 0, 3, 1);
           connectPart(5, 0, 2, 1);
           connectPart(6, 0, 1, 1);
           connectPart(7, 0, 0, 1);
           connectPart(5, 3, 4, 1);
           connectPart(6, 3, 5, 1);
           connectPart(7, 3, 6, 1);
       }

       if(partPath == null)
       {
           connectPart(0, 2, 2, 2);
           connectPart(0, 3, 2, 3);
           connectPart(1, 2, 3, 2);
           connectPart(1, 3, 3, 3);
           connectPart(1, 5, 3, 5);
       }
   }

    public int getNumParts(PiVector partPath) {
        // The part with path 0 has eight parts; other paths have four.
        if(equals(partPath, 0))
            return 8;
        else
            return 4;
    }

    public void getReflections(PiVector partPath) {
       if(partPath == null)
       {
           reflectPart(1, 0, 1);
           reflectPart(2, 0, 5);
           reflectPart(3, 2, 1);
       }
    }
   public void getBndReflectType(PiVector partPath, int patchIndex, PiVector bndReflectType)	{
   	if (equals(partPath, 0)) {
    	// Patches 0–3 set entry 3 and patches 4–7 set entry 2, matching their swapped u and v.
    	// Other entries keep the caller's values.
    	if(patchIndex==0)
    		bndReflectType.m_data[3]= 0;
    	else if (patchIndex==1)
    		bndReflectType.m_data[3]= 0;
    	else if (patchIndex==2)
    		bndReflectType.m_data[3]= 0;
    	else if (patchIndex==3)
    		bndReflectType.m_data[3]= 0;
    	else if (patchIndex==4)
    		bndReflectType.m_data[2]= 0;
    	else if (patchIndex==5)
    		bndReflectType.m_data[2]= 0;
    	else if (patchIndex==6)
    		bndReflectType.m_data[2]= 0;
    	else if (patchIndex==7)
    		bndReflectType.m_data[2]= 0;
	}
}
    public boolean connectReflection(PiVector partPath, int patchIndex)  {
    		return true;
	}

    public boolean partIsSubdivided(PiVector partPath, int patchIndex) {
    	// Only patch 0 of the top-level part is subdivided.
    	if (partPath==null && patchIndex==0 )
    		return true;
    	else return false;
	}


}
