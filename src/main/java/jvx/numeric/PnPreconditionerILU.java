/*
 * An incomplete LU preconditioner. factor overwrites a copy of the matrix with L and U inside the
 * matrix's own sparsity pattern: L has a unit diagonal and sits below the diagonal, U sits on and
 * above it. A zero or missing pivot raises the diagonal shift by shift and restarts factoring from
 * a fresh copy. apply solves with L and then U; applyTransposed solves with U^T and then L^T.
 * m_diag caches where each row stores its diagonal entry and is rebuilt after every change to the
 * matrix.
 */
package jvx.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;


public class PnPreconditionerILU extends PnPreconditioner {
	

	/**
	 * Amount added to the diagonal shift each time factor restarts.
	 */
	double shift = 0.1;


	/**
	 * Shift added to the diagonal before the first factoring attempt. Zero means the matrix is
	 * first tried unmodified.
	 */
	double initShift = 0.0;

	private PiVector m_diag;


	public PnPreconditionerILU(PnSparseMatrix A) {
		super();
		setSparseMatrix(A);
	}
	
	public PnPreconditionerILU(PnSparseMatrix A, double initShift) {
		super();
		this.initShift = initShift;
		setSparseMatrix(A);
	}
   

	/**
	 * Every call runs a full factorization. Afterwards m_smat holds the factored copy, not A
	 * itself.
	 */
	public void setSparseMatrix(PnSparseMatrix A) {
		if (!A.isSquare()) {
			PsDebug.warning("Matrix is not square.");
			return;
		}		
		m_smat = A;
		if (m_smat == null) {
			PsDebug.warning("Sparse matrix is null");
			return;
		}
		factor(m_smat);
	}

	/**
	 * Vectors hold dim components per row, with row i, component k at i*dim+k. The L solve skips
	 * division because L's diagonal is implicitly one.
	 */
	public PdVector apply(PdVector b, PdVector x, int dim) {
		if (b == null) {
			PsDebug.warning("Vector b is null");
			return null;
		}
		if (x == null) {
			x = new PdVector(b.getSize());
		}
		x.copy(b);
		solveL(x, false, dim);
		solveU(x, true, dim);
		return x;
    }
 
	/**
	 * Applies the inverse of (LU)^T. The U^T step divides by U's diagonal; the L^T step does not.
	 */
	public PdVector applyTransposed(PdVector b, PdVector x, int dim) {
		if (b == null) {
			PsDebug.warning("Vector b is null");
			return null;
		}
		if (x == null) {
			x = new PdVector(b.getSize());
		}
		x.copy(b);
		solveUT(x, true, dim);
		solveLT(x, false, dim);
		return x;
    }

	/**
	 * getIndex gives the position of (i,i) inside row i's storage. factor treats a negative value
	 * as a missing diagonal.
	 */
	public void updateDiag() {
		m_diag = new PiVector(m_smat.m_iSize);
		for (int i=0; i<m_diag.getSize(); i++) {
			m_diag.m_data[i] = m_smat.getIndex(i,i);
		}
	}

    

	/**
	 * Row by row: scatter row i into curDense, then eliminate each stored column below i using
	 * that earlier, already factored row, and write the multiplier into the L slot. Example: row 1
	 * has 2 at column 0 and row 0's diagonal is 4, so mult = -0.5, the L entry becomes 0.5, and
	 * -0.5 times row 0's later entries is added.
	 */
	private void factor(PnSparseMatrix A) {
		double diagMod	= initShift;
		int curInd[];
		int n=A.m_iSize;
		double curDense[]=new double[n];
		m_smat = new PnSparseMatrix();
		// Each pass starts again from a copy of A plus the current diagMod, so any partial
		// factorization from a failed pass is discarded.
		l1:while (true) {
			m_smat.copy(A);
			if (diagMod!=0) {
				m_smat.addDiagonal(diagMod);			
			}
			updateDiag();
			for (int i=1; i<n; i++) {
				curInd=m_smat.m_sindx[i].m_data;
				int length=m_smat.m_snoe.m_data[i];
				// Clears the dense row, at O(n) cost per row.
				for (int j=0; j<n; j++)
					curDense[j]=0;
				for (int j=0; j<length; j++)
					curDense[curInd[j]]=m_smat.m_stiff[i].m_data[j];				
				int j;
				for (j=0; j<length; j++) 
					if (curInd[j]<i) {
							int currentRow=curInd[j];
							int actLength=m_smat.m_snoe.m_data[currentRow];
							int actInd[]=m_smat.m_sindx[currentRow].m_data;
							double actDat[]=m_smat.m_stiff[currentRow].m_data;
							int diag=m_diag.m_data[currentRow];
							if (diag<0 || actDat[diag]==0) {
								diagMod+=shift;
								continue l1;
							}
							double mult=-curDense[currentRow]/actDat[diag];
							curDense[currentRow] = -mult;
							for (int k=0; k<actLength; k++) 
								if (actInd[k]>currentRow)
									curDense[actInd[k]]+= mult*actDat[k];
					}
				// Only positions in row i's own pattern are written back, so fill-in left in
				// curDense is dropped.
				for (j=0; j<m_smat.m_snoe.m_data[i]; j++) {
					m_smat.m_stiff[i].m_data[j] = 
						curDense[m_smat.m_sindx[i].m_data[j]];
				}			
			}
			// m_diag is rebuilt after compress. Every pivot is then checked, and a missing or zero
			// one raises the shift and restarts.
			m_smat.compress();
			updateDiag();
			for (int i=0; i<n; i++) {
				int diag=m_diag.m_data[i];
				if (diag<0||m_smat.m_stiff[i].m_data[diag]==0) {
						diagMod+=shift;
						continue l1;
					}
			}
			return;
		}
	}


	/**
	 * Forward substitution in increasing row order. Entries for columns below i are already final
	 * when row i reads them.
	 */
	private void solveL(PdVector x, boolean diagDiv, int dim) {
		int[] rowInd;                    
		double rowData[];                    

		for (int i=0; i<m_smat.m_iSize; i++) {                      
		rowInd = m_smat.m_sindx[i].m_data;                    
		rowData = m_smat.m_stiff[i].m_data;                    
			for (int k=0; k<dim; k++) {                      
				int j;                    
				double sum = 0;                      
					for (j=0; j<rowInd.length; j++) {                    
						if (rowInd[j] < i) {                    
							sum += rowData[j] * x.m_data[rowInd[j]*dim+k];
						}
					}
				x.m_data[i*dim+k] -= sum;
				if (diagDiv) {
					x.m_data[i*dim+k] /= rowData[j];
				}
			}
		}
	}
	

	/**
	 * Backward substitution from the last row, dividing by U's diagonal found through m_diag.
	 */
	private void solveU(PdVector x, boolean diagDiv, int dim) {
		int[] rowInd;                    
		double rowData[];                    


		if (m_diag==null)
			updateDiag();
		
		for (int i=m_smat.m_iSize-1; i>=0; i--) {                      
		rowInd = m_smat.m_sindx[i].m_data;                    
		rowData = m_smat.m_stiff[i].m_data;                    
			for (int k=0; k<dim; k++) {                      
				double sum = 0;                      
					for (int j=0; j<rowInd.length; j++) {                    
						if (rowInd[j] > i) {                    
							sum += rowData[j] * x.m_data[rowInd[j]*dim+k];
						}
					}
				x.m_data[i*dim+k] -= sum;
				if (diagDiv) {
					x.m_data[i*dim+k] /= rowData[m_diag.m_data[i]];
				}
			}
		}
	}


	/**
	 * Works column by column: row i of L is column i of L^T, so once x_i is final its
	 * contributions are subtracted from earlier entries. Rows run last to first.
	 */
	private void solveLT(PdVector x, boolean diagDiv, int dim) {
		int[] rowInd;                    
		double rowData[];                    

		if (m_diag==null)
			updateDiag();

		for (int i=m_smat.m_iSize-1; i>=0; i--) {                      
		rowInd = m_smat.m_sindx[i].m_data;                    
		rowData = m_smat.m_stiff[i].m_data;                    
			for (int k=0; k<dim; k++) {                      
				double sum = 0;                      
				if (diagDiv)
					x.m_data[i*dim+k] /= rowData[m_diag.m_data[i]];
				sum = x.m_data[i*dim+k];
					for (int j=0; j<rowInd.length; j++) {                    
						if (rowInd[j] < i) {                    
							x.m_data[rowInd[j]*dim+k] -= 
								rowData[j] * sum;
						}
					}
			}
		}
	}


	/**
	 * x_i is divided by U's diagonal first, then U(i,j)·x_i is subtracted from each later entry j
	 * > i, in increasing i.
	 */
	private void solveUT(PdVector x, boolean diagDiv, int dim) {
		int[] rowInd;                    
		double rowData[];                    

		if (m_diag==null)
			updateDiag();
		
		for (int i=0; i<m_smat.m_iSize; i++) {                      
		rowInd = m_smat.m_sindx[i].m_data;                    
		rowData = m_smat.m_stiff[i].m_data;                    
			for (int k=0; k<dim; k++) {                      
				double sum = 0;                      
				if (diagDiv)
					x.m_data[i*dim+k] /= rowData[m_diag.m_data[i]];
				sum = x.m_data[i*dim+k];
					for (int j=0; j<rowInd.length; j++) {                    
						if (rowInd[j] > i) {                    
							x.m_data[rowInd[j]*dim+k] -= 
								rowData[j] * sum;
						}
					}
			}
		}
	}

}
