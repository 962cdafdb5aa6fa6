package devEZ;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import jv.object.OpenWindows;
import jv.rsrc.PsJavaView;

public class PgPointSet_MenuTest {

	/** Disposes the program's frame and the dialog and restores the system properties and the configuration. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	private Field m_dir;
	private Object m_old;

	/** Start the program on the model, keeping the user menu packages it reads for restore. */
	private void start(String model) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		m_dir = PsJavaView.class.getDeclaredField("m_menuDir");
		m_dir.setAccessible(true);
		m_old = m_dir.get(null);
		// the main class javaview lies in the unnamed package
		Class.forName("javaview").getMethod("main", String[].class)
			.invoke(null, (Object)new String[] {"model="+model, "embedded=true"});
		// the program loads the model and fills its menus in its start thread
		OpenWindows.awaitStarts();
	}

	/** Give back the user menu packages. */
	@After
	public void restoreMenuDir() throws Exception {
		if (m_dir != null)
			m_dir.set(null, m_old);
	}

	/**
	 * The program, started on a model, reads rsrc/jv-rsrc.jvr of the code base: the Method menu of
	 * the element set ends with the submenus of its user menu packages devEZ, syvaNo, zalveRel.Menu
	 * (DevelopSY) and dev.denoising.Menu (DevelopSKY of points, DevSKY of element sets).
	 */
	@Test
	public void programShowsUserMenusFromResourceFile() throws Exception {
		start("models/cube.obj");
		Menu method = OpenWindows.menu("Method");
		String[] last = new String[5];
		for (int i = 0; i < 5; i++)
			last[i] = method.getItem(method.getItemCount() - 5 + i).getLabel();
		assertArrayEquals(new String[] {"devEZ", "syvaNo", "DevelopSY", "DevelopSKY", "DevSKY"}, last);
	}

	/**
	 * The program, started on the point set models/pts.obj, opens the workshop PwDiffVis from
	 * Measure ... in the submenu DevelopSKY (dev.denoising.Menu) of its Method menu.
	 */
	@Test
	public void measureOpensWorkshopOnPointSet() throws Exception {
		start("models/pts.obj");
		assertEquals(dev.denoising.DiffVis.PwDiffVis.class, OpenWindows.choose("DevelopSKY", "Measure ...").getClass());
	}
}
