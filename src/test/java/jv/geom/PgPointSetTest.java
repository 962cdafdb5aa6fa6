/*
 * Exercises point sets built by pointSet. It covers painting, JVX transfer, removal of marked
 * vertices, copying a vector field, merging, the bounding box, and three GUI panels. Each test
 * builds its own set, so tests share no state. The three GUI tests call assumeFalse on a headless
 * environment, so without a display they are skipped rather than failed.
 */
package jv.geom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import org.junit.Test;

import jv.object.PsObject;
import jv.vecmath.PdVector;

public class PgPointSetTest {

	/** Point set with vertices (i, 2i, -i), i = 0..n-1. */
	static PgPointSet pointSet(int n) {
		// Dimension 3 matches the three-entry vectors below, and setNumVertices sizes the vertex
		// array before setVertex fills indices 0..n-1.
		PgPointSet ps = new PgPointSet(3);
		ps.setNumVertices(n);
		for (int i = 0; i < n; i++)
			ps.setVertex(i, new PdVector(i, 2 * i, -i));
		return ps;
	}

	@Test
	public void paintHandsVerticesToDisplay() {
		PgPointSet ps = pointSet(3);
		PaintRecorder rec = new PaintRecorder(ps);
		// The recorder keeps the arguments the set passes while painting. The display receives the
		// vertex count and, as assertSame checks, the very array returned by getVertices rather
		// than an equal one.
		assertEquals(3, rec.arg("setNumVertices"));
		assertSame(ps.getVertices(), rec.arg("setVertices"));
		assertEquals(Boolean.TRUE, rec.m_states.get(50));
	}

	@Test
	public void jvxTransferKeepsVerticesColorsAndVectorField() {
		PgPointSet ps = pointSet(3);
		// Only vertex 1 gets a color, so the copy must keep per-vertex colors and not just a
		// global one.
		ps.setVertexColor(1, Color.green);
		PgVectorField vf = new PgVectorField(3);
		ps.addVectorField(vf);
		vf.setVector(2, new PdVector(0., 0., 5.));
		PgPointSet copy = new PgPointSet(3);
		// getJvx exports the set and setJvx rebuilds the empty copy from that export. Vertex 2 of
		// pointSet(3) is (2, 4, -2), so its entry 2 reads back as -2, and the field vector (0, 0,
		// 5) keeps its z value of 5.
		copy.setJvx(ps.getJvx());
		assertEquals(3, copy.getNumVertices());
		assertEquals(-2., copy.getVertex(2).getEntry(2), 0.);
		assertEquals(Color.green, copy.getVertexColor(1));
		assertEquals(1, copy.getNumVectorFields());
		assertEquals(5., copy.getVectorField(0).getVector(2).getEntry(2), 0.);
	}

	@Test
	public void removeMarkedVerticesKeepsAttributesWithTheirVertices() {
		PgPointSet ps = pointSet(4);
		PgVectorField vf = new PgVectorField(3);
		ps.addVectorField(vf);
		for (int i = 0; i < 4; i++) {
			ps.setVertexColor(i, new Color(i, 0, 0));
			ps.setVertexNormal(i, new PdVector(0., 0., i));
			vf.setVector(i, new PdVector(i, 0., 0.));
		}
		// Vertex 1 is marked deleted. removeMarkedVertices returns an old-to-new index map with -1
		// for removed vertices: old 0 stays 0, old 1 becomes -1, and old 2 and 3 shift down to 1
		// and 2.
		ps.getVertex(1).setTag(PsObject.IS_DELETED);
		int[] map = ps.removeMarkedVertices();
		assertArrayEquals(new int[] {0, -1, 1, 2}, map);
		assertEquals(3, ps.getNumVertices());
		assertEquals(3, ps.getVertexColors().length);
		// Old vertex 2 now sits at index 1 with x = 2 and color (2,0,0). Old vertex 3 carries its
		// normal z = 3 and field vector x = 3 to index 2, so every attribute moved with its
		// vertex.
		assertEquals(2., ps.getVertex(1).getEntry(0), 0.);
		assertEquals(new Color(2, 0, 0), ps.getVertexColor(1));
		assertEquals(3., ps.getVertexNormal(2).getEntry(2), 0.);
		assertEquals(3, vf.getNumVectors());
		assertEquals(3., vf.getVector(2).getEntry(0), 0.);
		// Tags must survive setVertices as well: the selected flag set on vertex 2 of ps shows up
		// on vertex 2 of the copy.
		ps.getVertex(2).setTag(PsObject.IS_SELECTED);
		PgPointSet copy = new PgPointSet(3);
		copy.setNumVertices(3);
		copy.setVertices(ps.getVertices());
		assertTrue(copy.getVertex(2).hasTag(PsObject.IS_SELECTED));
	}

	@Test
	public void copyOfVertexFieldKeepsOneVectorPerVertex() {
		PgPointSet ps = pointSet(3);
		PgVectorField vf = new PgVectorField(3);
		ps.addVectorField(vf);
		// The snapshot holds five vectors against the set's three vertices. Copying it into the
		// vertex field must not grow the field beyond the vertex count, yet vector 2 still takes
		// the snapshot's value of x = 1.
		PgVectorField snapshot = new PgVectorField(3);
		snapshot.setNumVectors(5);
		snapshot.setVector(2, new PdVector(1., 0., 0.));
		vf.copy(snapshot);
		assertEquals(3, vf.getNumVectors());
		assertEquals(1., vf.getVector(2).getEntry(0), 0.);
	}

	@Test
	public void mergeAppendsVerticesAndFillsMissingColors() {
		PgPointSet a = pointSet(2);
		a.setVertexColor(0, Color.blue);
		// a has 2 vertices with only vertex 0 colored, and b has 3 uncolored vertices. After the
		// merge, b's vertices sit at 2..4, so vertex 4 is b's vertex 2 with x = 2.
		PgPointSet b = pointSet(3);
		assertTrue(a.merge(b));
		assertEquals(5, a.getNumVertices());
		assertEquals(2., a.getVertex(4).getEntry(0), 0.);
		assertEquals(Color.blue, a.getVertexColor(0));
		// Vertex 3 came from b, which had no colors, so it receives a's global vertex color.
		assertEquals(a.getGlobalVertexColor(), a.getVertexColor(3));
		// A set of dimension 2 does not merge into a set of dimension 3, and merge reports false.
		assertFalse(a.merge(new PgPointSet(2)));
	}

	@Test
	public void boundsAndCenterOfBndBox() {
		// A set with no vertices reports diameter zero.
		assertEquals(0., new PgPointSet(3).getDiameter(), 0.);
		PgPointSet ps = pointSet(3);
		PdVector[] bnd = ps.getBounds();
		// The vertices (0,0,0), (1,2,-1) and (2,4,-2) give a minimum corner of (0,0,-2) and a
		// maximum corner of (2,4,0).
		assertArrayEquals(new double[] {0., 0., -2.}, bnd[0].m_data, 0.);
		assertArrayEquals(new double[] {2., 4., 0.}, bnd[1].m_data, 0.);
		assertArrayEquals(bnd[0].m_data, ps.getAmbientBounds()[0].m_data, 0.);
		// Moving the box center from (1,2,-1) to the origin shifts every vertex by (-1,-2,1), so
		// vertex 0 moves from (0,0,0) to (-1,-2,1).
		ps.setCenterOfBndBox(new PdVector(3));
		assertArrayEquals(new double[] {0., 0., 0.}, ps.getCenterOfBndBox().m_data, 1e-12);
		assertArrayEquals(new double[] {-1., -2., 1.}, ps.getVertex(0).m_data, 1e-12);
	}

	@Test
	public void infoPanelChangesNumberOfVertices() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PgPointSet ps = pointSet(5);
		PgPointSet_IP ip = (PgPointSet_IP) ps.getInfoPanel();
		// update fills the panel fields from the set before the test edits them.
		ip.update(ps);
		ip.m_tNumVertices.setText("2");
		// The panel applies the typed count only when its text field fires an action. The test
		// checks that shrinking to 2 and then growing to 4 both take effect.
		ip.actionPerformed(new ActionEvent(ip.m_tNumVertices, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(2, ps.getNumVertices());
		ip.m_tNumVertices.setText("4");
		ip.actionPerformed(new ActionEvent(ip.m_tNumVertices, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(4, ps.getNumVertices());
	}

	@Test
	public void materialPanelSwitchesVertexDisplay() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PgPointSet ps = pointSet(3);
		PgPointSet_MP mp = (PgPointSet_MP) ps.getMaterialPanel();
		mp.update(ps);
		// Checkbox.setState does not notify listeners, so the deselect event is handed to the
		// panel directly.
		mp.m_cVertex.setState(false);
		mp.itemStateChanged(new ItemEvent(mp.m_cVertex, ItemEvent.ITEM_STATE_CHANGED, mp.m_cVertex, ItemEvent.DESELECTED));
		assertFalse(ps.isShowingVertices());
	}

	@Test
	public void methodMenuEntriesRunOnPointSet() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PgPointSet ps = pointSet(3);
		PgPointSet_Menu menu = new PgPointSet_Menu();
		menu.init(ps);
		// applyMethod runs the chosen entry on the set given to init. Coloring vertices from z
		// must both create vertex colors and switch their display on.
		assertTrue(menu.applyMethod(menu.m_pointSetMethod[PgPointSet_Menu.MTHD_VERTEX_COLOR_FROM_Z]));
		assertTrue(ps.hasVertexColors() && ps.isShowingVertexColors());
	}
}
