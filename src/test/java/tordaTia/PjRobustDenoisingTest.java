package tordaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Test;

import zalveRel.robustDenoising.PaRobustDenoising;

import jv.project.AppletRun;

public class PjRobustDenoisingTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/**
	 * PaRobustDenoising from its main() shows its default model; a model entered then in the
	 * import panel replaces it, so the project holds one geometry. Needs a display (run under
	 * Xvfb).
	 */
	@Test
	public void importReplacesDefaultModel() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaRobustDenoising.main(new String[0]);
		PjRobustDenoising p = (PjRobustDenoising)AppletRun.project(m_run.opened(PaRobustDenoising.class));
		assertEquals(1, p.getNumGeometries());
		AppletRun.load(p.m_import, "models/surfaces/cube_noisy.obj");
		assertEquals(1, p.getNumGeometries());
		assertEquals(p.m_geom, p.getGeometry(0));
	}
}
