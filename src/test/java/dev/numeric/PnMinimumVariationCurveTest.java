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

	/** The gradient of a closed quadrilateral equals the central differences of its energy, not twice them. */
	@Test
	public void gradientOfClosedPolygonMatchesEnergy() {
		assertGradientMatchesEnergy(true, false);
	}

	/** The gradient of an open polygon has no terms from the edges that wrap around from the last vertex to the first. */
	@Test
	public void gradientOfOpenPolygonMatchesEnergy() {
		assertGradientMatchesEnergy(false, false);
	}

	/** The scale-invariant gradient of an open polygon has the length terms at the two end vertices. */
	@Test
	public void scaleInvariantGradientOfOpenPolygonMatchesEnergy() {
		assertGradientMatchesEnergy(false, true);
	}

	private static void assertGradientMatchesEnergy(boolean closed, boolean scaleInvariant) {
		double[] v = {0., 0., 0., 2., 0., 0., 2., 1., .5, 0., 1.5, 0.};
		PgPolygon poly = new PgPolygon(3);
		poly.setNumVertices(4);
		for (int i = 0; i < 4; i++)
			poly.setVertex(i, v[3*i], v[3*i+1], v[3*i+2]);
		poly.setClosed(closed);
		PdVector grad = PnMinimumVariationCurve.evaluateGradient(poly, new PdVector(12), scaleInvariant);
		double h = 1e-6;
		for (int k = 0; k < 12; k++) {
			PdVector xp = new PdVector(v.clone());
			PdVector xm = new PdVector(v.clone());
			xp.m_data[k] += h;
			xm.m_data[k] -= h;
			double diff = (PnMinimumVariationCurve.evaluateEnergy(poly, xp, scaleInvariant)
					- PnMinimumVariationCurve.evaluateEnergy(poly, xm, scaleInvariant))/(2.*h);
			assertEquals("coordinate "+k, diff, grad.m_data[k], 1e-6);
		}
	}
}
