/*
 * Preconditions a system reduced to its free entries by solving with a stored sparse Cholesky
 * factorization of the full matrix. apply scatters the reduced input into a full vector with zeros
 * at entries flagged in m_bUse, solves, and gathers the free entries back into x.
 */
package dev.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

import jvx.numeric.PnPreconditioner;
import jvx.numeric.PnSparseMatrix;

public class PnPreconditionerConstraint extends PnPreconditioner {
	public	boolean[]		m_bUse;
	public	PdVector		m_in;
	public	PdVector		m_out;
	
	public PnPreconditionerConstraint() {
	}
	public long					m_choleskyFactorization;
	
	/**
	 * Must precede apply; a non-square matrix only logs a warning and keeps the previous handle.
	 */
	public void setSparseMatrix( PnSparseMatrix pm){
	
		if ( pm.isSquare()){
			m_choleskyFactorization = PnTaucsSolver.getCholeksyFactorization(pm);
		} else {
			PsDebug.warning("Matrix is not square.");
		}
	}

	public PdVector apply( PdVector b, PdVector x, int dim){
		
		if ( b == null ){
			PsDebug.warning("Vector b is null");
			return null;
		}
		if ( x == null ){
			x = new PdVector( b.getSize());
		}
		// When there is no mask, or the mask is shorter than b, the input is returned unchanged
		// and no solve is done.
		if ( m_bUse == null || m_bUse.length < b.getSize()){
			return b;
		}
		
		int n = m_bUse.length/dim;
		if ( m_in == null ){
			m_in = new PdVector( n*dim);
		} else if ( m_in.getSize() != n*dim ){
			m_in.setSize( n*dim);
		}
		if ( m_out == null ){
			m_out = new PdVector( n*dim);
		} else if ( m_out.getSize() != n*dim ){
			m_out.setSize( n*dim);
		}
		int cnt = 0;
		for ( int i = 0; i < n; i++ ){
			if ( ! m_bUse[i] ){
				m_in.m_data[i] = b.m_data[cnt++];
			} else {
				m_in.m_data[i] = 0;
			}
		}
		PnTaucsSolver.solveUseFactorization(m_choleskyFactorization, m_out.m_data, m_in.m_data);
		cnt = 0;
		for ( int i = 0; i < n; i++ ){
			if ( ! m_bUse[i] ){
				x.m_data[cnt++] = m_out.m_data[i];
			}
		}

		return x;
	}
	public PdVector apply(PdVector b, PdVector x) {
		return apply(b,x,1);
	}
	public PdVector applyTransposed( PdVector b, PdVector x){
		return applyTransposed(b,x,1);
	}
	/**
	 * Identical to apply, since a Cholesky-factored matrix is symmetric.
	 */
	public PdVector applyTransposed( PdVector b, PdVector x, int dim){
		return apply(b,x,dim);
	}
}
