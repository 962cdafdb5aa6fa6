package jv.object;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.Panel;

/**
 * Static class for messages, warnings, errors and notifications which are
 * printed to the standard output and the console window, and for simple
 * time and memory profiling. The status bar panel shows short status texts.
 */
public final class PsDebug {

	/** Flag whether timing and profiling messages are printed. */
	public static final boolean		PROFILE = false;

	/** Print messages given without priority, see {@link #setMessage(boolean)}. */
	private static boolean			m_bMessage = true;
	/** Print notifications. */
	private static boolean			m_bNotify = false;
	/** Console window which shows all output, created on demand. */
	private static PsConsole		m_console;
	/** Status panel showing the current status text. */
	private static Panel				m_statusPanel;
	/** Label inside the status panel. */
	private static Label				m_statusLabel;
	/** Start time of profiling in milliseconds, see {@link #initTime()}. */
	private static long				m_timeInit = System.currentTimeMillis();
	/** Time of last call of {@link #getTimeIncr()}. */
	private static long				m_timeLast = m_timeInit;
	/** Memory in use at last call of {@link #initMemory()}. */
	private static long				m_memInit;

	private PsDebug() {}

	/** Check whether messages without priority are printed. */
	public static boolean isMessage() { return m_bMessage; }
	/** Enable or disable printing of messages without priority. */
	public static void setMessage(boolean flag) { m_bMessage = flag; }
	/** Check whether notifications are printed. */
	public static boolean isNotify() { return m_bNotify; }

	/**
	 * Get name of the method which called PsDebug, as "Class.method()".
	 */
	private static String getCaller() {
		StackTraceElement[] st = new Throwable().getStackTrace();
		for (int i=0; i<st.length; i++) {
			if (!st[i].getClassName().equals(PsDebug.class.getName())) {
				String cl = st[i].getClassName();
				cl = cl.substring(cl.lastIndexOf('.')+1);
				return cl+"."+st[i].getMethodName()+"()";
			}
		}
		return "";
	}
	/**
	 * Print text to standard output or error, and to the console if it exists.
	 */
	private static synchronized void print(String text, boolean bErr) {
		if (bErr)
			System.err.print(text);
		else
			System.out.print(text);
		if (m_console != null)
			m_console.addMessage(text);
	}

	/** Print a message followed by a newline, if messages are enabled. */
	public static void message(String text) {
		if (m_bMessage)
			print(text+"\n", false);
	}
	/**
	 * Print a message followed by a newline.
	 * @param	bPrint	if true the message is always printed, else only if messages are enabled
	 */
	public static void message(String text, boolean bPrint) {
		if (bPrint || m_bMessage)
			print(text+"\n", false);
	}
	/** Print a message without newline, if messages are enabled. */
	public static void messageWithoutNewline(String text) {
		if (m_bMessage)
			print(text, false);
	}
	/** Print a notification with name of the calling method, if notifications are enabled. */
	public static void notify(String text) {
		if (m_bNotify)
			print("Notify: "+getCaller()+": "+text+"\n", false);
	}
	/** Print a warning with name of the calling method. */
	public static void warning(String text) {
		print("Warning: "+getCaller()+": "+text+"\n", true);
	}
	/** Print a warning with name of the calling method and the object concerned. */
	public static void warning(String text, Object obj) {
		print("Warning: "+getCaller()+": "+text+objectInfo(obj)+"\n", true);
	}
	/** Print a warning with name of the calling method and the exception concerned. */
	public static void warning(Throwable e, String text) {
		print("Warning: "+getCaller()+": "+text+objectInfo(e)+"\n", true);
	}
	/** Print an error with name of the calling method. */
	public static void error(String text) {
		print("Error: "+getCaller()+": "+text+"\n", true);
	}
	/** Print an error with name of the calling method and the object concerned. */
	public static void error(String text, Object obj) {
		print("Error: "+getCaller()+": "+text+objectInfo(obj)+"\n", true);
	}
	/** Short description of an object concerned by a warning or error. */
	private static String objectInfo(Object obj) {
		if (obj == null)
			return "";
		if (obj instanceof String || obj instanceof java.net.URL)
			return obj.toString();
		if (obj instanceof Throwable)
			return ", "+obj;
		if (obj instanceof PsUpdateIf)
			return ", object = "+((PsUpdateIf)obj).getName()+" ("+obj.getClass().getName()+")";
		return ", object = "+obj.getClass().getName();
	}
	/** Report an out of memory error with the memory in use. */
	public static void outOfMemory(OutOfMemoryError err) {
		Runtime rt = Runtime.getRuntime();
		print("Error: "+getCaller()+": out of memory, "+err.getMessage()
				+", total memory = "+rt.totalMemory()+", max memory = "+rt.maxMemory()+"\n", true);
	}

	/** Show a text in the status bar, also printed as notification. */
	public static void showStatus(String text) {
		if (m_statusLabel != null)
			m_statusLabel.setText(text);
		if (m_bNotify)
			print("Status: "+text+"\n", false);
	}
	/** Show a text in the status bar and print it as message. */
	public static void pushStatus(String text) {
		if (m_statusLabel != null)
			m_statusLabel.setText(text);
		message(text);
	}
	/** Get the status bar panel, created on first call. */
	public static synchronized Panel getStatusPanel() {
		if (m_statusPanel == null) {
			m_statusPanel = new Panel(new BorderLayout());
			m_statusLabel = new Label("");
			m_statusPanel.add(m_statusLabel, BorderLayout.CENTER);
		}
		return m_statusPanel;
	}

	/** Check whether the console window exists. */
	public static boolean hasConsole() { return m_console != null; }
	/** Get the console window, created on first call. */
	public static synchronized PsConsole getConsole() {
		if (m_console == null)
			m_console = new PsConsole();
		return m_console;
	}
	/** Dispose the console window. */
	public static synchronized void disposeConsole() {
		if (m_console == null)
			return;
		m_console.dispose();
		m_console = null;
	}

	/** Start time profiling, see {@link #getTimeUsed()} and {@link #getTimeIncr()}. */
	public static void initTime() {
		m_timeInit = System.currentTimeMillis();
		m_timeLast = m_timeInit;
	}
	/** Get milliseconds since {@link #initTime()}. */
	public static long getTimeUsed() {
		return System.currentTimeMillis()-m_timeInit;
	}
	/** Get milliseconds since last call of this method or {@link #initTime()}. */
	public static long getTimeIncr() {
		long time = System.currentTimeMillis();
		long incr = time-m_timeLast;
		m_timeLast = time;
		return incr;
	}
	/** Start memory profiling, see {@link #getMemoryTotal()}. */
	public static void initMemory() {
		Runtime rt = Runtime.getRuntime();
		m_memInit = rt.totalMemory()-rt.freeMemory();
	}
	/** Get bytes of memory in use since {@link #initMemory()}. */
	public static long getMemoryTotal() {
		Runtime rt = Runtime.getRuntime();
		return rt.totalMemory()-rt.freeMemory()-m_memInit;
	}
}
