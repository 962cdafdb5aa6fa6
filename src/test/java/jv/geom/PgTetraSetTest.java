package jv.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PgTetraSetTest {

	@Test
	public void boxOfTetrasHasVolumeNeighboursAndBoundaryFaces() {
		PgTetraSet tet = new PgTetraSet(3);
		tet.computeBox(3, 2, 2, 0., 0., 0., 2., 1., 1.);
		assertEquals(12, tet.getNumTetras());
		assertEquals(2., tet.getVolume(), 1.e-12);
		assertTrue(tet.checkNeighbour(false));
		// Two triangles on each unit square of the box surface.
		assertEquals(20, tet.getNumBoundaryFaces());
		PaintRecorder rec = new PaintRecorder(tet);
		assertEquals(12, rec.arg("setNumElements"));
	}
}
