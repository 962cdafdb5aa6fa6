/*
 * Builds the interactive panel that marks or clears vertices and elements of a PgElementSet held
 * by a PwSelect module. setParent caches the geometry, creates the buttons and threshold controls,
 * and lays them out. actionPerformed turns a button press into a PbVector of marks from a PwSelect
 * static query, optionally inverts it, and passes it to changeVertices or changeElements. Those
 * methods add the marks to the selection or clear them, depending on the Mark/Clear radio pair.
 * The Invert Thresholds toggle and the radio pair only relabel controls through update and
 * itemStateChanged; the actual inversion is read from its state at press time.
 */
package dev.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.number.PuBoolean;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsUpdateIf;
import jv.vecmath.PbVector;

import jvx.project.PjWorkshop_IP;

/********************************************************************************
 * Interactive panel for PwSelect module.
 */

public class  PwSelect_IP extends PjWorkshop_IP
						  implements ItemListener {
		
	/**
	 * The owning module, set by setParent; each query and selection change goes through its static
	 * methods.
	 */
	private PwSelect	        m_pwSelect;
	/**
	 * Geometry captured once in setParent; actionPerformed also re-reads the module's current
	 * geometry into a local, and the two are used side by side.
	 */
	private PgElementSet        m_geom;  
	
	/**
	 * Buttons for selection and unselection of vertices and elements.
	 */ 
	protected Button		    m_invertVertexMarks; 
	protected Button		    m_invertElementMarks; 
	protected Button			m_markAllVertices; 
	protected Button			m_markAllElements; 
	protected Button			m_unmarkAllVertices; 
	protected Button			m_unmarkAllElements; 
	protected Button			m_markBoundaryVertices;
	protected Button			m_markBoundaryElements;
	protected Button			m_markVerticesAtElements;
	protected Button			m_markElementAtVertices;
	protected Button			m_markVertexDegree;
	protected Button			m_markElementDegree;
	protected Button			m_markGauss;
	/**
	 * Threshold in degrees, bounded to -180..180; it is converted to radians before the query.
	 */
	protected PuDouble			m_threshGauss;
	protected String[]			m_threshGaussText = {"Gauss Curvature >", 
													 "Gauss Curvature <"};					
	protected Button			m_markNonFlatVertices;
	protected Button			m_markNonFlatElements;
	protected PuDouble			m_threshDihedral;
	protected String[]			m_threshDihedralText = {"Dihedral Angle >", 
														"Dihedral Angle <"};					
	protected Button			m_markSmallVertexAngles;
	protected Button			m_markSmallElementAngles;
	protected PuDouble			m_threshInterior;
	protected String[]			m_threshInteriorText = {"Max Interior Angle >",
														"Max Interior Angle <"};
	/**
	 * Valence that the degree buttons compare against, bounded 0..20 with default 3.
	 */
	private	  PuInteger			m_degree;
	protected String[]			m_degreeText = {"Degree is equal to", "Degree differs from"};

	/**
	 * Radio pair in one CheckboxGroup; only m_markBox is tested, so Clear mode simply means
	 * m_markBox is not selected.
	 */
	private   Checkbox		    m_markBox, m_clearBox;

	/**
	 * When set, each threshold query's result is inverted before it is applied, and the threshold
	 * labels switch to their second wording.
	 */
	private	  PuBoolean			m_invertThreshold;
	private   PuBoolean			m_absoluteGaussCurv;

	/**
	 * The buttons whose effect depends on Mark/Clear mode and whose labels get relabeled by
	 * itemStateChanged; the Mark all, Clear all and Invert buttons are left out because they
	 * ignore the mode.
	 */
	private	  Button			 m_invertibleButtons[];
	

	
//_____________________________________________________________________________
//							initialization
//_____________________________________________________________________________

	public PwSelect_IP() {
        // The title set here is replaced by the literal title at the end of the constructor.
        setTitle(PsConfig.getMessage(true, 54000, "Select Vertices and ELements"));
		m_degree = new PuInteger(m_degreeText[0], this);
		m_degree.setDefBounds(0, 20, 1, 5);
		m_degree.setDefValue(3);
		m_degree.init();
		// Created here rather than in setParent, so its state exists before any button is built.
		m_invertThreshold = new PuBoolean("Invert Thresholds", this, false);
		m_invertThreshold.init();
 
		setPreferredSize( 350, 560);
		// finish initialization
		if (getClass() == PwSelect_IP.class)
				init();
		// Runs after init, so this literal title is the one finally shown.
		setTitle("Select Vertices and Elements");
    }
	/**
	 * Buttons shown in the dialog of this panel.
	 */
	public int getDialogButtons() {
		return 13;
	}
	
   /**
    * Set a link to the geometry to be selected.
    */
    public void setParent(PsUpdateIf parent)  {
        super.setParent(parent);
		// The parent must be a PwSelect whose geometry is a PgElementSet, or these casts throw
		// ClassCastException.
		m_pwSelect = (PwSelect)parent; 
		m_geom = (PgElementSet)m_pwSelect.getGeometry(); 
		// create buttons
		m_invertVertexMarks = new Button("Invert Vertex Marks"); 
		m_invertVertexMarks.addActionListener(this);
		m_invertElementMarks = new Button("Invert Element Marks"); 
		m_invertElementMarks.addActionListener(this);
		m_markAllVertices = new Button("Mark all Vertices"); 
		m_markAllVertices.addActionListener(this);
		m_markAllElements = new Button("Mark all Elements"); 
		m_markAllElements.addActionListener(this);
		m_unmarkAllVertices = new Button("Clear all Vertices"); 
		m_unmarkAllVertices.addActionListener(this);
		m_unmarkAllElements = new Button("Clear all Elements"); 
		m_unmarkAllElements.addActionListener(this);
		m_markBoundaryVertices = new Button("Mark Boundary Vertices"); 
		m_markBoundaryVertices.addActionListener(this);
		m_markBoundaryElements = new Button("Mark Boundary Elements"); 
		m_markBoundaryElements.addActionListener(this);
		m_markVerticesAtElements = new Button("Mark Vert's at Marked Elem's"); 
		m_markVerticesAtElements.addActionListener(this);
		m_markElementAtVertices = new Button("Mark Elem's at Marked Vert's"); 
		m_markElementAtVertices.addActionListener(this);
	
		// Being in one group makes Mark and Clear mutually exclusive; Mark starts selected.
		CheckboxGroup cbGroup = new CheckboxGroup();
		m_clearBox = new Checkbox("Clear", false, cbGroup);
		m_clearBox.addItemListener(this);
 		m_markBox = new Checkbox("Mark", true, cbGroup);
		m_markBox.addItemListener(this);

		m_markVertexDegree = new Button("Mark Vertices if ..."); 
		m_markVertexDegree.addActionListener(this);
		m_markElementDegree = new Button("Mark Elements if ..."); 
		m_markElementDegree.addActionListener(this);
		m_markGauss = new Button("Mark Vertices if ..."); 
		m_markGauss.addActionListener(this);
		m_absoluteGaussCurv = new PuBoolean("Absolute Curvature Value", this);
		m_absoluteGaussCurv.init();
		// The label starts with the first wording; updateThresholdLabels swaps it when inversion
		// is toggled.
		m_threshGauss = new PuDouble(m_threshGaussText[0], this);
		m_threshGauss.setDefValue(5.0);
		m_threshGauss.setDefBounds(-180.0, 180.0, 1.0, 10.0);
		m_threshGauss.init();
		m_markNonFlatVertices = new Button("Mark Vertices if ..."); 
		m_markNonFlatVertices.addActionListener(this);
		m_markNonFlatElements = new Button("Mark Elements if ..."); 
		m_markNonFlatElements.addActionListener(this);
		m_threshDihedral = new PuDouble(m_threshDihedralText[0], this);
		m_threshDihedral.setDefValue(5.0);
		m_threshDihedral.setDefBounds(0.0, 180.0, 1.0, 10.0);
		m_threshDihedral.init();
		m_markSmallVertexAngles = new Button("Mark Vertices if ..."); 
		m_markSmallVertexAngles.addActionListener(this);
		m_markSmallElementAngles = new Button("Mark Elements if ..."); 
		m_markSmallElementAngles.addActionListener(this);
		m_threshInterior = new PuDouble(m_threshInteriorText[0], this);
		m_threshInterior.setDefBounds(0.0, 180.0, 1.0, 10.0);
		m_threshInterior.setDefValue(175.0);
		m_threshInterior.init();

		// put them in panel and pane.
		Panel panel = new  Panel(new GridLayout(3,2, 3,3));
        panel.add(m_markAllVertices); 
		panel.add(m_markAllElements);
        panel.add(m_unmarkAllVertices); 
		panel.add(m_unmarkAllElements);
        panel.add(m_invertVertexMarks);
		panel.add(m_invertElementMarks);
		// An empty Label and addLine act as vertical spacers between groups.
		add(panel);
		add(new Label());
		addLine(1);
		panel = new  Panel(new GridLayout(1,2, 3,3));
		Panel cbPanel = new Panel(new GridLayout(1,2));
 		cbPanel.add(m_markBox);
 		cbPanel.add(m_clearBox);
		panel.add(cbPanel);
		panel.add(m_invertThreshold.getInfoPanel());
		add(panel);
        panel = new  Panel(new GridLayout(2,2, 3,3));
        panel.add(m_markBoundaryVertices);  
		panel.add(m_markBoundaryElements);
        panel.add(m_markVerticesAtElements); 
		panel.add(m_markElementAtVertices);
		add(panel);
		add(new Label());
        panel = new  Panel(new GridLayout(1,2, 3,3));
		panel.add(m_markNonFlatVertices);
		panel.add(m_markNonFlatElements);
		add(panel);
		add(m_threshDihedral.getInfoPanel());
		add(new Label());
        panel = new  Panel(new GridLayout(1,2, 3,3));
		panel.add(m_markGauss);
		panel.add(m_absoluteGaussCurv.getInfoPanel());
		add(panel);
		add(m_threshGauss.getInfoPanel());
		add(new Label());
        panel = new  Panel(new GridLayout(1,2, 3,3));
		panel.add(m_markSmallVertexAngles);
		panel.add(m_markSmallElementAngles);
		add(panel);
		add(m_threshInterior.getInfoPanel());
		add(new Label());
        panel = new  Panel(new GridLayout(1,2, 3,3));
		panel.add(m_markVertexDegree);
		panel.add(m_markElementDegree);
		add(panel);
		add(m_degree.getInfoPanel());

		// The event is this panel rather than m_invertThreshold, so it goes to the superclass
		// update.
		update(this);

		// make new list buttons with similar behavior
		m_invertibleButtons = new Button[] {
			m_markBoundaryElements,
			m_markBoundaryVertices,
			m_markElementAtVertices,
			m_markElementDegree,
			m_markGauss,
			m_markNonFlatElements,
			m_markNonFlatVertices,
			m_markSmallElementAngles,
			m_markSmallVertexAngles,
			m_markVertexDegree,
			m_markVerticesAtElements
		};


	}

	/**
	 * This method is called by the user interface whenever a button is pressed.
	 */
	public void actionPerformed(ActionEvent e) {
		// Presses are ignored while the module's geometry is not an element set.
		if (!(m_pwSelect.getGeometry() instanceof PgElementSet))
				return;
		PgElementSet geom = (PgElementSet)m_pwSelect.getGeometry();
		Object source = e.getSource();
		// The tests are independent ifs, but each compares against a distinct button, so one press
		// runs at most one branch.
		if (source == m_invertVertexMarks)
				PwSelect.invertVertexMarks(m_geom); 
		if (source == m_invertElementMarks)
				PwSelect.invertElementMarks(m_geom); 
		if( source == m_markAllVertices ) {
				 // The vector length matches the vertex count, giving one entry per vertex, all
				 // set true.
				 PbVector selection = new PbVector(m_geom.getNumVertices());
				 selection.setConstant(true);
				 PwSelect.setVertexSelections(geom, selection); 
		}
		if( source == m_markAllElements ) {
				PbVector selection = new PbVector(m_geom.getNumElements());
				selection.setConstant(true);
				PwSelect.setElementSelections(geom, selection); 
		}
		if( source == m_unmarkAllVertices ) {
				// A fresh vector is passed without setConstant(true), unlike the Mark all branch.
				PbVector selection = new PbVector(m_geom.getNumVertices());
				PwSelect.setVertexSelections(geom, selection); 
		}
		if( source == m_unmarkAllElements ) {
				PbVector selection = new PbVector(m_geom.getNumElements());
				PwSelect.setElementSelections(geom, selection); 
		}
		if( source == m_markBoundaryVertices ) {
				changeVertices(PwSelect.getBoundaryVertices(geom)); 	
		}
		if( source == m_markBoundaryElements ) {
				changeElements(PwSelect.getBoundaryElements(geom)); 	
		}
		if( source == m_markVerticesAtElements ) {
				changeVertices(PwSelect.getVerticesAtMarkedElements(geom)); 	
		}
		if( source == m_markElementAtVertices ) {
				changeElements(PwSelect.getElementsAtMarkedVertices(geom)); 	
		}
		if( source == m_markGauss ) {
				// Degrees become radians: the default 5 becomes PI*5/180, about 0.0873.
				PbVector marks = PwSelect.getVerticesWithGaussCurvature(geom, 
					Math.PI*m_threshGauss.getValue()/180.0, m_absoluteGaussCurv.getState());
				// Inversion flips the query result, so with Mark mode on the vertices failing the
				// test get marked instead.
				if(m_invertThreshold.getState() == true)
					marks.invertEntries();
				changeVertices(marks);
		}
		if( source == m_markNonFlatVertices ) {
				PbVector marks = PwSelect.getVerticesAtCreases(geom, 
					Math.PI*m_threshDihedral.getValue()/180.0);
				if(m_invertThreshold.getState() == true)
					marks.invertEntries();
				changeVertices(marks);
		}
		if( source == m_markNonFlatElements ) {
				PbVector marks = PwSelect.getElementsAtCreases(geom, 
					Math.PI*m_threshDihedral.getValue()/180.0);
				if(m_invertThreshold.getState() == true)
					marks.invertEntries();
				changeElements(marks);
		}
		if( source == m_markSmallVertexAngles ) {
				PbVector marks = PwSelect.getVerticesAtLargeAngles(geom, 
					Math.PI*m_threshInterior.getValue()/180.0);
				if(m_invertThreshold.getState() == true)
					marks.invertEntries();
				changeVertices(marks);
		}
		if( source == m_markSmallElementAngles ) {
				PbVector marks = PwSelect.getElementsAtLargeAngles(geom, 
					Math.PI*m_threshInterior.getValue()/180.0);
				if(m_invertThreshold.getState() == true)
					marks.invertEntries();
				changeElements(marks);
		}
		if( source == m_markVertexDegree ) {
				// The degree value is passed as an integer count, with no unit conversion.
				PbVector 	marks = PwSelect.getVerticesWithValence(geom,
																   m_degree.getValue());
				if(m_invertThreshold.getState() == true)
					marks.invertEntries();
				changeVertices(marks);
		}
		if( source == m_markElementDegree ) {
				PbVector 	marks = PwSelect.getElementsWithValence(geom, 
																	m_degree.getValue()); 
				if(m_invertThreshold.getState() == true)
					marks.invertEntries();
				changeElements(marks);
		}
		// Lets the superclass handle its own dialog buttons after the selection work.
		super.actionPerformed(e);
		// Notifies the cached geometry so that viewers reflect the new marks.
		m_geom.update(m_geom); 
	}

	/**
	 * Applies a mark vector to the current geometry: in Mark mode its set entries are added to the
	 * vertex selection, otherwise they are cleared from it.
	 */
	private void changeVertices(PbVector arg) {
		PgElementSet geom = (PgElementSet)m_pwSelect.getGeometry();
		if(m_markBox.getState() == true) {
			PwSelect.addVertexSelections(geom, arg); 	

		}
		else {
			PwSelect.clearVertexSelections(geom, arg);
		}	
	}

	/**
	 * Same rule as changeVertices, applied to the element selection.
	 */
	private void changeElements(PbVector arg) {
		PgElementSet geom = (PgElementSet)m_pwSelect.getGeometry();
		if(m_markBox.getState() == true) {
			PwSelect.addElementSelections(geom, arg); 	
		}
		else
			PwSelect.clearElementSelections(geom, arg);
	}

	/**
	 * Returns true once the threshold labels have been refreshed for the inversion toggle; other
	 * events go to the superclass.
	 */
	public boolean update(Object event) {
		if(event == m_invertThreshold) {
			updateThresholdLabels();
			return true;
		}
		else
			return super.update(event);
	}

	private void updateThresholdLabels() {
       	// Maps the toggle to an index into each two-entry label array: false picks 0 (">" or
       	// "Degree is equal to"), true picks 1 ("<" or "Degree differs from").
       	int mode = m_invertThreshold.getState()?1:0;	
		m_threshGauss.setName(m_threshGaussText[mode]);
		m_threshDihedral.setName(m_threshDihedralText[mode]);
		m_threshInterior.setName(m_threshInteriorText[mode]);
		m_degree.setName(m_degreeText[mode]);
		// Each control is updated after its rename so that its info panel shows the new label.
		m_threshGauss.update(m_threshGauss);
		m_threshDihedral.update(m_threshDihedral);
		m_threshInterior.update(m_threshInterior);
		m_degree.update(m_degree);
	}

	public void itemStateChanged(ItemEvent e) {
   	   // Both checkboxes report here, and m_markBox's state decides which prefix every
   	   // mode-dependent button gets.
   	   if (e.getSource() == m_markBox || e.getSource() == m_clearBox) {
		   if (m_markBox.getState()==true) {   
			  for (int i=0; i<m_invertibleButtons.length; i++) {
				Button but = m_invertibleButtons[i];
				// Labels in Clear mode start with "Clear " (six characters), so substring(6)
				// strips it: "Clear Vertices if ..." becomes "Mark Vertices if ...".
				but.setLabel("Mark " + but.getLabel().substring(6));
			  }
			}
			else {
			  for (int i=0; i<m_invertibleButtons.length; i++) {
				Button but = m_invertibleButtons[i];
				// Labels in Mark mode start with "Mark " (five characters), so substring(5) strips
				// it: "Mark Boundary Elements" becomes "Clear Boundary Elements".
				but.setLabel("Clear " + but.getLabel().substring(5));
			  }
			}	   
		}
	}

}
