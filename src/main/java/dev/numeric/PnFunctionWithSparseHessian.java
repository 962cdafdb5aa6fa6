package dev.numeric;

import jv.vecmath.PdVector;

import jvx.numeric.PnFunction;
import jvx.numeric.PnSparseMatrix;

/**
 * Abstract function class extending PnFunction by a sparse Hessian.
 *
 */
public abstract class PnFunctionWithSparseHessian extends PnFunction {

	/** Evaluate the Hessian at one point.
	 * @param p  point where the Hessian should be evaluated.
	 * @param storage optional storage for storing the result.
	 * @return the Hessian of the function at this point.
	 */
	public abstract PnSparseMatrix evalSparseHessian(PdVector p, PnSparseMatrix storage);

}
