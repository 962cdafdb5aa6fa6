package syvaNo.utils.stopwatch;

public class Stopwatch {
    protected long m_start_time;
    protected long m_stop_time;

    public Stopwatch() {
        // Stop starts equal to start, so the first getTimeToLastCall measures from construction.
        m_start_time = System.currentTimeMillis();
        m_stop_time = m_start_time;
    }

    /**
     * prints time since the stopwatch started
     * @param text message to print
     * @param last_call whether this call counts as last call for getTimeToLastCall
     */
    public void getTimeSinceStart(String text, boolean last_call) {
        long take_time = System.currentTimeMillis();
        // Milliseconds divided by 1000.0 keep the fraction, so 1500 ms becomes 1.5 seconds.
        double time = (take_time - m_start_time) / 1000.0;
        System.out.println(text + ": " + time + " seconds (time since timer started)");
        // With false, the lap mark is left unchanged.
        if(last_call) {
            m_stop_time = take_time;
        }
    }

    /**
     * prints time since the last call
     * @param text message to print
     */
    public void getTimeToLastCall(String text) {
        long take_time = System.currentTimeMillis();
        double time = (take_time - m_stop_time) / 1000.0;
        System.out.println(text + ": " + time + " seconds (time since last getTime)");
        m_stop_time = take_time;
    }
}
