/*
 * Runs PwGraphBuilder on a 12 by 10 torus and checks the cycle count of the cut graph and that its
 * element tree is a tree.
 */
package jalmeNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;

public class PwGraphBuilderTest {

	@Test
	public void cutGraphOfTorusHasTwoIndependentCycles() {
		PgElementSet torus = new PgElementSet(3);
		torus.computeTorus(12, 10, 2., 1.);
		torus.makeNeighbour();
		PwGraphBuilder ws = new PwGraphBuilder("Graph Builder", torus);
		ws.start();
		PgGraphOnElementSet cut = ws.getCutGraph();
		// Only nodes of positive valence count, which leaves out vertices the cut does not reach.
		int numNodes = 0;
		for (int i = 0; i < cut.getNumNodes(); i++)
			if (cut.getValence(i) > 0)
				numNodes++;
		// A graph cutting a torus to a disc has first Betti number 2: edges - nodes + 1 = 2.
		assertEquals(1, cut.countEdges() - numNodes);
		assertTrue(ws.getElementTree().isTree());
	}
}
