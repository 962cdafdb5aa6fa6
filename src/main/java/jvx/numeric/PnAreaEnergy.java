package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 *	This class implements an energy which measures the conformal area, i.e.,
 *  the integral over grad u^2.
 *
 */

public class PnAreaEnergy extends PnEnergy
{
	
// Constructor:
	/**
	 * Creates a PnAreaEnergy.
	 */
	public PnAreaEnergy()
	{
		super ();
		// Subclasses are expected to call init themselves.
		if (getClass() == PnAreaEnergy.class)
			init (); 
	}
	
// Initialization:
	/**
	 * Initialize the energies local variables.
	 */
	public void init() 
	{	
		super.init();
	}
	/**
	 * Created helping structures from the surface.
	 * @param domain domain geometry, may be null 
	 * @param surface surface geometry
	 */							
	public void initSurface(PgElementSet domain, PgElementSet surface)
	{
		// m_stiffMatrix is created only by setSurface, so that must be called first.
		if (m_stiffMatrix == null) {
			PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
			return;
		}
		// Call parent.
		super.initSurface (domain, surface);
		// Build stiffness matrix.
		m_stiffMatrix.init(surface);
	}

	/**
	 * Copy coord values into the surface vertices and rebuild the stiffness matrix.
	 */
private void initStiff (PdVector coord)
	{
		if (m_surface == null)
			return;
		PdVector[] vertex = m_surface.getVertices();
		int ipos = 0;
		for (int i = 0; i < m_nop; i++) {
			for (int k = 0; k < m_dim; k++)
			{
				// This overwrites the surface vertex positions with coord, m_dim values per vertex
				// for m_nop vertices.
				vertex[i].m_data[k] = coord.m_data[ipos++];
			}
		}
		// The stiffness matrix depends on vertex positions, so it is rebuilt after every copy.
		m_stiffMatrix.init (m_surface);
	}
// Methods:

	/**
	 * Set the surface for this class.
 	 * @param domain domain geometry, may be null
	 * @param surface surface geometry
	 */
 	public boolean setSurface(PgElementSet domain, PgElementSet surface)
	{
		if (surface == null) {
			PsDebug.warning("missing surface geometry.");
			return false;
		}
		// Call parent.
		if  (!super.setSurface(domain,  surface))
			return false;
		// Check conformality and types.
		if  ((m_domain != null) && (m_domain.isConforming() != m_surface.isConforming()))
		{
			// Check conformality.
			PsDebug.error("domain and surface have different conformality",this);
			return false;
		}
		if  ((m_domain != null) && (m_domain.getDimOfElements() != 3))
		{
			PsDebug.warning ("domain="+m_domain.getName()+" not triangulated");
			PgElementSet.triangulate (m_domain);
		}
		// If surface has wrong dimension triangulate it.
		if (m_surface.getDimOfElements() != 3)
		{
			PsDebug.warning ("surface="+m_surface.getName()+" not triangulated");
			PgElementSet.triangulate (m_surface);
		}
		// Set stiffness matrix.
		if (m_surface.isConforming())
			m_stiffMatrix = new PnStiffDiriConforming (m_surface);
		else
			m_stiffMatrix = new PnStiffDiriNonConforming (m_surface);
		return true;
	}

 	/**
	 * Evaluate the energy itself.
	 * @param coord coordinate values of vertices
	 * @return energy value 
	 */
	public double eval(PdVector coord)
	{
		// Vertices and stiffness are refreshed from coord before the parent evaluates.
		initStiff (coord);
		return super.eval (coord);
	}
	/**
	 * Evaluate the gradient of the energy functional.
	 * @param coord coordinate values of vertices
	 * @param gradient preallocated gradient
	 * @return the gradient of the energy functional
	 */
	public PdVector evalGradient(PdVector coord, PdVector gradient)
	{
		initStiff (coord);
		return super.evalGradient(coord, gradient);
	}
	 /**
	  * Evaluate the hessian matrix of the energy functional.
	  * @param hessian preallocated hessian matrix
	  * @return hessian matrix
	  */
	public PdMatrix evalHessian(PdMatrix hessian)
	{
		PsDebug.notify ("called");
		if (hessian == null)
			hessian = new PdMatrix ();
		// Get size of hessian, and allocate.
		int noip = m_index.length;
		// The matrix is square, with m_dim rows per index entry.
		hessian.setSize(m_dim*noip);
		hessian.setConstant(0.);

		// Compute Hessian matrix over all edges.
		PdVector[] vertex = m_surface.getVertices();
		PiVector[] element = m_surface.getElements();
		m_surface.makeElementNormals();
		PdVector[] elementNormal = m_surface.getElementNormals();
		int noe = m_surface.getNumElements();
		double[] ctg = new double[3];
		PdVector[] Jedge = PdVector.realloc (null, 3, m_dim);
		PdVector[] edge  = PdVector.realloc (null, 3, m_dim);
		PdMatrix nor = new PdMatrix (m_dim);
		PdMatrix c_Jc = new PdMatrix (m_dim);
		PdMatrix Jc_c = new PdMatrix (m_dim);
		for (int elemInd = 0; elemInd < noe; elemInd++)
		{
			// Get vertices of element.
			int[] elem = element[elemInd].m_data;
			// Compute cotangents for each angle.
			PuVectorGeom.ctg (ctg, vertex[elem[0]], vertex[elem[1]], vertex[elem[2]]);
			// Get the normal vectors for each element.
			nor.adjoint (elementNormal[elemInd]);
			// Compute edges.
			int k;
			for (k = 0; k < 3; k++) {
				edge[k].sub (vertex[elem[(k+2)%3]], vertex[elem[(k+1)%3]]);
			}
			// Compute the tangent vectors.
			for (k = 0; k < 3; k++)	{
				Jedge[k].blend (ctg[(k+1)%3], edge[(k+1)%3], -ctg[(k+2)%3], edge[(k+2)%3]);
			}
			// Normalize edge tangents.
			for (k = 0; k < 3; k++) {
				// Normalization must follow the blend, which needs the unnormalized edges.
				edge[k].normalize();
				Jedge[k].normalize();
			}
			// Compute the six submatrices associated with each element.
			for (k = 0; k < 3; k++)
			{
				// Add outer product Nor*Nor
				if (m_bUseConstrainMatrix || !vertex[elem[k]].hasTag(14))
				{
					int i = m_dim * m_invIndex[elem[k]];
					// An out-of-range index stops the assembly and returns a partially filled
					// hessian.
					if (i < 0 || i > 3* noip+2)
					{
						PsDebug.warning("index out of range: i=" + i);
						return hessian;
					}
					for (int m = 0; m < m_dim; m++) {
						for (int n = 0; n < m_dim; n++) {
							// The diagonal block for vertex k is weighted by
							// (ctg[k+1]+ctg[k+2])/2.
							hessian.m_data[i+m][i+n]+=(ctg[(k+1)%3]+ctg[(k+2)%3])*nor.m_data[m][n]/2.;
						}
					}
				}
				// Add outer product rotNor*Nor
				if (!m_bUseConstrainMatrix
					  && (vertex[elem[(k+2)%3]].hasTag(14)
							  || vertex[elem[(k+1)%3]].hasTag(14)))
					continue;
				// Edges w.r.t. global indexing of vertice.
				c_Jc.adjoint(edge[k],Jedge[k]);
				Jc_c.adjoint(Jedge[k],edge[k]);
				int i = m_dim * m_invIndex[elem[(k+2)%3]];
				int j = m_dim * m_invIndex[elem[(k+1)%3]];
				if (i < 0 || i > m_dim*noip+m_dim-1 || j < 0 || j > m_dim*noip+m_dim-1)
				{
					PsDebug.notify("index out of range: i=" + i + ", j=" + j);
					return hessian;
				}
				// Add matrix entries.
				for (int m = 0; m < m_dim; m++) {
					for (int n = 0; n < m_dim; n++) {
						// Blocks (i,j) and (j,i) share the -ctg[k]*nor part, and their c_Jc-Jc_c
						// parts have opposite signs.
						hessian.m_data[i+m][j+n]+=(-c_Jc.m_data[m][n]+Jc_c.m_data[m][n]-
															ctg[k]*nor.m_data[m][n])/2.;
						hessian.m_data[j+m][i+n]+=( c_Jc.m_data[m][n]-Jc_c.m_data[m][n]-
															ctg[k]*nor.m_data[m][n])/2.;
					}
				}
			}
		}
		return hessian;
	}
}
