/*
 * Checks that unfolding a triangulated cube lays it flat as one connected net and keeps its
 * surface area.
 */
package jvx.geom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;

public class PwUnfoldTest {

	@Test
	public void unfoldedCubeIsPlanarNetOfSameArea() {
		PgElementSet cube = PwPlatonic.getSolid(PwPlatonic.HEXAHEDRON);
		PgElementSet.triangulate(cube);
		cube.makeNeighbour();
		PwUnfold ws = new PwUnfold();
		ws.setGeometry(cube);
		ws.unfold();
		// Flat means every vertex has z coordinate zero, up to 1e-12.
		for (int i=0; i<cube.getNumVertices(); i++)
			assertEquals(0., cube.getVertex(i).getEntry(2), 1.e-12);
		assertEquals(8., cube.getArea(), 1.e-10);
		// one connected net: a disk
		assertEquals(1, cube.getNumVertices()-cube.getNumEdges()+cube.getNumElements());
	}
}
