package jv.function;

import jv.number.PuComplex;
import jv.object.PsDebug;

/**
 * Complex function of complex variables, e.g. f(z) = (z^2-1)/(z-i) with the
 * imaginary unit i. A function with one variable names it z. Each variable is
 * complex; the expressions are parsed and inspected as in PuFunction.
 */
public class PuComplexFunction extends PuFunction {

	/**
	 * Create a function with the given number of complex variables and of
	 * complex valued expressions. A single variable is named z.
	 */
	public PuComplexFunction(int numVariables, int numFunctions) {
		super(numVariables, numFunctions);
		if (numVariables == 1)
			setVariables(new String[] {"z"});
		if (getClass() == PuComplexFunction.class)
			init();
	}

	/**
	 * Parse expression of given index, its variables are complex.
	 * @return	false if the expression has a syntax error
	 */
	public boolean setExpression(int ind, String str) {
		setComplexVariables(true);
		boolean bOk = super.setExpression(ind, str);
		setComplexVariables(false);
		return bOk;
	}

	/**
	 * Variables are shared by name with real functions, which are parsed
	 * with real variables: they are complex only while this function is
	 * parsed or evaluated.
	 */
	private void setComplexVariables(boolean bComplex) {
		for (int i=0; i<m_numVariables; i++)
			m_var[i].setComplex(bComplex);
	}

	/**
	 * Evaluate the first expression of a function of one variable at z.
	 * @return	new complex number f(z)
	 */
	public PuComplex eval(PuComplex z) {
		return eval(new PuComplex[] {z});
	}

	/**
	 * Evaluate the first expression at the given values of the variables, in
	 * the order of the variables.
	 * @return	new complex number, or null if the arguments do not fit
	 */
	public PuComplex eval(PuComplex[] args) {
		if (args == null || args.length != m_numVariables) {
			PsDebug.warning("number of arguments must be "+m_numVariables);
			return null;
		}
		if (m_expr[0] == null) {
			PsDebug.warning("missing function expression");
			return null;
		}
		for (int i=0; i<m_numVariables; i++)
			m_var[i].setComplexValue(args[i]);
		PuComplex value;
		if (!m_expr[0].isComplex())
			value = new PuComplex(m_expr[0].getValue());
		else
			value = new PuComplex(m_expr[0].getComplexValue());
		setComplexVariables(false);
		return value;
	}
}
