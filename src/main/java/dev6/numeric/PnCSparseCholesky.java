package dev6.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;

/**
 * Sparse Cholesky factorization A = L*L^T of a symmetric positive definite sparse matrix,
 * and solution of A*x = b with the factor. The rows are reordered by reverse Cuthill-McKee
 * to keep the envelope of L small, and L is stored row by row from the first nonzero
 * column of each row up to the diagonal.
 */
public class PnCSparseCholesky {

	/**
	 * Cholesky factor of a permuted matrix, reusable for many right hand sides.
	 */
	public static class PnCSparseCholeskyFactor {
		/** Number of rows. */
		protected int		m_size;
		/** m_perm[k] is the original index of permuted row k. */
		protected int[]	m_perm;
		/** First column of permuted row k in the envelope. */
		protected int[]	m_first;
		/** Start of permuted row k in m_val; the diagonal entry is at m_start[k+1]-1. */
		protected int[]	m_start;
		/** Entries of L, row by row. */
		protected double[]	m_val;

		/** Returns the number of rows of the factored matrix. */
		public int getSize() {
			return m_size;
		}
		/**
		 * Solves L*L^T*x = b with the permutation of the factor.
		 * @param x solution, resized if needed; may be the same vector as b.
		 * @param b right hand side.
		 */
		public void solve(PdVector x, PdVector b) {
			int n = m_size;
			double [] y = new double[n];
			for (int k=0; k<n; k++)
				y[k] = b.m_data[m_perm[k]];
			// forward substitution L*z = y
			for (int k=0; k<n; k++) {
				double sum = y[k];
				int off = m_start[k]-m_first[k];
				for (int j=m_first[k]; j<k; j++)
					sum -= m_val[off+j]*y[j];
				y[k] = sum/m_val[m_start[k+1]-1];
			}
			// backward substitution L^T*w = z, column by column of L^T
			for (int k=n-1; k>=0; k--) {
				y[k] /= m_val[m_start[k+1]-1];
				double yk = y[k];
				int off = m_start[k]-m_first[k];
				for (int j=m_first[k]; j<k; j++)
					y[j] -= m_val[off+j]*yk;
			}
			if (x.getSize() != n)
				x.setSize(n);
			for (int k=0; k<n; k++)
				x.m_data[m_perm[k]] = y[k];
		}
	}

	/**
	 * Factors A and, if x and b are given, solves A*x = b.
	 * @param A symmetric positive definite sparse matrix.
	 * @param x solution vector, may be null if only the factor is wanted.
	 * @param b right hand side, may be null if only the factor is wanted.
	 * @return the factor for later use in solveUseFactorization, or null if A is not positive definite.
	 */
	public static PnCSparseCholeskyFactor solve(PnSparseMatrix A, PdVector x, PdVector b) {
		if (A == null || !A.isSquare()) {
			PsDebug.warning("missing or non-square matrix");
			return null;
		}
		PnCSparseCholeskyFactor factor = factor(A);
		if (factor == null)
			return null;
		if (x != null && b != null)
			solveUseFactorization(factor, x, b);
		return factor;
	}

	/**
	 * Solves A*x = b with the factor of A computed before by solve.
	 * @param factor factor of A.
	 * @param x solution vector.
	 * @param b right hand side.
	 */
	public static void solveUseFactorization(PnCSparseCholeskyFactor factor, PdVector x, PdVector b) {
		if (factor == null || x == null || b == null) {
			PsDebug.warning("missing factor or vector");
			return;
		}
		if (b.getSize() < factor.m_size) {
			PsDebug.warning("right hand side too short");
			return;
		}
		factor.solve(x, b);
	}

	/**
	 * Computes the envelope Cholesky factor of A in reverse Cuthill-McKee order.
	 * The lower triangle of A is read, and the matrix is assumed to be symmetric.
	 */
	private static PnCSparseCholeskyFactor factor(PnSparseMatrix A) {
		int n = A.getNumRows();
		// symmetric adjacency of the nonzero pattern
		int [] deg = new int[n];
		for (int i=0; i<n; i++) {
			PiVector ind = A.getColIndices(i);
			int noe = A.getNumEntries(i);
			for (int k=0; k<noe; k++) {
				int j = ind.m_data[k];
				if (j >= 0 && j != i) {
					deg[i]++;
					deg[j]++;
				}
			}
		}
		int [][] adj = new int[n][];
		for (int i=0; i<n; i++)
			adj[i] = new int[deg[i]];
		int [] cnt = new int[n];
		for (int i=0; i<n; i++) {
			PiVector ind = A.getColIndices(i);
			int noe = A.getNumEntries(i);
			for (int k=0; k<noe; k++) {
				int j = ind.m_data[k];
				if (j >= 0 && j != i) {
					adj[i][cnt[i]++] = j;
					adj[j][cnt[j]++] = i;
				}
			}
		}
		int [] perm = reverseCuthillMcKee(adj, deg);
		int [] iperm = new int[n];
		for (int k=0; k<n; k++)
			iperm[perm[k]] = k;

		PnCSparseCholeskyFactor f = new PnCSparseCholeskyFactor();
		f.m_size = n;
		f.m_perm = perm;
		f.m_first = new int[n];
		f.m_start = new int[n+1];
		for (int k=0; k<n; k++) {
			int first = k;
			int [] nb = adj[perm[k]];
			for (int m=0; m<nb.length; m++)
				first = Math.min(first, iperm[nb[m]]);
			f.m_first[k] = first;
			f.m_start[k+1] = f.m_start[k]+k-first+1;
		}
		double [] val = new double[f.m_start[n]];
		f.m_val = val;
		// scatter the lower triangle of the permuted matrix
		for (int i=0; i<n; i++) {
			int pi = iperm[i];
			PiVector ind = A.getColIndices(i);
			PdVector ent = A.getEntries(i);
			int noe = A.getNumEntries(i);
			for (int k=0; k<noe; k++) {
				int j = ind.m_data[k];
				if (j < 0)
					continue;
				int pj = iperm[j];
				if (pj <= pi)
					val[f.m_start[pi]-f.m_first[pi]+pj] += ent.m_data[k];
			}
		}
		// row-wise envelope factorization
		for (int k=0; k<n; k++) {
			int fk = f.m_first[k];
			int offk = f.m_start[k]-fk;
			for (int j=fk; j<k; j++) {
				int fj = f.m_first[j];
				int offj = f.m_start[j]-fj;
				double sum = val[offk+j];
				for (int m=Math.max(fk, fj); m<j; m++)
					sum -= val[offk+m]*val[offj+m];
				val[offk+j] = sum/val[f.m_start[j+1]-1];
			}
			double d = val[offk+k];
			for (int m=fk; m<k; m++)
				d -= val[offk+m]*val[offk+m];
			if (!(d > 0.)) {
				PsDebug.warning("matrix is not positive definite, pivot "+d+" in row "+perm[k]);
				return null;
			}
			val[offk+k] = Math.sqrt(d);
		}
		return f;
	}

	/**
	 * Reverse Cuthill-McKee ordering of a graph, each component started at a vertex of least degree.
	 * @return perm with perm[k] the vertex placed at position k.
	 */
	private static int[] reverseCuthillMcKee(int[][] adj, int[] deg) {
		int n = adj.length;
		int [] order = new int[n];
		boolean [] visited = new boolean[n];
		Integer [] byDeg = new Integer[n];
		for (int i=0; i<n; i++)
			byDeg[i] = Integer.valueOf(i);
		java.util.Arrays.sort(byDeg, (a, b) -> deg[a.intValue()]-deg[b.intValue()]);
		int num = 0;
		for (int s=0; s<n; s++) {
			int start = byDeg[s].intValue();
			if (visited[start])
				continue;
			visited[start] = true;
			int head = num;
			order[num++] = start;
			while (head < num) {
				int v = order[head++];
				int from = num;
				for (int m=0; m<adj[v].length; m++) {
					int w = adj[v][m];
					if (!visited[w]) {
						visited[w] = true;
						order[num++] = w;
					}
				}
				// neighbours in order of increasing degree
				for (int a=from+1; a<num; a++) {
					int w = order[a];
					int b = a-1;
					while (b >= from && deg[order[b]] > deg[w]) {
						order[b+1] = order[b];
						b--;
					}
					order[b+1] = w;
				}
			}
		}
		int [] perm = new int[n];
		for (int k=0; k<n; k++)
			perm[k] = order[n-1-k];
		return perm;
	}
}
