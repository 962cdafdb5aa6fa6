/*
 * Stand-in for the Mathematica kernel link, a host program that is not served.
 * Holds only the members jvx/math calls, and setLink by which the host installs its link.
 */
package com.wolfram.jlink;

/**
 * Holder of the link to the kernel which called into Java. Without a kernel the link is null.
 */
public class StdLink {
	private static KernelLink m_link;

	/** Get the link to the kernel, or null if no kernel is attached. */
	public static KernelLink getLink() {
		return m_link;
	}

	/** Set the link to the kernel. */
	public static void setLink(KernelLink link) {
		m_link = link;
	}

	/** Request a transaction with the kernel; without a kernel front end nothing needs to be done. */
	public static void requestTransaction() {
	}
}
