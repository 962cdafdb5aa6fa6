package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.OpenWindows;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;

/** Needs a display for the dialog of the workshop (run under Xvfb). */
public class PwMarkWithSphereTest {

	/** Disposes what the viewer opens and drops it from the configuration. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	/**
	 * The dialog that Mark with Sphere of the Method menu opens on a sphere has a Split button,
	 * which cuts the sphere along the marking sphere: the part outside it is shown as a geometry of
	 * its own, and the part inside stays.
	 */
	@Test
	public void splitButtonCutsAlongTheMarkingSphere() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = new PvViewer(null, null);
		viewer.setEmbedded(true);
		PgElementSet g = PwCurvatureTest.sphere(2);
		g.setName("sphere");
		viewer.getDisplay().addGeometry(g);
		viewer.getDisplay().selectGeometry(g);
		HashMap<String, MenuItem> map = new HashMap<String, MenuItem>();
		PgElementSet_MenuTest.items(g.fillMethodMenu(new Menu("Method"), viewer), map);
		MenuItem item = map.get(new PgElementSet_Menu().m_pointSetMethod[PgPointSet_Menu.MTHD_MARK_WITH_SPHERE]);
		HashSet<Window> before = new HashSet<Window>(Arrays.asList(Window.getWindows()));
		item.getActionListeners()[0].actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
		Window dialog = null;
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && !before.contains(w))
				dialog = w;
		PwMarkWithSphere ws = (PwMarkWithSphere)((PsDialog)dialog).getFather();
		PdVector center = PdVector.copyNew(ws.m_centerOfSphere);
		double radius = ws.m_Radius.getValue();
		int nov = g.getNumVertices();
		assertNotNull(OpenWindows.find(dialog, Button.class, PsConfig.getMessage(48028)));
		OpenWindows.press(dialog, PsConfig.getMessage(48028));
		PgElementSet outside = (PgElementSet)PgElementSet_MenuTest.named(viewer.getDisplay(), "sphere +");
		assertNotNull(outside);
		assertEquals("sphere -", g.getName());
		assertTrue(outside.getNumVertices() > 0 && g.getNumVertices() > 0 && g.getNumVertices() < nov);
		for (int i=0; i<outside.getNumVertices(); i++)
			assertTrue(PdVector.dist(center, outside.getVertex(i)) > radius-1.e-10);
		for (int i=0; i<g.getNumVertices(); i++)
			assertTrue(PdVector.dist(center, g.getVertex(i)) < radius+1.e-10);
		viewer.destroy();
	}
}
