/*
 * Checks that a window-closing event sent to the dialog holding a PwIntegralLine and a
 * PwIntegralLineSet detaches both workshops from their geometry; the test is skipped when no
 * display is available.
 */
package jvx.vector;

import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;

import org.junit.Rule;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.OpenWindows;

public class PwIntegralLine_DialogTest {
	@Rule
	public OpenWindows m_windows = new OpenWindows();

	/** Closing the window of the dialog closes the workshops of both tabs. Needs a display. */
	@Test
	public void closingTheWindowClosesBothWorkshops() {
		// On a headless system the assumption fails and JUnit reports the test as skipped, not
		// failed.
		assumeFalse(GraphicsEnvironment.isHeadless());
		PgElementSet g = PwHodgeTest.torus();
		PwIntegralLine single = new PwIntegralLine();
		PwIntegralLineSet set = new PwIntegralLineSet();
		single.setGeometry(g);
		set.setGeometry(g);
		PwIntegralLine_Dialog dialog = new PwIntegralLine_Dialog(single, set);
		// dispatchEvent hands the event straight to the dialog's listeners, so the checks can
		// follow at once.
		dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		assertNull(single.getGeometry());
		assertNull(set.getGeometry());
	}
}
