import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import jv.viewer.PvDisplay;

/** The light viewer shows a model; needs a display (run under Xvfb). */
public class jvLiteTest {

	/** Windows open before the test; those the test opens are disposed after it. */
	private final List<Window> m_windows = Arrays.asList(Window.getWindows());
	/** System properties before the test; main() adds its arguments to them. */
	private final Properties m_props = (Properties)System.getProperties().clone();

	@After
	public void disposeWindows() {
		for (Window w : Window.getWindows())
			if (!m_windows.contains(w))
				w.dispose();
		System.setProperties(m_props);
	}

	@Test
	public void showsModel() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		jvLite.main(new String[] {"model=models/tetra.obj"});
		Frame frame = javaviewTest.waitForFrame("Lite");
		PvDisplay disp = null;
		for (int i = 0; i < 300 && disp == null; i++) {
			Thread.sleep(50);
			for (Component c : ((jvLite)frame.getComponent(0)).getComponents())
				if (c instanceof PvDisplay)
					disp = (PvDisplay)c;
		}
		assertEquals(1, disp.getNumGeometries());
	}
}
