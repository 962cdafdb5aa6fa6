/*
 * Adapts a PuFunction with exactly one component to the PnFunction interface by evaluating
 * component 0 at a vector's coordinates.
 */
package cyreRia;

import jv.function.PuFunction;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import jvx.numeric.PnFunction;

public class PnPassedFunction extends PnFunction {
	
	protected PuFunction m_function;
	
	public PnPassedFunction(PuFunction function) {
		// A null or multi-component function leaves m_function null, so getNumOfVariables then
		// returns 0 and eval returns 0.0 for every point.
		if(function == null || function.getNumFunctions() != 1) {
			PsDebug.warning("Function null or number of functions is not equal to 1.");
			m_function = null;
			return;
		}
		m_function = function;
	}
	
	public int getNumOfVariables() {
 		if(m_function==null)
 			return 0;
 		else
 			return m_function.getNumVariables();
 	}

 	public double eval(PdVector x) {
 		if (m_function == null)
 			return 0.0;
 		else
 			return m_function.eval(0,x.m_data);
  	}

  	public PdVector evalGradient(PdVector x, PdVector y) {
  		return null;
  	}

  	public PdMatrix evalHessian(PdMatrix H) {
  		return null;
  	}
}
