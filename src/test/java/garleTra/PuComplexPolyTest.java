package garleTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgPolygon;
import jv.number.PuComplex;
import jv.vecmath.PdVector;

public class PuComplexPolyTest {

	/** z^3+2*z^2-4 has the real root 1.1304... and roots of z^3 sum -2, product 4. */
	@Test
	public void rootsOfKnownPolynomial() throws Exception {
		PuComplexPoly p = PuComplexPoly.computeComplexPoly("z^3+2*z^2-4");
		PuComplex[] c = p.getCoefficients();
		assertEquals(4, c.length);
		assertEquals(-4., c[0].re, 1e-12);
		assertEquals(2., c[2].re, 1e-12);
		PuComplex[] z = p.zeros();
		assertEquals(3, z.length);
		PuComplex sum = new PuComplex(), prod = new PuComplex(1.);
		for (int i = 0; i < 3; i++) {
			assertTrue(p.evaluate(z[i]).abs() < 1e-10);
			sum.add(z[i]);
			prod.mult(z[i]);
		}
		assertEquals(-2., sum.re, 1e-10);
		assertEquals(4., prod.re, 1e-10);
		assertEquals(0., prod.im, 1e-10);
	}

	/** A polynomial built from its zeros and leading coefficient, printed, parses back to itself. */
	@Test
	public void polynomialFromZerosRoundTrip() throws Exception {
		PuComplex[] zeros = {new PuComplex(1., 0.), new PuComplex(0., 1.), new PuComplex(-2., 0.5)};
		PuComplexPoly p = PuComplexPoly.makePoly(zeros, new PuComplex(2., 0.));
		for (int i = 0; i < 3; i++)
			assertTrue(p.evaluate(zeros[i]).abs() < 1e-12);
		PuComplexPoly q = PuComplexPoly.computeComplexPoly(p.toString());
		PuComplexPoly d = PuComplexPoly.makeDerivative(q);
		assertEquals(4, q.getCoefficients().length);
		// derivative at 0 is the linear coefficient
		assertEquals(p.getCoefficients()[1].re, d.evaluate(new PuComplex()).re, 1e-9);
		assertEquals(p.getCoefficients()[1].im, d.evaluate(new PuComplex()).im, 1e-9);
	}

	/** The unit circle winds once around 0, not around 2; a square counts the same way. */
	@Test
	public void windingNumber() {
		PgPolygon p = new PgPolygon(3);
		p.computeCircle(40, 1.);
		assertEquals(1, PuPolygonUtil.computeWindingNumberAlciatore(p, new PdVector(0, 0)));
		assertEquals(0, PuPolygonUtil.computeWindingNumberAlciatore(p, new PdVector(2, 0)));
		PuPolygonUtil.computeSquare(p, 4, 4, 1.);
		// the ray from (0.5,0) passes through the vertex (1,0) of the square
		assertEquals(1, PuPolygonUtil.computeWindingNumberAlciatore(p, new PdVector(0.5, 0)));
	}
}
