/*
 * Checks complex arithmetic, principal branches of sqrt and log, and a Moebius map against values
 * worked by hand.
 */
package jv.number;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PuComplexTest {

	/**
	 * Compares real and imaginary parts separately within 1e-12.
	 */
	private static void assertComplex(double re, double im, PuComplex z) {
		assertEquals(re, z.re, 1.e-12);
		assertEquals(im, z.im, 1.e-12);
	}

	/** Arithmetic, principal branches of sqrt and log, and Moebius transformations. */
	@Test
	public void arithmeticAndBranches() {
		PuComplex z = new PuComplex(3., 4.);
		// 1/(3+4i) = (3−4i)/25 = 0.12 − 0.16i.
		assertComplex(0.12, -0.16, PuComplex.inv(z));
		assertComplex(11., -2., PuComplex.mult(z, new PuComplex(1., -2.)));
		// (5+10i)(3+4i)/25 = (−25+50i)/25 = −1+2i.
		assertComplex(-1., 2., PuComplex.div(new PuComplex(5., 10.), new PuComplex(3., -4.)));
		assertComplex(0., 1., new PuComplex(-1., 0.).sqrt());
		// The principal log of −i has argument −π/2, not 3π/2.
		assertComplex(0., -Math.PI/2., new PuComplex(0., -1.).logPB());
		assertEquals(-Math.PI/2., new PuComplex(0., -1.).arg(), 1.e-12);
		assertComplex(-1., 0., PuComplex.pow(new PuComplex(0., 1.), new PuComplex(2., 0.)));
		assertComplex(0., 0., PuComplex.moebius(1., -1., 1., 1., new PuComplex(1., 0.)));
		// cos(2+i) = cos 2 cosh 1 − i sin 2 sinh 1.
		assertComplex(Math.cos(2.)*Math.cosh(1.), -Math.sin(2.)*Math.sinh(1.), new PuComplex(2., 1.).cos());
	}
}
