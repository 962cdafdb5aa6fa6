package jvx.rsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.Test;

import jv.object.PsConfig;

public class PsResourceTest {

	@Test
	public void jvxArchiveAndLabelsOfItsMethodMenus() {
		assertTrue(PsConfig.hasArchive(1));
		String[][] menus = {
			new jvx.geom.PgPointSet_Menu().m_pointSetMethod,
			new jvx.geom.PgElementSet_Menu().m_elementSetMethod,
			new jvx.geom.PgPolygon_Menu().m_polygonMethod,
			new jvx.geom.PgPolygonSet_Menu().m_polygonSetMethod};
		// The element set menu also dispatches the labels of the point set menu, so labels of
		// both must differ; the polygon menus share the point set menu too.
		for (int m=1; m<menus.length; m++) {
			HashSet<String> labels = new HashSet<String>();
			for (String[] list : new String[][] {menus[0], menus[m]})
				for (String label : list) {
					assertFalse(label.equals("???"));
					assertTrue(label, labels.add(label));
				}
		}
		String[] msg = new PsResource().getMessages();
		assertEquals(0, msg.length%2);
		assertEquals(PsConfig.getMessage(54135), "Platonic Solids");
	}
}
