package brilaLio.apps.qcTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import brilaLio.geom.PgParamGeom;
import brilaLio.geom.PgSharpConstraints;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

public class PjQuadCoverTestTest {

	/**
	 * The test suite run "all modules with current model" on a flat square: the boundary gives
	 * one constraint per side and the parameterization has no flipped triangle.
	 */
	@Test
	public void allModulesOnSquare() {
		PjQuadCoverTest project = new PjQuadCoverTest();
		PgElementSet plane = new PgElementSet(3);
		plane.computePlane(6, 6, 0., 0., 1., 1.);
		PgElementSet.triangulate(plane);
		plane.makeNeighbour();
		project.setGeometry(plane);
		PwQuadCoverTest workshop = project.m_pwQuadCover;
		workshop.runTest(PwQuadCoverTest.RUN_TEST_ALL);
		PgParamGeom geom = workshop.getGeometry();
		PgSharpConstraints constraints = geom.getSharpConstraints();
		assertNotNull(constraints);
		assertEquals(4, constraints.getNumConstraints());
		PdVector[][] tex = geom.getParamTexture();
		assertNotNull(tex);
		for (int e=0; e<tex.length; e++) {
			PdVector a = PdVector.subNew(tex[e][1], tex[e][0]), b = PdVector.subNew(tex[e][2], tex[e][0]);
			assertTrue(a.m_data[0]*b.m_data[1] - a.m_data[1]*b.m_data[0] > 0.);
		}
	}
}
