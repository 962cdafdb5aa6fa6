/*
 * Builds the control panel for the PjCFG project: a loader section with a path field, Load and
 * Browse buttons and a file chooser, a parameter section showing the project's integer slider, and
 * a button that runs the project's coreMethod. setParent must run before the panel works, because
 * it casts the parent project to PjCFG and builds every widget from it. actionPerformed picks its
 * action by event source and passes file paths to the project's load method.
 */
package devEZ.projects.cloudTests.complexFaceGen;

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

public class PjCFG_IP extends PjProject_IP implements ActionListener {
	// //////////// INSTANCE VARIABLES ///////////////////////

	/** Pointer to master template. */
	protected PjCFG m_pjTemplate;
	
	protected Button m_coreMethod = new Button(" Point Set Denoising");
	
	/** Loader controls. */
	protected Button m_loadBrowse;
	protected TextField m_loadTextField;
	protected JFileChooser m_loadFileChooser;
	protected Button m_loadButton;

	/** Constructor. */
	public PjCFG_IP() {
		m_coreMethod.addActionListener(this);
		// Only an exact PjCFG_IP runs init here, so a subclass can finish its own setup before
		// init is called.
		if(getClass() == PjCFG_IP.class)
			init();
	}

	// //////////// INITIALIZER METHODS ////////////////////////////
	/** Initializes the interaction panel. */
	public void init() {
		super.init();
	}

	/**
	 * Overrides setParent to get access to the main project.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);

		// m_project is set by super.setParent; this cast throws ClassCastException unless the
		// project is a PjCFG.
		m_pjTemplate = (PjCFG) m_project;
		setTitle("Template 2");

		Font f = new Font(null, Font.BOLD, 14);

		// ////////////////////////////////////////////////////////////////
		// Load Geometry
		// ////////////////////////////////////////////////////////////////
		PsPanel loadPanel = new PsPanel(new GridLayout(4, 1));
		Label loadLabel = new Label("Loader");
		loadLabel.setFont(f);
		loadLabel.setAlignment(Label.CENTER);
		loadPanel.add(loadLabel);
		// The field starts with the project's current file name, so pressing Load without editing
		// reloads that file.
		m_loadTextField = new TextField(m_pjTemplate.m_fileName);
		m_loadTextField.addActionListener(this);
		loadPanel.add(m_loadTextField);

		PsPanel loadButtonPanel = new PsPanel(new GridLayout(1, 2));
		m_loadButton = new Button("Load");
		m_loadButton.addActionListener(this);
		loadButtonPanel.add(m_loadButton);

		m_loadBrowse = new Button("Browse");
		m_loadBrowse.addActionListener(this);
		loadButtonPanel.add(m_loadBrowse);
		m_loadFileChooser = new JFileChooser();
		loadPanel.add(loadButtonPanel);
		add(loadPanel);

		// ////////////////////////////////////////////////////////////////
		// parameter_panel
		// ////////////////////////////////////////////////////////////////
		PsPanel parameterPanel = new PsPanel(new GridLayout(3, 1));
		Label parameterLabel = new Label("Parameter");
		parameterLabel.setFont(f);
		parameterLabel.setAlignment(Label.CENTER);
		parameterPanel.add(parameterLabel);
		// The project's init creates m_intSlider, so it must have run before this line.
		parameterPanel.add(m_pjTemplate.m_intSlider.getInfoPanel());
		add(parameterPanel);

		// ////////////////////////////////////////////////////////////////
		// control_panel
		// ////////////////////////////////////////////////////////////////
		PsPanel controlPanel = new PsPanel(new GridLayout(3, 1));
		Label controlLabel = new Label("Controls");
		controlLabel.setFont(f);
		controlLabel.setAlignment(Label.CENTER);
		controlPanel.add(controlLabel);

		m_coreMethod = new Button("Core Method");
		m_coreMethod.addActionListener(this);
		controlPanel.add(m_coreMethod);
		add(controlPanel);

	}

	/** Update method called by the component which changed. */
	public boolean update(Object event) {
		// m_pjTemplate stays null until setParent runs, so events arriving earlier are refused
		// with a warning.
		if(m_pjTemplate == null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}
		return super.update(event);
	}

	/**
	 * Action method called by buttons or input fields in the interaction panel.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		// Call core function of the project.
		if(source == m_coreMethod) {
			// Colour is set before and reset after the synchronous coreMethod call, which segments
			// the loaded points into clouds and orders their cycles.
			m_coreMethod.setBackground(new Color(55, 115, 135));
			m_pjTemplate.coreMethod();
			m_coreMethod.setBackground(new Color(225, 225, 225));
		}
		
		if(source == m_loadBrowse) {
			// showOpenDialog blocks until the dialog closes; only an approved choice loads a file,
			// and cancelling leaves the project and field unchanged.
			int returnVal = m_loadFileChooser.showOpenDialog(this);
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				String filepath = m_loadFileChooser.getSelectedFile().getPath();
				m_pjTemplate.load(filepath);
				m_loadTextField.setText(m_loadFileChooser.getSelectedFile()
						.getPath());
			}
		}
		// Pressing Enter in the text field fires an ActionEvent too, so both paths load the typed
		// path.
		if(source == m_loadButton) {
			m_pjTemplate.load(m_loadTextField.getText());
		}
		if(source == m_loadTextField) {
			m_pjTemplate.load(m_loadTextField.getText());
		}
	}
}
