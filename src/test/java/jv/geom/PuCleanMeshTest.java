/*
 * Checks mesh cleanup on element sets. Merging coincident vertices must rebuild elements and
 * neighbours, and removing degenerate elements must shorten or drop elements that repeat a vertex.
 */
package jv.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PuCleanMeshTest {

	@Test
	public void duplicatedVerticesAreIdentifiedAndElementsJoined() {
		// Two triangles of the unit square, each with its own three vertices, and a quadrilateral
		// on top whose corners 6 and 7 coincide.
		PgElementSet geom = new PgElementSet(3);
		geom.setNumVertices(8);
		double[][] p = {{0,0,0},{1,0,0},{1,1,0},{0,0,0},{1,1,0},{0,1,0},{1,2,0},{1,2,0}};
		for (int i=0; i<8; i++)
			geom.setVertex(i, new PdVector(p[i][0], p[i][1], p[i][2]));
		geom.setNumElements(3);
		geom.setElements(new PiVector[] {new PiVector(0, 1, 2), new PiVector(3, 4, 5), new PiVector(4, 6, 7, 5)});
		geom.makeNeighbour();
		// With no vertex shared between the two triangles, 10 element edges minus the one edge 4-5
		// that the quad shares with the second triangle leave 8 boundary edges.
		assertEquals(8, geom.getNumBoundaryEdges());
		// Vertices 3, 4 and 7 coincide with 0, 2 and 6, giving 3 merges and leaving 5 vertices.
		// The quad loses its doubled corner and becomes a triangle, and the three half-unit
		// triangles give an area of 1.5.
		assertEquals(3, PuCleanMesh.identifyVertices(geom, PuCleanMesh.EPS));
		assertEquals(5, geom.getNumVertices());
		assertEquals(3, geom.getElement(2).getSize());
		assertEquals(5, geom.getNumBoundaryEdges());
		assertTrue(geom.checkNeighbour(false));
		assertEquals(1.5, geom.getArea(), 1.e-12);
	}

	@Test
	public void degenerateElementsAreRemoved() {
		PgElementSet geom = new PgElementSet(3);
		geom.computePlane(2, 2, 0., 0., 1., 1.);
		// (0,1,1) repeats vertex 1 and (0,0,1,3) repeats vertex 0, so both count as degenerate.
		// Only one element is removed, because the quad drops its repeated corner and remains as a
		// triangle.
		geom.addElement(new PiVector(0, 1, 1));
		geom.addElement(new PiVector(0, 0, 1, 3));
		assertEquals(2, PuCleanMesh.getNumDegenerateElements(geom));
		assertEquals(1, PuCleanMesh.removeDegenerateElements(geom));
		assertEquals(2, geom.getNumElements());
		assertEquals(3, geom.getElement(1).getSize());
		assertEquals(0, PuCleanMesh.getNumDegenerateElements(geom));
	}
}
