package syvaNo.mlsProcedure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgPointSet;
import jv.project.AppletRun;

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
}
