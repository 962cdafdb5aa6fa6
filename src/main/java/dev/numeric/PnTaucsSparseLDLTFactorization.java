package dev.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

import jvx.numeric.PnSparseMatrix;

/////////////////////////////////////////////////////////////////////////////////////////
/**
 * This class provides a Sparse LDLT factorization of jvx sparse matrices to
 * allow efficient solution of corresponding numerical systems using the
 * Taucs-library.
 * 
 */
public class PnTaucsSparseLDLTFactorization {

	/**
	 * A pointer to the factorization.
	 */
	private long m_factorizationPointer = 0;

	/**
	 * The constructor creating the LDLT factorization.
	 * 
	 * @param A the PnSparseMatrix to factorize.
	 *
	 * @throws Exception If a native exception occurs.
	 */
	public PnTaucsSparseLDLTFactorization(PnSparseMatrix A) throws Exception {
		// Hands over the matrix's raw sparse arrays (row count, column indices, per-row entry
		// counts, entries). A native exception propagates out of the constructor.
		m_factorizationPointer = PnTaucsSolver.factorLDLT(A.getNumRows(), A.getColIndices(), A.getNumEntries(),
				A.getEntries());
	}

	/**
	 * Solves A*x=b, using the stored LDLT-factorization of A. Only the right hand
	 * side may change between calls of this method when the LDLT-factorization is
	 * not changed (this means, not by inputting a new matrix nor by freeing the
	 * factorization). This method should be used when solving several systems with
	 * the same Matrix, but different right hand side vectors. The resulting vector
	 * is stored in x.
	 * 
	 * @param b the right hand side b (not corrupted).
	 * @param x the result x on return (final values are observed after numerical
	 *          solution).
	 *
	 * @throws Exception If a native exception occurs.
	 */
	public void solveUseFactorization(PdVector x, PdVector b) throws Exception {
		// Pointer 0 means never factored or already freed.
		if (m_factorizationPointer == 0) {
			PsDebug.warning("Cannot solve system. Compute factorization of the matrix first.");
			return;
		}
		// x's backing array receives the solution in place.
		PnTaucsSolver.solveLDLT(m_factorizationPointer, x.m_data, b.m_data);
	}

	/**
	 * Frees the memory of previously computed LDLT-factorization. Useful when aiming
	 * to remove the PnTaucsSparseLDLTFactorization object but the Garbage Collector
	 * is too slow to free the object in time.
	 */
	public void freeFactorization() {
		if (m_factorizationPointer != 0) {
			try {
				// Native errors are only logged, so freeFactorization never throws.
				PnTaucsSolver.freeLDLT(m_factorizationPointer);
			} catch (Exception e) {
				PsDebug.error("Unable to delete factorization in native code.", e);
			}
		}
		// Cleared even if the native free failed, so a failed free is not retried on a later call.
		m_factorizationPointer = 0;
	}

	/**
	 * Frees the native factorization when the object is garbage collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			freeFactorization();
		} finally {
			super.finalize();
		}
	}
}
