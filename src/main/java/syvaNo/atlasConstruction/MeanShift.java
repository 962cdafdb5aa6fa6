/*
 * Finds density modes of a point cloud by mean shift. Each start point repeatedly moves to the
 * Gaussian-weighted mean of its nearest cloud neighbours until it stops moving. The end points are
 * then gathered, and those lying within 1e-4 of each other are merged.
 */
package syvaNo.atlasConstruction;

import dev.util.kdtree.PuKdTree;

import jv.geom.PgPointSet;
import jv.geom.PuCleanMesh;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class MeanShift {
	
	public static PgPointSet determineMeanShift(PgPointSet pts, PdVector[] x, double h, int numNeighbours, double epsilon) {
		int dim = x[0].getSize();
		PgPointSet modes = new PgPointSet(dim);
		PuKdTree kdt = new PuKdTree(pts);		
		for (PdVector p : x) {
			boolean changes = true;
			PdVector oldMean = PdVector.copyNew(p);
			PdVector mean = new PdVector(dim);
			PiVector nhd;
			while(changes) {
				nhd = kdt.getNearestNeighbors(oldMean, numNeighbours, epsilon);
				double denominator = 0.0;
				mean = new PdVector(dim);
				for (int j: nhd.m_data) {
					double factor = kernel(PdVector.subNew(pts.getVertex(j), oldMean), h);
					denominator += factor;
					PdVector temp = PdVector.copyNew(pts.getVertex(j));
					temp.multScalar(factor);
					mean.add(temp);
				}
				// With no neighbours or all weights zero, the point stays put and the loop ends.
				if (denominator > 0)
					mean.multScalar(1.0/denominator);
				else
					mean = PdVector.copyNew(oldMean);
				if (PdVector.subNew(oldMean, mean).length() < 0.0001 || nhd.getSize() == 0) {
					changes = false;
				} else {
					oldMean = PdVector.copyNew(mean);
				}
			}
			modes.addVertex(mean);
			
		}
		double tol = 0.0001;
		PuCleanMesh.identifyVertices(modes, tol);
		return modes;
	}
	
	private static double kernel(PdVector diff, double h) {
		double dist = diff.length();
		// A Gaussian weight: a distance of h gives exp(-1), about 0.37.
		return Math.exp(-dist*dist/(h*h));
	}
}
