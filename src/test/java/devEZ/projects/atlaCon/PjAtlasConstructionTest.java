package devEZ.projects.atlaCon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import org.junit.After;
import org.junit.Test;

import jv.project.AppletRun;
import jv.vecmath.PdVector;

public class PjAtlasConstructionTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/**
	 * PaAtlasConstruction from its main(), Whole Process in its panel on its default model, the
	 * pretzel of 1028 points: from six random seeds, without splits and merges, the points are
	 * flooded into six proxies, again and again from the best fitting point of each. The proxies'
	 * point lists partition the points as the assignments give, and each proxy's normal is the
	 * mean normal of its points. Needs a display (run under Xvfb).
	 */
	@Test
	public void wholeProcessPartitionsPointsIntoSixProxies() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaAtlasConstruction.main(new String[0]);
		PjAtlasConstruction project = (PjAtlasConstruction)m_run.opened(PaAtlasConstruction.class).m_viewer.getCurrentProject();
		int nov = project.m_geom.getNumVertices();
		assertEquals(1028, nov);
		PjAtlasConstruction_IP ip = (PjAtlasConstruction_IP)project.assureInspector("Info", "_IP");
		ip.actionPerformed(new ActionEvent(ip.b_whole_process, ActionEvent.ACTION_PERFORMED, ""));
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
