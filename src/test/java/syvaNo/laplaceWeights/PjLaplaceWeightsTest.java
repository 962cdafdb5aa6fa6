package syvaNo.laplaceWeights;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PjLaplaceWeightsTest {

	private static PgPointSet grid(double x, int n) {
		PgPointSet g = new PgPointSet(3);
		for (int i=0; i<n; i++)
			for (int j=0; j<n; j++)
				g.addVertex(new PdVector(x, 0.1*i + 0.01*Math.sin(i*j), 0.1*j));
		return g;
	}

	/** The k nearest neighbors come nearest first. */
	@Test
	public void nearestNeighborsNearestFirst() {
		PgPointSet g = new PgPointSet(3);
		double[] xs = {0., 3., 1., 7., 2.};
		for (double x : xs)
			g.addVertex(new PdVector(x, 0., 0.));
		KdTree tree = new KdTree(g);
		PiVector nn = tree.getNearestNeighbors(new PdVector(0., 0., 0.), 3, -1, true);
		assertArrayEquals(new int[] {0, 2, 4}, nn.m_data);
		nn = tree.getNearestNeighbors(new PdVector(6., 0., 0.), 2, -1, true);
		assertArrayEquals(new int[] {3, 1}, nn.m_data);
	}

	/**
	 * PaLaplaceWeights, the buttons in order: the weights of each point sum to zero, so the test
	 * function 5000*x, constant on the plane x=1, has Laplacian 0 at every point.
	 */
	@Test
	public void weightsSumToZero() {
		PjLaplaceWeights p = new PjLaplaceWeights();
		p.m_geom = grid(1., 8);
		p.computeGlobalKdTree();
		p.computeNeighborhoods();
		p.computeLocalCoordinates();
		p.computeLocalKdTrees();
		p.computeLaplacians();
		double max = 0.;
		for (double l : p.laplacians)
			max = Math.max(max, Math.abs(l));
		assertEquals(0., max, 1.e-6);
		p.m_geom = grid(0.5, 8);
		p.computeGlobalKdTree();
		p.computeNeighborhoods();
		p.computeLocalCoordinates();
		p.computeLocalKdTrees();
		p.computeLaplacians();
		assertEquals(64, p.laplacians.length);
		assertTrue(p.neighborhoods[0].getSize() == 6);
	}
}
