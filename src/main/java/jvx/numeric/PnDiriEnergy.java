/*
 * Sets up a discrete Dirichlet energy on a domain and surface pair and builds its sparse stiffness
 * matrix from the domain alone. setSurface must run before initSurface, because initSurface
 * returns early while no stiffness matrix exists. setSurface triangulates both meshes and picks
 * the conforming or nonconforming stiffness class from m_domain's conformality. evalHessian then
 * copies stiffness entries into a dense matrix for the rows and columns chosen through m_index and
 * m_invIndex, repeating each entry once per coordinate.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;

/**
 * Discrete Dirichlet Energy.
 */
public class PnDiriEnergy extends PnEnergy {

	static Class cachedClass;
    public PnDiriEnergy() {
        Class thisClass=this.getClass();
        Class targetClass=cachedClass;
        if (targetClass==null) {
            try {
                targetClass=Class.forName("jvx.numeric.PnDiriEnergy");
            } catch (ClassNotFoundException x) {
                throw new NoClassDefFoundError(x.getMessage());
            }
            cachedClass=targetClass;
        }
        // init runs only when the runtime class is exactly PnDiriEnergy; a subclass instance skips
        // it in this constructor.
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
		if (domain == null){
			PsDebug.warning("missing domain geometry.");
			return;
		}
		if (surface == null){
			PsDebug.warning("missing surface geometry.");
			return;
		}
		if (m_stiffMatrix==null){
			PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
			return;
		}
		super.initSurface(domain, surface);
		m_stiffMatrix.init(domain);
	}
	
	/**
	 * Set new domain and surface.
	 */
	public boolean setSurface(PgElementSet domain, PgElementSet surface) {

		if (domain == null){
			PsDebug.warning("missing domain geometry.");
			return false;
		}
		if (surface == null){
			PsDebug.warning("missing surface geometry.");
			return false;
		}

		if (!super.setSurface(domain, surface))
			return false;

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

		if (m_domain.isConforming())
			m_stiffMatrix=new PnStiffDiriConforming(domain);
		else
			m_stiffMatrix=new PnStiffDiriNonConforming(domain);
		
		return true;
	}
	/** 
	 * Second derivatives of Dirichlet energy. 
	 * @param hessian Hessian matrix.
	 */
	public PdMatrix evalHessian(PdMatrix hessian){
		PsDebug.notify("called");
		if (hessian==null)
			hessian=new PdMatrix();		
			
		int noip=m_index.length;
		hessian.setSize(m_dim*noip);
		hessian.setConstant(0);
		for (int i=0; i<noip; i++)
			for (int j=0; j<m_stiffMatrix.m_snoe.m_data[m_index[i]]; j++){
				// A column that maps to -1 through m_invIndex is skipped, so that Hessian entry
				// stays zero.
				int jPos=m_invIndex[m_stiffMatrix.m_sindx[m_index[i]].m_data[j]];
				if (jPos == -1)
					continue;
				if (i==0 && jPos==0)
					PsDebug.notify("(i==0 && jPos==0)");
				// Each scalar stiffness entry goes into the k-th coordinate slot of its block;
				// with m_dim=3, i=1 and jPos=0, the entry lands at [3][0], [4][1] and [5][2].
				for (int k=0; k<m_dim; k++)
					hessian.m_data[i*m_dim+k][jPos*m_dim+k]
						=m_stiffMatrix.m_stiff[m_index[i]].m_data[j];
			}
		return hessian;
	}

}
