package devEZ.projects.cloudTests.dualConstruction;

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
 * Template for interactive Projects (e.g. Interactive Computer Graphics). This
 * class is the GUI for the Core (PjTemplate). </p>
 */
public class PjTemplate_IP extends PjProject_IP implements ActionListener {
	/** Instance of Core (actual class with the interesting stuff). */
	protected PjTemplate m_pjTemplate;

	/** Instance of the main button displayed in the Panel. */
	protected Button m_coreMethod = new Button(" Point Set Denoising");

	/** Instances used to realize the loader in the GUI. */
	protected Button m_loadBrowse;
	protected TextField m_loadTextField;
	protected JFileChooser m_loadFileChooser;
	protected Button m_loadButton;

	/**
	 * Constructor. </p>
	 */
	public PjTemplate_IP() {
		// Register to action events created by action, e.g. clicking on a
		// Button.
		m_coreMethod.addActionListener(this);
		// Only create next instance if not a derived class does call this
		// constructor.
		// In this case the inherited class will call the init method later.
		if (getClass() == PjTemplate_IP.class) {
			// A subclass calls init() itself, so init() runs only for this exact class.
			init();
		}
	}

	/**
	 * Initialization. </p>
	 */
	public void init() {
		super.init();
	}

	// ///////////////// External Settings /////////////////////

	/**
	 * Function to set the dialogs parent. </p>
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// Keep a typed reference to the project.
		m_pjTemplate = (PjTemplate) m_project;
		this.setTitle("Template 2");

		// Style of Headings for the panels
		Font f = new Font(null, Font.BOLD, 14);

		// /////////////////////// LOAD PANEL ///////////////////

		// Preparing a panel containing the load functionality:
		// containing a label, a text area and two buttons: load and browse.
		PsPanel loadPanel = new PsPanel(new GridLayout(4, 1));

		// Show heading in a bold letters.
		Label loadLabel = new Label("Loader");
		loadLabel.setFont(f);
		loadLabel.setAlignment(Label.CENTER);
		loadPanel.add(loadLabel);

		// Utilize a text field to read the filepath. Users can modify it.
		// Take the inherited filepath.
		m_loadTextField = new TextField(m_pjTemplate.m_fileName);
		// Pressing Enter in the field fires an action event, which loads the typed path.
		m_loadTextField.addActionListener(this);
		loadPanel.add(m_loadTextField);

		PsPanel loadButtonPanel = new PsPanel(new GridLayout(1, 2));

		// Introduce a load button (start project with updated path)
		m_loadButton = new Button("Load");
		m_loadButton.addActionListener(this);
		loadButtonPanel.add(m_loadButton);

		// Introduce a browse button (add actionListener to the Browse button)
		m_loadBrowse = new Button("Browse");
		m_loadBrowse.addActionListener(this);
		loadButtonPanel.add(m_loadBrowse);

		m_loadFileChooser = new JFileChooser();
		loadPanel.add(loadButtonPanel);

		// Finally add the Load Panel to the Project.
		add(loadPanel);

		// /////////////////////// PARAMETER PANEL ///////////////////

		// generating the panel containing the parameters: Int Slider.
		PsPanel parameterPanel = new PsPanel(new GridLayout(3, 1));
		Label parameterLabel = new Label("Parameter");
		parameterLabel.setFont(f);
		parameterLabel.setAlignment(Label.CENTER);
		parameterPanel.add(parameterLabel);

		// Add the Slider
		parameterPanel.add(m_pjTemplate.m_intSlider.getInfoPanel());
		// The slider panel comes from the project, so setParent must run before this panel is
		// used.
		add(parameterPanel);

		// /////////////////////// CONTROL PANEL ///////////////////

		// Preparing the control panel.
		PsPanel controlPanel = new PsPanel(new GridLayout(3, 1));
		Label controlLabel = new Label("Controls");
		controlLabel.setFont(f);
		controlLabel.setAlignment(Label.CENTER);
		controlPanel.add(controlLabel);

		// Code: Button Core_method.
		m_coreMethod = new Button("Core Method");
		// The field is reassigned here, and actionPerformed compares against this instance. The
		// button created at field initialization is never added to a panel.
		m_coreMethod.addActionListener(this);
		controlPanel.add(m_coreMethod);

		add(controlPanel);

	}

	// /////////////////// contact with the class PjTemplate ////////////////////

	/**
	 * Perform actions triggered by updates of observed objects. </p>
	 * @param[in] event - Java Object of the commit trigger. </p>
	 * @return false if the parent is missing, otherwise the result of the
	 *         superclass. </p>
	 */
	public boolean update(Object event) {

		// Guards against events that arrive before setParent has linked the project.
		if (m_pjTemplate == null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}
		// pass the event on to the parent and return.
		return super.update(event);
	}

	// /////////////////// GUI part ////////////////////

	/**
	 * Handle events sent by the Panel. e.g when command or start button were
	 * clicked. </p>
	 * @param[in] e - Java ActionEvent. </p>
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		// The button is recolored before and after the synchronous call to coreMethod.
		if (source == m_coreMethod) {
			// Highlight the button while the core method runs.
			m_coreMethod.setBackground(new Color(55, 115, 135));

			// Call the Functions/Methods in the Core (PjTemplate)
			m_pjTemplate.coreMethod();

			// Reset the button color to the inital color (gainsboro1)
			m_coreMethod.setBackground(new Color(225, 225, 225));
		}
		if (source == m_loadBrowse) {
			// Choose a file and load it
			int returnVal = m_loadFileChooser.showOpenDialog(this);
			// Cancelling the dialog leaves both the loaded file and the text field unchanged.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String filepath = m_loadFileChooser.getSelectedFile().getPath();
				m_pjTemplate.load(filepath);
				// The field is updated only after loading, so it shows the path that was actually
				// loaded.
				m_loadTextField.setText(m_loadFileChooser.getSelectedFile()
						.getPath());
			}
		}
		if (source == m_loadButton) {
			m_pjTemplate.load(m_loadTextField.getText());
		}
		if (source == m_loadTextField) {
			m_pjTemplate.load(m_loadTextField.getText());
		}
	}
}
