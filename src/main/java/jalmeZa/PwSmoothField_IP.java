package jalmeZa;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * User interface for class PwSmoothField.
 * 
 */
public class PwSmoothField_IP
	extends PjWorkshop_IP
	implements
		ActionListener,
		TextListener,
		ItemListener {

	/** Value of parent, a smoothing workshop. */
	protected PwSmoothField m_pwSmooth;

	/** Text field for stepwidth. */
	protected TextField m_tStepwidth;

	/** Textfield for step number of current loop. */
	protected TextField m_tCurrLoop;

	/** Text field for number of loops. */
	protected TextField m_tNumLoops;

	/** Button to perfrom dissipation steps. */
	protected Button m_bSmooth;

	/** Button to reset the field. */
	protected Button m_bReset;

	/** Button default color. */
	protected Color m_cDefaultColorOfButton;

	/** Constructor. */
	public PwSmoothField_IP() {
		// Subclasses skip init here so that it runs once, after their own construction.
		if (getClass() == PwSmoothField_IP.class)
			init();
	}

	/** Initialization. */
	public void init() {
		super.init();
		setTitle("Smooth Scalar Field");

		// Add Stepwidth textfield.
		m_tStepwidth =
			addTextField(PsConfig.getMessage(54369), 8);
		m_tStepwidth.addTextListener(this);

		// Add Loop Number fields.
		Panel panel = new Panel(new GridLayout(1, 2));
		// This field is read-only; it only shows the workshop's loop counter.
		m_tCurrLoop = new TextField(8);
		m_tCurrLoop.setEditable(false);
		panel.add(m_tCurrLoop);
		m_tNumLoops = new TextField(8);
		m_tNumLoops.addTextListener(this);
		panel.add(m_tNumLoops);
		addLabelComponent(PsConfig.getMessage(54264), panel);

		// Add smooth and reset buttons.
		Panel m_pBottomButtons = new Panel();
		m_pBottomButtons.setLayout(new FlowLayout(FlowLayout.CENTER));

		m_bSmooth =
			new Button(PsConfig.getMessage(54377));
		m_bSmooth.addActionListener(this);
		m_pBottomButtons.add(m_bSmooth);

		m_bReset = new Button(PsConfig.getMessage(54378));
		m_bReset.addActionListener(this);
		m_pBottomButtons.add(m_bReset);

		m_cDefaultColorOfButton = m_bSmooth.getBackground();
		add(m_pBottomButtons);

	} // init()

	/** Set smoothing workshop as parent for user interface.*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PwSmoothField, otherwise this cast throws.
		m_pwSmooth = (PwSmoothField)parent;
		// Fills the text fields with the workshop's current values.
		update(m_pwSmooth);
		validate();

	}

	/**
	 * Update invoked by parent, received by child.
	 * @param event update message originating from event sender
	 */
	public boolean update(Object event) {
		if (m_pwSmooth == null) {
			PsDebug.notify("missing parent");
			return true;
		}
		if (event == m_pwSmooth) {
			setText(m_tStepwidth, String.valueOf(m_pwSmooth.m_stepwidth));
			setText(
				m_tCurrLoop,
				String.valueOf(m_pwSmooth.m_currLoop));
			setText(
				m_tNumLoops,
				String.valueOf(m_pwSmooth.m_maxNumLoops));

			// When the thread stops on its own, for example after reaching the loop limit, the
			// button label is reset here.
			if (m_pwSmooth.m_bStopped
				&& !m_bSmooth.getLabel().equals(
					PsConfig.getMessage(
						54377))) {
				m_bSmooth.setLabel(
					PsConfig.getMessage(54377));
				m_bSmooth.setBackground(m_cDefaultColorOfButton);
			}
			return true;
		}

		return super.update(event);
	}

	/** Make the dialog somewhat bigger than default size. */
	public Dimension getDialogSize() {
		return new Dimension(400, 200);
	}

	// event methods

	/**
	 * Called by AWT, when action event occurs.
	 * Used to interact with button.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == m_bSmooth) {
			// If the text of the button indicates that the loops can be started, then start.
			if (m_bSmooth.getLabel().equals(
				PsConfig.getMessage(54377))) {
				m_bSmooth.setLabel(PsConfig.getMessage(54018));
				m_bSmooth.setBackground(Color.red);
				m_pwSmooth.start();
			} else {
				// If the text of the button indicates that the loops can be stopped, then stop.
				m_bSmooth.setLabel(
					PsConfig.getMessage(54377));
				m_bSmooth.setBackground(m_cDefaultColorOfButton);
				// stop only signals the thread, which ends after its current step.
				m_pwSmooth.stop();
			}
			return;
		} else if (source == m_bReset) {
			// Reset button.
			m_pwSmooth.resetFunction();
			// Triggers a redraw of the reset values.
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
			return;
		}

		super.actionPerformed(event);
	} // actionPerformed()

	/**
	 * Called by AWT, when text event occurs.
	 * Used to interact with TextField.
	 */
	public void textValueChanged(TextEvent event) {
		Object source = event.getSource();
		try {
			if (source == m_tStepwidth) {
				// This runs on every edit, so partial input is parsed too; text that Double.valueOf
				// cannot read is ignored and the previous value is kept.
				m_pwSmooth.m_stepwidth =
					(Double.valueOf(m_tStepwidth.getText())).doubleValue();
			} else if (source == m_tNumLoops) {
				// A running loop reads this limit on each iteration, so edits apply immediately.
				m_pwSmooth.m_maxNumLoops =
					Integer.parseInt(m_tNumLoops.getText());

			}
		} catch (NumberFormatException e) {
			// Incomplete input; keep the previous value until the text can be parsed.
		}
	}

	/**
	 * Called by AWT, when item event occurs.
	 */
	public void itemStateChanged(ItemEvent event) {
	}

}
