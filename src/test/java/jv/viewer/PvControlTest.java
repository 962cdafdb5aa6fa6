package jv.viewer;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Test;

import jv.anim.PsAnimation_IP;
import jv.geom.PgPointSet_MP;
import jv.object.PsPanel;
import jv.project.AppletRun;
import jv.project.PjProject;
import jv.project.PvApplet;
import jv.project.PvViewerIf;
import vgp.curve.curvatureCircle.PaCurvatureCircle;

/** The tabs of the control panel hold the panels of the current geometry and animation; needs a display (run under Xvfb). */
public class PvControlTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/**
	 * PaCurvatureCircle from its main(), whose viewer's control panel gives the applet its project
	 * panel: its Material tab holds the material panel of the project's main geometry, the control
	 * polygon, and its Animation tab the panel of the project's animation.
	 */
	@Test
	public void tabsHoldThePanelsOfGeometryAndAnimation() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaCurvatureCircle.main(new String[0]);
		PvApplet applet = m_run.opened(PaCurvatureCircle.class);
		PjProject project = AppletRun.project(applet);
		PvViewerIf viewer = applet.getViewer();
		assertTrue(viewer.getPanel(13) instanceof PgPointSet_MP);
		assertSame(project.getGeometry(), ((PsPanel)viewer.getPanel(13)).getFather());
		assertTrue(viewer.getPanel(33) instanceof PsAnimation_IP);
		assertSame(project.getAnimation(), ((PsPanel)viewer.getPanel(33)).getFather());
	}
}
