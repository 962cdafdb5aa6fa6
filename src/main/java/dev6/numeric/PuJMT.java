/*
 * Bridges JavaView sparse matrices and vectors to the MTJ matrix library so that ARPACK can
 * compute eigenpairs of a symmetric sparse matrix. computeEigenspectrumARPACK converts the input
 * with toJMTSparseMatrix and maps one of the int mode constants to an ArpackSym.Ritz value. It
 * then runs the solver and wraps each returned eigenvalue and its vector, converted with
 * toPdVector, into an Eigenpair. All members are static and keep no state between calls.
 */
package dev6.numeric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;

import no.uib.cipr.matrix.AbstractVector;
import no.uib.cipr.matrix.DenseVectorSub;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.sparse.ArpackSym;
import no.uib.cipr.matrix.sparse.FlexCompRowMatrix;

/**
* The PuJMT class implements some JMT specific utility methods.
*/


public class PuJMT  {
	
	/**Eigenpair class*/
	public static class Eigenpair {
		public double eval;
		public PdVector evec;
		public Eigenpair(double eval, PdVector evec) {this.eval = eval; this.evec = evec;}
		public String toString() {return "\nEigenvalue: " + eval + "\nEigenvector: " + evec;}
	}
	
	/**Eigenvalue modes*/
	public static final int LA = 0;
	/**
	 * computeEigenspectrumARPACK maps each of these codes to the ArpackSym.Ritz constant of the
	 * same name; any other value makes it warn and return null.
	 */
	public static final int SA = 1;
	public static final int LM = 2;
	public static final int SM = 3;
	public static final int BE = 4;
	
	

    /**
     * 
     * @param sM jvx.numeric.PnSparseMatrix
     * @return no.uib.cipr.matrix.sparse.FlexCompRowMatrix
     */
    public static Matrix toJMTSparseMatrix(PnSparseMatrix sM) {
    	// A null input is reported as a warning and gives null rather than an exception.
    	if (sM == null) {PsDebug.warning("Matrix is null."); return null;}
		System.out.println("Converting to sparse JMT matrix");
		
    	int numRows = sM.getNumRows();
    	int numCols = sM.getNumCols();
        FlexCompRowMatrix M = new FlexCompRowMatrix(numRows, numCols);
        PdVector[] entries = sM.getEntries();
        PiVector[] colIndices = sM.getColIndices();
    	
    	// Entry j of row i is placed at the column held at the same position j of that row's index
    	// vector; positions not stored in the input stay zero in the new matrix.
    	for (int i=0; i<numRows; i++) {
    		PdVector rowEntries = entries[i];
    		PiVector rowColIndices = colIndices[i];
    		for (int j=0; j<rowEntries.getSize(); j++) {
    			M.set(i, rowColIndices.getEntry(j), rowEntries.getEntry(j));
    		}
    	}
    	System.out.println("done.");
    	return M;
    }
    
    
    
	public static PdVector toPdVector(AbstractVector v) {
		if (v == null) {PsDebug.warning("Vector is null."); return null;}
		
		// Copies entry by entry into a new PdVector of equal length, so the result does not share
		// storage with v.
		int size = v.size();
		PdVector pdVector = new PdVector(size);
		for (int i=0; i<size; i++) {
			pdVector.setEntry(i, v.get(i));
		}
		return pdVector;
	}
	
	/**
	 * Use ARPACK to compute the eigenspectrum of a symmetric sparse matrix.
	 * @param sM sparse jvx.numeric.PnSparseMatrix matrix for which eigenpairs should be computed
	 * @param numOfEvals number of eigenpairs requested
	 * @param whichEvals which eigenpairs should be computed; one of LA, SA, LM, SM, or BE
	 */
	public static List<Eigenpair> computeEigenspectrumARPACK(PnSparseMatrix sM, int numOfEvals, int whichEvals) {
		
		// The matrix is converted before the mode is checked below, so an invalid whichEvals still
		// costs one full copy before null is returned.
		Matrix M = toJMTSparseMatrix(sM);
		ArpackSym solver = new ArpackSym(M);
		
		ArpackSym.Ritz whichRitz = null;
		switch(whichEvals) {
			case LA: whichRitz = ArpackSym.Ritz.LA; break;
			case SA: whichRitz = ArpackSym.Ritz.SA; break;
			case LM: whichRitz = ArpackSym.Ritz.LM; break;
			case SM: whichRitz = ArpackSym.Ritz.SM; break;
			case BE: whichRitz = ArpackSym.Ritz.BE; break;
			default: PsDebug.warning("Not a valid eigenvalue mode."); return null;
		}
		
		System.out.println("Calling ARPACK.solve...");
		PsDebug.notify("Calling ARPACK.solve...");
		// The map is keyed by eigenvalue; the list below holds one Eigenpair per map entry, in the
		// map's iteration order, so its length is the map's size.
		Map<Double, DenseVectorSub> results = solver.solve(numOfEvals, whichRitz);
		System.out.println("...done.");
		PsDebug.notify("...done.");

		
		int numOfResults = results.size();
		List<Eigenpair> eigenpairs = new ArrayList<Eigenpair>(numOfResults);
		for (Map.Entry<Double, DenseVectorSub> e : results.entrySet()) {
			double eval = e.getKey();
			PdVector evec = toPdVector(e.getValue());
			Eigenpair ep = new Eigenpair(eval, evec);
			eigenpairs.add(ep);
		}
		
		return eigenpairs;
	}

}
