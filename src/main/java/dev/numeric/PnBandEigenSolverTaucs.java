package dev.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnBandEigenSolver;
import jvx.numeric.PnLanczos;
import jvx.numeric.PnSparseMatrix;

/**
* Sparse matrix eigen solver using TAUCS factorization  method and the 
* band-wise Lanczos method.
* For an introduction to band-by-band Lanczos method with shift-and-invert
* technics for the solver of the general eigenvalue problem, consult the 
* PnLanczos class.
 */
public class PnBandEigenSolverTaucs extends PnBandEigenSolver  
									implements PnLanczos.PnMatrixVectorProductIf {


	/**
	 * Matrix holder.
	 */
	protected PnSparseMatrix m_matrix;

	/**
	 * Factorization holder.
	 */
	protected PnTaucsSparseLDLTFactorization m_LDLt;

	/**
	 * Constructor, cares basis.
	 */
	public PnBandEigenSolverTaucs() {
		setName("band-by-band Taucs");
		if (getClass() == PnBandEigenSolverTaucs.class)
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
				if (colIndices.m_data[j] == i) {
					// Only explicitly stored diagonal entries are shifted. A missing diagonal
					// stays missing.
					entries[i].m_data[j] -= us;
				}
			}
		}
		// Same release as destroy. The factorization of the unshifted matrix must not be reused.
		if (m_LDLt != null) {
			m_LDLt.freeFactorization();
			m_LDLt = null;
		}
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
	 * Frees the TAUCS factorization, if any.
	 */
	protected void destroy() {
		if (m_LDLt != null) {
			m_LDLt.freeFactorization();
			m_LDLt = null;
		}
	}

	////////////////////////////////////////////////////////////////////////
	// PnMatrixVectorProductIf 
	////////////////////////////////////////////////////////////////////////

	public int getDimension() {
		return m_matrix.getNumRows();
	}

	public PdVector run(PdVector v) {
		// Factors lazily after each shift.
		if (m_LDLt == null) {
			try {
				m_LDLt = new PnTaucsSparseLDLTFactorization(m_matrix);
			} catch (Exception e) {
				// On failure m_LDLt stays null and the next call retries.
				PsDebug.error("Unable to factorize matrix with TAUCS.", e);
			}
		}

		// This is solution of linear system for Lanczos:
		PdVector w = new PdVector(v.getSize());
		try {
			// If factoring failed, m_LDLt is null here. The resulting NullPointerException is
			// caught below, reported and passed on to the caller.
			m_LDLt.solveUseFactorization(w, v);
		} catch (Exception e) {
			PsDebug.error("Unable to solve linear system using TAUCS.", e);
			throw new RuntimeException("Unable to solve linear system using TAUCS.", e);
		}
		
		// Only returned after a successful solve.
		return w;
	}

	public Object getMatrix() {
		return m_matrix;
	}

	public void setMatrix(Object matrix) {
		m_matrix = (PnSparseMatrix)matrix;
	}

	public boolean isAvailable() { 
		// Depends on the native TAUCS binding being loadable.
		return PnTaucsSolver.isAvailable();
	}

	public int getInputType() {
		return 1;
	}
}
