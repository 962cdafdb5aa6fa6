package jv.vecmath;

/**
 * Interface of matrices of doubles, implemented by the dense PdMatrix and by
 * sparse matrices.
 */
public interface PdMatrixIf {

	/** Get number of rows. */
	int getNumRows();

	/** Get number of columns. */
	int getNumCols();

	/** Get entry in row i and column j. */
	double getEntry(int i, int j);

	/** Set entry in row i and column j. */
	void setEntry(int i, int j, double value);
}
