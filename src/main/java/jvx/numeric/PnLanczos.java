package jvx.numeric;

import java.util.Random;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

/**
 * Apply the Lanczos method to compute selected eigenpairs of a Matrix.
 */
public class PnLanczos {

	protected PnMatrixVectorProductIf m_multiply;
	/**
	 * Vectors of the Vi  Index system in which tridiagonal matrix T is formed.
	 */
	protected PdVector[] m_lanczosVectors;

	/**
	 * run() must return a fresh vector, not an alias of its input. tridiagonalize changes the
	 * result in place and keeps it as the next Lanczos vector.
	 */
	public interface PnMatrixVectorProductIf {

		public PdVector run(PdVector U);

		public int getDimension();
	};

	public PnLanczos(PnMatrixVectorProductIf product) {
		m_multiply = product;
	}

	/**
	 * Compute the tridiagonal matrix T of the Lanczos iteration, with underlying base Vi.
	 *
	 * The diagonal entries are stored in Av, the off-diagonal entries in beta.
	 * Both vectors must have at least size number.
	 */
	// Each new Lanczos vector is orthogonalized against all previous ones.
	public void tridiagonalize(PdVector Av, PdVector beta, int number ) {

		m_lanczosVectors = new PdVector[number];
		for(int i = 0; i < number; i++)
			m_lanczosVectors[i] = new PdVector(m_multiply.getDimension());

		// get starting vector
		PdVector Vi = new PdVector(m_multiply.getDimension());

		// A fixed seed makes the start vector, and so the computed eigenpairs, the same on every
		// run.
		Random r = new Random(34687);

		for(int i=0;i<Vi.m_data.length;i++)
			Vi.m_data[i] = r.nextDouble();

		Vi.normalize();
		m_lanczosVectors[0] = Vi;

		PdVector w;
		double alpha;
		double[] Av_data = Av.m_data;
		double[] beta_data = beta.m_data;

		int j,k;
		for(j=0; j<number; j++) {
			w = m_multiply.run(m_lanczosVectors[j]);

			if(j>0) { // subtract beta_j * V_j-1 from w
				// This is the three-term recurrence: w = A*V_j - beta_{j-1} V_{j-1}.
				w.blendBase(w, -beta_data[j-1], m_lanczosVectors[j-1] );
			}

			alpha = PdVector.dot(w,m_lanczosVectors[j]);
			Av_data[j] = alpha;

			// The last step stores only alpha, so beta holds number-1 valid entries.
			if(j == number - 1)
				break;

			w.blendBase(w, -alpha, m_lanczosVectors[j]);
			beta_data[j] = w.length();

			// If w vanishes (an invariant Krylov subspace), beta is 0 and the iteration continues
			// with a fresh random vector, made orthogonal to the previous ones below.
			if(beta_data[j] == 0.) {
				for(int i=0;i<w.m_data.length;i++)
					w.m_data[i] = r.nextDouble();
			} else
				w.multScalar(1./beta_data[j]);

			// orthogonalize w  with respect to all previous Lanczos vectors
			//-------------------------------------------------

			for(k=0;k<j+1;k++) {
				// Full reorthogonalization counters the loss of orthogonality that the plain
				// recurrence suffers in floating point.
				w.orthogonalize(m_lanczosVectors[k]);
			}

			w.normalize();
			m_lanczosVectors[j+1] = w;
		}
	}

	// map an eigenvector of the tridiagonal matrix back to the original space
	public PdVector getRitzVector(PdVector v) {
		// The result is u = sum_j v_j * V_j. v must not be longer than the number of stored
		// Lanczos vectors.
		PdVector u = new PdVector(m_multiply.getDimension());
		for(int i=0;i<u.m_data.length;i++)
			for(int j=0;j<v.m_data.length;j++)
				u.m_data[i] += v.m_data[j] * m_lanczosVectors[j].m_data[i];

		return u;
	}

	/**
	 * Compute Eigenpairs with a Krylov subspace of dimension 3*<number>.
	 * Eigenvalues are stored into U[0] ... U[<number> - 1], eigenvectors into vectors[0] ... vectors[<number> - 1].
	 * Note that parts of <U> might remain unchanged if unused, or just present in the array.
	 *
	 * Arguments:
	 * 		U (in-out): Computed eigenvalues.
	 * 		vectors (in-out): Computed eigenvectors.
	 * 		number (in): Number of eigenpairs to be computed.
	 */
	public void computeEigenpairs(PdVector U, PdVector[] vectors, int number) {
		// The default subspace is three times the request, e.g. 4 eigenpairs use a Krylov
		// dimension of 12.
		computeEigenpairs(U, vectors, number, 0, 3*number);
	}


	/**
	 * Compute Eigenpairs
	 * If <offset> is zero, eigenvalues are stored into U[0] ... U[<number> - 1], eigenvectors into vectors[0] ... vectors[<number> - 1].
	 * If <offset> is non-zero (say <offset> = 3), eigenvalues are stored into U[3] ... U[<number> + 2], eigenvectors into vectors[3] ... vectors[<number> + 2].
	 * Note that parts of <U> might remain unchanged if unused, or just present in the array.
	 * <krylovdim> is the dimension of the Krylov subspace. Should be some multiple of <number>.
	 *
	 * Arguments:
	 * 		U (in-out): Computed eigenvalues.
	 * 		vectors (in-out): Computed eigenvectors.
	 * 		number (in): Number of eigenpairs to be computed.
	 * 		offset (in): Offset index in U and vectors;
	 * 		krylovdim (in): Dimension of the Krylov subspace.
	 */
	public void computeEigenpairs(PdVector U, PdVector[] vectors, int number, int offset, int krylovdim) {

		// U is grown if needed, but vectors is not: it must already have at least number+offset
		// slots.
		if(U.getSize() < number + offset)
			U.setSize(number + offset);

		// lets not allow krylovspaces of dimension bigger than matrix dimension to avoid boundschecking later on
		if(krylovdim > m_multiply.getDimension())
			krylovdim = m_multiply.getDimension();

		PdVector alpha = new PdVector(krylovdim);
		PdVector beta = new PdVector(krylovdim);

		tridiagonalize(alpha, beta, krylovdim);
		PdMatrix T = new PdMatrix(krylovdim);
		// T is symmetric tridiagonal, with alpha on the diagonal and beta beside it.
		T.m_data[0][0] = alpha.m_data[0];
		for(int i = 1; i<krylovdim;i++){
			T.m_data[i][i] = alpha.m_data[i];
			T.m_data[i][i-1] = T.m_data[i-1][i] = beta.m_data[i-1];
		}

		PdVector Tval = new PdVector(krylovdim);
		PdVector[] Tvec = new PdVector[krylovdim];
		for(int i=0;i<Tvec.length;i++)
			Tvec[i] = new PdVector(krylovdim);

		PnJacobi.computeEigenvectors(T, krylovdim, Tval, Tvec);

		int[] inds = new int[krylovdim];

		// inds lists indices by ascending magnitude, so the largest come last.
		sortByMagnitude(Tval, inds);

		for(int i = 0; i<number ;i++) {
			int j = inds[krylovdim - 1 - i]; // index of the eigenvalue with the i'th largest magnitude
			U.m_data[i + offset] = Tval.m_data[j];
			vectors[i + offset] = getRitzVector(Tvec[j]);

		}

	}

	/**
	 * This ranks by absolute value. For example, {3,-5,1} gives inds {2,0,1}, and the largest
	 * magnitude is index 1 (-5).
	 */
	protected static void sortByMagnitude(PdVector U, int[] inds) {

		PdVector Absu = (PdVector)U.clone();
		for(int i = 0; i < U.getSize(); i++)	// sort eigenvalues by absolute value
			if(Absu.m_data[i] < 0.)
				Absu.m_data[i] = -Absu.m_data[i];

		PuMath.heapsort(U.getSize(),Absu.m_data,inds);
	}

}
