/*
 * Checks that Laplace smoothing with a fixed boundary lowers a raised vertex of a flat grid
 * without lifting the boundary.
 */
package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;

public class PwSmoothTest {

	@Test
	public void smoothingFlattensBump() {
		PgElementSet plane = new PgElementSet(3);
		plane.computePlane(5, 5, 0., 0., 4., 4.);
		PgElementSet.triangulate(plane);
		plane.makeNeighbour();
		// Vertex 12 is the centre of the 5x5 grid and the only vertex lifted off the plane.
		plane.getVertex(12).setEntry(2, 1.);
		PwSmooth ws = new PwSmooth();
		ws.setGeometry(plane);
		ws.setMethod(PwSmooth.METHOD_LAPLACE);
		ws.setKeepBoundary(true);
		for (int i=0; i<5; i++)
			ws.smoothingStep();
		double z = plane.getVertex(12).getEntry(2);
		assertTrue(z > 0. && z < 1.);
		// the boundary stays in the plane
		assertEquals(0., plane.getVertex(0).getEntry(2), 0.);
	}
}
