package jv.thirdParty.expr;

import java.io.Serializable;
import java.util.Hashtable;

import jv.number.PuComplex;

/**
 * A variable that can hold a numerical or complex value.
 * The variable may be shared between multiple expressions. Variables created
 * by name are kept in a per-thread table.
 */
public class Variable implements Serializable {

	/**
	 * Store variables by name.
	 */
    protected static Hashtable m_variables = new Hashtable();

	/**
	 * Name of the variable.
	 */
    protected String m_name;

	/**
	 * The value of the variable.
	 */
	protected double m_val;

	/**
	 * Check if defined as complex number.
	 */
	protected boolean m_bComplex = false;

	/**
	 * The value if variable is complex.
	 */
	protected PuComplex m_z;


	/**
	 * Create a variable by its name, or return the one already known under this name.
	 */
	public static synchronized Variable make(String name) {
		// Lookup and insert both go through PerThreadHashtable rather than the static m_variables
		// table, so callers in different threads can get different Variables for one name.
		Variable result = (Variable)PerThreadHashtable.getHashtable().get(name); 
		// Get then put is one step under the class lock, so one table never holds two Variables
		// for the same name.
		if (result == null) { 
			result = new Variable(name);
			PerThreadHashtable.getHashtable().put(name, result);
		}
		return result;
	}

	/**
	 * Create a new variable by its name.
	 */
	public Variable( String name ) { m_name = name; }
	
    /**
     * Only the real value is shown, even when the variable holds a complex value.
     */
    public String toString() { return m_name + " = " + m_val;}

	/**
	 * Return current value.
	 */
	public double getValue() { return m_val; }

	/**
	 * Set current value.
	 */
    public void setValue(double val) { m_val = val; }

	/**
	 * Return current complex value.
	 */
	public PuComplex getComplexValue() { return m_z; }

	/**
	 * Set current complex value.
	 */
    public void setComplexValue(PuComplex zval) {
		if (!isComplex()) setComplex(true);
		// Switching to complex first guarantees m_z exists; otherwise the first call would throw a
		// NullPointerException.
		m_z.copy(zval);
	}

	/**
	 * Set current complex value as two separate doubles.
	 */
    public void setComplexValue(double u, double v) {
		if (!isComplex()) setComplex(true);
		m_z.set(u, v);
	}

	/**
	 * Check if defined as complex number.
	 */
	public boolean isComplex() { return m_bComplex; }

	/**
	 * Set property whether defined as complex number.
	 */
	public void setComplex(boolean bVal) {
		// Turning the flag off keeps m_z, so an earlier complex value is still there if the flag
		// is turned on again.
		if (bVal && m_z == null) m_z = new PuComplex();
		m_bComplex = bVal;
	}

	/**
	 * Return current value.
	 */
    public double value() { return m_val; }

	/**
	 * Set current value.
	 */
    public void set_value(double val) { m_val = val; }

} /* class Variable */
