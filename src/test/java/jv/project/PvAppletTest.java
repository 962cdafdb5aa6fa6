package jv.project;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import org.junit.Rule;
import org.junit.Test;

import jv.object.OpenWindows;

import vgp.curve.curvatureCircle.PaCurvatureCircle;

/** An applet with main() opens with display and project panel; needs a display (run under Xvfb). */
public class PvAppletTest {

	/** Windows the test opens are disposed after it, and the system properties restored. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	@Test
	public void opensWithProjectPanel() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// as PaCurvatureCircle.main starts it
		PvApplet applet = new PaCurvatureCircle();
		PvApplet.main(applet, new String[0]);
		boolean bPanel = false, bDisplay = false;
		for (int i = 0; i < 300 && !(bPanel && bDisplay); i++) {
			Thread.sleep(50);
			for (Component c : applet.getComponents()) {
				bPanel |= c instanceof PjProject_IP;
				bDisplay |= c instanceof PvDisplayIf;
			}
		}
		assertTrue(bPanel && bDisplay);
	}
}
