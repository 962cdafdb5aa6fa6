package devEZ.projects.normals;

import dev.numeric.PnPCA;
import dev.util.kdtree.PuKdTree;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This class will initiate the creation of estimated normals
 *
 */

public class NormalCreationPCA {	
	
	/**
	 * Computes the (a) normal at each vertex of a point set. Applies these to the given point set.
	 * @param points point set to compute normal vectors for.
	 * @param tree tree used for nearest neighbor search
	 * @param k number of nearest neighbors used to estimate normal at each point.
	 * @param eps approximation accuracy for nearest neighbor search.
	 */
	public static void createPointSetNormals(PgPointSet points, PuKdTree tree, int k, double eps) {
		
		final int nov = points.getNumVertices();
		final int dov = points.getDimOfVertices();
		for (int i = 0; i < nov; i++) {
				
			// The component at index dov - 1 is used as the normal. copyNew keeps the normalize
			// below off PnPCA's result. Orientation is left as PnPCA returns it.
			PdVector normal = PdVector.copyNew(PnPCA.getPrincipalComponents(points, tree.getNearestNeighbors(i, k, eps, false))[dov - 1]);
			normal.normalize();
			points.setVertexNormal(i, normal);
		}
	}
	
	/**
	 * Estimate the normal for each vertex in a point set via least squares fitting (PCA).
	 * @param points
	 * @param nhd
	 */
	public static void createPointSetNormals(PgPointSet points, PiVector[] nhd) {
		
		final int nov = points.getNumVertices();
		final int dov = points.getDimOfVertices();
		for (int i = 0; i < nov; i++) {
				
			// nhd needs at least nov entries; nhd[i] is the neighbourhood used for vertex i.
			PdVector normal = PdVector.copyNew(PnPCA.getPrincipalComponents(points, nhd[i])[dov - 1]);
			normal.normalize();
			points.setVertexNormal(i, normal);
		}
	}
	 
}
