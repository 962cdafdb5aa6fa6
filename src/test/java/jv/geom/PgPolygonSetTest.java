/*
 * Exercises a polygon set of five vertices on the x-axis with polygons {0,1,2} and {3,4}. It
 * covers painting, removing vertices with renumbering, merging, the length of a closed polygon,
 * and the info panel, which is skipped when headless.
 */
package jv.geom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import org.junit.Test;

import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PgPolygonSetTest {

	/** Five vertices on the x-axis with polygons {0,1,2} and {3,4}. */
	static PgPolygonSet polygonSet() {
		PgPolygonSet ps = new PgPolygonSet(3);
		ps.setNumVertices(5);
		for (int i = 0; i < 5; i++)
			ps.setVertex(i, new PdVector(i, 0., 0.));
		ps.setNumPolygons(2);
		ps.setPolygon(0, new PiVector(0, 1, 2));
		// This overload takes the indices directly and makes a two-vertex polygon {3,4}.
		ps.setPolygon(1, 3, 4);
		return ps;
	}

	@Test
	public void paintHandsPolygonsToDisplay() {
		PgPolygonSet ps = polygonSet();
		PaintRecorder rec = new PaintRecorder(ps);
		assertEquals(2, rec.arg("setNumPolygons"));
		assertEquals(5, rec.arg("setNumVertices"));
		assertEquals(Boolean.TRUE, rec.m_states.get(53));
	}

	@Test
	public void removeMarkedVerticesRenumbersAndDropsPolygons() {
		PgPolygonSet ps = polygonSet();
		ps.setPolygonColor(1, java.awt.Color.red);
		// Deleting vertex 0 shrinks {0,1,2} to {1,2}, which is renumbered to {0,1}. Deleting
		// vertex 3 leaves {4} with a single vertex, and that polygon is dropped, so one polygon
		// remains.
		ps.getVertex(0).setTag(PsObject.IS_DELETED);
		ps.getVertex(3).setTag(PsObject.IS_DELETED);
		ps.removeMarkedVertices();
		assertEquals(3, ps.getNumVertices());
		assertEquals(1, ps.getNumPolygons());
		assertArrayEquals(new int[] {0, 1}, ps.getPolygon(0).getEntries());
		// Old vertex 2, at x = 2, now sits at index 1.
		assertEquals(2., ps.getVertex(1).getEntry(0), 0.);
	}

	@Test
	public void mergeShiftsPolygonIndices() {
		PgPolygonSet a = polygonSet();
		// The appended polygons are shifted by the first set's 5 vertices, so the copy of {3,4}
		// becomes {8,9}.
		a.merge(polygonSet());
		assertEquals(10, a.getNumVertices());
		assertEquals(4, a.getNumPolygons());
		assertArrayEquals(new int[] {8, 9}, a.getPolygon(3).getEntries());
	}

	@Test
	public void closedPolygonsAndTheirLength() {
		PgPolygonSet ps = polygonSet();
		// Closing polygon 0 adds the edge from x = 2 back to x = 0, which raises its length from 1
		// + 1 = 2 to 4. Opening it again restores 2.
		ps.setClosed(0, true);
		assertEquals(4., ps.getLengthOfPolygon(0), 1e-12);
		assertEquals(1, ps.triangulate().length);
		ps.setClosed(0, false);
		assertEquals(2., ps.getLengthOfPolygon(0), 1e-12);
	}

	@Test
	public void infoPanelChangesNumberOfPolygons() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PgPolygonSet ps = polygonSet();
		PgPolygonSet_IP ip = (PgPolygonSet_IP) ps.getInfoPanel();
		ip.update(ps);
		ip.m_tNumPolygons.setText("1");
		// The typed polygon count takes effect when the field fires its action.
		ip.actionPerformed(new ActionEvent(ip.m_tNumPolygons, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(1, ps.getNumPolygons());
	}
}
