/*
 * Clips a twice refined unit sphere at level 0 of the function w and checks that a disk below
 * height 0 remains, its highest vertices lying on the cut.
 */
package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;

public class PwClipTest {

	@Test
	public void clipKeepsPartBelowLevel() {
		PgElementSet g = PwCurvatureTest.sphere(2);
		PwClip ws = new PwClip();
		ws.setGeometry(g);
		ws.setFunction("w");
		ws.setLevel(0.);
		ws.clipAtFunction();
		// -1 is the lowest height a vertex of the unit sphere can have, so the maximum comes from
		// the vertices.
		double max = -1.;
		for (int i=0; i<g.getNumVertices(); i++)
			max = Math.max(max, g.getVertex(i).getEntry(2));
		assertEquals(0., max, 1.e-12);
		// a disk remains: Euler characteristic 1, with boundary
		assertEquals(1, g.getNumVertices()-g.getNumEdges()+g.getNumElements());
		assertTrue(g.hasBoundary());
	}
}
