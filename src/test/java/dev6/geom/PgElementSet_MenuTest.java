package dev6.geom;

import static org.junit.Assert.assertTrue;

import java.awt.Menu;
import java.awt.MenuItem;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.DevArchive;

/** With the dev archives, the method menu of an element set holds the entries of dev and dev6. */
public class PgElementSet_MenuTest {

	private static void collect(Menu menu, Set<String> labels) {
		for (int i=0; i<menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			labels.add(item.getLabel());
			if (item instanceof Menu)
				collect((Menu)item, labels);
		}
	}

	@Test
	public void methodMenuHoldsDevEntries() throws Exception {
		DevArchive.enable();
		Set<String> labels = new HashSet<String>();
		try {
			PgElementSet geom = new PgElementSet(3);
			geom.computePlane(3, 3, 0., 0., 1., 1.);
			collect(geom.fillMethodMenu(new Menu("Method")), labels);
		} finally {
			DevArchive.restore();
		}
		assertTrue(labels.contains("Normalize Vector Field"));
		assertTrue(labels.contains("Hodge-Type Decompositions..."));
		assertTrue(labels.contains("Tetrahedralize (Tetgen)..."));
	}
}
