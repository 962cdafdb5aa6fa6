/*
 * A base preconditioner that keeps a square sparse matrix and applies the identity. apply copies b
 * into x, allocating x when it is null, and both transposed variants delegate to apply. Subclasses
 * override apply with real work.
 */
package jvx.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;


public class PnPreconditioner {
	
	
	public PnSparseMatrix m_smat;
	

	/**
	 * A non-square matrix is rejected with a warning, and any earlier m_smat stays in place.
	 */
	public void setSparseMatrix(PnSparseMatrix pm) {		
		if (!pm.isSquare()) {
			PsDebug.warning("Matrix is not square.");
			return;
		}
		m_smat = pm;
	}

	public PdVector apply(PdVector b, PdVector x, int dim) {
		if (b == null) {
			PsDebug.warning("Vector b is null");
			return null;
		}
		if (x == null) {
			x = new PdVector(b.getSize());
		}
		x.copy(b);
		return x;
    }

	public PdVector apply(PdVector b, PdVector x) {
		return apply(b, x, 1);
    }

	public PdVector applyTransposed(PdVector b, PdVector x) {
		return applyTransposed(b, x, 1);
	}

	public PdVector applyTransposed(PdVector b, PdVector x, int dim) {
		return apply(b, x, dim);
	}

}
