package dev6.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnBandEigenSolver;
import jvx.numeric.PnLanczos;
import jvx.numeric.PnSparseMatrix;

/**
* The PnBandEigenSolverMumps class implements the band by band Lanczos method using the PnMumpsSolver factorization.
* @see PnBandEigenSolver
* @see PnMumpsSolver
*/


public class PnBandEigenSolverMumps extends PnBandEigenSolver implements PnLanczos.PnMatrixVectorProductIf {
	
	/**
	 * Sparse matrix of the system.
	 */
	protected PnSparseMatrix m_matrix;
	
	/**
	 * Handle to MUMPS factorization.
	 */
	protected long m_factorization = PnMumpsSolver.NULL;
		
	/**
	 * Constructor
	 */
	public PnBandEigenSolverMumps() {
		setName("band-by-band MUMPS");
		// init() runs only for this exact class, so a subclass can call it itself once its own
		// constructor has set its fields.
		if (getClass() == PnBandEigenSolverMumps.class) {
			init();
		}
	}
	
	
	/**
	 * Creates a PnLanczos object.
	 */
	protected PnLanczos getLanczos() {
		return new PnLanczos(this);
	}
	
	
	/**
	 * Subtracts shift from every stored diagonal entry in place, turning A into A - shift*I; for
	 * example, a diagonal value of 4 with shift 1.5 becomes 2.5. A row with no stored diagonal
	 * entry is left unchanged.
	 */
	protected void shiftSpectrum(double shift) {
		PdVector entries[] = m_matrix.getEntries();
		for (int i=0; i<m_matrix.getNumRows(); i++) {
			PiVector colList = m_matrix.getColIndices(i);
			for (int j=0; j<colList.getSize(); j++) {
				if (colList.m_data[j]==i) {
					entries[i].m_data[j] -= shift;
				}
			}
		}
		destroy(); // redo factorization next time we need one
	}
		
	public void init() {
		super.init();
	}

	/**
	 * Frees the native handle and resets it to NULL, so calling this again does nothing and the
	 * next run() factorizes again.
	 */
	protected void destroy() {
		if (m_factorization != PnMumpsSolver.NULL) {
			try {
				PnMumpsSolver.free(m_factorization);
			} catch (Exception e) {
				PsDebug.error("Error freeing memory in MUMPS: " + e.getMessage());
			}
			// Reset even when free threw, so the same handle is never freed twice.
			m_factorization = PnMumpsSolver.NULL;
		}
	}
	
	
	public int getDimension() {
		return m_matrix.getNumRows();
	}
	
	/**
     * Solves the system A.w=v with the internal matrix A, factorizing it
     * on first use, and returns the solution w.
     */
    public PdVector run(PdVector v) {
        // The factorization is cached until destroy(), so the matrix must only be changed through
        // shiftSpectrum between solves.
        if (m_factorization == PnMumpsSolver.NULL) {
	        try {
				m_factorization = PnMumpsSolver.factor(m_matrix, PnMumpsSolver.Type.GENERAL_SYMMETRIC);
			} catch (Exception e) {
				PsDebug.error("Unable to factorize matrix with Mumps.", e);
			}
	        if (m_factorization == PnMumpsSolver.NULL) {
				throw new IllegalStateException("Unable to factorize matrix with Mumps.");
			}
        }

        PdVector w = new PdVector(v.getSize());
        try {
			PnMumpsSolver.solve(m_factorization, w, v);
		} catch (Exception e) {
			PsDebug.error("Unable to solve linear system using Mumps.", e);
			throw new IllegalStateException("Unable to solve linear system using Mumps.", e);
		}
		return w;
    }
	
	
	public Object getMatrix() {
		return m_matrix;
	}
	
	public void	setMatrix(Object matrix) {
		m_matrix = (PnSparseMatrix)matrix;
	}
	
	
	public boolean isAvailable() {
		return PnMumpsSolver.isAvailable();
	}
	
	
	public int getInputType() {
		return 1;
	}
	

}
