/*
 * Checks that reducing a refined sphere to 50 triangles keeps it a closed surface of sphere
 * topology with volume above 3.
 */
package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;

public class PwSimplifyTest {

	@Test
	public void simplifyingKeepsClosedSurfaceClosed() {
		PgElementSet g = PwCurvatureTest.sphere(3);
		PwSimplify ws = new PwSimplify();
		ws.setGeometry(g);
		ws.simplify(50);
		assertEquals(50, g.getNumElements());
		g.makeNeighbour();
		assertTrue(g.checkNeighbour(false));
		assertFalse(g.hasBoundary());
		// An Euler characteristic V-E+F of 2 shows the closed surface is still a sphere.
		assertEquals(2, g.getNumVertices()-g.getNumEdges()+g.getNumElements());
		assertTrue(g.getVolume() > 3.);
	}
}
