package devEZ.projects.cloudTests.features;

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
 * Interactive panel of PjFeatures with a loader, parameter sliders and
 * control buttons for smoothing and partitioning.
 */
public class PjFeatures_IP extends PjProject_IP implements ActionListener {

	// Template project reference
	protected PjFeatures m_pjTemplate;

	// Interface elements. Use m_ for names of members:
	protected Button m_coreMethod = new Button(" Point Set Denoising");
	protected Button m_partition;

	protected Button m_loadBrowse;
	protected TextField m_loadTextField;
	protected JFileChooser m_loadFileChooser;
	protected Button m_loadButton;

	public PjFeatures_IP() {
		// Initialize global settings.
		m_coreMethod.addActionListener(this);

		// init runs only for this exact class, so a subclass must call it after its own
		// construction.
		if (getClass() == PjFeatures_IP.class)
			init(); // Only needed if this is the final class within inheritance.
	}

	// Initialize
	@Override
	public void init() {
		super.init();
	} // init

	/**
	 * This methods initializes the interactive panel.
	 * 
	 * @param parent
	 *            parent project of this panel
	 */
	@Override
	public void setParent(PsUpdateIf parent) {
		// Extract project from parent and set project before
		// interface panel is set to parent and parent is evaluated.
		super.setParent(parent);

		// Retrieve corresponding Project and store in PjTemplate.
		m_pjTemplate = (PjFeatures) m_project;

		// Set title of panel.
		setTitle("Template 2");

		// Construct font for markers and important labels.
		Font f = new Font(null, Font.BOLD, 14);

		// Add interface elements.
		PsPanel loadPanel = new PsPanel(new GridLayout(4, 1));

		// Add a label.
		Label loadLabel = new Label("Loader");
		loadLabel.setFont(f);
		loadLabel.setAlignment(Label.CENTER);
		loadPanel.add(loadLabel);

		// Add loading field
		m_loadTextField = new TextField(m_pjTemplate.m_fileName);
		// Pressing Enter in the field loads the typed path.
		m_loadTextField.addActionListener(this);
		loadPanel.add(m_loadTextField);

		// Add loading button
		PsPanel loadButtonPanel = new PsPanel(new GridLayout(1, 2));
		// Reloads the path currently in the text field, not the last chosen file.
		m_loadButton = new Button("Load");
		m_loadButton.addActionListener(this);
		loadButtonPanel.add(m_loadButton);
		// Add Browse-button
		m_loadBrowse = new Button("Browse");
		m_loadBrowse.addActionListener(this);
		loadButtonPanel.add(m_loadBrowse);
		// A single chooser is created here and reused for every Browse click.
		m_loadFileChooser = new JFileChooser();
		loadPanel.add(loadButtonPanel);

		// Add loadPanel to main panel
		add(loadPanel);

		// Add interface elements.
		PsPanel parameterPanel = new PsPanel(new GridLayout(6, 1));

		// Add a label.
		Label parameterLabel = new Label("Parameter");
		parameterLabel.setFont(f);
		parameterLabel.setAlignment(Label.CENTER);
		// The grid has six rows: this label and the five sliders.
		parameterPanel.add(parameterLabel);

		// Add slider for k
		parameterPanel.add(m_pjTemplate.kSlider.getInfoPanel());

		// Add slider for m1
		parameterPanel.add(m_pjTemplate.m1Slider.getInfoPanel());

		// Add slider for m2
		parameterPanel.add(m_pjTemplate.m2Slider.getInfoPanel());

		// Add slider for iterations
		parameterPanel.add(m_pjTemplate.iterSlider.getInfoPanel());

		// Add slider for mu
		parameterPanel.add(m_pjTemplate.muSlider.getInfoPanel());

		// Add button parameterPanel to main panel
		add(parameterPanel);

		// Add interface elements.
		PsPanel controlPanel = new PsPanel(new GridLayout(3, 1));
		// Add a label.
		Label controlLabel = new Label("Controls");
		controlLabel.setFont(f);
		controlLabel.setAlignment(Label.CENTER);
		controlPanel.add(controlLabel);

		// This replaces the button made at field initialisation, and only this one is added to the
		// panel. The listener added in the constructor belongs to the replaced button.
		m_coreMethod = new Button("Smooth");
		m_coreMethod.addActionListener(this);
		controlPanel.add(m_coreMethod);

		// Add some more buttons
		m_partition = new Button("Partition");
		m_partition.addActionListener(this);
		controlPanel.add(m_partition);

		// Add button controlPanel to main panel
		add(controlPanel);
	} // setParent

	/**
	 * This call allows the interactive panel to listen to events from its project.
	 * It is called when one of its parents reports an event.
	 * 
	 * @param event
	 *            event listening to child
	 */
	@Override
	public boolean update(Object event) {
		// Check if parent is existing. Should always be the case since this
		// function is associated with it.
		if (m_pjTemplate == null) {
			// Until setParent has run, updates are refused with false.
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}
		// Other events are passed to the superclass panel.
		return super.update(event);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The checks are independent, but each source is a distinct component, so at most one
		// branch runs. The Partition button runs partitionOld.
		Object source = e.getSource();

		// Handle button "Smooth"
		if (source == m_coreMethod) {
			// The background is set before and reset after the synchronous coreMethod call.
			m_coreMethod.setBackground(new Color(55, 115, 135));
			m_pjTemplate.coreMethod();
			m_coreMethod.setBackground(new Color(225, 225, 225));
		}

		// Handle button "Partition"
		if (source == m_partition)
			m_pjTemplate.partitionOld();

		// Handle Load-TextField of open file dialog (browse)
		if (source == m_loadBrowse) {
			// Show open dialog
			int returnVal = m_loadFileChooser.showOpenDialog(this);
			// If the dialog is cancelled or fails, both the geometry and the text field stay
			// unchanged.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// File was chosen
				String filepath = m_loadFileChooser.getSelectedFile().getPath();
				// Try to load geometry
				m_pjTemplate.load(filepath);
				// Set filepath in text field.
				m_loadTextField.setText(m_loadFileChooser.getSelectedFile().getPath());
			}
		}

		// Handle button "Load", user hit button to load geometry
		if (source == m_loadButton) {
			// Try to import geometry
			m_pjTemplate.load(m_loadTextField.getText());
		}

		// Handle event from Load-TextField:
		if (source == m_loadTextField) {
			// handle event coming from textfield, try to load geometry
			m_pjTemplate.load(m_loadTextField.getText());
		}
	} // actionPerformed
}
