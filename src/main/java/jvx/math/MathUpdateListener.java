package jvx.math;

import jv.object.PsUpdateIf;

public class MathUpdateListener extends MathListener 
						 implements PsUpdateIf, Runnable {

	protected PsUpdateIf m_parent;

	/**
	 * Get the father object of this object.
	 */
	public PsUpdateIf getFather() {
		return m_parent;
	}
	/**
	 * Set the parent. 
	 */
	public void setParent(PsUpdateIf parent) {
		m_parent = parent;
	}

	private Thread m_thread = null;
	private Object m_nextEvent;
	private Object m_event;

	/**
	 * Update this object and propagate the update to all interested listeners.
	 * Start the heavy update process as a background process thread.
	 */
	public synchronized boolean update(Object e) {
		if (m_thread != null) {
			m_nextEvent = e;
			return true;
		}
		m_event = e;
		if (m_event == null)
			return true;	// a null event is not evaluated, so no thread is started for it
		m_thread = new Thread(this, "JavaView: Mathematica Calculation");
		m_thread.setPriority(Thread.MIN_PRIORITY);
		m_thread.start();
		return true;
	}	

	public void run() {
		// Keeps evaluating until no newer event has arrived during the last run.
		while (m_event != null) {
			perform(getHandler("update"), m_event);
			if (m_parent != null)
				m_parent.update(this); // send event through propagation tree
			synchronized (this) {
				m_event = m_nextEvent;
				m_nextEvent = null;
				if (m_event == null)
					m_thread = null;
			}
		}
	}
}
