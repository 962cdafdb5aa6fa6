package syvaNo.atlaCon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.viewer.PvDisplay;

public class PjAtlasConstructionTest {

	/**
	 * PaAtlasConstruction (atlaCon), Pre-calculation, Init Random Seeds, Whole Process on the
	 * points of a cube with their normals: every point ends assigned to one of the
	 * proxies.
	 */
	@Test
	public void wholeProcessSegmentsCubeFaces() {
		PjAtlasConstruction p = new PjAtlasConstruction();
		p.setDisplay(new PvDisplay());
		p.loadInitialGeometry();
		assertEquals(216, p.m_geom.getNumVertices());
		p.segm_preComputation();
		p.segm_randomSeeds();
		p.segm_wholeProcess();
		for (int i=0; i<p.m_geom.getNumVertices(); i++)
			assertTrue(p.m_proxies.contains(p.m_proxyAssignments[i]));
	}
}
