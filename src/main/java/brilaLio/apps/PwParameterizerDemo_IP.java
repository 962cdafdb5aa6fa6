/*
 * Info panel for the demo parameterizer that walks the user through three steps: generate a
 * parameterization, optionally move irregular points and update the paneling, then remesh or
 * discard the remesh. makeLayout builds the controls, and update puts them back to step 1 when the
 * parameterizer reports new geometry. actionPerformed turns clicks into a direct call or a new
 * thread on this panel. run picks that thread's job from the m_threadRestart and m_threadRemesh
 * flags, wraps the long call in m_running, and enables the next step's controls when it ends.
 */
package brilaLio.apps;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;

public class PwParameterizerDemo_IP extends PwParameterizerBase_IP implements ItemListener {

	protected static final boolean DEBUG_MODE = false;

	/**
	 * Typed parent stored by setParent. makeLayout, update, actionPerformed and run all
	 * dereference it, so a parent of the right type must be set first.
	 */
	protected PwParameterizerDemo m_pwParameterizer;

	private static final String[] TAB_NAMES = {
			"Field Generator",
			"Field Optimizer",
			"Parameterizer",
			"Covering Editor"
	};

	/**
	 * Module IDs handed out by getTabModules, one row for each entry of TAB_NAMES in the same
	 * order.
	 */
	private static final int[][] TAB_MODULES = {
			{0, 2},						// Field-Generation
			{6, 7, 8, 3},				// Field-Optimization
			{10, 11, 12, 13, 14, 15, 16},			// Parameterization
			{17},						// Covering Editor
	};

	private Checkbox m_trianglesBox;
	private Checkbox m_quadsBox;
	private Checkbox m_alignToBoundary;
	private Button m_remeshButton, m_relaxButton;
	private Choice m_timingsChoice;
	private Button m_restartButton;

	/**
	 * actionPerformed sets a flag just before starting a worker thread, and run clears it first.
	 * Each thread then takes one branch, and a later Start click falls through to the
	 * parameterization branch.
	 */
	private boolean m_threadRestart, m_threadRemesh;
	private Button m_discardRemeshButton;
	
	/**
	 * Runs init only when the object is exactly this class; a subclass constructor is left to call
	 * it itself.
	 */
	public PwParameterizerDemo_IP() {
		// Only do initialization if this class is the IP of a Project.
		if (this.getClass() == PwParameterizerDemo_IP.class) {
			this.init();
        }
	}

	public void init() {
		super.init();
	}

	/**
	 * A null parent, or one of another type, returns without reaching super.setParent; the wrong
	 * type also logs a warning. The typed reference is stored before the base class gets the
	 * parent.
	 */
	public void setParent(PsUpdateIf parent) {
		if (parent == null) {
			return;
        }
        if (!(parent instanceof PwParameterizerDemo)) {
			PsDebug.warning("Parent must be of type PwParameterizerDemo");
			return;
        }
        m_pwParameterizer = (PwParameterizerDemo)parent;
		super.setParent(parent);
    }

	protected int[][] getTabModules() {
		return TAB_MODULES;
    }

	protected String[] getTabNames() {
		return TAB_NAMES;
    }

	/**
	 * Calls removeAll first, so repeated calls don't stack a second copy. The start button is
	 * created once and reused, while the other buttons and the choice are recreated with fresh
	 * listeners.
	 */
	public void makeLayout() {
		removeAll();
		setInsetSize(0);
		
		addSubTitle("1. Generate Parameterization:");
		PsPanel pNotice = new PsPanel();
        pNotice.setInsetSize(5);
        pNotice.setBorderType(3);
        pNotice.add(new PsMultiLineLabel("Adjust the desired edge length (if you enter a number into the text field, hit 'SHIFT+ENTER'). You can also choose how much the parameterization should "
				+ " align to the priciple curvature directions. Then choose an optimization method and press 'Start'."
				));
		add(pNotice);
		add(m_pwParameterizer.m_edgeSize.getInfoPanel());
		add(m_pwParameterizer.m_alignment.getInfoPanel());

		Panel p = new Panel();
        p.add(new Label("Optimization:"));
		p.add(m_timingsChoice = new Choice());
        // The choice lists TIMING_STRINGS in order, so its selected index is what setTimings
        // receives when Start is pressed.
        int num = m_pwParameterizer.TIMING_STRINGS.length;
		for (int i=0; i<num; ++i) {
			m_timingsChoice.add(m_pwParameterizer.TIMING_STRINGS[i]);
        }
		add(p);

		p = new Panel();
		if (m_startButton == null) {
			m_startButton = new Button("Start");
            m_startButton.addActionListener(this);
		}
		p = new Panel();
        p.add(m_startButton);
		add(p);

		addLine(1);

		addSubTitle("2. Move irregular points (optional):");
		pNotice = new PsPanel();
        pNotice.setInsetSize(5);
        pNotice.setBorderType(3);
        pNotice.add(new PsMultiLineLabel("Hold 'i' and click on an irregular (colored) point. "
				+"Then, hold 'i' and click on any other point on the surface to move the irregular point there. "
				+"After editing, click 'Update Paneling'"
				));
		add(pNotice);
		p = new Panel();
		p.add(m_restartButton = new Button("Update Paneling"));
		m_restartButton.addActionListener(this);
		m_restartButton.setEnabled(false);
		add(p);

		addLine(1);

		addSubTitle("3. Remesh:");
		pNotice = new PsPanel();
		pNotice.setInsetSize(5);
		pNotice.setBorderType(3);
		pNotice.add(new PsMultiLineLabel("After parameterization, press 'Remesh' to start generating the final mesh."
		));
		add(pNotice);
		add(m_pwParameterizer.m_postScale.getInfoPanel());
		// The post scale and remesh controls stay off until run finishes a parameterization that
		// has a parameter texture.
		m_pwParameterizer.m_postScale.setEnabled(false);

		p = new Panel();
		p.add(m_remeshButton = new Button("Remesh"));
		m_remeshButton.setEnabled(false);
        m_remeshButton.addActionListener(this);
		add(p);

		p = new Panel();
		p.add(m_discardRemeshButton = new Button("Discard remesh"));
		m_discardRemeshButton.addActionListener(this);
		m_discardRemeshButton.setEnabled(false);
		add(p);
	}

	/**
	 * When the event is the parameterizer with m_newGeometry set, the flag is cleared. The
	 * controls then return to step 1: Start, edge size, alignment and timings on, every later-step
	 * control off. Clearing the flag keeps later updates from resetting them again. Every event,
	 * including null, then goes to the base class.
	 */
	public boolean update(Object event) {
		if (event == null) {
			return super.update((Object)null);
		}
		//		 Field-Generation
		if (event == m_pwParameterizer && m_pwParameterizer.m_newGeometry) {
			// Field generator
			m_pwParameterizer.m_newGeometry=false;
			m_startButton.setEnabled(true);
			m_pwParameterizer.m_edgeSize.setEnabled(true);
			m_pwParameterizer.m_alignment.setEnabled(true);
			m_timingsChoice.setEnabled(true);
			m_restartButton.setEnabled(false);
			m_pwParameterizer.m_postScale.setEnabled(false);
			m_remeshButton.setEnabled(false);
			m_discardRemeshButton.setEnabled(false);
        }
		return super.update(event);
    }

	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == m_trianglesBox || source == m_quadsBox) {
			m_pwParameterizer.getGeometry().setTextureImageName(
					m_trianglesBox.getState() ? "images/hexagons.png" : "images/quads.png");
        }
    }

	/**
	 * Remesh and Update Paneling set their flag before starting the thread, while Start only
	 * stores the chosen timing. Discard runs on the calling thread and re-enables Update Paneling,
	 * Remesh and post scale, so another remesh can follow.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == m_startButton) {

			m_pwParameterizer.setTimings(m_timingsChoice.getSelectedIndex());
			new Thread(this).start();
		} else if (source == m_remeshButton) {
			m_threadRemesh = true;
			new Thread(this).start();
		} else if (source == m_relaxButton) {
			m_pwParameterizer.relax();
		} else if (source == m_restartButton) {
			m_threadRestart = true;
			new Thread(this).start();
		} else if (source == m_discardRemeshButton) {
            m_pwParameterizer.discardRemeshedGeom();
            m_restartButton.setEnabled(true);
			m_remeshButton.setEnabled(true);
			m_discardRemeshButton.setEnabled(false);
			m_pwParameterizer.m_postScale.setEnabled(true);

		}
		else
			super.actionPerformed(event);
	}

	/**
	 * Each branch disables the controls that could start another job and sets m_running around the
	 * long call. The restart and remesh buttons turn red while busy and get their old background
	 * back afterwards.
	 */
	public void run() {
		if (m_threadRestart) {
			m_threadRestart = false;
			Color c = m_restartButton.getBackground();
			m_restartButton.setBackground(Color.red);
			m_restartButton.setEnabled(false);
			m_remeshButton.setEnabled(false);
			m_pwParameterizer.m_postScale.setEnabled(false);

			m_pwParameterizer.m_running = true;
			m_pwParameterizer.restart();
			m_pwParameterizer.m_running = false;
			m_restartButton.setEnabled(true);
			m_remeshButton.setEnabled(true);
			m_pwParameterizer.m_postScale.setEnabled(true);
			m_restartButton.setBackground(c);
		}
		else if (m_threadRemesh) {
			// After a remesh only Discard is re-enabled; Update Paneling, Remesh and post scale
			// stay off until the remesh is discarded.
			m_threadRemesh = false;
			m_restartButton.setEnabled(false);
			m_remeshButton.setEnabled(false);
			m_pwParameterizer.m_postScale.setEnabled(false);

			Color c = m_remeshButton.getBackground();
			m_remeshButton.setBackground(Color.red);
			m_pwParameterizer.m_running = true;
			m_pwParameterizer.remesh();
			m_pwParameterizer.m_running = false;
			m_remeshButton.setBackground(c);
			m_discardRemeshButton.setEnabled(true);
		}

		else {
			if (m_pwParameterizer.getGeometry() == null) {
				m_pwParameterizer.printError("No geometry loaded");
				return;
			}
			// A click while the parameterization runs only takes the abort branch of super.run(),
			// so the running job keeps its texture and flags.
			if (m_pwParameterizer.m_running) {
				super.run();
				return;
			}

			m_pwParameterizer.m_edgeSize.setEnabled(false);
			m_pwParameterizer.m_alignment.setEnabled(false);
			m_pwParameterizer.getGeometry().removeTexture();
			m_pwParameterizer.m_running = true;
			m_pwParameterizer.getGeometry().showColors(2);
			super.run();
			m_pwParameterizer.m_running = false;
			// Without a parameter texture, Start and timings stay enabled, and Update Paneling and
			// Remesh stay off.
			if (m_pwParameterizer.getGeometry().getParamTexture() == null)
				return;
			m_startButton.setEnabled(false);
			m_timingsChoice.setEnabled(false);
			m_pwParameterizer.m_postScale.setEnabled(true);

			m_restartButton.setEnabled(true);
			m_remeshButton.setEnabled(true);
		}
	}
}
