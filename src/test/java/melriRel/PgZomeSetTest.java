package melriRel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.vecmath.PiVector;

public class PgZomeSetTest {

	@Test
	public void strutsBuildVerticesFromTheTree() {
		PgZomeSet zome = new PgZomeSet();
		zome.setNumPolygons(3);
		// Blue strut from the root, a red strut from its end, and the opposite blue strut back
		// from the end of the first, which closes onto the root.
		zome.getEdgeInformation(0).copy(new PiVector(new int[] { -1, 2, 0, 0, 0, 0 }));
		zome.getEdgeInformation(1).copy(new PiVector(new int[] { 0, 0, 1, 3, 0, 0 }));
		zome.getEdgeInformation(2).copy(new PiVector(new int[] { 0, 2, 0, 15, 0, 1 }));
		zome.buildFromTree();
		assertEquals(3, zome.getNumVertices());
		assertEquals(0, zome.getEdgeTarget(2));
		assertEquals(0, zome.getEdgeIndex(1, 0));
		assertEquals(1, zome.getEdgeIndex(2, 1));
		assertEquals(2., zome.getVertex(1).length(), 1.e-12);
		assertEquals((1. + Math.sqrt(5.)) / 2. * Math.sqrt((5. + Math.sqrt(5.)) / 2.), zome.getVertex(1).dist(zome.getVertex(2)), 1.e-12);
	}

	@Test
	public void phiScalingIsExact() {
		PiVector v = PiVector.copyNew(PnZomeSymmetry.m_intDir[4][7]);
		PnZomeSymmetry.multByPhi(v);
		PnZomeSymmetry.multByPhi(v);
		PnZomeSymmetry.divByPhi(v);
		PnZomeSymmetry.divByPhi(v);
		assertArrayEquals(PnZomeSymmetry.m_intDir[4][7].m_data, v.m_data);
	}
}
