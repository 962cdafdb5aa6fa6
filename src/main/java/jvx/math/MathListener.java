package jvx.math;

import com.wolfram.jlink.KernelLink;
import com.wolfram.jlink.MathLinkException;
import com.wolfram.jlink.StdLink;

import java.util.Hashtable;

import jv.object.PsDebug;

/**
 * Base for listeners that forward viewer events to the kernel. Handler code is looked up by event
 * method name.
 */
public class MathListener   {
	
	/**
	 * Get the name (most likely a geometry's name).
	 * Returns:	the name
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Set the name
	 * @param name the name
	 */
	public void setName(String name) {
		m_name = name;
	}
	
	/**
	 * Get the handler code for the given event
	 * @param meth java.lang.String the event
	 * Returns: 	String the handler code
	 */
	public String getHandler(String meth) {
		// Returns null when no code is set for meth; perform then does nothing.
		return (String) m_code.get(meth);
	}

	/**
	 * Set the handler code for the given event
	 * @param meth java.lang.String the event
	 * @param func java.lang.String the handler code
	 */
	public void setHandler(String meth, String func) {
		m_code.put(meth, func);
	}

	protected String m_name;
	protected Hashtable m_code = new Hashtable();

	/**
	 * Evaluate the handler code with the event in the kernel.
	 */
	protected void perform(String code, Object event) {
		// Missing handler code or a null event is ignored silently.
		if (code == null || event == null)
			return;

		// Fetched again on every call, so a link set after construction is still used.
		ml = StdLink.getLink();
		if (ml == null) {
			PsDebug.warning("missing link");
			return;
		}
		
		// Requests a transaction first, then locks the link so only one packet is written at a
		// time.
		StdLink.requestTransaction();
		synchronized (ml) {
			try {
				ml.putFunction("EvaluatePacket", 1);
				// function token
				ml.putNext(70);
				ml.putArgCount(2);
				ml.putFunction("ToExpression", 1);
				ml.put(code);
				ml.put(event);
				ml.put("hello");
				ml.endPacket();
				ml.discardAnswer();
			} catch (MathLinkException exc) {
				ml.clearError(); // clear the error
				ml.newPacket(); // abort the operation
			}
		}
	}
	
	protected KernelLink ml;

	public MathListener() {
		ml = StdLink.getLink();
	}

}
