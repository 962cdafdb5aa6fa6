package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;

public class PwRefineElementSetTest {

	static void assertClosed(PgElementSet g, int nov, int noe) {
		assertEquals(nov, g.getNumVertices());
		assertEquals(noe, g.getNumElements());
		assertTrue(g.checkNeighbour(false));
		assertFalse(g.hasBoundary());
		assertEquals(2, g.getNumVertices()-g.getNumEdges()+g.getNumElements());
	}

	@Test
	public void schemesRefineClosedSurfacesWithTheirCounts() {
		// Splitting into four adds one vertex per edge: 12+30 vertices, 4*20 triangles.
		PgElementSet g = PwPlatonic.getSolid(PwPlatonic.ICOSAHEDRON);
		PwRefineElementSet.refineIntoFour(g, PwRefineElementSet.REFINE_LOOP);
		assertClosed(g, 42, 80);
		g = PwPlatonic.getSolid(PwPlatonic.ICOSAHEDRON);
		PwRefineElementSet.refineSqrt3(g);
		assertClosed(g, 32, 60);
		// Doo-Sabin and Catmull-Clark of the cube: 6+8+12 faces, 6*4 quads.
		g = PwPlatonic.getSolid(PwPlatonic.HEXAHEDRON);
		PwRefineElementSet.refineDooSabin(g);
		assertClosed(g, 24, 26);
		g = PwPlatonic.getSolid(PwPlatonic.HEXAHEDRON);
		PwRefineElementSet.quadrisection(g, PwRefineElementSet.REFINE_CATMULL_CLARK);
		assertClosed(g, 26, 24);
	}
}
