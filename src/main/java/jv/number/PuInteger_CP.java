package jv.number;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsViewerIf;
import jv.velroLin.PsMultiLineLabel;
import jv.rsrc.PsJavaView;

/**
* Configuration dialog of an integer, with an animation and image export panel
* when running as application.
*/
final class PuInteger_CP extends PsDialog implements Runnable {

	/** Container number */
	protected PuInteger		m_number = null;

	/** If initialized already */
	protected boolean		m_bInitialized = false;

	/**
	* Constructor creates the generic Dialog.
	* @param number Integer container
	*/
	public PuInteger_CP(PuInteger number)  {
		// The dialog is modal with a fresh owner Frame, so a caller's setVisible(true) blocks
		// until the dialog is closed.
		super(new Frame(), number.getName(), true);
		m_number = number;
		// All animation settings are static and shared by every dialog; only the initial value is
		// reset here, to the number's current value.
		m_initVal = m_number.getValue();

		// Initialize slider increment.
		if(m_sliderIncr == 0)
			m_sliderIncr = m_number.getLineIncr();

		// Defaults to the last sequence base name of this session, else to the name stored under
		// the same index that run() writes at its end.
		if(m_defName == null)
			m_defName = PsJavaView.getFullFileName(7);
		if(m_defName == null)
			m_defName = PsJavaView.getDirectory(3)+
						"geomAnim";

		setInsetSize(10);
		// If derived method destroyed the init routine call it here.
		if(this.getClass() == PuInteger_CP.class)
			init();
	}

	/** Checkboxes for GIF, PPM and JVX export. */
	protected Checkbox m_cGif;
	protected Checkbox m_cPpm;
	protected Checkbox m_cJvx;

	/** Initial state of checkboxes. */
	protected static boolean m_bSaveGif = false;
	protected static boolean m_bSavePpm = true;
	protected static boolean m_bSaveJvx = false;

	/** Configure panel elements. */
	protected TextField m_tMin;
	protected TextField m_tMax;
	protected TextField m_tLineIncr;
	protected TextField m_tPageIncr;

	/** Animation panel elements. */
	protected TextField m_tFile;
	protected TextField m_tSteps;
	protected TextField m_tInitialVal;
	protected TextField m_tSliderIncr;
	protected TextField m_tInitialStep;
	protected TextField m_tCurrStep;
	protected TextField m_tWidth;
	protected TextField m_tHeight;

	/** Initial animation value. */
	private static int m_initVal;

	/** Increment of slider. */
	private static int m_sliderIncr = 0;

	/** Current animation sequence step (e.g. "2" for ...progms.2.gif). */
	private static int m_initStep = 1;
	private static int m_numSteps = 10;

	/** Size of geomview window / export. */
	private static int m_width = 320;
	private static int m_height = 256;

	/** Default animation file name. */
	private static String m_defName;

	/** Current file name for creating animation. */
	protected Label m_lCurrFile;

	/** Button to start image creation. */
	protected Button m_bRun;

	/** Block animation. */
	protected boolean m_bStopped = true;

	/**
	* This method initializes the panel.
	* @return true on success, false otherwise
	*/
	public boolean init(int min, int max, int lineIncr, int pageIncr) {
		// A second call changes nothing and returns false, so components are never added twice.
		if(m_bInitialized)
			return false;

		// Taller dialog when the animation panel is shown.
		int yMax = 250;
		if(PsConfig.isApplication())
			yMax = 620;
		setSize(500, yMax);

		// Add title.
		Label title = new Label(PsConfig.getMessage(24126)+" "+
											  m_number.getName());
		title.setFont(PsConfig.getFont(3));
		add(title);

		// Four rows of label and field for minimum, maximum, line and page increment.
		Panel panel = new Panel( new GridLayout(4, 2));
		add(panel);
		Label lMin  = new Label(PsConfig.getMessage(24127), Label.LEFT);
		panel.add(lMin);
		m_tMin = new TextField(String.valueOf(min));
		panel.add(m_tMin);
		Label lMax  = new Label(PsConfig.getMessage(24128), Label.LEFT);
		panel.add(lMax);
		m_tMax = new TextField(String.valueOf(max));
		panel.add(m_tMax);
		Label lLineIncr = new Label(PsConfig.getMessage(24129), Label.LEFT);
		panel.add(lLineIncr);
		m_tLineIncr = new TextField(String.valueOf(lineIncr));
		panel.add(m_tLineIncr);
		Label lPageIncr = new Label(PsConfig.getMessage(24130), Label.LEFT);
		panel.add(lPageIncr);
		m_tPageIncr = new TextField(String.valueOf(pageIncr));
		panel.add(m_tPageIncr);

		// Insert the image creator panel if running as application.
		if(PsConfig.isApplication()) {
			PsPanel pLine = new PsPanel();
			pLine.addLine(2);
			add(pLine);

			String notice = PsConfig.getMessage(24362);
			PsMultiLineLabel lNotice = new PsMultiLineLabel(notice);
			add(lNotice);

			// Ten rows of two cells hold exactly the 20 components added below; adding a component
			// needs another row.
			panel = new Panel(new GridLayout(10, 2));
			add(panel);

			title = new Label(PsConfig.getMessage(24329));
			title.setFont(PsConfig.getFont(3));
			panel.add(title);

			// Add GIF, PPM (selected) and JVX file export check-boxes.
			Panel pCheck = new Panel(new GridLayout(1, 3));
			m_cGif = new Checkbox("GIF", m_bSaveGif);
			pCheck.add(m_cGif);
			m_cPpm = new Checkbox("PPM", m_bSavePpm);
			pCheck.add(m_cPpm);
			m_cJvx = new Checkbox("JVX", m_bSaveJvx);
			pCheck.add(m_cJvx);
			panel.add(pCheck);

			// Add file name textfield.
			Label lFile = new Label(PsConfig.getMessage(24325), Label.LEFT);
			panel.add(lFile);
			m_tFile = new TextField(m_defName);
			// Enter in this field or the initial step field refreshes the file name preview in
			// actionPerformed.
			m_tFile.addActionListener(this);
			panel.add(m_tFile);

			// Add initial value and slider increment.
			Label lInitVal = new Label(PsConfig.getMessage(24363), Label.LEFT);
			panel.add(lInitVal);
			m_tInitialVal = new TextField(String.valueOf(m_initVal));
			panel.add(m_tInitialVal);
			Label lSliderIncr = new Label(PsConfig.getMessage(24364), Label.LEFT);
			panel.add(lSliderIncr);
			m_tSliderIncr = new TextField(String.valueOf(m_sliderIncr));
			panel.add(m_tSliderIncr);

			// Add initial step and num steps.
			Label lInitStep = new Label(PsConfig.getMessage(24326), Label.LEFT);
			panel.add(lInitStep);
			m_tInitialStep = new TextField(String.valueOf(m_initStep));
			m_tInitialStep.addActionListener(this);
			panel.add(m_tInitialStep);
			Label lSteps = new Label(PsConfig.getMessage(24327), Label.LEFT);
			panel.add(lSteps);
			m_tSteps = new TextField(String.valueOf(m_numSteps));
			panel.add(m_tSteps);

			// Add current step (shows currently executed step).
			Label lCurrStep = new Label(PsConfig.getMessage(24328), Label.LEFT);
			panel.add(lCurrStep);
			m_tCurrStep = new TextField("-");
			panel.add(m_tCurrStep);

			// Add size specifications for geomview export.
			Label lWidth = new Label(PsConfig.getMessage(24256), Label.LEFT);
			panel.add(lWidth);
			m_tWidth = new TextField(String.valueOf(m_width));
			panel.add(m_tWidth);
			Label lHeight = new Label(PsConfig.getMessage(24255), Label.LEFT);
			panel.add(lHeight);
			m_tHeight = new TextField(String.valueOf(m_height));
			panel.add(m_tHeight);

			// Add button to start and stop image creation.
			m_bRun = new Button(PsConfig.getMessage(24329));
			m_bRun.addActionListener(this);
			panel.add(m_bRun);

			// add current file name label.
			m_lCurrFile = new Label(m_defName + "." + m_initStep + ".*",
									Label.LEFT);
			panel.add(m_lCurrFile);
		}
		add(getBottomButtons(5), "South");
		m_bInitialized = true;

		return true;
	}

	/**
	* ActionListener interface.
	* @param	e event generated by this frame
	*/
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if(source == m_bOk) { // Ok button.
			try {
				int min = Integer.parseInt(m_tMin.getText());
				int max = Integer.parseInt(m_tMax.getText());
				int lineIncr = Integer.parseInt(m_tLineIncr.getText());
				int pageIncr = Integer.parseInt(m_tPageIncr.getText());
				// Reversed bounds are swapped so max - min below is never negative.
				if(max < min) {
					int tmp = min;
					min = max;
					max = tmp;
				}
				// Set reasonable values.
				if(lineIncr >= (max - min))
					lineIncr = Math.max((int)((max - min)/100.0), 1);
				// An increment not below the range is replaced by a hundredth (line) or tenth
				// (page) of it, at least 1; e.g. 0..50 gives line 1 and page 5, and min == max
				// forces both to 1.
				if(pageIncr >= (max - min))
					pageIncr = Math.max((int)((max - min)/10.0), 1);
				// Set number bounds.
				m_number.setBounds(min, max, lineIncr, pageIncr);
				// m_tFile exists only in application mode, so the animation fields are read only
				// then.
				if(m_tFile != null) {
					m_defName = m_tFile.getText();
					m_initVal    = Integer.parseInt(m_tInitialVal.getText());
					m_sliderIncr = Integer.parseInt(m_tSliderIncr.getText());
					m_initStep 	 = Integer.parseInt(m_tInitialStep.getText());
					m_numSteps 	 = Integer.parseInt(m_tSteps.getText());
					m_width 		 = Integer.parseInt(m_tWidth.getText());
					m_height 		 = Integer.parseInt(m_tHeight.getText());

					// Read file checkboxes.
					m_bSaveGif = m_cGif.getState();
					m_bSavePpm = m_cPpm.getState();
					m_bSaveJvx = m_cJvx.getState();
				}
			} catch( NumberFormatException ex) {
				PsDebug.warning("error parsing number, ex = "+ex.toString());
				// Returning skips the base dialog handling of the Ok button; bounds set before a
				// failing animation field stay applied.
				return;
			}
		} else if(source == m_bRun) {
			// The run button toggles, and returning keeps it away from the base dialog handler.
			if(m_bIsRunning)
				stop();
			else
				start();
			return;
		} else if(m_tFile != null) {
			if(source == m_tFile || source == m_tInitialStep)
				m_lCurrFile.setText(m_tFile.getText()+"."+m_tInitialStep.getText()+".*");
		}
		super.actionPerformed(e);
	}

	/** Flag set while the animation thread is running. */
	protected boolean m_bIsRunning = false;

	/** Animation thread. */
	protected Thread m_thread;

	/** Store background color. */
	protected Color m_backCol = null;

	/**
	* Start the thread for animation and image file creation.
	*/
	public void start() {
		// Refuses to start while a previous run has not yet finished its loop.
		if(!m_bStopped || m_bIsRunning)
			return;

		// Check if there are any checkboxes selected.
		if(!m_cGif.getState() && !m_cPpm.getState() && !m_cJvx.getState()) {
			PsDebug.warning("no export format selected");
			return;
		}

		// Set the initial value; the animator thread waits 5s before starting.
		int initVal;
		try {
			initVal = Integer.parseInt(m_tInitialVal.getText());
			// Store actual initial values.
			m_sliderIncr = Integer.parseInt(m_tSliderIncr.getText());
			m_initStep = Integer.parseInt(m_tInitialStep.getText());
		} catch(NumberFormatException ex) {
			PsDebug.warning("error parsing number, ex = "+ex.toString());
			return;
		}
		m_number.setValue(initVal);
		m_number.update(m_number);
		// Cleared before the thread starts so the loop's stop check does not end the first step.
		m_bStopped = false;
		// Saved for stop() to restore the button colour.
		m_backCol = m_bRun.getBackground();
		m_bRun.setBackground(Color.red);
		m_bRun.setLabel(PsConfig.getMessage(24004));
		// Ok and Cancel stay disabled until stop() while images are written.
		m_bOk.setEnabled(false);
		m_bCancel.setEnabled(false);

		// Start the animator thread.
		m_thread = new Thread(this, "JavaView Animator");
		m_thread.start();
	}

	/**
	* Stop the thread for animation and image file creation.
	*/
	public void stop() {
		// The worker checks this flag only after each step's final 5 s pause, so the current step
		// always completes.
		m_bStopped = true;
		m_bRun.setBackground(m_backCol);
		m_bRun.setLabel(PsConfig.getMessage(24329));
		m_bOk.setEnabled(true);
		m_bCancel.setEnabled(true);
	}

	/**
	 * Executes the animation process and creates the image files.
	 */
	public void run() {
		m_bIsRunning = true;
		try {
			// Wait 5s before starting.
			Thread.sleep(5000);
		} catch (InterruptedException e) {}
		String baseName = m_tFile.getText();
		// Fields are read again here, so edits made before pressing the button take effect without
		// Ok.
		try {
			m_initStep = Integer.parseInt(m_tInitialStep.getText());
			m_numSteps = Integer.parseInt(m_tSteps.getText());
			m_width = Integer.parseInt(m_tWidth.getText());
			m_height = Integer.parseInt(m_tHeight.getText());
		} catch(NumberFormatException ex) {
			PsDebug.warning("error parsing number, ex = "+ex.toString());
			m_bIsRunning = false;
			stop();
			return;
		}

		// Get current JV viewer.
		PsViewerIf viewer = PsConfig.getViewer();

		// Start method to create sequence of PPM/Gif/Jvx files.
		int lineIncr 	= m_sliderIncr;
		// start() set the number to the initial value field, so stepping begins there and advances
		// by the slider increment field: start 0, increment 5, 10 steps exports at 0, 5, ..., 45 and
		// leaves the value at 50.
		int currVal	 	= m_number.getValue();	// Remember old current value.
		int animVal	 	= currVal;				// Value for slider coupling.
		int val 		 	= m_initStep;
		String firstVal = null;
		// Each step takes 5 s plus 1 s per selected image format.
		for(int i = 0; i < m_numSteps; i++) {
			// Pad counter string with leading zeros to four digits.
			String cnt = String.valueOf(val);
			// File numbers count up from m_initStep: 7 gives "0007", 123 gives "0123"; values from
			// 10000 stay unpadded.
			if(val < 10)
				cnt = "000"+cnt;
			else if(val < 100)
				cnt = "00"+cnt;
			else if(val < 1000)
				cnt = "0"+cnt;

			// Remember initial value without offset for use as a new default file name.
			if(firstVal == null)
				firstVal = cnt;

			if(m_cJvx.getState()) {
				String fileName = baseName + "." + cnt + ".jvx";
				m_tCurrStep.setText(String.valueOf(i+1));
				m_lCurrFile.setText(fileName);
				viewer.export(47, fileName);
			}

			if(m_cPpm.getState()) {
				try {
					// Only image exports wait 1 s; the JVX export runs immediately.
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
				String fileName = baseName + "." + cnt + ".ppm";
				m_tCurrStep.setText(String.valueOf(i+1));
				m_lCurrFile.setText(fileName);
				viewer.export(65, fileName, m_width, m_height);
			}

			if(m_cGif.getState()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
				String fileName = baseName + "." + cnt + ".gif";
				m_tCurrStep.setText(String.valueOf(i+1));
				m_lCurrFile.setText(fileName);
				viewer.export(61, fileName, m_width, m_height);
			}

			// Increment value for next cycle step.
			val++;
			animVal += lineIncr;
			m_number.setValueFromPanel(animVal, m_number);
			m_number.update(m_number);

			// Give JV some time to wake up for next user action.
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {}

			// End process if user chose to stop.
			if(m_bStopped)
				break;
		}

		// Store valid animation file sequence name as the new default file name.
		m_defName = baseName;
		// firstVal stays null only when the step count is 0 or less; otherwise base "anim" with
		// first number 1 is stored as "anim.0001".
		if(firstVal != null)
			baseName = baseName + "." + firstVal;
		PsJavaView.setFullFileName(7, baseName);

		// Set actual initial values.
		m_initStep = val;
		// The step field shows the counter after the last exported file.
		m_tInitialStep.setText(String.valueOf(val));

		// Set current viewer value to slider position.
		m_tInitialVal.setText(String.valueOf(m_number.getValue()));

		// Stop running.
		m_bIsRunning = false;
		// m_bIsRunning is cleared first so the start guard accepts the next run.
		stop();
	}

	/**
	* Reset the integer.
	*/
	public void reset() {
		if(m_number != null)
			m_number.init();
	}

}
