package jv.vecmath;

import jv.object.PsDebug;

/**
 * Dense matrix of doubles with m_iSize rows and m_jSize columns. The entries
 * are public in m_data[row][column].
 */
public class PdMatrix extends P_Vector implements PdMatrixIf, Cloneable {

	/** Entries of the matrix, m_data[i][j] is the entry in row i and column j. */
	public double[][]	m_data;
	/** Number of rows. */
	public int			m_iSize;
	/** Number of columns. */
	public int			m_jSize;

	/** Constructor of a matrix of size zero. */
	public PdMatrix() {
		this(0, 0);
	}
	/** Constructor of a square matrix with zero entries. */
	public PdMatrix(int size) {
		this(size, size);
	}
	/** Constructor of a matrix with iSize rows and jSize columns and zero entries. */
	public PdMatrix(int iSize, int jSize) {
		m_iSize = iSize;
		m_jSize = jSize;
		m_data = new double[iSize][jSize];
	}
	/** Constructor of a matrix with a copy of the given rows. */
	public PdMatrix(double[][] data) {
		this(0, 0);
		set(data);
	}

	/** Clone the matrix including its data. */
	public Object clone() {
		PdMatrix clone = (PdMatrix) super.clone();
		if (clone == null)
			return null;
		clone.m_data = new double[m_iSize][];
		for (int i=0; i<m_iSize; i++)
			clone.m_data[i] = m_data[i].clone();
		return clone;
	}

	/**
	 * Reallocate an array of matrices, allocating missing matrices and setting
	 * the size of each matrix.
	 * @return	the array, a new one if its length changes
	 */
	public static PdMatrix[] realloc(PdMatrix[] data, int arraySize, int iSize, int jSize) {
		data = realloc(data, arraySize);
		for (int k=0; k<arraySize; k++)
			if (data[k].m_iSize != iSize || data[k].m_jSize != jSize)
				data[k].setSize(iSize, jSize);
		return data;
	}
	/**
	 * Reallocate an array of matrices, allocating missing matrices of size zero.
	 * @return	the array, a new one if its length changes
	 */
	public static PdMatrix[] realloc(PdMatrix[] data, int arraySize) {
		if (data == null || data.length != arraySize) {
			PdMatrix[] newData = new PdMatrix[arraySize];
			if (data != null)
				System.arraycopy(data, 0, newData, 0, Math.min(data.length, arraySize));
			data = newData;
		}
		for (int k=0; k<arraySize; k++)
			if (data[k] == null)
				data[k] = new PdMatrix();
		return data;
	}
	/** Create a new matrix which is a copy of the given matrix. */
	public static PdMatrix copyNew(PdMatrix m) {
		if (m == null)
			return null;
		PdMatrix res = new PdMatrix(m.m_iSize, m.m_jSize);
		res.copy(m);
		return res;
	}
	/**
	 * Create a matrix where each entry m_ij of the given matrix is replaced by
	 * the diagonal block m_ij*Id of size dim.
	 */
	public static PdMatrix expandComponents(PdMatrix m, int dim) {
		PdMatrix res = new PdMatrix(dim*m.m_iSize, dim*m.m_jSize);
		for (int i=0; i<m.m_iSize; i++)
			for (int j=0; j<m.m_jSize; j++)
				for (int k=0; k<dim; k++)
					res.m_data[dim*i+k][dim*j+k] = m.m_data[i][j];
		return res;
	}

	/** Get number of rows. */
	public int getISize() { return m_iSize; }
	/** Get number of columns. */
	public int getJSize() { return m_jSize; }
	/** Get number of rows. */
	public int getNumRows() { return m_iSize; }
	/** Get number of columns. */
	public int getNumCols() { return m_jSize; }
	/** Get number of rows, which is the size of a square matrix. */
	public int getSize() { return m_iSize; }

	/** Set size of a square matrix, keeping the common entries. */
	public void setSize(int size) {
		setSize(size, size);
	}
	/** Set number of rows and columns, keeping the common entries. */
	public void setSize(int iSize, int jSize) {
		if (m_data != null && m_iSize == iSize && m_jSize == jSize)
			return;
		double[][] data = new double[iSize][jSize];
		if (m_data != null) {
			for (int i=0; i<Math.min(iSize, m_iSize); i++)
				System.arraycopy(m_data[i], 0, data[i], 0, Math.min(jSize, m_jSize));
		}
		m_data = data;
		m_iSize = iSize;
		m_jSize = jSize;
	}
	/** Get entry in row i and column j. */
	public double getEntry(int i, int j) {
		return m_data[i][j];
	}
	/** Set entry in row i and column j. */
	public void setEntry(int i, int j, double value) {
		m_data[i][j] = value;
	}
	/** Add a value to the entry in row i and column j. */
	public void addEntry(int i, int j, double value) {
		m_data[i][j] += value;
	}
	/** Get a copy of all entries. */
	public double[][] getEntries() {
		double[][] data = new double[m_iSize][];
		for (int i=0; i<m_iSize; i++)
			data[i] = m_data[i].clone();
		return data;
	}
	/** Get a copy of a row. */
	public PdVector getRow(int i) {
		return new PdVector(m_data[i]);
	}
	/** Get a copy of a column. */
	public PdVector getColumn(int j) {
		PdVector col = new PdVector(m_iSize);
		for (int i=0; i<m_iSize; i++)
			col.m_data[i] = m_data[i][j];
		return col;
	}
	/** Set a row to the entries of a vector. */
	public void setRow(int i, PdVector row) {
		System.arraycopy(row.m_data, 0, m_data[i], 0, m_jSize);
	}
	/** Set a column to the entries of a vector. */
	public void setColumn(int j, PdVector col) {
		for (int i=0; i<m_iSize; i++)
			m_data[i][j] = col.m_data[i];
	}
	/** Set the columns to the given vectors. */
	public void setColumns(PdVector[] col) {
		for (int j=0; j<col.length; j++)
			setColumn(j, col[j]);
	}
	/** Set this matrix to a copy of the given rows. */
	public void set(double[][] data) {
		if (data == null) {
			PsDebug.warning("missing argument");
			return;
		}
		int jSize = data.length==0 ? 0 : data[0].length;
		setSize(data.length, jSize);
		for (int i=0; i<m_iSize; i++)
			System.arraycopy(data[i], 0, m_data[i], 0, jSize);
	}
	/** Set all entries to a constant value. */
	public void setConstant(double value) {
		for (int i=0; i<m_iSize; i++)
			for (int j=0; j<m_jSize; j++)
				m_data[i][j] = value;
	}
	/** Set to the identity matrix. */
	public void setIdentity() {
		for (int i=0; i<m_iSize; i++)
			for (int j=0; j<m_jSize; j++)
				m_data[i][j] = (i==j) ? 1. : 0.;
	}
	/** Set all diagonal entries to a value, other entries are not changed. */
	public void setDiagonal(double value) {
		for (int i=0; i<Math.min(m_iSize, m_jSize); i++)
			m_data[i][i] = value;
	}
	/** Set the diagonal to the given entries, other entries are not changed. */
	public void setDiagonal(PdVector diag) {
		for (int i=0; i<Math.min(diag.getSize(), Math.min(m_iSize, m_jSize)); i++)
			m_data[i][i] = diag.m_data[i];
	}
	/** Make this matrix a copy of the given matrix. */
	public void copy(PdMatrix m) {
		if (m == null) {
			PsDebug.warning("missing argument");
			return;
		}
		setSize(m.m_iSize, m.m_jSize);
		for (int i=0; i<m_iSize; i++)
			System.arraycopy(m.m_data[i], 0, m_data[i], 0, m_jSize);
	}
	/** Add a matrix entrywise. */
	public void add(PdMatrix m) {
		for (int i=0; i<m_iSize; i++)
			for (int j=0; j<m_jSize; j++)
				m_data[i][j] += m.m_data[i][j];
	}
	/** Set this matrix to the sum a+b. */
	public void add(PdMatrix a, PdMatrix b) {
		setSize(a.m_iSize, a.m_jSize);
		for (int i=0; i<m_iSize; i++)
			for (int j=0; j<m_jSize; j++)
				m_data[i][j] = a.m_data[i][j]+b.m_data[i][j];
	}
	/** Subtract a matrix entrywise. */
	public void sub(PdMatrix m) {
		for (int i=0; i<m_iSize; i++)
			for (int j=0; j<m_jSize; j++)
				m_data[i][j] -= m.m_data[i][j];
	}
	/** Set this matrix to the difference a-b. */
	public void sub(PdMatrix a, PdMatrix b) {
		setSize(a.m_iSize, a.m_jSize);
		for (int i=0; i<m_iSize; i++)
			for (int j=0; j<m_jSize; j++)
				m_data[i][j] = a.m_data[i][j]-b.m_data[i][j];
	}
	/** Multiply all entries with a scalar. */
	public void multScalar(double scalar) {
		for (int i=0; i<m_iSize; i++)
			for (int j=0; j<m_jSize; j++)
				m_data[i][j] *= scalar;
	}
	/** Set this matrix to the matrix m multiplied with a scalar. */
	public void multScalar(PdMatrix m, double scalar) {
		setSize(m.m_iSize, m.m_jSize);
		for (int i=0; i<m_iSize; i++)
			for (int j=0; j<m_jSize; j++)
				m_data[i][j] = scalar*m.m_data[i][j];
	}
	/** Set this matrix to the combination a*m + b*n. */
	public void blend(double a, PdMatrix m, double b, PdMatrix n) {
		setSize(m.m_iSize, m.m_jSize);
		for (int i=0; i<m_iSize; i++)
			for (int j=0; j<m_jSize; j++)
				m_data[i][j] = a*m.m_data[i][j]+b*n.m_data[i][j];
	}
	/** Set this matrix to the barycentric combination b0*m0 + b1*m1 + b2*m2. */
	public void blend(PdBary b, PdMatrix m0, PdMatrix m1, PdMatrix m2) {
		setSize(m0.m_iSize, m0.m_jSize);
		for (int i=0; i<m_iSize; i++)
			for (int j=0; j<m_jSize; j++)
				m_data[i][j] = b.m_data[0]*m0.m_data[i][j]+b.m_data[1]*m1.m_data[i][j]+b.m_data[2]*m2.m_data[i][j];
	}
	/**
	 * Set this matrix to the product a*b. This matrix may be one of the arguments.
	 */
	public void mult(PdMatrix a, PdMatrix b) {
		if (a.m_jSize != b.m_iSize) {
			PsDebug.warning("matrices have incompatible sizes");
			return;
		}
		double[][] res = new double[a.m_iSize][b.m_jSize];
		for (int i=0; i<a.m_iSize; i++)
			for (int k=0; k<a.m_jSize; k++) {
				double aik = a.m_data[i][k];
				if (aik == 0.)
					continue;
				for (int j=0; j<b.m_jSize; j++)
					res[i][j] += aik*b.m_data[k][j];
			}
		m_data = res;
		m_iSize = a.m_iSize;
		m_jSize = b.m_jSize;
	}
	/** Multiply this matrix from the left, this = m*this. */
	public void leftMult(PdMatrix m) {
		mult(m, this);
	}
	/** Multiply the upper left size x size block from the left with the same block of m. */
	public void leftMult(PdMatrix m, int size) {
		double[][] res = new double[size][size];
		for (int i=0; i<size; i++)
			for (int j=0; j<size; j++)
				for (int k=0; k<size; k++)
					res[i][j] += m.m_data[i][k]*m_data[k][j];
		for (int i=0; i<size; i++)
			System.arraycopy(res[i], 0, m_data[i], 0, size);
	}
	/**
	 * Multiply a vector from the left with this matrix, res = this*v.
	 * @return	res, which must be different from v
	 */
	public PdVector leftMultMatrix(PdVector res, PdVector v) {
		if (res == null)
			res = new PdVector(m_iSize);
		else if (res == v) {
			PsDebug.warning("result vector must be different from argument vector");
			return res;
		}
		return res.leftMultMatrix(this, v);
	}
	/** Multiply this matrix from the right, this = this*m. */
	public void rightMult(PdMatrix m) {
		mult(this, m);
	}
	/** Transpose this matrix. */
	public void transpose() {
		transpose(copyNew(this));
	}
	/** Set this matrix to the transpose of m. */
	public void transpose(PdMatrix m) {
		if (m == this) {
			transpose();
			return;
		}
		setSize(m.m_jSize, m.m_iSize);
		for (int i=0; i<m_iSize; i++)
			for (int j=0; j<m_jSize; j++)
				m_data[i][j] = m.m_data[j][i];
	}
	/** Set this matrix to the dyadic product v*v^t. */
	public void adjoint(PdVector v) {
		adjoint(v, v);
	}
	/** Set this matrix to the dyadic product v*w^t. */
	public void adjoint(PdVector v, PdVector w) {
		setSize(v.getSize(), w.getSize());
		for (int i=0; i<m_iSize; i++)
			for (int j=0; j<m_jSize; j++)
				m_data[i][j] = v.m_data[i]*w.m_data[j];
	}
	/**
	 * Determinant of a square matrix, computed by Gauss elimination with
	 * partial pivoting.
	 */
	public double det() {
		if (m_iSize != m_jSize) {
			PsDebug.warning("matrix not square");
			return 0.;
		}
		int n = m_iSize;
		double[][] a = getEntries();
		double det = 1.;
		for (int k=0; k<n; k++) {
			int p = k;
			for (int i=k+1; i<n; i++)
				if (Math.abs(a[i][k]) > Math.abs(a[p][k]))
					p = i;
			if (a[p][k] == 0.)
				return 0.;
			if (p != k) {
				double[] tmp = a[p]; a[p] = a[k]; a[k] = tmp;
				det = -det;
			}
			det *= a[k][k];
			for (int i=k+1; i<n; i++) {
				double f = a[i][k]/a[k][k];
				for (int j=k+1; j<n; j++)
					a[i][j] -= f*a[k][j];
			}
		}
		return det;
	}
	/**
	 * Invert this square matrix.
	 * @return	false if the matrix is singular, then the matrix is not changed
	 */
	public boolean invert() {
		return invert(this);
	}
	/**
	 * Set this matrix to the inverse of the square matrix m, computed by
	 * Gauss-Jordan elimination with partial pivoting.
	 * @return	false if m is singular, then this matrix is not changed
	 */
	public boolean invert(PdMatrix m) {
		if (m.m_iSize != m.m_jSize) {
			PsDebug.warning("matrix not square");
			return false;
		}
		int n = m.m_iSize;
		double[][] a = m.getEntries();
		double[][] inv = new double[n][n];
		for (int i=0; i<n; i++)
			inv[i][i] = 1.;
		for (int k=0; k<n; k++) {
			int p = k;
			for (int i=k+1; i<n; i++)
				if (Math.abs(a[i][k]) > Math.abs(a[p][k]))
					p = i;
			if (a[p][k] == 0.) {
				PsDebug.warning("matrix is singular");
				return false;
			}
			double[] tmp = a[p]; a[p] = a[k]; a[k] = tmp;
			tmp = inv[p]; inv[p] = inv[k]; inv[k] = tmp;
			double piv = a[k][k];
			for (int j=0; j<n; j++) {
				a[k][j] /= piv;
				inv[k][j] /= piv;
			}
			for (int i=0; i<n; i++) {
				if (i == k || a[i][k] == 0.)
					continue;
				double f = a[i][k];
				for (int j=0; j<n; j++) {
					a[i][j] -= f*a[k][j];
					inv[i][j] -= f*inv[k][j];
				}
			}
		}
		m_data = inv;
		m_iSize = n;
		m_jSize = n;
		return true;
	}
	/**
	 * Set this matrix to the inverse of a 4x4 affine matrix m, whose last row
	 * is (0,0,0,1): the upper 3x3 block is inverted and the translation in the
	 * last column is transformed back.
	 * @return	false if the 3x3 block is singular
	 */
	public boolean invert34(PdMatrix m) {
		PdMatrix r = new PdMatrix(3);
		for (int i=0; i<3; i++)
			System.arraycopy(m.m_data[i], 0, r.m_data[i], 0, 3);
		if (!r.invert())
			return false;
		double[] t = new double[] {m.m_data[0][3], m.m_data[1][3], m.m_data[2][3]};
		setSize(4, 4);
		for (int i=0; i<3; i++) {
			System.arraycopy(r.m_data[i], 0, m_data[i], 0, 3);
			m_data[i][3] = -(r.m_data[i][0]*t[0]+r.m_data[i][1]*t[1]+r.m_data[i][2]*t[2]);
			m_data[3][i] = 0.;
		}
		m_data[3][3] = 1.;
		return true;
	}
	/** Return a string with the entries of the matrix. */
	public String toString() {
		StringBuffer strBuf = new StringBuffer(super.toString());
		strBuf.append("\t ******* PdMatrix ***********\n");
		strBuf.append("\t size\t = "+m_iSize+" x "+m_jSize+"\n");
		strBuf.append(toShortString());
		return strBuf.toString();
	}
	/** Return a short string with the rows of the matrix. */
	public String toShortString() {
		StringBuffer strBuf = new StringBuffer();
		for (int i=0; i<m_iSize; i++)
			strBuf.append("\t "+PuData.toString(m_data[i])+"\n");
		return strBuf.toString();
	}
}
