package dev.numeric;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.vecmath.PdVector;

/** The automatic step of an open curve with mass weighting bounds the column sums with the gaps two edges back. */
public class PnFunctionSmootherTest {

	@Test
	public void stepSizeWithMassOnUnevenGaps() {
		PdVector gaps = new PdVector(new double[] {4., 1., 1., .5, 1.});
		// largest row sum 8 and largest column sum 4+1=5, both at node 3
		double step = 1.99/Math.sqrt(40.);
		assertEquals(step, PnFunctionSmoother.guessStepSize(5, gaps, false, true), 1e-12);
		PdVector zero = new PdVector(5);
		assertEquals(step, PnFunctionSmoother.guessStepSize(5, gaps, false, zero, zero, null), 1e-12);
	}

	/** Bi-Laplace smoothing of constant data on an open curve leaves the values next to the ends unchanged. */
	@Test
	public void biLaplaceKeepsConstantOnOpenCurve() {
		PdVector f = new PdVector(new double[] {1., 1., 1., 1., 1., 1.});
		PnFunctionSmoother.smoothEqualBiLaplace(6, f, false, 1, null);
		for (int i = 0; i < 6; i++)
			assertEquals("value "+i, 1., f.m_data[i], 1e-12);
	}
}
