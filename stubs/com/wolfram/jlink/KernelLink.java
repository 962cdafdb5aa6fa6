/*
 * Stand-in for the Mathematica kernel link, a host program that is not served.
 * Holds only the members jvx/math calls; the host installs an implementation with StdLink.setLink.
 */
package com.wolfram.jlink;

/**
 * Link to a Mathematica kernel: packets are written with the put methods and sent with endPacket().
 */
public interface KernelLink {
	/** Start a function call with the given head and argument count. */
	public void putFunction(String head, int argCount) throws MathLinkException;
	/** Announce the type token of the next expression. */
	public void putNext(int type) throws MathLinkException;
	/** Put the argument count of the announced function. */
	public void putArgCount(int argCount) throws MathLinkException;
	/** Put a string. */
	public void put(String s) throws MathLinkException;
	/** Put an object. */
	public void put(Object obj) throws MathLinkException;
	/** Send the packet. */
	public void endPacket() throws MathLinkException;
	/** Read and drop the answer of the kernel. */
	public void discardAnswer() throws MathLinkException;
	/** Clear an error state of the link. */
	public boolean clearError();
	/** Drop the rest of the current packet. */
	public void newPacket();
}
