package devEZ.tools;

import dev.util.kdtree.PuKdTree;

import jv.vecmath.PiVector;

/**
 * Implements a reverse kd-tree for a point set. For each point q of the
 * kd-tree's point set the indices of its k nearest neighbors are computed,
 * then for each point p a vector is generated containing the indices of
 * all points q that have p in their neighborhood.
 * @param kdtree, the kdtree to generate the neighborhoods from
 * @param k, the size of each neighborhood
 * @param eps
 * @return the reverse kd-Tree of the point set.
 */
public class ReverseKdTree {
	public static PiVector[] reverseKdTree(PuKdTree kdtree, int k, double eps) {
		int n = kdtree.getPointSet().getNumVertices();
		// Create vector to store indices of neighbourhoods
		PiVector[] rev_tree = new PiVector[n];
		PiVector neighbor;
		for (int i = 0; i < n; i++) {
			neighbor = kdtree.getNearestNeighbors(i, k, eps, false);
			// Add index i to the entry of each of its neighbors
			for (int j : neighbor.m_data) {
				if (rev_tree[j] == null) {
					rev_tree[j] = new PiVector();
				}
				// i rises, so each list is in ascending order of index.
				rev_tree[j].addEntry(i);
			}
		}
		return rev_tree;
	}
}
