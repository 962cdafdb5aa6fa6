package jv.thirdParty.expr;

import jv.number.PuComplex;

/**
 * A variable reference expression. Used to insert Variable values into the expression tree.
 * @see jv.thirdParty.expr.Variable
 */
class Var_ref extends Expr {
	private Variable m_var;

	/**
	 * Create a variable reference node.
	 */
	protected Var_ref( Variable var ) {
		m_var = var;
		// The complex flag is copied once here, so this node keeps the old flag if the variable is
		// switched to complex later.
		setComplex( m_var.isComplex() );
	}

	/**
	 * Return value of variable instead of opcode.
	 */
	public double getValue() { return m_var.getValue(); }

	/**
	 * Return complex value of variable.
	 */
	public PuComplex getComplexValue() {
		return m_var.getComplexValue();
	}


	/**
	 * Check if expression contains the variable specifed.
	 */
	public boolean contains(Variable var) {
		// Identity comparison: a different Variable object with the same name does not count as
		// contained.
		if ( m_var == var ) return true;
		return false;
	}

	
} /* class Var_ref */
