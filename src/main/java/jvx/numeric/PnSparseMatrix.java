package jvx.numeric;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdMatrixIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

/**
 * Row i keeps its used entries in slots 0 to m_snoe[i]-1 of the parallel vectors m_sindx[i]
 * (column indices) and m_stiff[i] (values). The buffers may be longer than that count. A column
 * index of -1 marks a free slot that getIndex may reuse and that the vector products skip. An
 * m_jSize of -1 means the matrix is square, with columns following the row count.
 */
public class PnSparseMatrix extends PsObject implements PdMatrixIf {

	public static final boolean USE_LARGER_BUFFER=true;
	protected int m_iSize;
	protected int m_jSize;
	protected PiVector m_snoe;
	protected PiVector[] m_sindx;
	protected PdVector[] m_stiff;
	
	
	/**
	 * Constructs a square Matrix of size 0.
	 */
	public PnSparseMatrix() {
		super();
		setSize(0);
	}
	
	/**
	 * Construct an m by n sparse matrix.
	 * @param iSize number of rows.
	 * @param jSize number of columns.
	 */
	public PnSparseMatrix(int iSize, int jSize) {
		setSize(iSize, jSize);
	}
	
	/**
	 * Construct an m by n sparse matrix and
	 * set the initial buffer size of each row.
	 * @param iSize number of rows.
	 * @param jSize number of columns.
	 * @param bufferSize initial buffer size for each row.
	 */
	public PnSparseMatrix (int iSize, int jSize, int bufferSize) {
		setSize(iSize, jSize, bufferSize);
	}
	
	/**
	 * Construct a sparse matrix from a dense matrix.
	 * Coefficients with an absolute value larger than 1e-10
	 * are taken.
	 * @param m The dense matrix to be transformed.
	 */
	public PnSparseMatrix (PdMatrix m) {
		this();
		if (m == null) {
			PsDebug.warning("Dense matrix is null.");
			return;
		}
		// The scratch arrays are sized to one full row and reused for each row, because a row
		// holds at most noc entries. Each row is then copied into vectors of exactly its entry
		// count. Columns are visited in order, so rows come out sorted.
		int noc = m.getJSize();
		setSize(m.getISize(), noc);
		m_snoe.setConstant(0);
		int[] idx = new int[m.getJSize()];
		double[] stiff = new double [m.getJSize()];
		for (int i = 0; i < m_iSize; i++) {
			for (int j = 0; j < noc; j++) {
				if (Math.abs(m.getEntry(i,j)) > 1e-10) {
					idx[m_snoe.m_data[i]] = j;
					stiff[m_snoe.m_data[i]] = m.getEntry(i,j);
					m_snoe.m_data[i]++;
				}
			}
			m_sindx[i] = new PiVector(m_snoe.m_data[i]);
			m_stiff[i] = new PdVector(m_snoe.m_data[i]);
			System.arraycopy(idx, 0, m_sindx[i].m_data, 0, m_snoe.m_data[i]);
			System.arraycopy(stiff, 0, m_stiff[i].m_data, 0, m_snoe.m_data[i]);
		}
	}
	
	/**
	 * The number of rows in the matrix.
	 * @return int
	 */
	public int getNumRows() {
		return m_iSize;
	}
	/**
	 * The number of columns in the matrix.
	 * @return int
	 */
	public int getNumCols() {
		// -1 marks a square matrix, whose column count is the row count.
		return (m_jSize==-1)?m_iSize:m_jSize;
	}
	
	public void setSize(int iSize, int jSize) {
		setSize(iSize, jSize, 0);
	}
	/**
	 *  Set a matrix to an m by n sparse matrix and
	 * set the initial buffer size of each row.
	 * @param numRows number of rows.
	 * @param numCols number of columns.
	 * @param bufferSize initial buffer size for each row.
	 */
	public void setSize(int numRows, int numCols, int bufferSize) {
		// The sizes change first, and the row arrays are resized afterwards to the new row count.
		// bufferSize 0 leaves row buffers as they are.
		m_iSize = numRows;
		m_jSize = numCols;
		if (m_snoe == null)
			m_snoe = new PiVector(m_iSize);
		else
			m_snoe.setSize(m_iSize);
		m_sindx = PiVector.realloc(m_sindx, m_iSize);
		m_stiff = PdVector.realloc(m_stiff, m_iSize);
		if (bufferSize > 0) {
			for (int i=0; i<numRows; i++)
				assureBufferSize(i,bufferSize);
		}
	}
	
	public void setSize(int size) {
		setSize(size, size);
	}
	
	/**
	 * The count is set before the buffer is grown. Slots past the old entries hold whatever the
	 * buffer contained.
	 */
	public void setNumEntries(int i, int numEntries) {
		m_snoe.m_data[i]=numEntries;
		assureBufferSize(i, numEntries);
	}
	
	/**
	 * Only grows, never shrinks. With USE_LARGER_BUFFER, growth is at least 30% plus one to spread
	 * out reallocations. For example, a buffer of 10 asked for 11 grows to max(11, 14) = 14.
	 */
	private void assureBufferSize(int i, int numEntries) {
		if(numEntries>m_sindx[i].getSize()) {
			int newSize=numEntries;
			if(USE_LARGER_BUFFER) newSize = Math.max(numEntries,(int)(m_sindx[i].getSize()*1.3)+1);
			m_sindx[i].setSize(newSize);
			m_stiff[i].setSize(newSize);
		}
	}
	
	/**
	 * Returns the vectors with all entries of the matrix.
	 */
	public PdVector[] getEntries() {
		return m_stiff;
	}
	
	/**
	 * Returns the vector with all entries of a row of the matrix.
	 * @param i index of row.
	 */
	public PdVector getEntries(int i) {
		return m_stiff[i];
	}
	
	/**
	 * Returns the matrix entry for row (i) and the entry
	 * with index (jInd) in this row. This can be useful for
	 * own implementations of efficient sparse matrices by
	 * creating a subclass of this class.
	 * @param i row index.
	 * @param jInd index of entry in that row.
	 * @return double entry.
	 */
	public double getEntrySparse(int i, int jInd) {
		return m_stiff[i].m_data[jInd];
	}
	
	/**
	 * Return the entry at row (i) and column (j).
	 * @param i row index.
	 * @param j column index.
	 * @return double entry.
	 */
	public double getEntry(int i, int j) {
		// Out-of-range indices only warn and return 0. Inside the range, a linear scan over the
		// used entries returns 0 when the column is absent.
		if (i >= m_iSize || j >= m_jSize || i < 0 || j < 0) {
			PsDebug.warning("index out of range.");
			return 0;
		}
		for (int k=0; k < m_snoe.m_data[i]; k++)
			if (m_sindx[i].m_data[k] == j)
				return m_stiff[i].m_data[k];
		return 0.0;
	}
	
	public PiVector getNumEntries() {
		return m_snoe;
	}
	
	/**
	 * Returns the number of entries of the given row.
	 * @param i the row.
	 * @return int number of entries.
	 */
	public int getNumEntries(int i) {
		return m_snoe.m_data[i];
	}
	
	/**
	 * Returns the vectors with all column indices.
	 * @return PiVector[] All column indices.
	 */
	public PiVector[] getColIndices() {
		return m_sindx;
	}
	
	/**
	 * Returns all column indices of a row of the matrix.
	 * @param i index of row.
	 */
	public PiVector getColIndices(int i) {
		return m_sindx[i];
	}
	
	/**
	 * Return matrix column index of entry (i,j).
	 * @param i row index.
	 * @param j index of sparse entry in that row.
	 * @return matrix column index. 
	 */
	public int getColIndex(int i, int j) {
		return m_sindx[i].m_data[j];
	}
	
	/**
	 * Stores the given vectors themselves, so the row stays shared with whoever passed them in.
	 * numEntries must not exceed their size.
	 */
	public void setRow(int rowInd, int numEntries, PiVector colIndex, PdVector stiff) {
		m_snoe.m_data[rowInd]=numEntries;
		m_sindx[rowInd]=colIndex;
		m_stiff[rowInd]=stiff;
	}
	
	/**
	 * Assures if the matrix is square
	 * @return true or false.
	 */
	public boolean isSquare() {
		return (m_jSize==-1 || m_jSize==m_iSize);
	}		
	
	/**
	 * Set an entry of the matrix.
	 * @param i the row index.
	 * @param j the column index.
	 * @param value the matrix entry to set.
	 */
	public void setEntry(int i, int j, double value) {
		// No bounds check here, unlike addEntry. An absent entry is created first through
		// getIndex.
		int index=getIndex(i,j);
		m_stiff[i].m_data[index] = value;
	}
	
	/**
	 * Set an entry of the matrix using the sparse row index in the respective row.
	 * This can be useful for own implementations of efficient sparse matrices by
	 * creating a subclass of this class.
	 * @param i row index.
	 * @param jInd index of sparse entry in that row.
	 * @param value the matrix entry to set.
	 */
	public void setEntrySparse(int i, int jInd, double value) {
		m_stiff[i].m_data[jInd] = value;
	}
	
	/**
	 * Add to an entry of the matrix.
	 * @param i the row index.
	 * @param j the column index.
	 * @param value the value to add.
	 */
	public void addEntry(int i, int j, double value) {
		// Out-of-range indices are reported and ignored. Otherwise an absent entry is created by
		// getIndex with 0 before the value is added.
		if(i<0 || i>=m_iSize || j<0 || j>=m_jSize)
			PsDebug.warning("i or j out of bounds, i = "+i+", j = "+j);
	    else {
			int index=getIndex(i,j);
			m_stiff[i].m_data[index] += value;
	    }
	}
	
	/**
	 * Copy a source matrix to this one.
	 * @param A the source matrix.
	 */
	public void copy(PnSparseMatrix A) {
		if (A == null) {
			PsDebug.warning("Sparse matrix is null.");
			return;
		}
		m_iSize = A.m_iSize;
		m_jSize = A.m_jSize;
		m_snoe = PiVector.copyNew(A.m_snoe);
		m_sindx = PiVector.copyNew(A.m_sindx);
		m_stiff = PdVector.copyNew(A.m_stiff);
	}
	
	/**
	 * Copy a matrix to a new matrix.
	 * @param A the source matrix.
	 * @return the new matrix.
	 */
	public static PnSparseMatrix copyNew(PnSparseMatrix A) {
		// copy replaces the sizes and all row data, so the constructor sizes only need to be
		// consistent, not final.
		PnSparseMatrix m = new PnSparseMatrix(A.getNumRows(), A.getNumCols());
		m.copy(A);
		return m;
	}
	
	/**
	 * Add two matrices, return the result in a new matrix.
	 * @param A the first matrix.
	 * @param B the second matrix.
	 * @return the resulting sum matrix.
	 */
	public static PnSparseMatrix addNew(PnSparseMatrix A, PnSparseMatrix B) {
		PnSparseMatrix m = PnSparseMatrix.copyNew(A);
		m.add(B);
		return m;
	}
	
	/**
	 * Subtract two matrices. Put the result in a new matrix.
	 * @param A the first matrix.
	 * @param B the second matrix.
	 * @return the resulting matrix.
	 */
	public static PnSparseMatrix subNew(PnSparseMatrix A, PnSparseMatrix B) {
		PnSparseMatrix m = PnSparseMatrix.copyNew(A);
		m.sub(B);
		return m;
	}
	
	/**
	 * Compresses the sparse matrix by removing entries with absolute values not larger than 1e-10.
	 */
	public void compress() {
		// Unlike removeZeros, every row is rebuilt with exactly sized vectors, even when nothing
		// is removed. The threshold is fixed at 1e-10.
		PiVector snoe = new PiVector(m_iSize);
		PiVector[] sindx = new PiVector[m_iSize];
		PdVector[] stiff = new PdVector[m_iSize];
		for (int i = 0; i < m_iSize; i++) {
			snoe.m_data[i] = 0;
			for (int j = 0; j < m_snoe.m_data[i]; j++)
				if (Math.abs(m_stiff[i].m_data[j]) > 1e-10)
					snoe.m_data[i]++;
			sindx[i] = new PiVector(snoe.m_data[i]);
			stiff[i] = new PdVector(snoe.m_data[i]);
			int k = 0;
			for (int j = 0; j < m_snoe.m_data[i]; j++) {
				if (Math.abs(m_stiff[i].m_data[j]) > 1e-10) {
					sindx[i].m_data[k] = m_sindx[i].m_data[j];
					stiff[i].m_data[k] = m_stiff[i].m_data[j];
					k++;
				}
			}
		}
		m_snoe = snoe;
		m_stiff = stiff;
		m_sindx = sindx;	
	}
	
	/**
	 * Converts the sparse matrix to a dense matrix.
	 * @return PdMatrix the dense matrix.
	 */
	public PdMatrix toPdMatrix() {
		PdMatrix fullStiff;
		if (m_jSize == -1)
			fullStiff = new PdMatrix(m_iSize);
		else
			fullStiff = new PdMatrix(m_iSize, m_jSize);
		fullStiff.setConstant(0.0);
		int jPos;
		for (int i = 0; i < m_iSize; i++) {
			for (int j = 0; j < m_snoe.m_data[i]; j++) {
				jPos = m_sindx[i].m_data[j];
				fullStiff.m_data[i][jPos] = m_stiff[i].m_data[j];
			}
		}
		return fullStiff;
	}
	
	/**
	 * Returns the slot of column anIndex in row aLine, creating it if needed. The scan stops at
	 * the first match or the first -1 slot, and a -1 slot is taken over with the value 0. If
	 * neither is found, the entry is appended with value 0. It lands at the old count, which
	 * equals the returned i. A row at or past the row count only warns and returns 0. setEntry and
	 * addEntry then write into that slot 0.
	 */
	public int getIndex(int aLine, int anIndex){
		int i;
	    if (aLine >= m_iSize) {
	    	PsDebug.warning("aLine out of bounds, aLine = "+aLine);
	    	return 0;
	    }
	    for (i = 0; i < m_snoe.m_data[aLine]
			  && m_sindx[aLine].m_data[i] != -1 
			  && m_sindx[aLine].m_data[i] != anIndex; i++);
	    
		if ( i >= m_snoe.m_data[aLine]) appendEntry(aLine, anIndex, 0.0);
		  //	if there is no place for aIndex
		else if (m_sindx[aLine].m_data[i] == -1) {
			m_sindx[aLine].m_data[i] = anIndex;
			m_stiff[aLine].m_data[i] = 0.0;
		}
	    return i;   
	}
	
	/**
	 * Writes into the spare buffer when the backing array has room; otherwise the vectors grow
	 * through addEntry. The count rises by one either way.
	 */
	public void appendEntry(int i, int j, double value) {
		if(m_snoe.m_data[i]<m_sindx[i].m_data.length) {
			m_sindx[i].m_data[ m_snoe.m_data[i] ] = j;
		    m_stiff[i].m_data[ m_snoe.m_data[i] ] = value;
		} else {
			m_sindx[i].addEntry(j);
			m_stiff[i].addEntry(value);
		}
		m_snoe.m_data[i]++;
	}
	
	public String toString() {
	    StringBuffer strBuf = new StringBuffer("");
	    strBuf.append(super.toString());
	    strBuf.append("\t ").append(PsConfig.getMessage(63028)).append("= \n");
	    int i;
	    for (i = 0; i < m_iSize; i++) {
	    	strBuf.append("\t [").append(PuString.intToString(i,3));
	    	strBuf.append("] (len = ").append(PuString.intToString(m_snoe.m_data[i],3)).append(") = ");
	    	strBuf.append(m_sindx[i].toShortString());
	    }
	    PdMatrix fullStiff = toPdMatrix();
	    fullStiff.setConstant(0.0);
		for (i = 0; i < m_iSize; i++) {
		    for (int j = 0; j < m_snoe.m_data[i]; j++) {
				int jPos = m_sindx[i].m_data[j];
				fullStiff.m_data[i][jPos] = m_stiff[i].m_data[j];
		    }
		}
	    strBuf.append(PsConfig.getMessage(63029)).append("\n");
	    strBuf.append(fullStiff.toShortString());
	    return strBuf.toString();
	}
	
	public String toShortString() {
		PdMatrix fullStiff = toPdMatrix();
		fullStiff.setConstant(0.0);
		for (int i = 0; i < m_iSize; i++) {
		    for (int j = 0; j < m_snoe.m_data[i]; j++) {
				int jPos = m_sindx[i].m_data[j];
				fullStiff.m_data[i][jPos] = m_stiff[i].m_data[j];
		    }
		}
		return fullStiff.toShortString();
	}
	
	public PdVector rightMultVector(PdVector in, PdVector out, int dim){
		return rightMultVector(this, in, out, dim);
	}
	
	/**
	 * The argument order is swapped on purpose: leftMultMatrix takes (out, in).
	 */
	public PdVector rightMultVector(PdVector in, PdVector out){
		return leftMultMatrix(out, in);
	}
	
	public PdVector leftMultMatrix(PdVector out, PdVector in){
		return rightMultVector(in, out, 1);
	}
	
	/**
	 * Each scalar entry (i,j) acts on a block of dim components. With dim 3, it adds a times
	 * in[3j..3j+2] into out[3i..3i+2]. in needs at least numCols*dim entries. out is grown if too
	 * short, never shrunk, and is zeroed first, so earlier contents are lost.
	 */
	public static PdVector rightMultVector(PnSparseMatrix smat,
			PdVector in, PdVector out, int dim) {
		if (smat == null) {
			PsDebug.warning("Cannot compute multiplication with sparse matrix, " +
					"sparse matrix is null.");
			return null;
		}
		int nR,nC;
		nR=smat.getNumRows()*dim;
		int numCols=smat.getNumCols();
		nC=numCols*dim;		
		if (in.getSize() < nC) {
			PsDebug.warning("Cannot compute multiplication with sparse matrix, " +
					"input array has wrong size.");
			return null;
		}
		if (out == null)
			out = new PdVector(nR);
		else {
			if(out.getSize()<nR)
				out.setSize(nR);
			out.setConstant(0.0);
		}
		int jpos,k;
		for (int i = 0; i < smat.m_iSize; i++)
			for (int j = 0; j < smat.m_snoe.m_data[i]; j++) {
				jpos=dim*smat.m_sindx[i].m_data[j];
				// Negative column indices are free slots and contribute nothing.
				if (jpos>=0)
					for(k=0;k<dim;k++)
						out.m_data[dim*i+k] += smat.m_stiff[i].m_data[j]*in.m_data[jpos+k];
			}
		return out;
	}
	
	public static PdVector rightMultVector(PnSparseMatrix smat,
			PdVector in, PdVector out) {
		if (smat == null) {
			PsDebug.warning("Cannot compute multiplication with sparse matrix, " +
					"sparse matrix is null.");
			return null;
		}
		return rightMultVector(smat,in, out, 1);
	}
	
	/**
	 * Computes the product with the transpose, in^T A, blockwise like rightMultVector. in is
	 * indexed by row and needs numRows*dim entries; out is indexed by column and gets numCols*dim.
	 */
	public static PdVector leftMultVector(PnSparseMatrix smat,
			PdVector in, PdVector out, int dim) {
		if (smat == null) {
			PsDebug.warning("Cannot compute multiplication with sparse matrix, " +
					"sparse matrix is null.");
			return null;
		}
		int nR,nC;
		nR=smat.m_iSize*dim;
		int numCols=smat.getNumCols();
		nC=numCols*dim;
		if (in.getSize() < nR) {
			PsDebug.warning("Cannot compute multiplication with sparse matrix, " +
					"input array has wrong size.");
			return null;
		}
		if (out == null)
			out = new PdVector(nC);
		else {
			if(out.getSize()<nC)
				out.setSize(nC);
			out.setConstant(0.0);
		}
		int jpos, k;
		for (int i = 0; i < smat.m_iSize; i++)
			for (int j = 0; j < smat.m_snoe.m_data[i]; j++) {
				jpos=dim*smat.m_sindx[i].m_data[j];
				if(jpos>=0)
					for(k=0;k<dim;k++)
						out.m_data[jpos+k] += smat.m_stiff[i].m_data[j]*in.m_data[dim*i+k];
			}
		return out;
	}
	
	public PdVector leftMultVector(PdVector in, PdVector out, int dim){
		return leftMultVector(this, in, out, dim);
	}
	
	/**
	 * This likewise routes through rightMultMatrix, which takes (out, in).
	 */
	public PdVector leftMultVector(PdVector in, PdVector out){
		return rightMultMatrix(out, in);
	}
	
	public PdVector rightMultMatrix(PdVector out, PdVector in){
		return leftMultVector(in, out, 1);
	}
	
	public static PdVector leftMultVector(PnSparseMatrix smat,
			PdVector in, PdVector out) {
		return leftMultVector(smat,in, out, 1);
	}
	
	/**
	 * Compute the index in the vector of sparse entries of the diagonal element in the given row.
	 * @param n the row.
	 * @return int index of diagonal element.. 
	 */
	public int getDiagIndex(int n) {
		return getIndex(n,n);
	}
	
	/**
	 * Create a new matrix that results from transposing this matrix.
	 * @return the transposed matrix.
	 */
	public PnSparseMatrix transposeNew() {
		return transposeThis(new PnSparseMatrix());
	}
	
	/**
	 * Transpose the given matrix and put the result into this matrix.
	 * If the given matrix is this one, this matrix is transposed in place.
	 * @param transpose the matrix to transpose.
	 */
	public void transpose(PnSparseMatrix transpose) {
		// This puts the transpose of the argument into this matrix. The same object is handled by
		// the in-place path.
		if (transpose == null) {
			PsDebug.warning("Cannot transpose matrix. Given matrix is null.");
			return;
		}
		if (transpose == this)
			transpose();
		else
			transpose.transposeThis(this);
	}
	
	/**
	 * Transpose this sparse matrix.
	 */
	public void transpose() {
		// Transposes into a fresh matrix and then copies it back. transposeThis must not be given
		// this matrix as its target.
		copy(transposeNew());
	}
	
	/**
	 * Multiply two sparse matrices.
	 * @param left left matrix of multiplication.
	 * @param right right matrix of multiplication.
	 * @param out if non-null the product is put to that PnSparseMatrix, otherwise new one.  
	 * @return The matrix product.
	 */	
	public static PnSparseMatrix multMatrices(PnSparseMatrix left, PnSparseMatrix right, PnSparseMatrix out) {
		// Requires left columns to equal right rows; otherwise returns null with a warning.
		// Entries are accumulated through addEntry. Each output row therefore lists columns in
		// order of first appearance, not sorted, and a repeated column is summed into one slot.
		if (left.getNumCols() != right.getNumRows()) {
			PsDebug.warning("Dimension of matrices do not match.");
			return null;
		}
		if (out == null)
			out = new PnSparseMatrix();
		int numRows = left.m_iSize;
		int numCols = right.getNumCols();
		out.setSize(numRows, numCols);
		out.m_snoe.setConstant(0);
		for (int i = 0; i < numRows; i++) {
			// Marks every existing slot as free, so getIndex can reuse old buffers before
			// appending.
			out.m_sindx[i].setConstant(-1);
			out.m_stiff[i].setConstant(0.0);
		}
		for (int row = 0; row < numRows; row++)
			for (int k = 0; k < left.m_snoe.m_data[row]; k++) {
				int i = left.m_sindx[row].m_data[k];
				double a = left.m_stiff[row].m_data[k];
				for (int l = 0; l < right.m_snoe.m_data[i]; l++) {
					int col = right.m_sindx[i].m_data[l];
					double b = right.m_stiff[i].m_data[l];
					out.addEntry(row, col, a*b);
				}
			}
		return out;
	}
	
	/**
	 * Transpose this matrix and store the result into a given sparse matrix.
	 * @param out matrix receiving the transpose, must differ from this one.
	 * @return The transpose of this matrix.
	 */
	private PnSparseMatrix transposeThis(PnSparseMatrix out) {
		// This is a counting transpose. The first pass counts entries per column, and the second
		// fills each output row at rowCount. Source rows are visited in ascending order, so every
		// output row comes out sorted by column, even if the source rows were not. The output
		// buffers are sized exactly.
		if (out == this) 
			PsDebug.warning("Cannot transpose matrix. Argument must differ from 'this'.");
		int numRows = m_iSize;
		int numCols = getNumCols();
		if (out == null) 
			out = new PnSparseMatrix();
		out.setSize(numCols, numRows);
		out.m_snoe.setConstant(0);
		for (int i = 0; i < numRows; i++)
			for (int j = 0; j < m_snoe.m_data[i]; j++)
				out.m_snoe.m_data[m_sindx[i].m_data[j]] += 1;
		for (int i = 0; i < numCols; i++) {
			int ind = out.m_snoe.m_data[i];
			if (out.m_sindx[i] == null)
				out.m_sindx[i] = new PiVector(ind);
			else if (out.m_sindx[i].m_data.length != ind)
				out.m_sindx[i].setSize(ind);
			if (out.m_stiff[i] == null)
				out.m_stiff[i] = new PdVector(ind);
			else if (out.m_stiff[i].m_data.length != ind)
				out.m_stiff[i].setSize(ind);
		}
		int[] rowCount = new int[numCols];
		for (int i = 0; i < numRows; i++)
			for (int j = 0; j < m_snoe.m_data[i]; j++) {
				int ind = m_sindx[i].m_data[j];
				out.m_stiff[ind].m_data[rowCount[ind]] = m_stiff[i].m_data[j];
				out.m_sindx[ind].m_data[rowCount[ind]] = i;
				rowCount[ind]++;
			}
		return out;
	}
	
	/**
	 * Validate the matrix :
	 * - Add doubled indices (Sum of entries)
	 * - Check if indices negative or go out of bounds
	 * - Sort matrix rows
	 */
	public void validate() {
		// Sorting comes first, so duplicates are summed before anything is dropped. Negative
		// indices, including -1 free slots, end up at the front and are cut off. Indices at or
		// past m_jSize end up at the back and are cut off.
		int firstPositive;
		for (int i = 0; i < m_iSize; i ++) {
			sortMatrixRow(i);
			firstPositive = 0;
			while (firstPositive < m_snoe.m_data[i] && m_sindx[i].m_data[firstPositive] < 0)
				firstPositive ++;
			if (firstPositive > 0) {
				System.arraycopy(m_sindx[i].m_data, firstPositive, m_sindx[i].m_data, 0, m_snoe.m_data[i] - firstPositive);
				System.arraycopy(m_stiff[i].m_data, firstPositive, m_stiff[i].m_data, 0, m_snoe.m_data[i] - firstPositive);
				m_snoe.m_data[i] -= firstPositive;
			}
			while (m_snoe.m_data[i] > 0 && m_sindx[i].m_data[m_snoe.m_data[i] - 1] >= m_jSize)
				m_snoe.m_data[i]--;
		}
	}
	
	/**
	 * Remove all Entries from the matrix whose absolute values are not larger than eps
	 * @param eps
	 */
	public void removeZeros(double eps){
		// Entries with |value| <= eps are removed. Only rows that actually lose entries get new,
		// exactly sized vectors; other rows keep their buffers. Entry order is preserved.
		int num;
		int newNum;
		PiVector sinds;
		PdVector stiff;
		for(int i = 0; i < m_iSize; i++){
			newNum = 0;
			num = m_snoe.m_data[i];
			for(int j = 0; j < num; j++){
				if (Math.abs(m_stiff[i].m_data[j]) > eps) newNum++;
			}
			if (num!=newNum){
				sinds = new PiVector(newNum);
				stiff = new PdVector(newNum);
				newNum = 0;
				for(int j = 0; j < num; j++){
					if (Math.abs(m_stiff[i].m_data[j]) > eps) {
						sinds.m_data[newNum] = m_sindx[i].m_data[j]; 
						stiff.m_data[newNum] = m_stiff[i].m_data[j];
						newNum++;
					}
				}
				setRow(i, newNum, sinds, stiff);
			}

		}
	}
	
	/**
	 * Sort nonzero entries of matrix row.
	 * In addition doubled indices are detected and summed up
	 * @param row
	 */
	private void sortMatrixRow(int row) {
		// Sorts the used entries by column and sums duplicates. For example, columns [3,1,3] with
		// values [a,b,c] become columns [1,3] with values [b,a+c]. The row always gets new vectors
		// of exactly numEntries slots, even when nothing changes.
		int len = m_snoe.m_data[row];
		int i, idx;
		if (len == 0) return;
		PiVector index = new PiVector(len);
		// index receives the sort order of the first len column indices; the loops below read the
		// row through it.
		PuMath.heapsort(len, m_sindx[row].m_data, index.m_data);
		int numEntries = 1;
		for (i = 0; i < len - 1; i ++)
			if (m_sindx[row].m_data[index.m_data[i]] != 
					m_sindx[row].m_data[index.m_data[i+1]]) 
				numEntries ++;
		PdVector stiff = new PdVector(numEntries);
		PiVector sidx  = new PiVector(numEntries);
		idx = 0;
		for (i = 0; i < len - 1; i ++) {
			stiff.m_data[idx] += m_stiff[row].m_data[index.m_data[i]];
			sidx.m_data[idx] = m_sindx[row].m_data[index.m_data[i]];
			if (m_sindx[row].m_data[index.m_data[i+1]] != sidx.m_data[idx])
				idx = idx + 1;
		}
		// The loop above stops one short so that it can look ahead at i+1; the last sorted entry
		// is added here.
		stiff.m_data[idx] += m_stiff[row].m_data[index.m_data[len-1]];
		sidx.m_data[idx] = m_sindx[row].m_data[index.m_data[len-1]];
		m_snoe.m_data[row] = numEntries;
		m_sindx[row] = sidx;
		m_stiff[row] = stiff;
	}
	
	/**
	 * Create a new sparse matrix as transpose of a given matrix.
	 * @param pm the matrix to transpose.
	 * @return a sparse matrix as transpose of a given matrix.
	 */
	public static PnSparseMatrix transposeNew(PnSparseMatrix pm) {
		if (pm == null) {
			PsDebug.warning("Cannot transpose, sparse matrix is null.");
			return null;
		}
		return pm.transposeNew();
	}
	
	/**
	 * Adds a given matrix to this one. Sparsity
	 * structure will be adjusted if necessary.
	 * @param m PnSparseMatrix
	 */
	public void add(PnSparseMatrix m) {
		add(m, 1);
	}
	
	/**
	 * Subtracts a given matrix. Sparsity
	 * structure will be adjusted if necessary.
	 * @param m PnSparseMatrix
	 */
	public void sub(PnSparseMatrix m) {
		add(m, -1);
	}	
	
	/**
	 * This is a merge of two rows, so both matrices must keep each row sorted ascending by column
	 * with no duplicates. A row that is not sorted gives a wrong count and wrong sums. For
	 * example, columns {0,2} and {1,2} merge into {0,1,2}, so num is 3.
	 */
	private void add(PnSparseMatrix m, int sign) {
		if (m == null) {
			PsDebug.warning("m is null");
			return ;
		}
		int iSize = getNumRows();
		if (m.getNumRows() != iSize || m.getNumCols() != getNumCols()) {
			PsDebug.warning("Dimensions do not match");
			return;
		}
		int j1,j2,j ;
		int j1Ind, j2Ind;
		int i, num;
		i=0;
		int jIdx;
		while (i < iSize) {
			num = 0;
			j1Ind = 0; j2Ind = 0;
			// Count the entries of the merged row.
			while (true) {
				// Integer.MAX_VALUE stands for an exhausted row, so the other row keeps advancing
				// until both are used up.
				j1 = j1Ind < m_snoe.m_data[i]? m_sindx[i].m_data[j1Ind] : Integer.MAX_VALUE;
				j2 = j2Ind < m.m_snoe.m_data[i]? m.m_sindx[i].m_data[j2Ind] : Integer.MAX_VALUE;
				if (j1 == Integer.MAX_VALUE && j2 == Integer.MAX_VALUE) break;
				if (j1 <= j2) j1Ind ++;
				if (j2 <= j1) j2Ind ++;
				num ++;
			}
			// For sorted unique rows, num can equal both counts only when the two rows have the
			// same columns in the same order. In that case the values are added in place and the
			// buffers are kept.
			if (num == m_snoe.m_data[i] && num == m.m_snoe.m_data[i]) {
				// Fast-case for sparse addition : put the values from m directly in m_stiff:
				for(j = 0; j < num; j++)
					m_stiff[i].m_data[j] += sign * m.m_stiff[i].m_data[j];
			}
			else{
				PiVector	sindx	= new PiVector(num);
				PdVector  stiff   = new PdVector(num);
				j1Ind = 0; j2Ind = 0;
				for (jIdx = 0; jIdx < num; jIdx ++) {
					j1 = j1Ind < m_snoe.m_data[i]? m_sindx[i].m_data[j1Ind] : Integer.MAX_VALUE;
					j2 = j2Ind < m.m_snoe.m_data[i]? m.m_sindx[i].m_data[j2Ind] : Integer.MAX_VALUE;
					if (j1 == Integer.MAX_VALUE && j2 == Integer.MAX_VALUE) break;
					if (j1 <= j2) { sindx.m_data[jIdx] = j1; 
					stiff.m_data[jIdx] += m_stiff[i].m_data[j1Ind];
					j1Ind ++; }
					if (j2 <= j1) { sindx.m_data[jIdx] = j2; 
					stiff.m_data[jIdx] += sign * m.m_stiff[i].m_data[j2Ind];
					j2Ind ++; }
				}
				m_sindx[i] = sindx;
				m_stiff[i] = stiff;
				m_snoe.m_data[i] = num;
			}
			i ++ ;
		}
	}
	
	/**
	 * Set this matrix to the sum of two given sparse matrices
	 * @param m1 PnSparseMatrix
	 * @param m2 PnSparseMatrix
	 */
	public void add(PnSparseMatrix m1, PnSparseMatrix m2) {
		// clear keeps the buffers but sets every count to 0. The first add then merges m1 into
		// empty rows.
		clear();
		add(m1);
		add(m2);
	}
	
	/**
	 * Adds a constant value to the diagonal of this matrix.
	 * Be sure the matrix is square and has entries on the desired
	 * diagonal. 
	 * @param d double
	 */
	public void addDiagonal(double d){
		// Each diagonal entry missing from a row is appended through getIndex, so this works on
		// rows without a diagonal slot as well.
		if (!isSquare()) {
			PsDebug.warning("Matrix is not square.");
			return;
		}
		for(int i=0; i<m_iSize; i++)
			addEntry(i,i,d);
	}

	/**
	 * Adds a vector to the diagonal of this matrix.
	 * Be sure the matrix is square and has entries on the desired
	 * diagonal. 
	 * @param diag PdVector
	 */
	public void addDiagonal(PdVector diag){
		if (!isSquare() || (m_iSize!=diag.getSize())) {
			PsDebug.warning("Matrix is not square or dimensions do not match.");
			return;
		}
		for(int i=0; i<m_iSize; i++)
			addEntry(i,i,diag.m_data[i]);
	}
	
	/**
	 * multiply all entries with a scalar factor
	 * @param scalar double
	 */
	public void multScalar(double scalar) {
		// Only the used entries are scaled.
		for(int i = 0; i< m_iSize; i++)
			for(int j=0; j< m_snoe.m_data[i]; j++)
				m_stiff[i].m_data[j] *= scalar;
	}
	
	/**
	 * clears all sparse entries (but keeps buffer array)
	 *
	 */
	
	public void clear(){
		// Buffers and column indices stay in place, and only the counts are reset. Later appends
		// overwrite the old slots.
		m_snoe.setConstant(0);		// set number of entries of each row to zero
	}
	
	
	/**
	 * Builds the block matrix [[ma, mb], [mc, md]]. A null block counts as 0 by 0, and sizes are
	 * only checked against a block that is present. Column indices of mb are shifted by maJSize,
	 * and those of md by mcJSize. mc and md are placed from row maISize on.
	 */
	public void concatMatrices(PnSparseMatrix ma, PnSparseMatrix mb, 
							   PnSparseMatrix mc, PnSparseMatrix md) 
	{
		int maISize = (ma==null) ? 0 : ma.getNumRows();
		int maJSize = (ma==null) ? 0 : ma.getNumCols();
		int mbISize = (mb==null) ? 0 : mb.getNumRows();
		int mbJSize = (mb==null) ? 0 : mb.getNumCols();
		int mcISize = (mc==null) ? 0 : mc.getNumRows();
		int mcJSize = (mc==null) ? 0 : mc.getNumCols();
		int mdISize = (md==null) ? 0 : md.getNumRows();
		int mdJSize = (md==null) ? 0 : md.getNumCols();

		if ((maISize != mbISize || mcISize != mdISize) && (mb!=null || md!=null)
			|| (maJSize != mcJSize || mbJSize != mdJSize) && (mc!=null || md!=null)) 
		{
			PsDebug.warning("Dimensions of matrices do not match.");
			return;
		}
		int iSize = maISize + mcISize;
		int jSize = maJSize + mbJSize;
		this.setSize(iSize, jSize);
		for (int i = 0; i < maISize; i++) {
			int snoe = ma.m_snoe.m_data[i] + (mb==null ? 0 : mb.m_snoe.m_data[i]);
			m_snoe.m_data[i] = snoe;
			// Row vectors are replaced only when their size differs from the needed count, so a
			// reused row is overwritten in place.
			if (m_stiff[i].getSize() != snoe) {
				m_sindx[i] = new PiVector(snoe);
				m_stiff[i] = new PdVector(snoe);
			}
			System.arraycopy(ma.m_sindx[i].m_data, 0, 
					         m_sindx[i].m_data, 
							 0, ma.m_snoe.m_data[i]);
			System.arraycopy(ma.m_stiff[i].m_data, 0, 
				             m_stiff[i].m_data, 
							 0, ma.m_snoe.m_data[i]);
			if(mb!=null) {
				for (int j = 0; j < mb.m_snoe.m_data[i]; j++) 
					m_sindx[i].m_data[ma.m_snoe.m_data[i]+j] = mb.m_sindx[i].m_data[j] + maJSize;
				System.arraycopy(mb.m_stiff[i].m_data, 
						         0, m_stiff[i].m_data, 
							     ma.m_snoe.m_data[i], mb.m_snoe.m_data[i]);
			}
		}
		for (int i = 0; i < mcISize; i++) {
			int snoe = mc.m_snoe.m_data[i] + (md==null ? 0 : md.m_snoe.m_data[i]);
			m_snoe.m_data[maISize+i] = snoe;
			if (m_stiff[maISize+i].getSize() != snoe) {
				m_sindx[maISize+i] = new PiVector(snoe);
				m_stiff[maISize+i] = new PdVector(snoe);
			}
			System.arraycopy(mc.m_sindx[i].m_data, 0, 
				             m_sindx[maISize+i].m_data, 
							 0, mc.m_snoe.m_data[i]);
			System.arraycopy(mc.m_stiff[i].m_data, 0, 
				             m_stiff[maISize+i].m_data, 
							 0, mc.m_snoe.m_data[i]);
			if(md!=null) {
				for (int j = 0; j < md.m_snoe.m_data[i]; j++) 
					m_sindx[maISize+i].m_data[mc.m_snoe.m_data[i]+j] = md.m_sindx[i].m_data[j] + mcJSize;
				System.arraycopy(md.m_stiff[i].m_data, 
						         0, m_stiff[maISize+i].m_data, 
							     mc.m_snoe.m_data[i], md.m_snoe.m_data[i]);
			}
		}
	}
	
	/**
	 * Delete the row with index i.
	 * @param i index of the row to delete.
	 */
	public void deleteRow(int i) {
		if(i<0||i>=getNumRows()) { PsDebug.warning("Row index out of range."); return; }
		PiVector snoe = new PiVector(getNumRows()-1);
		PdVector[] stiff  = new PdVector[getNumRows()-1];
		PiVector[] sindx = new PiVector[getNumRows()-1];
		// The row vectors are moved by reference, not rebuilt.
		if(i>0) {
	      System.arraycopy(m_snoe.m_data, 0, snoe.m_data, 0, i);
		  System.arraycopy(m_stiff, 0, stiff, 0, i);
		  System.arraycopy(m_sindx, 0, sindx, 0, i);
		}
		if(i<getNumRows()-1) {
	      System.arraycopy(m_snoe.m_data, i+1, snoe.m_data, i, getNumRows()-i-1);
		  System.arraycopy(m_stiff, i+1, stiff, i, getNumRows()-i-1);
		  System.arraycopy(m_sindx, i+1, sindx, i, getNumRows()-i-1);
		}
		m_snoe=snoe;
		m_stiff=stiff;
		m_sindx=sindx;
		// A square flag of -1 would tie the column count to the shrinking row count. It is
		// replaced by the explicit count before the row is removed.
		if (m_jSize==-1) m_jSize=m_iSize;
		m_iSize--;
	}
	
	/**
	 * Delete the column with index col.
	 * @param col index of the column to delete.
	 */
	public void deleteColumn(int col) {
		if (col < 0 || col >= getNumCols()) {
			PsDebug.warning("Col index out of range.");
			return;
		}
		int r, c;
		for (r = 0; r < m_iSize; r ++) {
			int numEntries = m_snoe.m_data[r];
			for (int i = 0; i < numEntries; i ++) {
				c = m_sindx[r].m_data[i];
				if (c == col) {
					deleteEntry(r, i);
					numEntries --;
					// deleteEntry shifts the next entry into slot i, so the same slot is checked
					// again.
					i --;
				}
				else if (c > col) 
					m_sindx[r].m_data[i] --;
			}
		}
		m_jSize--;
	}
	
	/**
	 * Deletes an entry i of row r.
	 * @param r
	 * @param i
	 */
	private void deleteEntry(int r, int i) {
		int len = m_snoe.m_data[r];
		if (len-1-i > 0) {
			System.arraycopy(m_sindx[r].m_data, i + 1, m_sindx[r].m_data, i, len-1-i);
			System.arraycopy(m_stiff[r].m_data, i + 1, m_stiff[r].m_data, i, len-1-i);
		}
		// The buffer is trimmed to the remaining entries, which drops any spare capacity of the
		// row.
		m_sindx[r].setSize(len-1);
		m_stiff[r].setSize(len-1);
		m_snoe.m_data[r] --;
	}
	
	/**
	 * Compute left^T * this * right
	 * @param left PdVector
	 * @param right PdVector
	 * @return double
	 */
	public double multQuadratic(PdVector left, PdVector right) {
		double result = 0.0;
		double scalarProduct;
		int j, snoe;
		for (int i = 0; i < m_iSize; i ++) {
			snoe = m_snoe.m_data[i];
			// Rows without entries add nothing. left is indexed by row and right by column index.
			if (snoe < 1)
				continue;
			scalarProduct = 0;
			for (int k = 0; k < snoe; k ++) {
				j = m_sindx[i].m_data[k];
				scalarProduct += m_stiff[i].m_data[k] * right.m_data[j];
			}
			result += left.m_data[i] * scalarProduct;
		}
		return result;
	}
	
	/**
	 * multiply all entries with a scalar factor
	 * @param smat PnSparseMatrix
	 * @param scalar double
	 * @return result PnSparseMatrix
	 */
	public static PnSparseMatrix multScalar(PnSparseMatrix smat, double scalar) {
		// Scales smat in place, including any spare buffer slots, and returns the same object.
		int numRows = smat.m_iSize;
		for (int i = 0; i < numRows; i++)
			smat.m_stiff[i].multScalar(scalar);
		return smat;
	}
	
	/**
	 * sort all entries of each row by column index
	 */
	public void sortEntries() {
		// Reads row 0 to seed the maximum, so the matrix needs at least one row. The scratch
		// arrays are sized to the longest row and shared by all rows. Duplicates are kept here,
		// unlike validate.
		int max = m_snoe.m_data[0];
		for(int i=1; i<m_iSize; i++)
			if(m_snoe.m_data[i]>max) max=m_snoe.m_data[i];
		int[] sort=new int[max];
		double[] stored=new double[max];
		int[] storei=new int[max];
		int n;
		for(int i=0; i<m_iSize; i++){
			n=m_snoe.m_data[i];
			PuMath.heapsort(n, m_sindx[i].m_data, sort);
			for(int j = 0; j<n; j++) {
				storei[j]=m_sindx[i].m_data[sort[j]];
				stored[j]=m_stiff[i].m_data[sort[j]];
			}
			for(int j = 0; j<n; j++) {
				m_sindx[i].m_data[j]=storei[j];
				m_stiff[i].m_data[j]=stored[j];
			}
		}
	}
	
	/**
	 * Clear row with index rowInd
	 * @param rowInd int
	 */
	public void clearRow(int rowInd) {
		m_snoe.m_data[rowInd]=0;
		m_sindx[rowInd].setSize(0);
		m_stiff[rowInd].setSize(0);
	}
	
	/**
	 * Clear column with index colInd
	 * @param colInd int
	 */
	public void clearColumn(int colInd){
		// Only nonzero entries are set to 0, so getIndex finds an existing slot and never appends.
		// removeZeros(0.0) then drops every exact zero in the whole matrix, not only in this
		// column.
		if (colInd<0 || colInd>=getNumCols()) {
			PsDebug.warning("Column index out of range.");
			return;
		}
		int numRows = getNumRows();
		for (int i = 0; i < numRows; i ++) {
			if (0.e0 != getEntry(i,colInd))
				setEntry(i, colInd, 0.e0);
		}
		removeZeros(0.0);	//also remove zeroes from matrix
	}
	
	/**
	 * Checks if two sparse matrices are equal with precision epsilon
	 * @param sA PnSparseMatrix
	 * @param epsilon double: precision to compare the matrices
	 * @return boolean: true if A=B and false otherwise 
	 */
	public boolean isEqualTo(PnSparseMatrix sA, double epsilon) {
		int	sANumRows = sA.getNumRows(), sANumCols = sA.getNumCols();
		if (this.getNumRows() != sANumRows || this.getNumCols() != sANumCols) return false;
		PiVector[]	colIndices = this.getColIndices(),
				sAColIndices = sA.getColIndices();
		PdVector[]	entries = this.getEntries(),
				sAEntries = sA.getEntries();
		for (int i=0; i<sANumRows; i++) {
			if (!colIndices[i].equals(sAColIndices[i])) return false;
			int n = Math.min(entries[i].getSize(), sAEntries[i].getSize());
			for (int k=0; k<n; k++)
				if (Math.abs(entries[i].m_data[k]-sAEntries[i].m_data[k])>epsilon) return false;
		}
		
		return true;
	}

	/**
	 * Vertically stack sparse matrices.
	 * @param sA Array of n sparse matrices, with each [iSize].
	 * @return Sparse matrix with iSize = SUM(iSize(i)).
	 */
	public static PnSparseMatrix vstackSparseMatrices(PnSparseMatrix[] sA) {
			if (sA == null) {
				PsDebug.warning("Empty array passed.");
				return null;
			}
			int len = sA.length;
			int[] numRows = new int[len];
			// Reads sA[0], so an empty array is not accepted.
			int numCols = sA[0].getNumCols();
			int numTotalRows = 0;
			for (int i=0; i<len; i++) {
				if (sA[i].getNumCols() != numCols) {
					PsDebug.warning("Number of columns must agree for all matrices.");
					return null;
				}
				numRows[i] = sA[i].getNumRows();
				numTotalRows += numRows[i];
			}
			// Rows are taken over by reference from the source matrices. validate then gives every
			// non-empty row its own new vectors, while empty rows stay shared.
			PnSparseMatrix A = new PnSparseMatrix(numTotalRows, numCols);
			PnSparseMatrix Ai;
			PdVector[]	entries;
			PiVector[]	colIndices;
			PiVector	numEntries;
			int offset = 0;
			for (int i=0; i<len; i++) {
				Ai = sA[i];
				entries = Ai.getEntries();
				colIndices = Ai.getColIndices();
				numEntries = Ai.getNumEntries();
				for (int ri=0; ri<numRows[i]; ri++) 
					A.setRow(offset+ri, numEntries.getEntry(ri), colIndices[ri], entries[ri]);
				offset += numRows[i];
			}
			A.validate();
			return A;
	}
	
	/**
	 * Build a new sparse matrix from a subset of rows in the given one
	 * @param sA PnSparseMatrix
	 * @param rowIndices PiVector
	 * @return PnSparseMatrix
	 */
	public static PnSparseMatrix extractRows(PnSparseMatrix sA, PiVector rowIndices) {
		int newNumRows = rowIndices.getSize();
		int numCols = sA.getNumCols();
		int numRows = sA.getNumRows();
		PnSparseMatrix sB = new PnSparseMatrix(newNumRows, numCols);
		
		PdVector entries;
		PiVector colIndices;
		
		for (int i=0; i<newNumRows; i++) {
			int idx = rowIndices.getEntry(i);
			if (idx < 0 || idx >= numRows) {
				PsDebug.warning("Invalid row index.");
				return null;
			}
			// The row vectors of sA are shared with sB until validate rebuilds the non-empty ones.
			colIndices = sA.getColIndices(idx);
			entries = sA.getEntries(idx);
			sB.setRow(i,sA.getNumEntries(idx),colIndices,entries);
		}
		
		sB.validate();
		return sB;
	}
	
}
