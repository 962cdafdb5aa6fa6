/*
 * Checks PwSelect's queries on a quad grid of 4x4 vertices and 3x3 squares: boundary, valence,
 * crease and angle counts, plus marking, clearing and inverting element selections. Also checks
 * that PwFrieze rolls a plane of width 2*pi onto the unit cylinder.
 */
package dev.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.PsObject;
import jv.vecmath.PbVector;

/** Selection criteria on a 3x3 grid of squares, and rolling a frieze onto a cylinder. */
public class PwSelectTest {

	/**
	 * Number of true flags in the selection vector.
	 */
	private static int count(PbVector v) {
		int n = 0;
		for (int i=0; i<v.getSize(); i++)
			if (v.m_data[i])
				n++;
		return n;
	}

	@Test
	public void selectsBoundaryValenceAndMarks() {
		PgElementSet geom = new PgElementSet(3);
		geom.computePlane(4, 4, 0., 0., 3., 3.);
		PwSelect ws = new PwSelect();
		ws.setGeometry(geom);
		// 12 boundary vertices are the 16 grid vertices minus the 4 interior ones.
		assertEquals(12, count(PwSelect.getBoundaryVertices(geom)));
		assertEquals(8, count(PwSelect.getBoundaryElements(geom)));
		// interior vertices of a quad grid have 4 edges, corners 2
		assertEquals(4, count(PwSelect.getVerticesWithValence(geom, 4)));
		assertEquals(4, count(PwSelect.getVerticesWithValence(geom, 2)));
		assertEquals(0, count(PwSelect.getElementsAtCreases(geom, 0.1)));
		assertEquals(9, count(PwSelect.getElementsAtLargeAngles(geom, Math.PI/3.)));
		PwSelect.addElementSelections(geom, PwSelect.getElementsWithValence(geom, 4));
		PwSelect.clearElementSelections(geom, PwSelect.getBoundaryElements(geom));
		// Marking the valence-4 elements and then clearing the 8 boundary ones leaves only the
		// centre element 4 selected. Its 4 corners are the interior vertices.
		assertTrue(geom.hasTagElement(4, PsObject.IS_SELECTED));
		assertEquals(4, count(PwSelect.getVerticesAtMarkedElements(geom)));
		PwSelect.invertElementMarks(geom);
		// now the 8 boundary elements are marked, they hold all 16 vertices
		assertEquals(16, count(PwSelect.getVerticesAtMarkedElements(geom)));
	}

	@Test
	public void rollsFriezeOntoCylinder() {
		PgElementSet geom = new PgElementSet(3);
		geom.computePlane(5, 3, 0., 0., 2.*Math.PI, 1.);
		PwFrieze ws = new PwFrieze();
		ws.setGeometry(geom);
		assertTrue(ws.frieze2Cylinder());
		for (int i=0; i<geom.getNumVertices(); i++) {
			double[] v = geom.getVertex(i).m_data;
			// Each vertex ends at distance 1 from the y axis, since a width of 2*pi wraps once
			// around a circle of radius 1.
			assertEquals(1., Math.hypot(v[0], v[2]), 1e-12);
		}
	}
}
