package dev.numeric;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgPolygon;
import jv.vecmath.PdVector;

/** An open right-angled polygon has two bending terms of 1/2 each and none across the missing closing edge. */
public class PnMinimumVariationCurveTest {

	@Test
	public void energyOfOpenPolygon() {
		PgPolygon poly = new PgPolygon(3);
		poly.setNumVertices(3);
		poly.setVertex(0, 0., 0., 0.);
		poly.setVertex(1, 1., 0., 0.);
		poly.setVertex(2, 1., 1., 0.);
		PdVector x = new PdVector(new double[] {0., 0., 0., 1., 0., 0., 1., 1., 0.});
		assertEquals(1., PnMinimumVariationCurve.evaluateEnergy(poly, false), 1e-12);
		assertEquals(1., PnMinimumVariationCurve.evaluateEnergy(poly, x, false), 1e-12);
	}
}
