package welvoVo;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.gui.PuColorBar;
import jvx.project.PjWorkshop_IP;

/**
 * Inspector panel for a PwPlanarizer workshop. Single steps run on the event thread, while "Start"
 * runs the iteration on a separate thread.
 */
public class PwPlanarizer_IP extends PjWorkshop_IP implements Runnable {

	protected  PwPlanarizer    m_pwPlanarizer;

	/**
	 * GUI button to make a single step.
	 */
	private Button		m_stepButton;
	
	/**
	 * GUI button to make iterations.
	 */
	private Button		m_startButton;
	/**
	 * Text field with current error value.
	 */
	private TextField	m_errorField;

	private volatile boolean m_running;
	
	/**
	 * Constructor for inspector.
	 */
	public PwPlanarizer_IP() {
		setTitle(PsConfig.getMessage(true, 54000, "Planarize Elements"));
		// Only the exact class calls init() here, so a subclass can finish its own construction
		// first and then call init() itself.
		if (getClass() == PwPlanarizer_IP.class) {
			init();
		}
	}

	/**
	 * Frame initialization.
	 */
	@Override
	public void init() {
		super.init();
	}

	/**
	 * Set the parent of this inspector.
	 */
	@Override
	public void setParent(PsUpdateIf parent) {
		// A null parent or one that is not a PwPlanarizer is ignored. In that case no layout is
		// built and m_pwPlanarizer stays null.
		if(parent == null) {
			return;
		}
		if(!(parent instanceof PwPlanarizer)) {
			PsDebug.warning("Parent has to be of type PwPlanarizer");
			return;
		}
		super.setParent(parent);
		m_pwPlanarizer = (PwPlanarizer) parent;
		makeLayout();
	}

	/**
	 * Size of the dialog box
	 */
	@Override
	public Dimension getDialogSize() {
		return new Dimension(600, 400);
	}

	/**
	 * Description of the dialog box
	 */
	@Override
	public String getNotice() {
		return "Planarizes all elements. Click 'start' to start the iteration"+
			"process or 'step' to just do one step. Vertices which are marked"+
			" will be heldfix. The error shows a distance measure of all"+
			" elements from being coplanar.";
	}
		
	/**
	 * Layout of the dialog box
	 */
	public void makeLayout() {
		// Standard workshop components.
		removeAll();
		// makeLayout reads fields of the parent workshop, so it may only run after m_pwPlanarizer
		// has been set.
		add(m_pwPlanarizer.m_stepSize.getInfoPanel());
		add(m_pwPlanarizer.m_numSteps.getInfoPanel());
		
		// Create a panel with a step button and a start button.
		Panel p = new Panel();
		p.add(m_stepButton = new Button("Step"));
		m_stepButton.addActionListener(this);
		p.add(m_startButton = new Button("Start"));
		m_startButton.addActionListener(this);
		add(p);
	
		// Layout error field.
		p = new Panel(new GridLayout(1, 2));
		p.add(new Label("Error:"));	
		p.add(m_errorField = new TextField());	
		m_errorField.setEditable(false);
		m_errorField.setText(""+m_pwPlanarizer.m_error);
		add(p);

		addSubTitle("Show Planarity");
		add(m_pwPlanarizer.m_dyer.getColorBar().getInfoPanel());
	}
	
	/**
	 * Reaction to update events.
	 */
	@Override
	public boolean update(Object event) {
		if(m_pwPlanarizer == null) {
			PsDebug.notify("missing parent");
			return true;
		}
		// The workshop passes itself as the event once its error changes. The error text and the
		// planarity color bar are then refreshed.
		if(event == m_pwPlanarizer) {
			m_errorField.setText(""+m_pwPlanarizer.m_error);
			PuColorBar bar = m_pwPlanarizer.m_dyer.getColorBar();
			bar.update(bar);
			return true;
		}
		return super.update(event);
	}


	/**
	 * Reaction to button clicks. 
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		if(m_pwPlanarizer == null) {
			return;
		}
		Object object = event.getSource();

		if(object == m_stepButton) {
			synchronized(this) {
				// No single step while an iteration is running.
				if(m_running) {
					return;
				}
				// Do a single step.
				m_pwPlanarizer.step();
				// Update geometry.
				m_pwPlanarizer.m_geom.update(m_pwPlanarizer.m_geom);
				// Update the workshop and its panels.
				m_pwPlanarizer.update(m_pwPlanarizer);
			}
		} else if(object == m_startButton) {
			// The same button both starts and stops the iteration. A second click only sets the
			// planarizer's stop flag; the running thread ends when start() returns.
			if(m_running) {
				// We are currently running, tell thread to stop.
				m_pwPlanarizer.m_stop = true;
			} else {
				// Start thread.
				new Thread(this).start();
			}
		}
	}

	/**
	 * Thread to make several iterations.
	 */
	@Override
	public void run() {
		// This guards against running a second iteration while one is already active.
		synchronized(this) {
			if(m_running) {
				return;
			}
			m_running = true;
		}
		try {
			// Change color of the start button to red and print label "stop".
			Color c = m_startButton.getBackground();
			m_startButton.setBackground(Color.red);
			m_startButton.setLabel("Stop");
			
			// This call blocks until the iteration ends, so the button shows "Stop" for the whole
			// run.
			m_pwPlanarizer.start();

			// Reset color of start button.
			m_startButton.setLabel("Start");
			m_startButton.setBackground(c);
		} catch (RuntimeException e) {
			// m_running is reset on failure so that the button can start a new run.
			m_running = false;
			throw e;
		}
		m_running = false;
	}
}
