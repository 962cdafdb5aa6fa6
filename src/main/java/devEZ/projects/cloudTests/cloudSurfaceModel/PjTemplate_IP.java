/*
 * Builds the project's info panel once setParent links it to a PjTemplate project. The panel has
 * three sections: a loader (path text field, Load and Browse buttons, file chooser), a parameter
 * section showing the project's integer slider, and a control section with one button.
 * actionPerformed sends each event to the project. The control button runs coreMethod. Load, Enter
 * in the text field and an approved Browse choice each call load with a path.
 */
package devEZ.projects.cloudTests.cloudSurfaceModel;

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
 * Project Information Panel.
 * This project information panel allows to load models, shows the
 * parameter slider and contains a button to run the core method.
 */
public class PjTemplate_IP extends PjProject_IP implements ActionListener {

	/**
	 * Set only in setParent. It stays null until then, which update checks before passing events
	 * on.
	 */
	protected PjTemplate m_pjTemplate;

    protected Button m_coreMethod = new Button( " Point Set Denoising" );
    protected Button m_loadBrowse;
    protected TextField m_loadTextField;
    protected JFileChooser m_loadFileChooser;
    protected Button m_loadButton;


    public PjTemplate_IP() {
		m_coreMethod.addActionListener(this);

		if (getClass() == PjTemplate_IP.class)
			init();
	}

	public void init(){
		super.init();
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The loader text field below reads this project's m_fileName, so this cast must come
		// first. It throws if the project is not a PjTemplate.
		m_pjTemplate = (PjTemplate)m_project;
		// --- if only one project exists, set your own name
		setTitle("Template 2");

         // --- creates loader panel
         Font f = new Font(null, Font.BOLD, 14);

         PsPanel loadPanel = new PsPanel(new GridLayout(4, 1));

         Label loadLabel = new Label("Loader");
         loadLabel.setFont(f);
         loadLabel.setAlignment(1);
         loadPanel.add(loadLabel);

         // Starts with the project's current file name, such as the default model path built from
         // the code base.
         m_loadTextField = new TextField(this.m_pjTemplate.m_fileName);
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


         // --- creates parameter panel
         PsPanel parameterPanel = new PsPanel(new GridLayout(3, 1));
         Label parameterLabel = new Label("Parameter");
         parameterLabel.setFont(f);
         parameterLabel.setAlignment(1);
         parameterPanel.add(parameterLabel);
         // Embeds the slider's own info panel. The slider is created in PjTemplate.init, so that
         // must have run before this line.
         parameterPanel.add(this.m_pjTemplate.m_intSlider.getInfoPanel());
         add(parameterPanel);

         // --- creates user control panel
         PsPanel controlPanel = new PsPanel(new GridLayout(3, 1));
         Label controlLabel = new Label("Controls");
         controlLabel.setFont(f);
         controlLabel.setAlignment(1);
         controlPanel.add(controlLabel);

         // Replaces the button created with the field. actionPerformed compares sources against
         // whatever this field holds.
         m_coreMethod = new Button("Core Method");
         m_coreMethod.addActionListener(this);
         controlPanel.add(m_coreMethod);
         add(controlPanel);
    }

	public boolean update(Object event) {
		if(this.m_pjTemplate == null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}

		return super.update(event);
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
        if(source == m_coreMethod){
        	// coreMethod runs on the event thread between these two background changes.
        	m_coreMethod.setBackground(new Color(55, 115, 135));
			this.m_pjTemplate.coreMethod();
			m_coreMethod.setBackground(new Color(225, 225, 225));
        }
        if(source == m_loadBrowse){
             // Blocks until the dialog closes. Only APPROVE_OPTION leads to a load, and the chosen
             // path is then shown in the text field.
             int returnVal = m_loadFileChooser.showOpenDialog(this);

             if(returnVal == JFileChooser.APPROVE_OPTION) {
                  String filepath = m_loadFileChooser.getSelectedFile().getPath();
                  this.m_pjTemplate.load(filepath);

                  // show the chosen path in the text field
                  m_loadTextField.setText(m_loadFileChooser.getSelectedFile().getPath());
             }
        }

        if(source == m_loadButton){
        	// Clicking Load and pressing Enter in the text field both pass the field's text to
        	// load as it stands.
        	this.m_pjTemplate.load(m_loadTextField.getText());
        }

        if(source == m_loadTextField){
        	this.m_pjTemplate.load(m_loadTextField.getText());
        }
	}

}
