/*
 * Tests PgElementSet on computed planar grids and a sphere. PaintRecorder captures what paint
 * hands to a display. Other tests check neighbour and boundary structure around a hole,
 * triangulation, orientation flips, refinement and copying through jvx. Panel and menu actions are
 * driven by AWT events built in the test, and those tests are skipped on a headless JVM.
 */
package jv.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import org.junit.Test;

import jv.object.PsObject;
import jv.object.PsPanel;
import jv.vecmath.PiVector;

public class PgElementSetTest {

	/** Planar grid of (n-1)x(n-1) unit squares. */
	static PgElementSet grid(int n) {
		PgElementSet geom = new PgElementSet(3);
		// An n by n vertex grid spanning 0 to n-1 in both directions, so every square has side 1;
		// grid(3) gives 9 vertices and 4 squares.
		geom.computePlane(n, n, 0., 0., n-1, n-1);
		return geom;
	}

	@Test
	public void computedSurfaceIsHandedToDisplayWithEdgesAndBoundary() {
		PgElementSet plane = grid(3);
		PaintRecorder rec = new PaintRecorder(plane);
		assertEquals(4, rec.arg("setNumElements"));
		// assertSame demands the element array itself, not a copy.
		assertSame(plane.getElements(), rec.arg("setElements"));
		assertEquals(Boolean.TRUE, rec.m_states.get(56));
		assertEquals(Boolean.TRUE, rec.m_states.get(52));
		// The boundary of the square is one closed polygon of 8 vertices, handed over as strip.
		assertEquals(1, rec.arg("setNumPolygons"));
		assertEquals(9, ((PiVector[])rec.arg("setPolygons"))[0].getSize());

		PgElementSet sphere = new PgElementSet(3);
		// A preset element dimension 3 gives a triangulated grid.
		sphere.setDimOfElements(3);
		sphere.computeSphere(10, 8, 1.);
		assertEquals(3, sphere.getDimOfElements());
		assertTrue(sphere.checkNeighbour(false));
		assertFalse(sphere.hasBoundary());
		// A closed sphere has Euler characteristic V - E + F = 2.
		assertEquals(2, sphere.getNumVertices()-sphere.getNumEdges()+sphere.getNumElements());
		// Outward normals give a positive volume, less than that of the circumscribed ball.
		double vol = sphere.getVolume();
		// The bounds are 3.5 and the ball volume 4π/3, about 4.19, so the triangulated surface
		// must be oriented outward and lie inside the ball.
		assertTrue(vol > 3.5 && vol < 4./3.*Math.PI);
	}

	@Test
	public void neighboursAndBoundariesOfMeshWithHole() {
		PgElementSet geom = grid(4);
		geom.getElement(4).setTag(PsObject.IS_DELETED);	// middle square
		geom.removeMarkedElements();
		// grid(4) has 9 squares, and removing one leaves 8.
		assertEquals(8, geom.getNumElements());
		assertTrue(geom.checkNeighbour(true));
		// There are 12 outer and 4 inner boundary edges; the two loops share no vertex, so the
		// vertex count is also 16.
		assertEquals(16, geom.getNumBoundaryEdges());
		assertEquals(16, geom.getNumBoundaryVertices());
		assertEquals(2, geom.getNumBoundaries());
		PgBndPolygon[] bnd = geom.getBoundaries();
		// Closed boundaries end with their first vertex: 12+1 outer and 4+1 inner entries.
		int n0 = bnd[0].getNumVertices(), n1 = bnd[1].getNumVertices();
		assertEquals(18, n0+n1);
		assertEquals(5, Math.min(n0, n1));
		assertEquals(bnd[0].getVertexInd().getEntry(0), bnd[0].getVertexInd().getEntry(n0-1));
		assertTrue(bnd[0].isClosed() && bnd[1].isClosed());
		// Each neighbour points back across the same edge.
		PiVector[] neigh = geom.getNeighbours();
		// Quads have 4 neighbours each, and a negative entry marks a boundary edge with no
		// neighbour.
		for (int i=0; i<geom.getNumElements(); i++)
			for (int j=0; j<4; j++)
				if (neigh[i].m_data[j] >= 0)
					assertEquals(i, neigh[neigh[i].m_data[j]].m_data[geom.getOppVertexLocInd(i, j)]);
	}

	@Test
	public void unitSquareOfTwoTrianglesAndOrientationFlip() {
		PgElementSet square = grid(2);
		// grid(2) is one unit square, which is split into two triangles of area 0.5.
		assertTrue(PgElementSet.triangulate(square));
		assertEquals(2, square.getNumElements());
		assertEquals(3, square.getDimOfElements());
		assertEquals(1., square.getArea(), 1.e-12);
		assertEquals(.5, square.getAreaOfElement(1), 1.e-12);
		square.makeElementNormals();
		assertEquals(1., square.getElementNormal(0).getEntry(2), 1.e-12);
		int v0 = square.getElement(0).getEntry(0);
		// The element normal is already -1 before makeElementNormals runs again, so
		// flipOrientation updates the normals it has.
		square.flipOrientation();
		assertEquals(-1., square.getElementNormal(0).getEntry(2), 1.e-12);
		square.makeElementNormals();
		assertEquals(-1., square.getElementNormal(1).getEntry(2), 1.e-12);
		// The reversed vertex order moves the former first vertex of element 0 to position 2.
		assertEquals(v0, square.getElement(0).getEntry(2));
		assertTrue(square.checkNeighbour(false));
		assertEquals(1, square.getNumBoundaries());
	}

	@Test
	public void refineIntoFourAndJvxTransfer() {
		PgElementSet geom = grid(3);
		PgElementSet.triangulate(geom);
		int nov = geom.getNumVertices();
		int nedges = geom.getNumEdges();
		assertTrue(geom.refineGlobalIntoFour(true));
		assertEquals(32, geom.getNumElements());
		// Each edge gets one new midpoint vertex, and each of the 8 triangles becomes 4, giving
		// 32; the area of the 2 by 2 square stays 4.
		assertEquals(nov+nedges, geom.getNumVertices());
		assertEquals(4., geom.getArea(), 1.e-12);
		PgElementSet copy = new PgElementSet(3);
		// Round-tripping through jvx must keep the element count, a consistent neighbour table and
		// the area.
		copy.setJvx(geom.getJvx());
		assertEquals(32, copy.getNumElements());
		assertTrue(copy.checkNeighbour(false));
		assertEquals(4., copy.getArea(), 1.e-12);
	}

	@Test
	public void infoPanelChangesNumberOfElements() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PgElementSet geom = grid(3);
		PgElementSet_IP ip = (PgElementSet_IP)geom.getInfoPanel();
		ip.update(geom);
		ip.m_tNumElements.setText("2");
		// Typing 2 into the element count field and firing its action cuts the grid from 4
		// elements to 2.
		ip.actionPerformed(new ActionEvent(ip.m_tNumElements, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(2, geom.getNumElements());
	}

	@Test
	public void materialAndBoundaryPanelsAct() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PgElementSet geom = grid(3);
		PgElementSet_MP mp = (PgElementSet_MP)geom.assureInspector(PsPanel.MATERIAL, PsPanel.MATERIAL_EXT);
		mp.update(geom);
		mp.m_cEdge.setState(false);
		// Unticking the edge checkbox alone is not enough; the DESELECTED item event makes the
		// panel switch edge display off.
		mp.itemStateChanged(new ItemEvent(mp.m_cEdge, ItemEvent.ITEM_STATE_CHANGED, mp.m_cEdge, ItemEvent.DESELECTED));
		assertFalse(geom.isShowingEdges());
		PgElementSet_BP bp = (PgElementSet_BP)geom.assureInspector(PsPanel.BOUNDARY, PsPanel.BOUNDARY_EXT);
		bp.update(geom);
		assertEquals(1, bp.m_listSelect.getItemCount());
		// The grid has a single boundary in the list, and deleting all boundaries leaves none.
		bp.actionPerformed(new ActionEvent(bp.m_bDeleteAll, ActionEvent.ACTION_PERFORMED, ""));
		assertFalse(geom.hasBoundary());
	}

	@Test
	public void methodMenuEntriesRunOnElementSet() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PgElementSet geom = grid(3);
		PgElementSet_Menu menu = new PgElementSet_Menu();
		menu.init(geom);
		assertTrue(menu.applyMethod(menu.m_elementSetMethod[PgElementSet_Menu.MTHD_TRIANGULATE]));
		assertEquals(8, geom.getNumElements());
		// A single grid has no seam to close: its boundary stays.
		assertTrue(menu.applyMethod(menu.m_elementSetMethod[PgElementSet_Menu.MTHD_CLOSE_BOUNDARY]));
		// The perimeter of a 2 by 2 square of unit squares has 8 edges.
		assertEquals(8, geom.getNumBoundaryEdges());
	}

	/** Inverting the element marks from the menu flips the marks and keeps a vertex that no element uses. */
	@Test
	public void invertElementMarksKeepsUnusedVertices() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PgElementSet geom = grid(3);
		// Index 9 is a tenth vertex beyond the 9 grid vertices, and no element uses it.
		geom.setNumVertices(10);
		geom.getElement(0).setTag(PsObject.IS_SELECTED);
		PgElementSet_Menu menu = new PgElementSet_Menu();
		menu.init(geom);
		assertTrue(menu.applyMethod(menu.m_elementSetMethod[PgElementSet_Menu.MTHD_INVERT_ELEMENT_MARKS]));
		assertEquals(10, geom.getNumVertices());
		assertFalse(geom.getElement(0).hasTag(PsObject.IS_SELECTED));
		assertTrue(geom.getElement(3).hasTag(PsObject.IS_SELECTED));
	}
}
