package devEZ.projects.dg3;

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
 * Information panel for this module.
 */
public class PjTemplate_IP extends PjProject_IP implements ActionListener {

  /**
   * Project displayed and controlled by the information panel.
   */
  protected PjTemplate m_pjTemplate;
  /**
   * setParent assigns a new "Core Method" button to this field, and that is the button the panel
   * shows.
   */
  protected Button m_coreMethod = new Button("Method");
  
  protected Button m_loadBrowse;
  protected TextField m_loadTextField;
  protected JFileChooser m_loadFileChooser;
  protected Button m_loadButton;
  
  /**
   * Constructor for PjTemplate_IP.
   */
  public PjTemplate_IP() {
    m_coreMethod.addActionListener(this);
    // Same rule as in the project: only the most derived class calls init from its constructor.
    if (this.getClass() == PjTemplate_IP.class) {
      init();
    }
  }

  /**
   * Initialization method called when created within
   * a Java Application.
   */
  public void init() {
    super.init();
  }

  /**
   * Set a parent PsUpdateIf module to this information panel.
   * Calls the super-class setParent() first and then
   * adds the loader, parameter and control panels.
   */
  public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
    // m_project is available only after super.setParent, so this cast must follow it; it fails
    // unless the parent is a PjTemplate.
    m_pjTemplate = (PjTemplate) m_project;
    this.setTitle("Template 2");
    Font f = new Font(null, Font.BOLD, 14);

    // Four rows are reserved but only three components are added: the label, the text field and
    // the button row.
    PsPanel loadPanel = new PsPanel(new GridLayout(4, 1));
	    
	Label loadLabel = new Label("Loader");
	loadLabel.setFont(f);
	loadLabel.setAlignment(Label.CENTER);
	loadPanel.add(loadLabel);
	    
    // The text field starts with the project's current m_fileName, so the project must exist
    // before setParent.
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

	// One chooser is created per setParent call and reused, so it keeps its directory between
	// browses.
	m_loadFileChooser = new JFileChooser();
	loadPanel.add(loadButtonPanel);
	    
	add(loadPanel);
	
    //Adding paramater panel
	PsPanel parameterPanel = new PsPanel(new GridLayout(3,1));
	// The slider panel below comes from the project's m_intSlider, which exists only after the
	// project's init.
	Label parameterLabel = new Label("Parameter");
    parameterLabel.setFont(f);
	parameterLabel.setAlignment(Label.CENTER);
	parameterPanel.add(parameterLabel);
	    
	//Adding sliders:
	parameterPanel.add(m_pjTemplate.m_intSlider.getInfoPanel());
	add(parameterPanel);
	    
    //Adding control panel
	PsPanel controlPanel = new PsPanel(new GridLayout(3,1));
	Label controlLabel = new Label("Controls");
	controlLabel.setFont(f);
	controlLabel.setAlignment(Label.CENTER);
	controlPanel.add(controlLabel);
	    
	m_coreMethod = new Button("Core Method");
	m_coreMethod.addActionListener(this);
	controlPanel.add(m_coreMethod);
	    
    add(controlPanel);

  }

  /**
   * Handle updates of parent module as defined by the PsUpdateIf interface.
   * The type of possible event objects depends on the kind of parent.
   * @see PsUpdateIf
   */
  public boolean update(Object event) {
    // m_pjTemplate is set only in setParent; updates that arrive earlier are refused with a
    // warning.
    if (m_pjTemplate == null) {
      PsDebug.warning("missing parent, setParent not called");
      return false;
    }
    else
      return super.update(event);
  }

  /**
   * Handler for various actions.
   */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    if (source == m_coreMethod) {
      // The button is tinted while coreMethod runs and reset right after it, all within this one
      // event.
      m_coreMethod.setBackground(new Color(55, 115, 135));
      m_pjTemplate.coreMethod();
      m_coreMethod.setBackground(new Color(225, 225, 225));
    }
    
    if (source == m_loadBrowse) {
      // showOpenDialog blocks until the dialog closes, and only an approved choice loads a file.
      int returnVal = m_loadFileChooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        String filepath = m_loadFileChooser.getSelectedFile().getPath();
        m_pjTemplate.load(filepath);
        // The text field is updated after loading, so it shows the path that was just loaded.
        m_loadTextField.setText(m_loadFileChooser.getSelectedFile().getPath());
      }
	}
	    
	if (source == m_loadButton) {
      // The Load button and Enter in the text field both load whatever path the field holds.
      m_pjTemplate.load(m_loadTextField.getText());
    }
	    	    
	if (source == m_loadTextField) {
      m_pjTemplate.load(m_loadTextField.getText());
    }
  }
}
