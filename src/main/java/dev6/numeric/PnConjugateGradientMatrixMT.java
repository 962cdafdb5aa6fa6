package dev6.numeric;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

import jvx.numeric.PnConjugateGradientMatrix;
import jvx.numeric.PnPreconditioner;
import jvx.numeric.PnSparseMatrix;

/**
 * Conjugate gradient method whose matrix vector products are split into blocks of rows
 * that run on a thread pool. Without a thread pool it is the sequential method of the superclass.
 */
public class PnConjugateGradientMatrixMT extends PnConjugateGradientMatrix {
	/** Pool running the blocks of the matrix vector product, may be null. */
	protected ExecutorService	m_threadPool;
	/** Number of row blocks of the matrix vector product. */
	protected int					m_numBlocks = Runtime.getRuntime().availableProcessors();

	/**
	 * Sets the thread pool used for the matrix vector products.
	 * @param pool thread pool, or null for a sequential solve.
	 */
	public void setThreadPool(ExecutorService pool) {
		m_threadPool = pool;
	}

	/**
	 * Solves the system smat*x = b by a preconditioned conjugate gradient method.
	 * @param smat symmetric positive definite sparse matrix.
	 * @param x solution, its contents are the initial values.
	 * @param b right hand side.
	 * @return residual norm after termination, or -1 on invalid arguments.
	 */
	public double solve(PnSparseMatrix smat, PdVector x, PdVector b) {
		if (m_threadPool == null || m_dim != 1 || smat == null || x == null || b == null)
			return super.solve(smat, x, b);
		if (!smat.isSquare()) {
			PsDebug.warning("Matrix is not square.");
			return -1.0;
		}
		int size = smat.getNumRows();
		if (x.getSize() != size)
			x.setSize(size);
		if (b.getSize() != size) {
			PsDebug.warning("Dimension of b and smat does not match");
			return -1.0;
		}
		if (m_size != size)
			setSize(size);
		if (m_prec == null)
			m_prec = new PnPreconditioner();

		multVector(smat, x, m_r);
		m_r.sub(b, m_r);
		double rho, rho_1 = 0.0;
		m_iter = 0;
		while (getResidualNorm() > m_tol && m_iter < m_itmax) {
			m_prec.apply(m_r, m_q, 1);
			rho = m_r.dot(m_q);
			if (m_iter != 0) {
				double beta = rho/rho_1;
				for (int j=0; j<size; j++)
					m_p.m_data[j] = beta*m_p.m_data[j]+m_q.m_data[j];
			} else
				m_p.copyArray(m_q);
			multVector(smat, m_p, m_q);
			double alpha = rho/m_p.dot(m_q);
			for (int j=0; j<size; j++) {
				x.m_data[j]		+= alpha*m_p.m_data[j];
				m_r.m_data[j]	-= alpha*m_q.m_data[j];
			}
			rho_1 = rho;
			m_iter++;
		}
		m_err = getResidualNorm();
		if (m_iter == m_itmax)
			PsDebug.warning("Aborted after " + m_itmax + " iterations.");
		return m_err;
	}

	/**
	 * Computes out = smat*in with one task per block of rows on the thread pool.
	 */
	protected void multVector(PnSparseMatrix smat, PdVector in, PdVector out) {
		int size = smat.getNumRows();
		int numBlocks = Math.max(1, Math.min(m_numBlocks, size));
		Future<?> [] tasks = new Future<?>[numBlocks];
		for (int t=0; t<numBlocks; t++) {
			int from = (int)((long)size*t/numBlocks);
			int to = (int)((long)size*(t+1)/numBlocks);
			tasks[t] = m_threadPool.submit(() -> {
				for (int row=from; row<to; row++) {
					int noe = smat.getNumEntries(row);
					int [] ind = smat.getColIndices(row).m_data;
					double [] val = smat.getEntries(row).m_data;
					double sum = 0.;
					for (int k=0; k<noe; k++)
						if (ind[k] >= 0)
							sum += val[k]*in.m_data[ind[k]];
					out.m_data[row] = sum;
				}
			});
		}
		try {
			for (int t=0; t<numBlocks; t++)
				tasks[t].get();
		} catch (Exception e) {
			if (e instanceof InterruptedException)
				Thread.currentThread().interrupt();
			PsDebug.error("matrix vector product failed", e);
			throw new IllegalStateException("matrix vector product failed", e);
		}
	}
}
