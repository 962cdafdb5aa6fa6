package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;

import jvx.curve.PgTube;

/** Each entry of the jvx method menus runs on the current geometry; needs a display (run under Xvfb). */
public class PgElementSet_MenuTest {

	/** Triangulated sphere with a rotational element based vector field. */
	static PgElementSet sphere() {
		PgElementSet g = PwCurvatureTest.sphere(1);
		g.setName("sphere");
		PgVectorField vf = new PgVectorField(3);
		vf.setBasedOn(PgVectorField.ELEMENT_BASED);
		g.addVectorField(vf);
		vf.setNumVectors(g.getNumElements());
		for (int i=0; i<g.getNumElements(); i++) {
			PdVector c = g.getCenterOfElement(null, i);
			vf.setVector(i, new PdVector(-c.getEntry(1), c.getEntry(0), 0.));
		}
		return g;
	}

	static void items(Menu menu, HashMap<String, MenuItem> map) {
		for (int i=0; i<menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			if (item instanceof Menu)
				items((Menu)item, map);
			else
				map.put(item.getLabel(), item);
		}
	}

	static int numDialogs() {
		int num = 0;
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isVisible()) num++;
		return num;
	}

	@Test
	public void everyMethodOfTheMenusRuns() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = new PvViewer(null, null);
		viewer.setEmbedded(true);
		PvDisplayIf disp = viewer.getDisplay();
		String[][] labels = {new PgPointSet_Menu().m_pointSetMethod, new PgElementSet_Menu().m_elementSetMethod};
		int numRun = 0;
		for (String[] list : labels) {
			for (final String label : list) {
				PgElementSet g = sphere();
				disp.addGeometry(g);
				disp.selectGeometry(g);
				HashMap<String, MenuItem> map = new HashMap<String, MenuItem>();
				items(g.fillMethodMenu(new Menu("Method"), viewer), map);
				final MenuItem item = map.get(label);
				// entries without a constant and the texture from (u,v) of parametrized surfaces are not offered
				if (item == null)
					continue;
				numRun++;
				int numDlg = numDialogs();
				final Throwable[] err = new Throwable[1];
				Thread t = new Thread() {
					public void run() {
						try {
							for (ActionListener l : item.getActionListeners())
								l.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
						} catch (Throwable e) {
							err[0] = e;
						}
					}
				};
				t.start();
				t.join(20000);
				assertFalse(label, t.isAlive());
				assertNull(label, err[0]);
				// entries ending with dots open the dialog of their workshop
				if (label.endsWith("..."))
					assertEquals(label, numDlg+1, numDialogs());
				for (Window w : Window.getWindows())
					if (w instanceof Dialog) w.dispose();
				for (PgGeometryIf geom : disp.getGeometries())
					disp.removeGeometry(geom);
			}
		}
		assertTrue(numRun > 60);
		viewer.destroy();
	}

	@Test
	public void tubeAndJoinOfPolygonSetMenu() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = new PvViewer(null, null);
		viewer.setEmbedded(true);
		PvDisplayIf disp = viewer.getDisplay();
		// two polygons of which the second continues the first
		PgPolygonSet set = new PgPolygonSet(3);
		set.setNumVertices(3);
		for (int i=0; i<3; i++)
			set.setVertex(i, new PdVector(i, 0., 0.));
		set.setNumPolygons(2);
		set.setPolygon(0, new jv.vecmath.PiVector(0, 1));
		set.setPolygon(1, new jv.vecmath.PiVector(1, 2));
		disp.addGeometry(set);
		disp.selectGeometry(set);
		PgPolygonSet_Menu menu = new PgPolygonSet_Menu();
		menu.setViewer(viewer);
		menu.init(set);
		assertTrue(menu.applyMethod(menu.m_polygonSetMethod[PgPolygonSet_Menu.MTHD_GET_TUBE]));
		PgGeometryIf[] geom = disp.getGeometries();
		assertEquals(2, geom.length);
		assertTrue(((PgTube)geom[1]).getNumElements() > 0);
		assertTrue(menu.applyMethod(menu.m_polygonSetMethod[PgPolygonSet_Menu.MTHD_JOIN_EDGES]));
		assertEquals(1, set.getNumPolygons());
		assertEquals(3, set.getPolygon(0).getSize());
	}
}
