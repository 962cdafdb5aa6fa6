package jvx.numeric;

import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Base for a scalar function with a gradient and a Hessian. evalHessian takes no coordinates, so
 * the Hessian depends on state held by the implementation.
 */
public abstract class PnFunction extends PsObject {

	/**
	 * Flag only; nothing in this class checks it before evaluating.
	 */
	protected boolean m_bEvaluable = true;

	/** Method calls to evaluate function etc. are allowed. */
	public boolean isEvaluable() {
		return m_bEvaluable;
	}

	/** Enable calls to evaluate function etc. */
	public void enableEvaluation(boolean flag) {
		m_bEvaluable = flag;
	}

	/**
	 * Query number of variables.
	 * @return int number
	 */
    public abstract int getNumOfVariables();

	/**
	 * Evaluates the Energy function for the given coordinates coord.
	 * @param coord coordinates
	 * @return double energy;
	 */
    public abstract double eval(PdVector coord);

	/**
	 * Evaluates the Gradient of the Energy function for the given coordinates coord.
	 * @param coord coordinates
	 * @param gradient vector for result 
	 * @return PdVector gradient
	 */
    public abstract PdVector evalGradient(PdVector coord, PdVector gradient);

	/**
	 * Evaluates the Hessian of the Energy function.
	 * @param hessian matrix for result 
	 * @return PdMatrix hessian
	 */
    public abstract PdMatrix evalHessian(PdMatrix hessian);

}
