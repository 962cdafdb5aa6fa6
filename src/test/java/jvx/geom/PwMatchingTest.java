/*
 * Checks that matched pairs of triangles of a triangulated grid are joined into quadrilaterals.
 */
package jvx.geom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;

public class PwMatchingTest {

	@Test
	public void matchedTrianglesFormQuadrilaterals() {
		PgElementSet g = new PgElementSet(3);
		g.computePlane(4, 4, 0., 0., 3., 3.);
		PgElementSet.triangulate(g);
		g.makeNeighbour();
		PwMatching ws = new PwMatching();
		ws.setGeometry(g);
		ws.reset();
		ws.match();
		ws.makeQuadrangulation();
		// The 18 triangles of the 3x3 squares pair into 9 quads over the same 16 vertices.
		assertEquals(9, g.getNumElements());
		assertEquals(4, g.getDimOfElements());
		assertEquals(16, g.getNumVertices());
	}
}
