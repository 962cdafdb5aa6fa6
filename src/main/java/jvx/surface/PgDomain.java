package jvx.surface;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

import jvx.geom.PnConjugate;

/**
 * PgDomain represents 2D regions in 2D or 3D space, parametrized by
 * a PgDomainDescr on a rectangular or a polar domain.
 * In the polar case the descriptor values (r,phi) are mapped to
 * (r*cos(phi),r*sin(phi)).
 */
public class PgDomain extends PgElementSet {
	
	// ************************************************************************
	// type of parametrized domain
	// ************************************************************************
	/**
	 * PgParamter Descriptor defined on rectangular domain.
	 */
	public static final int DOMAIN_RECTANGULAR  	= 0;
	
    /** 
     * PgParamter Descriptor defined on polar domain.
     */
    public static final int DOMAIN_POLAR		= 1;

 
	// ************************************************************************
	// instance variables
	// ************************************************************************

    /**
     * Descriptor defining the parametrized domain.
     */
	protected PgDomainDescr	m_descr;
	
	
    /**
     * Descriptor defining the parametrized domain on rectangular grids.
     */
	protected PgDomainDescr	m_descrRect;
	
    /**
     * Descriptor defining the parametrized domain on polar grids.
     */
	protected PgDomainDescr	m_descrPolar;
	
	/**
	 * Type of domain.
	 */
	protected int				m_type;
	
	// ************************************************************************
	// static class variables
	// ************************************************************************
	static Class    pgDomainClass;    // class object
							
	// ************************************************************************
	// Constructors
	// ************************************************************************
	
	/**
	 * Constructor for a new two-dimensional Domain.
	 */
	public PgDomain() {
		this(2);
	}
	
	/**
	 * Constructor for a new Domain with given dimension. 
	 * @param dim Dimension of the domain.
	 */
	public PgDomain(int dim) {
		super(dim);
		setTag(10);
		m_type = DOMAIN_RECTANGULAR;
		// Elements are quadrilaterals, matching makeQuadrConn in compute.
		setDimOfElements(4);
        // m_type is set first, so this descriptor becomes both m_descrRect and the current
        // m_descr, with this domain registered as its listener.
        setDescr(new PgDomainDescr(dim));
		Class thisClass = this.getClass();
		// The PgDomain class object is looked up once and kept in pgDomainClass for later
		// constructions.
		Class cls = pgDomainClass;
		if (cls == null) {
			try {
				cls = Class.forName("jvx.surface.PgDomain");
			} catch(ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			pgDomainClass = cls;
		}
		// init, and with it compute, runs here only when the runtime class is exactly PgDomain.
		// Subclass instances skip it in this constructor.
		if (thisClass == cls) {
			init();
		}
	} 
	
	/**
	 * Initialize the PsObject. 
	 */
	public void init() {
		// The descriptors are initialized before compute so the grid is built from their reset
		// values.
		super.init();
		if (m_descrRect != null)
			m_descrRect.init();
		if (m_descrPolar != null)
			m_descrPolar.init();
		compute();
	}
    
	// ************************************************************************
	// Cloning and copying
	// ************************************************************************
 
    /**
     * Make a clone of this PsObject.
     * @return PsObject clone.
     */
    public Object clone(){
        PgDomain clone = (PgDomain)super.clone();
        if(clone == null){
            return null;
        }
		// The clone gets its own descriptor copies. setDescr registers the clone as their listener
		// and makes the copy of its current type the clone's m_descr.
		if (m_descrRect != null)
			clone.setDescr((PgDomainDescr)m_descrRect.clone(), DOMAIN_RECTANGULAR);
		if (m_descrPolar != null)
			clone.setDescr((PgDomainDescr)m_descrPolar.clone(), DOMAIN_POLAR);
		return clone;
	}

	/** Copy given object into this PsObject.
	 * @param object object to be copied to this object
	 */
	public void copy(PsObject object) {
		super.copy(object);//	super is ElementSet
		if (!(object instanceof PgDomain))
			return;
		PgDomain geom = (PgDomain)object;
		// Each descriptor present in this domain is copied from the corresponding one of the
		// given domain.
		if (m_descrRect != null)
			m_descrRect.copy(geom.getDescr(0));				
		if (m_descrPolar != null)
            m_descrPolar.copy(geom.getDescr(1));
	}	

	// ************************************************************************
	// interface PsUpdate
	// ************************************************************************

	/**
	 * Make string representation of descriptor.
	 * @return info-string.
	 */
	public String toString() {
		StringBuffer strBuf = new StringBuffer("");
		strBuf.append(super.toString());
		strBuf.append("\n\t ******* PgDomain ***********\n");
		if (m_descr == null)
			strBuf.append("\t m_descr    = null\n");
		else
			strBuf.append(m_descr.toString());
		return strBuf.toString();
	}

	/**
     * Updates PgDomain (and its descriptor) if updated triggered by descriptor.
	 * @param event notifying object.
	 * @return true, if this object shall notify its listeners.
	 */
	public boolean update(Object event) {
		PsDebug.notify("called");
		// Only changes of the active descriptor rebuild the grid. Listeners are then notified with
		// this domain as the source.
		if(event == m_descr) {
			compute();
			return super.update(this);// pass it on
		}
		else
			return super.update(event);
	}
	
	// ************************************************************************
	// instance methods
	// ************************************************************************
	
	public void computeSurface() {
		compute();
	}

	/*
	 * Compute the quadrilateral representation of the domain using
	 * the parametrization descriptor and its discretization data.
	 * Result is stored in vertices and elements.
	 */
	public void compute() {
		if(m_descr == null) {
			PsDebug.warning("missing descriptor");
			return;
		}
		boolean bHasBeenConforming = true;
		// The grid is built conforming, with shared vertices. A domain that was non-conforming
		// before is split again at the end.
		if(!isConforming()) {
			setConforming(true);
			bHasBeenConforming = false;
		}
		
 		int numULines = m_descr.getNumULines();
		int numVLines = m_descr.getNumVLines();
		// The vertex count is numULines by numVLines; for example, 10 by 20 gives 200 vertices.
		// Vertex (i,j) is stored at index i*numVLines + j.
		int numVertices = numULines * numVLines;
		super.setNumVertices(numVertices);
		PdVector[] vertex = getVertices();
		
		int ind = 0;
		double[] arg = new double[2];
		for(int i = 0; i<numULines; i++) {
			for(int j = 0; j<numVLines; j++) {
				m_descr.eval(arg, i, j);
				// In polar mode arg holds (r, phi) and becomes (r*cos(phi), r*sin(phi)). For
				// example, (2, pi/2) maps to about (0, 2).
				if( m_type == DOMAIN_POLAR) {
					double tmp = arg[0];
					arg[0] = tmp * Math.cos(arg[1]);
					arg[1] = tmp * Math.sin(arg[1]);
				}
				// Only the first two coordinates are written.
				vertex[ind].copy(arg, 2);
				ind++;
			}
		}
		// build topology
		super.makeQuadrConn(numULines, numVLines);
		// Build boundary
		super.makeQuadrBnd(numULines, numVLines);
		//Give correct values to Normals
		if(hasVertexNormals() && getDimOfVertices() == 3) {
			PdVector[] vertexNormal = getVertexNormals();
			PdVector constNormal = new PdVector(0.0,0.0,1.0);
			PdVector.setConstant(vertexNormal, constNormal);
		}
		if(hasElementNormals() && getDimOfVertices() == 3) {
			PdVector[] elementNormal = getElementNormals();
			PdVector constNormal = new PdVector(0.0,0.0,1.0);
			PdVector.setConstant(elementNormal, constNormal);
		}
		if(!bHasBeenConforming)
			PnConjugate.makeNonConforming(this);
		// Texture coordinates come from the bounding box, so this step must follow the final
		// vertex positions.
		super.makeVertexTextureFromBndBox( 0,1);
	}
    
	// ************************************************************************
	// access methods
	// ************************************************************************

	/**
	 * Get type of surface. jvx.surface.PgDomain.DOMAIN_RECTANGULAR or jvx.surface.PgDomain.DOMAIN_POLAR.
	 * @return domain type.
	 */
	public int getDomainType() {
		return m_type;
	}
	
	/**
     * Sets type of surface. jvx.surface.PgDomain.DOMAIN_RECTANGULAR or jvx.surface.PgDomain.DOMAIN_POLAR.
	 * @param type domain type.
	 */
	public void setDomainType(int type) {
		// Setting the current type again is a no-op.
		if( m_type == type )
			return;
		if( type == DOMAIN_RECTANGULAR ) {
		    // A missing descriptor for the target type is cloned from the current one, so the
		    // discretization settings carry over. m_type is still the old type here, so m_descr is
		    // assigned on the next line.
		    if((m_descrRect == null) && (m_descr != null))
				setDescr((PgDomainDescr)m_descr.clone(), DOMAIN_RECTANGULAR);
			m_descr = m_descrRect;
        } else if( type == DOMAIN_POLAR ) {
		    if((m_descrPolar == null) && (m_descr != null))
				setDescr((PgDomainDescr)m_descr.clone(), DOMAIN_POLAR);
			m_descr = m_descrPolar;
		} else {
			// An invalid type leaves the type and descriptors unchanged.
			PsDebug.warning("invalid type of domain descriptior, type = "+ type);
			return;
		}
		m_type = type;
		// Both descriptors were null, so a fresh one of the current dimension is installed.
		if(m_descr == null)
			setDescr(new PgDomainDescr(m_dim), m_type);
	}
    
    /**
	 * Get current descriptor.
	 * @return current domain descriptor
	 */
	public PgDomainDescr getDescr() {
		return m_descr;
	}
	
	/**
	 * Set current descriptor.
	 * @param aDescr domain descriptor.
	 */
	public boolean setDescr(PgDomainDescr aDescr) {
		setDescr(aDescr, m_type);
		return true;
	}
	
    /**
     * Get rectangular or polar descriptor.
	 * @param type PgDomain.DOMAIN_RECTANGULAR or PgDomain.DOMAIN_POLAR
	 * @return current domain descriptor
     */
    public PgDomainDescr getDescr(int type) {
		if (type == DOMAIN_RECTANGULAR)
			return m_descrRect;
		else if( type == DOMAIN_POLAR)
			return m_descrPolar;
		else {
			// Invalid types return null.
			PsDebug.warning("invalid type of domain descriptior, type = "+ type);
			return null; 
		}
	}
	
	/**
	 * Set current descriptor.
	 * @param aDescr domain descriptor.
	 * @param type PgDomain.DOMAIN_RECTANGULAR or PgDomain.DOMAIN_POLAR
	 */
	public boolean setDescr(PgDomainDescr aDescr, int type) {
		if ((type != DOMAIN_RECTANGULAR) && (type != DOMAIN_POLAR)) {
			PsDebug.warning("invalid type of domain descriptior, type = "+ type);
			return false;
		}
		// replace descriptor and move update listener to the new one
		if( type == DOMAIN_RECTANGULAR ) {
			// The listener moves to the new descriptor, so the replaced one no longer triggers
			// recomputation. A null aDescr fails at addUpdateListener.
			if (m_descrRect != null)
				m_descrRect.removeUpdateListener(this);
			m_descrRect = aDescr;
            m_descrRect.addUpdateListener(this);
		} else if (type== DOMAIN_POLAR) {
			if (m_descrPolar != null)
				m_descrPolar.removeUpdateListener(this);
            m_descrPolar = aDescr;
            m_descrPolar.addUpdateListener(this);
		}
		// A descriptor of the inactive type is only stored; the current descriptor stays as it
		// was.
		if( m_type == type )
			m_descr = aDescr;
		return true;
	} 
}
