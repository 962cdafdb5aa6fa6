package jvx.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * Biconjugate gradient solver for sparse square linear systems.
 */
public class PnBiconjugateGradient extends PnConjugateGradientMatrix {
	
	/** Temporal vectors. */
	private PdVector m_qq;
	private PdVector m_pp;
	private PdVector m_rr;
	private PdVector m_zz;
	private PdVector m_z;
	
	/** 
	* Switch to alternate between biconjugate gradient
	* and stabilized biconjugate gradient methods.
	*/
	private boolean m_bUseStab;

/////////////////////////////////////////////////////
// Constructors

	/**
	 * Construct empty solver.
	 */
	public PnBiconjugateGradient() {
		super();
		m_pp = new PdVector();
		m_qq = new PdVector();
		m_rr = new PdVector();
		m_zz = new PdVector();
		m_z = new PdVector();
		// The stabilized variant is the default.
		m_bUseStab = true;
	}

/////////////////////////////////////////////////////
// Methods

	/**
	 * Turn on/off solution with stabilized biconjugate gradient
	 * meethod (m_bUseStab).
	 */
	public void setUseStabilized(boolean stab) {
		m_bUseStab = stab;
	}
	
	/**
	 * Check if the current solution is computed with BCGStab
	 * method (m_bUseStab).
	 */
	public boolean getUseStabilized() {
		return m_bUseStab;
	}
	
	/**
	 * Set size.
	 */
	protected void setSize(int aSize) {
		super.setSize(aSize);
		// All work vectors hold m_dim entries per matrix row.
		m_pp.setSize(aSize * m_dim);
		m_qq.setSize(aSize * m_dim);
		m_rr.setSize(aSize * m_dim);
		m_zz.setSize(aSize * m_dim);
		m_z.setSize(aSize * m_dim);
	}
	
	/**
	 * Solve the sparse linear system smat * x = b. <p>
	 * The given "m_size x m_dim" sized preconditioning matrix m_prec is applied inside.
	 * An initial guess x needs to be specified by the user,
	 * it can be constructed from scratch or using a previous solution.
	 * The result x is returned in x,
	 * a parameter m_err is set to the convergence error after returning.
	 * @param x start value before calling, result vector after calling.
	 * @param b right hand side of the system.
	 * @return double convergence error, < 0 for failure.
	 */
	public double solve(PnSparseMatrix smat, PdVector x, PdVector b) {
		if ((smat == null) || (x == null) || (b == null)) {
			PsDebug.warning("One of the arguments is null.");
			return -1;
		}
		if (!smat.isSquare()) {
			PsDebug.warning("Matrix is not square.");
			return -1.;
		}
		// A wrongly sized x is resized silently, but a mismatched b is an error.
		if (x.getSize() != m_dim * smat.m_iSize) {
			x.setSize(m_dim * smat.m_iSize);
		}
		if (b.getSize() != m_dim * smat.m_iSize) {
			PsDebug.warning("Dimension of b and smat do not match.");
			return -1.;
		}
		// Reallocates when the system size or m_dim changes.
		if (m_size != smat.m_iSize || m_p.getSize() != m_dim * smat.m_iSize) {
			setSize(smat.m_iSize);
		}
		if (m_prec == null) {
			// A default preconditioner is created when none is set.
			m_prec	= new PnPreconditioner();
		}
		// alternate between biconjugate gradient
		// and stabilized biconjugate gradient methods
		if (m_bUseStab) {
			return solveBCGStab(smat, x, b);
		} else {
			return solveBCG(smat, x, b);
		}
	}
	
	/**
	 * Solve the sparse linear system using the preconditioned stabilized
	 * biconjugate gradient method.
	 */
	private double solveBCGStab(PnSparseMatrix smat, PdVector x, PdVector b) {
		double rho_1	= 1.0;
		double rho_2	= 1.0;
		double alpha	= 1.0;
		double beta	 	= 1.0;
		double omega	= 1.0;

		int n = smat.m_iSize * m_dim;
		// Compute initial residual vector.
		smat.rightMultVector(x, m_r, m_dim);
		// Initial residual r = b - A*x.
		m_r.multScalar(-1.);
		m_r.add(b);
		// Initial residual vector equal to starting vector r_bar.
		m_rr.set(m_r.m_data);
		int j;
		// Begin main iteration loop:
		for (m_iter=0; ((m_err=getResidualNorm()) > m_tol) && (m_iter<m_itmax); m_iter++) {
			//  rho_ (i-1)= <r^, r^(i-1)>.
			rho_1 = m_rr.dot(m_r);
			// A zero rho_1 or omega would divide by zero in beta, so the solve aborts with -1.
			if (rho_1 == 0) {
				PsDebug.warning("rho_1 == 0 in solveBCGStab at iteration "+m_iter);
				return -1.;
			}
			if (omega == 0) {
				PsDebug.warning("omega == 0 in solveBCGStab at iteration "+m_iter);
				return -1.;
			}
			if (m_iter != 0) {
				beta = (rho_1 / rho_2) * (alpha / omega);
				for (j = 0; j < n; j++) {
					// p = r + beta*(p - omega*v), with m_z holding v from the previous iteration.
					m_p.m_data[j] = m_r.m_data[j] + beta * (m_p.m_data[j] - m_z.m_data[j] * omega);
				}
			}else{
				// The first iteration starts the search direction at the residual.
				m_p.set(m_r.m_data);
			}
			// Solve p_hat from K^T m_pp_hat = p(i-1)
			m_prec.apply(m_p, m_pp, m_dim);
			// z=S*m_p(i-1)
			smat.rightMultVector(m_pp, m_z, m_dim);
			// alpha=rho_(i-1)/<z,r_bar>,
			alpha = rho_1 / m_rr.dot(m_z);
			// s=r(i-1)-alpha*m_z
			for (j = 0; j < n; j++) {
				m_q.m_data[j] = m_r.m_data[j] - alpha * m_z.m_data[j];
			}
			// Convergence test
			if (converged()) {
				for (j = 0; j < n; j++) {
					// xi=x(i-1)+alpha*m_pp
					x.m_data[j] += alpha * m_pp.m_data[j]; 
				}
				// An early exit reports 0 rather than the residual norm.
				return 0.;
			}else{
				m_prec.apply(m_q, m_qq, m_dim);
				// z=S*m_qq
				smat.rightMultVector(m_qq, m_zz, m_dim);
				// omega = <z,s>/<z,z>
				omega = m_zz.dot(m_q) / m_zz.dot(m_zz);
				// xi = x(i-1)+alpha*m_pp+omega*m_qq
				for (j = 0; j < n; j++) {
					x.m_data[j] += alpha * m_pp.m_data[j] + omega * m_qq.m_data[j];
					// The new residual is the half-step residual minus omega times the
					// preconditioned product.
					m_r.m_data[j] = m_q.m_data[j] - omega * m_zz.m_data[j];
				}
			}
			// The previous rho is kept for the next beta.
			rho_2 = rho_1;
		}
		// If m_itmax is reached, this norm can still exceed m_tol.
		return getResidualNorm();
	}
	
	/**
	 * Solve the sparse linear system using the preconditioned
	 * biconjugate gradient method.
	 */
	private double solveBCG(PnSparseMatrix smat, PdVector x, PdVector b) {
		double rho_1	= 1.0;
		double rho_2	= 1.0;
		double alpha	= 1.0;
		double beta	 	= 1.0;

		int n = smat.m_iSize*m_dim;
		// Compute initial residual vector.
		smat.rightMultVector(x, m_r, m_dim);
		m_r.multScalar(-1.);
		// Initial residual r = b - A*x. The shadow residual starts as a copy of it.
		m_r.add(b);
		// Initial residual vector equal to starting vector r_bar.
		m_rr.copy(m_r);
		int j;
		// Begin main iteration loop:
		for (m_iter=0; ((m_err=getResidualNorm()) > m_tol) && (m_iter<m_itmax); m_iter++) {
			// Solve m_z from K*m_z=r(i-1)
			m_prec.apply(m_r, m_z, m_dim);
			// Solve m_zz from m_zz*K=r_bar(i-1)
			m_prec.applyTransposed(m_rr, m_zz, m_dim);
			//  rho_ (i-1)= <m_z, r_bar(i-1)>.
			rho_1 = m_z.dot(m_rr);
			// A zero rho_1 would divide by zero in beta, so the solve aborts.
			if (rho_1 == 0) {
				PsDebug.warning("rho_1 == 0 in solveBCG at iteration "+m_iter);
				return -1.;
			}
			if (m_iter != 0) {
				beta = rho_1 / rho_2;
				for (j = 0; j < n; j++) {
					m_p.m_data[j] = beta * m_p.m_data[j] + m_z.m_data[j];
					m_pp.m_data[j] = beta * m_pp.m_data[j] + m_zz.m_data[j];
				}
			} else {
				m_p.copy(m_z);
				m_pp.copy(m_zz);
			}
			// q=K*m_p(i-1)
			smat.rightMultVector(m_p, m_q, m_dim);
			// q_tilde=m_pp(i-1)*K
			smat.leftMultVector(m_pp, m_qq, m_dim);
			// alpha=rho_(i-1)/<m_pp(i-1), q>,
			alpha = rho_1 / m_pp.dot(m_q);
			//xi = x(i-1)+alpha*p;
			//r(i) = r(i-1)-alpha*q;
			//r_bar(i) = r_bar(i-1)-alpha*q_tilde;
			for (j = 0; j < n; j++) {
				x.m_data[j] += alpha * m_p.m_data[j];
				m_r.m_data[j] -= alpha * m_q.m_data[j];
				// The shadow residual is updated with the transposed product.
				m_rr.m_data[j] -= alpha * m_qq.m_data[j]; 
			}
			rho_2 = rho_1;
		}
		return getResidualNorm();
	}
	
	/**
	 * Equivalent to solve, whatever uses linbcg should not notice the
	 * difference.
	 */
	public double linbcg(PnSparseMatrix smat, PdVector x, PdVector b) {
		// Same result as solve, including -1 on invalid input.
		return this.solve(smat, x, b);
	}
}
