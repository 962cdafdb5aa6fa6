package syvaNo.mlsProcedure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.project.AppletRun;

public class PjMlsProcedureTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/**
	 * PaMlsProcedure from its main() opens its default model, the pretzel
	 * models/byu/Brezel_480.byu (700 vertices), with edges of about 0.16; Run MLS with the given
	 * radius 0.5 in its panel projects each vertex of this smooth surface within 0.005 of itself.
	 * Needs a display (run under Xvfb).
	 */
	@Test
	public void projectionKeepsPointsOfSmoothSurface() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaMlsProcedure.main(new String[0]);
		PjMlsProcedure p = (PjMlsProcedure)m_run.opened(PaMlsProcedure.class).m_viewer.getCurrentProject();
		PgElementSet g = p.m_geom;
		assertEquals(700, g.getNumVertices());
		PjMlsProcedure_IP ip = (PjMlsProcedure_IP)p.assureInspector("Info", "_IP");
		ip.cUseGivenRadius.setState(true);
		ip.itemStateChanged(new ItemEvent(ip.cUseGivenRadius, ItemEvent.ITEM_STATE_CHANGED, ip.cUseGivenRadius, ItemEvent.SELECTED));
		p.m_globalRadius.setValue(0.5);
		ip.actionPerformed(new ActionEvent(ip.bRunMLS, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(700, p.m_projections.getNumVertices());
		for (int i=0; i<700; i++)
			assertTrue(g.getVertex(i).dist(p.m_projections.getVertex(i)) < 0.005);
	}
}
