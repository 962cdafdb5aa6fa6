/*
 * Java bindings to the TAUCS sparse solver library. Sparse matrices are passed to native code as
 * their column-index, entry-count and entry arrays, together with the raw data of x and b. The
 * wrappers reject null arguments and turn native exceptions into a false result. Factorizations
 * stay in native memory and are referred to by long handles that solveUseFactorization and the
 * free methods take.
 */
package dev.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;

public class PnTaucsSolver {
  
  public static final long NULL = 0;
  
  private static boolean m_available;
  
  static {
      m_available = true;
      try {
	  // On 64-bit Windows, three runtime libraries are loaded first. If any load fails,
	  // m_available becomes false and no warning is logged.
	  if (System.getProperty("os.name").startsWith("Win") && System.getProperty("os.arch").endsWith("64")) {
	      System.loadLibrary("w64gcc_s_sjlj-1");
	      System.loadLibrary("libstdc++-6");
	      System.loadLibrary("libgfortran-3");
	  }
          System.loadLibrary("TaucsJNI");
      } catch (UnsatisfiedLinkError ule) {         
          m_available = false;
      }
  }
  
  
  public static boolean isAvailable() {
      return m_available;
  }
  

  public static native void logfile2StandardOut( boolean state );

  /**
   * Option strings handed to the native solver: METIS ordering with an LLT factorization.
   * METHOD_CG also enables the conjugate-gradient solve.
   */
  private static String[] METHOD_CHOLESKY = {
      "taucs.factor.ordering=metis", "taucs.factor.LLT=true"
  };
  private static String[] METHOD_CG = {
      "taucs.factor.ordering=metis", "taucs.factor.LLT=true", "taucs.solve.cg=true"
  };
  
  private static native long solve( String[] linsolve, int numRows, PiVector[] matcolindex, PiVector rownum, PdVector[] matrow, double[] x, double[] b, long factorization ) throws Exception;
  private static native int solveCholeksy( int numRows, PiVector[] matcolindex, PiVector rownum, PdVector[] matrow, double[] x, double[] b );
  
  private static native long getCholeksyFactorization( int numRows, PiVector[] matcolindex, PiVector rownum, PdVector[] matrow, boolean useMultifront, boolean convert2CCS );
  public native static int solveUseFactorization( long factorization, double[] x, double[] b );
  public native static void freeFactorization( long factorization );

  
  /**
   * A null option list falls back to the Cholesky options. The handle returned by the native call
   * is discarded, and success means only that no exception was thrown.
   */
  public static boolean solve(String[] linsolve, PnSparseMatrix smat, PdVector x, PdVector b) {
      if(smat == null || x == null || b == null) {
          PsDebug.warning("One of the arguments is null.");
          return false;
      }
      if(linsolve == null)
    	  linsolve = METHOD_CHOLESKY;

      try {
    	  solve(linsolve, smat.getNumRows(), smat.getColIndices(), smat.getNumEntries(), smat.getEntries(), x.m_data, b.m_data, -1);
      } catch(Exception e) {
    	  return false;
      }
      return true;
}
      
  public static boolean solveCholeksy( PnSparseMatrix smat, PdVector x, PdVector b) {
	    if(smat == null || x == null || b == null) {
	        PsDebug.warning("One of the arguments is null.");
	        return false;
	    }
	     
	    // Only a native return value of 1 counts as success.
	    if ( solveCholeksy(smat.getNumRows(), smat.getColIndices(), smat.getNumEntries(), smat.getEntries(),  x.m_data, b.m_data) == 1){
	    	return true;
	    } else {
	    	return false;
	    }
}

  public static boolean solveCG( PnSparseMatrix smat, PdVector x, PdVector b) {
	    if(smat == null || x == null || b == null) {
	        PsDebug.warning("One of the arguments is null.");
	        return false;
	    }

	    try {
    		solve(METHOD_CG, smat.getNumRows(), smat.getColIndices(), smat.getNumEntries(), smat.getEntries(), x.m_data, b.m_data, 0);
	    } catch(Exception e) {
	    	return false;
	    }
		return true;
  }

  /**
   * Uses neither the multifrontal variant nor the CCS conversion. The handle goes to
   * solveUseFactorization, as in the constraint preconditioner.
   */
  public static long getCholeksyFactorization( PnSparseMatrix smat){
	  return getCholeksyFactorization( smat.getNumRows(), smat.getColIndices(), smat.getNumEntries(), smat.getEntries(), false, false);
  }
  public static long getCholeksyFactorization( PnSparseMatrix smat, boolean bUseMultifront, boolean bConvert2CCS){
	  return getCholeksyFactorization( smat.getNumRows(), smat.getColIndices(), smat.getNumEntries(), smat.getEntries(), bUseMultifront, bConvert2CCS);
  }
  public static native long factorLDLT( int numRows, PiVector[] matcolindex, PiVector rownum, PdVector[] matrow);
  public static native void solveLDLT( long factorization, double[] x, double[] b);
  public static native void freeLDLT( long factorization);


  /**
   * Self-test: each diagonal entry of the symmetric 4x4 matrix exceeds the sum of the rest of its
   * row, so the matrix is positive definite as Cholesky requires. The printed residual is the
   * length of A x minus b.
   */
  public static void main(String[] args) {
      double[][] m = {{33, 2, 9, 4}, {2, 31, 2, 2}, {9, 2, 35, 4}, {4, 2, 4, 35}};
      PdMatrix mat = new PdMatrix(m);
      PnSparseMatrix smat = new PnSparseMatrix(mat);
      
      double b1[] = {0.0, 4.0, 5.0, 6.0};
      PdVector b = new PdVector(b1);
      PdVector x = new PdVector(4);
      
      logfile2StandardOut(true);
      solve(METHOD_CHOLESKY, smat, x, b);
      
      PdVector test = new PdVector(4);
      PnSparseMatrix.rightMultVector(smat, x, test);
      test.sub(b);
      System.out.println("Residual: " + test.length());
  }

}
