package dev6.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;

/**
 * Java binding to a native MUMPS library, loaded once when the class initializes.
 * Without the library isAvailable() is false and factor, solve and free throw an Exception.
 */
public class PnMumpsSolver {

	/**
	 * Marks an absent native factorization handle.
	 */
	public static final long NULL = 0;

	/**
	 * Kind of matrix handed to MUMPS.
	 */
	public enum Type {
		/** Symmetric matrix, not necessarily positive definite. */
		GENERAL_SYMMETRIC
	}

	private static boolean m_available;

	static {
		m_available = true;
		try {
			System.loadLibrary("MumpsJNI");
		} catch (UnsatisfiedLinkError ule) {
			m_available = false;
			PsDebug.warning("Cannot load MUMPS library: " + ule.getMessage());
		}
	}

	/**
	 * If this is false, factor, solve and free throw an Exception.
	 */
	public static boolean isAvailable() {
		return m_available;
	}

	/**
	 * Factors the matrix and returns an opaque native handle that must be released with free.
	 */
	public static long factor(PnSparseMatrix A, Type type) throws Exception {
		if (!m_available)
			throw new Exception("MUMPS library not available");
		return factorNative(A.getNumRows(), A.getColIndices(), A.getNumEntries(), A.getEntries(), type.ordinal());
	}

	/**
	 * Solves A*x = b with the factorization of A.
	 */
	public static void solve(long factorization, PdVector x, PdVector b) throws Exception {
		if (!m_available || factorization == NULL)
			throw new Exception("MUMPS factorization not available");
		solveNative(factorization, x.m_data, b.m_data);
	}

	/**
	 * Releases a factorization handle.
	 */
	public static void free(long factorization) throws Exception {
		if (!m_available)
			throw new Exception("MUMPS library not available");
		freeNative(factorization);
	}

	private static native long factorNative(int numRows, PiVector[] colIndices, PiVector numEntries, PdVector[] entries, int type) throws Exception;
	private static native void solveNative(long factorization, double[] x, double[] b) throws Exception;
	private static native void freeNative(long factorization);
}
