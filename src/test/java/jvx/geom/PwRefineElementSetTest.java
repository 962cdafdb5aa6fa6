package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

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

	/**
	 * Barycentric refinement of a cube whose element textures are the (x,y) of their corners,
	 * pressed in the workshop: each face becomes eight triangles, and the texture of every corner
	 * is still its (x,y), as the center and the edge midpoints are averages of the corners.
	 */
	@Test
	public void barycentricRefinementKeepsElementTextures() {
		PgElementSet g = PwPlatonic.getSolid(PwPlatonic.HEXAHEDRON);
		g.assureElementTextures();
		for (int i=0; i<g.getNumElements(); i++)
			for (int k=0; k<4; k++)
				g.getElementTexture(i)[k].copyArray(g.getVertex(g.getElement(i).m_data[k]));
		PwRefineElementSet ws = new PwRefineElementSet();
		ws.setGeometry(g);
		ws.refineBarycentric();
		assertEquals(48, g.getNumElements());
		for (int i=0; i<g.getNumElements(); i++)
			for (int k=0; k<3; k++) {
				PdVector v = g.getVertex(g.getElement(i).m_data[k]);
				PdVector t = g.getElementTexture(i)[k];
				assertEquals(v.getEntry(0), t.getEntry(0), 1.e-12);
				assertEquals(v.getEntry(1), t.getEntry(1), 1.e-12);
			}
	}
}
