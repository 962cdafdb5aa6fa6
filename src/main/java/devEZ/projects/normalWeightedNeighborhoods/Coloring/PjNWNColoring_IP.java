/*
 * Builds the control panel for the coloring project: a loader section with a path field and Load
 * and Browse buttons, a parameter section showing the project's integer slider, and a control
 * section with two buttons. setParent must run first, since it stores the project that update and
 * actionPerformed rely on. Clicks and Enter in the path field are routed to the project's
 * coreMethod or load.
 */
package devEZ.projects.normalWeightedNeighborhoods.Coloring;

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

public class PjNWNColoring_IP extends PjProject_IP implements ActionListener {
	protected PjNWNColoring m_pjTemplate;

    /**
     * setParent assigns a new button to this field, so after that call only the replacement's
     * clicks match it in actionPerformed.
     */
    protected Button m_coreMethod = new Button(" Point Set Denoising");
    Button m_method1;

    protected Button m_loadBrowse;
    protected TextField m_loadTextField;
    protected JFileChooser m_loadFileChooser;
    protected Button m_loadButton;

	public PjNWNColoring_IP() {
		m_coreMethod.addActionListener(this);
		// Initialize project if it is the base class and not some derivative.
		if (this.getClass() == devEZ.projects.normalWeightedNeighborhoods.Coloring.PjNWNColoring_IP.class)
			this.init();
	}

	public void init() {
		super.init();
	}

	public void setParent ( PsUpdateIf parent ) {
		// Pick and store project.
		super.setParent( parent );
		// The parent's project must be a PjNWNColoring; any other type makes this cast throw
		// ClassCastException.
		m_pjTemplate = (PjNWNColoring)m_project;

		this.setTitle ( "Template 2" );
		Font f = new Font(null, Font.BOLD, 14);

        PsPanel loadPanel = new PsPanel(new GridLayout(4, 1));
        Label loadLabel = new Label("Loader");
        loadLabel.setFont(f);
        loadLabel.setAlignment(1);
        loadPanel.add(loadLabel);

        // Starts out showing the project's current file name; Load and Enter read it back as the
        // path to load.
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
        this.add(loadPanel);

		// Parameter panel
		PsPanel parameterPanel = new PsPanel(new GridLayout(3, 1));
		Label parameterLabel = new Label("Parameter");
		parameterLabel.setFont(f);
		parameterLabel.setAlignment(1);
		parameterPanel.add(parameterLabel);

		// The project's init must already have created the slider, which its constructor does for
		// an exact PjNWNColoring, or this call throws NullPointerException.
		parameterPanel.add(m_pjTemplate.m_intSlider.getInfoPanel()); // Integer slider
		this.add(parameterPanel);

        PsPanel controlPanel = new PsPanel(new GridLayout(3, 1));
        Label controlLabel = new Label("Controls");
        controlLabel.setFont(f);
        controlLabel.setAlignment(1);
        controlPanel.add(controlLabel);

        m_coreMethod = new Button("Core Method");
        m_coreMethod.addActionListener(this);
        controlPanel.add(m_coreMethod);

        m_method1 = new Button("SMI comparison");
        m_method1.addActionListener(this);
        controlPanel.add(m_method1);
        this.add(controlPanel);
	}

	// Trigger event or exchange PuElements with other panel elements.
	public boolean update(Object event) {
		// Check if reference to parent template exists.
		if (m_pjTemplate == null) {
			// Until setParent has stored the project, every update is refused with false.
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}
		// Event handling.
		return super.update(event);
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == m_coreMethod) {
			// The button is tinted while coreMethod runs and reset afterwards; if coreMethod
			// throws, the reset is skipped.
			m_coreMethod.setBackground ( new Color ( 55, 115, 135 ));
			m_pjTemplate.coreMethod();
			m_coreMethod.setBackground ( new Color ( 225, 225, 225));
		}

        if (source == m_loadBrowse) {
            int returnVal = m_loadFileChooser.showOpenDialog(this);
            // Only an approved choice loads; cancelling or closing the dialog changes neither the
            // project nor the text field.
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                String filepath = m_loadFileChooser.getSelectedFile().getPath();
                m_pjTemplate.load(filepath);
                m_loadTextField.setText(m_loadFileChooser.getSelectedFile().getPath());
            }
        }
        // The Load button and Enter in the text field both load whatever path is typed, without
        // checking it first.
        if (source == m_loadButton) {
            m_pjTemplate.load(m_loadTextField.getText());
        }
        if (source == m_loadTextField) {
            m_pjTemplate.load(m_loadTextField.getText());
        }
	}
}
