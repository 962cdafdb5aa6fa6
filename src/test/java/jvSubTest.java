import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import jv.object.OpenWindows;

import jvx.rsrc.PsModelInfo;

/** The submission applet opens the model submission form; needs a display (run under Xvfb). */
public class jvSubTest {

	/** Windows the test opens are disposed after it, and the system properties restored. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	/** Add the texts of all text fields inside the container, in the order of the layout. */
	static void texts(Container c, List<String> text) {
		for (Component x : c.getComponents()) {
			if (x instanceof TextField)
				text.add(((TextField)x).getText());
			else if (x instanceof Container)
				texts((Container)x, text);
		}
	}

	/**
	 * The form shows the files of a new model: master, applet and preview, named after the still
	 * empty model name. The form is closed and the thread that showed it ended before the rule
	 * gives back the application flag, as the applet ends the whole program after its form when it
	 * runs as application; the switch the applet sets for the model info is put back.
	 */
	@Test
	public void opensSubmissionForm() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		Field inside = PsModelInfo.class.getDeclaredField("m_bInsideJavaView");
		inside.setAccessible(true);
		boolean bInside = inside.getBoolean(null);
		final jvSub sub = new jvSub();
		Thread show = new Thread(() -> sub.actionPerformed(new ActionEvent(sub.m_bShow, ActionEvent.ACTION_PERFORMED, "Show")));
		Dialog form = null;
		try {
			new AppletHost(sub, new String[0]);
			for (int i = 0; i < 100 && sub.m_modelInfo == null; i++)
				Thread.sleep(50);
			// The form is modal, so it is opened from another thread.
			show.start();
			for (int i = 0; i < 300 && form == null; i++) {
				Thread.sleep(50);
				for (Window w : Window.getWindows())
					if (w instanceof Dialog && w.isVisible() && w.getClass().getName().equals("jvx.project.PjWorkshop_Dialog"))
						form = (Dialog)w;
			}
			List<String> text = new ArrayList<>();
			texts(form, text);
			int master = text.indexOf("_Master");
			assertEquals(Arrays.asList("_Master", "_Applet", "_Preview"), text.subList(master, master+3));
		} finally {
			if (form != null) {
				form.dispose();
				show.join();
			}
			PsModelInfo.runningInsideJavaView(bInside);
		}
	}
}
