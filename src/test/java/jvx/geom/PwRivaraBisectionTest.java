package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

import jv.geom.PgElementSet;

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

	@Test
	public void bisectionChainsKeepTheMeshConforming() {
		// Element 3 starts a chain of bisections through neighbours whose longest edge differs,
		// which ends at a pair that shares its longest edge.
		PgElementSet g = PwPlatonic.getSolid(PwPlatonic.ICOSAHEDRON);
		new PwRivaraBisection().rivaraRefinement(g, new int[] {3});
		assertTrue(g.getNumElements() > 20);
		assertEquals(0, nonManifoldEdges(g));
		assertTrue(g.checkNeighbour(false));
		assertEquals(2, g.getNumVertices()-g.getNumEdges()+g.getNumElements());
		assertEquals(2.536150710, g.getVolume(), 0.2);
	}
}
