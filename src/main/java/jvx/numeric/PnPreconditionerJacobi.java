/*
 * A Jacobi preconditioner that stores the reciprocals of the matrix diagonal and multiplies each
 * component by them. The transposed application is the same operation, because a diagonal matrix
 * equals its transpose.
 */
package jvx.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;


public class PnPreconditionerJacobi extends PnPreconditioner {
	

	private PdVector m_invdiag;
	
	
	
	public PnPreconditionerJacobi( PnSparseMatrix smat) {
		super();

		setSparseMatrix(smat);
	}
   

	public void setSparseMatrix( PnSparseMatrix pm) {
		
		if (!pm.isSquare()) {
			PsDebug.warning("Matrix is not square.");
			return;
		}		
		m_smat = pm;
		// Example: a diagonal of 4 stores 0.25. A zero diagonal stores 1, which leaves that
		// component unchanged.
		m_invdiag = new PdVector(pm.m_iSize);
		for (int i=0; i<m_invdiag.getSize(); i++) {
			int l = pm.getIndex(i,i);
			m_invdiag.m_data[i] = pm.m_stiff[i].m_data[l];
			if (m_invdiag.m_data[i]==0)
				m_invdiag.m_data[i] = 1;
			else
				m_invdiag.m_data[i] = 1/m_invdiag.m_data[i];
		}
	}

	/**
	 * Unlike the base class, x must be non-null and hold size*dim entries. Example with dim 3: the
	 * entries of row 2 at 6, 7 and 8 all use m_invdiag[2].
	 */
	public PdVector apply( PdVector b, PdVector x, int dim ) {
		
		int size = m_invdiag.getSize();

		if( dim == 1 ) {
			for( int i = 0; i < size; i++ ) {
				x.m_data[i] = b.m_data[i]*m_invdiag.m_data[i];
			}
			return x;
		}
		for( int i = 0; i < size; i++ ) {
			for( int k = 0; k < dim; k++ ) {
				x.m_data[dim*i+k] = b.m_data[dim*i+k]*m_invdiag.m_data[i];
			}
		}
		return x;
    }

	public PdVector applyTransposed( PdVector b, PdVector x, int dimension ) {
		return apply( b, x, dimension );
	}
}
