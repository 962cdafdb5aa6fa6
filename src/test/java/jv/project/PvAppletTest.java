package jv.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Test;

import vgp.curve.curvatureCircle.PaCurvatureCircle;

/** An applet with main() opens with display and project panel; needs a display (run under Xvfb). */
public class PvAppletTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/** Once its project has started, the applet holds the display of its viewer and the panel of its project. */
	@Test
	public void opensWithProjectPanel() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaCurvatureCircle.main(new String[0]);
		PvApplet applet = m_run.opened(PaCurvatureCircle.class);
		PvViewerIf viewer = applet.getViewer();
		assertEquals(2, applet.getComponentCount());
		assertSame(viewer.getDisplay().getCanvas(), applet.getComponent(0));
		assertSame(viewer.getPanel(10), applet.getComponent(1));
		assertTrue(applet.getComponent(1) instanceof PjProject_IP);
	}
}
