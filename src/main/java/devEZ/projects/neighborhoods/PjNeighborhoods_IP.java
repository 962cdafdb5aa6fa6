/*
 * Builds the control panel of the neighborhoods project and forwards user actions to it. setParent
 * links the panel to its project and then creates the loader, neighborhood, generation, property,
 * modification and normals sections plus a test button. It registers this panel as listener on
 * every button and on the path field. actionPerformed compares the event source with those fields
 * by reference and calls the matching project method, passing combo-box labels where a weight or
 * order is needed. update refuses to run until setParent has set the project link.
 */
package devEZ.projects.neighborhoods;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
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

/**
 * Panel that gives additional or alternate access to user for the neighborhoods project.
 *
 * Has a link to its parent project.
 */
public class PjNeighborhoods_IP extends PjProject_IP implements ActionListener {

	// ========================================================================
	// members
	/**
	 * link to corresponding project
	 */
	protected PjNeighborhoods m_pjTemplate;

	/**
	 * These controls are created in setParent rather than at construction, so they stay null until
	 * a parent is set; actionPerformed tells them apart by reference comparison with the event
	 * source.
	 */
	Button kdtreeNhd;
	Button centerNhd;
	Checkbox centerNhdMT;
	Button invokeNhdPerSelectedPoint;

	Button checkCovering;
	Button checkConnectivity;
	Button checkConnectivityFaster;

	Button reduceNeighborhoods;
	Button reduceNeighborhoodsConnected;
	Button sortNeighborhoods;

	/**
	 * The selected label strings are passed unchanged to the project's sort and reduce methods, so
	 * editing an entry's text changes what the project receives.
	 */
	JComboBox weightChoice;
	JComboBox orderChoice;

	Button generatePtNormals;
	Button generateAndOrientNhdNormals;
	Button orientPtNormals;
	Button orientNls;

	Button test;

	//---------------------------------------------------------------------------
	// load
	protected Button loadBrowse;
	/**
	 * Holds the path used by the Load button and by pressing Enter in the field; it starts with
	 * the project's m_fileName and is overwritten after a successful Browse.
	 */
	protected TextField loadTextField;
	protected JFileChooser loadFileChooser;
	protected Button loadButton;

	// ========================================================================
	// constructors
	/**
	 * Constructs an IP for specified project..
	 */
	public PjNeighborhoods_IP() {
		super();
		// Guarding by exact class keeps init from running before a subclass has finished
		// constructing its own fields.
		if (getClass() == PjNeighborhoods_IP.class) {
			init(); // in subclasses init() is called at end of constructor.
		}
	}

	// ========================================================================
	// methods
	/**
	 * Method to call when a new instance is created to set default values.
	 */
	public void init() {
		super.init();
	}

	/**
	 * Specify to which project this UpdateIf belongs.
	 * Panel cannot be created at init() time, since parent is not known yet.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast requires the parent's project to be a PjNeighborhoods; everything below and in
		// actionPerformed goes through this link, and update checks it for null to detect a
		// missing setParent call.
		m_pjTemplate = (PjNeighborhoods)m_project;

		setTitle("Template 2");

		// One bold 14-point font is shared by every section heading.
		Font labelFont = new Font(null, Font.BOLD, 14);
		PsPanel panel;
		//----------------------------------------------------------------------
		// Loader
		panel = new PsPanel(new GridLayout(4, 1));
		Label loadLabel = new Label("Loader");
		loadLabel.setFont(labelFont);
		loadLabel.setAlignment(Label.CENTER);
		panel.add(loadLabel);

		// Registering the field itself as an action source makes Enter in it trigger a load of the
		// typed path.
		loadTextField = new TextField(m_pjTemplate.m_fileName);
		loadTextField.addActionListener(this);
		panel.add(loadTextField);

		PsPanel panelloader = new PsPanel(new GridLayout(1, 2));
		loadButton = new Button("Load");
		loadButton.addActionListener(this);
		panelloader.add(loadButton);

		loadBrowse = new Button ("Browse");
		loadBrowse.addActionListener(this);
		panelloader.add(loadBrowse);

		loadFileChooser = new JFileChooser();
		panel.add(panelloader);
		add(panel);
		//----------------------------------------------------------------------
		// Custom
		panel = new PsPanel( new GridLayout(4, 1) );
		Label parameterLabel = new Label("Neighborhoods");
		parameterLabel.setFont(labelFont);
		parameterLabel.setAlignment(Label.CENTER);
		panel.add(parameterLabel);

		// neighborhood slider and marked point controls
				panel.add(m_pjTemplate.nhdSlider.getInfoPanel());
				// The sliders belong to the project and the panel only embeds their info panels,
				// so the project's sliders must be non-null when setParent runs.
				PsPanel panelAlso = new PsPanel( new GridLayout(1, 2) );
				
				invokeNhdPerSelectedPoint = new Button("Nhds of marked point");
				invokeNhdPerSelectedPoint.addActionListener(this);
				panelAlso.add(invokeNhdPerSelectedPoint);
				panelAlso.add(m_pjTemplate.markedPtNhdsSlider.getInfoPanel());
				panel.add(panelAlso);

		add(panel);
		//----------------------------------------------------------------------
		// Generation
		panel = new PsPanel(new GridLayout(3, 1));
		Label controlLabel = new Label("Generation");
		controlLabel.setFont(labelFont);
		controlLabel.setAlignment(Label.CENTER);
		panel.add(controlLabel);

		kdtreeNhd = new Button("Gen. KdTreeNhd");
		kdtreeNhd.addActionListener(this);
		panel.add(kdtreeNhd);
		PsPanel panel2 = new PsPanel(new GridLayout(1, 1));
		centerNhd = new Button("Nhd via Centers");
		centerNhd.addActionListener(this);
		// The project's thread-count slider is placed beside the centers button in one row.
		panel2.add(m_pjTemplate.numOfThreads.getInfoPanel());
		panel2.add(centerNhd);
		panel.add(panel2);
		add(panel);
		//----------------------------------------------------------------------
		// Covering
		panel = new PsPanel(new GridLayout(3, 1));
		Label properyLabel = new Label("Properties");
		properyLabel.setFont(labelFont);
		properyLabel.setAlignment(Label.CENTER);
		panel.add(properyLabel);
		checkCovering = new Button("Covers?");
		checkCovering.addActionListener(this);

		checkConnectivity = new Button("Connected?");
		checkConnectivity.addActionListener(this);

		checkConnectivityFaster = new Button("Connected? (++)");
		checkConnectivityFaster.addActionListener(this);

		PsPanel panelA = new PsPanel(new GridLayout(1, 3));
		panelA.add(checkCovering);
		panelA.add(checkConnectivity);
		panelA.add(checkConnectivityFaster);
		panel.add(panelA);
		add(panel);


		//----------------------------------------------------------------------
		// Reducing
		panel = new PsPanel(new GridLayout(4, 1));
		Label reduceLabel = new Label("Modification");
		reduceLabel.setFont(labelFont);
		reduceLabel.setAlignment(Label.CENTER);
		panel.add(reduceLabel);

		PsPanel panelWeights =  new PsPanel(new GridLayout(1, 2));

		weightChoice = new JComboBox(new String[] {"Weight: None", "Weight: Size", "Weight: Linearity", "Weight: LinPlaSca"});
		panelWeights.add(weightChoice);

		orderChoice = new JComboBox(new String[] {"Weight > Uncovered", "Uncovered > Weight"});
		panelWeights.add(orderChoice);
		panel.add(panelWeights);

		PsPanel panelR= new PsPanel(new GridLayout(1, 3));

		sortNeighborhoods = new Button("Sort");
		sortNeighborhoods.addActionListener(this);
		panelR.add(sortNeighborhoods);

		reduceNeighborhoods = new Button("Reduce");
		reduceNeighborhoods.addActionListener(this);
		panelR.add(reduceNeighborhoods);

		reduceNeighborhoodsConnected = new Button("Reduce (Conn.)");
		reduceNeighborhoodsConnected.addActionListener(this);
		panelR.add(reduceNeighborhoodsConnected);
		panel.add(panelR);

		add(panel);
		//----------------------------------------------------------------------
		// Normals
		panel = new PsPanel(new GridLayout(5, 1));
		Label normalsLabel = new Label("Normals");
		normalsLabel.setFont(labelFont);
		normalsLabel.setAlignment(Label.CENTER);
		panel.add(normalsLabel);

		generatePtNormals = new Button("Point Normals");
		generatePtNormals.addActionListener(this);
		panel.add(generatePtNormals);

		generateAndOrientNhdNormals = new Button("(Oriented) Neighborhood Normals");
		generateAndOrientNhdNormals.addActionListener(this);
		panel.add(generateAndOrientNhdNormals);

		orientPtNormals = new Button("Orient Point Normals");
		orientPtNormals.addActionListener(this);
		panel.add(orientPtNormals);

		add(panel);
		//----------------------------------------------------------------------


		test = new Button("test");
		test.addActionListener(this);
		add(test);
	}

	/**
	 * Update state variables to get part of current state.
	 */
	public boolean update(Object event) {
		// Without the project link none of the controls exist, so the update is rejected with a
		// warning instead of reaching the superclass.
		if(m_pjTemplate == null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}
		return super.update(event);
	}

	public void actionPerformed(ActionEvent e) {
		// Each branch compares one distinct control by reference, so at most one branch runs per
		// event; the checks are independent ifs, so their order does not matter.
		Object source = e.getSource();
		
		// show neighborhoods of the marked point
		if (source == invokeNhdPerSelectedPoint) {
			m_pjTemplate.invokeNhdSelSlider();
		}
		
		if(source == kdtreeNhd){
			// The button is coloured dark blue while nhdKdTree runs on this thread and reset to
			// light grey afterwards; the centers button below does the same.
			kdtreeNhd.setBackground(new Color(55, 115, 135));
			m_pjTemplate.nhdKdTree();
			kdtreeNhd.setBackground(new Color(225, 225, 225));
		}
		if(source == centerNhd){
			centerNhd.setBackground(new Color(55, 115, 135));
			m_pjTemplate.nhdCenters();
			centerNhd.setBackground(new Color(225, 225, 225));
		}

		if(source == checkCovering){
			m_pjTemplate.checkCovering();
		}

		if(source == checkConnectivity){
			m_pjTemplate.checkConnectivity();
		}

		if(source == checkConnectivityFaster){
			m_pjTemplate.checkConnectivityFaster();
		}

		if(source == sortNeighborhoods){
			// Sorting takes only the weight choice; the order choice is used by the two reduce
			// buttons.
			m_pjTemplate.sortNeighborhoods((String)weightChoice.getSelectedItem());
		}

		if(source == reduceNeighborhoods){
			// The final flag is the only difference from the Reduce (Conn.) button, which passes
			// true.
			m_pjTemplate.reduceNeighborhoods((String)weightChoice.getSelectedItem(), (String)orderChoice.getSelectedItem(), false);
		}

		if(source == reduceNeighborhoodsConnected){
			m_pjTemplate.reduceNeighborhoods((String)weightChoice.getSelectedItem(), (String)orderChoice.getSelectedItem(), true);
		}


		if(source == test) {
			m_pjTemplate.test();
		}

		if(source == generatePtNormals){
			m_pjTemplate.generatePointNormals();
		}

		if(source == generateAndOrientNhdNormals){
			m_pjTemplate.generateNeighborhoodNormals();
		}

		if(source == orientPtNormals){
			m_pjTemplate.orientPointNormals();
		}

		// load

		if ( source == loadBrowse ) {
			// The open dialog is modal; cancelling or an error returns another value, leaving the
			// field and the project untouched.
			int returnVal = loadFileChooser.showOpenDialog(this);

			if ( returnVal == JFileChooser.APPROVE_OPTION ) {
				String filepath = loadFileChooser.getSelectedFile().getPath();
				m_pjTemplate.load ( filepath );
				// The field is updated after load is called, so a later Load or Enter reloads the
				// same file.
				loadTextField.setText(loadFileChooser.getSelectedFile().getPath());
			}
		}
		if ( source == loadButton ) {
			// Load uses the field's current text even if it was edited without pressing Enter.
			m_pjTemplate.load ( loadTextField.getText() );
		}

		if ( source == loadTextField ) {
			m_pjTemplate.load ( loadTextField.getText() );
		}
	}

}
