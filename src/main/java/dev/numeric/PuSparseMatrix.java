package dev.numeric;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;

/**
 * Utilities for removing fixed variables from sparse systems, expanding 1D operators to nD, and
 * solving cyclic pentadiagonal systems. Each helper reuses the output storage it is given whenever
 * that storage is large enough.
 */
public class PuSparseMatrix {
	
	/**
	 * computes a reduced system matrix from the original matrix: 
	 * deletes fixed rows and columns
	 * 
	 * @param in input sparse matrix
	 * @param out output sparse matrix with removed fixed parts, 
	 * 			  must not be null, as the reduced matrix is written into it, 
	 * 			  resized to the number of free variables if needed
	 * @param fixed array with boolean flags, indicating fixed variables
	 * @param tmpIntVector additional vector storage
	 */
	public static void getReducedSystemMatrix(PnSparseMatrix in, PnSparseMatrix out,
		boolean[] fixed, PiVector tmpIntVector) {
		int numVars = in.getNumRows();
		int numFree = 0;
		// find number of free variables
		for (int i = 0; i < numVars; i++) {
			if (!fixed[i]) {
				numFree++;
			}
		} 
		if (out == null) {
			out = new PnSparseMatrix();
		}
		if (out.getNumRows() != numFree || out.getNumCols() != numFree) {
			out.setSize(numFree, numFree);
		}
		PiVector snoe = in.getNumEntries();
		PiVector sindx[] = in.getColIndices();
		PdVector stiff[] = in.getEntries();
		PiVector outsnoe = out.getNumEntries();
		PiVector outsindx[] = out.getColIndices();
		PdVector outstiff[] = out.getEntries();
		
		// create a lookup table, which the index i from the original matrix corresponde
		// to the index of the smaller reduced matrix 
		if (tmpIntVector == null)
			tmpIntVector = new PiVector();
		// The scratch vector is only enlarged, so a shared vector can be passed in across repeated
		// calls.
		if (tmpIntVector.getSize() < numVars)
			tmpIntVector.setSize(numVars);
		int table[] = tmpIntVector.m_data;
		int cnti = 0, i, j , cntj;
		// Entries of table for fixed indices are left stale. They are never read, because fixed
		// columns are skipped before table is used. For example, fixed = {F,T,F,F} gives
		// table[0]=0, table[2]=1, table[3]=2.
		for (i = 0; i < numVars; i++) {
			if (!fixed[i]) {
				table[i] = cnti;
				cnti++;
			}
		}
		cnti = 0;
		for (i = 0; i < numVars; i++) {
			if (!fixed[i]) { 
				// compute number of free entries
				cntj = 0;
				for (j = 0; j < snoe.m_data[i]; j++) {
					if (!fixed[sindx[i].m_data[j]]) {
						cntj++;
					}
				}
				outsnoe.m_data[cnti] = cntj; // store the number
				// allocate space for the column indices and entries 
				// (only if necessary)
				if (outsindx[cnti].m_data.length < cntj) {
					outsindx[cnti].setSize(cntj);
					outstiff[cnti].setSize(cntj);
				}
				cntj = 0;
				// copy the entries in the 2 vectors for entries and column indices
				// removing the fixed columns and rows
				for (j = 0; j < snoe.m_data[i]; j++) {
					if (!fixed[sindx[i].m_data[j]]) {
						// Column indices are remapped to reduced numbering in their original
						// order, so a sorted input row stays sorted.
						outsindx[cnti].m_data[cntj] = table[sindx[i].m_data[j]];
						outstiff[cnti].m_data[cntj] = stiff[i].m_data[j];
						cntj++;
					}
				}
				// increment counter
				cnti++;
			}
		}
	}

	/**
	 * get rhs vector for reduced system: multiplies the matrix with the prescribed values
	 * of the variables and subtracts the result from the original rhs 
	 * 
	 * @param in  original sparse matrix
	 * @param xIn input prescribed values for the variables (original size)
	 * @param bIn input rhs (original size)
	 * @param bOut output reduced rhs vector 
	 * @param fixed fixed variables?
	 * @param tmpIntVector additional storage
	 */
	public static void getReducedSystemRV(PnSparseMatrix in, PdVector xIn,PdVector bIn, 
		PdVector bOut, boolean[] fixed, PiVector tmpIntVector) {
		getReducedSystemRV(in, xIn, bIn, bOut, fixed, 1, tmpIntVector);	
	}
	
	
   /**
    *  get rhs vector for reduced system: multiplies the matrix with the prescribed values
    *  of the variables and subtracts the result from the original rhs 
	 * 
    * @param in original sparse matrix
    * @param xIn input prescribed values for the variables (original size)
    * @param bIn input rhs (original size)
    * @param bOut output reduced rhs vector 
    * @param fixed fixed variables?
    * @param dim dimension of the variables: e.g. 2 for 2d - x, y
    * @param tmpIntVector additional storage
    */
   public static void getReducedSystemRV(PnSparseMatrix in, PdVector xIn,PdVector bIn, 
      PdVector bOut, boolean[] fixed, int dim,  PiVector tmpIntVector) {
   	int i, j, cnti, a, b;
   	
   	int numVars = in.getNumRows();
   	int numFree = 0;
   	// find number of free variables  	
		for (i = 0; i < numVars; i++) {
			if (!fixed[i]) {
				numFree++;
			}
		} 
	   if (bOut == null) {
	      bOut = new PdVector();
	   }
	   if (bOut.getSize() != dim * numFree) {
	   	bOut.setSize(dim * numFree);
	   }
	   bOut.setSize(dim * numFree);
		if (tmpIntVector == null)
			tmpIntVector = new PiVector();
		if (tmpIntVector.getSize() < numVars)
			tmpIntVector.setSize(numVars);
		int table[] = tmpIntVector.m_data;
		cnti = 0;
		for (i = 0; i < numVars; i++) {
			if (!fixed[i]) {
				table[i] = cnti;
				cnti++;
			}
		}
	   cnti = 0;
	   for (i = 0; i < numVars; i++) {
	    	if (!fixed[i]) {
	    		// Variable i occupies entries dim*i to dim*i+dim-1. For example, with dim 2,
	    		// variable 3 maps to entries 6 and 7, while fixed stays indexed per variable.
	    		a = dim * cnti ;
	    		b = dim * i;
				for (j = 0; j < dim; j++) {
			    	bOut.m_data[a + j] = bIn.m_data[b + j];
				}
				cnti++;
			}
		}  
	   // create zero values for free variables
	   for (i = 0; i < numVars; i++) {
	    	if (!fixed[i]) {
	    		b = dim * i;
				for (j = 0; j < dim; j++) {
			    	// Free entries of xIn are zeroed so that the product only collects
			    	// contributions from prescribed values. The caller's xIn is modified.
			    	xIn.m_data[b + j] = 0.;
				}
			}
		}   
	      

	   // The product in * xIn is written into bIn. This is why the original rhs must already be
	   // copied into bOut. After this call, bIn no longer holds the caller's rhs.
	   PnSparseMatrix.rightMultVector(in, xIn, bIn, dim);

	   // actually subtract from bIn (our rhs)
	   cnti = 0;
	   for (i = 0; i < numVars; i++) {
	    	if (!fixed[i]) {
	    		a = dim * cnti ;
	    		b = dim * i;
				for (j = 0; j < dim; j++) {
			    	// Gives b_reduced = b_free - (A x_fixed)_free. The order matches the copy
			    	// loop, so the cnti-th free variable lands in the same slot.
			    	bOut.m_data[a + j] -= bIn.m_data[b + j];
				}
				cnti++;
			}
		}  
	   
	} 
	   
	
	/** Augments an 1D matrix to an nD matrix via tensor product with the
	 * identity operator, so it works with multidimensional points
	 * 
	 * @param in input 1D matrix
	 * @param out output nD matrix
	 * @param d dimension of the matrix (dimension of points in the nD system)
	 * @return the expanded matrix
	 */
	public static PnSparseMatrix one2nD(PnSparseMatrix in, PnSparseMatrix out, int d) {
		int ni = in.getNumRows();
		int nj = in.getNumCols();
		if (out == null) {
			out = new PnSparseMatrix();
		}
		if (out.getNumRows() != d * ni || out.getNumCols() != d * nj) {
			out.setSize(d * ni, d * nj);
		}
		PiVector snoe = in.getNumEntries();
		PiVector sindx[] = in.getColIndices();
		PdVector stiff[] = in.getEntries();
		PiVector outsnoe = out.getNumEntries();
		PiVector outsindx[] = out.getColIndices();
		PdVector outstiff[] = out.getEntries();
		int i, j, k, l;
		for (i = 0; i < ni; i++) {
			// Row i expands to rows d*i+k, and column c to d*c+k, giving a Kronecker product with
			// the identity. For example, with d=3, entry (1,2) becomes (3,6), (4,7) and (5,8).
			j = i * d;
			for (k = 0; k < d; k++) {
				outsnoe.m_data[j + k] = snoe.m_data[i];
				// Every output row is resized to exactly the input row's count, so each of the d
				// copies has the same sparsity as the source row.
				outsindx[j + k].setSize(snoe.m_data[i]);
				outstiff[j + k].setSize(snoe.m_data[i]);				
				for (l = 0; l < snoe.m_data[i]; l++) {
					outsindx[j + k].m_data[l] = d * sindx[i].m_data[l] + k;
					outstiff[j + k].m_data[l] = stiff[i].m_data[l];
				}
			}
		}
		return out;
	}
	
	/**
    *  creates a reduced system matrix & rhs by deleting fixed rows and columns
	 * 
    * @param in original sparse matrix
    * @param out output reduced sparse matrix 
    * @param bIn input rhs (original size)
    * @param bOut output reduced rhs vector 
    * @param dim original dimension
    * @param numVars dimension of the new vector
    * @param fixed fixed variables?
    * @param store additional storage
    */
	  protected static void getReducedSystem(PnSparseMatrix in, PnSparseMatrix out,
	  	 PdVector bIn, PdVector bOut, int dim, int numVars, boolean[] fixed, int store[]) {
	  	// Here numVars is the reduced size, supplied by the caller. It must equal the number of
	  	// false entries in fixed. bOut must not be null, and store, if given, needs at least ni
	  	// entries.
	  	int ni = in.getNumRows();
	  	int i, j, cnti, cntj;
				if (out == null) {
					  out = new PnSparseMatrix();
					}
					if (out.getNumRows() != numVars || out.getNumCols() != numVars) {
						 out.setSize(numVars, numVars);
					}
					PiVector snoe = in.getNumEntries();
					PiVector sindx[] = in.getColIndices();
					PdVector stiff[] = in.getEntries();
					PiVector outsnoe = out.getNumEntries();
					PiVector outsindx[] = out.getColIndices();
					PdVector outstiff[] = out.getEntries();
		       bOut.setSize(numVars);
		       int table[] = store;
				// create a lookup table, which the index i from the original senquence corresponde
				// to the index in the smaller reduced sequence 
				if (table == null) {
					table = new int[ni];
				}
				cnti = 0;
				for (i = 0; i < ni; i++) {
					if (!fixed[i]) {
						table[i] = cnti;
						cnti++;
					}
				}
				cnti = 0;
				int a, b;
				for (i = 0; i < ni; i++) {
					if (!fixed[i]) {
						for (j = 0; j < dim; j++) {
							a = dim * cnti + j ;
							b = dim * i + j;
							bOut.m_data[a] = bIn.m_data[b];
						}
						// compute number of free entries
						cntj = 0;
						for (j = 0; j < snoe.m_data[i]; j++) {
							if (!fixed[sindx[i].m_data[j]]) {
								cntj++;
							}
						}
						outsnoe.m_data[cnti] = cntj; // store the number
						// allocate space
						if (outsindx[cnti].m_data.length < cntj) {
							outsindx[cnti].setSize(cntj);
							outstiff[cnti].setSize(cntj);
						}
						cntj = 0;
						for (j = 0; j < snoe.m_data[i]; j++) {
							if (!fixed[sindx[i].m_data[j]]) {
								outsindx[cnti].m_data[cntj] = table[sindx[i].m_data[j]];
								outstiff[cnti].m_data[cntj] = stiff[i].m_data[j];
								cntj++;
							}
						}
						cnti++;
					}
				}
	  	
	  } // protected void getReducedSystem(..); 
	  
		  public static void getReducedSystem(PnSparseMatrix in, PnSparseMatrix out, 
			  	 PdVector xIn, PdVector bIn, PdVector bOut, boolean[] fixed, PiVector tmpIntVector) {
			  	// Delegates with dim 1, so xIn, bIn and fixed all share one index per variable.
			  	getReducedSystem(in, out, xIn, bIn, bOut, fixed, 1, tmpIntVector);	
			  }
	  
	  /**
	   *  enlarges the input solution of reduced system with given point
	   *
	   * @param x original vector with prescribed values of fixed variables (overwritten)
	   * @param fixed fixed variables?
	   * @param xSolution solution for the free variables
	   */
	  public static void enlargeReducedSolutionVector(PdVector x, boolean[] fixed, PdVector xSolution) {
		  
		  int i;  
		  int fullDim = x.getSize();
		  int freeVarInd = 0;
		  // Fixed entries of x are left untouched and keep their prescribed values. xSolution must
		  // list the free values in the same order the reduction used.
		  for (i = 0; i < fullDim; i++) {
			  if (!fixed[i]) {
				  x.m_data[i] = xSolution.m_data[freeVarInd++];
			  }
		  }
	  }
	  
	  /**
	   *  enlarges the input solution of reduced system with prescribed points
	   * 
	   * @param xIn original vector with prescribed values of fixed variables 
	   * @param fixed fixed variables?
	   * @param xSolution solution for the free variables
	   * @param xOut result vector
	   */
	  public static void enlargeReducedSolutionVector(PdVector xIn, boolean[] fixed, PdVector xSolution, PdVector xOut) {
		  
		  int i;  
		  int fullDim = xIn.getSize();
		  xOut.setSize(fullDim);
		  int freeVarInd = 0;
		  for (i = 0; i < fullDim; i++) {
			  // Unlike the two-argument form, xIn is not modified. xOut is resized to full length
			  // and receives both the prescribed and the solved values.
			  if (fixed[i]) {
				  xOut.m_data[i] = xIn.m_data[i];
			  } else {
				  xOut.m_data[i] = xSolution.m_data[freeVarInd++];
			  }
		  }
	  }
	
	  /** creates a reduced system matrix & rhs from the original matrix by deleting fixed rows
	   *  and columns
	   *
	   * @param in original sparse matrix
	   * @param out output reduced sparse matrix
	   * @param xIn input prescribed values for the variables (original size)
	   * @param bIn input original rhs vector
	   * @param bOut output reduced rhs vector
	   * @param fixed fixed variables?
	   * @param dim dimension of points (number of variables)
	   * @param tmpIntVector additional storage
	   */
	  public static void getReducedSystem(PnSparseMatrix in, PnSparseMatrix out, 
	  	 PdVector xIn, PdVector bIn, PdVector bOut, boolean[] fixed, int dim, PiVector tmpIntVector) {
	  	int i, j, cnti, cntj, a, b;
	  	
	  	int numVars = in.getNumRows();
	  	int numFree = 0;
	  	// find number of free variables  	
			for (i = 0; i < numVars; i++) {
				if (!fixed[i]) {
					numFree++;
				}
			} 
	  	
			if (out == null) {
				  out = new PnSparseMatrix();
				}
				if (out.getNumRows() != numFree || out.getNumCols() != numFree) {
					 out.setSize(numFree, numFree);
				}	
		    if (bOut == null) {
		       bOut = new PdVector();
		    }
		    if (bOut.getSize() != dim * numFree) {
		    	bOut.setSize(dim * numFree);
		    }
				PiVector snoe = in.getNumEntries();
				PiVector sindx[] = in.getColIndices();
				PdVector stiff[] = in.getEntries();
				PiVector outsnoe = out.getNumEntries();
				PiVector outsindx[] = out.getColIndices();
				PdVector outstiff[] = out.getEntries();
	       bOut.setSize(dim * numFree);
				// create a lookup table, which the index i from the original matrix corresponde
				// to the index of the smaller reduced matrix 
				if (tmpIntVector == null)
					tmpIntVector = new PiVector();
				if (tmpIntVector.getSize() < numVars)
					tmpIntVector.setSize(numVars);
				int table[] = tmpIntVector.m_data;
				cnti = 0;
				for (i = 0; i < numVars; i++) {
					if (!fixed[i]) {
						table[i] = cnti;
						cnti++;
					}
				}
				cnti = 0;
				for (i = 0; i < numVars; i++) {
					if (!fixed[i]) {
			    		a = dim * cnti ;
			    		b = dim * i;
						for (j = 0; j < dim; j++) {
					    	bOut.m_data[a + j] = bIn.m_data[b + j];
						}
						cnti++;
					}
				}  
			   // create zero values for free variables
			   for (i = 0; i < numVars; i++) {
			    	if (!fixed[i]) {
			    		b = dim * i;
						for (j = 0; j < dim; j++) {
					    	xIn.m_data[b + j] = 0.;
						}
					}
				}   
			   // Same ordering rule as the rhs-only version. The rhs copy must happen before bIn
			   // is overwritten. The matrix reduction below reads only in, so it can run
			   // afterwards.
			   PnSparseMatrix.rightMultVector(in, xIn, bIn, dim);
			   
			   // actually subtract from bIn (our rhs)
			   cnti = 0;
			   for (i = 0; i < numVars; i++) {
			    	if (!fixed[i]) {
			    		a = dim * cnti ;
			    		b = dim * i;
						for (j = 0; j < dim; j++) {
					    	bOut.m_data[a + j] -= bIn.m_data[b + j];
						}
						cnti++;
					}
				}  
				cnti = 0;
				for (i = 0; i < numVars; i++) {
					if (!fixed[i]) { 
						// compute number of free entries
						cntj = 0;
						for (j = 0; j < snoe.m_data[i]; j++) {
							if (!fixed[sindx[i].m_data[j]]) {
								cntj++;
							}
						}
						outsnoe.m_data[cnti] = cntj; // store the number
						// allocate space
						if (outsindx[cnti].m_data.length < cntj) {
							outsindx[cnti].setSize(cntj);
							outstiff[cnti].setSize(cntj);
						}
						cntj = 0;
						for (j = 0; j < snoe.m_data[i]; j++) {
								if (!fixed[sindx[i].m_data[j]]) {
									outsindx[cnti].m_data[cntj] = table[sindx[i].m_data[j]];
									outstiff[cnti].m_data[cntj] = stiff[i].m_data[j];
								cntj++;
							}
						}
						cnti++;
					}
				}
	  } // getReducedSystem(..)
	  
	  public final static PdVector getDiagonal(PnSparseMatrix smat, PdVector diag) {
	  	int i, n = smat.getNumRows();
	    if (diag == null) {
		    diag = new PdVector(n);
		  } else if (diag.m_data.length < n) {
		  	diag.setSize(n);
		  }
			// Each band vector is indexed by row. When the vector passed in is reused, entries
			// beyond n keep their old values.
			for (i = 0; i < n; i++) {
				diag.m_data[i] = smat.getEntry(i, i);
			}
	    return diag;
	  } // getDiagonal(..)
	  
	  public final static PdVector getfirstUpperOffDiagonal(PnSparseMatrix smat, PdVector firstUpperOffDiag, boolean cyclic) {
	  	int i, n = smat.getNumRows();
	    if (firstUpperOffDiag == null) {
		    firstUpperOffDiag = new PdVector(n);
		  } else if (firstUpperOffDiag.m_data.length < n) {
		  	firstUpperOffDiag.setSize(n);
		  }
			for (i = 0; i < n - 1; i++) {
				firstUpperOffDiag.m_data[i] = smat.getEntry(i, i + 1);			
			}
			// Slot n-1 holds the wraparound entry (n-1, 0) for cyclic matrices, and zero
			// otherwise. This needs n of at least 1.
			if (cyclic) {
				firstUpperOffDiag.m_data[n - 1] = smat.getEntry(n - 1, 0);
			} else {
				firstUpperOffDiag.m_data[n - 1] = 0.;
			}			
	    return firstUpperOffDiag;
	  } // getfirstUpperOffDiagonal(..)

	  
	  public final static PdVector getSecondUpperOffDiagonal(PnSparseMatrix smat, 
	  	PdVector secondUpperOffDiag, boolean cyclic) {
	  	int i, n = smat.getNumRows();
	    if (secondUpperOffDiag == null) {
	    	secondUpperOffDiag = new PdVector(n);
		  } else if (secondUpperOffDiag.m_data.length < n) {
		  	secondUpperOffDiag.setSize(n);
		  }
		  	for (i = 0; i < n - 2; i++) {
		  		secondUpperOffDiag.m_data[i] = smat.getEntry(i, i + 2);			
			}
			// Slots n-2 and n-1 hold the corner entries (n-2, 0) and (n-1, 1). This needs n of at
			// least 2.
			if (cyclic) {
				secondUpperOffDiag.m_data[n - 2] = smat.getEntry(n - 2, 0);
				secondUpperOffDiag.m_data[n - 1] = smat.getEntry(n - 1, 1);
			} else {
				secondUpperOffDiag.m_data[n - 1] = 0.;
				secondUpperOffDiag.m_data[n - 2] = 0.;
			}					
	    return secondUpperOffDiag;
	  } // getSecondUpperOffDiagonal(..)
	  
	  public final static PdVector getfirstLowerOffDiagonal(PnSparseMatrix smat, PdVector firstLowerOffDiag, boolean cyclic) {
	  	int i, n = smat.getNumRows();
	    if (firstLowerOffDiag == null) {
		    firstLowerOffDiag = new PdVector(n);
		  } else if (firstLowerOffDiag.m_data.length < n) {
		  	firstLowerOffDiag.setSize(n);
		  }
			for (i = 1; i < n; i++) {
				firstLowerOffDiag.m_data[i] = smat.getEntry(i, i - 1);
			}
			// Slot 0 holds the wraparound entry (0, n-1), matching the row indexing of the other
			// bands.
			if (cyclic) {
				firstLowerOffDiag.m_data[0] = smat.getEntry(0, n - 1);
			} else {
				firstLowerOffDiag.m_data[0] = 0.;
			}
	    return firstLowerOffDiag;
	  } // getfirstLowerOffDiagonal(..)
	  
	  public final static PdVector getsecondLowerOffDiagonal(PnSparseMatrix smat, 
		  	PdVector secondLowerOffDiag, boolean cyclic) {
		  	int i, n = smat.getNumRows();
		    if (secondLowerOffDiag == null) {
		    	secondLowerOffDiag = new PdVector(n);
			  } else if (secondLowerOffDiag.m_data.length < n) {
			  	secondLowerOffDiag.setSize(n);
			  }
			  for (i = 2; i < n; i++) {
				  secondLowerOffDiag.m_data[i] = smat.getEntry(i, i - 2);
			  }
			  // Slots 0 and 1 hold the corner entries (0, n-2) and (1, n-1).
			  if (cyclic) {
				secondLowerOffDiag.m_data[0] = smat.getEntry(0, n - 2);
				secondLowerOffDiag.m_data[1] = smat.getEntry(1, n - 1);
			  } else {
				secondLowerOffDiag.m_data[0] = 0.;
				secondLowerOffDiag.m_data[1] = 0.;
			  }					
		    return secondLowerOffDiag;
		  } // getsecondLowerOffDiagonal(..)
	  
	  public final static PdVector solvePentaDiagonalCyclic(PnSparseMatrix smat, PdVector s,
	  		PdVector[] band) {
	  	int i, n = smat.getNumRows();
	    if (band != null && band.length == 5) {
		    for (i = 0; i < 5; i++) {
			    if (band[i] == null) {
				    band[i] = new PdVector(n);
				  } else if (band[i].m_data.length < n) {
				  	band[i].setSize(n);
				  }
		    }
	    } else {
	    	// If band is not exactly five vectors, it is replaced. The caller must use the
	    	// returned vector and read the bands only through an array it still holds.
	    	band = PdVector.realloc(band, 5, n);
	    }
	    // The band order l2, l1, diag, u1, u2 must match the parameter order of pentacyclic. Only
	    // these five diagonals of smat are read; any other entries are ignored.
	    band[0] = getsecondLowerOffDiagonal(smat, band[0], true);
	    band[1] = getfirstLowerOffDiagonal(smat, band[1], true);	    
	    band[2] = getDiagonal(smat, band[2]);
	    band[3] = getfirstUpperOffDiagonal(smat, band[3], true);
	    band[4] = getSecondUpperOffDiagonal(smat, band[4], true);	    
	    // Elimination overwrites all five band arrays and turns s from the right hand side into
	    // the solution. The bands must be rebuilt before another solve.
	    pentacyclic(n, band[0].m_data, band[1].m_data, band[2].m_data, band[3].m_data,
	    	band[4].m_data, s.m_data);
	    return s; 
	  } //end solvePentaDiagonalCyclic(..)
	  
	  public static boolean test = false;
	  
	  public static void main(String[] args) {
		    double entries[][] = {{2., 2., 3.}, {2., 3., 1.}, {3., 1., 4.}};
		    PdMatrix mat = new PdMatrix(entries);
		    PnSparseMatrix smat = new PnSparseMatrix(mat);

		    smat.getEntries();
	  }
	  
	  protected static double[] pentacyclic
	   (int n, double[] l2, double[] l1, double[] diag, double[] u1, double[] u2, double[] x) {
	    // Solve the cyclic pentadiagonal system a (x[]) = b[].
	    // The Input parameters are:
	    //         n = order of matrix a.
	    //        l2[0..n-1] = vector of second lower diagonal elements of
	    //                     matrix a.
	    //        l1[0..n-1] = vector of first lower diagonal elements of
	    //                     matrix a.
	    //      diag[0..n-1] = vector of diagonal elements of matrix a.
	    //        u1[0..n-1] = vector of first upper diagonal elements of
	    //                     matrix a.
	    //        u2[0..n-1] = vector of second upper diagonal elements of
	    //                     matrix a.
	    //      	x[0..n-1] = vector of right hand sides.
	    // The input vectors are overwritten; x[] holds the solution
	    // and is returned to the calling program.
	    n = n - 1;
	    int n1 = n - 1;
	    int n2 = n - 2;
	    int n3 = n - 3;
	    int n4 = n - 4;
	    int i1,i2;
	    double g,h,v;
	
	    // There is no pivoting, so every pivot met during elimination must be nonzero. diag keeps
	    // reciprocals of the pivots, which is why the code multiplies by diag instead of dividing.
	    g = l2[1]; l2[1] = 0.0;
	    h = 0.0;
	    diag[0]=1.0/diag[0];
	    for (int i=1;i<=n-4;i++)
	    {
	        i1 = i-1; i2 = i+1;
	        v = l1[i]*diag[i1];
	        
	        diag[i] -= v*u1[i1];
	        u1[i]   -= v*u2[i1];
	        l1[i]    = g-v*l1[i1];
	        l2[i]   -= v*l2[i1];
	        x[i]    -= v*x[i1];
	        
	        v = l2[i2]*diag[i1];
	        
	        l1[i2]  -= v*u1[i1];
	        diag[i2] -= v*u2[i1];
	        l2[i2]   = -v*l2[i1];
	        g = -v*l1[i1];
	        
	        x[i2]   -= v*x[i1];
	        
	        // The last two rows (n1 and n) are eliminated alongside each step. h and g carry the
	        // fill-in that the cyclic corners create along those rows.
	        v = u2[n1]*diag[i1];

	        diag[n1] -= v*l2[i1];
	        u1[n1]   -= v*l1[i1];
	        u2[n1]    = h-v*u1[i1];
	        h = -v*u2[i1];
	        x[n1]   -= v*x[i1];
	        
	        v = u1[n] * diag[i1];
	        
	        u1[n] = u2[n]-v*u1[i1];
	        u2[n] = -v*u2[i1];
	        l1[n] -= v*l2[i1];
	        diag[n] -= v*l1[i1];
	        x[n]  -= v*x[i1];
	        diag[i]=1.0/diag[i];
	    }
	    u2[n3] += l2[n3];
	    l2[n3] = g;
	    l2[n1] += h;
	    int i = n-3;

	    v = l1[n3]*diag[n4];
	    
	    diag[n3] -= v*u1[n4];
	    x[n3]   -= v*x[n4];
	    u1[n3]  -= v*u2[n4];
	    u2[n3]  -= v*l2[n4];
	    l2[n3]  -= v*l1[n4];
	    
	    v = l2[n2]*diag[n4];
	    
	    l1[n2] -= v*u1[n4];
	    diag[n2] -= v*u2[n4];
	    x[n2]  -= v*x[n4];
	    u1[n2] -= v*l2[n4];
	    u2[n2] -= v*l1[n4];
	    
	    v = u2[n1]*diag[n4];
	    
	    l2[n1] -= v*u1[n4];
	    l1[n1] -= v*u2[n4];
	    x[n1]  -= v*x[n4];
	    diag[n1] -= v*l2[n4];
	    u1[n1]  -= v*l1[n4];
	    
	    v =  u1[n] * diag[n4]; 
	    
	    u2[n] -= v*u1[n4];
	    l2[n] -= v*u2[n4];
	    l1[n] -= v*l2[n4];
	    diag[n] -= v*l1[n4];
	    x[n]  -= v*x[n4];
	    
	    diag[n3]=1.0/diag[n3];
	    
	    i = n-2;
	    v = l1[n2]*diag[n3];
	    
	    diag[n2] -= v*u1[n3];
	    x[n2]   -= v*x[n3];
	    u1[n2]  -= v*u2[n3];
	    u2[n2]  -= v*l2[n3];
	    
	    v = l2[n1]*diag[n3];
	    
	    l1[n1] -= v*u1[n3];
	    diag[n1] -= v*u2[n3];
	    x[n1]  -= v*x[n3];
	    u1[n1] -= v*l2[n3];
	    
	    v = u2[n]*diag[n3];
	    
	    l2[n] -= v*u1[n3];
	    l1[n] -= v*u2[n3];
	    x[n]  -= v*x[n3];
	    diag[n] -= v*l2[n3];

	    diag[n2]=1.0/diag[n2];	    
	    i = n-1;
	    v = l1[n1]*diag[n2];
	    
	    diag[n1] -= v*u1[n2];
	    x[n1]   -= v*x[n2];
	    u1[n1]  -= v*u2[n2];
	    
	    v = l2[n]*diag[n2];
	    
	    l1[n] -= v*u1[n2];
	    diag[n] -= v*u2[n2];
	    x[n]  -= v*x[n2];
	    
	    diag[n1]=1.0/diag[n1];
	    i = n;
	    v = l1[n]*diag[n1];
	    
	    diag[n] -= v*u1[n1];
	    x[n]  -= v*x[n1];
	    diag[n]=1.0/diag[n];
	    x[n]*=diag[n];
	    x[n1] = (x[n1]-u1[n1]*x[n])*diag[n1];
	    x[n2] = (x[n2]-u1[n2]*x[n1]-u2[n2]*x[n])*diag[n2];
	    x[n3] = (x[n3]-u1[n3]*x[n2]-u2[n3]*x[n1]-l2[n3]*x[n])*diag[n3];
	    for (i=n-4;i>=0;i--) 
	    {
	        //  Back substitution
	        x[i] = (x[i] - u1[i]*x[i+1] - u2[i]*x[i+2] -
	                 l2[i]*x[n1] - l1[i]*x[n])*diag[i];
	    }
	    return x;
	}
	
}
