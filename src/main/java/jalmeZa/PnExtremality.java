package jalmeZa;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Extremalities of the principal curvatures on a triangle mesh: the extremality of direction k
 * at a vertex is the derivative of the principal curvature k along its principal direction k.
 * Feature lines are the zero crossings of the extremalities.
 */
public class PnExtremality {

	/**
	 * Compute the extremalities of both principal directions. The curvature values are taken as
	 * piecewise linear functions; their gradient at a vertex is the area weighted mean of the
	 * gradients on the adjacent triangles.
	 * @param geom triangle mesh.
	 * @param pcVal principal curvature values, pcVal[k] with one entry per vertex.
	 * @param pcDir principal directions, pcDir[k][vertex].
	 * @param extremalities two vectors of one entry per vertex, allocated if too small.
	 * @return extremalities, extremalities[k] of direction k.
	 */
	public static PdVector[] getExtremalities(PgElementSet geom, PdVector[] pcVal, PdVector[][] pcDir,
															PdVector[] extremalities) {
		int nov = geom.getNumVertices();
		extremalities = PdVector.realloc(extremalities, 2, nov);
		PdVector[] vert = geom.getVertices();
		PiVector[] elem = geom.getElements();
		int noe = geom.getNumElements();
		for (int k = 0; k < 2; k++) {
			PdVector[] grad = PdVector.realloc(null, nov, 3);
			double[] area = new double[nov];
			PdVector e1 = new PdVector(3), e2 = new PdVector(3), normal = new PdVector(3);
			PdVector g = new PdVector(3), edge = new PdVector(3), h = new PdVector(3);
			for (int i = 0; i < noe; i++) {
				int[] v = elem[i].m_data;
				e1.sub(vert[v[1]], vert[v[0]]);
				e2.sub(vert[v[2]], vert[v[0]]);
				normal.cross(e1, e2);
				double twiceArea = normal.length();
				if (twiceArea == 0.)
					continue;
				normal.multScalar(1. / twiceArea);
				// Gradient of the linear function: sum of f_j * (n x opposite edge) / (2 * area).
				g.setConstant(0.);
				for (int j = 0; j < 3; j++) {
					edge.sub(vert[v[(j + 2) % 3]], vert[v[(j + 1) % 3]]);
					h.cross(normal, edge);
					g.add(pcVal[k].m_data[v[j]] / twiceArea, h);
				}
				for (int j = 0; j < 3; j++) {
					grad[v[j]].add(twiceArea, g);
					area[v[j]] += twiceArea;
				}
			}
			for (int i = 0; i < nov; i++)
				extremalities[k].m_data[i] = (area[i] == 0.) ? 0. : PdVector.dot(grad[i], pcDir[k][i]) / area[i];
		}
		return extremalities;
	}

	/**
	 * Smooth an extremality by explicit diffusion steps along the mesh edges.
	 * @param extremality values per vertex, smoothed in place.
	 * @param pcDir principal directions the extremality belongs to.
	 * @param geom triangle mesh.
	 * @param stepSize relative step size, 1 moves a value onto the mean of its neighbours.
	 * @param numSteps number of steps.
	 * @param bOriented if true a neighbour value counts negated where its principal direction
	 *        points against the direction at the vertex, since the extremality changes sign with
	 *        the direction.
	 */
	public static void smoothExtremality(PdVector extremality, PdVector[] pcDir, PgElementSet geom,
													 double stepSize, int numSteps, boolean bOriented) {
		smoothExtremality(extremality, null, pcDir, geom, stepSize, numSteps, bOriented);
	}

	/**
	 * Smooth an extremality by explicit diffusion steps along the mesh edges, each vertex by its
	 * weight: weight 0 keeps the value, weight 1 smoothes fully.
	 * @param weight weight per vertex, or null for weight 1 everywhere.
	 * @see #smoothExtremality(PdVector, PdVector[], PgElementSet, double, int, boolean)
	 */
	public static void smoothExtremality(PdVector extremality, PdVector weight, PdVector[] pcDir,
													 PgElementSet geom, double stepSize, int numSteps, boolean bOriented) {
		int nov = geom.getNumVertices();
		PiVector[] elem = geom.getElements();
		int noe = geom.getNumElements();
		double[] sum = new double[nov];
		double[] num = new double[nov];
		for (int s = 0; s < numSteps; s++) {
			java.util.Arrays.fill(sum, 0.);
			java.util.Arrays.fill(num, 0.);
			for (int i = 0; i < noe; i++) {
				int[] v = elem[i].m_data;
				int size = elem[i].getSize();
				for (int j = 0; j < size; j++) {
					int a = v[j], b = v[(j + 1) % size];
					double sign = (bOriented && PdVector.dot(pcDir[a], pcDir[b]) < 0.) ? -1. : 1.;
					sum[a] += sign * extremality.m_data[b];
					sum[b] += sign * extremality.m_data[a];
					num[a]++;
					num[b]++;
				}
			}
			for (int i = 0; i < nov; i++) {
				if (num[i] == 0.)
					continue;
				double w = (weight == null) ? 1. : weight.m_data[i];
				extremality.m_data[i] += w * stepSize * (sum[i] / num[i] - extremality.m_data[i]);
			}
		}
	}
}
