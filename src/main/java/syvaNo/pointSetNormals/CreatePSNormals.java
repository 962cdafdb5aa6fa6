/*
 * Estimates a normal for every vertex of a point set and stores it on that set in place. One
 * kd-tree over all points answers a k-nearest-neighbour query per vertex, with eps passed through;
 * the neighbours are copied into a new point set for principal component analysis.
 */
package syvaNo.pointSetNormals;

import dev.numeric.PnPCA;
import dev.util.kdtree.PuKdTree;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class CreatePSNormals {

    public static void createPointSetNormals(final PgPointSet points, final int k, final double eps) {
        // Create kdTree!
        final PuKdTree kd_tree = new PuKdTree(points);
        for (int i = 0; i < points.getNumVertices(); i++) {
            // Get k nearest neighbours
            final PiVector neighbors = kd_tree.getNearestNeighbors(i, k, eps, false);

            // Create neighbors point set
            final PgPointSet neighbor_point_set = new PgPointSet();
            for (final int neighbor : neighbors.m_data)
                neighbor_point_set.addVertex(points.getVertex(neighbor));

            // Compute PCA
            final PdVector normal = PnPCA.getPrincipalComponents(neighbor_point_set, 3)[2];
            normal.normalize();
            // Set normal (relating to point vertex!)
            points.setVertexNormal(i, normal);
        }
    }

}
