package dev.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

import jvx.numeric.PnSparseMatrix;

/////////////////////////////////////////////////////////////////////////////////////////
/**
 * This class provides a Sparse Cholesky factorization of symmetric positive definite
 * PnSparseMatrices to allow efficient solution of corresponding numerical systems
 * using the Taucs-library.
 * 
 */
public class PnTaucsSparseCholeskyFactorization {
	/**
	 * A pointer to the factorization.
	 */
	private long m_factorizationPointer = 0;

	/**
	 * The empty Constructor
	 */
	public PnTaucsSparseCholeskyFactorization() {
	}

	/**
	 * The constructor creating the Cholesky factorization.
	 * 
	 * @param smat the PnSparseMatrix to factorize.
	 * @throws IllegalArgumentException when the smat is indefinite.
	 */
	public PnTaucsSparseCholeskyFactorization(PnSparseMatrix smat) {
		// The native call returns 0 when it cannot factor the matrix. 0 is also the "no
		// factorization" marker, so throwing here keeps a constructed object from holding an
		// unusable pointer.
		m_factorizationPointer = PnTaucsSolver.getCholeksyFactorization(smat);
		if (m_factorizationPointer == 0) {
			throw new IllegalArgumentException("Unable to create Cholesky factorization of indefinite matrix!");
		}
	}

	/**
	 * The constructor creating the Cholesky factorization.
	 * 
	 * @param smat            the PnSparseMatrix to factorize.
	 * @param bUseMultifront  Enables/disables multifrontal supernodal method
	 *                        (necessary for large systems)
	 * @param bConvert2CCS    Set this argument to false ONLY if you are sure that
	 *                        this is a symmetricated CSC (Compressed Sparse
	 *                        Column). Most likely this is not the case unless you
	 *                        directly access the sparse matrix data.
	 * @throws IllegalArgumentException when the smat is indefinite.
	 */
	public PnTaucsSparseCholeskyFactorization(PnSparseMatrix smat, boolean bUseMultifront, boolean bConvert2CCS) {
		// Same failure rule as the one-argument constructor. With bConvert2CCS false, smat's data
		// is passed on without conversion to symmetric CSC.
		m_factorizationPointer = PnTaucsSolver.getCholeksyFactorization(smat, bUseMultifront, bConvert2CCS);
		if (m_factorizationPointer == 0) {
			throw new IllegalArgumentException("Unable to create Cholesky factorization of indefinite matrix!");
		}
	}

	/**
	 * Computes the Cholesky factorization G*G^T of smat. The Cholesky
	 * factorization may be re-used to solve different systems efficiently as long
	 * as (only) the right hand side vector is different.
	 * 
	 * @param smat the PnSparseMatrix to factorize.
	 */
	public void computeFactorization(PnSparseMatrix smat) {
		// The pointer is the only handle to the old native factorization. Freeing it before
		// overwriting keeps that memory from being left unreachable.
		freeFactorization();
		// Unlike the constructor, a failed factorization does not throw here. The pointer stays 0,
		// so hasFactorization() returns false and the double[] solve only warns.
		m_factorizationPointer = PnTaucsSolver.getCholeksyFactorization(smat);

	}

	/**
	 * Computes the Cholesky factorization G*G^T of smat. The Cholesky
	 * factorization may be re-used to solve different systems efficiently as long
	 * as (only) the right hand side vector is different.
	 * 
	 * @param smat            the PnSparseMatrix to factorize.
	 * @param bUseMultifront  Enables/disables multifrontal supernodal method
	 *                        (necessary for large systems)
	 * @param bConvert2CCS    Set this argument to false ONLY if you are sure that
	 *                        this is a symmetricated CSC (Compressed Sparse
	 *                        Column). Most likely this is not the case unless you
	 *                        directly access the sparse matrix data.
	 */
	public void computeFactorization(PnSparseMatrix smat, boolean bUseMultifront, boolean bConvert2CCS) {
		// Releases the previous native factorization before the pointer is replaced.
		freeFactorization();
		// A result of 0 is kept silently, as in the one-argument variant.
		m_factorizationPointer = PnTaucsSolver.getCholeksyFactorization(smat, bUseMultifront, bConvert2CCS);
	}

	/**
	 * Solves the system -->Ax=b<--, using the stored Cholesky factorization of A.
	 * Only the right hand side may change between calls of this method when the
	 * Cholesky factorization is not changed (neither by inputting a new sparse
	 * matrix nor by freeing the factorization). This method should be used when
	 * solving several systems with the same Matrix, but different right hand side
	 * vectors. The resulting vector is stored in the input x!
	 * 
	 * @param b the right hand side b (not corrupted).
	 * @param x the result x on return (final values are observed after
	 *          numerical solution).
	 */
	public void solveUseFactorization(PdVector x, PdVector b) {
		if (!hasFactorization()) {
			PsDebug.warning("Cannot solve system. Compute factorization of the matrix first.");
			return;
		}
		// Passes the vectors' backing arrays to native code, so x is filled in place and must
		// already have the system size.
		PnTaucsSolver.solveUseFactorization(m_factorizationPointer, x.m_data, b.m_data);
	}

	/**
	 * Solves the system -->Ax=b<--, using the stored Cholesky factorization of A.
	 * Only the right hand side may change between calls of this method when the
	 * Cholesky factorization is not changed (neither by inputting a new sparse
	 * matrix nor by freeing the factorization). This method should be used when
	 * solving several systems with the same Matrix, but different right hand side
	 * vectors. The resulting vector is stored in the input x!
	 * 
	 * @param b the right hand side b (not corrupted).
	 * @param x the result x on return (final values are observed after
	 *          numerical solution).
	 */
	public void solveUseFactorization(double[] x, double[] b) {
		// The pointer is 0 when nothing was computed, when factoring failed, or after
		// freeFactorization().
		if (!hasFactorization()) {
			PsDebug.warning("Cannot solve system. Compute factorization of the matrix first.");
			return;
		}
		PnTaucsSolver.solveUseFactorization(m_factorizationPointer, x, b);
	}

	/**
	 * Frees the memory of previously computed factorization. Useful when aiming to
	 * remove the PnTaucsSparseCholeskyFactorization object but the Garbage
	 * Collector is too slow to free the object in time.
	 */
	public void freeFactorization() {
		// Only a nonzero pointer reaches the native free. Combined with the reset below, a second
		// call is a no-op instead of a double free.
		if (hasFactorization()) {
			PnTaucsSolver.freeFactorization(m_factorizationPointer);
		}
		// Reset unconditionally so the object reads as empty afterwards.
		m_factorizationPointer = 0;
	}

	/**
	 * Checks whether this object provides a stored factorization.
	 * 
	 * @return True=factorization present, false=no factorization present.
	 */
	public boolean hasFactorization() {
		// 0 is the only "absent" value; any other value is treated as a live native handle.
		return (m_factorizationPointer != 0) ? true : false;
	}

	/**
	 * Frees the native factorization when the object is garbage collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		freeFactorization();
		super.finalize();
	}
}
