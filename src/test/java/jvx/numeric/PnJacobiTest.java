/*
 * Checks the Jacobi eigen solver on a 3x3 tridiagonal matrix with known eigenvalues. The sorted
 * eigenvalues must match, and each vector must have unit length and satisfy A v = lambda v.
 * computeEigenvectors must leave its input unchanged and return a positive sweep count,
 * fcomputeEigenvectors is checked with a looser tolerance, and a set interrupted flag makes the
 * call return -1.
 */
package jvx.numeric;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

public class PnJacobiTest {

	/** Tridiagonal matrix with 2 on the diagonal and -1 beside it: eigenvalues 2-sqrt(2), 2, 2+sqrt(2). */
	private static PdMatrix tridiagonal() {
		PdMatrix a = new PdMatrix(3);
		for (int i=0; i<3; i++) {
			a.m_data[i][i] = 2.;
			if (i > 0)
				a.m_data[i][i-1] = a.m_data[i-1][i] = -1.;
		}
		return a;
	}

	/**
	 * The eigenvalues are compared as a sorted copy so their returned order does not matter, while
	 * each vector is checked against the value at its own index.
	 */
	private static void checkEigen(PdMatrix a, PdVector val, PdVector[] vec, double eps) {
		double[] sorted = Arrays.copyOf(val.m_data, 3);
		Arrays.sort(sorted);
		assertEquals(2.-Math.sqrt(2.), sorted[0], eps);
		assertEquals(2., sorted[1], eps);
		assertEquals(2.+Math.sqrt(2.), sorted[2], eps);
		for (int i=0; i<3; i++) {
			assertEquals(1., vec[i].length(), eps);
			for (int k=0; k<3; k++) {
				double av = 0.;
				for (int j=0; j<3; j++)
					av += a.m_data[k][j]*vec[i].m_data[j];
				assertEquals(val.m_data[i]*vec[i].m_data[k], av, eps);
			}
		}
	}

	@Test
	public void eigenvectorsOfSymmetricMatrix() {
		PdMatrix a = tridiagonal();
		PdVector val = new PdVector(3);
		PdVector[] vec = PdVector.realloc(null, 3, 3);
		int sweeps = PnJacobi.computeEigenvectors(a, 3, val, vec);
		// A fresh matrix is compared so the check does not depend on a being unchanged; the next
		// line checks that separately.
		checkEigen(tridiagonal(), val, vec, 1.e-10);
		assertEquals(-1., a.m_data[0][1], 0.);		// input is not changed
		assertEquals(true, sweeps > 0);

		PnJacobi.fcomputeEigenvectors(a, 3, val, vec);
		// The looser tolerance of 1e-5 is the one this variant is checked with.
		checkEigen(a, val, vec, 1.e-5);
	}

	@Test
	public void interruptedComputationReturnsMinusOne() {
		// The flag is static, so the finally block clears it for the other tests.
		PnJacobi.setInterrupted(true);
		try {
			assertEquals(-1, PnJacobi.computeEigenvectors(tridiagonal(), 3, new PdVector(3), PdVector.realloc(null, 3, 3)));
		} finally {
			PnJacobi.setInterrupted(false);
		}
	}
}
