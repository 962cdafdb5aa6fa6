package jv.thirdParty.expr;

/**
 * Error thrown by {@link Parser#parse(String)} for a malformed formula. The
 * message tells what is wrong and where.
 */
public class Syntax_error extends Exception {

	/** Create a syntax error with a message. */
	public Syntax_error(String message) {
		super(message);
	}
}
