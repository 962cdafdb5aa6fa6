import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.io.File;

import org.junit.Test;

import jv.object.PsDebug;
import jv.project.PvDisplayIf;

/** Jobs of the main program; they need a display (run under Xvfb). */
public class javaviewTest {

	/** Unit square with corners (0,0,0) to (1,1,0), vertex 2 at (1,1,0). */
	static final File SQUARE = new File("models/square.fe");

	static Frame waitForFrame(String titlePart) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Frame f : Frame.getFrames())
				if (f.isVisible() && f.getTitle() != null && f.getTitle().contains(titlePart))
					return f;
			Thread.sleep(50);
		}
		throw new AssertionError("no frame " + titlePart);
	}

	/** Model from the command line with control panel; pick in pick mode, new display and console. */
	@Test
	public void showsModelPicksAndOpensDisplayAndConsole() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File model = SQUARE;
		javaview.main(new String[] {"model=" + model.getPath(), "control=show", "embedded=true"});
		Frame frame = waitForFrame(model.getName());
		waitForFrame("Control Panel");
		javaview jv = (javaview)frame.getComponent(0) instanceof javaview ? (javaview)frame.getComponent(0) : null;
		for (int i = 0; jv == null && i < frame.getComponentCount(); i++)
			if (frame.getComponent(i) instanceof javaview)
				jv = (javaview)frame.getComponent(i);
		PvDisplayIf disp = jv.m_viewer.getDisplay();
		assertEquals(1, disp.getNumGeometries());

		jv.m_viewer.showDialog(35);
		disp.setMajorMode(5);
		// Corner (1,1,0) lies up right of the center of the fitted view.
		java.awt.Canvas c = disp.getCanvas();
		int s = Math.min(c.getWidth(), c.getHeight())/2;
		double xn = 0.5/(Math.sqrt(2.)/1.8);
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0,
				(int)Math.round(c.getWidth()/2.+s*xn), (int)Math.round(c.getHeight()/2.-s*xn), 1, false));
		assertTrue(PsDebug.getConsole().getText().contains("picked vertex 2"));

		String name = jv.m_viewer.newDisplay();
		waitForFrame(name);
	}

	/** Batch mode loads and exports the model without frame, then ends the program. */
	@Test
	public void batchModeExportsModel() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File model = SQUARE;
		File out = File.createTempFile("square", ".jvx");
		out.delete();
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "javaview",
				"mode=batch", "model=" + model.getPath(), "exportModel=" + out.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		assertTrue(out.exists());
		out.delete();
	}
}
