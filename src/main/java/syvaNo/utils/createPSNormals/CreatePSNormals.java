package syvaNo.utils.createPSNormals;

import dev.numeric.PnPCA;
import dev.util.kdtree.PuKdTree;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class CreatePSNormals {
    /**
     * Creates normals for PgPointSet
     * @param points the pointset to create normals for
     * @param k the amount of k nearest neighbours to use
     * @param eps the distance for the nearest neighbour determination
     */
    public static void createPointSetNormals(PgPointSet points, int k, double eps) {
        // The tree is built once over the whole set, and neighbours are then queried by vertex
        // index.
        PuKdTree kd_tree = new PuKdTree(points);

        for (int i = 0; i < points.getNumVertices(); i++) {
            PiVector neighbors = kd_tree.getNearestNeighbors(i, k, eps, false);
            PgPointSet neighbor_point_set = new PgPointSet();
            for (int neighbor : neighbors.m_data) {
                neighbor_point_set.addVertex(points.getVertex(neighbor));
            }

            // the component with the smallest variance is used as normal
            PdVector normal = PnPCA.getPrincipalComponents(neighbor_point_set, 3)[2];
            // Scale to unit length so later dot products between normals compare only angles.
            normal.multScalar(1/normal.length());
            points.setVertexNormal(i, normal);
        }
    }
}
