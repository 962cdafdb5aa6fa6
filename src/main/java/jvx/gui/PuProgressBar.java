package jvx.gui;

import java.util.Date;

import jv.number.PuString;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * PuProgressBar implements a UI interaction class managing a progress bar
 * to inform the user on the status of the activity the currently working on.
 * <p>
 * It can be a start-up initialization, calculation or loading and while the
 * application is working on that activity the PuProgressBar can be displayed
 * on the screen to keep the user informed about the progress of the running
 * activity.
 * <p>
 * In case an activity needs several steps to complete, a sub-set of the
 * progress bar can be reserved for this activity only. With this feature
 * the progress bar can better track an activity composed of several activities.
 * <p>
 * The calls are as follows:
 * <pre>
 * progressBar.start();          // "0" Progress
 * fkt1();  // sub-activity
 *
 * progressBar.setProgress(0.33); // "0.33" Progress
 * fkt1();  // sub-activity
 *
 * progressBar.setProgress(0.66); // "0.66" Progress
 * fkt1();  // sub-activity
 *
 * progressBar.setProgress(1.0); // "1" Progress
 * progressBar.stop();  
 * </pre>
 * Nested processes may be assigned a sub-interval of the current range
 * by calling setSubInterval() before a nested start():
 * <pre>
 * progressBar.start();
 * progressBar.setSubInterval(0.0,0.3); // range of the nested process
 * progressBar.start();
 * fkt1();  // sub-activity
 * progressBar.stop();
 *
 * progressBar.setSubInterval(0.3,1.0); // range of the next nested process
 * progressBar.start();
 * fkt1();  // sub-activity
 * progressBar.stop();
 * progressBar.stop(); // last stop resets the bar
 * </pre> 
 * 
 * The progress itself can be shown either as a bar itself or displayed in
 * percentages or both.
 * 
 */
public class PuProgressBar extends PsObject implements Runnable {
// Constants:
    public	static	double		PROGRESS_FINISHED= 1.0;
    /**
     * These sentinels lie outside 0..1, and the panel compares m_progress to them with ==.
     */
    public	static	double		PROGRESS_NO_PROCESS= -1.;
    public	static	double		PROGRESS_ABORTED	= -2.;

// Fields:
    protected   String              m_text;
    /** Progress as double value. */
    protected   double	            m_progress;
    /** Status string is shown in progress bar? */
    protected   boolean             m_bShowProgressStatus;
    /** Remaining time is shown in progress bar with timer? */
    protected   boolean             m_bShowRemainingTime;
    /** Time the timer was started. */
    protected   long                m_startTime;
    /** Time the timer was paused last. */
    protected   long                m_pauseTime;
    /** Is the timer running? */
    protected   boolean             m_bRunning;
    /** Number of nested processes. */
    protected   int                 m_numLevels;
    /** Start value of current sub-process. */
    protected   PdVector            m_levelStart;
    /** End value of current sub-process. */
    protected   PdVector            m_levelEnd;
    /** Progress within the current sub-process. */
    protected   double	            m_localProgress;

    private     double              m_subIntervalStart;
    private     double              m_subIntervalEnd;
    /** Current timer thread, older timer threads leave their loop. */
    private     volatile Thread     m_timerThread;

public PuProgressBar()  { this(false); }
public PuProgressBar(boolean bShowRemainingTime)  {
        // parameter to display remaining time
        m_bShowRemainingTime= bShowRemainingTime;
        m_text= "";

        // init() runs here only for this exact class, so a subclass constructor has to call it
        // itself.
        if( getClass() == PuProgressBar.class )
            init();
    }

public void init() {
        super.init();
        m_bShowProgressStatus  = true;
        m_bRunning             = false;
        m_progress             = -1;
        m_startTime            = 0;
        m_pauseTime            = 0;
        m_numLevels            = 0;
        m_levelStart           = new PdVector(0);
        m_levelEnd             = new PdVector(0);
        m_localProgress        = 0;
        m_subIntervalStart     = 0;
        m_subIntervalEnd       = 1.0;
}

/** 
  * Start process with the default range 0-1.
  * In case a subinterval is planned call
  * setSubInterval() before calling start();
  */
public void start() {
        // Only the outermost start() starts the timer.
        if (m_numLevels == 0)
                startTimer();
        m_numLevels++;
        m_levelStart.addEntry(m_subIntervalStart);
        m_levelEnd.addEntry(m_subIntervalEnd);
        m_localProgress= 0.0;
        m_progress= m_subIntervalStart;
        // A sub-interval applies to one start() only. Later starts default to the full range of
        // their parent level.
        m_subIntervalStart= 0.0;
        m_subIntervalEnd  = 1.0;
}
public void stop() {
        // A finished nested process always leaves progress at the end of its range, even if
        // setProgress(1.0) was never called. Each stop() must match an earlier start().
        m_progress= m_levelEnd.m_data[m_numLevels-1];
        m_numLevels--;
        if (m_numLevels == 0) {
                reset();
                return;
        }

        m_levelStart.setSize(m_numLevels);
        m_levelEnd.setSize(m_numLevels);
        // Recompute the parent's local progress from the absolute value. For example, a parent
        // range of 0.2..0.6 and a child ending at 0.4 give 0.5.
        m_localProgress= (m_progress - m_levelStart.m_data[m_numLevels-1])
                         /(m_levelEnd.m_data[m_numLevels-1]-m_levelStart.m_data[m_numLevels-1]);
        m_subIntervalStart= 0.0;
        m_subIntervalEnd  = 1.0;
        if (m_numLevels == 0) {
                m_progress= PROGRESS_NO_PROCESS;
                stopTimer();
        }
}
/** Define the range for the next process call. 
  * This call is only accepted after a call of start()
  * and before a call of stop().
  * @param start range should start.
  * @param end range should end.
  */
public void setSubInterval(double start, double end) {
        if (start > end) {
                PsDebug.warning("Start may not be >= end");
                return;
        }
        if (start < 0.0 || end > 1.0) {
                PsDebug.warning("Value out of range");
                return;
        }
        double pStart   = m_levelStart.m_data[m_numLevels-1];
        double pEnd     = m_levelEnd.m_data[m_numLevels-1];
        // Map fractions of the current level to absolute values. For example, level 0.2..0.6 with
        // start 0.5 and end 1.0 gives 0.4..0.6. Needs an active level.
        m_subIntervalStart  = (1.0-start)*pStart + start*pEnd;
        m_subIntervalEnd    = (1.0-end)*pStart + end*pEnd;

}

public long getElapsedTime() {
        // Reports no elapsed time until some progress is made, which also covers no process (-1)
        // and aborted (-2).
        if (m_progress <= 0.)
                return 0;
        long elapsedTime= 0;
        // A pause time of zero means the timer is running. Otherwise elapsed time is frozen at the
        // moment of the pause.
        if (m_pauseTime == 0)
                elapsedTime= new Date().getTime() - m_startTime;
        else
                elapsedTime= m_pauseTime - m_startTime;
        return elapsedTime;
}

/** Get the progress value to check if the process meanwhile finished.
  */
public double getProgress()  { return m_localProgress; }
public void setProgress(double progress) {
        if (m_numLevels == 0) {
                PsDebug.warning("No process active, call start() first");
                return;
        }
        m_localProgress= progress;
        // The argument is a fraction of the current level. For example, level 0.4..0.6 with
        // progress 0.5 gives an absolute progress of 0.5.
        m_progress= (1.0-progress)*m_levelStart.m_data[m_numLevels-1] + progress*m_levelEnd.m_data[m_numLevels-1];
        updatePanels(this);
}

public String getText() { return m_text; }
public void setText(String text)  {
        if (text != null)
                 m_text= text.trim();
        else
                 m_text= null;
}

public boolean isShowingRemainingTime() { return m_bShowRemainingTime; }
public void enableProgressStatus(boolean show) {
        m_bShowProgressStatus= show;
}
public boolean isShowingProgressStatus() {
        return m_bShowProgressStatus;
}
/** Reset the timer. */
public void reset() {
        // Clearing m_bRunning lets the timer thread leave its loop.
        if (m_bRunning)
                stopTimer();
        init();
        updatePanels(this);
}

/* Start timer. */
private void startTimer() {
        m_bRunning= true;
        m_startTime= new Date().getTime();
        m_pauseTime= 0;
        String name= m_text;
        if (PuString.isEmpty(name))
                name= "JavaView Progress Bar";
        m_timerThread= new Thread(this, name);
        m_timerThread.start();
}
/** Suspend timer. */
public void suspendTimer() {
        m_bRunning= false;
        m_pauseTime= new Date().getTime();
}
/** Continue timer. */
public void resumeTimer() {
        // A running timer already has a thread, and starting another would double the updates.
        if (m_bRunning) return;

        m_bRunning= true;
        // Shift the start by the paused duration so elapsed time excludes pauses. For example, a 5
        // s pause adds 5000 ms to the start time.
        if (m_pauseTime != 0) m_startTime += new Date().getTime() - m_pauseTime;
        m_pauseTime= 0;
        String name= m_text;
        if (PuString.isEmpty(name))
                name= "JavaView Progress Bar";
        m_timerThread= new Thread(this, name);
        m_timerThread.start();
}
/** Stop timer and keep elapsed time. */
private void stopTimer() {
        m_bRunning= false;
}
/** Abort timer. */
public void abortTimer() {
        m_bRunning=false;
        m_startTime= 0;
        m_pauseTime= 0;
        // Same value as PROGRESS_ABORTED.
        m_progress= -2.0;
        updatePanels(this);
}

/**
 * Repaints once a second and ends within a second after m_bRunning becomes false. The final update
 * shows the last state.
 */
public void run() {
        while (m_bRunning && m_timerThread == Thread.currentThread()) {
                updatePanels(this);
                try {
                        Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
	}
        updatePanels(this);
}
}
