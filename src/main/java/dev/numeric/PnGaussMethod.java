package dev.numeric;

import jv.object.PsDebug;
import jv.vecmath.PbVector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Gaussian elimination with partial pivoting on a copy of the matrix, followed by back
 * substitution. Rank-deficient systems are handled by tagging free variables.
 */
public class PnGaussMethod {

	private PdMatrix m_matrix;
	private PdVector m_rhs;
	/**
	 * Entry j is true when column j has no pivot above eps.
	 */
	private PbVector m_freeVars;
	/** Number of non zero diagonal entries in result.
	*/
	private int m_numNonzeroRows;

	/** Compute the triagonal matrix using the Gauss method.<br>
	 */
	public void makeTriagonal(PdMatrix matrix) {
		makeTriangular(matrix, 0.);
	}

	/** Compute the triagonal matrix using the Gauss method.<br>
	 * Uses a precision of 0.
	 */
	public void makeTriangular(PdMatrix matrix) {
		makeTriangular(matrix, 0.);
	}

	/** Compute the triangular matrix and the rhs using the Gauss method.<br>
	 */
	public void makeTriangular(PdMatrix matrix, PdVector rhs) {
		makeTriangular(matrix, rhs, 0.);
	}

	/** Compute the triagonal matrix using the Gauss method.
	 */
	public void makeTriagonal(PdMatrix matrix, double eps) {
		makeTriangular(matrix, null, eps);
	}

	/** Compute the triangular matrix using the Gauss method.
	 */
	public void makeTriangular(PdMatrix matrix, double eps) {
		makeTriangular(matrix, null, eps);
	}

	/** Compute the triangular matrix using the Gauss method.
	 */
	public void makeTriangular(PdMatrix matrix, PdVector rhs, double eps) {
		int numRows = matrix.getNumRows();
		int numCols = matrix.getNumCols();
		m_matrix = new PdMatrix(numRows, numCols);
		// Make some deep copies to have the original data remain unchanged.
		m_matrix.copy(matrix);
		m_freeVars = new PbVector(numCols);
		// Copy or init rhs if not available.
		if (rhs != null && numRows == rhs.getSize()) {
			m_rhs =	PdVector.copyNew(rhs);
		}
		else {
			// A null rhs, or one whose size differs from the row count, is replaced by zeros.
			m_rhs =	new PdVector(numRows);
		}
		// Forward elimination with partial pivoting.
		int row = 0;
		// Invariant: rows before row hold the pivots found so far, and the columns left of actVar
		// are zero below them.
		for (int actVar=0; actVar<numCols; actVar++) {
			// Search strongest entry in current column.
			int pivot = -1;
			double maxVal = eps;
			for (int candidate=row; candidate<numRows; candidate++) {
				double val = Math.abs(m_matrix.m_data[candidate][actVar]);
				if (val > eps && val > maxVal) {
					pivot = candidate;
					maxVal = val;
				}
			}
			// Check if variable is free and continue.
			if (maxVal<=eps) {
				// Tag variable as free.
				m_freeVars.m_data[actVar] = true;
				continue;
			}
			// Check if current row is not used and swap it with pivot.
			if (row != pivot) {
				// Swap rows, copy right hand side.
				double tmpVal = m_rhs.m_data[row];
				m_rhs.m_data[row] = m_rhs.m_data[pivot];
				m_rhs.m_data[pivot] = tmpVal;
				// Swap rows, copy matrix data.
				for (int j=actVar; j<numCols; j++) {
					// Columns left of actVar are already zero in both rows, so only columns from
					// actVar on are swapped.
					tmpVal = m_matrix.m_data[row][j];
					m_matrix.m_data[row][j] = m_matrix.m_data[pivot][j];
					m_matrix.m_data[pivot][j] = tmpVal;
				}
			}
			// Eliminate entries below pivot.
			for (int target=row+1; target<numRows; target++) {
				double value = m_matrix.m_data[target][actVar];
				m_matrix.m_data[target][actVar] = 0.;
				if (Math.abs(value) <= eps) continue;
				// Combine row with the pivot row in matrix and right hand side.
				for (int j=actVar+1; j<numCols; j++) {
					// Cross-multiplication instead of division: the target row is scaled by the
					// pivot. Values can grow over many steps, and eps is compared against these
					// unscaled values.
					m_matrix.m_data[target][j] = m_matrix.m_data[target][j]*m_matrix.m_data[row][actVar]
						- m_matrix.m_data[row][j]*value;
				}
				m_rhs.m_data[target] = m_rhs.m_data[target]*m_matrix.m_data[row][actVar]
					- m_rhs.m_data[row]*value;
			}
			row ++;
			// Check if last row is already reached.
			if (row >= numRows) {
				// Set remaining undetected (exeptional) free variables.
				for (int j=actVar+1; j<numCols; j++) m_freeVars.m_data[j] = true;
				// Once every row holds a pivot, no later column can get one.
				break;
			}
		}
		// Back substitution uses this count to find the bottom pivot row.
		m_numNonzeroRows = row;
	}

	/** Return the triangular matrix after the Gauss method was called.
	*/
	public PdMatrix getTrigonalMatrix() {
		return m_matrix;
	}

	/** Return the triangular matrix after the Gauss method was called.
	*/
	public PdMatrix getTriangularMatrix() {
		return m_matrix;
	}

	/** Return the free variables after the Gauss method was called.
	*/
	public PbVector getFreeVariables() {
		return m_freeVars;
	}

	/**
	 * Writes the solution into vec. Entries of free variables are not changed, and their given
	 * values enter the substitution of the other variables.
	 */
	public void solveForVector(PdVector vec) {
		if (m_matrix == null) {
			PsDebug.warning("Gauss method not initialized. Call makeTriangular() first.");
			return;
		}
		if (vec.getSize() != m_matrix.getNumCols()) {
			PsDebug.warning("Dimension of vector does not match");
			return;
		}
		int numCols = m_matrix.getNumCols();
		int row = m_numNonzeroRows - 1;
		// Loop from bottom right to top left.
		for (int col=numCols-1; col>=0; col--) {
			// Check if variable is free, then try next empty column.
			if (m_freeVars.m_data[col]) continue;
			// Only take care for non free variables.
			double val = 0.;
			val = -m_rhs.m_data[row];
			// Add contributions of already solved variables.
			for (int k=col+1; k<numCols; k++) {
				val += m_matrix.m_data[row][k] * vec.m_data[k];
			}
			vec.m_data[col] = -val / m_matrix.m_data[row][col];
			row --;
		}
	}
}
