package dev.denoising.Menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;

import jv.object.OpenWindows;
import jv.rsrc.PsJavaView;

public class PgPointSet_MenuTest {

	/** Disposes the program's frame and the dialog and restores the system properties and the configuration. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	/**
	 * The program, started on the point set models/pts.obj, opens the workshop PwDiffVis from
	 * Measure ... in the submenu DevelopSKY of its Method menu.
	 */
	@Test
	public void measureOpensWorkshopOnPointSet() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		Field dir = PsJavaView.class.getDeclaredField("m_menuDir");
		dir.setAccessible(true);
		Object old = dir.get(null);
		try {
			// the main class javaview lies in the unnamed package
			Class.forName("javaview").getMethod("main", String[].class)
				.invoke(null, (Object)new String[] {"model=models/pts.obj", "embedded=true"});
			OpenWindows.awaitStarts();
			assertEquals(dev.denoising.DiffVis.PwDiffVis.class, OpenWindows.choose("DevelopSKY", "Measure ...").getClass());
		} finally {
			dir.set(null, old);
		}
	}
}
