package vgp.surface.common;

import jv.object.PsDebug;

import jvx.project.PjWorkshop;

/**
 * Workshop handling the creation of classic surfaces.
 */

public class PwSurface extends PjWorkshop {

    /**  Type of current surface, an index into PgSurfaceDescr.CLASS_SURFACE, 11 is Kuen. */
    protected int m_surfaceID = 11;

	/** String containing all surfaces */
	protected static final String[] m_surfaceName = PgSurfaceDescr.CLASS_SURFACE; 

    /** Geometry to operade on. */ 
    protected PgSurface m_geom; 

    public PwSurface() {
	this( new PgSurface(3));
    }


    public PwSurface( PgSurface geom) {
	super( "Classic Surfaces");
	setGeometry( geom);
	// Only the exact class initialises here, after the geometry is set.
	if(getClass() == PwSurface.class) init();
    }


    public void init() {
	// Without a geometry there is nothing to compute.
	if(m_geom == null)
	    return;
	m_geom.setSurface( m_surfaceID);
	m_geom.computeSurface();
    }


    /**
     * Reset the workshop to initial configuration.
     */ 
    public void reset() {
        super.reset();
	if ( m_geom != null) {
		m_geom.setSurface( m_surfaceID);
		m_geom.computeSurface();
	}
		
        // Notifies the panel so its list selection follows the reset type.
        update(this);
    }


    /**
     * Set the geometry to operate onto.
     */ 
    public void setGeometry(PgSurface geom) {
        super.setGeometry(geom);
        m_geom = geom;
    }


    public int getSurfaceType() {
	return m_surfaceID;
    }


    /**
     * Select surface type, an index into the list of surface names.
     */ 
    public boolean setSurfaceType(int type) {
	// Out-of-range types leave the current type unchanged. The surface is not recomputed here, so
	// compute() must follow. m_geom must be non-null.
	if(type >= 0 && type < m_surfaceName.length) {
	    m_surfaceID = type;
	    m_geom.setSurface( m_surfaceID);
	    return true;
	}
	PsDebug.warning("solid type=" + type + " not available, check range.");
	return false;
    }


    /**
     * Control calculation of the surface.
     */ 
    public boolean compute() {
        if (m_geom == null) {
            PsDebug.warning("missing geometry.");
            return false;
        }
	m_geom.computeSurface(); 
	return true;
    }
}
