package jv.thirdParty.expr;

import jv.number.PuComplex;

/**
 * Expression tree of a formula, built by {@link Parser#parse(String)}. An
 * expression is evaluated at the current values of its variables, either
 * as real number or, if it contains complex parts, as complex number.
 */
public abstract class Expr {

	/** Result of complex evaluation, owned by this node and overwritten by each evaluation. */
	protected PuComplex	m_z = new PuComplex();

	/** Flag whether expression has a complex value. */
	private boolean		m_bComplex = false;

	/** Evaluate expression at the current values of its variables. */
	public abstract double getValue();

	/** Evaluate expression as complex number at the current values of its variables. */
	public abstract PuComplex getComplexValue();

	/** Check whether the expression contains the variable. */
	public abstract boolean contains(Variable variable);

	/** Check whether the expression has a complex value. */
	public boolean isComplex() {
		return m_bComplex;
	}

	/** Set whether the expression has a complex value. */
	protected void setComplex(boolean flag) {
		m_bComplex = flag;
	}

	/**
	 * Kind of result of an operation: 1 if the operation makes a complex number
	 * of real arguments, -1 if it gives a real number of a complex argument
	 * (abs, arg, re, im), 0 if the result is complex exactly when an argument is.
	 */
	protected static int isComplex(int operation) {
		switch (operation) {
		case Parser.COMPLEX:
			return 1;
		case Parser.ABS:
		case Parser.ARG:
		case Parser.RE:
		case Parser.IM:
			return -1;
		default:
			return 0;
		}
	}

	/** Check whether a unary operation on the operand has a complex value. */
	protected static boolean isComplex(int operation, Expr operand) {
		int kind = isComplex(operation);
		if (kind != 0)
			return kind > 0;
		return operand.isComplex();
	}

	/** Check whether a binary operation on the operands has a complex value. */
	protected static boolean isComplex(int operation, Expr lhs, Expr rhs) {
		int kind = isComplex(operation);
		if (kind != 0)
			return kind > 0;
		return lhs.isComplex() || rhs.isComplex();
	}
}
