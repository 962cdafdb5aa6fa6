package devEZ.tools;

public class Stopwatch {
	protected long m_start_time;
	protected long m_stop_time;
	
	/**
     * Standard constructor.
     */
	public Stopwatch() {
		// Both times start equal, so the first getTimeToLastCall measures from construction.
		m_start_time = System.currentTimeMillis();
		m_stop_time = m_start_time;
	}
	
	/**
	 * Outputs time since StopWatch-start. 
	 * @param text to be put in front of output
	 * @param last_call if true, the stop time is set to the current time
	 */
	public void getTimeSinceStart(String text, boolean last_call) {
		//get current time
		long take_time = System.currentTimeMillis();
		//calculate time in seconds
		double time = (take_time - m_start_time)/1000.0;
		System.out.println(text + ": " + time + " seconds (time since timer started)");
		// Only with last_call does this reset the reference point of getTimeToLastCall.
		if (last_call) {
			m_stop_time = take_time;
		}
	}
	
	/**
	 * Outputs the time since last call.
	 * @param text to be put in front of output
	 */
	public void getTimeToLastCall(String text) {
		long take_time = System.currentTimeMillis();
		//calculate time in seconds
		double time = (take_time - m_stop_time)/1000.0;
		System.out.println(text + ": " + time + " seconds (time since last getTime)");
		// Every call starts the next lap here. Wall-clock time, so changes to the system clock
		// show up in the result.
		m_stop_time = take_time;
	}
	
}
