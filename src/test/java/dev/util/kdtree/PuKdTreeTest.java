package dev.util.kdtree;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;

/** The kd-tree finds the k nearest points of a grid, and those within a radius. */
public class PuKdTreeTest {

	private static PuKdTree grid() {
		PgPointSet ps = new PgPointSet(3);
		ps.setNumVertices(25);
		for (int i=0; i<25; i++)
			ps.setVertex(i, i%5, i/5, 0.);
		return new PuKdTree(ps);
	}

	@Test
	public void nearestNeighbours() {
		// nearest 3 points to (2.1, 2.2): 12 (2,2), 17 (2,3), 13 (3,2)
		int[] nn = grid().getNearestNeighbors(new PdVector(2.1, 2.2, 0.), 3, Double.POSITIVE_INFINITY).getEntries();
		Arrays.sort(nn);
		assertArrayEquals(new int[] {12, 13, 17}, nn);
		// within radius 1.01 of vertex 0 without itself: 1 and 5
		nn = grid().getNearestNeighbors(0, 100, 1.01, false).getEntries();
		Arrays.sort(nn);
		assertArrayEquals(new int[] {1, 5}, nn);
	}
}
