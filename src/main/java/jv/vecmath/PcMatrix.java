package jv.vecmath;

import jv.number.PuComplex;
import jv.object.PsDebug;

/**
 * Dense matrix of complex numbers with m_iSize rows and m_jSize columns. The
 * entries are public in m_data[row][column]; entries not yet assigned are null.
 */
public class PcMatrix {

	/** Entries of the matrix, m_data[i][j] is the entry in row i and column j. */
	public PuComplex[][]	m_data;
	/** Number of rows. */
	protected int			m_iSize;
	/** Number of columns. */
	protected int			m_jSize;

	/** Constructor of a square matrix with null entries. */
	public PcMatrix(int size) {
		this(size, size);
	}
	/** Constructor of a matrix with iSize rows and jSize columns and null entries. */
	public PcMatrix(int iSize, int jSize) {
		setSize(iSize, jSize);
	}

	/** Get number of rows. */
	public int getISize() { return m_iSize; }

	/** Set number of rows and columns, keeping the common entries. */
	public void setSize(int iSize, int jSize) {
		if (m_data != null && m_iSize == iSize && m_jSize == jSize)
			return;
		PuComplex[][] data = new PuComplex[iSize][jSize];
		if (m_data != null) {
			for (int i=0; i<Math.min(iSize, m_iSize); i++)
				System.arraycopy(m_data[i], 0, data[i], 0, Math.min(jSize, m_jSize));
		}
		m_data = data;
		m_iSize = iSize;
		m_jSize = jSize;
	}

	/**
	 * Set this matrix to the product a*b, this must be different from a and b.
	 * The entries of this matrix are reused.
	 */
	public void mult(PcMatrix a, PcMatrix b) {
		if (a.m_jSize != b.m_iSize) {
			PsDebug.warning("matrices have incompatible sizes");
			return;
		}
		setSize(a.m_iSize, b.m_jSize);
		PuComplex prod = new PuComplex();
		for (int i=0; i<m_iSize; i++)
			for (int j=0; j<m_jSize; j++) {
				if (m_data[i][j] == null)
					m_data[i][j] = new PuComplex();
				PuComplex sum = m_data[i][j].set(0., 0.);
				for (int k=0; k<a.m_jSize; k++)
					sum.add(prod.copy(a.m_data[i][k]).mult(b.m_data[k][j]));
			}
	}
}
