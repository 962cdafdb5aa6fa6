/*
 * Finds the closest pair of vertices between two point sets. Each vertex of the smaller set asks a
 * kd-tree of the larger set for its single nearest neighbour, and the pair with the shortest
 * distance is kept. Pairs are ordered as (index in setA, index in setB), which is how getDistance
 * reads them.
 */
package devEZ.tools;

import dev.util.kdtree.PuKdTree;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class MinSetDistance {

	public static PiVector getIndices(PgPointSet setA, PgPointSet setB) {
		PuKdTree treeA = new PuKdTree(setA);
		PuKdTree treeB = new PuKdTree(setB);

		if (setA.getNumVertices() < setB.getNumVertices()) {
			return getShortestDistanceIndices(setA, setB, treeB);
		} else {
			// Here setB's vertices were the queries, so the pair comes out as (setB, setA) and is
			// inverted to put setA's index first; equal sizes also take this branch.
			return getShortestDistanceIndices(setB, setA, treeA).invert();
		}
	}
	
	public static double getDistance(PgPointSet setA, PgPointSet setB){
		PiVector indices = getIndices(setA, setB);
		return PdVector.subNew(setA.getVertex(indices.getEntry(0)), setB.getVertex(indices.getEntry(1))).length();
	}

	private static PiVector getShortestDistanceIndices(PgPointSet smallSet, PgPointSet largeSet, PuKdTree largeTree) {
		PiVector indices = new PiVector(0,
				largeTree.getNearestNeighbors(smallSet.getVertex(0), 1, -1.).getFirstEntry());
		double oldDist = PdVector
				.subNew(smallSet.getVertex(0), largeSet.getVertex(indices.getEntry(1))).length();
		
		for (int i = 1; i < smallSet.getNumVertices(); i++) {
			PiVector newIndices = new PiVector(i,
					largeTree.getNearestNeighbors(smallSet.getVertex(i), 1, -1.).getFirstEntry());
			double newDist = PdVector.subNew(smallSet.getVertex(i), largeSet.getVertex(newIndices.getEntry(1))).length();

			// A strict comparison keeps the first pair found when several share the minimum
			// distance.
			if(newDist < oldDist){
				indices.copy(newIndices); 
				oldDist = newDist;
			}
		}
		return indices;
	}

}
