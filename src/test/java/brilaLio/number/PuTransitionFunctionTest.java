/*
 * Checks that concatenating transition functions, by concat of an array or by concatRight on the
 * identity, applies them in array order, f before g, and that evalInv maps the result back to the
 * start point.
 */
package brilaLio.number;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.vecmath.PdVector;

public class PuTransitionFunctionTest {

	/**
	 * Composition applies the functions in order, and evalInv undoes eval.
	 */
	@Test
	public void compositionAndInverse() {
		PuTransitionFunction f = PuTransitionFunction.identity();
		f.r_matching = 1;
		f.t_trans.set(2., 0.);
		PuTransitionFunction g = PuTransitionFunction.identity();
		g.r_matching = 2;
		g.t_trans.set(0., 1.);
		PdVector p = new PdVector(1., 3.);
		// g(f(p)) with f(p) = (-3+2, 1) = (-1, 1) and g(q) = (1, -1+1) = (1, 0)
		PuTransitionFunction gf = PuTransitionFunction.concat(new PuTransitionFunction[] {f, g});
		PdVector q = gf.evalNew(p);
		assertEquals(1., q.m_data[0], 1e-12);
		assertEquals(0., q.m_data[1], 1e-12);
		// Starting from the identity, appending f and then g must give the same map as concat of
		// {f, g}.
		PuTransitionFunction h = PuTransitionFunction.identity();
		h.concatRight(f);
		h.concatRight(g);
		assertEquals(0., h.evalNew(p).dist(q), 1e-12);
		PdVector back = gf.evalInv(q);
		assertEquals(0., back.dist(p), 1e-12);
	}
}
