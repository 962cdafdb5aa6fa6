/*
 * Builds b = A X from a fixed 4x4 matrix and known solution X. It then checks that three solvers
 * recover X: the sparse Cholesky solve, a second solve reusing the factor that the first one
 * returns, and the conjugate gradient solver on a two-thread pool. A symmetric but indefinite
 * matrix makes the Cholesky solve return null.
 */
package dev6.numeric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import jvx.numeric.PnSparseMatrix;

/** Sparse Cholesky and multithreaded CG solve a small SPD system; an indefinite matrix has no factor. */
public class PnCSparseCholeskyTest {

	/**
	 * Symmetric, with each diagonal entry larger than the sum of the others in its row (4 > 2, 5 >
	 * 3, 6 > 3, 3 > 2), hence positive definite.
	 */
	private static final double[][]	A = {{4, 1, 0, 1}, {1, 5, 2, 0}, {0, 2, 6, 1}, {1, 0, 1, 3}};
	private static final double[]		X = {1, -2, 3, 0.5};

	/**
	 * Multiplies A by X, so X is the exact solution; e.g. entry 0 is 4·1 + 1·(-2) + 0·3 + 1·0.5 =
	 * 2.5.
	 */
	private static PdVector rhs() {
		PdVector b = new PdVector(4);
		for (int i=0; i<4; i++)
			for (int j=0; j<4; j++)
				b.m_data[i] += A[i][j]*X[j];
		return b;
	}

	@Test
	public void solvesAndReusesFactor() {
		PnSparseMatrix sA = new PnSparseMatrix(new PdMatrix(A));
		PdVector x = new PdVector(4);
		PnCSparseCholesky.PnCSparseCholeskyFactor f = PnCSparseCholesky.solve(sA, x, rhs());
		assertArrayEquals(X, x.m_data, 1e-12);
		PdVector y = new PdVector(4);
		PnCSparseCholesky.solveUseFactorization(f, y, rhs());
		assertArrayEquals(X, y.m_data, 1e-12);
	}

	@Test
	public void indefiniteHasNoFactor() {
		// Eigenvalues 3 and -1, so no Cholesky factor exists.
		double[][] m = {{1, 2}, {2, 1}};
		assertNull(PnCSparseCholesky.solve(new PnSparseMatrix(new PdMatrix(m)), null, null));
	}

	@Test
	public void conjugateGradientOnThreadPoolConverges() {
		ExecutorService pool = Executors.newFixedThreadPool(2);
		PnConjugateGradientMatrixMT cg = new PnConjugateGradientMatrixMT();
		cg.setThreadPool(pool);
		PdVector x = new PdVector(4);
		cg.solve(new PnSparseMatrix(new PdMatrix(A)), x, rhs());
		pool.shutdown();
		assertArrayEquals(X, x.m_data, 1e-8);
	}
}
