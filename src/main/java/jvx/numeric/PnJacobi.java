package jvx.numeric;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Jacobi eigenvalue method for symmetric matrices. The matrix is diagonalized by a sequence
 * of plane rotations, swept cyclically over all off-diagonal entries, until the off-diagonal
 * part has vanished relative to the matrix norm. The product of the rotations holds the eigenvectors.
 * <p>
 * The eigenvalues are returned in the order of the diagonal, that is, unsorted. A running
 * computation can be aborted from another thread with setInterrupted(true).
 *
 * @see PnJacobi_IP
 */
public class PnJacobi extends PsObject {
	/** Maximal number of sweeps over all off-diagonal entries. */
	public static final int MAX_SWEEPS = 50;
	/** Relative accuracy of the off-diagonal part in double precision. */
	protected static final double EPS_DOUBLE = 1.e-12;
	/** Relative accuracy of the off-diagonal part in single precision. */
	protected static final double EPS_FLOAT = 1.e-6;
	/** Flag set from outside to abort a running computation. */
	protected static volatile boolean m_bInterrupted = false;
	/** Compute in double instead of single precision. */
	protected boolean m_bDoublePrecision;

	/** Constructor. */
	public PnJacobi() {
		super();
		if (getClass() == PnJacobi.class)
			init();
	}

	/** Initialize with double precision. */
	public void init() {
		super.init();
		m_bDoublePrecision = true;
	}

	/** Check whether the computation runs in double precision. */
	public boolean isDoublePrecision() {
		return m_bDoublePrecision;
	}

	/** Set whether the computation runs in double or single precision. */
	public void setDoublePrecision(boolean flag) {
		m_bDoublePrecision = flag;
	}

	/** Check whether the last computation was aborted. */
	public static boolean isInterrupted() {
		return m_bInterrupted;
	}

	/**
	 * Set interrupt flag. A running computation stops after the current rotation if set to true.
	 * The flag stays set until it is cleared with setInterrupted(false).
	 */
	public static void setInterrupted(boolean flag) {
		m_bInterrupted = flag;
	}

	/**
	 * Compute eigenvalues and eigenvectors of the upper left n x n block of a symmetric matrix
	 * in double precision. The matrix itself is not changed.
	 * @param	mat		symmetric matrix, only the upper left n x n block is used.
	 * @param	n		size of the block.
	 * @param	eValue	on return holds the n eigenvalues, unsorted.
	 * @param	eVector	on return eVector[i] holds the normalized eigenvector of eValue[i]; array of n vectors of size n.
	 * @return	number of sweeps, or -1 if interrupted.
	 */
	public static int computeEigenvectors(PdMatrix mat, int n, PdVector eValue, PdVector[] eVector) {
		return compute(mat, n, eValue, eVector, false);
	}

	/**
	 * Compute eigenvalues and eigenvectors as computeEigenvectors, but in single precision, i.e.
	 * with all intermediate values rounded to float and a coarser accuracy.
	 * @return	number of sweeps, or -1 if interrupted.
	 */
	public static int fcomputeEigenvectors(PdMatrix mat, int n, PdVector eValue, PdVector[] eVector) {
		return compute(mat, n, eValue, eVector, true);
	}

	private static int compute(PdMatrix mat, int n, PdVector eValue, PdVector[] eVector, boolean bFloat) {
		if (eValue.getSize() < n)
			eValue.setSize(n);
		// Work on a symmetrized copy, and start with the identity as product of rotations.
		double[][] a = new double[n][n];
		double[][] v = new double[n][n];
		double norm = 0.;
		for (int i=0; i<n; i++) {
			for (int j=0; j<n; j++) {
				a[i][j] = round(0.5*(mat.m_data[i][j]+mat.m_data[j][i]), bFloat);
				norm += a[i][j]*a[i][j];
			}
			v[i][i] = 1.;
		}
		double eps = bFloat ? EPS_FLOAT : EPS_DOUBLE;
		int sweep = 0;
		for (; sweep<MAX_SWEEPS; sweep++) {
			double off = 0.;
			for (int p=0; p<n; p++)
				for (int q=p+1; q<n; q++)
					off += a[p][q]*a[p][q];
			if (off <= eps*eps*norm)
				break;
			for (int p=0; p<n; p++) {
				for (int q=p+1; q<n; q++) {
					if (m_bInterrupted)
						return -1;
					if (a[p][q] == 0.)
						continue;
					// Rotation by angle with cot(2 angle) = theta which annihilates a[p][q].
					double theta = (a[q][q]-a[p][p])/(2.*a[p][q]);
					double t = 1./(Math.abs(theta)+Math.sqrt(theta*theta+1.));
					if (theta < 0.)
						t = -t;
					double c = 1./Math.sqrt(t*t+1.);
					double s = t*c;
					for (int k=0; k<n; k++) {
						double akp = a[k][p], akq = a[k][q];
						a[k][p] = round(c*akp-s*akq, bFloat);
						a[k][q] = round(s*akp+c*akq, bFloat);
					}
					for (int k=0; k<n; k++) {
						double apk = a[p][k], aqk = a[q][k];
						a[p][k] = round(c*apk-s*aqk, bFloat);
						a[q][k] = round(s*apk+c*aqk, bFloat);
					}
					a[p][q] = a[q][p] = 0.;
					for (int k=0; k<n; k++) {
						double vkp = v[k][p], vkq = v[k][q];
						v[k][p] = round(c*vkp-s*vkq, bFloat);
						v[k][q] = round(s*vkp+c*vkq, bFloat);
					}
				}
			}
		}
		if (sweep == MAX_SWEEPS)
			PsDebug.warning("no convergence after "+MAX_SWEEPS+" sweeps");
		for (int i=0; i<n; i++) {
			eValue.m_data[i] = a[i][i];
			if (eVector[i].getSize() < n)
				eVector[i].setSize(n);
			for (int k=0; k<n; k++)
				eVector[i].m_data[k] = v[k][i];
		}
		return sweep;
	}

	private static double round(double x, boolean bFloat) {
		return bFloat ? (float)x : x;
	}

	/** Print the first n eigenvalues. */
	public static void printEigenvalues(int n, PdVector eValue) {
		StringBuffer buf = new StringBuffer("Eigenvalues:\n");
		for (int i=0; i<n; i++)
			buf.append("\t"+i+": "+eValue.m_data[i]+"\n");
		PsDebug.message(buf.toString());
	}

	/** Print the first n eigenvalues each with its eigenvector. */
	public static void printEigenvectors(int n, PdVector eValue, PdVector[] eVector) {
		StringBuffer buf = new StringBuffer("Eigenvalues and eigenvectors:\n");
		for (int i=0; i<n; i++) {
			buf.append("\t"+i+": "+eValue.m_data[i]+"\t(");
			for (int k=0; k<eVector[i].getSize(); k++)
				buf.append((k==0 ? "" : ", ")+eVector[i].m_data[k]);
			buf.append(")\n");
		}
		PsDebug.message(buf.toString());
	}
}
