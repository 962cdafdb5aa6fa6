/*
 * For every ordered pair of point sets, stores in errors[j][i] the mean squared distance from each
 * vertex of set j to its nearest vertex in set i, found through a kd-tree built on set i; the
 * diagonal is zero and the matrix is generally not symmetric.
 */
package dev.numeric;

import dev.util.kdtree.PuKdTree;

import jv.geom.PgPointSet;
import jv.vecmath.PiVector;

public class PnMeanSquaredError {
	
	public static double[][] meanSquaredError(PgPointSet[] aNs) {
		PuKdTree kds[] = new PuKdTree[aNs.length];
		double errors[][] = new double[aNs.length][aNs.length];
		
		for (int i = 0; i < aNs.length; ++i) {
			kds[i] = new PuKdTree(aNs[i]);
			for (int j = 0; j < aNs.length; ++j) {
				if (i != j) {
					errors[j][i] = 0.;
					for (int v = 0; v < aNs[j].getNumVertices(); ++v) {
						PiVector nearest = kds[i].getNearestNeighbors(
								aNs[j].getVertex(v), 1, -1.);
						errors[j][i] += Math.pow(
								aNs[j].getVertex(v).dist(
										aNs[i].getVertex(nearest.getEntry(0))),2);
					}
					// A set j with no vertices gives 0/0, i.e. NaN.
					errors[j][i] /= (double) aNs[j].getNumVertices();
				}
				else errors[j][i] = 0.;
			}
			
		}
		return errors;
	}
}
