/*
 * Minimizes 0.5*|x-c|^2 from the origin with the active set off and at most 3 iterations, and
 * expects x to reach c to within 1e-20 squared distance.
 */
package dev.numeric;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jvx.numeric.PnSparseMatrix;

/** The gradient step of an unconstrained minimization without box bounds lands on the minimum of 0.5*|x-c|^2. */
public class PnConstrainedNewtonTest {

	@Test
	public void unconstrainedWithoutBoxBounds() {
		final PdVector c = new PdVector(new double[] {1., -2., 3.});
		PnFunctionWithSparseHessian f = new PnFunctionWithSparseHessian() {
			public int getNumOfVariables() { return 3; }
			public double eval(PdVector x) { return 0.5*PdVector.sqrDist(x, c); }
			public PdVector evalGradient(PdVector x, PdVector g) { g.sub(x, c); return g; }
			// Both Hessian callbacks return the matrix they are given without filling it, so only
			// eval and evalGradient describe the function.
			public PdMatrix evalHessian(PdMatrix h) { return h; }
			public PnSparseMatrix evalSparseHessian(PdVector x, PnSparseMatrix h) { return h; }
		};
		PnConstrainedNewton solver = new PnConstrainedNewton();
		solver.m_bUseActiveSet = false;
		solver.setMaxNumIterations(3);
		PdVector x = new PdVector(3);
		// Null is passed in place of box bounds.
		solver.minimize(f, x, null);
		assertEquals(0., PdVector.sqrDist(x, c), 1e-20);
	}
}
