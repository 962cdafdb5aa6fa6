/*
 * Builds the AWT dialog for a PwNoise workshop and forwards user input to it. The constructor lays
 * out a three-way noise-mode radio group, a grid of option checkboxes, a slider panel and one
 * button. setParent stores the PwNoise and fills the slider panel with its two parameter panels,
 * so it must run after init has created that panel. Checkbox and button events call PwNoise
 * setters, re-run noise() and then update the workshop with itself. That update call lands in
 * update(), which copies the workshop's flags back onto the checkboxes.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * @see PwNoise
 */
public class PwNoise_IP extends PjWorkshop_IP implements ItemListener {

	protected PwNoise m_pwNoise;

	// Settings Panel
	private Checkbox m_cNormal;
	private Checkbox m_cTangential;
	private Checkbox m_cKeepBoundary;
	private Checkbox m_cKeepSelected;
	private Checkbox m_cUpdateNormals;
	private Checkbox m_cBoxMode;
	private Checkbox m_cSphereMode;
	private Checkbox m_cGaussianMode;
	private Button m_scramble;

	private Panel m_sliderPanel;

	/**
	 * Constructor
	 */
	public PwNoise_IP() {
		this.setTitle(PsConfig.getMessage(54128));
		// init runs here only for an instance of exactly this class, so a subclass constructor has
		// to call init itself.
		if (this.getClass() == PwNoise_IP.class) { // because of inherited instances.
			this.init();
		}
	}

	/**
	 * Initialize Dialog 
	 */
	public void init() {

		// GridLayout ignores the column count when the row count is nonzero, so the three mode
		// boxes end up in one row of three.
		Panel pMode = new Panel(new GridLayout(1,2));
		CheckboxGroup cbg = new CheckboxGroup();
		m_cBoxMode = new Checkbox(PsConfig.getMessage(true, 5400, "Unit Box"), false, cbg);
		m_cBoxMode.addItemListener(this);
		pMode.add(m_cBoxMode);
		// Sphere is the preselected mode, and the CheckboxGroup keeps at most one of the three
		// modes on.
		m_cSphereMode = new Checkbox(PsConfig.getMessage(true, 5400, "Unit Sphere"), true, cbg);
		m_cSphereMode.addItemListener(this);
		pMode.add(m_cSphereMode);
		m_cGaussianMode = new Checkbox(PsConfig.getMessage(true, 5400, "Gaussian"), false, cbg);
		m_cGaussianMode.addItemListener(this);
		pMode.add(m_cGaussianMode);
		this.add(pMode); 

		// Checkbox panel.
		Panel pCheckboxes = new Panel(new GridLayout(3,2));
		m_cNormal = new Checkbox(PsConfig.getMessage(54129), true);
		m_cNormal.addItemListener(this);
		pCheckboxes.add(m_cNormal);

		m_cTangential = new Checkbox(PsConfig.getMessage(54130), false);
		m_cTangential.addItemListener(this);
		pCheckboxes.add(m_cTangential);

		m_cKeepBoundary = new Checkbox(PsConfig.getMessage(54131), false);
		m_cKeepBoundary.addItemListener(this);
		pCheckboxes.add(m_cKeepBoundary);

		m_cKeepSelected = new Checkbox(PsConfig.getMessage(54132), false);
		m_cKeepSelected.addItemListener(this);
		pCheckboxes.add(m_cKeepSelected);

		m_cUpdateNormals = new Checkbox(PsConfig.getMessage(54270), true);
		m_cUpdateNormals.addItemListener(this);
		pCheckboxes.add(m_cUpdateNormals);

		this.add(pCheckboxes);

		// Left empty here and filled in setParent, once the workshop and its sliders exist.
		m_sliderPanel = new Panel(new GridLayout(2,1));
		this.add(m_sliderPanel);

		// Bottom Buttons
		Panel pBottomButtons = new Panel();
		pBottomButtons.setLayout(new FlowLayout(FlowLayout.CENTER));
		m_scramble = new Button(PsConfig.getMessage(54134));
		m_scramble.addActionListener(this);
		pBottomButtons.add(m_scramble);
		this.add(pBottomButtons);
	}

	/**
	 * Get default dialog size.
	 */
	public Dimension getDialogSize() {
		return new Dimension(400, 350);
	}

	/**
	 * Get additional notice for this dialog.
	 */
	public String getNotice() {
		return PsConfig.getMessage(58031);
	}

	/**
	 * Set a parent to work on.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast throws ClassCastException unless the parent is a PwNoise.
		m_pwNoise = (PwNoise)parent;

		// Add slider to slider panel.
		m_sliderPanel.removeAll();
		m_sliderPanel.add(m_pwNoise.m_eps.getInfoPanel());
		m_sliderPanel.add(m_pwNoise.m_frequency.getInfoPanel());

		// Lays out the panel again after its children have changed.
		m_sliderPanel.validate();


	}

	/**
	 * Whenever the workshop source changes, updating is
	 * triggered by a call to this method.
	 */
	public boolean update(Object event) {
		// Only events whose source is the PwNoise itself are handled here; all others go to the
		// superclass.
		if (event == m_pwNoise) {
			boolean bHasVertexNormals = m_pwNoise.m_bHasVertexNormals;
			// m_cNormal's enabled state stands for all three normal-dependent boxes, so they are
			// toggled together only when the flag differs.
			if (bHasVertexNormals != m_cNormal.isEnabled()){
				m_cNormal.setEnabled(bHasVertexNormals);
				m_cTangential.setEnabled(bHasVertexNormals);
				m_cUpdateNormals.setEnabled(bHasVertexNormals);
			}
			PsPanel.setState(m_cNormal, m_pwNoise.isEnabledNoiseNormal());
			PsPanel.setState(m_cTangential, m_pwNoise.isEnabledNoiseTangential());
			PsPanel.setState(m_cUpdateNormals, m_pwNoise.isEnabledUpdateNormals());
			PsPanel.setState(m_cKeepBoundary, m_pwNoise.isEnabledKeepBoundary());
			PsPanel.setState(m_cKeepSelected, m_pwNoise.isEnabledKeepSelected());
			return true;
		}
		else {
			return super.update(event);
		}
	}
	/**
	 * Set actions that get triggered when the user chooses one of the checkboxes in the panel.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();

		if (source == m_cNormal) {
			m_pwNoise.setEnabledNoiseNormal(m_cNormal.getState());
		} else
			if (source == m_cTangential) {
				m_pwNoise.setEnabledNoiseTangential(m_cTangential.getState());
			} else
				if (source == m_cKeepBoundary) {
					m_pwNoise.setEnabledKeepBoundary(m_cKeepBoundary.getState());
				} else
					if (source == m_cKeepSelected) {
						m_pwNoise.setEnabledKeepSelected(m_cKeepSelected.getState());
					} else
						if (source == m_cUpdateNormals) {
							m_pwNoise.setEnabledUpdateNormals(m_cUpdateNormals.getState());
						} else
							if (source == m_cBoxMode || source == m_cSphereMode || source == m_cGaussianMode) {
								if (m_cBoxMode.getState()) {
									m_pwNoise.setNoiseMode(1);
								} else if (m_cSphereMode.getState()) {
									m_pwNoise.setNoiseMode(0);
								} else if (m_cGaussianMode.getState()) {
									m_pwNoise.setNoiseMode(2);
								} 
								// Only a mode change calls newNoise; the other checkboxes reapply
								// noise without newNoise.
								m_pwNoise.newNoise();
							} else{
								// Events from any other source return early, so they neither
								// reapply noise nor trigger an update.
								return;
							}

		// Every handled checkbox change reapplies the noise and then updates the workshop with
		// itself as the event.
		m_pwNoise.noise();
		m_pwNoise.update(m_pwNoise);

	}
	/**
	 * Set actions that get triggered when the user presses a button.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();

		if (source == m_scramble) {
			// Scramble calls newNoise before noise(), the same order a mode change uses.
			m_pwNoise.newNoise();
			m_pwNoise.noise();
			m_pwNoise.update(m_pwNoise);
		} else
			super.actionPerformed(event);
	}
}
