package jvx.numeric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

public class PnConjugateGradientMatrixTest {

	@Test
	public void solvesSmallSpdSystem() {
		PdMatrix a = new PdMatrix(3);
		a.m_data[0] = new double[] {4., 1., 0.};
		a.m_data[1] = new double[] {1., 3., 1.};
		a.m_data[2] = new double[] {0., 1., 2.};
		PdVector b = new PdVector(1., 2., 3.);
		PdVector x = new PdVector(3);
		PnConjugateGradientMatrix cg = new PnConjugateGradientMatrix();
		cg.solve(new PnSparseMatrix(a), x, b);
		assertTrue(cg.converged());
		for (int i=0; i<3; i++) {
			double ax = 0.;
			for (int j=0; j<3; j++)
				ax += a.m_data[i][j]*x.m_data[j];
			assertEquals(b.m_data[i], ax, 1.e-8);
		}
	}
}
