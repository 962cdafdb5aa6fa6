package jv.anim;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.util.Vector;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.object.PsPanel;

/**
 * Animation which runs the time from a minimal to a maximal time in steps, and sends a
 * PsTimeEvent to all its time listeners at each step. Its info panel PsAnimation_IP
 * starts, stops and steps the animation; getAnimationPanel shows it in a dialog.
 */
public class PsAnimation extends PsObject implements Runnable {
	/** Speed types: play forward, play backward, fast forward, fast backward. */
	public static final int PLAY = 0, REWIND = 1, FAST_FORWARD = 2, FAST_REWIND = 3;
	/** Repeat modes: stop at the end, restart at the other end, swing back and forth. */
	public static final int ONCE = 0, LOOP = 1, SWING = 2;

	/** Current, minimal and maximal time. */
	protected double m_time, m_minTime, m_maxTime = 100.;
	/** Time increment of a single step and of a fast step. */
	protected double m_stepIncr = 1., m_pageIncr = 10.;
	/** Milliseconds to sleep between two steps. */
	protected long m_sleep = 100;
	/** Speed type, one of PLAY, REWIND, FAST_FORWARD, FAST_REWIND. */
	protected int m_speedType = PLAY;
	/** Repeat mode, one of ONCE, LOOP, SWING. */
	protected int m_repeat = LOOP;
	/** Interpolation type used by keyframes, 0 = none, 1 = linear. */
	protected int m_interpolType = 1;
	/** Flag whether the key buttons are enabled. */
	protected boolean m_bKeys;
	/** Flag whether the animation dialog is modal. */
	protected boolean m_bModal;
	/** Listeners receiving the time events. */
	protected Vector m_listener = new Vector();
	/** Thread running the animation, null if stopped. */
	protected transient Thread m_thread;
	/** Dialog showing the info panel. */
	protected transient PsDialog m_dialog;

	/** Create an animation. */
	public PsAnimation() {
		super();
		if (getClass() == PsAnimation.class)
			init();
	}

	/** Add a time listener, and set this as its animation if it has none. */
	public void addTimeListener(PsTimeListenerIf listener) {
		if (listener == null || m_listener.contains(listener))
			return;
		m_listener.addElement(listener);
		if (!listener.hasAnimation())
			listener.setAnimation(this);
	}
	/** Remove a time listener. */
	public void removeTimeListener(PsTimeListenerIf listener) {
		m_listener.removeElement(listener);
	}

	/** Get current time. */
	public double getTime() { return m_time; }
	/** Get minimal time. */
	public double getMinTime() { return m_minTime; }
	/** Get maximal time. */
	public double getMaxTime() { return m_maxTime; }
	/** Get time increment of a fast step. */
	public double getTimePageIncr() { return m_pageIncr; }
	/** Get time increment of a single step. */
	public double getTimeStepIncr() { return m_stepIncr; }
	/** Set time increment of a fast step. */
	public void setTimePageIncr(double incr) { m_pageIncr = incr; }
	/** Set time increment of a single step. */
	public void setTimeStepIncr(double incr) { m_stepIncr = incr; }
	/** Set time interval. */
	public void setTimeInterval(double min, double max) {
		m_minTime = min;
		m_maxTime = max;
		if (m_time < min || m_time > max)
			m_time = min;
	}
	/** Set time interval and increments of single and fast steps. */
	public void setTimeInterval(double min, double max, double stepIncr, double pageIncr) {
		setTimeInterval(min, max);
		m_stepIncr = stepIncr;
		m_pageIncr = pageIncr;
	}
	/** Set speed type, one of PLAY, REWIND, FAST_FORWARD, FAST_REWIND. */
	public void setSpeedType(int type) { m_speedType = type; }
	/** Set repeat mode, one of ONCE, LOOP, SWING. */
	public void setRepeat(int mode) { m_repeat = mode; }
	/** Set milliseconds to sleep between two steps. */
	public void setSleepInterval(long millis) { m_sleep = millis; }
	/** Set interpolation type of keyframes, 0 = none, 1 = linear. */
	public void setInterpolType(int type) { m_interpolType = type; }
	/** Get interpolation type of keyframes. */
	public int getInterpolType() { return m_interpolType; }
	/** Enable the key buttons in the panel. */
	public void enableKeys(boolean flag) {
		m_bKeys = flag;
		if (hasInspector(INSPECTOR_INFO))
			getInfoPanel().update(this);
	}
	/** Set whether the animation and its dialog are modal, see start(). */
	public void setModal(boolean flag) {
		m_bModal = flag;
		if (m_dialog != null)
			m_dialog.setModal(flag);
	}

	/**
	 * Set time, clamped to the time interval, and send a time event to all listeners.
	 */
	public void setTime(double time) {
		if (time < m_minTime) time = m_minTime;
		if (time > m_maxTime) time = m_maxTime;
		m_time = time;
		PsTimeEvent event = new PsTimeEvent(time);
		for (int i = 0; i < m_listener.size(); i++)
			((PsTimeListenerIf)m_listener.elementAt(i)).setTime(event);
		if (hasInspector(INSPECTOR_INFO))
			getInfoPanel().update(this);
	}

	/** Inquire whether the animation is running. */
	public boolean isRunning() { return m_thread != null; }

	/**
	 * Start running the animation in its own thread. A modal animation runs in the calling thread,
	 * unless that is the event dispatch thread, and start() then returns when it has ended or was stopped.
	 */
	public void start() {
		synchronized (this) {
			if (m_thread != null)
				return;
			boolean bInCaller = m_bModal && !EventQueue.isDispatchThread();
			m_thread = bInCaller ? Thread.currentThread() : new Thread(this, "animation "+getName());
			if (!bInCaller)
				m_thread.start();
		}
		if (m_thread == Thread.currentThread())
			run();
	}
	/** Stop running the animation. */
	public synchronized void stop() {
		m_thread = null;
		notifyAll();
	}

	/**
	 * Do one step in the direction of the speed type. At the end of the interval the repeat
	 * mode decides: ONCE returns false, LOOP restarts at the other end, SWING reverses direction.
	 * @return false if the animation has reached its end.
	 */
	public boolean step() {
		double incr = (m_speedType == FAST_FORWARD || m_speedType == FAST_REWIND) ? m_pageIncr : m_stepIncr;
		boolean bBack = (m_speedType == REWIND || m_speedType == FAST_REWIND);
		double end = bBack ? m_minTime : m_maxTime;
		if (m_time == end) {
			if (m_repeat == ONCE)
				return false;
			if (m_repeat == LOOP) {
				setTime(bBack ? m_maxTime : m_minTime);
				return true;
			}
			m_speedType = bBack ? m_speedType-1 : m_speedType+1;
			bBack = !bBack;
		}
		setTime(m_time + (bBack ? -incr : incr));
		return true;
	}

	/** Run the animation until stopped or, in mode ONCE, until the end of the interval. */
	public void run() {
		Thread me = Thread.currentThread();
		while (m_thread == me) {
			if (!step())
				break;
			synchronized (this) {
				try {
					if (m_thread == me)
						wait(m_sleep);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		synchronized (this) {
			if (m_thread == me)
				m_thread = null;
		}
		if (hasInspector(INSPECTOR_INFO))
			getInfoPanel().update(this);
	}

	/** Inquire whether the animation dialog exists. */
	public boolean hasAnimationPanel() { return m_dialog != null; }

	/** Get dialog which shows the info panel of this animation, created when first requested. */
	public PsDialog getAnimationPanel() {
		if (m_dialog == null) {
			m_dialog = new PsDialog(PsConfig.getFrame(), getName(), m_bModal);
			m_dialog.setLayout(new BorderLayout());
			PsPanel panel = getInfoPanel();
			if (panel == null) {
				PsDebug.warning("missing info panel of animation");
				return m_dialog;
			}
			m_dialog.add(panel, BorderLayout.CENTER);
			m_dialog.add(m_dialog.getBottomButtons(PsDialog.BUTTON_HIDE), BorderLayout.SOUTH);
			m_dialog.pack();
		}
		return m_dialog;
	}
}
