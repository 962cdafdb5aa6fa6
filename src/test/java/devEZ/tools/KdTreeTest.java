package devEZ.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;


public class KdTreeTest {

	/**
	 * KdTree's main builds the tree of its eight test points: every point descends to the leaf
	 * that holds it, and each inner node gives one face per inner descendant split in the other
	 * dimension: 3 for the root, 2 and 1 below it, 1 for the node of points 1, 3 and 7.
	 */
	@Test
	public void mainTreeLeadsEachPointToItsLeaf() {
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
		assertEquals(7, tree.mesh.getNumElements());
		// The first face surrounds the crossing of x=1.5 and y=0.625 by the leaves of points 4, 6, 6, 1.
		assertArrayEquals(new int[] {4, 6, 6, 1}, tree.mesh.getElement(0).m_data);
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
