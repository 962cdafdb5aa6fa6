package jv.thirdParty.expr;

import jv.number.PuComplex;

/**
 * Parser of formulas like "sin(x)*y^2 - 1/(1+u)" into an expression tree
 * {@link Expr}. Precedence from low to high: binary + and -; * and /; unary
 * minus and plus; ^ which is right associative, so -x^2 is -(x^2) and
 * 2^3^2 is 2^9. Operands are numbers like 2, 2. or 1.5e-3, parenthesized
 * formulas, functions like sin(x) or complex(x,y), the imaginary unit i and
 * variables. Each other name is a {@link Variable} made by its name.
 */
public class Parser {

	/** Operation codes of binary operations. */
	static final int ADD = 0, SUB = 1, MUL = 2, DIV = 3, POW = 4;
	/** Operation codes of functions and unary minus. */
	static final int ABS = 100, ACOS = 101, ASIN = 102, ATAN = 103, ACOT = 104, CEIL = 105,
		COS = 106, EXP = 107, FLOOR = 108, LOG = 109, NEG = 110, ROUND = 111, SIN = 112,
		SQRT = 113, TAN = 114, COT = 115, SINH = 116, COSH = 117, TANH = 118, COTH = 119,
		ASINH = 120, ACOSH = 121, ATANH = 122, ACOTH = 123, SIGN = 124, ARG = 125, CONJ = 126,
		INV = 127, RE = 128, IM = 129, COMPLEX = 130;

	/** Names of the functions with one argument. */
	private static final String[] FUNCTION_NAME = {
		"abs", "acos", "asin", "atan", "acot", "ceil", "cos", "exp", "floor", "log", "ln",
		"round", "sin", "sqrt", "tan", "cot", "sinh", "cosh", "tanh", "coth",
		"asinh", "acosh", "atanh", "acoth", "sign", "arg", "conj", "inv", "re", "im"};
	/** Operation codes of the functions in FUNCTION_NAME. */
	private static final int[] FUNCTION_CODE = {
		ABS, ACOS, ASIN, ATAN, ACOT, CEIL, COS, EXP, FLOOR, LOG, LOG,
		ROUND, SIN, SQRT, TAN, COT, SINH, COSH, TANH, COTH,
		ASINH, ACOSH, ATANH, ACOTH, SIGN, ARG, CONJ, INV, RE, IM};

	/** Formula being parsed. */
	private final String	m_str;
	/** Position of the next character in m_str. */
	private int				m_pos;

	private Parser(String str) {
		m_str = str;
	}

	/**
	 * Parse a formula into an expression tree.
	 * @param	str		formula, e.g. "sin(x)*y"
	 * @return	expression which evaluates the formula at the current variable values
	 * @throws	Syntax_error	if the formula is malformed
	 */
	public static Expr parse(String str) throws Syntax_error {
		if (str == null)
			throw new Syntax_error("missing formula");
		Parser parser = new Parser(str);
		Expr expr = parser.parseSum();
		parser.skipBlanks();
		if (parser.m_pos < str.length())
			throw parser.error("unexpected '"+str.charAt(parser.m_pos)+"'");
		return expr;
	}

	private Syntax_error error(String message) {
		return new Syntax_error(message+" at position "+m_pos+" in \""+m_str+"\"");
	}
	private void skipBlanks() {
		while (m_pos < m_str.length() && Character.isWhitespace(m_str.charAt(m_pos)))
			m_pos++;
	}
	/** Skip blanks and consume the character c if it is next. */
	private boolean next(char c) {
		skipBlanks();
		if (m_pos < m_str.length() && m_str.charAt(m_pos) == c) {
			m_pos++;
			return true;
		}
		return false;
	}
	/** sum := product (('+'|'-') product)* */
	private Expr parseSum() throws Syntax_error {
		Expr expr = parseProduct();
		for (;;) {
			if (next('+'))
				expr = new App2(ADD, expr, parseProduct());
			else if (next('-'))
				expr = new App2(SUB, expr, parseProduct());
			else
				return expr;
		}
	}
	/** product := unary (('*'|'/') unary)* */
	private Expr parseProduct() throws Syntax_error {
		Expr expr = parseUnary();
		for (;;) {
			if (next('*'))
				expr = new App2(MUL, expr, parseUnary());
			else if (next('/'))
				expr = new App2(DIV, expr, parseUnary());
			else
				return expr;
		}
	}
	/** unary := ('-'|'+') unary | power */
	private Expr parseUnary() throws Syntax_error {
		if (next('-'))
			return new App1(NEG, parseUnary());
		if (next('+'))
			return parseUnary();
		return parsePower();
	}
	/** power := operand ('^' unary)? */
	private Expr parsePower() throws Syntax_error {
		Expr expr = parseOperand();
		if (next('^'))
			return new App2(POW, expr, parseUnary());
		return expr;
	}
	/** operand := number | '(' sum ')' | name '(' sum (',' sum)? ')' | name */
	private Expr parseOperand() throws Syntax_error {
		skipBlanks();
		if (m_pos >= m_str.length())
			throw error("unexpected end of formula");
		char c = m_str.charAt(m_pos);
		if (Character.isDigit(c) || c == '.')
			return parseNumber();
		if (next('(')) {
			Expr expr = parseSum();
			if (!next(')'))
				throw error("missing ')'");
			return expr;
		}
		if (!Character.isLetter(c) && c != '_')
			throw error("unexpected '"+c+"'");
		int start = m_pos;
		while (m_pos < m_str.length()
				 && (Character.isLetterOrDigit(m_str.charAt(m_pos)) || m_str.charAt(m_pos) == '_'))
			m_pos++;
		String name = m_str.substring(start, m_pos);
		if (next('(')) {
			Expr arg = parseSum();
			Expr expr;
			if (name.equals("complex")) {
				if (!next(','))
					throw error("missing second argument of "+name);
				expr = new App2(COMPLEX, arg, parseSum());
			} else {
				int code = -1;
				for (int i=0; i<FUNCTION_NAME.length; i++)
					if (FUNCTION_NAME[i].equals(name))
						code = FUNCTION_CODE[i];
				if (code == -1)
					throw error("unknown function "+name);
				expr = new App1(code, arg);
			}
			if (!next(')'))
				throw error("missing ')'");
			return expr;
		}
		if (name.equals("i"))
			return new Literal(PuComplex.I);
		return new Var_ref(Variable.make(name));
	}
	/** number := digits ('.' digits?)? (('e'|'E') ('+'|'-')? digits)? */
	private Expr parseNumber() throws Syntax_error {
		int start = m_pos;
		while (m_pos < m_str.length() && (Character.isDigit(m_str.charAt(m_pos)) || m_str.charAt(m_pos) == '.'))
			m_pos++;
		if (m_pos < m_str.length() && (m_str.charAt(m_pos) == 'e' || m_str.charAt(m_pos) == 'E')) {
			int exp = m_pos+1;
			if (exp < m_str.length() && (m_str.charAt(exp) == '+' || m_str.charAt(exp) == '-'))
				exp++;
			if (exp < m_str.length() && Character.isDigit(m_str.charAt(exp))) {
				m_pos = exp;
				while (m_pos < m_str.length() && Character.isDigit(m_str.charAt(m_pos)))
					m_pos++;
			}
		}
		try {
			return new Literal(Double.parseDouble(m_str.substring(start, m_pos)));
		} catch (NumberFormatException e) {
			throw error("wrong number "+m_str.substring(start, m_pos));
		}
	}
}
