package devEZ.projects.atlaCon;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.viewer.PvDisplay;

public class PjAtlasConstructionTest {

	/**
	 * PaAtlasConstruction, Whole Process: the pretzel model is segmented by flooding from six
	 * seeds until the proxy error stops falling; every vertex then belongs to a proxy.
	 */
	@Test
	public void wholeProcessAssignsEveryVertexAProxy() {
		PjAtlasConstruction project = new PjAtlasConstruction();
		project.setDisplay(new PvDisplay());
		project.start();
		assertTrue(project.segm_wholeProcess() > 0);
		for (int i = 0; i < project.m_geom.getNumVertices(); i++)
			assertNotNull(project.m_proxyAssignments[i]);
	}
}
