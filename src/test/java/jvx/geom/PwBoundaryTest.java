package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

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

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.object.OpenWindows;
import jv.object.PsConfig;
import jv.viewer.PvViewer;

public class PwBoundaryTest {
	/** Disposes the dialog and gives back the viewer that the test assigns to the configuration. */
	@Rule
	public OpenWindows m_windows = new OpenWindows();

	@Test
	public void boundaryIsSplitAtCorners() {
		PgElementSet square = new PgElementSet(3);
		square.computePlane(4, 4, 0., 0., 3., 3.);
		PwCleanMesh.markCornerVertices(square, 120.);
		PwBoundary.makeBoundary(square);
		PgBndPolygon[] bnd = square.getBoundaries();
		// one boundary per side of the square, each with the coordinates of its 4 vertices
		assertEquals(4, bnd.length);
		for (int i=0; i<4; i++) {
			assertEquals(4, bnd[i].getNumVertices());
			assertEquals(3., bnd[i].getVertex(0).dist(bnd[i].getVertex(3)), 1.e-12);
		}
	}

	/** Number of vertices with the corner mark. */
	static int numMarked(PgElementSet g) {
		int num = 0;
		for (int i=0; i<g.getNumVertices(); i++)
			if (g.hasTagVertex(i, 1))
				num++;
		return num;
	}

	/**
	 * Make Boundary of the Method menu marks the 4 corners of the square while its dialog is open;
	 * its Ok makes the 4 boundaries and takes the marks away.
	 */
	@Test
	public void okOfMakeBoundaryLeavesNoCornerMarks() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = new PvViewer(null, null);
		viewer.setEmbedded(true);
		PgElementSet square = new PgElementSet(3);
		square.computePlane(4, 4, 0., 0., 3., 3.);
		viewer.getDisplay().addGeometry(square);
		viewer.getDisplay().selectGeometry(square);
		HashMap<String, MenuItem> map = new HashMap<String, MenuItem>();
		PgElementSet_MenuTest.items(square.fillMethodMenu(new Menu("Method"), viewer), map);
		MenuItem item = map.get(new PgElementSet_Menu().m_elementSetMethod[PgElementSet_Menu.MTHD_MAKE_BOUNDARY]);
		HashSet<Window> before = new HashSet<Window>(Arrays.asList(Window.getWindows()));
		item.getActionListeners()[0].actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
		Window dialog = null;
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && !before.contains(w))
				dialog = w;
		assertEquals(4, numMarked(square));
		OpenWindows.press(dialog, PsConfig.getMessage(24137));
		assertEquals(4, square.getBoundaries().length);
		assertEquals(0, numMarked(square));
		viewer.destroy();
	}
}
