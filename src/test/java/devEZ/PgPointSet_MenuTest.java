package devEZ;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;

import jv.object.OpenWindows;
import jv.rsrc.PsJavaView;

public class PgPointSet_MenuTest {

	/** Disposes the program's frame and restores the system properties and the configuration. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	/**
	 * The program, started on a model, reads rsrc/jv-rsrc.jvr of the code base: the Method menu of
	 * the element set ends with the submenus of its user menu packages devEZ, syvaNo, zalveRel.Menu
	 * (DevelopSY) and dev.denoising.Menu (DevelopSKY of points, DevSKY of element sets).
	 */
	@Test
	public void programShowsUserMenusFromResourceFile() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		Field dir = PsJavaView.class.getDeclaredField("m_menuDir");
		dir.setAccessible(true);
		Object old = dir.get(null);
		try {
			// the main class javaview lies in the unnamed package
			Class.forName("javaview").getMethod("main", String[].class)
				.invoke(null, (Object)new String[] {"model=models/cube.obj", "embedded=true"});
			// the program loads the model and fills its menus in its start thread
			OpenWindows.awaitStarts();
			Menu method = OpenWindows.menu("Method");
			String[] last = new String[5];
			for (int i = 0; i < 5; i++)
				last[i] = method.getItem(method.getItemCount() - 5 + i).getLabel();
			assertArrayEquals(new String[] {"devEZ", "syvaNo", "DevelopSY", "DevelopSKY", "DevSKY"}, last);
		} finally {
			dir.set(null, old);
		}
	}
}
