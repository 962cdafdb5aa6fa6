package devEZ;

import static org.junit.Assert.assertEquals;

import java.awt.Menu;
import java.lang.reflect.Field;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.rsrc.PsJavaView;

public class PgPointSet_MenuTest {

	/**
	 * With devEZ configured as user menu package (PsJavaView directory 10, the "menu" directory
	 * of jv-rsrc.jvr), the Method menu of point sets and of their subclasses ends with the devEZ
	 * submenu.
	 */
	@Test
	public void configuredPackageAddsDevEZSubmenu() throws Exception {
		Field dir = PsJavaView.class.getDeclaredField("m_menuDir");
		dir.setAccessible(true);
		Object old = dir.get(null);
		try {
			PsJavaView.setDirectory(10, "devEZ");
			Menu menu = new PgElementSet(3).fillMethodMenu(new Menu("Method"));
			assertEquals("devEZ", menu.getItem(menu.getItemCount() - 1).getLabel());
		} finally {
			dir.set(null, old);
		}
	}
}
