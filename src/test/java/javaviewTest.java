import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.project.PvDisplayIf;

/** Jobs of the main program; they need a display (run under Xvfb). Batch mode is tested in jvx.loader.ExportJobsTest. */
public class javaviewTest {

	/** Unit square with corners (0,0,0) to (1,1,0), 4 vertices and 2 triangles. */
	static final File SQUARE = new File("models/square.fe");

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

	static Frame waitForFrame(String titlePart) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Frame f : Frame.getFrames())
				if (f.isVisible() && f.getTitle() != null && f.getTitle().contains(titlePart))
					return f;
			Thread.sleep(50);
		}
		throw new AssertionError("no frame " + titlePart);
	}

	/** Model from the command line with control panel; the console and a second display. */
	@Test
	public void showsModelAndOpensDisplayAndConsole() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File model = SQUARE;
		javaview.main(new String[] {"model=" + model.getPath(), "control=show", "embedded=true"});
		Frame frame = waitForFrame(model.getName());
		waitForFrame("Control Panel");
		javaview jv = null;
		for (int i = 0; jv == null && i < frame.getComponentCount(); i++)
			if (frame.getComponent(i) instanceof javaview)
				jv = (javaview)frame.getComponent(i);
		PvDisplayIf disp = jv.m_viewer.getDisplay();
		assertEquals(1, disp.getNumGeometries());
		PgElementSet square = (PgElementSet)disp.getGeometries()[0];
		assertEquals(4, square.getNumVertices());
		assertEquals(2, square.getNumElements());

		jv.m_viewer.showDialog(35);
		assertTrue(PsDebug.getConsole().isShowing());

		String name = jv.m_viewer.newDisplay();
		waitForFrame(name);
		assertEquals(2, jv.m_viewer.getDisplays().length);
	}
}
