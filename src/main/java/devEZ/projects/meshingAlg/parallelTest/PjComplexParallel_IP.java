package devEZ.projects.meshingAlg.parallelTest;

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

/**
 * Info panel for a PjComplexParallel project. The widgets are built in setParent rather than init
 * because they read fields of the project, which is only known once the parent is set.
 */
public class PjComplexParallel_IP extends PjProject_IP implements ActionListener, ItemListener {
	
	// Variables
	protected PjComplexParallel m_pjTemplate;
	protected Button m_coreMethod;
	protected Button m_checkManifold;
	
	protected Button m_loadBrowse;
	protected TextField m_loadTextField;
	protected JFileChooser m_loadFileChooser;
	protected Button m_loadButton;
	protected Checkbox m_featureRespectFilter;
	protected Checkbox m_featureGenerateSegmentation;

	/**
	 * Constructs a User Interface panel for the project.
	 */
	public PjComplexParallel_IP()
	{
		// check whether interface does inherit information, i.e. whether 
		// there are subclasses
		if(getClass() == PjComplexParallel_IP.class)
			init();
	}
	
	
	/**
	 * Initialize UI panel.
	 */
	public void init()
	{
		// Only delegates to the superclass. No widgets exist yet at this point.
		super.init();
	}
	

	/**
	 * Set reference to corresponding project component.
	 * @param  parent reference to associated project component.
	 */
	public void setParent(PsUpdateIf parent) {

		super.setParent(parent);
		// Assumes the parent project is a PjComplexParallel, and throws ClassCastException
		// otherwise. This must come before the sections below, which read m_fileName, k and
		// queueFilter from it.
		m_pjTemplate = (PjComplexParallel)m_project;
		
		// Set Title
        setTitle("Complex Generation");
        
        // General Variables
        Font font = new Font(null, Font.BOLD, 14);
		
        // ----------------------------------------- Load Section
        
        // Initiate out main panel
        PsPanel loadPanel = new PsPanel(new GridLayout(4,1));
        
        // > Add a title
        Label loadLabel = new Label("Loader");
        loadLabel.setFont(font);
        loadLabel.setAlignment(Label.CENTER);
        loadPanel.add(loadLabel);
        
        // > Add the filename option
        this.m_loadTextField = new TextField( m_pjTemplate.m_fileName );
        // Pressing Enter in this field fires an action event, which loads the typed path just like
        // the Load button does.
        this.m_loadTextField.addActionListener(this);
        loadPanel.add(this.m_loadTextField);
        
        // > Add the Load&Browse button panel
        PsPanel loadButtonPanel = new PsPanel(new GridLayout(1,2));
        
        	// Load button
        this.m_loadButton = new Button("Load");
		this.m_loadButton.addActionListener(this);
		loadButtonPanel.add(this.m_loadButton);
		
			// Browse button
		this.m_loadBrowse = new Button("Browse");
		this.m_loadBrowse.addActionListener(this);
		loadButtonPanel.add(this.m_loadBrowse);
		
		// Initialize the fileChooser
		this.m_loadFileChooser = new JFileChooser();
		
		// <
		loadPanel.add(loadButtonPanel);
		
		// Add the load panel to the interface
		add(loadPanel);
		// ----------------------------------------- Load Section End
		
		// ----------------------------------------- Core Settings Section
        
		// Initiate our main panel
		PsPanel parameterPanel = new PsPanel(new GridLayout(4,1));
		
			// Set the title	
			Label parameterLabel = new Label("Core Settings");
			parameterLabel.setFont(font);
			parameterLabel.setAlignment(Label.CENTER);
			parameterPanel.add(parameterLabel);
		
			// Add the core parameter panel
			parameterPanel.add(m_pjTemplate.k.getInfoPanel());
			
		add(parameterPanel);
		
		// ----------------------------------------- Core Settings Section End
		
		// ----------------------------------------- Filter & Segmentation Settings Section

		// Initiate our main panel
		PsPanel featurePanel = new PsPanel(new GridLayout(4,1));
			
			// Set the title
			Label featureLabel = new Label("Features & Segmentation Settings");
			featureLabel.setFont(font);
			featureLabel.setAlignment(Label.CENTER);
			featurePanel.add(featureLabel);
			
			// Add in the queue filter
			featurePanel.add(m_pjTemplate.queueFilter.getInfoPanel());
			
			// Both checkboxes start unchecked and are not initialised from the project. The
			// project flags only follow them once a box is toggled.
			PsPanel featureSubPanel = new PsPanel(new GridLayout(1,2));
			
			// Add the Checkbox
			this.m_featureRespectFilter = new Checkbox("Respect Queue Filter");
			this.m_featureRespectFilter.addItemListener(this);
			featureSubPanel.add(this.m_featureRespectFilter);
			
			this.m_featureGenerateSegmentation = new Checkbox("Generate Segmentation");
			this.m_featureGenerateSegmentation.addItemListener(this);
			featureSubPanel.add(this.m_featureGenerateSegmentation);
			
			featurePanel.add(featureSubPanel);
			
		// ----------------------------------------- Filter & Segmentation Settings Section End
		// > Add the feature panel to the interface
		add(featurePanel);
		
		// ----------------------------------------- Main Section
		
		// Initiate our main panel
		PsPanel controlPanel = new PsPanel(new GridLayout(3,1));
		
			// Set the title
			Label controlLabel = new Label("Process");
			controlLabel.setFont(font);
			controlLabel.setAlignment(Label.CENTER);
			controlPanel.add(controlLabel);
			
			// Create complex button
			m_coreMethod = new Button("Create Complex");
			m_coreMethod.addActionListener(this);
			
			controlPanel.add( m_coreMethod );
			
			// Check Manifold Button
			m_checkManifold = new Button("Check Manifold");
			m_checkManifold.addActionListener(this);
			
			controlPanel.add( m_checkManifold );
			
			// <
			add(controlPanel);
			
		// ----------------------------------------- Main Section End
	}
	
	
	/**
	 * Handle dialog commands.
	 */
    public boolean update(Object event) 
    {
		// m_pjTemplate is only set in setParent. Without it, events cannot reach the project, so
		// they are refused here.
		if(m_pjTemplate == null) {
		    PsDebug.warning("missing parent, setParent not called");
		    return false;
		}

		return super.update(event);
    } 
    
    
    /** 
     * Handle user interaction
     */
	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();
		
		// Check if MainMethod button was pushed
		if (source == this.m_coreMethod) {
			
			// createComplex runs synchronously on the AWT event thread. The panel does not respond
			// until it returns, and the colour is then reset.
			this.m_coreMethod.setBackground(new Color(55,115,135));
			m_pjTemplate.createComplex();
			this.m_coreMethod.setBackground(new Color(225,225,225));
		}
		
		// The checks are independent ifs, but each source is a distinct widget, so at most one
		// branch runs per event.
		if (source == this.m_checkManifold) {
			
			m_pjTemplate.checkManifold();
		}
		
		// Check if LoadBrowse button was pushed
		if (source == this.m_loadBrowse) {
			
			// The dialog is modal. Cancel or error leaves both the project and the text field
			// unchanged.
			int returnVal = this.m_loadFileChooser.showOpenDialog(this);
			
			// If a file was selected...
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String filepath;
				filepath = this.m_loadFileChooser.getSelectedFile().getPath();
				m_pjTemplate.load(filepath);
				// The field is updated after loading, so a later Load or Enter reloads the same
				// file.
				this.m_loadTextField.setText(this.m_loadFileChooser.getSelectedFile().getPath());
			}
			
		}
		
		// Check if Load button was pushed
		if (source == this.m_loadButton) {
			
			// The field text is passed as is, including empty or untrimmed input.
			m_pjTemplate.load(this.m_loadTextField.getText());
		}	
		
		// Check if Enter was pressed in the filename field
		if (source == this.m_loadTextField) {
			
			m_pjTemplate.load(this.m_loadTextField.getText());
		}	
	}
	
	/**
	 * Forwards each checkbox's new state to the matching project setter.
	 */
	public void itemStateChanged(ItemEvent e){
		Object source = e.getSource();
		
		if (source == this.m_featureRespectFilter) {
			
			this.m_pjTemplate.setRespectQueueAngle(this.m_featureRespectFilter.getState());
		}
		
		if (source == this.m_featureGenerateSegmentation) {
			
			this.m_pjTemplate.setGenerateSegmentation(this.m_featureGenerateSegmentation.getState());
		}
	}
}
