/*
 * Builds the control panel for a PjFDM project and sends each user action back to it. setParent
 * lays out three stacked sections: a loader with a path field and Load and Browse buttons, a
 * parameter section with the k, m1, m2 and tau info panels, and a control section with a Generate
 * button and a feature choice. actionPerformed then maps each widget to the project's load or
 * generateEntities. setParent must run before update or any action, because it sets the
 * m_pjTemplate reference that every handler uses.
 */
package devEZ.projects.fdm;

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

public class PjFDM_IP extends PjProject_IP implements ActionListener {

    /**
     * Typed view of the inherited m_project, set in setParent. It stays null until then, and
     * update uses that as its readiness check.
     */
    protected PjFDM m_pjTemplate;

    Button m_generateEntities;

    JComboBox choice;

    //load
    protected Button m_loadButton;
    protected JFileChooser m_loadFileChooser;
    protected Button m_loadBrowse;
    protected TextField m_loadTextField;

    /**
     * Constructor.
     */
    public PjFDM_IP() {
        // The exact-class test lets a subclass finish its own construction and call init itself,
        // so init runs once and never on a half-built subclass.
        if (getClass() == PjFDM_IP.class) {
            init();
        }

    }

    /**
     * Set starting values.
     */
    public void init() {
        super.init();
    }

    /**
     * Build the user interface.
     *
     * @param parent update component.
     */
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        // The cast assumes the parent project is a PjFDM; the sections below read its file name
        // and parameter objects directly.
        m_pjTemplate = (PjFDM) m_project;

        setTitle("Template 2");
        Font f = new Font(null, Font.BOLD, 14);
        //init load panel
        PsPanel loadPanel = new PsPanel(new GridLayout(4, 1));
        Label loadLabel = new Label("Loader");
        loadLabel.setFont(f);
        loadLabel.setAlignment(Label.CENTER);

        loadPanel.add(loadLabel);

        // Pre-filled with the project's current file name, so Load works without browsing first.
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
        //init parameter panel
        PsPanel parameterPanel = new PsPanel(new GridLayout(5, 1));
        Label parameterLabel = new Label("Parameter");
        parameterLabel.setFont(f);
        parameterLabel.setAlignment(Label.CENTER);
        parameterPanel.add(parameterLabel);
        parameterPanel.add(m_pjTemplate.m_k.getInfoPanel());
        parameterPanel.add(m_pjTemplate.m_m1.getInfoPanel());
        parameterPanel.add(m_pjTemplate.m_m2.getInfoPanel());
        parameterPanel.add(m_pjTemplate.m_tau.getInfoPanel());
        add(parameterPanel);

        //init control panel
        PsPanel controlPanel = new PsPanel(new GridLayout(3, 1));
        Label controlLabel = new Label("Controls");
        controlLabel.setFont(f);
        controlLabel.setAlignment(Label.CENTER);
        controlPanel.add(controlLabel);

        m_generateEntities = new Button("Generate Entities");
        m_generateEntities.addActionListener(this);
        controlPanel.add(m_generateEntities);

        // The selected entry is passed as text to generateEntities, and the listener added below
        // regenerates as soon as a new entry is picked.
        String[] choiceArray = {"FDM", "Linearity", "Planarity", "Sphericity", "Omnivariance", "Anisotropy", "Eigenentropy", "Sum of eigenvalues", "Local surface variation"};
        choice = new JComboBox(choiceArray);
        choice.addActionListener(this);
        controlPanel.add(choice);
        add(controlPanel);
    }

    /**
     * Update, if parent is missing, error.
     *
     * @param event
     *
     * @return true if successful, false if error occurred.
     */
    public boolean update(Object event) {
        // Guards against updates that arrive before setParent, returning false instead of reaching
        // the project.
        if (m_pjTemplate == null) {
            PsDebug.warning("missing parent, setParent not called");
            return false;
        }
        return super.update(event);
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        // The checks are separate ifs, but an event has one source, so at most one branch runs;
        // the Generate button and the choice both regenerate with the current selection and false.
        if (source == this.m_generateEntities) {
            m_pjTemplate.generateEntities((String) choice.getSelectedItem(), false);
        }

        if (source == m_loadBrowse) {
            int returnVal = m_loadFileChooser.showOpenDialog(this);
            // Cancel leaves the project and the field untouched; on approval the chosen path is
            // loaded and copied into the field, so a later Load repeats it.
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                String filepath = m_loadFileChooser.getSelectedFile().getPath();
                m_pjTemplate.load(filepath);
                m_loadTextField.setText(m_loadFileChooser.getSelectedFile().getPath());
            }
        }
        if (source == choice) {
            m_pjTemplate.generateEntities((String) choice.getSelectedItem(), false);
        }
        // Clicking Load and pressing Enter in the text field both load whatever path the field
        // holds.
        if (source == m_loadButton) {
            m_pjTemplate.load(m_loadTextField.getText());
        }
        if (source == m_loadTextField) {
            m_pjTemplate.load(m_loadTextField.getText());
        }
    }

}
