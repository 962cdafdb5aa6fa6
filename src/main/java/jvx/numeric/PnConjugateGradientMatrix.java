package jvx.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

/* Conjugate Gradient Method:
 * 
 */
public class PnConjugateGradientMatrix {
	/** Actually used Preconditioner */
	protected PnPreconditioner m_prec;

	protected PdVector m_p;
	protected PdVector m_q;
	protected PdVector m_r;
	protected int m_size;
	protected int m_iter;
	protected double m_err;
	/**
	 * m_itol 1 to 3 selects the L2 norm of the residual, 4 the maximum norm; see getResidualNorm.
	 */
	protected int m_itol = 1, m_itmax = 10000;
	protected double m_tol = 1.e-10;
	/**
	 * Components per unknown; work vectors hold m_size*m_dim values.
	 */
	protected int m_dim = 1;

	// Constructor. //
	public PnConjugateGradientMatrix() {
		m_p = new PdVector();
		m_q = new PdVector();
		m_r = new PdVector();
	}

	// --------------------------------------------------------------------------------------------
	// methods for on-line adjusting of iteration parameters
	// --------------------------------------------------------------------------------------------

	public boolean converged(){
		// Uses the residual left by the most recent solve.
		m_err=getResidualNorm();
		if (m_err<m_tol)
			return true;
		else return false;
	}

	public void setPreconditioner(PnPreconditioner prec){
		m_prec=prec;
	}

	public PnPreconditioner getPreconditioner(){
		return m_prec;
	}

	/**
	 * Return the value of the expected error after replying. 
	 */
	public double getActualEstimatedError(){
		return m_err;
	}

	/**
	 * Return the value of iterations taken during last call to CG.
	 */
	public int getActualNumOfTakenIterations(){
		return m_iter;
	}
	
	
	/**
	 * Set the value of iterations for replying. The value will be taken 
	 * into account when reaching the stopping criteria.
	 */
	public void setMaxNumIterations(int itmax){
		m_itmax=itmax;
	}
	

	/**
	 * Return the value of iterations for replying.
	 */
	public int getMaxNumIterations(){
		return m_itmax;
	}
	/**
	 * Set the tolerance for replying.
	 */
	public void setTolerance(double tol){
		m_tol=tol;
	}


	/**
	 * Return the tolerance value for replying.
	 */
	public double getTolerance(){
		return m_tol;
	}

	/**
	 * Set the dimensionof the right hand side. Default: 1; 
	 * @param dim The value of the desired dimension.
	 */
	public void setDimension(int dim){
		m_dim = dim;
		
	}

	/**
	 * Return the actually set dimension of the right hand side.
	 * @return The value of the dimension of the right hand side vector
	 */
	public int getDimension(){
		return m_dim;
	}
	
	
	/**
	 * Set the convergence test methods.
	 * @param aTest The value for desired convergence test method. Possible
	 *              values:<br>
	 *              1 to 3 ... L-two norm of the residual<br>
	 *              4 ... maximum norm of the residual<br>
	 */
	public void setConvergenceTest(int aTest){
		// An out-of-range value keeps the previous test.
		if (aTest > 4 || aTest < 1){
			PsDebug.warning("Cannot set convergence test method, desired method is unknown.");
		}else{
			m_itol = aTest;
		}
	}
	/**
	 * Get the convergence test method.
	 */
	public double getConvergenceTest(){
		return m_itol;
	}
	// Private methods. //
	
	
	/**
	 * Set the internal size of the problem in order to allocate the data vectors.<br>
	 * The size is stored and temporary vectors of length aSize*dimension are
	 * allocated internally.
	 * @param aSize the new size to be set for further calculations
	 */
	protected void setSize(int aSize) {
		m_size = aSize;
		// solve calls this when the matrix size or m_dim changes.
		m_p.setSize(aSize * m_dim);
		m_q.setSize(aSize * m_dim);
		m_r.setSize(aSize * m_dim);
	}
	/**
	 * Updates the preconditioner with a new sparse Matrix.<br>
	 * If no preconditioner exists yet, a new one is created.
	 * @param smat the new sparse matrix to set up and to init a preconditioner.
	 */
	public void updatePreconditioner(PnSparseMatrix smat){
		if (smat == null){
			PsDebug.warning("Sparse matrix is null");
			return;
		}		
		if (m_prec == null)
			m_prec = new PnPreconditioner();
		m_prec.setSparseMatrix(smat);
	}
	/**
	 * Solves the system smat*x = b by a preconditioned conjugate gradient method. 
	 * @param smat The symmetric positive definite sparse matrix to solve with.
	 * @param x A reference to the vector in which the result should stored. The contens of x are
	 *        used as initial values.<br>
	 * @param b The right hand side vector of the system to solve.
	 * @return The estimated error after termination repression
	 */
	public double solve(PnSparseMatrix smat, PdVector x, PdVector b) {
		int j;
		double alpha, beta, rho, rho_1 = 0.0;
			
		// Check if all important data is present
		if (smat == null || x == null || b == null){
			PsDebug.warning("One of the arguments is null");
			// -1 marks invalid input; a real residual norm is never negative.
			return -1.0;
		}	
		// Check if the matrix is presented correctly
		if (!smat.isSquare()){
			PsDebug.warning("Matrix is not square.");
			return -1.0;
		}
		// Check sizes of x and b vectors
		int xSize = m_dim * smat.m_iSize;
		// x is resized to fit, and its current values are the starting guess. b must already
		// match: 100 rows with m_dim 3 need 300 entries.
		if (x.getSize() != xSize)
			x.setSize(xSize);
		if (b.getSize() != xSize){
			PsDebug.warning("Dimension of b and smat does not match");
			return -1.0;
		}
		// Check size
		if (m_size != smat.m_iSize || m_p.getSize() != xSize)
			setSize(smat.m_iSize);
		// Check preconditioner
		if ( m_prec == null)
			m_prec = new PnPreconditioner();
		

		// Compute Residual
		PnSparseMatrix.rightMultVector(smat, x, m_r, m_dim);
		// Initial residual r = b - smat*x.
		m_r.sub(b,m_r);

		m_iter = 0; 
		// Ends once the residual norm is at most m_tol or after m_itmax steps. A start already
		// within tolerance takes no step.
		while (getResidualNorm() > m_tol && m_iter < m_itmax){
			// Apply preconditioner
			m_prec.apply(m_r,m_q, m_dim);
			// m_q holds the preconditioned residual z here, so rho = r·z.
			rho = m_r.dot(m_q);
			// search new preconditioning direction
			if (m_iter != 0){
				beta = rho / rho_1;
				for (j = 0; j < xSize; j++)
				m_p.m_data[j] = beta * m_p.m_data[j] + m_q.m_data[j];
			}else{
				m_p.copyArray(m_q);
			}
			// compute q = smat*p
			if (m_dim == 1){
				// For one component the product is done inline per row. m_snoe gives the count of
				// stored entries, m_sindx their columns and m_stiff their values.
				double sum;
				int noe;
				for (int row = 0; row < m_size; row++){
					sum = 0.0;
					noe = smat.m_snoe.m_data[row];
					for (int k = 0; k < noe; k++){
						sum += smat.m_stiff[row].m_data[k]
							* m_p.m_data[smat.m_sindx[row].m_data[k]];
					}
					m_q.m_data[row] = sum;
			}
			}else{
					PnSparseMatrix.rightMultVector(smat, m_p, m_q, m_dim);
            }

			// step length
			alpha = rho / (m_p.dot(m_q));
			// update solution
			for (j = 0; j < xSize; j++) {
				// x and the residual are updated with the same alpha, so r stays b - smat*x up to
				// rounding.
				x.m_data[j] += alpha * m_p.m_data[j]; 
				m_r.m_data[j] -= alpha * m_q.m_data[j]; 
			}
			// Kept to form beta on the next step.
			rho_1 = rho;
			// repeat cycle if necessary
			m_iter++;
		}
		m_err = getResidualNorm();
		// Hitting the cap only warns; the residual norm is still returned.
		if (m_iter == m_itmax)
			PsDebug.warning("Aborted after " + m_itmax + " iterations.");
		return m_err;
	}
	/**
	 * Calculates the norm of the residual vector of the last interation.<br>
	 * This function returns the L2 norm if the flag m_itol is less or equal 3. For higher values,
	 * this function returns the maximum norm of the residual.
	 */
	protected double getResidualNorm(){
		if (m_itol <= 3)
			return m_r.length();
		else
			return m_r.maxAbs();
	}
   
}
