package devEZ.projects.atlaCon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

public class PjAtlasConstructionTest {

	/**
	 * PaAtlasConstruction, Whole Process on its default model, the pretzel of 1028 points: from
	 * six random seeds, without splits and merges, the points are flooded into six proxies, again
	 * and again from the best fitting point of each. The proxies' point lists partition the points
	 * as the assignments give, and each proxy's normal is the mean normal of its points.
	 */
	@Test
	public void wholeProcessPartitionsPointsIntoSixProxies() {
		PjAtlasConstruction project = new PjAtlasConstruction();
		project.setDisplay(new PvDisplay());
		project.start();
		int nov = project.m_geom.getNumVertices();
		assertEquals(1028, nov);
		project.segm_wholeProcess();
		assertEquals(6, project.m_proxies.size());
		int listed = 0;
		for (Proxy proxy : project.m_proxies) {
			PdVector mean = new PdVector(3);
			for (int i : proxy.m_vertex_indices.m_data) {
				assertSame(proxy, project.m_proxyAssignments[i]);
				mean.add(project.m_geom.getVertexNormal(i));
				listed++;
			}
			mean.normalize();
			assertEquals(0., PdVector.dist(mean, proxy.m_normal), 1e-9);
		}
		assertEquals(nov, listed);
	}
}
