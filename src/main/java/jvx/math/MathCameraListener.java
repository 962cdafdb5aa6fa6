/*
 * Runs a kernel handler for camera pick and drag events on a background thread so the caller
 * returns at once. Each call stores the handler key and the event in shared fields before starting
 * the thread, whose run passes them to perform.
 */
package jvx.math;

import jv.project.PvCameraEvent;
import jv.project.PvCameraListenerIf;

public class MathCameraListener extends MathListener 
						 implements PvCameraListenerIf, Runnable {

	/**
	 * pick a camera.
	 * @param e PvCameraEvent the current event.
	 */
	public void pickCamera(PvCameraEvent e) {
		// Events that arrive while a thread is still running are dropped, not queued.
		if (m_thread != null)
			return;
		m_currentMethod = "pickCamera";
		m_currentEvent = e;
		m_thread =
			new Thread(
				this,
				"JavaView: camera event handling");
		m_thread.setPriority(Thread.NORM_PRIORITY);
		m_thread.start();
	}

	/**
	 * drag the current camera.
	 * @param e PvCameraEvent the current event.
	 */
	public void dragCamera(PvCameraEvent e) {
		if (m_thread != null)
			return;
		m_currentMethod = "dragCamera";
		m_currentEvent = e;
		m_thread =
			new Thread(
				this,
				"JavaView: camera event handling");
		m_thread.setPriority(Thread.NORM_PRIORITY);
		m_thread.start();
	}

	protected Thread m_thread;
	protected String m_currentMethod;
	protected PvCameraEvent m_currentEvent;
	
	public void run() {
		perform(getHandler(m_currentMethod), m_currentEvent);
		m_thread = null;
	}

}
