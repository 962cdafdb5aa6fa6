package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwBary;

/**
 * PnVertexRKIgnoreDirection generates curves almost parallel to a
 * given field of vertex vectors, ignoring the orientation of the vectors.
 * 
 * This class implements Runge Kutta for vector constrained 
 * barycentric curves. The vectors of the field are projected onto the
 * elements of the computational triangulation of this class.
 */
public class PnVertexRKIgnoreDirection extends PnGeodesicRK {

	/**	vector field to transport the direction with */
	protected PdBaryDir[][] m_vec;

	/** 
	 * constructs an object on the given geometry, which must be a triangulation.
	 */
	public PnVertexRKIgnoreDirection(PgElementSet geom) {
		super(geom);
		if (geom.getDimOfElements() != 3)
			throw new IllegalArgumentException("geometry is no triangulation");
		m_vec = null;
	}

	/**
	 * sets given vector field as the one to be transported with. This field
	 * has to be in the same triangulation as the m_geom.
	 */
	public void setVectorField(PdBaryDir[][] vec) {
		m_vec = vec;
	}

	/**
	 * sets vector field for transport
	 */
	public void setVectorField(PgVectorField vec) {
		int num = vec.getNumVectors();
		int numelem = m_geom.getNumElements();
		// One direction slot per element corner; a corner whose vertex index is not below the
		// field's vector count is never projected and keeps its freshly constructed value.
		m_vec = new PdBaryDir[numelem][3];
		PdVector[] vectors = vec.getVectors();
		PiVector[] elems = m_geom.getElements();
		PdVector vector = new PdVector(m_geom.getDimOfVertices());
		for (int i = 0; i < numelem; i++) {
			int s = elems[i].getSize();
			for (int j = 0; j < s; j++) {
				int index = elems[i].m_data[j];
				m_vec[i][j] = new PdBaryDir(3);
				if (index < num) {
					vector.copy(vectors[index]);
					// orient the vector like the one at the first vertex of the element
					if (j > 0
							&& PdVector.dot(vectors[elems[i].m_data[0]], vector) < 0.)
						vector.multScalar(-1.);
					PwBary.projectOntoElement(m_geom, i, vector, m_vec[i][j]);
				}
			}
		}
	}

	public void eval(int elemInd, PdBary bary, PdBaryDir out) {
		out.setSize(3);
		// Holds the incoming direction before out is overwritten. It is the reference the result
		// is aligned with further below.
		PdBaryDir tmp = PdBaryDir.copyNew(out);
		for (int j = 0; j < 3; j++) {
			out.m_data[j] = 0.;
			for (int i = 0; i < 3; i++) {
				// Linear interpolation of the three corner directions, weighted by the barycentric
				// coordinates.
				out.m_data[j] += bary.m_data[i] * m_vec[elemInd][i].m_data[j];
			}
		}
		if (m_bInvert) {
			for (int i = 0; i < 3; i++)
				out.m_data[i] = -out.m_data[i];
		}
		// ensure closeness to tmp:
		boolean negScalar = PwBary.scalar(m_geom, elemInd, tmp, out, false) < 0;
		if (negScalar) {
			for (int i = 0; i < 3; i++)
				out.m_data[i] = -out.m_data[i];
		}

	}
}
