package jv.thirdParty.expr;

import jv.number.PuComplex;

/**
 * An Expression for binary operations such as +, -, *, /, ^. There is an
 * operation and two sub-expressions that are used to form the result.
 * 
 */
class App2 extends Expr {

	/** the operation captured as an int */
	private int m_rator;

	/** the first operand expression */
	private Expr m_rand0;

	/** the second operand expression */
	private Expr m_rand1;

	/**
	 * Builds a new expression made from a binary operation and the two
	 * expressions that are used as operands
	 * 
	 * @param operation
	 *            the operation encoded as an int
	 * @param lhs
	 *            the first operand
	 * @param rhs
	 *            the second operand
	 */
	protected App2(int operation, Expr lhs, Expr rhs) {
		m_rator = operation;
		m_rand0 = lhs;
		m_rand1 = rhs;
		setComplex(Expr.isComplex(operation, m_rand0, m_rand1));
	}

	/**
	 * Returns true if the expression contains the specified Variable
	 */
	@Override
	public boolean contains(Variable variable) {
		if (m_rand0.contains(variable) || m_rand1.contains(variable)) {
			return true;
		}
		return false;
	}

	/**
	 * Evaluates the expression and returns a number that represents the result
	 * of the evaluation.
	 */
	@Override
	public double getValue() {
		double arg0;

		arg0 = m_rand0.getValue();
		double arg1;
		arg1 = m_rand1.getValue();
		// Operator codes: 0 add, 1 sub, 2 mult, 3 div, 4 pow.
		switch (m_rator) {
		case 0:
			return arg0 + arg1;
		case 1:
			return arg0 - arg1;
		case 2:
			return arg0 * arg1;
		case 3:
			// Division by zero returns the dividend unchanged, so 5 / 0 evaluates to 5.
			if (arg1 == 0)
				return arg0;
			else
				return arg0 / arg1;
		case 4:
			return Math.pow(arg0, arg1);
		default:
			throw new RuntimeException("BUG: bad rator");
		}
	}

	/**
	 * Evaluates the expression and returns a complex number that represents the
	 * result of the evaluation.
	 */
	@Override
	public PuComplex getComplexValue() {
		double arg0 = 0.0;
		double arg1 = 0.0;
		PuComplex zarg0 = null;
		PuComplex zarg1 = null;
		
		// Each operand is read through its complex or its real path according to its own flag. The
		// unused holder stays 0 or null.
		if (m_rand0.isComplex()) {
			zarg0 = m_rand0.getComplexValue();
		}
		else {
			arg0 = m_rand0.getValue();
		}
		if (m_rand1.isComplex()) {
			zarg1 = m_rand1.getComplexValue();
		}
		else {
			arg1 = m_rand1.getValue();
		}
		
		// Create complex number.
		if (Expr.isComplex(m_rator)==1 && !m_rand0.isComplex() && !m_rand1.isComplex()) {
			switch (m_rator) {
				case 130:
					return m_z.set(arg0,arg1);
					
				default:
					throw new RuntimeException("BUG: bad rator");
			}
		}
		
		if (m_rand0.isComplex() && m_rand1.isComplex()) {
			m_z.copy(zarg0);
			switch (m_rator) {
				case 0:
					m_z.add(zarg1);
					break;
				case 1:
					m_z.sub(zarg1);
					break;
				case 2:
					m_z.mult(zarg1);
					break;
				case 3:
					m_z.div(zarg1);
					break;
				case 4:
					PuComplex w = PuComplex.pow(zarg0, zarg1);
					m_z.copy(w);
					break;
				default:
					throw new RuntimeException("BUG: bad rator");
			}
		}
		else if (!m_rand0.isComplex() && m_rand1.isComplex()) {
			m_z.copy(zarg1);
			PuComplex w;
			switch (m_rator) {
				case 0:
					m_z.add(arg0);
					break;
				case 1:
					// Negating first and then adding arg0 gives arg0 - z, so 5 - (1+2i) gives
					// 4-2i.
					m_z.neg();
					m_z.add(arg0);
					break;
				case 2:
					m_z.mult(arg0);
					break;
				case 3:
					// Division and power need the real operand on the left, so a new result is
					// built and copied into m_z.
					w = PuComplex.div(arg0, zarg1);
					m_z.copy(w);
					break;
				case 4:
					w = PuComplex.pow(new PuComplex(arg0), zarg1);
					m_z.copy(w);
					break;
				default:
					throw new RuntimeException("BUG: bad rator");
			}			
		}
		else if (m_rand0.isComplex() && !m_rand1.isComplex()) {
			m_z.copy(zarg0);
			switch (m_rator) {
				case 0:
					m_z.add(arg1);
					break;
				case 1:
					m_z.sub(arg1);
					break;
				case 2:
					m_z.mult(arg1);
					break;
				case 3:
					m_z.div(arg1);
					break;
				case 4:
					m_z.pow(arg1);
					break;
				default:
					throw new RuntimeException("BUG: bad rator");
			}			
		}
		// m_z is this node's own result object, and the next evaluation overwrites it.
		return m_z;
	}
}
