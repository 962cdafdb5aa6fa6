/*
 * Stand-in for the Mathematica kernel link, a host program that is not served.
 * Holds only the members jvx/math calls.
 */
package com.wolfram.jlink;

/**
 * Error on a kernel link.
 */
public class MathLinkException extends Exception {
	/** Create exception with message. */
	public MathLinkException(String message) {
		super(message);
	}
}
