package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/* Class for Hodge decomposition by computation of a scalar potential Q
 * using the dirichlet energy, where the gradient of Q is the projection of
 * the given vector field m_vf onto the gradient space.
 */
public class PnHodgeW extends PnDiriEnergy {

	protected PgVectorField m_vf;

	protected PdVector[][] m_JgradFi; // gradients for each vertex Fi
									  // in each triangle per triangle
	protected PdVector m_areas = new PdVector(0) ;
	
	// Indices for boundary vertices on which vector field is zero.
	protected PiVector m_bndInd;
	
	/**
	 * init() runs only for the exact class. A subclass constructor calls it itself, so it never
	 * runs twice on a half-built subclass.
	 */
	public PnHodgeW() {
		if(getClass() == PnHodgeW.class) {
			init();
		}
	}


	/**
	 * Get numerical data structures after cloning.
	 */
	public void init() {
		super.init();
	}

	/**
	 * Initialize the Solver for given Domain and Surface.
	 * Requires a previous call of setSurface().
	 */
	public void initSurface(PgElementSet domain, PgElementSet geom) {
		// m_stiffMatrix is created by setSurface(). Without it the call only warns and the solver
		// is left uninitialized.
		if (m_stiffMatrix==null) {
			PsDebug.warning("Missing m_stiffMatrix, call setSurface before.");
			return;
		}
		super.initSurface(domain, geom);
	}
	
	/** 
	 * Set the specified element set and geometry. 
	 * This method sets up the superclass, computes the gradients of the
	 * vertex basis functions per triangle and collects the indices of
	 * the constraint (boundary) vertices.
	 * @param domain PgElementSet with which the solver will be initialized.
	 * @param geom PgElementSet the geometry on which the solver will work on.
	 */ 
	public boolean setSurface(PgElementSet domain, PgElementSet geom) {
		// The superclass must run first: m_nop, m_noiv and m_invIndex are read below to collect
		// the boundary vertices.
		super.setSurface(domain, geom);
		int noe = domain.getNumElements();
		int dim = domain.getDimOfVertices();

	  // Query Size of JgradFi, realloc if nescessary.
 		if(m_JgradFi==null || m_JgradFi.length != noe) { 
			// Storage is rebuilt only when the element count changes. Each triangle holds 3
			// vectors of size dim, one per corner.
			m_JgradFi = new PdVector[noe][];
			for(int i=0; i<noe; i++) {
				m_JgradFi[i] = PdVector.realloc(null, 3, dim);
			}
		}
		
		// compute Gradients and copy to m_JgradFi 
		computeJGradients();

	  // There is one slot per vertex with m_invIndex == -1. The loop below fills exactly
	  // m_nop-m_noiv of them in ascending vertex order.
	  m_bndInd = new PiVector(m_nop-m_noiv);

	  int ind = 0;
    for (int i = 0; i < m_nop; i++) {
      if(m_invIndex[i] == -1) {
        m_bndInd.setEntry(ind, i);
        ind ++;
    	}
    }
    return true;
	}


	/** set vectorfield to be projected onto gradient space */
	public void setVectorField(PgVectorField vector) {
		m_vf = vector;
	}
	
	
/**
 * For corner k, the vector is the edge between the other two corners scaled by -1/(2*area).
 * Example: for (0,0),(1,0),(0,1) the area is 0.5, so for k=0 the edge (-1,1) becomes (1,-1).
 */
protected void computeJGradients() {

  if(m_domain==null) {
    PsDebug.warning("Missing domain.");
    return;
  }
  // ----------------------------------------------------------------
  // compute the area of each triangle and the gradient of each vertex
  // basis function, given by the opposite edge scaled with -1/(2*area)
  // ----------------------------------------------------------------
	int noe = m_domain.getNumElements();
  PiVector [] element = m_domain.getElements();
  PdVector [] vertex = m_domain.getVertices();

	m_areas.setSize(noe);

	for(int i=0; i<noe; i++) {
		int [] elem = element[i].m_data;
		// A zero-area triangle makes the scale factor infinite, and its gradients are then not
		// finite.
		double area = m_domain.getAreaOfElement(i); 
		m_areas.setEntry(i, area);

		for(int k=0; k<3; k++) {
			// (k+1)%3 and (k+2)%3 select the two corners that are not k, i.e. the edge opposite
			// corner k.
			m_JgradFi[i][k].sub(vertex[elem[(k+2)%3]], vertex[elem[(k+1)%3]]);
			m_JgradFi[i][k].multScalar(-1./(2.*area));
		}	
	}
} // end computeJGradients()


/**
 * The energy is the Dirichlet part minus the area-weighted integral of <grad u, v>. With no vector
 * field it returns the Dirichlet part alone.
 */
public double eval(PdVector x) {
  if(m_vf==null)
    return super.eval(x);

	double energy = super.eval(x);

	int noe = m_domain.getNumElements();
  PiVector [] element = m_domain.getElements();
	PdVector[] vectors = m_vf.getVectors();

	int dim = m_domain.getDimOfVertices();
	PdVector gradU = new PdVector(dim);

	// If the vectors do not match one per element, only the Dirichlet energy is returned.
	if(vectors==null || vectors.length!=noe)
		return energy;

	for(int i=0; i<noe; i++) {
		gradU.setConstant(0.);
		for(int j=0; j<3; j++) { // Loop over vertices
			int vInd = element[i].m_data[j];
			for(int k=0; k<dim; k++) {
				// Only the first component of each vertex block (stride m_dim) is read, so u is
				// treated as scalar per vertex.
				gradU.m_data[k] += x.m_data[m_dim*vInd]*m_JgradFi[i][j].m_data[k];
			}
		}
		double area = m_areas.getEntry(i);
		energy -= PdVector.dot(gradU, vectors[i])*area;
	}
	
	return energy;
}

/**
 * Get gradient of energy function. Compute the gradient on all vertices.
 * 
 * @param X vertex data used to evaluate gradient
 * @param V vertex value array to store resulting gradient.
 * @return the resulting gradient
 */
public PdVector evalGradient(PdVector X, PdVector V) {
	// The superclass gradient comes first; the vector-field term is then subtracted from it.
	V = super.evalGradient(X, V);

  if(m_vf==null)
    return V;

	PdVector[] vectors = m_vf.getVectors();
  int noe = m_domain.getNumElements();
	if(vectors!=null && vectors.length==noe) {
		PiVector [] element = m_domain.getElements();
		for(int i=0; i<noe; i++) {
			int [] elem = element[i].m_data;
			double area = m_areas.getEntry(i);
			for(int j=0; j<3; j++) 
				V.m_data[m_dim*elem[j]] -= PdVector.dot(m_JgradFi[i][j] , vectors[i])*area;
		}
	}
  
  // Zeroing the entries at boundary vertices keeps them fixed during minimization. This needs
  // m_bndInd from setSurface().
  if (m_bZeroGradient) {
	  int num = m_bndInd.getSize();
	  
	  for (int i = 0; i < num; i++) {
	  	int l = m_dim*m_bndInd.getEntry(i);
	  	for (int k = 0; k < m_dim; k++) {
	  		V.m_data[l+k] = 0;
	  	}
	  }
  }
	return V;
}

/**
 * This returns the internal array itself, so changes by callers affect later eval calls.
 */
public PdVector[][] getJGradFi() { 
	return m_JgradFi; 
}
}
