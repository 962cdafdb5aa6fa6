/*
 * Provides a modal dialog that edits the bounds, increments and display accuracy of a PuDouble
 * and, when running as an application, can animate that number and export one file per step. The
 * constructor copies the number's value and line increment into static fields. The numbered init
 * builds the fields from the numbers passed to it, and only once. actionPerformed parses them back
 * on OK. The Run button starts a thread in run() that steps the value, exports and sleeps until
 * the step count is reached or stop() sets m_bStopped. The static fields keep animation settings
 * from one dialog instance to the next.
 */
package jv.number;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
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
 * Configuration panel for PuDouble numbers.
 */
final class PuDouble_CP extends PsDialog implements Runnable {

	
/* === instance variables ============================================== */

/* -----  */
	/** Double value for this panel. */
	protected	PuDouble 	m_number		= null;

	/** flag for initialization */
	protected boolean m_bInitialized = false;
	
/* -- Animation control -- */

	/** export format selection */
	protected Checkbox m_cGif;
	/**
	 * The static flags hold the last chosen formats for new dialogs; only PPM starts selected.
	 */
	protected Checkbox m_cPpm;
	protected Checkbox m_cJvx;
	protected static boolean m_bSaveGif = false;
	protected static boolean m_bSavePpm = true;
	protected static boolean m_bSaveJvx = false;

	
	/** field for current minimal value */
	protected TextField m_tMin;

	/** field for current maximal value */
	protected TextField m_tMax;

	/** field for current line increment */
	protected TextField m_tLineIncr;

	/** field for current page increment */
	protected TextField m_tPageIncr;

	/** field for current accuracy */
	protected TextField m_tAccuracy;

	/** field giving actual file being saved */
	protected TextField m_tFile;

	/** field for number of steps performed automatically */
	protected TextField m_tSteps;

	/** field for initial value */
	protected TextField m_tInitialVal;

	/** field for value increment */
	protected TextField m_tSliderIncr;

	/** field for initial step number */
	protected TextField m_tInitialStep;

	/** field for current step number */
	protected TextField m_tCurrStep;

	/** field for pixmap size */
	protected TextField m_tWidth;

	/** field for pixmap size */
	protected TextField m_tHeight;

	/** for automatic stepping */
	private static double m_initVal;
	/**
	 * Zero means "not yet chosen"; the constructor then takes the number's line increment once,
	 * and later dialogs keep the user's value.
	 */
	private static double m_sliderIncr = 0;
	private static int m_initStep = 1;
	private static int m_numSteps = 10;
	private static int m_width = 320;
	private static int m_height = 256;
	/**
	 * Stays null until the first dialog is built, then holds the base file name between dialogs
	 * and runs.
	 */
	private static String m_defName;

	/** current file name display */
	protected Label	m_lCurrFile;

	/** control button */
	protected Button	m_bRun;

	/** detect stop of thread */
	protected boolean m_bStopped = true;

/* == constructors == */
	
	/** Constructor for configuration panel of PuDouble objects. 
	 */
	public PuDouble_CP(PuDouble parent) {
		super(PsConfig.getFrame(), parent.getName(), true);	// Modal dialog
		m_number = parent;
		// The initial value is reset to the number's current value on every construction, unlike
		// the slider increment.
		m_initVal = m_number.getValue();
		if (m_sliderIncr == 0)
			m_sliderIncr = m_number.getLineIncr();

		// default animation name: the last sequence base name of this session, else the stored file name
		if (m_defName==null)
			m_defName = PsJavaView.getFullFileName(7);
		// Fallback when no full file name is stored: the stored directory plus a fixed base name.
		if (m_defName==null)
			m_defName = PsJavaView.getDirectory(3)+"geomAnim";
		setInsetSize(10);

		// default overwritten by derived classes.
		if (getClass() ==  PuDouble_CP.class)
			init();
	}

/* == general methods == */

	/** Initialize panel data and components. */
	public boolean init(
		double min,
		double max,
		double lineIncr,
		double pageIncr,
		double accuracy
	) { 
		// Repeated calls return false without adding a second set of components.
		if(m_bInitialized) {
		return false;
		}

		// The application form needs the extra height for the animation controls added below.
		int dialogHeight = 250;
		if (PsConfig.isApplication())
			dialogHeight = 620;
		setSize(500, dialogHeight);
		Label label = new Label(
			PsConfig.getMessage(24126)+" "+m_number.getName()
		);

		label.setFont(PsConfig.getFont(3));
		add(label);

// Bounds
		Panel p = new Panel(new GridLayout(4,2));
		add(p);
		Label lMin = new Label(PsConfig.getMessage(24127), Label.LEFT);
		p.add(lMin);
		m_tMin = new TextField(String.valueOf(min));
		p.add(m_tMin);

		Label lMax = new Label(PsConfig.getMessage(24128), Label.LEFT);
		p.add(lMax);
		m_tMax = new TextField(String.valueOf(max));
		p.add(m_tMax);

		Label lLineIncr = new Label(PsConfig.getMessage(24129), Label.LEFT);
		p.add(lLineIncr);
		m_tLineIncr = new TextField(String.valueOf(lineIncr));
		p.add(m_tLineIncr);

		Label lPageIncr = new Label(PsConfig.getMessage(24130), Label.LEFT);
		p.add(lPageIncr);
		m_tPageIncr = new TextField(String.valueOf(pageIncr));
		p.add(m_tPageIncr);

		m_tAccuracy = new TextField(String.valueOf(accuracy));

		// Outside an application the animation fields stay null; actionPerformed tests m_tFile for
		// null before touching any of them.
		if (PsConfig.isApplication()) {

			PsPanel pLine = new PsPanel();
			pLine.addLine(2);
			add(pLine);
		
			String notice = PsConfig.getMessage(24362);
			PsMultiLineLabel lNotice = new PsMultiLineLabel(notice);
			add(lNotice);

// Animation control

			p = new Panel(new GridLayout(10,2));
			add(p);

			label = new Label(PsConfig.getMessage(24329));
			label.setFont(PsConfig.getFont(3));
			p.add(label);

			// format control
			Panel p1 = new Panel(new GridLayout(1,3));
			m_cGif = new Checkbox("GIF", m_bSaveGif);
			p1.add(m_cGif);
			m_cPpm = new Checkbox("PPM", m_bSavePpm);
			p1.add(m_cPpm);
			m_cJvx = new Checkbox("JVX", m_bSaveJvx);
			p1.add(m_cJvx);
			p.add(p1);

			Label lFile = new Label(PsConfig.getMessage(24325), Label.LEFT);
			p.add(lFile);
			m_tFile = new TextField(m_defName);
			// Pressing Enter in this field or the initial step field refreshes the file preview
			// label in actionPerformed.
			m_tFile.addActionListener(this);
			p.add(m_tFile);

			Label lInitVal = new Label(PsConfig.getMessage(24363), Label.LEFT);
			p.add(lInitVal);
			m_tInitialVal = new TextField(String.valueOf(m_initVal));
			p.add(m_tInitialVal);

			Label lSliderIncr = new Label(PsConfig.getMessage(24364), Label.LEFT);
			p.add(lSliderIncr);
			m_tSliderIncr = new TextField(String.valueOf(m_sliderIncr));
			p.add(m_tSliderIncr);

			Label lInitStep = new Label(PsConfig.getMessage(24326), Label.LEFT);
			p.add(lInitStep);
			m_tInitialStep = new TextField(String.valueOf(m_initStep));
			m_tInitialStep.addActionListener(this);
			p.add(m_tInitialStep);

			Label lSteps = new Label(PsConfig.getMessage(24327), Label.LEFT);
			p.add(lSteps);
			m_tSteps = new TextField(String.valueOf(m_numSteps));
			p.add(m_tSteps);

			Label lCurrStep = new Label(PsConfig.getMessage(24328), Label.LEFT);
			p.add(lCurrStep);
			m_tCurrStep = new TextField("-");
			p.add(m_tCurrStep);

			Label lWidth = new Label(PsConfig.getMessage(24256), Label.LEFT);
			p.add(lWidth);
			m_tWidth = new TextField(String.valueOf(m_width));
			p.add(m_tWidth);
			Label lHeight = new Label(PsConfig.getMessage(24255), Label.LEFT);
			p.add(lHeight);
			m_tHeight = new TextField(String.valueOf(m_height));
			p.add(m_tHeight);

			m_bRun = new Button(PsConfig.getMessage(24329));
			m_bRun.addActionListener(this);
			p.add(m_bRun);

			// Previews the output pattern, for example "geomAnim.1.*" for base "geomAnim" and step
			// 1.
			m_lCurrFile = new Label(
				m_defName+"."+
				String.valueOf(m_initStep)+".*", 
				Label.LEFT
			);
			p.add(m_lCurrFile);
		
		}

		add(getBottomButtons(5), "South");

		m_bInitialized = true;
		return true;
	}

	/** Action upon button events. */
	public void actionPerformed(ActionEvent ev) {

		// Run toggles the animation and returns without passing the event on. Enter in the file or
		// step field only updates the preview. Any other source except OK goes to PsDialog.
		Object source = ev.getSource();
		if (source !=m_bOk) {
			if (source == m_bRun){
					if(m_bIsRunning)
						stop();
					else 
						start();
				return;
			}
			if(m_tFile != null) {
				if(source == m_tFile || source == m_tInitialStep)
				m_lCurrFile.setText(m_tFile.getText()+"."+m_tInitialStep.getText()+".*");
			}
		} else {	// m_bOK
			try {
				double min, max, lineIncr, pageIncr;
				// A NumberFormatException returns before super.actionPerformed, so the dialog
				// stays open. If the error comes from an animation field, setBounds has already
				// run.
				min = new Double(m_tMin.getText()).doubleValue();
				max = new Double(m_tMax.getText()).doubleValue();
				lineIncr = new Double(m_tLineIncr.getText()).doubleValue();
				pageIncr = new Double(m_tPageIncr.getText()).doubleValue();
				// Normalizes like PuDouble.setBounds: min 5, max -5 become -5, 5; then a line
				// increment of 20 (at least the width 10) becomes 0.1 and a page increment of 20
				// becomes 1.
				if(max<min) {
					double dum;
					dum = min;
					min = max;
					max = dum;
				}
				if(lineIncr>=max-min)
					lineIncr = (max-min)/100.;		

				if(pageIncr>=max-min)
					pageIncr = (max-min)/10.;		

				// Accuracy is stored before setBounds, which may move the value and update panels.
				m_number.m_shownAccuracy = new Double(m_tAccuracy.getText()).doubleValue(); 
				m_number.setBounds(min,max,lineIncr,pageIncr);
				if(m_tFile != null) {
					m_defName = m_tFile.getText();
					m_initVal = new Double(m_tInitialVal.getText()).doubleValue();
					m_sliderIncr = new Double(m_tSliderIncr.getText()).doubleValue();
					m_initStep = (Integer.valueOf(m_tInitialStep.getText())).intValue();
					m_numSteps = (Integer.valueOf(m_tSteps.getText())).intValue();
					m_width = (Integer.valueOf(m_tWidth.getText())).intValue();
					m_height = (Integer.valueOf(m_tHeight.getText())).intValue();
					m_bSaveGif = m_cGif.getState();
					m_bSavePpm = m_cPpm.getState();
					m_bSaveJvx = m_cJvx.getState();
				}
			} catch(NumberFormatException ex) {
				PsDebug.warning("error parsing number, ex = "+ex.toString());
				return;
			}
		}
		super.actionPerformed(ev);
	}


/* == animation control == */
	
	/** flag whether the animation thread is running */
	protected boolean	m_bIsRunning = false;

	/** Animation thread.*/
	protected Thread	m_thread;
	protected Color m_backCol = null;

	/** Start thread if not yet running. */
	public void start() {
		// stop() only sets m_bStopped, while m_bIsRunning stays true until run() finishes its
		// current step, so a new start is refused until then.
		if (!m_bStopped || m_bIsRunning)
			return;
		// At least one export format must be checked, otherwise a run would export nothing.
		if(!m_cGif.getState() && !m_cPpm.getState() && !m_cJvx.getState()) {
			PsDebug.warning("no export format selected");
			return;
		}
		double initVal;
		try {
			// The initial value goes only to the local variable; m_initVal is not changed here.
			initVal = new Double(m_tInitialVal.getText()).doubleValue();
			m_sliderIncr = new Double(m_tSliderIncr.getText()).doubleValue();
			m_initStep = (Integer.valueOf(m_tInitialStep.getText())).intValue();
		} catch(NumberFormatException ex) {
			PsDebug.warning("error parsing number, ex = "+ex.toString());
			return;
		}
		// setValue enlarges the bounds if initVal lies outside them.
		m_number.setValue(initVal); 
		m_number.update(m_number);
		m_bStopped = false;
		// The button's color is saved so that stop() can restore it.
		m_backCol = m_bRun.getBackground();
		m_bRun.setBackground(Color.red);
		m_bRun.setLabel(PsConfig.getMessage(24004));
		// OK and Cancel stay disabled while the animation runs and are enabled again by stop().
		m_bOk.setEnabled(false); 
		m_bCancel.setEnabled(false); 
		m_thread = new Thread(this, "JavaView Animator");
		m_thread.start();
 	}

	/** Stop thread. */
	public void stop() {
		m_bStopped = true;
		m_bRun.setBackground(m_backCol);
		m_bRun.setLabel(PsConfig.getMessage(24329));
		m_bOk.setEnabled(true); 
		m_bCancel.setEnabled(true); 
	}

	/** Animation running method. */
	public void run() {
	
		// Set on the worker thread, so for a moment after start() only m_bStopped = false marks
		// the run as active.
		m_bIsRunning = true;

		// The base name is read once; edits during the run do not affect it.
		String name = m_tFile.getText();
		try {
			m_initStep = (Integer.valueOf(m_tInitialStep.getText())).intValue();
			m_numSteps = (Integer.valueOf(m_tSteps.getText())).intValue();
			m_width = (Integer.valueOf(m_tWidth.getText())).intValue();
			m_height = (Integer.valueOf(m_tHeight.getText())).intValue();
		} catch(NumberFormatException ex) {
			PsDebug.warning("error parsing number, ex = "+ex.toString());
			m_bIsRunning = false;
			stop();
			return;
		}
		try {
			// Waits 5 seconds after the initial value was set, before the first export.
			Thread.sleep(5000);		// wait for 5 seconds
		} catch(InterruptedException e) {
		}

		PsViewerIf viewer = PsConfig.getViewer();
		double currVal = m_number.getValue();
		double animVal = currVal;
		// val is the file counter, starting at the initial step field.
		int val = m_initStep;
		String firstVal = null;
		for(int i = 0; i<m_numSteps; i++){
			String cnt = String.valueOf(val);
			// Pads the counter to four digits: 7 gives "0007", 42 gives "0042", and 1234 stays as
			// is; values of 10000 and up get no padding.
			if(val<10) cnt = "000"+cnt;
			else if(val<100) cnt = "00"+cnt;
			else if(val<1000) cnt = "0"+cnt;
			// The first counter is kept so that the stored full name can point at the first
			// exported file.
			if(firstVal == null) firstVal = cnt;
			if(m_cJvx.getState()) {
				String fname = name+"."+cnt+".jvx";
				m_tCurrStep.setText(String.valueOf(i+1));
				m_lCurrFile.setText(fname);
				viewer.export(47, fname); 
			}
			if(m_cPpm.getState()) {
				// Pauses one second before each PPM and GIF export.
				try {Thread.sleep(1000); 
				} catch(InterruptedException e)
				{}
				String fname = name +"."+cnt+".ppm";
				m_tCurrStep.setText(String.valueOf(i+1));
				m_lCurrFile.setText(fname);
				viewer.export(65, fname,m_width,m_height); 
			}
			if(m_cGif.getState()) {
				try {Thread.sleep(1000); 
				} catch(InterruptedException e)
				{}
				String fname = name +"."+cnt+".gif";
				m_tCurrStep.setText(String.valueOf(i+1));
				m_lCurrFile.setText(fname);
				viewer.export(61, fname,m_width,m_height); 
			}
			val++;
			// Steps are added to the value read after the first wait. For value 0, increment 0.1
			// and 10 steps, the exports show about 0, 0.1, … 0.9, and the number ends near 1.0.
			animVal += m_sliderIncr; 
			// setValueFromPanel clamps without enlarging the bounds, so once animVal passes the
			// maximum every later frame shows the maximum.
			m_number.setValueFromPanel(animVal, m_number);
			m_number.update(m_number);
			try {Thread.sleep(5000); // wait 5 seconds after each step
			} catch(InterruptedException e)
			{}
			// The stop flag is checked only after a step's exports and sleep, so stopping can take
			// several seconds.
			if(m_bStopped)
				break;
		}
		m_defName = name;
		if(firstVal != null)
			name += "."+firstVal;
		// The stored name includes the first counter, e.g. "geomAnim.0001" for base "geomAnim"
		// starting at step 1.
		PsJavaView.setFullFileName(7, name);
		// The next run continues numbering after the last exported file: 10 steps from 1 leave val
		// at 11.
		m_initStep = val;
		m_tInitialStep.setText(String.valueOf(val));
		// Puts the number's final value in the field, so a new run continues from where this one
		// ended.
		m_tInitialVal.setText(String.valueOf(m_number.getValue()));

		m_bIsRunning = false;
		// stop() restores the button label, its color and the OK and Cancel buttons after a
		// finished or broken-off run.
		stop();
	}

	/** Reset this panel. */
	public void reset() {
		// Resets the number through PuDouble.init, restoring its default bounds, increments and
		// value.
		if (m_number != null)
			m_number.init(); 
	}

}
