/*
 * Checks the conjugate gradient solver on sparse matrices built from dense PdMatrix data: once by
 * the residual of a 3x3 system, and once by the exact solution after setDimension raises the
 * number of components per matrix row.
 */
package jvx.numeric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

public class PnConjugateGradientMatrixTest {

	@Test
	public void solvesSmallSpdSystem() {
		// The matrix is symmetric with a positive diagonal that dominates each row, so it is
		// positive definite.
		PdMatrix a = new PdMatrix(3);
		a.m_data[0] = new double[] {4., 1., 0.};
		a.m_data[1] = new double[] {1., 3., 1.};
		a.m_data[2] = new double[] {0., 1., 2.};
		PdVector b = new PdVector(1., 2., 3.);
		PdVector x = new PdVector(3);
		PnConjugateGradientMatrix cg = new PnConjugateGradientMatrix();
		cg.solve(new PnSparseMatrix(a), x, b);
		assertTrue(cg.converged());
		// Each row of A x must match b within 1e-8.
		for (int i=0; i<3; i++) {
			double ax = 0.;
			for (int j=0; j<3; j++)
				ax += a.m_data[i][j]*x.m_data[j];
			assertEquals(b.m_data[i], ax, 1.e-8);
		}
	}

	@Test
	public void solvesAgainAfterRaisingDimension() {
		PdMatrix a = new PdMatrix(2);
		a.m_data[0] = new double[] {2., 1.};
		a.m_data[1] = new double[] {1., 2.};
		PnSparseMatrix smat = new PnSparseMatrix(a);
		PnConjugateGradientMatrix cg = new PnConjugateGradientMatrix();
		// This first solve at one component per row makes the later solve run on a solver that has
		// already been used.
		cg.solve(smat, new PdVector(2), new PdVector(3., 3.));
		// Three components a row: component 1 has the right hand side (3,0) and the solution (2,-1), the
		// others (3,3) and (1,1).
		cg.setDimension(3);
		PdVector x = new PdVector(6);
		// Components are interleaved, component k of row i at index 3*i+k: component 1 takes
		// entries 1 and 4, (3,0), and [[2,1],[1,2]] (2,-1) = (3,0).
		cg.solve(smat, x, new PdVector(new double[] {3., 3., 3., 3., 0., 3.}));
		double[] sol = {1., 2., 1., 1., -1., 1.};
		for (int i=0; i<6; i++)
			assertEquals(sol[i], x.m_data[i], 1.e-8);
	}
}
