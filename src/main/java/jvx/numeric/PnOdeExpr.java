/*
 * Turns an ODE of a chosen order, whose highest derivative is given as an expression string, into
 * a first-order system for a solver. init creates one Variable for each name in m_defaultVariable.
 * setEquation parses the string into m_expr. diffEquation writes x and the current state into
 * those Variables, then reads m_expr's value. setEquation must run before diffEquation. The order
 * may not exceed five, because diffEquation writes m_var[order] and only six Variables exist.
 */
package jvx.numeric;

import jv.object.PsDebug;
import jv.thirdParty.expr.Expr;
import jv.thirdParty.expr.Parser;
import jv.thirdParty.expr.Syntax_error;
import jv.thirdParty.expr.Variable;

public class PnOdeExpr extends PnOde {

	static Class cachedClass;

	
	protected Expr m_expr;

	protected String m_equation;

	protected Variable m_parm[];

	protected Variable m_var[];

	public static final String[] m_defaultVariable 		= 
		{"x", "y", "dy", "d2y", "d3y", "d4y"};
	


	public PnOdeExpr() {
		super();
		Class ths, sub;
		ths = this.getClass();
		sub = cachedClass;
		if (sub == null)
		{
		    try {
		    	sub = Class.forName("jvx.numeric.PnOdeExpr");
		    } catch (ClassNotFoundException e) {
			     throw new NoClassDefFoundError(e.getMessage());
		    }
		    cachedClass = sub;
		}
		// init runs here only when the runtime class is exactly PnOdeExpr, so a subclass's own
		// constructor is left to call init after its fields exist.
		if (ths == sub) {
		    this.init();
		}
	}

	public void init() {
		super.init();	
		m_var	= new Variable[m_defaultVariable.length];
		for (int i=0; i<m_defaultVariable.length; i++)
				m_var[i]	= Variable.make(m_defaultVariable[i]);
	}

	/**
	 * The early return skips super.setOrder when the order is unchanged.
	 */
	public void setOrder(int order) {
		if (order == m_order)
			return;
		super.setOrder(order);
		m_order = order;
	}

	public void setEquation(String eq) 
		{
		m_equation	= new String(eq);
		try {
			// If parsing fails, a warning is logged and an IllegalArgumentException is thrown;
			// m_expr keeps its previous expression.
			m_expr	= Parser.parse(m_equation);
		} catch (Syntax_error e) {
			PsDebug.warning("Syntax error parsing string eq = " + 
				eq + "\n\tSyntax error: " + e);
			throw new IllegalArgumentException("Syntax error parsing string eq = " + eq + ": " + e);
		}
	}

	/**
	 * Parameter names become Variables before the equation is parsed. A null parm keeps the
	 * previous m_parm.
	 */
	public void setEquation(String eq, String[] parm) 
		{
		if (parm != null) {
			m_parm	= new Variable[parm.length];
			for (int i=0; i<parm.length; i++)
				m_parm[i] = Variable.make(parm[i]);
		}
		this.setEquation(eq);
		}


	/**
	 * Example with order 2 and y = {y0, y1}: m_var[0]=x, m_var[1]=y0, m_var[2]=y1, then dy[0]=y1
	 * and dy[1] is the expression's value. y and dy need at least m_order entries.
	 */
	public void diffEquation(double x, double[] y, double[] dy) {
		m_var[0].setValue(x);
		for (int i=0; i<m_order; i++) 
			m_var[i+1].setValue(y[i]);
		for (int i=0; i<m_order-1; i++)
			dy[i] = y[i+1];
		dy[m_order-1] = m_expr.getValue();
	}
}
