package zalveRel.pointSetDenoising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import org.junit.After;
import org.junit.Test;

import jv.project.AppletRun;

import valtaZo.PwEnvtDenoisingTest;

public class PjPointSetDenoisingTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/**
	 * zalveRel PaPointSetDenoising from its main(), given its default model by the name its code
	 * gives, cube_noisy_0-3l.obj of the code base (386 points, no normals); Points Set Smoothing
	 * in its panel moves the points closer to the cube. Needs a display (run under Xvfb).
	 */
	@Test
	public void denoisingMovesPointsToSurface() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaPointSetDenoising.main(new String[] {"model=cube_noisy_0-3l.obj"});
		PjPointSetDenoising p = (PjPointSetDenoising)AppletRun.project(m_run.opened(PaPointSetDenoising.class));
		assertEquals(386, p.m_pts.getNumVertices());
		double before = PwEnvtDenoisingTest.error(p.m_pts);
		PjPointSetDenoising_IP ip = (PjPointSetDenoising_IP)p.assureInspector("Info", "_IP");
		ip.actionPerformed(new ActionEvent(ip.m_pointSetDenoising, ActionEvent.ACTION_PERFORMED, ""));
		assertTrue(PwEnvtDenoisingTest.error(p.m_pts) < 0.8*before);
	}

	/** PaPointSetDenoising from its main() without a model starts on its default cube_noisy_0-3l.obj of the code base. */
	@Test
	public void startsOnDefaultModel() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaPointSetDenoising.main(new String[0]);
		PjPointSetDenoising p = (PjPointSetDenoising)AppletRun.project(m_run.opened(PaPointSetDenoising.class));
		assertEquals(386, p.m_pts.getNumVertices());
	}
}
