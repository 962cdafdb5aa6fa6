package syvaNo;

import static org.junit.Assert.assertTrue;

import java.awt.Menu;

import org.junit.Test;

import jv.geom.PgPointSet;
import jv.rsrc.PsJavaView;

public class PgPointSet_MenuTest {

	private static boolean has(Menu menu, String label) {
		for (int i=0; i<menu.getItemCount(); i++) {
			if (label.equals(menu.getItem(i).getLabel()))
				return true;
			if (menu.getItem(i) instanceof Menu && has((Menu)menu.getItem(i), label))
				return true;
		}
		return false;
	}

	/**
	 * With syvaNo and zalveRel.Menu configured as menu packages, the method menu of a point set
	 * holds the entries of both point set menus.
	 */
	@Test
	public void menuPackagesAddTheirEntries() {
		PsJavaView.setDirectory(10, "syvaNo,zalveRel.Menu");
		PgPointSet ps = new PgPointSet(3);
		ps.setTag(20);
		Menu menu = ps.fillMethodMenu(new Menu("Method"));
		assertTrue(has(menu, "Point Set Normals"));
		assertTrue(has(menu, "Measure ..."));
	}
}
