/*
 * Finds, for each start position in x, the point that mean-shift iteration over pts settles on. A
 * kd-tree built on pts answers the k-nearest-neighbour queries, and each neighbour gets a Gaussian
 * weight of bandwidth h. Each start moves to the weighted mean of its neighbourhood until the move
 * falls below the accuracy constant. The resulting modes closer than 0.001 are then merged, so
 * fewer vertices than starts may come back.
 */
package devEZ.tools;

import dev.util.kdtree.PuKdTree;

import jv.geom.PgPointSet;
import jv.geom.PuCleanMesh;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class MeanShift {

	public static PgPointSet determineMeanShift(PgPointSet pts, PdVector[] x, double h, int k, double eps) {
		int dim = x[0].getSize();
		PgPointSet modes = new PgPointSet(dim);

		// generate kd-tree
		PuKdTree kdt = new PuKdTree(pts);

		for (PdVector p : x) { // for each point we compute the respective mode

			// Compute mean shift for x
			boolean changes = true;
			PdVector old_mean = PdVector.copyNew(p);
			PdVector mean = new PdVector(dim);

			while (changes) { // check old mean vs mean
				PiVector nhd = kdt.getNearestNeighbors(old_mean, k, eps);

				// compute weighted mean
				double denominator = 0;
				mean = new PdVector(dim);
				for (int j : nhd.m_data) {
					double factor = kernel(PdVector.subNew(pts.getVertex(j), old_mean), h);
					denominator += factor;
					PdVector temp = PdVector.copyNew(pts.getVertex(j));
					temp.multScalar(factor);
					mean.add(temp);
				}
				// With no neighbours, or with every weight underflowing to zero, the previous
				// position is kept instead of dividing by zero.
				if (denominator > 0) {
					mean.multScalar(1. / denominator);
				} else {
					mean = PdVector.copyNew(old_mean);
				}

				// check whether changes occur
				if (PdVector.subNew(old_mean, mean).length() < C.ACCURACY || nhd.getSize() == 0) {
					changes = false;
				} else {
					old_mean = PdVector.copyNew(mean);
				}
			}

			modes.addVertex(mean);
		}

		PuCleanMesh.identifyVertices(modes, 0.001);

		return modes;
	}

	// Gaussian kernel
	private static double kernel(PdVector diff, double h) {
		double dist = diff.length();

		return Math.exp(-dist * dist / (h * h));
	}

}
