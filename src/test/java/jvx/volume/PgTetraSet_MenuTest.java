package jvx.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.Rule;
import org.junit.Test;

import jv.geom.PgTetraSet;
import jv.object.OpenWindows;
import jv.project.PvDisplayIf;
import jv.viewer.PvViewer;

/** Entries of the method menu of tetra sets; needs a display (run under Xvfb). */
public class PgTetraSet_MenuTest {
	/** Disposes the windows and gives back the viewer that the test assigns to the configuration. */
	@Rule
	public OpenWindows m_windows = new OpenWindows();

	/** Extract Boundaries adds the boundary of the tetra set to the one display that shows it. */
	@Test
	public void extractBoundariesAddsThemToTheDisplay() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PvViewer viewer = new PvViewer(null, null);
		viewer.setEmbedded(true);
		PvDisplayIf disp = viewer.getDisplay();
		PgTetraSet tetraSet = PwTetraSetTest.brezel();
		tetraSet.assureBoundary(1);
		disp.addGeometry(tetraSet);
		disp.selectGeometry(tetraSet);
		PgTetraSet_Menu menu = new PgTetraSet_Menu();
		menu.setViewer(viewer);
		menu.init(tetraSet);
		assertTrue(menu.applyMethod(menu.m_tetraSetMethod[PgTetraSet_Menu.MTHD_EXTRACT_BOUNDARIES]));
		assertEquals(2, disp.getGeometries().length);
		assertSame(tetraSet.getBoundaries()[0], disp.getGeometries()[1]);
		viewer.destroy();
	}
}
