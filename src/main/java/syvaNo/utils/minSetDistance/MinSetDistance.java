package syvaNo.utils.minSetDistance;

import dev.util.kdtree.PuKdTree;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class MinSetDistance {
    /**
     * Returns the indices of the nearest points from both sets
     * @param setA the first set
     * @param setB the second set
     * @return the indices of the nearest points from both sets
     * */
    public static PiVector getIndices(PgPointSet setA, PgPointSet setB) {
        PuKdTree treeA = new PuKdTree(setA);
        PuKdTree treeB = new PuKdTree(setB);

        // Only the smaller set is walked, with one nearest-neighbour query per vertex into the
        // larger set's tree.
        if(setA.getNumVertices() < setB.getNumVertices()) {
            return getShortestDistanceIndices(setA, setB, treeB);
        }
        else {
            // The roles are swapped here, and invert puts the pair back in the order index in
            // setA, index in setB.
            return getShortestDistanceIndices(setB, setA, treeA).invert();
        }
    }

    /**
     * Calculates the nearest distance between two sets
     * @param setA the first set
     * @param setB the second set
     * @return the shortest distance between both sets
     * */
    public static double getDistance(PgPointSet setA, PgPointSet setB) {
        PiVector indices = getIndices(setA, setB);

        // Entry 0 indexes setA and entry 1 indexes setB, matching the order returned by
        // getIndices.
        return PdVector.subNew(setA.getVertex(indices.getEntry(0)), setB.getVertex(indices.getEntry(1))).length();
    }


    private static PiVector getShortestDistanceIndices(PgPointSet smallSet, PgPointSet largeSet, PuKdTree largeTree) {
        // Both sets must be non-empty, because vertex 0 seeds the result as the pair of small
        // index and large index.
        PiVector indices = new PiVector(0, largeTree.getNearestNeighbors(smallSet.getVertex(0), 1, -1.0).getFirstEntry());
        double oldDist = PdVector.subNew(smallSet.getVertex(0), largeSet.getVertex(indices.getEntry(1))).length();
        for(int i = 1; i < smallSet.getNumVertices(); i++) {
            PiVector newIndices = new PiVector(i, largeTree.getNearestNeighbors(smallSet.getVertex(i), 1, -1.0).getFirstEntry());
            double newDist = PdVector.subNew(smallSet.getVertex(i), largeSet.getVertex(newIndices.getEntry(1))).length();
            // With a strict comparison, ties keep the earliest vertex of the smaller set.
            if(newDist < oldDist) {
                indices.copy(newIndices);
                oldDist = newDist;
            }
        }
        return indices;
    }
}
