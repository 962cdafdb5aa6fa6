package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;

public class PwIntersectElementSetTest {

	/**
	 * A 4x4 grid of squares on [-1,1]^2, each carrying its own index in an element based vector
	 * field, is cut along a vertical plane through its centre vertex, as the Intersect button of the
	 * workshop's panel cuts it; every piece keeps the vector of the square it lies in.
	 */
	@Test
	public void cutPiecesKeepTheirElementVectors() {
		PgElementSet grid = new PgElementSet(3);
		grid.computePlane(5, 5, -1., -1., 1., 1.);
		grid.makeNeighbour();
		PgVectorField vf = new PgVectorField(3);
		vf.setBasedOn(PgVectorField.ELEMENT_BASED);
		grid.addVectorField(vf);
		vf.setNumVectors(grid.getNumElements());
		for (int i=0; i<grid.getNumElements(); i++)
			vf.setVector(i, new PdVector(0., 0., i));
		// the plane y = x/4, spanned over z in [-1,1]
		PgElementSet plane = new PgElementSet(3);
		plane.computePlane(5, 5, -1., -1., 1., 1.);
		PgElementSet.triangulate(plane);
		for (int i=0; i<plane.getNumVertices(); i++) {
			PdVector v = plane.getVertex(i);
			v.set(v.getEntry(0), 0.25*v.getEntry(0), v.getEntry(1));
		}
		plane.makeNeighbour();
		PgElementSet squares = (PgElementSet)grid.clone();
		PwIntersectElementSet ws = new PwIntersectElementSet();
		ws.setGeometries(grid, plane);
		ws.breakElements(1, false);
		ws.cutAlongIntersection(0, true);
		ws.intersect();
		assertTrue(grid.getNumElements() > 16);
		assertEquals(grid.getNumElements(), grid.getVectorField(0).getNumVectors());
		for (int i=0; i<grid.getNumElements(); i++) {
			PdVector c = grid.getCenterOfElement(null, i);
			// the square of side 0.5 in which the piece lies
			int square = -1;
			for (int k=0; k<squares.getNumElements(); k++) {
				PdVector d = PdVector.subNew(c, squares.getCenterOfElement(null, k));
				if (Math.abs(d.getEntry(0)) < 0.25 && Math.abs(d.getEntry(1)) < 0.25)
					square = k;
			}
			assertEquals(square, grid.getVectorField(0).getVector(i).getEntry(2), 0.);
		}
	}
}
