package jvx.numeric;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.function.PuFunction;

public class PnRootFinderTest {

	private static PuFunction function(String expr) {
		PuFunction f = new PuFunction(1, 1);
		f.setVariables(new String[] {"x"});
		f.setExpression(expr);
		return f;
	}

	@Test
	public void rootOfPolynomial() {
		// x^3-2x-5 has its real root at 2.0945514815423265.
		double[] x = PnRootFinder.findZero(function("x*x*x-2*x-5"), new double[] {3.}, new double[] {2.});
		assertEquals(2.0945514815423265, x[0], 1.e-10);
	}

	@Test
	public void valueOnSegmentAndUnbracketedValue() {
		PuFunction f = function("x*x");
		assertEquals(Math.sqrt(2.), PnRootFinder.findValue(f, new double[] {0.}, new double[] {2.}, 2.)[0], 1.e-10);
		// No sign change of f-level: the end nearer to the level is returned.
		assertEquals(1., PnRootFinder.findValue(f, new double[] {1.}, new double[] {2.}, -1.)[0], 0.);
	}
}
