package devEZ.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dev.util.kdtree.PuKdTree;
import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.vecmath.PiVector;

public class CTest {

	/**
	 * generateNeighborhoods on the points of models/cube.obj fills the caller's arrays: each point's
	 * 6 nearest neighbours and itself, and their inverse, the points whose neighbourhood
	 * holds a point.
	 */
	@Test
	public void generateNeighborhoodsFillsCallersArrays() {
		PgElementSet g = (PgElementSet)new PgLoader().loadGeometry("models/cube.obj")[0];
		PiVector[] u = new PiVector[g.getNumVertices()];
		PiVector[] p2u = new PiVector[g.getNumVertices()];
		C.generateNeighborhoods(u, p2u, new PuKdTree(g), 6, Double.POSITIVE_INFINITY);
		int entries = 0;
		for (int i = 0; i < u.length; i++) {
			assertEquals(7, u[i].getSize());
			assertTrue(u[i].contains(i));
			for (int j : u[i].m_data)
				assertTrue(p2u[j].contains(i));
			entries += p2u[i].getSize();
		}
		assertEquals(7*u.length, entries);
	}
}
