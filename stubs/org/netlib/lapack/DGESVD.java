/*
 * Stand-in for the two-dimensional array interface of LAPACK's DGESVD, which the served
 * package arpack_combined_all lacks. It passes the matrices in column order to the served
 * org.netlib.lapack.Dgesvd and copies the results back.
 */
package org.netlib.lapack;

import org.netlib.util.intW;

/**
 * Singular value decomposition A = U*S*Vt of a matrix given as double[row][column].
 */
public class DGESVD {

	/**
	 * Singular value decomposition of the m x n matrix a, see LAPACK dgesvd.
	 * a, u and vt are double[row][column]; a is overwritten as dgesvd does.
	 */
	public static void DGESVD(String jobu, String jobvt, int m, int n, double[][] a, double[] s,
			double[][] u, double[][] vt, double[] work, int lwork, intW info) {
		double[] ca = toColumns(a, m, n);
		int ucol = jobu.equalsIgnoreCase("S") ? Math.min(m, n) : m;
		int vrow = jobvt.equalsIgnoreCase("S") ? Math.min(m, n) : n;
		double[] cu = new double[m*ucol];
		double[] cvt = new double[vrow*n];
		Dgesvd.dgesvd(jobu, jobvt, m, n, ca, 0, m, s, 0, cu, 0, m, cvt, 0, vrow, work, 0, lwork, info);
		fromColumns(ca, a, m, n);
		if (u != null && !jobu.equalsIgnoreCase("N") && !jobu.equalsIgnoreCase("O"))
			fromColumns(cu, u, m, ucol);
		if (vt != null && !jobvt.equalsIgnoreCase("N") && !jobvt.equalsIgnoreCase("O"))
			fromColumns(cvt, vt, vrow, n);
	}

	private static double[] toColumns(double[][] a, int m, int n) {
		double[] c = new double[m*n];
		for (int j=0; j<n; j++)
			for (int i=0; i<m; i++)
				c[i+j*m] = a[i][j];
		return c;
	}

	private static void fromColumns(double[] c, double[][] a, int m, int n) {
		for (int j=0; j<n; j++)
			for (int i=0; i<m; i++)
				a[i][j] = c[i+j*m];
	}
}
