package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwBary;

/**
 * This class provides numerical integration of tangent vectors on
 * surfaces using Runge Kutta. 
 * By default the tangent vector holds for the forward direction.
 */

public class PnVertexRK extends PnGeodesicRK {
	
// Instance variables: ---------------
	
	protected PdBaryDir[][] m_vec;
		
// Constructors: ---------------------

	public PnVertexRK (PgElementSet geom) {
		super(geom);
		// Only triangles are accepted, since eval reads exactly three vertex vectors.
		if (geom.getDimOfElements() != 3) {
			throw new IllegalArgumentException("geometry is no triangulation");
		}
		m_vec = null;
	}
	
	
// Methods: --------------------------

	/** 
	 * Set vector field directly. 
	 */
	public void setVectorField(PdBaryDir[][]vec) {
		// The array is stored, not copied; m_vec[e][j] is the vector at local vertex j of element
		// e.
		m_vec = vec;
	}
	
	/**
	 * Set vector field from PgVectorField. A projection to the elements 
	 * is necessary first.
	 */
	public void setVectorField(PgVectorField vec) {
		int novc = vec.getNumVectors();
		int noe	 = m_geom.getNumElements();
		m_vec = new PdBaryDir[noe][3];
		PdVector[] vector	= vec.getVectors();
		PiVector[] element	= m_geom.getElements();
		for (int i = 0; i < noe; i++) {
			int len = element[i].getSize();
			for (int j = 0; j < len; j++) {
				int ind = element[i].getEntry(j);
				// Vertices without a vector keep the zero vector, since eval needs all three of an
				// element.
				m_vec[i][j] = new PdBaryDir(3);
				if (ind < novc) {
					PwBary.projectOntoElement(m_geom, i, vector[ind], m_vec[i][j]);
				}
			}
		}
	}
	
	/**
	 * Evaluate vector output values at each element bary coordinate.
	 */
	public void eval(int elemInd, PdBary bary, PdBaryDir out) {
		if (bary == null) {
			PsDebug.warning("missing bary parameter");
			return;
		}
		if (out == null) {
			PsDebug.warning("missing output parameter");
			return;
		}
		// The vertex vectors are blended with the barycentric weights, so bary (1,0,0) gives v[0];
		// m_bInvert negates the result.
		PdBaryDir[] v = m_vec[elemInd];
		for (int j = 0; j < 3; j++) {
			out.m_data[j] = 0;
			for (int i = 0; i < 3; i++) {
				out.m_data[j] += bary.m_data[i]*v[i].m_data[j];
			}
		}
		if (m_bInvert) {
			for (int i = 0; i < 3; i++) {
				out.m_data[i] = -out.m_data[i];
			}
		}
	}
	
}
