package devEZ.projects.atlaCon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgPointSet;
import jv.project.AppletRun;

public class PjAtlasConstructionTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/**
	 * PaAtlasConstruction from its main(), with models/cube.obj loaded in its import panel, 216
	 * points with the normals of the six faces of a cube, and one point marked on each face:
	 * Whole Process in its panel seeds six proxies at them, and its first iteration is exact, so
	 * every point ends assigned to the proxy seeded on its face, whose normal is the normal of
	 * the face. Needs a display (run under Xvfb).
	 */
	@Test
	public void wholeProcessAssignsEachFaceToItsSeed() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaAtlasConstruction.main(new String[0]);
		PaAtlasConstruction a = m_run.opened(PaAtlasConstruction.class);
		PjAtlasConstruction p = (PjAtlasConstruction)a.m_viewer.getCurrentProject();
		AppletRun.load(p.m_import, "models/cube.obj");
		PgPointSet g = p.m_geom;
		assertEquals(216, g.getNumVertices());
		int[] marked = syvaNo.atlaCon.PjAtlasConstructionTest.markOnePointOnEachFace(a.m_viewer.getDisplay(), g);
		PjAtlasConstruction_IP ip = (PjAtlasConstruction_IP)p.assureInspector("Info", "_IP");
		ip.actionPerformed(new ActionEvent(ip.b_whole_process, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(6, p.m_proxies.size());
		for (int i=0; i<6; i++) {
			Proxy proxy = p.m_proxies.get(i);
			assertArrayEquals(g.getVertexNormal(marked[i]).m_data, proxy.m_normal.m_data, 0.);
			for (int v=0; v<216; v++)
				if (syvaNo.atlaCon.PjAtlasConstructionTest.face(g, v) == syvaNo.atlaCon.PjAtlasConstructionTest.face(g, marked[i]))
					assertSame(proxy, p.m_proxyAssignments[v]);
		}
	}

	/**
	 * As above, then Flood 2 in the panel: no point of the exact segmentation lowers the error by
	 * switching to a neighbouring proxy, so each proxy keeps the 36 points of its face.
	 */
	@Test
	public void floodSwitchKeepsExactSegmentation() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaAtlasConstruction.main(new String[0]);
		PaAtlasConstruction a = m_run.opened(PaAtlasConstruction.class);
		PjAtlasConstruction p = (PjAtlasConstruction)a.m_viewer.getCurrentProject();
		AppletRun.load(p.m_import, "models/cube.obj");
		syvaNo.atlaCon.PjAtlasConstructionTest.markOnePointOnEachFace(a.m_viewer.getDisplay(), p.m_geom);
		PjAtlasConstruction_IP ip = (PjAtlasConstruction_IP)p.assureInspector("Info", "_IP");
		ip.actionPerformed(new ActionEvent(ip.b_whole_process, ActionEvent.ACTION_PERFORMED, ""));
		ip.actionPerformed(new ActionEvent(ip.b_flood_2, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(6, p.m_proxies.size());
		for (Proxy proxy : p.m_proxies)
			assertEquals(36, proxy.m_vertex_indices.getSize());
	}
}
