package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Discrete Conformal Energy.
 */
public class PnConfEnergy extends PnEnergy{

	static Class cachedClass;
    public PnConfEnergy() {
        // The class is looked up once and cached in a static field shared by all instances.
        Class thisClass=this.getClass();
        Class targetClass=cachedClass;
        if (targetClass==null) {
            try {
                targetClass=Class.forName("jvx.numeric.PnConfEnergy");
            } catch (ClassNotFoundException x) {
                throw new NoClassDefFoundError(x.getMessage());
            }
            cachedClass=targetClass;
        }
        // init runs here only for an exact PnConfEnergy; for a subclass instance it is skipped.
        if (thisClass==targetClass) {
            init();
        }
    }

	public void init() {
		super.init();
	}

	/**
	 * Initialize energy and stiffness matrix for given domain and surface.
	 */
	public void initSurface(PgElementSet domain, PgElementSet surface) {
		// The stiffness matrix is created by setSurface, so that call must come first; otherwise
		// nothing is initialized.
		if (m_stiffMatrix==null){
			PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
			return;
		}
		super.initSurface(domain, surface);
		m_stiffMatrix.init(domain, surface);
	}
	
	/**
	 * Copy coordinate vector into surface vertices and rebuild stiffness matrix.
	 */
	private void initStiff(PdVector coord){
		if (m_surface==null)
			return;
		// coord is packed per vertex: component k of vertex i sits at i*m_dim+k, so with m_dim 3
		// vertex 2 starts at index 6. coord needs at least m_nop*m_dim entries.
		PdVector[] vertex=m_surface.getVertices();
		int ipos=0;
		for (int i=0; i<m_nop; i++)
			for (int k=0; k<m_dim; k++){
				vertex[i].m_data[k]=coord.m_data[ipos++];
			}
		// Rebuilt after every coordinate update, since it is built from the current surface
		// vertices.
		m_stiffMatrix.init(m_domain, m_surface);
	}
	
	/**
	 * Set new domain and surface.
	 */
	public boolean setSurface(PgElementSet domain, PgElementSet surface) {
		if (!super.setSurface(domain, surface))
			return false;

		// Both sets must be conforming, or both non-conforming.
		if (domain.isConforming()!=surface.isConforming()){
			PsDebug.error("domain and surface have different conformality", this);
			return false;
		}
		
		// Make sure to have a triangulated domain surface. //
		if (domain.getDimOfElements()!=3){
			PsDebug.warning("domain="+domain.getName()+" not triangulated");
			PgElementSet.triangulate(domain);
		}
		// Make sure to have a triangulated surface. //
		if (surface.getDimOfElements()!=3){
			PsDebug.warning("surface="+surface.getName()+" not triangulated");
			PgElementSet.triangulate(surface);
		}

		// Reached only after both sets have three vertices per element.
		if (m_domain.isConforming())
			m_stiffMatrix=new PnStiffConformal(domain, surface);
		else
			m_stiffMatrix=new PnStiffConformal(domain, surface);
		
		return true;
	}


	/**
	 * Evaluate Energy functional at given coordinate vector coord.
	 * @param coord coordinate vector.
	 */
	public double eval(PdVector coord){
		// The surface vertices are set from coord before the normalization below.
		initStiff(coord);
		// if m_bNormal == false, normalize coordinate. This is to confine
		// solution to sphere.
		if (!m_bNormal){
			// Each block of m_dim entries is scaled to unit length and written back, so the
			// caller's coord vector is changed.
			PdVector point=new PdVector(m_dim);
			int ipos=0;
			for (int i=0; i<m_nop; i++){
				for (int k=0; k<m_dim; k++)
					point.m_data[k]=coord.m_data[ipos+k];
				point.normalize();
				for (int k=0; k<m_dim; k++)
					coord.m_data[ipos+k]=point.m_data[k];
				ipos+=m_dim;
			}	
		}
		return super.eval(coord);
	}

	/**
	 * Evaluate gradient at given coordinate vector coord and store it in 
	 * given gradient vector.
	 * @param coord coordinate vector.
	 * @param gradient gradient vector to store result.
	 */
	public PdVector evalGradient(PdVector coord, PdVector gradient){
		initStiff(coord);
		// Runs only when the surface already has vertex normals. The normals are overwritten with
		// the normalized coordinate blocks; coord itself is not changed here.
		if (!m_bNormal && m_surface.hasVertexNormals()){
			PdVector[] normal=m_surface.getVertexNormals();
			int ipos=0;
			for (int i=0; i<m_nop; i++){
				for (int k=0; k<m_dim; k++)
					normal[i].m_data[k]=coord.m_data[ipos+k];
				normal[i].normalize();
				ipos+=m_dim;
			}
		}
		return super.evalGradient(coord, gradient);
	}

	/** 
	 * Derivative of gradient matrix. 
	 * @param hessian Hessian matrix.
	 */
	public PdMatrix evalHessian(PdMatrix hessian){
		PsDebug.warning("method not implemented yet");
		return hessian;
	}
}
