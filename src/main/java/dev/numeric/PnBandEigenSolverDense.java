package dev.numeric;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import jvx.numeric.PnBandEigenSolver;
import jvx.numeric.PnLanczos;

/**
* Eigen solver for dense matrices using the band-wise Lanczos method with
* an LU factorization of the shifted matrix.
* For an introduction to band-by-band Lanczos method with shift-and-invert
* technics for the solver of the general eigenvalue problem, consult the 
* PnLanczos class.
 */
public class PnBandEigenSolverDense extends PnBandEigenSolver 
									implements PnLanczos.PnMatrixVectorProductIf {

	/**
	 * Matrix holder.
	 */
	protected PdMatrix 		m_matrix;

	/**
	 * Factorization holder.
	 */
	protected PnLUFactorization	m_LU;

	/**
	 * Constructor, cares basics.
	 */
	public PnBandEigenSolverDense() {
		setName("band-by-band dense");
		// init runs only for this exact class, so a subclass must call init itself once it is
		// fully constructed.
		if (getClass() == PnBandEigenSolverDense.class)
			init();
	}

	/**
	 * Shift spectrum of A  by subtracting us*I.
	 */
	protected void shiftSpectrum(double us) {
		// Shifts the diagonal in place. This changes the matrix object handed to setMatrix, and
		// repeated calls accumulate. The loop assumes a square matrix.
		for (int i = 0; i < m_matrix.m_data.length; i++) {
			m_matrix.m_data[i][i] -= us;
		}
		// The old factorization belongs to the unshifted matrix. Dropping it forces run to
		// refactor.
		m_LU = null;
	}
			
	/* (non-Javadoc)
	 * @see jvx.numeric.PnBandEigenSolver#getLanczos()
	 */
	protected PnLanczos getLanczos() {
		return new PnLanczos(this);
	}

	////////////////////////////////////////////////////////////////////////
	// Housekeeping
	////////////////////////////////////////////////////////////////////////

	/**
	 * Initializes the solver.
	 * It is auto invoked by the constructor and should not be invoked by the user.
	 */
	public void init() {
		super.init();
	}

	/**
	 * Nothing to release for dense matrices.
	 */
	protected void destroy() {
	}
	
	////////////////////////////////////////////////////////////////////////
	// PnMatrixVectorProductIf 
	////////////////////////////////////////////////////////////////////////

	public int getDimension() {
		return m_matrix.getSize();
	}

	public PdVector run(PdVector v) {
		if (m_LU == null)
			m_LU = new PnLUFactorization((PdMatrix) m_matrix.clone());

		// This is solution of linear system for Lanczos:
		PdVector w = new PdVector(v.getSize());
		// Shift-and-invert: w solves (A - us*I) w = v, so Lanczos sees the inverse of the shifted
		// matrix.
		m_LU.solve(w, v);
		return w;
	}

	public Object getMatrix() {
		return m_matrix;
	}

	public void setMatrix(Object matrix) {
		m_matrix = (PdMatrix) matrix;
	}

	public boolean isAvailable() {
		return true;
	}

	public int getInputType() {
		// 0 marks dense PdMatrix input. The sparse solvers return 1.
		return 0;
	}
}
