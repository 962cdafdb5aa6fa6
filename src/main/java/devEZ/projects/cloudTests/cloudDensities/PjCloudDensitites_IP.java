/*
 * Builds the control panel for PjCloudDensitites: loader, parameter sliders, two choice boxes and
 * a button that runs coreMethod. The panel is built only in setParent, which needs the project's
 * init to have created the sliders. Button and text events are routed to the project's load and
 * coreMethod. The choice strings are passed unchanged and must match the case labels in coreMethod
 * and getPPlus.
 */
package devEZ.projects.cloudTests.cloudDensities;

import java.awt.Button;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

public class PjCloudDensitites_IP extends PjProject_IP implements ActionListener {
	
// ======== MEMBERS ========
	protected PjCloudDensitites m_pjTemplate;	
	
	// Control Members
	protected Button m_coreMethod;
	
	// Loader Members
	protected Button m_loadBrowse;
	protected TextField m_loadTextField;
	protected JFileChooser m_loadFileChooser;
	protected Button m_loadButton;

	// Combobox Members
	protected JComboBox fctValueChoice;
	protected JComboBox deltaNChoice;
	

// ======== CONSTRUCTOR(S) ========
	public PjCloudDensitites_IP() {
		// ============= create and init methods in tab
		m_coreMethod = new Button(" Point Set Denoising");
		// setParent replaces this button with a new one, and the new one is the button added to
		// the panel.
		m_coreMethod.addActionListener(this);
		
		// Only the exact class calls init here, so subclasses can construct fully first.
		if (getClass() == PjCloudDensitites_IP.class) {
			init();
		}
	}
	
// ======== METHODS ========
	 @Override
	public void init() {
		super.init();
	}

	/**
	 * Set project = parent and setup panel
	 */
	 @Override
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast ties this panel to a PjCloudDensitites parent. Any other project type throws
		// here.
		m_pjTemplate = (PjCloudDensitites)m_project;
		setTitle("Template 2");

		// set a font to scale the components size
    	Font f = new Font(null, Font.BOLD, 14);
    	
    	// LOAD Panel
		PsPanel loadPanel = new PsPanel(new GridLayout(4, 1));
		Label loadLabel = new Label("Loader");
		loadLabel.setFont(f);
		loadLabel.setAlignment(Label.CENTER);
		loadPanel.add(loadLabel);
		
		// The field starts with the project's current path, and pressing Enter in it fires the
		// load handler below.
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
		
		
		// PARAMETER Panel
		PsPanel parameterPanel = new PsPanel(new GridLayout(4, 1));
		
		Label parameterLabel = new Label("Parameter");
		parameterLabel.setFont(f);
		parameterLabel.setAlignment(Label.CENTER);
		parameterPanel.add(parameterLabel);
		// These panels belong to the project's parameter objects, so edits act directly on the
		// values coreMethod reads.
		parameterPanel.add(m_pjTemplate.m_numOfHorizontalSubsSlider.getInfoPanel());
		parameterPanel.add(m_pjTemplate.m_numOfVerticalSubsSlider.getInfoPanel());
		parameterPanel.add(m_pjTemplate.m_triangleNormalScale.getInfoPanel());
		add(parameterPanel);
		
		// Comboboxen hinzufügen
		Label fctValueChoiceLabel = new Label("Fct. Values");
		// These strings must equal the curvature case labels in coreMethod exactly. An unmatched
		// string computes no curvature.
		fctValueChoice = new JComboBox<String>(new String[] {"Mean Curvature", "Gaussian Curvature"});
		Label deltaNChoiceLabel = new Label("delta^N Basis");
		// "Linear" comes first and is the initial selection. Both strings are matched in getPPlus.
		deltaNChoice = new JComboBox<String>(new String[] {"Linear", "Constant"});
		
		 PsPanel choicePanel = new PsPanel(new GridLayout(2,2));
		 
		 choicePanel.add(fctValueChoiceLabel);
		 choicePanel.add(fctValueChoice);
		 choicePanel.add(deltaNChoiceLabel);
		 choicePanel.add(deltaNChoice);
		 add(choicePanel);
		 
		// CONTROL Panel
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
	
	@Override
	public boolean update(Object event){
	    // setParent sets m_pjTemplate, and updates that arrive before it are refused.
	    if(m_pjTemplate == null){
	        PsDebug.warning("missing parent, setParent not called");
	        return false;
	    }
		
		return super.update(event); 
	}

	/**
	 * Something has happened, check the source.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == m_coreMethod) {
			// The combo selections are passed as plain strings, so the project branches on the
			// text shown here.
			m_pjTemplate.coreMethod((String) fctValueChoice.getSelectedItem(), (String) deltaNChoice.getSelectedItem());
			
		}
		
		if (source == m_loadBrowse) {
			// The dialog blocks until closed, and only an approved choice loads the file and
			// updates the text field.
			int returnVal = m_loadFileChooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String filepath = m_loadFileChooser.getSelectedFile().getPath();
				m_pjTemplate.load(filepath);
				m_loadTextField.setText(m_loadFileChooser.getSelectedFile().getPath());
			}
			
		}
		
		if ((source == m_loadButton)){
			m_pjTemplate.load(m_loadTextField.getText());
		}
		
		// Enter in the text field loads whatever path is typed, the same as the Load button.
		if ((source == m_loadTextField)){
			m_pjTemplate.load(m_loadTextField.getText());
		}		
		
	}
	
}
