package brariZo.energy;

import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometry;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnEnergy;

/** Spring energy: sum of squared deviations of edge lengths from their rest lengths.
 */
public class PnSpringEnergy extends PnEnergy implements PnPhysicalEnergy_If {
	
	/** Pointer to associated physical geometry. */
	protected PgPhysicalElementSet m_geom;
	
	/** Dimension of the affine space. */
	protected int m_dim;

	/** Number of edges.  */
	protected int m_numEdges;

	/** Temporary storage of an edge vector. */
	private PdVector m_vec;

	/** Default constructor. */
	public PnSpringEnergy() {
		setName("Spring Energy");
		m_dim = 0;
		m_geom = null;
		if (getClass() == PnSpringEnergy.class)
		init();
	}
	
	/** Initialization. */
	public void init(){
		super.init();
	}

	/**  Select a domain component as in energy function. */
	public boolean setSurface(PgElementSet domain, PgElementSet surface){
		if (!super.setSurface(domain, surface))
			return false;
		// If createPhysical yields null, this method still returns true and eval then returns 0.
		m_geom = PgPhysicalElementSet.createPhysical(surface);
		if (m_geom != null) {
			int dim = m_geom.m_dim;
			// m_vec is reallocated only when the dimension changes.
			if (m_dim != dim) {
				m_dim = dim;
				m_vec = new PdVector(m_dim);
			}
			// eval uses this cached count, while evalGradient reads it afresh.
			m_numEdges 	= m_geom.getNumStoredEdges();
		}
		return true;
	}

 	/**   Set the reference geometry for this energy object.
  	*   This allows to use different reference geometries for the coordinate vector and the energy evaluation
    *  @param geom reference geometry.
    */
	public boolean setPhysicalGeometry(PgPhysicalGeometry geom){
		if (geom == null){
			PsDebug.warning("Missing geometry argument: geom"); 
			return false;
		}
		if (!(geom instanceof PgPhysicalElementSet)) {
			PsDebug.warning("Geometry must derive from PgPhysicalElementSet"); 
			return false;
		}
		m_geom = (PgPhysicalElementSet)geom;
		if (m_geom != null) {
			int dim = geom.m_geometry.getDimOfVectors();
			if (m_dim != dim) {
				m_dim = dim;
				m_vec = new PdVector(m_dim);
			}
			m_numEdges 	= ((PgPhysicalElementSet)geom).getNumStoredEdges();
		}
		return true;
	}

	public void initSurface(PgElementSet domain, PgElementSet surface) {
	}
	
	/**   Get value of energy scalar function.
	 */
	public double eval(PdVector coord) {
		if (m_geom == null || coord == null)
			return 0.;
		double energy		= 0;
		PiVector[] edges 	= m_geom.getStoredEdges();
		for (int i = 0; i < m_numEdges; i++){
			// Get vertex indices.
			int indexI = m_dim * edges[i].getEntry(0);
			int indexJ = m_dim * edges[i].getEntry(1); 
			// Compute mesh edge length.
			double distance = 0;
			for (int j =0; j < m_dim; j++){
				// Holds one coordinate difference; its square is accumulated.
				double sqrDistance = coord.m_data[indexI + j] - coord.m_data[indexJ + j];
				distance += sqrDistance * sqrDistance;
			}
			// Deviation from the rest length. Example: rest length 1 and current length 2 add (2 -
			// 1)^2 = 1.
			distance  = Math.sqrt(distance) - m_geom.getEdgeLength(i);
			energy   += distance * distance;
		 }
		return energy;
	}

	/**  Get gradient vector of energy function.
    */
	public PdVector evalGradient(PdVector coord, PdVector gradient) {
		if(m_geom == null || coord == null) {
			return null;
		}
		if (gradient == null)
			gradient = new PdVector(m_dim*m_geom.m_geometry.getNumVertices());
		// Contributions are summed over edges, so the vector is cleared first.
		gradient.setConstant(0.);
		PiVector[] edges 	= m_geom.getStoredEdges();
		int numEdges		= m_geom.getNumStoredEdges();
		for (int i = 0; i < numEdges; i++){
			// Get vertex indices.
			int indexI = m_dim * edges[i].getEntry(0);
			int indexJ = m_dim * edges[i].getEntry(1); 
			for (int j = 0; j < m_dim;j++)
				m_vec.m_data[j] = coord.m_data[indexJ + j] - coord.m_data[indexI + j];
			// A zero-length edge has no direction, so it contributes nothing.
			if (m_vec.length() != 0.) {
				double f = 2.*(1. - m_geom.getEdgeLength(i)/m_vec.length());
				for (int j = 0; j < m_dim;j++){
					gradient.m_data[indexI + j] -= f * m_vec.m_data[j];
					gradient.m_data[indexJ + j] += f * m_vec.m_data[j];
				}
			}
		}
		return gradient;
	}
	
	/**  Get Hessian matrix of energy function.
    */
	public  PdMatrix evalHessian(PdMatrix hessian){
		return hessian;
	}
}
