package devEZ.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;


public class KdTreeTest {

	/**
	 * KdTree's main builds the tree of its eight test points: every point descends to the leaf
	 * that holds it, and each inner split of the tree gives faces of the point-pair field.
	 */
	@Test
	public void mainTreeLeadsEachPointToItsLeaf() {
		KdTree.main(new String[0]);
		KdTree tree = new KdTree();
		int leaves = 0;
		for (KdTree.Node n : tree.tree)
			if (n.getIsLeaf())
				leaves++;
		assertEquals(tree.pts.getNumVertices(), leaves);
		for (int i = 0; i < tree.pts.getNumVertices(); i++) {
			KdTree.Node leaf = tree.getClosestNode(tree.tree.get(0), tree.pts.getVertex(i));
			assertEquals(i, leaf.getPointIndices().getEntry(0));
		}
		assertTrue(tree.mesh.getNumElements() > 0);
	}

	/** The median of an even count lies between the two middle coordinates. */
	@Test
	public void medianSplitsBetweenMiddleValues() {
		KdTree tree = new KdTree();
		jv.vecmath.PiVector all = new jv.vecmath.PiVector(0, 1, 2, 5);
		// x coordinates 0, 1, 2, 3: the split lies at 1.5
		assertEquals(1.5, tree.median(all, 0), 0.);
	}
}
