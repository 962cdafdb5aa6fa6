package jvx.geom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;

public class PwBoundaryTest {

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
}
