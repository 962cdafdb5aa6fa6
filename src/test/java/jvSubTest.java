import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;

import org.junit.Test;

/** The submission applet opens the model submission form; needs a display (run under Xvfb). */
public class jvSubTest {

	@Test
	public void opensSubmissionForm() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		final jvSub sub = new jvSub();
		new AppletHost(sub, new String[0]);
		for (int i = 0; i < 100 && sub.m_modelInfo == null; i++)
			Thread.sleep(50);
		// The form is modal, so it is opened from another thread.
		new Thread(() -> sub.actionPerformed(new ActionEvent(sub.m_bShow, ActionEvent.ACTION_PERFORMED, "Show"))).start();
		Dialog form = null;
		for (int i = 0; i < 300 && form == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isVisible() && w.getClass().getName().equals("jvx.project.PjWorkshop_Dialog"))
					form = (Dialog)w;
		}
		assertTrue(form != null);
		form.dispose();
	}
}
