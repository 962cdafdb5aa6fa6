package jvx.geom;

import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

public class PnEvolve {
	/** Offset along vertex normal. */
	public static final int OFFSET_VERTEX_NORMAL	= 2;
	/** Offset along vector field. */
	public static final int OFFSET_VERTEX_VECTOR	= 4;
	/** Offset along mean curvature at vertices. */
	public static final int OFFSET_MEAN_CURVATURE	= 8;
	/** Offset along Gauss curvature at vertices. */
	public static final int OFFSET_GAUSS_CURVATURE	= 16;
	
	/** 
	 * Evolve point set along vertex normals for distance dist.
	 * Vertex normals are computed, if originally missing.
	 * @param geom PgPointSet, point set to evolve parallel.
	 * @param dist double, parallel distance.
	 * @return boolean indicating correct execution.
	 */
	public static boolean
	evolveParallel(PgPointSet geom, double dist) {
		if (!geom.hasVertexNormals())
			geom.makeVertexNormals();
		PdVector dir[] = geom.getVertexNormals();
		// makeVertexNormals may still leave no normals; then nothing is moved.
		if (dir == null) {
			PsDebug.warning("missing vertex normals");
			return false;
		}
		evolve(geom.getNumVertices(), geom.getVertices(), dir, dist);
		return true;
	}

	/** 
	 * Evolve point set along selected vector field for distance dist.
	 * Vector field must be vertex based.
	 * @param geom PgPointSet, point set to evolve along selected vector field.
	 * @param dist double, parallel distance.
	 * @return boolean indicating correct execution.
	 */
	public static boolean
	evolveVectorField(PgPointSet geom, double dist) {
		if (geom.getNumVectorFields() < 1) {
			PsDebug.warning("missing vector field.");
			return false;
		}
		PgVectorField vf = geom.getSelectedVectorField();
		if (vf == null) {
			PsDebug.warning("missing selected vector field, taking first vf.");
			vf = geom.getVectorField(0);
		}
		if (vf == null) {
			PsDebug.warning("missing vector field");
			return false;
		}
		// 0 denotes a vertex based vector field
		if (vf.getBasedOn() != 0) {
			PsDebug.warning("vector field is not vertex based.");
			return false;
		}
		// The field must hold at least one vector per vertex.
		PdVector dir[] = vf.getVectors();
		evolve(geom.getNumVertices(), geom.getVertices(), dir, dist);
		return true;
	}

	/** 
	 * Evolve vertices along given directions for distance dist.
	 * @param len int, length of arrays, must be equal.
	 * @param vertex PdVector[], vertex coordinates.
	 * @param dir PdVector[], evolution direction per vertex.
	 * @param dist double, time.
	 */
	private static void
	evolve(int len, PdVector[] vertex, PdVector[] dir, double dist) {
		// Vertices are moved in place by dist times their direction, so a negative dist moves
		// against it; dir needs at least len entries.
		for (int i = 0; i < len; i++)
			vertex[i].blendBase(vertex[i], dist, dir[i]);
	}
}
