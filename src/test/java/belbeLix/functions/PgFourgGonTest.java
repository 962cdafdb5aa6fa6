package belbeLix.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Rule;
import org.junit.Test;

import belbeLix.Statics;
import belbeLix.vecmath.PuSpace;

import jv.vecmath.PdVector;

public class PgFourgGonTest {
	/** The static fields of the regular map classes are put back after each test. */
	@Rule
	public final Statics m_statics = new Statics();

	/**
	 * The 4g-gon of the torus map {4,4}_(2,0), reduced, has 4 sides, opposite sides paired by one
	 * name and a translation, and the area 4 of the torus.
	 */
	@Test
	public void torusGonHasFourSidesPairedOpposite() {
		PuPlanarMaps planar = new PuPlanarMaps();
		PuSpace.setSpace(1);
		planar.setab(new int[] {2, 0});
		planar.setParameterRM(new int[] {1, 3, 4, 4});
		planar.computePlanarMap();
		PgFourgGon.compute4gGon(PuPlanarMaps.m_elementSet);
		PgGon gon = PgFourgGon.reduction();
		assertEquals(4, gon.getNumPolygons());
		gon.setStart(0);
		PdVector[] side = new PdVector[4];
		for (int k=0; k<4; k++) {
			int a = gon.followNextBy(k), b = gon.followNextBy(k+2);
			assertEquals(b, gon.getOpposite(a));
			assertNotEquals(a, b);
			assertEquals(gon.getEdgeLabel(a), gon.getEdgeLabel(b));
			PdVector a0 = gon.getVertex(gon.getPolygon(a).m_data[0]), a1 = gon.getVertex(gon.getPolygon(a).m_data[1]);
			PdVector b0 = gon.getVertex(gon.getPolygon(b).m_data[0]), b1 = gon.getVertex(gon.getPolygon(b).m_data[1]);
			assertEquals(0., PdVector.subNew(PdVector.subNew(b1, b0), PdVector.subNew(a1, a0)).length(), 1.e-10);
			side[k] = PdVector.subNew(a1, a0);
		}
		assertEquals(4., Math.abs(side[0].m_data[0]*side[1].m_data[1]-side[0].m_data[1]*side[1].m_data[0]), 1.e-10);
	}
}
