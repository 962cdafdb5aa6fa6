package syvaNo.atlasConstruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.project.AppletRun;
import jv.project.PgGeometryIf;

public class PjAtlasConstructionTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/** The octant of a point, with bit k set where its coordinate k is positive. */
	private static int octant(double[] c) {
		return (c[0] > 0. ? 1 : 0) | (c[1] > 0. ? 2 : 0) | (c[2] > 0. ? 4 : 0);
	}

	/**
	 * PaAtlasConstruction from its main(), with models/cube.obj loaded in its import panel and one
	 * point marked on each face, segments the cube into its six faces in Whole Process, and Save
	 * Proxy Assignments writes them. PaSimplification from its main(), on the same cube loaded in
	 * its import panel, reads the saved file in Simplify and shows the cube's edge graph: a vertex
	 * at each of the 8 corners, where three faces meet among the 4 nearest neighbours of a point,
	 * and an edge for each of the 12 pairs of faces that meet. Needs a display (run under Xvfb).
	 */
	@Test
	public void simplifyReadsSavedProxies() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File saved = new File("C:\\Users\\Public\\ProxyAssignment.pa");
		try {
			PaAtlasConstruction.main(new String[0]);
			PaAtlasConstruction a = m_run.opened(PaAtlasConstruction.class);
			PjAtlasConstruction p = (PjAtlasConstruction)a.m_viewer.getCurrentProject();
			AppletRun.load(p.m_import, "models/cube.obj");
			PgPointSet g = p.m_geom;
			assertEquals(216, g.getNumVertices());
			int[] marked = syvaNo.atlaCon.PjAtlasConstructionTest.markOnePointOnEachFace(a.m_viewer.getDisplay(), g);
			PjAtlasConstruction_IP ip = (PjAtlasConstruction_IP)p.assureInspector("Info", "_IP");
			ip.actionPerformed(new ActionEvent(ip.b_whole_process, ActionEvent.ACTION_PERFORMED, ""));
			for (int v=0; v<216; v++) {
				int seed = marked[p.m_proxies.indexOf(p.m_proxyAssignments[v])];
				assertEquals(syvaNo.atlaCon.PjAtlasConstructionTest.face(g, seed), syvaNo.atlaCon.PjAtlasConstructionTest.face(g, v));
			}
			ip.actionPerformed(new ActionEvent(ip.b_saveProxyAssignments, ActionEvent.ACTION_PERFORMED, ""));

			PaSimplification.main(new String[0]);
			PaSimplification b = m_run.opened(PaSimplification.class);
			PjSimplification s = (PjSimplification)b.m_viewer.getCurrentProject();
			AppletRun.load(s.m_import, "models/cube.obj");
			assertEquals(216, s.m_geom.getNumVertices());
			PjSimplification_IP sp = (PjSimplification_IP)s.assureInspector("Info", "_IP");
			sp.actionPerformed(new ActionEvent(sp.b_simplify1, ActionEvent.ACTION_PERFORMED, ""));
			PgPolygonSet simp = null;
			for (PgGeometryIf k : s.getDisplay().getGeometries())
				if ("Simplification".equals(k.getName()))
					simp = (PgPolygonSet) k;
			// A corner of the cube [-1,1]^3 in each octant, the mean of the corner points of the three
			// faces' 6 by 6 grids, (5/6, 5/6, 1) and its turns, and an edge of the cube between two
			// corners whose octants differ in one sign.
			assertEquals(8, simp.getNumVertices());
			int octants = 0;
			for (int i=0; i<8; i++) {
				double[] c = simp.getVertex(i).m_data;
				for (int k=0; k<3; k++)
					assertEquals(8/9., Math.abs(c[k]), 0.01);
				octants |= 1 << octant(c);
			}
			assertEquals(255, octants);
			assertEquals(12, simp.getNumPolygons());
			long edges = 0L;
			for (int i=0; i<12; i++) {
				int o0 = octant(simp.getVertex(simp.getPolygon(i).getEntry(0)).m_data);
				int o1 = octant(simp.getVertex(simp.getPolygon(i).getEntry(1)).m_data);
				assertEquals(1, Integer.bitCount(o0 ^ o1));
				edges |= 1L << (8*Math.min(o0, o1)+Math.max(o0, o1));
			}
			assertEquals(12, Long.bitCount(edges));
		} finally {
			saved.delete();
		}
	}

	/** PaAtlasConstruction from its main() with models/cube.obj loaded in its import panel. */
	private PjAtlasConstruction startOnCube() throws InterruptedException {
		PaAtlasConstruction.main(new String[0]);
		PjAtlasConstruction p = (PjAtlasConstruction)m_run.opened(PaAtlasConstruction.class).m_viewer.getCurrentProject();
		AppletRun.load(p.m_import, "models/cube.obj");
		assertEquals(216, p.m_geom.getNumVertices());
		return p;
	}

	/**
	 * With #Split -1 and one random initial seed, Iteration in the panel splits the proxy of the
	 * whole cube until no proxy has an error above Kappa.
	 */
	@Test
	public void splitMinusOneSplitsUntilBelowKappa() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PjAtlasConstruction p = startOnCube();
		p.m_numInitialSeeds.setValue(1);
		p.m_num_split.setValue(-1);
		PjAtlasConstruction_IP ip = (PjAtlasConstruction_IP)p.assureInspector("Info", "_IP");
		ip.actionPerformed(new ActionEvent(ip.b_iteration_sm, ActionEvent.ACTION_PERFORMED, ""));
		assertTrue(p.m_proxies.size() > 1);
		for (Proxy proxy : p.m_proxies)
			assertTrue(p.errorMetric(proxy.m_vertex_indices, proxy.m_normal, proxy.m_barycenter) <= p.m_kappa.getValue());
	}

	/**
	 * With two random initial seeds, Whole Process ends with two proxies, which meet in no triple:
	 * S1: Comb Mfd then shows a Simplification without faces.
	 */
	@Test
	public void simplifyWithTwoProxiesHasNoFaces() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PjAtlasConstruction p = startOnCube();
		p.m_numInitialSeeds.setValue(2);
		PjAtlasConstruction_IP ip = (PjAtlasConstruction_IP)p.assureInspector("Info", "_IP");
		ip.actionPerformed(new ActionEvent(ip.b_whole_process, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(2, p.m_proxies.size());
		ip.actionPerformed(new ActionEvent(ip.b_simplify, ActionEvent.ACTION_PERFORMED, ""));
		PgElementSet simp = null;
		for (PgGeometryIf k : p.getDisplay().getGeometries())
			if ("Simplification".equals(k.getName()))
				simp = (PgElementSet) k;
		assertEquals(0, simp.getNumElements());
	}
}
