package syvaNo.atlaCon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgPointSet;
import jv.geom.PgPointSet_Menu;
import jv.project.AppletRun;
import jv.project.PvDisplayIf;
import jv.viewer.PvCamera;
import jv.viewer.PvDisplay;

public class PjAtlasConstructionTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/** The face of the cube that point v lies on, by its normal: 2*axis, plus 1 on the positive side. */
	public static int face(PgPointSet g, int v) {
		double[] n = g.getVertexNormal(v).m_data;
		int axis = 0;
		for (int k=1; k<3; k++)
			if (Math.abs(n[k]) > Math.abs(n[axis]))
				axis = k;
		return 2*axis+(n[axis] > 0. ? 1 : 0);
	}

	/**
	 * Mark Vertices of the Method menu, then a click in the display on the first point of each
	 * face of the cube g that no other point covers there.
	 * @return the clicked points, one on each face, in increasing order.
	 */
	public static int[] markOnePointOnEachFace(PvDisplayIf display, PgPointSet g) {
		PgPointSet_Menu menu = new PgPointSet_Menu();
		menu.init(g);
		menu.applyMethod(menu.m_pointSetMethod[PgPointSet_Menu.MTHD_MARK_VERTICES]);
		PvDisplay disp = (PvDisplay)display;
		int nov = g.getNumVertices(), w = disp.getSize().width, h = disp.getSize().height;
		int[] px = new int[nov], py = new int[nov], seed = {-1, -1, -1, -1, -1, -1};
		for (int v=0; v<nov; v++) {
			double[] q = ((PvCamera)disp.getCamera()).project(g.getVertex(v));
			px[v] = (int)Math.round(w/2.+Math.min(w, h)/2.*q[0]);
			py[v] = (int)Math.round(h/2.-Math.min(w, h)/2.*q[1]);
		}
		for (int v=nov-1; v>=0; v--) {
			boolean covered = false;
			for (int u=0; u<nov; u++)
				covered |= u != v && px[u] == px[v] && py[u] == py[v];
			if (!covered)
				seed[face(g, v)] = v;
		}
		// The rectangle of a click, which the display marks on the mouse's release. A MouseEvent
		// made here may deadlock with the toolkit's thread while its class is initialised.
		for (int f=0; f<6; f++)
			disp.mark(new Rectangle(px[seed[f]], py[seed[f]], 1, 1));
		Arrays.sort(seed);
		return seed;
	}

	/**
	 * PaAtlasConstruction from its main() shows its default model models/cube.obj, 216 points
	 * with the normals of the six faces of a cube, 36 on each face. With one point marked on each
	 * face, Whole Process in the panel seeds six proxies at them, and its first iteration is
	 * exact: every point ends assigned to the proxy seeded on its face, whose normal is the
	 * normal of the face. Needs a display (run under Xvfb).
	 */
	@Test
	public void wholeProcessAssignsEachFaceToItsSeed() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaAtlasConstruction.main(new String[0]);
		PaAtlasConstruction a = m_run.opened(PaAtlasConstruction.class);
		PjAtlasConstruction p = (PjAtlasConstruction)a.m_viewer.getCurrentProject();
		PgPointSet g = p.m_geom;
		int nov = g.getNumVertices();
		assertEquals(216, nov);
		int[] marked = markOnePointOnEachFace(a.m_viewer.getDisplay(), g);
		PjAtlasConstruction_IP ip = (PjAtlasConstruction_IP)p.assureInspector("Info", "_IP");
		ip.actionPerformed(new ActionEvent(ip.b_whole_process, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(6, p.m_proxies.size());
		for (int i=0; i<6; i++) {
			Proxy proxy = p.m_proxies.get(i);
			assertArrayEquals(g.getVertexNormal(marked[i]).m_data, proxy.m_normal.m_data, 0.);
			for (int v=0; v<nov; v++)
				if (face(g, v) == face(g, marked[i]))
					assertSame(proxy, p.m_proxyAssignments[v]);
		}
	}

	/**
	 * Flood 2 in the panel after Whole Process as above compares each switch of a point with the
	 * errors of the six proxies; as every face is assigned exactly, it keeps all 36 points of each.
	 */
	@Test
	public void flood2AfterWholeProcessKeepsEachFace() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaAtlasConstruction.main(new String[0]);
		PaAtlasConstruction a = m_run.opened(PaAtlasConstruction.class);
		PjAtlasConstruction p = (PjAtlasConstruction)a.m_viewer.getCurrentProject();
		markOnePointOnEachFace(a.m_viewer.getDisplay(), p.m_geom);
		PjAtlasConstruction_IP ip = (PjAtlasConstruction_IP)p.assureInspector("Info", "_IP");
		ip.actionPerformed(new ActionEvent(ip.b_whole_process, ActionEvent.ACTION_PERFORMED, ""));
		ip.actionPerformed(new ActionEvent(ip.b_flood_2, ActionEvent.ACTION_PERFORMED, ""));
		for (Proxy proxy : p.m_proxies)
			assertEquals(36, proxy.m_vertex_indices.getSize());
	}
}
