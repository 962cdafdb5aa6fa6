package dev.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnBandEigenSolver;
import jvx.numeric.PnLanczos;
import jvx.numeric.PnSparseMatrix;

/**
* Eigen solver for sparse matrices using SuperLU factorization and the
* band-wise Lanczos method.
* For an introduction to band-by-band Lanczos method with shift-and-invert
* technics for the solver of the general eigenvalue problem, consult the 
* PnLanczos class.
 */
public class PnBandEigenSolverSuperLU extends PnBandEigenSolver  
									  implements PnLanczos.PnMatrixVectorProductIf {

	/**
	 * Matrix holder.
	 */
	protected PnSparseMatrix m_matrix;

	/**
	 * Factorization holder.
	 */
	protected long m_factorization;

	/**
	 * Constructor, cares basis.
	 */
	public PnBandEigenSolverSuperLU() {
		// Zero means no factorization handle is held. Any nonzero value must be released through
		// destroy.
		m_factorization = 0;
		setName("band-by-band SuperLU");
		if (getClass() == PnBandEigenSolverSuperLU.class)
			init();
	}

	/* (non-Javadoc)
	 * @see jvx.numeric.PnBandEigenSolver#getLanczos()
	 */
	protected PnLanczos getLanczos() {
		return new PnLanczos(this);
	}

	/**
	 * Shift spectrum of A  by subtracting us*I.
	 */
	protected void shiftSpectrum(double us) {
		PdVector[]	entries = m_matrix.getEntries();
		PiVector	colIndices;
		for (int i = 0; i < m_matrix.getNumRows(); i++) {
			colIndices = m_matrix.getColIndices(i);
			for (int j = 0; j < colIndices.getSize(); j++) {
				// Only diagonal entries that are stored explicitly get shifted. A row without a
				// stored diagonal entry is left unchanged.
				if (colIndices.m_data[j] == i) {
					entries[i].m_data[j] -= us;
				}
			}
		}
	
		// The native factorization of the unshifted matrix is freed, so run refactors on next use.
		destroy();
	}

	////////////////////////////////////////////////////////////////////////
	// Housekeeping
	////////////////////////////////////////////////////////////////////////

	/**
	 * Initializes the solver.
	 * It is auto invoked by the constructor and should not be invoked by the user.
	 */
	public void init() {
		super.init();
	}

	/**
	 * Frees the SuperLU factorization, if any.
	 */
	protected void destroy() {
		if (m_factorization != 0) {
			PnSuperLUSolver.freeFactorization(m_factorization);
			m_factorization = 0;
		}
	}

	////////////////////////////////////////////////////////////////////////
	// PnMatrixVectorProductIf 
	////////////////////////////////////////////////////////////////////////

	public int getDimension() {
		return m_matrix.getNumRows();
	}

	public PdVector run(PdVector v) {
		// Factors lazily, once per shift.
		if (m_factorization == 0) {
			try {
				m_factorization = PnSuperLUSolver.factor(
					m_matrix.getNumCols(),
					m_matrix.getColIndices(),
					m_matrix.getNumEntries(), 
					m_matrix.getEntries());
			} catch (Exception e) {
				// On failure the handle stays 0, so the next call tries again.
				PsDebug.error("Unable to factorize matrix with SuperLU.", e);
				throw new IllegalStateException("Unable to factorize matrix with SuperLU.", e);
			}
		}

		// This is solution of linear system for Lanczos:
		PdVector w = new PdVector(v.getSize());
		try {
			PnSuperLUSolver.solveUsingLU(m_factorization, w.m_data, v.m_data);
		} catch (Exception e) {
			PsDebug.error("Unable to solve linear system using SuperLU.", e);
			throw new IllegalStateException("Unable to solve linear system using SuperLU.", e);
		}
		
		// w is returned only when factoring and solving succeeded. Errors are reported and
		// thrown to the caller.
		return w;
	}

	public Object getMatrix() {
		return m_matrix;
	}

	public void setMatrix(Object matrix) {
		m_matrix = (PnSparseMatrix)matrix;
	}

	public boolean isAvailable() { 
		// Depends on the native SuperLU binding being loadable.
		return PnSuperLUSolver.isAvailable();
	}

	public int getInputType() {
		// 1 marks PnSparseMatrix input.
		return 1; 
	}
}
