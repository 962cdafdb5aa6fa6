/*
 * Java bindings to a native SuperLU sparse solver that is loaded when the class initializes. If
 * loading fails, isAvailable reports false and a warning is logged.
 */
package dev.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;

public class PnSuperLUSolver {
  
  public static final long NULL = 0;
  
  private static boolean m_available;
  
  static {
      m_available = true;
      try {
          System.loadLibrary("SuperLuJNI");
      } catch (UnsatisfiedLinkError ule) {         
          m_available = false;
          PsDebug.warning("Cannot load SuperLU library: " + ule.getMessage());
      }
  }
  
  
  public static boolean isAvailable() {
      return m_available;
  }
  
  
  public static native void solveNative(int numCols, PiVector[] colIndices, PiVector numEntries, PdVector[] entries, PdVector x, PdVector b);

  
  /**
   * Returns -1 after a warning when an argument is null, and 0.0 otherwise. The matrix is passed
   * as its column-index, entry-count and entry arrays.
   */
  public static double solve(PnSparseMatrix A, PdVector x, PdVector b) {
	if (A == null || x == null || b == null) {
	    PsDebug.warning("One of the arguments is null.");
	    return -1;
	}
	solveNative(A.getNumCols(), A.getColIndices(), A.getNumEntries(), A.getEntries(), x, b);
	return 0.0;
  }

  
  /**
   * factor returns a long handle, which solveUsingLU and freeFactorization take.
   */
  public static native long factor( int numCols, PiVector[] colIndices, PiVector numEntries, PdVector[] entries) throws Exception;
  public static native void solveUsingLU( long factorization, double[] x, double[] b) throws Exception;
  public static native void freeFactorization( long factorization );
  
}
