/*
 * Checks PdMatrix products, inverse, determinant, affine inverse and dyadic and block construction
 * against matrices worked by hand, reading m_data entries within a tolerance.
 */
package jv.vecmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PdMatrixTest {

	/**
	 * Checks the row count, then each entry that exp lists.
	 */
	private static void assertMatrix(double[][] exp, PdMatrix m, double eps) {
		assertEquals(exp.length, m.getNumRows());
		for (int i=0; i<exp.length; i++)
			for (int j=0; j<exp[i].length; j++)
				assertEquals("entry "+i+","+j, exp[i][j], m.m_data[i][j], eps);
	}

	/** Product of non-square matrices, also into one of its factors, and left and right multiplication. */
	@Test
	public void multiplication() {
		PdMatrix a = new PdMatrix(new double[][] {{1, 2, 3}, {4, 5, 6}});
		PdMatrix b = new PdMatrix(new double[][] {{1, 0}, {0, 1}, {1, 1}});
		PdMatrix c = new PdMatrix();
		// a is 2x3 and b is 3x2, so the empty c becomes 2x2; entry 0,0 is 1*1+2*0+3*1 = 4.
		c.mult(a, b);
		assertMatrix(new double[][] {{4, 5}, {10, 11}}, c, 0.);
		PdMatrix s = new PdMatrix(new double[][] {{0, 1}, {1, 0}});
		// s swaps the rows of c when multiplying from the left and swaps the columns when
		// multiplying from the right.
		c.leftMult(s);
		assertMatrix(new double[][] {{10, 11}, {4, 5}}, c, 0.);
		c.rightMult(s);
		assertMatrix(new double[][] {{11, 10}, {5, 4}}, c, 0.);
		// a is both a factor and the result, and still gets the product.
		a.mult(a, b);
		assertMatrix(new double[][] {{4, 5}, {10, 11}}, a, 0.);
		PdVector res = new PdVector(2);
		// c is {{11,10},{5,4}}, so c*(1,2) = (11+20, 5+8) = (31, 13).
		c.leftMultMatrix(res, new PdVector(1, 2));
		assertEquals(31., res.m_data[0], 0.);
		assertEquals(13., res.m_data[1], 0.);
	}

	/** Inverse needs pivoting, a singular matrix is left unchanged, det changes sign on row swaps. */
	@Test
	public void inverseAndDeterminant() {
		PdMatrix a = new PdMatrix(new double[][] {{0, 2, 1}, {1, 0, 0}, {3, 1, 1}});
		// Expanding along row 1 gives -1 * (2*1 - 1*1) = -1; the zero at 0,0 forces a row swap.
		assertEquals(-1., a.det(), 1.e-12);
		PdMatrix inv = PdMatrix.copyNew(a);
		assertTrue(inv.invert());
		PdMatrix id = new PdMatrix();
		id.mult(a, inv);
		assertMatrix(new double[][] {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}}, id, 1.e-12);
		// The second row is twice the first, so det is 0; invert returns false and leaves the
		// entries as they were.
		PdMatrix sing = new PdMatrix(new double[][] {{1, 2}, {2, 4}});
		assertEquals(0., sing.det(), 0.);
		assertFalse(sing.invert());
		assertMatrix(new double[][] {{1, 2}, {2, 4}}, sing, 0.);
	}

	/** Inverse of an affine motion undoes rotation and translation. */
	@Test
	public void invert34OfRotation() {
		// A quarter turn about the z-parallel line through (1,2,3): p=(2,2,5) sits at offset (1,0)
		// from the axis, which turns to (0,1), giving (1,3,5).
		PdMatrix m = PuReflect.rotateLine(new PdVector(1., 2., 3.), new PdVector(0., 0., 1.), Math.PI/2.);
		PdMatrix inv = new PdMatrix(4);
		assertTrue(inv.invert34(m));
		PdVector p = new PdVector(2., 2., 5.);
		PdVector q = new PdVector(3);
		q.leftMultAffin(m, p, true);
		assertEquals(1., q.m_data[0], 1.e-12);
		assertEquals(3., q.m_data[1], 1.e-12);
		assertEquals(5., q.m_data[2], 1.e-12);
		PdVector back = new PdVector(3);
		back.leftMultAffin(inv, q, true);
		assertEquals(0., back.dist(p), 1.e-12);
	}

	/** Dyadic product and expansion into diagonal blocks, as built by the energies. */
	@Test
	public void adjointAndExpandComponents() {
		PdMatrix m = new PdMatrix();
		// Entry i,j is u_i*v_j, e.g. 2*5 = 10 at 1,2.
		m.adjoint(new PdVector(1, 2), new PdVector(3, 4, 5));
		assertMatrix(new double[][] {{3, 4, 5}, {6, 8, 10}}, m, 0.);
		// Each entry becomes that entry times a 2x2 identity block, e.g. 2 fills 0,2 and 1,3.
		PdMatrix e = PdMatrix.expandComponents(new PdMatrix(new double[][] {{1, 2}, {3, 4}}), 2);
		assertMatrix(new double[][] {{1, 0, 2, 0}, {0, 1, 0, 2}, {3, 0, 4, 0}, {0, 3, 0, 4}}, e, 0.);
	}
}
