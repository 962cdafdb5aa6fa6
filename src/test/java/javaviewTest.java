import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.object.OpenWindows;
import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.project.PvDisplayIf;

/** Jobs of the main program; they need a display (run under Xvfb). Batch mode is tested in jvx.loader.ExportJobsTest. */
public class javaviewTest {

	/** Unit square with corners (0,0,0) to (1,1,0), 4 vertices and 2 triangles. */
	static final File SQUARE = new File("models/square.fe");

	/** Windows the test opens are disposed after it, and the system properties restored. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	@Rule
	public final TemporaryFolder m_dir = new TemporaryFolder();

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
		// the program loads the model and fills its menus in its start thread
		OpenWindows.awaitStarts();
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

	/** An animation of two key frames with Animation.framesPerSecond=0: the program warns and ends its start, the display is in its frame. */
	@Test
	public void animationWithZeroFramesPerSecondStarts() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = m_dir.newFolder();
		for (int k = 1; k <= 2; k++)
			Files.copy(SQUARE.toPath(), new File(dir, "square." + k + ".fe").toPath());
		javaview.main(new String[] {"model=" + new File(dir, "square.*.fe").getPath(), "Animation.lastKey=2",
			"Animation.framesPerSecond=0", "Animation.dialog=hide", "embedded=true"});
		OpenWindows.awaitStarts();
		javaview jv = null;
		for (Frame f : Frame.getFrames())
			if (f.isVisible() && OpenWindows.find(f, javaview.class, null) != null)
				jv = OpenWindows.find(f, javaview.class, null);
		assertEquals(1, jv.m_disp.getNumGeometries());
		assertSame(jv, jv.m_disp.getCanvas().getParent());
	}
}
