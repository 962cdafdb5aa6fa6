package jvx.geom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;

public class PwModelTest {

	@Test
	public void modelingOfCube() {
		// vertices, elements and Euler characteristic after each modeling type of the cube
		int[][] result = {
			{24,  6,  6},	// SHRINK: separated faces
			{24,  6, -6},	// TRUNCATE: holes at the corners
			{14, 24,  2},	// STELLATE
			{24, 14,  2},	// TRUNCATEFILL: truncated cube
			{32, 24, -4},	// PUNCH: a hole in each face
			{16, 12,  4},	// EXTRUDE: inner and outer shell
			{16, 12,  4},	// EXTRUDE_SYMMETRIC
			{24, 26,  2}};	// RHOMBIFICATE: rhombicuboctahedron
		PgElementSet cube = PwPlatonic.getSolid(PwPlatonic.HEXAHEDRON);
		PwModel ws = new PwModel();
		ws.setGeometry(cube);
		for (int type=0; type<result.length; type++) {
			ws.reset();
			ws.setModelingType(type);
			ws.compute();
			assertEquals(result[type][0], cube.getNumVertices());
			assertEquals(result[type][1], cube.getNumElements());
			assertEquals(result[type][2], cube.getNumVertices()-cube.getNumEdges()+cube.getNumElements());
		}
		PgElementSet dual = PwPlatonic.getSolid(PwPlatonic.HEXAHEDRON);
		PwModel.dual(dual);
		assertEquals(6, dual.getNumVertices());
		assertEquals(8, dual.getNumElements());
	}
}
