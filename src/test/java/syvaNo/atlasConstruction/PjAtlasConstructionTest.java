package syvaNo.atlasConstruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.viewer.PvDisplay;

public class PjAtlasConstructionTest {

	/**
	 * PaAtlasConstruction (atlasConstruction), after loading the points of a cube with their
	 * normals: Pre-calculation, Init Random Seeds and Whole Process assign every point to one of
	 * the proxies.
	 */
	@Test
	public void wholeProcessAssignsAllPoints() {
		PjAtlasConstruction p = new PjAtlasConstruction();
		p.setDisplay(new PvDisplay());
		p.loadInitialGeometry("models/cube.obj");
		assertEquals(216, p.m_geom.getNumVertices());
		p.preComputation();
		p.randomSeeds();
		p.wholeProcess();
		for (int i=0; i<p.m_geom.getNumVertices(); i++)
			assertTrue(p.m_proxies.contains(p.m_proxyAssignments[i]));
	}
}
