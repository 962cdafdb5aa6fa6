package devEZ.tools;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

public class NumericMatrix {
	/**
	 * Solves a square linear system of equations, A*x=b, via a QR decomposition and a back substitution.
	 * Is only applicable to square matrices which are a priori invertible.
	 * @param matrixA
	 * @param vectorB
	 * @return x
	 */
	public static PdMatrix solveLSEviaQRDecompHouseholder(PdMatrix matrixA, PdVector vectorB) {
		// Both inputs are copied because leftMultMatrix below overwrites cVector, so the caller's
		// matrix and vector stay unchanged.
		PdMatrix cMatrix = PdMatrix.copyNew(matrixA);
		PdVector cVector = PdVector.copyNew(vectorB);
		PdMatrix[] qrDecomp = NumericMatrix.qrDecompHouseholder(cMatrix);
		
		PdMatrix x = new PdMatrix(qrDecomp[1].getJSize(),1);
		// Q is null for a 1x1 matrix, where no reflection is built; Q is then the identity and b
		// needs no transform.
		if (qrDecomp[0] != null) {
			// Q is orthogonal, so Q^T*b turns A*x=b into the triangular system R*x=Q^T*b.
			qrDecomp[0].transpose();
			cVector.leftMultMatrix(qrDecomp[0]);
		}
		//back substitution with R, starting at the last row
		for (int i = qrDecomp[1].getISize()-1; i >= 0; i--) {
			double val = cVector.getEntry(i);
			// Sums over the already solved columns i+1..n-1, counted from the right; for n=3, i=0
			// uses columns 2 and then 1.
			for (int j = 0; j < qrDecomp[1].getISize()-1-i; j++) {
				val -= qrDecomp[1].getEntry(i, qrDecomp[1].getJSize()-1-j) * x.getEntry(x.getISize()-1-j,0);
			}
			// A zero diagonal entry of R (singular A) gives infinity or NaN here, not an
			// exception.
			val /= qrDecomp[1].getEntry(i,i);
			x.setEntry(i, 0, val);
		}
		return x;
	}
	/**
	 * Computes a QR decomposition via Householder transformations.
	 * @param matrixA is the matrix of which a QR decomposition is asked for
	 * @return {Q,R}
	 */
	public static PdMatrix[] qrDecompHouseholder(PdMatrix matrixA) {
		PdMatrix cMatrix = PdMatrix.copyNew(matrixA);
		int size = cMatrix.getJSize();
		//last transformation is identity
		PdMatrix[] qrDecomp = new PdMatrix[size-1];
		PdVector vector;

		for (int t = 0; t < size-1; t++) {
			//take column t as relevant vector
			vector = cMatrix.getColumn(t);
			//set all vector entries before diagonal entry zero
			for (int e = 0; e < t; e++) {
				vector.setEntry(e, 0);
			}
			qrDecomp[t] = buildHouseholderMatrix(t, vector);
			// After step t, cMatrix = P_t*...*P_0*A, with zeros below the diagonal in columns
			// 0..t.
			cMatrix.leftMult(qrDecomp[t]);
		}
		//fill Q matrix from right
		for (int i = 1; i < size-1; i++) {
			qrDecomp[0].rightMult(qrDecomp[i]);
		}

		PdMatrix[] temp = new PdMatrix[2];
		if (qrDecomp.length != 0) temp[0] = PdMatrix.copyNew(qrDecomp[0]);
		temp[1] = new PdMatrix(cMatrix.getJSize());
		//clean R-matrix entries below diagonal
		for (int i = 1; i < temp[1].getISize(); i++) {
			for (int j = 0; j < i; j++) {
				cMatrix.setEntry(i, j, 0);
			}
		}
		for (int i = 0; i < cMatrix.getJSize(); i++) {
			temp[1].setRow(i, cMatrix.getRow(i));
		}
		return temp;
		
	}

	/**
	 * builds matrix which householder-transforms vector to a multiple of unit vector
	 * @param index
	 * @param vector
	 * @return
	 */
	private static PdMatrix buildHouseholderMatrix(int index, PdVector vector) {
		PdVector unitVector = new PdVector(vector.getSize());
		unitVector.setEntry(index, 1);
		//Vector u is argument of transformation
		unitVector.multScalar(getSign(index, vector)*vector.length());
		PdMatrix u = new PdMatrix(vector.getSize(),1);
		u.setColumn(0, PdVector.addNew(vector, unitVector));
		//store transpose of u
		PdMatrix uT = new PdMatrix(1,vector.getSize());
		uT.setRow(0, u.getColumn(0));
		//P = I - 2(uuT)/uTu
		PdMatrix p = new PdMatrix(vector.getSize());
		for (int i = 0; i < vector.getSize(); i++) {
			p.setEntry(i, i, 1);
		}
		PdMatrix temp = new PdMatrix(vector.getSize());
		temp.mult(u, uT);
		PdMatrix uTu = new PdMatrix(1);
		uTu.mult(uT, u);
		// u, and so uTu, is zero only when v=0;
		// this line then divides by zero.
		temp.multScalar(-2/uTu.getEntry(0, 0));
		p.add(temp);
		return p;
	}
	
	/**
	 * returns sign of element
	 * @param entry
	 * @param vector
	 * @return
	 */
	private static int getSign(int entry, PdVector vector) {
		// Zero counts as positive.
		if (vector.getEntry(entry) < 0) {
			return -1;
		}
		else return 1;
	}
	
	/**
	 * returns the inverse of an invertible matrix via QR-Decomposition
	 * @param matrix
	 * @return matrix^-1
	 */
	public static PdMatrix invertMatrix(PdMatrix matrix) {
		PdMatrix[] qrDecomp = NumericMatrix.qrDecompHouseholder(matrix);
		//matrix of size n x n
		PdMatrix rInverse = new PdMatrix(qrDecomp[1].getISize());
		// Q^T is Q^-1, so A^-1 = R^-1*Q^T. A 1x1 input has no Q and fails here.
		qrDecomp[0].transpose();
		//set diagonal entries accordingly
		for (int i = 0; i < qrDecomp[0].getISize(); i++) {
			rInverse.setEntry(i, i, 1/qrDecomp[1].getEntry(i, i));
		}
		//calculate off-diagonal entries of R^(-1)
		for (int j = qrDecomp[1].getJSize()-1; j >= 1; j--) { //col-wise
			for (int i = j-1; i >= 0; i--) { //row-wise
				double val = 0;
				for (int k = qrDecomp[1].getISize()-1; k >= i; k--) {
					val -= rInverse.getEntry(k, j) * qrDecomp[1].getEntry(i, k);
				}
				val /= qrDecomp[1].getEntry(i,i);
				rInverse.setEntry(i, j, val);
			}
		}
		// Overwrites Q^T with R^-1*Q^T, the returned inverse.
		qrDecomp[0].leftMult(rInverse);
		return qrDecomp[0];
	}

	/**
	 * rounds the entries of a matrix in place to n decimal places
	 * @param t matrix
	 * @param n number of digits to round to
	 */
	public static void roundEntries(PdMatrix t, int n) {
		for (int i = 0; i < t.getISize(); i++) {
			for (int j = 0; j < t.getJSize(); j++) {
				// Example n=2: 3.14159 becomes round(314.159)=314, then 3.14. Math.round rounds
				// halves upward, so -0.125 gives -0.12.
				t.setEntry(i, j, (Math.round(t.getEntry(i, j)*Math.pow(10, n)))/(Math.pow(10, n)));
			}
		}
	}

	/**
	 * rounds the entries of a vector in place to n decimal places
	 * @param t vector
	 * @param n number of digits to round to
	 */
	public static void roundEntries(PdVector t, int n) {
		for (int i = 0; i < t.getSize(); i++) {
			t.setEntry(i, (Math.round(t.getEntry(i)*Math.pow(10, n)))/(Math.pow(10, n)));
		}
	}

	/**
	 * returns the l0-norm of a PdVector, i.e. number of non-vanishing entries
	 * @param v
	 * @return l0 norm
	 */
	public static int getL0Norm(PdVector v) {
		int c = 0;
		// NaN counts as non-zero; -0.0 does not.
		for (double i : v.m_data) {
			if (i != 0) {
				c++;
			}
		}
		return c;
	}
}
