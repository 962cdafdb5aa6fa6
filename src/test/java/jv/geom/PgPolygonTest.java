/*
 * Exercises a single polygon along the unit square. It checks edge counts and lengths both open
 * and closed, the edges handed to the display, a JVX round trip and removing a vertex. It also
 * checks element lookup along a boundary polygon of an element set, and the polygon menu, which is
 * skipped when headless.
 */
package jv.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.Test;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PgPolygonTest {

	/** Open polygon along the unit square (0,0), (1,0), (1,1), (0,1). */
	static PgPolygon square() {
		PgPolygon pg = new PgPolygon(2);
		pg.setNumVertices(4);
		pg.setVertex(0, 0., 0.);
		pg.setVertex(1, 1., 0.);
		pg.setVertex(2, 1., 1.);
		pg.setVertex(3, 0., 1.);
		return pg;
	}

	@Test
	public void lengthOfOpenAndClosedPolygon() {
		PgPolygon pg = square();
		// Open, the 4 vertices give 3 unit edges. Closing adds edge 3 from (0,1) back to (0,0),
		// with length 1.
		assertEquals(3, pg.getNumEdges());
		assertEquals(3., pg.getLength(), 1e-12);
		pg.setClosed(true);
		assertEquals(4, pg.getNumEdges());
		assertEquals(4., pg.getLength(), 1e-12);
		assertEquals(1., pg.getLengthOfEdge(3), 1e-12);
	}

	@Test
	public void paintHandsEdgesToDisplay() {
		PgPolygon pg = square();
		pg.setClosed(true);
		PaintRecorder rec = new PaintRecorder(pg);
		assertEquals(4, rec.arg("setNumPolygons"));
		// A closed polygon is painted as one two-index entry per edge, and the closing edge 3 runs
		// from vertex 3 to vertex 0.
		PiVector[] edge = (PiVector[]) rec.arg("setPolygons");
		assertEquals(3, edge[3].getEntry(0));
		assertEquals(0, edge[3].getEntry(1));
		assertEquals(Boolean.TRUE, rec.m_states.get(53));
	}

	@Test
	public void jvxTransferKeepsClosedPolygon() {
		PgPolygon pg = square();
		pg.setClosed(true);
		PgPolygon copy = new PgPolygon(2);
		copy.setJvx(pg.getJvx());
		assertTrue(copy.isClosed());
		assertEquals(4, copy.getNumVertices());
		assertEquals(4., copy.getLength(), 1e-12);
	}

	@Test
	public void removeVertexShortensPolygon() {
		PgPolygon pg = square();
		// Removing the last vertex leaves 3 vertices, so 2 unit edges remain.
		pg.removeVertex(3);
		assertEquals(2, pg.getNumEdges());
		assertEquals(2., pg.getLength(), 1e-12);
	}

	@Test
	public void closedBoundaryRepeatingFirstVertexFindsItsElements() {
		PgElementSet geom = new PgElementSet(2);
		geom.computePlane(3, 3, 0., 0., 1., 1.);
		PgBndPolygon bnd = new PgBndPolygon(2);
		bnd.setGeometry(geom);
		// The index list repeats vertex 0 at its end, and setClosed is still applied on top of it.
		int[] ind = {0, 1, 2, 5, 8, 7, 6, 3, 0};
		bnd.setNumVertices(ind.length);
		// The indices are written straight into the index array that setNumVertices sized to 9.
		System.arraycopy(ind, 0, bnd.getVertexInd().m_data, 0, ind.length);
		bnd.setClosed(true);
		assertTrue(bnd.makeElementInd());
		// Entry 7, from vertex 3 back to 0, finds an element of the grid. Entry 8, starting at the
		// repeated first vertex, has no element and holds -1.
		assertTrue(bnd.getElementInd().getEntry(7) >= 0);
		assertEquals(-1, bnd.getElementInd().getEntry(8));
	}

	@Test
	public void methodMenuClosesAndMeasures() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PgPolygon pg = square();
		PgPolygon_Menu menu = new PgPolygon_Menu();
		menu.init(pg);
		// MTHD_CLOSE toggles: the first call closes the open square and the last call opens it
		// again.
		assertTrue(menu.applyMethod(menu.m_polygonMethod[PgPolygon_Menu.MTHD_CLOSE]));
		assertTrue(pg.isClosed());
		assertTrue(menu.applyMethod(menu.m_polygonMethod[PgPolygon_Menu.MTHD_LENGTH]));
		assertTrue(menu.applyMethod(menu.m_polygonMethod[PgPolygon_Menu.MTHD_MAKE_EDGE_COLOR_FROM_LENGTH]));
		assertTrue(pg.hasEdgeColors());
		assertTrue(menu.applyMethod(menu.m_polygonMethod[PgPolygon_Menu.MTHD_CLOSE]));
		assertFalse(pg.isClosed());
	}
}
