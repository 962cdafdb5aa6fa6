package devEZ.projects.templates;

import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * Control panel for PjTemplate class.
 */
public class PjTemplate_IP extends PjProject_IP implements ActionListener {
	/**
	 * Connected project
	 */
	protected PjTemplate m_pjTemplate;

	/**
	 * A button to call the projects core method.
	 */
	protected Button m_coreMethod = new Button("Method");
	/**
	 * A button to show the file chooser or browser.
	 */
	protected Button m_loadBrowse;
	/**
	 * A text field to display the current file path
	 */
	protected TextField m_loadTextField;

	/**
	 * File browser
	 */
	protected JFileChooser m_loadFileChooser;

	/**
	 * A confirm button
	 */
	protected Button m_loadButton;

	public PjTemplate_IP() {
		// setParent replaces this button with a new one that registers its own listener; only that
		// one is added to the panel.
		m_coreMethod.addActionListener(this);

		// Same guard as in PjTemplate: a subclass must call init itself after its own
		// construction.
		if (getClass() == PjTemplate_IP.class)
			init();
	}

	/**
	 * Initialize.
	 */
	@Override
	public void init() {
		super.init();

	}

	@Override
	public void setParent(PsUpdateIf parent) {

		// Must run first: m_project is read right after it, and the cast requires the project to
		// be a PjTemplate.
		super.setParent(parent);

		// Store parent as project in member.
		m_pjTemplate = (PjTemplate) m_project;
		setTitle("Template 2");
		Font f = new Font(null, Font.BOLD, 14);

		// LOAD GEOMETRY PANEL
		PsPanel loadPanel = new PsPanel(new GridLayout(4, 1));
		Label loadLabel = new Label("Loader");
		loadLabel.setFont(f);
		loadLabel.setAlignment(Label.CENTER);
		loadPanel.add(loadLabel);

		// Create a text field to display the current file path, if file path
		// changed (e.g. if file was loaded), notify PjTemplate to load again
		m_loadTextField = new TextField(m_pjTemplate.m_fileName);
		m_loadTextField.addActionListener(this);
		loadPanel.add(m_loadTextField);

		// Create a panel and two buttons: load and browse
		PsPanel loadButtonPanel = new PsPanel(new GridLayout(1, 2));

		m_loadButton = new Button("Load");
		m_loadButton.addActionListener(this);
		loadButtonPanel.add(m_loadButton);

		m_loadBrowse = new Button("Browse");
		m_loadBrowse.addActionListener(this);
		loadButtonPanel.add(m_loadBrowse);

		m_loadFileChooser = new JFileChooser();

		loadPanel.add(loadButtonPanel);
		this.add(loadPanel);

		// PARAMETER PANEL
		PsPanel parameterPanel = new PsPanel(new GridLayout(3, 1));
		Label parameterLabel = new Label("Parameter");
		parameterLabel.setFont(f);
		parameterLabel.setAlignment(Label.CENTER);
		parameterPanel.add(parameterLabel);
		// Needs the project's init to have run, since that is where m_intSlider is created.
		parameterPanel.add(m_pjTemplate.m_intSlider.getInfoPanel());
		this.add(parameterPanel);

		// CONTROL PANEL
		PsPanel controlPanel = new PsPanel(new GridLayout(3, 1));
		Label controlLabel = new Label("Controls");
		controlLabel.setFont(f);
		controlLabel.setAlignment(Label.CENTER);
		controlPanel.add(controlLabel);

		m_coreMethod = new Button("Core Method");
		m_coreMethod.addActionListener(this);
		controlPanel.add(m_coreMethod);

		this.add(controlPanel);

	}

	/**
	 * Handle events.
	 */
	@Override
	public boolean update(Object event) {
		// Events before setParent are refused, because every handler here uses the project.
		if (m_pjTemplate == null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}

		return super.update(event);
	}

	/**
	 * Handle actions.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == m_coreMethod) {
			// The button is tinted while coreMethod runs and reset to light grey afterwards.
			m_coreMethod.setBackground(new Color(55, 115, 135));
			m_pjTemplate.coreMethod();
			m_coreMethod.setBackground(new Color(225, 225, 225));

		}
		if (source == m_loadBrowse) {

			int returnVal = m_loadFileChooser.showOpenDialog(this);
			// Cancelling the dialog leaves both the loaded model and the text field unchanged.
			if (returnVal == JFileChooser.APPROVE_OPTION) {

				String filepath = m_loadFileChooser.getSelectedFile().getPath();
				m_pjTemplate.load(filepath);
				// The field shows the new path only after load has returned.
				this.m_loadTextField
						.setText(m_loadFileChooser.getSelectedFile().getPath());

			}
		}

		if (source == m_loadButton) {
			m_pjTemplate.load(this.m_loadTextField.getText());

		}
		// An AWT TextField fires an action on Enter, so pressing Enter loads just like the Load
		// button.
		if (source == m_loadTextField) {
			m_pjTemplate.load(this.m_loadTextField.getText());

		}

	}
}
