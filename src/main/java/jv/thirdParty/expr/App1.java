package jv.thirdParty.expr;

import jv.number.PuComplex;

/**
 * An Expression for unary operations such as sin(). There is a value for the
 * operation and an expression that is used to calculate the Rand.
 * 
 */
class App1 extends Expr {
	/** the operation encoded as an int */
	private int m_rator;

	/** the operand expression */
	private Expr m_rand;

	/**
	 * Builds a new expression made from a unary operation and the expression
	 * that is used as operand
	 * 
	 * @param operation
	 *            the operation encoded as an int
	 * @param operand
	 *            the operand expression.
	 */
	protected App1(int operation, Expr operand) {
		m_rator = operation;
		m_rand = operand;
		setComplex(Expr.isComplex(operation, m_rand));
	}

	/**
	 * Returns true if the expression contains the specified Variable.
	 */
	@Override
	public boolean contains(Variable variable) {
		return m_rand.contains(variable);
	}

	/**
	 * Evaluates the expression and returns a number that represents the result
	 * of the evaluation.
	 */
	@Override
	public double getValue() {
		// Operator codes are those assigned by the parser.
		if (m_rand.isComplex()) {
			// With a complex operand only 100, 125, 128 and 129 give a real result, and every
			// other code throws.
			PuComplex zarg;
			zarg = m_rand.getComplexValue();
			switch (m_rator) {
			case 100:
				return zarg.abs();
			case 125:
				return zarg.argPB();
			case 128:
				return zarg.re();
			case 129:
				return zarg.im();
			default:
				throw new RuntimeException("BUG: bad rator, not implemented for complex numbers");
			}
		}
		double arg;
		arg = m_rand.getValue();

		// For a real operand, 128 returns the value and 129 returns 0, matching re() and im() in
		// the complex branch.
		switch (m_rator) {
		case 110:
			return -arg;

		case 101:
			return Math.acos(arg);

		case 102:
			return Math.asin(arg);

		case 103:
			return Math.atan(arg);
		case 104:
			// At arg 0, 1 / arg is infinite and Math.atan returns pi/2 rather than failing.
			return Math.atan(1 / arg);

		case 106:
			return Math.cos(arg);
		case 107:
			return Math.exp(arg);
		case 117:
			return (Math.exp(arg) + Math.exp(-arg)) / 2;
		case 112:
			return Math.sin(arg);
		case 116:
			return (Math.exp(arg) - Math.exp(-arg)) / 2;
		case 114:
			return Math.tan(arg);
		case 115:
			return 1. / Math.tan(arg);
		case 118:
			double ex = Math.exp(arg);
			double emx = Math.exp(-arg);
			return (ex - emx) / (ex + emx);
		case 119:
			ex = Math.exp(arg);
			emx = Math.exp(-arg);
			return (ex + emx) / (ex - emx);

		case 100:
			return Math.abs(arg);

		case 105:
			return Math.ceil(arg);

		case 108:
			return Math.floor(arg);
		case 111:
			// Math.round yields a long, which is widened back to double.
			return Math.round(arg);
		case 109:
			return Math.log(arg);

		case 113:
			// Non-positive input returns 0 instead of NaN, so the square root of -4 evaluates to
			// 0.
			if (arg <= 0)
				return 0.;
			else
				return Math.sqrt(arg);
		case 120:
			return Math.log(arg + Math.sqrt(arg * arg + 1.0));
		case 121:
			return Math.log(arg + Math.sqrt(arg * arg - 1.0));
		case 122:
			return Math.log((1.0 + arg) / (1.0 - arg)) / 2.0;
		case 123:
			return Math.log((1.0 + arg) / (arg - 1.0)) / 2.0;
		case 124:
			if (arg < 0)
				return -1.;
			else if (arg > 0)
				return 1.;
			else
				return 0;
		case 125:
			return 0;

		case 126:
			return arg;

		case 127:
			// Zero input returns 0 rather than an infinite reciprocal.
			if (arg == 0)
				return 0.;
			else
				return 1. / arg;
		case 128:
			return arg;
		case 129:
			return 0;
		default:
			throw new RuntimeException("BUG: bad rator, not available for real numbers");
		}
	}

	/**
	 * Evaluates the expression and returns a complex number that represents the
	 * result of the evaluation.
	 * 
	 * @return PuComplex
	 */
	@Override
	public PuComplex getComplexValue() {
		PuComplex arg;
		arg = m_rand.getComplexValue();
		// The operand is copied into this node's own m_z and the operation runs in place, so each
		// call overwrites and returns the same object.
		m_z.copy(arg);
		// Only the codes with a case here have a complex form, and any other code throws.
		switch (m_rator) {
		case 110:
			m_z.neg();
			break;

		case 106:
			m_z.cos();
			break;
		case 107:
			m_z.exp();
			break;
		case 117:
			m_z.cosh();
			break;

		case 112:
			m_z.sin();
			break;
		case 116:
			m_z.sinh();
			break;
		case 114:
			m_z.tan();
			break;
		case 115:
			m_z.cot();
			break;
		case 119:
			m_z.coth();
			break;
		case 118:
			m_z.tanh();
			break;

		case 105:
			// Rounding acts on the real and imaginary parts separately, so 1.2+2.7i ceils to 2+3i.
			m_z.set(Math.ceil(m_z.re), Math.ceil(m_z.im));
			break;

		case 108:
			m_z.set(Math.floor(m_z.re), Math.floor(m_z.im));
			break;
		case 111:
			m_z.set(Math.round(m_z.re), Math.round(m_z.im));
			break;
		case 109:
			m_z.logPB();
			break;

		case 113:
			m_z.sqrt();
			break;

		case 126:
			m_z.conj();
			break;

		case 127:
			m_z.inv();
			break;
		default:
			throw new RuntimeException("BUG: bad rator, not implemented for complex numbers");
		}
		return m_z;
	}
}
