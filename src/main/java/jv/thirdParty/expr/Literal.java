package jv.thirdParty.expr;

import jv.number.PuComplex;

/**
 * A constant expression. A real literal keeps its value in m_v, a complex one in m_z.
 */
class Literal extends Expr {

	/** literal constant value local to literal expression */
	private double m_v;

	/**
	 * Create a Literal expression that represents the constant literal value v
	 * using double precision floating point representation
	 * 
	 * @param v
	 *            the value to be used as a literal constant
	 */
	protected Literal(double v) {
		m_v = v;
	}

	/**
	 * Create a Literal expression that represents the constant literal value v
	 * using complex number representation.
	 * 
	 * @param z
	 *            the value to be used as a literal constant
	 */
	protected Literal(PuComplex z) {
		// m_z must already exist after super(), because the value is copied into it.
		super();
		this.setComplex(true);
		m_z.copy(z);
	}

	/** Evaluates the expression and returns a double */
	@Override
	public double getValue() {
		return m_v;
	}

	/** Evaluates the expression and returns a complex number */
	@Override
	public PuComplex getComplexValue() {
		// For a real literal, m_z is created on first use and only its real part is set to m_v.
		// The imaginary part is not written here.
		if (m_z == null) {
			m_z = new PuComplex();
		}
		// A complex literal keeps the value it was created with.
		if (!isComplex()) {
			m_z.re = m_v;
		}
		return m_z;
	}

	/**
	 * Returns true when expression contains variable as subexpression. Returns
	 * false in this case since it is literal value.
	 */
	@Override
	public boolean contains(Variable var) {
		return false;
	}
}
