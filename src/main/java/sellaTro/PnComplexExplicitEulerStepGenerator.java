package sellaTro;

import jv.function.PuComplexFunction;
import jv.number.PuComplex;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsObject;

/**
 * Solves the complex ODE z^(n+1) = f(w,z,z',...,z^(n)) in the time w for many initial values at
 * once by explicit Euler steps. The right hand side f is given in the variables w, z, z1, ..., zn,
 * where n+1 is the order. Each step writes the new values z into the out buffer.
 */
public class PnComplexExplicitEulerStepGenerator extends PsObject {

	/** Right hand side f(w,z,z1,...,zn) of the ODE. */
	public PuComplexFunction m_rhs;
	/** Time increment of an Euler step. */
	public PuDouble m_timeIncr;
	/** Order n+1 of the ODE. */
	public PuInteger m_order;
	/** Current time w. */
	public PuComplex m_curTime;

	/**
	 * Initial values, m_initValues[k][i] is the k-th derivative of solution i at time 0. Missing
	 * derivatives start at zero.
	 */
	protected PuComplex[][] m_initValues;
	/** Current values, m_state[k][i] is the k-th derivative of solution i. */
	protected PuComplex[][] m_state;
	/** Buffer receiving the current values z of all solutions. */
	protected PuComplex[] m_outBuffer;

	/** Constructor with the ODE z' = i*z, order 1 and time increment 0.01. */
	public PnComplexExplicitEulerStepGenerator() {
		super();
		setName("Explicit Euler Step Generator");
		m_curTime = new PuComplex();
		m_timeIncr = new PuDouble("Time Increment", this);
		m_timeIncr.setDefBounds(0.001, 1., 0.001, 0.01);
		m_timeIncr.setDefValue(0.01);
		m_timeIncr.init();
		m_order = new PuInteger("Order", this);
		m_order.setDefBounds(1, 5, 1, 1);
		m_order.setDefValue(1);
		m_order.init();
		m_rhs = new PuComplexFunction(2, 1);
		m_rhs.setParent(this);
		m_rhs.setName("Right Hand Side f");
		setVariables();
		m_rhs.setExpression("i*z");
		if (getClass() == PnComplexExplicitEulerStepGenerator.class)
			init();
	}

	/** Give the right hand side the variables w, z, z1, ..., zn of the current order. */
	protected void setVariables() {
		int order = m_order.getValue();
		String[] names = new String[order + 1];
		names[0] = "w";
		names[1] = "z";
		for (int k = 2; k <= order; k++)
			names[k] = "z" + (k - 1);
		m_rhs.setNumVariables(order + 1);
		m_rhs.setVariables(names);
	}

	/** Set the initial values, initValues[k][i] is the k-th derivative of solution i. */
	public void setInitValues(PuComplex[][] initValues) {
		m_initValues = initValues;
	}

	/** Set the buffer receiving the current values z of all solutions. */
	public void setOutBuffer(PuComplex[] outBuffer) {
		m_outBuffer = outBuffer;
	}

	/** Start the solutions at their initial values at time 0. */
	public void init() {
		super.init();
		reset();
	}

	/** Set time and solutions back to their initial values and write them to the out buffer. */
	public void reset() {
		m_curTime.re = 0.;
		m_curTime.im = 0.;
		if (m_initValues == null || m_initValues.length == 0)
			return;
		int order = m_order.getValue();
		int num = m_initValues[0].length;
		m_state = new PuComplex[order][num];
		for (int k = 0; k < order; k++)
			for (int i = 0; i < num; i++)
				m_state[k][i] = (k < m_initValues.length)
					? new PuComplex(m_initValues[k][i].re, m_initValues[k][i].im) : new PuComplex();
		writeOutBuffer();
		update(this);
	}

	/** Do one explicit Euler step of all solutions and write the new values to the out buffer. */
	public void next() {
		if (m_state == null)
			return;
		int order = m_state.length;
		double dt = m_timeIncr.getValue();
		PuComplex[] args = new PuComplex[order + 1];
		args[0] = m_curTime;
		for (int i = 0; i < m_state[0].length; i++) {
			for (int k = 0; k < order; k++)
				args[k + 1] = m_state[k][i];
			PuComplex f = m_rhs.eval(args);
			if (f == null)
				return;
			double fRe = f.re, fIm = f.im;
			for (int k = 0; k < order - 1; k++) {
				m_state[k][i].re += dt * m_state[k + 1][i].re;
				m_state[k][i].im += dt * m_state[k + 1][i].im;
			}
			m_state[order - 1][i].re += dt * fRe;
			m_state[order - 1][i].im += dt * fIm;
		}
		m_curTime.re += dt;
		writeOutBuffer();
		update(this);
	}

	/** Copy the current values z into the out buffer. */
	protected void writeOutBuffer() {
		if (m_outBuffer == null || m_state == null)
			return;
		for (int i = 0; i < Math.min(m_outBuffer.length, m_state[0].length); i++) {
			m_outBuffer[i].re = m_state[0][i].re;
			m_outBuffer[i].im = m_state[0][i].im;
		}
	}

	/** Update: a new order changes the variables of the right hand side. */
	public boolean update(Object event) {
		if (event == m_order) {
			setVariables();
			reset();
			return super.update(this);
		} else if (event == m_rhs || event == m_timeIncr) {
			return super.update(this);
		}
		return super.update(event);
	}
}
