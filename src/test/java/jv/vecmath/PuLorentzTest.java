package jv.vecmath;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PuLorentzTest {

	/** The inversion about a point at distance 1 from the origin takes the origin to distance 2. */
	@Test
	public void invertAtPointMovesOriginThroughThePoint() {
		PdVector sign = new PdVector(-1., 1., 1., 1.);
		PdVector p = new PdVector(PuMath.cosh(1.), PuMath.sinh(1.), 0., 0.);
		PdMatrix mat = new PdMatrix(4);
		PuLorentz.invertAtPoint(mat, p, sign);
		PdVector origin = new PdVector(1., 0., 0., 0.);
		origin.leftMultMatrix(mat);
		assertArrayEquals(new double[] {PuMath.cosh(2.), PuMath.sinh(2.), 0., 0.}, origin.m_data, 1.e-12);
	}

	/** Normalizing a timelike vector puts it on the hyperboloid. */
	@Test
	public void normalizeTimelikeVector() {
		PdVector sign = new PdVector(-1., 1., 1., 1.);
		PdVector p = new PdVector(2.*PuMath.cosh(1.), 2.*PuMath.sinh(1.), 0., 0.);
		PuLorentz.normalize(p, sign);
		assertArrayEquals(new double[] {PuMath.cosh(1.), PuMath.sinh(1.), 0., 0.}, p.m_data, 1.e-12);
	}
}
