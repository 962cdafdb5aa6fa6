package syvaNo.mlsProcedure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgPointSet;
import jv.geom.PgPointSet_Menu;
import jv.object.PsObject;
import jv.project.AppletRun;
import jv.viewer.PvDisplay;

public class PjMlsProcedureTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/** Root mean square and largest distance of the vertices to the unit sphere. */
	private static double[] offSphere(PgPointSet g) {
		double rms = 0., max = 0.;
		for (int i=0; i<g.getNumVertices(); i++) {
			double d = Math.abs(g.getVertex(i).length()-1.);
			rms += d*d/g.getNumVertices();
			max = Math.max(max, d);
		}
		return new double[] {Math.sqrt(rms), max};
	}

	/**
	 * PaMlsProcedure from its main(): entering 20.obj of the code base in the model panel loads the
	 * noisy unit sphere (162 vertices, about 0.018 off the sphere in root mean square, up to 0.055);
	 * Run MLS with the given radius 1 and the default cubic projects each vertex onto the
	 * polynomial fitted over its weighted neighbours, which smooths the noise: the projections lie
	 * below 0.012 off the sphere in root mean square and none more than 0.035 off. Needs a display
	 * (run under Xvfb).
	 */
	@Test
	public void projectionBringsNoisySphereToSphere() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaMlsProcedure.main(new String[0]);
		PjMlsProcedure p = (PjMlsProcedure)m_run.opened(PaMlsProcedure.class).m_viewer.getCurrentProject();
		AppletRun.load(p.m_import, "20.obj");
		assertEquals(162, p.m_geom.getNumVertices());
		double[] before = offSphere(p.m_geom);
		assertTrue(before[0] > 0.018 && before[1] > 0.05);
		PjMlsProcedure_IP ip = (PjMlsProcedure_IP)p.assureInspector("Info", "_IP");
		ip.cUseGivenRadius.setState(true);
		ip.itemStateChanged(new ItemEvent(ip.cUseGivenRadius, ItemEvent.ITEM_STATE_CHANGED, ip.cUseGivenRadius, ItemEvent.SELECTED));
		p.m_globalRadius.setValue(1.);
		ip.actionPerformed(new ActionEvent(ip.bRunMLS, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(162, p.m_projections.getNumVertices());
		double[] after = offSphere(p.m_projections);
		assertTrue("rms " + after[0], after[0] < 0.012);
		assertTrue("max " + after[1], after[1] < 0.035);
	}

	/**
	 * As above, with the vertices in the left half of the display marked (Mark Vertices of the
	 * Method menu) and Project marked vertices only: Run MLS with Color Original by the maximal
	 * principal curvature, and then Recolor by the double projection with respect to the
	 * projections, color the marked vertices from the lowest value, color (9,61,127), up.
	 */
	@Test
	public void coloringOfMarkedVerticesOnly() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaMlsProcedure.main(new String[0]);
		PaMlsProcedure a = m_run.opened(PaMlsProcedure.class);
		PjMlsProcedure p = (PjMlsProcedure)a.m_viewer.getCurrentProject();
		AppletRun.load(p.m_import, "20.obj");
		PgPointSet_Menu menu = new PgPointSet_Menu();
		menu.init(p.m_geom);
		menu.applyMethod(menu.m_pointSetMethod[PgPointSet_Menu.MTHD_MARK_VERTICES]);
		PvDisplay disp = (PvDisplay)a.m_viewer.getDisplay();
		disp.mark(new Rectangle(0, 0, disp.getSize().width/2, disp.getSize().height));
		int marked = 0;
		for (int i=0; i<p.m_geom.getNumVertices(); i++)
			if (p.m_geom.hasTagVertex(i, PsObject.IS_SELECTED))
				marked++;
		assertTrue(marked > 0 && marked < p.m_geom.getNumVertices());
		PjMlsProcedure_IP ip = (PjMlsProcedure_IP)p.assureInspector("Info", "_IP");
		Checkbox[] box = {ip.cUseGivenRadius, ip.cMarkedVerticesOnly, ip.cColorFeaturesOriginal, ip.cColoring[PjMlsProcedure.MAXIMUM_PRINCIPAL_CURVATURE]};
		for (Checkbox c : box) {
			c.setState(true);
			ip.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, ItemEvent.SELECTED));
		}
		p.m_globalRadius.setValue(1.);
		ip.actionPerformed(new ActionEvent(ip.bRunMLS, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(marked, p.m_projections.getNumVertices());
		assertTrue(lowestColored(p.m_geom));
		Checkbox c = ip.cColoring[PjMlsProcedure.DOUBLE_PROJECTION_WRT_PROJEC];
		c.setState(true);
		ip.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, ItemEvent.SELECTED));
		ip.actionPerformed(new ActionEvent(ip.bRecolor, ActionEvent.ACTION_PERFORMED, ""));
		assertTrue(lowestColored(p.m_geom));
	}

	/** Whether a marked vertex has the color of the lowest value, and no other vertex has it. */
	private static boolean lowestColored(PgPointSet g) {
		boolean found = false;
		for (int i=0; i<g.getNumVertices(); i++)
			if (new Color(9, 61, 127).equals(g.getVertexColor(i))) {
				if (!g.hasTagVertex(i, PsObject.IS_SELECTED))
					return false;
				found = true;
			}
		return found;
	}
}
