/*
 * Builds the control panel for a PjSMIExperiment project. Once setParent links it to the project,
 * it lays out three sections: a loader (path field plus Load and Browse buttons), a parameter
 * section showing the project's integer slider, and a control section with two buttons. All button
 * and field events arrive in actionPerformed, which forwards them to the project's load,
 * coreMethod or normalFiltering methods. update refuses events until setParent has stored the
 * project reference.
 */
package devEZ.projects.normalWeightedNeighborhoods.SMIComparison;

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

public class PjSMIExperiment_IP extends PjProject_IP implements ActionListener {

	protected PjSMIExperiment m_pjTemplate;
	protected Button m_coreMethod = new Button(" Point Set Denoising");
	Button m_method1;
	
	protected Button m_loadBrowse;
	protected TextField m_loadTextField;
	protected JFileChooser m_loadFileChooser;
	protected Button m_loadButton;
	
	public PjSMIExperiment_IP() {
		super();
		m_coreMethod.addActionListener(this);
		// init runs here only for this exact class, so a subclass constructor can finish its own
		// setup before calling init itself.
		if (getClass() == PjSMIExperiment_IP.class) {
			init();
		}
	}
	
	@Override
	public void init() {
		super.init();
	}
	
	@Override
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);

		// m_project is set by super.setParent; the cast requires the parent to be a
		// PjSMIExperiment, and every handler below relies on m_pjTemplate being set here.
		m_pjTemplate = (PjSMIExperiment)m_project;
		setTitle("Template 2");

		Font f = new Font(null, Font.BOLD, 14);

		// loader
		PsPanel loadPanel = new PsPanel(new GridLayout(4,1));

		Label loadLabel = new Label("Loader");
		loadLabel.setFont(f);
		loadLabel.setAlignment(Label.CENTER);
		loadPanel.add(loadLabel);
		
		// Starts with the project's current file name; pressing Enter in the field fires an action
		// event that loads like the Load button.
		m_loadTextField = new TextField(m_pjTemplate.m_fileName);
		m_loadTextField.addActionListener(this);
		loadPanel.add(m_loadTextField);
		
		PsPanel loadButtonPanel = new PsPanel(new GridLayout(1,2));
		m_loadButton = new Button("Load");
		m_loadButton.addActionListener(this);
		loadButtonPanel.add(m_loadButton);
		
		m_loadBrowse = new Button("Browse");
		m_loadBrowse.addActionListener(this);
		loadButtonPanel.add(m_loadBrowse);
		m_loadFileChooser = new JFileChooser();
		loadPanel.add(loadButtonPanel);
		
		add(loadPanel);
		
		PsPanel parameterPanel =new PsPanel(new GridLayout(3,1));
		Label parameterLabel = new Label("Parameter");
		parameterLabel.setFont(f);
		parameterLabel.setAlignment(Label.CENTER);
		parameterPanel.add(parameterLabel);
		parameterPanel.add(m_pjTemplate.m_intSlider.getInfoPanel());
		
		add(parameterPanel);

		PsPanel controlPanel = new PsPanel(new GridLayout(3,1));
		Label controlLabel = new Label("Controls");
		controlLabel.setFont(f);
		controlLabel.setAlignment(Label.CENTER);
		controlPanel.add(controlLabel);
		
		// A new button is created here and registered; this instance is the one placed in the
		// panel and matched in actionPerformed.
		m_coreMethod = new Button("Core Method");
		m_coreMethod.addActionListener(this);
		controlPanel.add(m_coreMethod);
		
		m_method1 = new Button("Normal Filtering Comparison");
		m_method1.addActionListener(this);
		controlPanel.add(m_method1);
		
		add(controlPanel);
	}
	
	@Override
	public boolean update(Object event) {
		// m_pjTemplate stays null until setParent has run, so updates arriving earlier are
		// rejected with a warning.
		if(m_pjTemplate == null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}
		
		return super.update(event);
	}

	/**
	 * Handles the loader and control buttons.
	 * 
	 * @param e ActionEvent 
	 *          event from object for which this listener is registered
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if(source == m_coreMethod) {
			// The button is tinted while coreMethod runs and set to light grey once it returns.
			m_coreMethod.setBackground(new Color(55,115,135));
			m_pjTemplate.coreMethod();
			m_coreMethod.setBackground(new Color(225,225,225));
		}
		if(source == m_method1) {
			m_pjTemplate.normalFiltering();
		}

		if(source == m_loadBrowse) {
			// showOpenDialog blocks until the dialog closes; only an approved choice loads the
			// file and copies its path into the text field, so a later Load reuses it.
			int returnVal = m_loadFileChooser.showOpenDialog(this);
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				String filepath = m_loadFileChooser.getSelectedFile().getPath();
				m_pjTemplate.load(filepath);
				m_loadTextField.setText(m_loadFileChooser.getSelectedFile().getPath());
			}
		}
		if(source == m_loadButton) {
			m_pjTemplate.load(m_loadTextField.getText());
		}
		if(source == m_loadTextField) {
			m_pjTemplate.load(m_loadTextField.getText());
		}
	}

}
