package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.PsObject;

public class PwRivaraBisectionTest {

	/** Number of edges not shared by exactly two triangles. */
	static int nonManifoldEdges(PgElementSet g) {
		HashMap<Long, Integer> count = new HashMap<Long, Integer>();
		for (int i=0; i<g.getNumElements(); i++)
			for (int j=0; j<3; j++) {
				int a = g.getElement(i).getEntry(j), b = g.getElement(i).getEntry((j+1)%3);
				count.merge(Long.valueOf(Math.min(a, b)*100000L+Math.max(a, b)), 1, Integer::sum);
			}
		int bad = 0;
		for (int c : count.values())
			if (c != 2) bad++;
		return bad;
	}

	/**
	 * The refine workshop of the Method menu on the icosahedron with element 3 marked, Rivara
	 * bisection: element 3 starts a chain of bisections through neighbours whose longest edge
	 * differs, which ends at a pair that shares its longest edge; three edges are halved at their
	 * midpoints, so the mesh stays a conforming closed surface around the same solid. Undo of a
	 * later Loop step replays the bisection.
	 */
	@Test
	public void bisectionChainsKeepTheMeshConforming() {
		PgElementSet g = PwPlatonic.getSolid(PwPlatonic.ICOSAHEDRON);
		double volume = g.getVolume();
		g.setTagElement(3, PsObject.IS_SELECTED);
		PwRefineElementSet ws = new PwRefineElementSet();
		ws.setGeometry(g);
		ws.refineRivara();
		assertEquals(15, g.getNumVertices());
		assertEquals(26, g.getNumElements());
		assertEquals(0, nonManifoldEdges(g));
		assertTrue(g.checkNeighbour(false));
		assertEquals(volume, g.getVolume(), 1.e-12);
		ws.refineLoop();
		assertEquals(2*g.getNumVertices()-4, g.getNumElements());
		ws.undo();
		assertEquals(15, g.getNumVertices());
		assertEquals(26, g.getNumElements());
	}
}
