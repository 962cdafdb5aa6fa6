package vgp.minimal.weier;

import jv.number.PuComplex;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.vecmath.PiVector;

/**
*
*  Class realizes an algebraic description of a surface morphing
*  between a catenoid and an Enneper surface.
*
* 
*  @see         jvx.math.PuMinimalSurface
*/
public class PgWeierstrass_CatEnn extends PgWeierstrassDescr  { 
	private final double m_defaultRadius		= 2.; 
	private final double m_defaultRadius1	    = 2.;
	private final int    m_defaultSymmetry		= 2;
	private final double m_defaultEps			= 0.1;
    protected PuDouble m_dRadius;
    protected PuDouble m_dRadius1;
	protected PuInteger m_iSymmetry;
	protected PuDouble m_dEps;
	private   double   m_radius			=  2.; 
	private   double   m_radius1		=  2.;
	private   int   m_symmetry			=  2; 
	private   double   m_eps			=  0.1; 

	/**
	 * Class object of this exact type, looked up once and shared so the constructor can compare
	 * getClass() against it.
	 */
	static Class loadedClass;
/** 
*    Creation. Command: "create PgWeierstrass_CatEnn &lt;string&gt;"  
*/
    public PgWeierstrass_CatEnn() {
		super(1);

		setName("Catenoid - Enneper order 2");
		m_dRadius	= new PuDouble("Radius", this);
		m_dRadius1	= new PuDouble("Radius 1", this);
		m_iSymmetry	= new PuInteger("Symmetry", this);
		m_dEps	    = new PuDouble("Morphing", this);
		// Call init() only if constructor of this class is used instead of a
		// constructor of an extending class.
        Class thisClass = getClass();
        Class cls = loadedClass;
        if (cls == null) {
            try {
                cls = Class.forName("vgp.minimal.weier.PgWeierstrass_CatEnn");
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
		m_numLines[0].setDefValue(33);
		m_numLines[0].init();
		addParameter(m_numLines[0]);
		m_numLines[1].setDefBounds(7, 300, 1, 10);
		m_numLines[1].setDefValue(17);
		m_numLines[1].init();
		addParameter(m_numLines[1]);
        m_dRadius.setDefBounds(0.5, 5., 0.1, 1);
        m_dRadius.setDefValue(m_defaultRadius);
        m_dRadius.init();
        addParameter(m_dRadius);
        m_dRadius1.setDefBounds(0.5, 5., 0.1, 1);
        m_dRadius1.setDefValue(m_defaultRadius1);
        m_dRadius1.init();
        addParameter(m_dRadius1);
        m_iSymmetry.setDefBounds(2, 20, 1, 5);
        m_iSymmetry.setDefValue(m_defaultSymmetry);
        m_iSymmetry.init();
        addParameter(m_iSymmetry);
        m_dEps.setDefBounds(0., 0.5, 0.1, 1);
        m_dEps.setDefValue(m_defaultEps);
        m_dEps.init();
        addParameter(m_dEps);
        // u runs from −Radius to Radius 1, and v covers one sector of angle π/m_symmetry. update
        // moves the same three bounds.
        setDomain(0,  -m_defaultRadius, m_defaultRadius1,   0., Math.PI/m_symmetry);
	}

/** 
*   Update parameters according to the user triggered event.
*	Note: for time consuming tasks you can open a progress /abort box for 
*   the user at this access.
*/ 
	public boolean update(Object event)   {
		if (event == m_dRadius)   {
			m_radius 	= m_dRadius.getValue();
            setUMin(0, -m_radius);
			return m_parent.update(this);
		} else if (event == m_dRadius1)  {
			m_radius1 	= m_dRadius1.getValue();
            setUMax(0, m_radius1);
			return m_parent.update(this);
		} else if (event == m_iSymmetry)   {
			m_symmetry 	= m_iSymmetry.getValue();
            // The sector angle tracks the symmetry so that 2·m_symmetry sectors still cover 2π.
            setVMax(0, Math.PI/m_symmetry);
			return m_parent.update(this);
		} else if (event == m_dEps)   {
			m_eps 		= m_dEps.getValue();
			// Morphing changes only g, so no domain bound moves.
			return m_parent.update(this);
		} 
		return super.update(event);
	}
	
	/** 
	*	Transform complex coordinates by the exponential map.
	*	Note: This method should be redefined by every extending class,
	*   i.e. by every class which creates a particular minimal surface.
	*/
	public PuComplex transform(PuComplex z)   {
		// Example: u = 0, v = π/4 gives exp(iπ/4). With the default radii |z| runs from e^−2 ≈
		// 0.135 to e^2 ≈ 7.389.
		return PuComplex.polarToRect(Math.exp(z.re), z.im);
	}

	/** 
	*	Value of the Weierstrass f function. 
	*/
	public PuComplex f(PuComplex z)    {      
		return PuComplex.ONE;
	}

	/** 
	*	Value of the Weierstrass g function.
	*/
	public PuComplex g(PuComplex z)    {   
		// m_eps weights z^(m_symmetry−1) against the catenoid term 1/z, and at m_eps = 0 only 1/z
		// remains. The defaults, symmetry 2 and eps 0.1, give 0.9/z + 0.1·z.
		PuComplex gVal = PuComplex.blend(1.-m_eps, PuComplex.inv(z), m_eps, PuComplex.pow(z, m_symmetry-1));
		return gVal;
	}
	
	/**
	 * The starting point for the surface integral / the P function.
	 * @param   patchIndex the current part's patch index.
	 * @return  vector of complex numbers.
	 */
	 public PuComplex[] getFStart(int patchIndex) {
		// Indices 0 to 2 are filled, so m_vertDim must be at least 3.
		PuComplex[] fStart = new PuComplex[m_vertDim];
		fStart[0] = new PuComplex(0., 0.);
		fStart[1] = new PuComplex(0., 0.);
		fStart[2] = new PuComplex(0., -2*Math.PI);
		return fStart;
	}
	
	
	/** 
	*	 Build the part reflection list. This knows how the partner parts must 
	*    be reflected for building full bases.  
	*/
	public void getReflections()    {
	  // Each pass adds two reflections, each new part taken from the one before it, with the third
	  // argument alternating between 0 and 2.
	  for (int i=0; i<m_symmetry; i++) {
		reflectPart(2*i+1,2*i,0);
		reflectPart(2*i+2,2*i+1,2);
	  }
	}
	
	/**	
	*   Get types of bnd reflections when part part is closed.     
	*	 @param partNode The part on top level (null for main parts)  
	*/
	public void getBndReflectType(PiVector partNode, int patchIndex, PiVector bndReflectType)	{
		// Only patch 0 of the top-level part, with a null path, sets entries 0 and 2; other
		// entries keep the caller's values.
		if(partNode == null && patchIndex==0)
		{
			bndReflectType.m_data[0]= 0;
			bndReflectType.m_data[2]= 0;
		}
	}
	
	/** 
	*	 Number of parts.
	*/
	public int getNumParts()  { 
		// 2·m_symmetry sectors of angle π/m_symmetry cover a full turn of 2π; symmetry 2 gives 4
		// parts.
		return 2*m_symmetry;
	}

}
