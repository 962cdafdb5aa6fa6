/*
 * Builds the control panel for a PjComplex project. It has four stacked sections: file loading,
 * core settings, feature and segmentation settings, and process buttons. The panel registers
 * itself as the listener on its own buttons, text field and checkboxes. `actionPerformed` and
 * `itemStateChanged` compare each event's source and forward it to the project's load,
 * createComplex, checkManifold and setter methods. `setParent` must run first, because it stores
 * the project reference that every handler uses, and `update` rejects events while that reference
 * is still null.
 */
package devEZ.projects.meshingAlg;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JFileChooser;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

public class PjComplex_IP extends PjProject_IP 
									implements ActionListener, 
														ItemListener {

	protected PjComplex m_pjTemplate;
	protected Button m_coreMethod;
	protected Button m_checkManifold;
	protected Button m_loadBrowse;
	protected TextField m_loadTextField;
	protected JFileChooser m_loadFileChooser;
	protected Button m_loadButton;

	protected Checkbox m_featureRespectFilter;
	protected Checkbox m_featureGenerateSegmentation;
						
	public PjComplex_IP() {
		// `init` runs here only when the object is exactly a PjComplex_IP, so a subclass
		// constructor must call it itself once its own fields are set.
		if (getClass() == PjComplex_IP.class)
			init();
	}
		
	public void init() {
		super.init();

	}
	 
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast throws ClassCastException if the parent's project is not a PjComplex, and every
		// handler below depends on this field.
		m_pjTemplate = (PjComplex) m_project;
		setTitle("Complex Generation");
		
		Font f = new Font(null, Font.BOLD, 14);
		
		PsPanel loadPanel = new PsPanel(new GridLayout(4, 1));
		Label loadLabel = new Label("Loader");
		loadLabel.setFont(f);;
		loadLabel.setAlignment(Label.CENTER);
		loadPanel.add(loadLabel);
		
		// The field starts with the project's current file name, and pressing Enter in it fires an
		// action event that loads the typed path.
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
     // A single chooser is created here and reused by every Browse press, so the dialog keeps the
     // directory it last showed.
     m_loadFileChooser = new JFileChooser();
     
     loadPanel.add(loadButtonPanel);
		add(loadPanel);
		
		PsPanel parameterPanel = new PsPanel(new GridLayout(4, 1));
		Label parameterLabel = new Label("Core Settings");
		parameterLabel.setFont(f);;
		parameterLabel.setAlignment(Label.CENTER);
		parameterPanel.add(parameterLabel);
		
		parameterPanel.add(m_pjTemplate.k.getInfoPanel());
		
		add(parameterPanel);
		
		PsPanel featurePanel = new PsPanel(new GridLayout(4, 1));
		Label featureLabel = new Label("Features & Segmentation Settings");
		featureLabel.setFont(f);;
		featureLabel.setAlignment(Label.CENTER);
		featurePanel.add(featureLabel);
		
		featurePanel.add(m_pjTemplate.queueFilter.getInfoPanel());
		
		PsPanel featureSubPanel = new PsPanel(new GridLayout(1, 2));
		// Toggling either checkbox passes its new state to the project through `itemStateChanged`.
		m_featureRespectFilter = new Checkbox("Respect Queue Filter");
		m_featureRespectFilter.addItemListener(this);
		featureSubPanel.add(m_featureRespectFilter);
		
		m_featureGenerateSegmentation = new Checkbox("Generate Segmentation");
		m_featureGenerateSegmentation.addItemListener(this);
		featureSubPanel.add(m_featureGenerateSegmentation);
		featurePanel.add(featureSubPanel);
		
		add(featurePanel);
		
		

		
		PsPanel controlPanel = new PsPanel(new GridLayout(3, 1));
		Label controlLabel = new Label("Process");
		controlLabel.setFont(f);
		controlLabel.setAlignment(Label.CENTER);
		controlPanel.add(controlLabel);
		
		m_coreMethod = new Button("Create Complex");
		m_coreMethod.addActionListener(this);
		controlPanel.add(m_coreMethod);
		
		m_checkManifold = new Button("Check Manifold");
		m_checkManifold.addActionListener(this);
		controlPanel.add(m_checkManifold);
		
		add(controlPanel);
	}
	
	public boolean update(Object event) {
		// An event that arrives before `setParent` has stored the project is refused with a
		// warning and false rather than reaching the superclass.
		if(m_pjTemplate == null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}
		return super.update(event);
	}
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		
		if (source == m_coreMethod) {
			// `createComplex` runs synchronously on the event thread, with the button tinted for
			// the call and set back to light grey once it returns.
			m_coreMethod.setBackground(new Color(55, 115, 135));
			m_pjTemplate.createComplex();
			m_coreMethod.setBackground(new Color(225, 225, 225));
		}
		
		if (source == m_checkManifold) {
			m_pjTemplate.checkManifold();
		}
		
		if (source == m_loadBrowse) {
      // On cancel or error nothing changes; only an approved selection loads the file and copies
      // its path into the text field, so a later Load press reloads that same file.
      int returnVal = m_loadFileChooser.showOpenDialog(this);
      if(returnVal == JFileChooser.APPROVE_OPTION) {
      	String filepath = m_loadFileChooser.getSelectedFile().getPath();
      	m_pjTemplate.load(filepath);
      	m_loadTextField.setText(m_loadFileChooser.getSelectedFile().getPath());
      }
		}
		
		// The Load button and Enter in the text field both load whatever path is currently typed.
		if (source == m_loadButton) {
			m_pjTemplate.load(m_loadTextField.getText());
		}
		
		if (source == m_loadTextField) {
			m_pjTemplate.load(m_loadTextField.getText());
		}
	}
	
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		
		if (source == m_featureRespectFilter) {
			m_pjTemplate.setRespectQueueAngle(m_featureRespectFilter.getState());
		}
		
		if (source == m_featureGenerateSegmentation) {
			m_pjTemplate.setGenerateSegmentation(m_featureGenerateSegmentation.getState());
		}
		
	}
}
