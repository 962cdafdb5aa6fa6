package belbeLix.info;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import belbeLix.functions.PgGon;

import jv.geom.PgElementSet;

public class Pt4gGonTest {

	/** The boundary of the planar tile of the torus map R1.1 {4,4}_(1,0) is a 4-gon, sides a a b b. */
	@Test
	public void testTorusGon() {
		PtRegmap rm = PtRegmapTest.compute3D(1, 0, new PgElementSet(3), new PgElementSet(3));
		Pt4gGon tool = new Pt4gGon();
		PgGon gon = new PgGon();
		tool.setRegularMap(rm.getRegularMap());
		tool.setGeometry(gon);
		tool.compute4gGon();
		assertEquals(4, gon.getNumPolygons());
		assertEquals(4, gon.getNumVertices());
		for (int i=0; i<4; i++)
			assertEquals(gon.getPolygon(i).getName(), gon.getPolygon(gon.getOpposite(i)).getName());
	}
}
