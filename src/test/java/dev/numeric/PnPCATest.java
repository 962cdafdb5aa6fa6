/*
 * Feeds six points symmetric about the origin to PnPCA. The components must come ordered by
 * spread, each up to sign: (1,1,0) first, (1,-1,0) second and z last. The barycenter must be zero.
 */
package dev.numeric;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;

/** Principal components of points spread most along (1,1,0), least along z, come in that order. */
public class PnPCATest {

	@Test
	public void componentsOfKnownCloud() {
		PgPointSet ps = new PgPointSet(3);
		// Projections of the points: along (1,1,0)/sqrt2 they reach ±4.24, along (1,-1,0)/sqrt2
		// ±1.41, and along z only ±0.2.
		double[][] p = {{3, 3, 0}, {-3, -3, 0}, {1, -1, 0}, {-1, 1, 0}, {0, 0, 0.2}, {0, 0, -0.2}};
		ps.setNumVertices(p.length);
		for (int i=0; i<p.length; i++)
			ps.setVertex(i, p[i][0], p[i][1], p[i][2]);
		PdVector[] pc = PnPCA.getPrincipalComponents(ps);
		double s = Math.sqrt(0.5);
		assertEquals(1., Math.abs(pc[0].dot(new PdVector(s, s, 0.))), 1e-8);
		assertEquals(1., Math.abs(pc[1].dot(new PdVector(s, -s, 0.))), 1e-8);
		assertEquals(1., Math.abs(pc[2].m_data[2]), 1e-8);
		PdVector c = PnPCA.getBarycenter(ps);
		assertEquals(0., c.length(), 1e-12);
	}
}
