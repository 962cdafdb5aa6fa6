/*
 * Builds and drives the control panel of a zome construction editor: AWT buttons, color checkboxes
 * and sliders that edit a tree of edges held by the parent PwZomeEditor. The constructor creates
 * each control and registers this panel as its listener, init arranges them in rows, and setParent
 * binds the panel to a PwZomeEditor and subscribes it to that editor's geometry. actionPerformed
 * either calls one editor method directly or runs a two-press select-then-confirm cycle, tracked
 * in m_mode and shown by relabeled, recolored buttons. Slider changes reach update, which writes
 * color, length, direction and start index into the build tree and rebuilds the geometry, while
 * geometry updates copy polygon selection tags back into the tree.
 */
package melriRel;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PiArray_IP;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop_IP;

/**
 * Listens to its own buttons (ActionListener), its checkboxes (ItemListener) and, through update,
 * to its PuInteger and PuDouble sliders and the parent's geometry.
 */
public class PwZomeEditor_IP extends PjWorkshop_IP implements ActionListener, ItemListener {
	
	/**
	 * Whether the history and script controls are shown.
	 */
	private static final boolean m_bHistory	= true;
	
	/**
	 * Shows some information about the current edge (length, direction, etc...) 
	 */
	private static final boolean bShowInfo = false;
	
	// Buttons to step back and forward in history.
	protected Button m_bStepBack;
	/**
	 * Both history buttons forward to the parent's log; they are created and laid out only when
	 * m_bHistory is true.
	 */
	protected Button m_bStepForward;
	
	/**
	 * Save and load act on the script file named in m_tScriptFileName, copied into the log just
	 * before each call.
	 */
	protected Button m_bSaveScript;
	protected Button m_bLoadScript;

	// Parent Workhop pointer.

	protected PwZomeEditor m_pwEditor;  // parent editor
	protected int 	m_maxNumVisibleEdges	= 4;
	private static String[] 	m_treeHeader 	
			= {"Start", "Color", "Length", "Direction", "Target", "Virtual"};
	protected PiArray_IP m_treePanel;

	/**
	 * Panel interaction modes held in m_mode. EDIT is the idle state, and the others mark which
	 * two-press action is waiting for its confirming press, so the shared scale and color controls
	 * know how to react.
	 */
	private static final int EDIT = 0;
	private static final int SELECT_EDGE = 1;
	private static final int SELECT_BLUE_REFLECTION = 2;
	private static final int SELECT_SYMMETRY_DIRECTION = 3;
	private static final int SELECT_TRANSFORMATION = 4;
	private static final int SELECT_RESTRICTION = 5;
	
	/**
	 * Set back to EDIT by every confirming press; the scale buttons and color checkboxes branch on
	 * it.
	 */
	private int m_mode = EDIT;
	/**
	 * Display major mode in force before the Add Edge selection started, restored when that
	 * selection is confirmed.
	 */
	private int	m_majorMode_save;

	
	// Buttons, checkboxes and labels
	
	protected Button m_bClearSelections;
	protected Button m_bClearGeometry;
	
	// Restriction section
	protected Button m_bSelectRestriction;
	/**
	 * The restriction button cycles through these three labels: start selecting, confirm the
	 * chosen direction, and remove an active restriction.
	 */
	protected String m_bSelectRestrictionName0 = "Restrict directions";
	protected String m_bSelectRestrictionName1 = "Confirm Normal";
	protected String m_bSelectRestrictionName2 = "Remove Restriction";
	protected TextField m_tRestriction;
	/**
	 * Text shown in m_tRestriction whenever the selector's m_restrictColor is -1.
	 */
	private static final String NO_RESTRICTION = "none";
	
	// Adding edges by selector
	protected Button m_bSelectorAddEdge;
	/**
	 * Each two-press button keeps its idle label (Name0) and its confirm label (Name1); the
	 * current label tells actionPerformed which press is happening.
	 */
	protected String m_bSelectorAddEdgeName0 = "Add Edge";
	protected String m_bSelectorAddEdgeName1 = "Confirm";
	protected Button m_bSelectorParallelCopyAll;
	protected String m_bParallelCopyAllName0  = "Parallel Copy All";
	protected String m_bParallelCopyAllName1 = "Confirm";
	protected Button m_bSelectorParallelCopySel;
	protected String m_bParallelCopySelName0 = "Parallel Copy Sel.";
	protected String m_bParallelCopySelName1 = "Confirm";
	
	// Removing duplicates
	protected Button m_bRemoveDuplicateEdges;
	protected Button m_bSplitSelectedEdges;
	
	
	// Checkbox to edit all selected edges instead of the current edge.
	protected Checkbox m_cEditSelected;
	
	// Select edges that are equal in direction and length
	protected Button m_bSelectEqualEdges;
	
	// Symmetries
	protected Button m_bEdgeSymmetry;
	protected String m_bEdgeSymmetryName0 = "Fix Edge Sym.";
	protected String m_bEdgeSymmetryName1 = "Confirm";
	protected Button m_bAllSymmetry;
	protected Button m_bPointReflect;

	// Plane reflections
	protected Button m_bPlaneReflect;
	protected String m_bPlaneReflectName0 = "Plane Reflect";
	protected String m_bPlaneReflectName1 = "Confirm";

	// Make virtual, solid
	protected Button m_bMakeVirtual;
	protected Button m_bMakeSolid;

	// Connecting points
	protected Button m_bConnectPoints;
	protected Button m_bCloseCycle;
	
	// Root point
	protected Button m_bSetSelectedToRoot;

	protected Button m_bAddOffsetCopy;
	protected Checkbox m_cOrientedOnly;
	protected Button m_bAddTransforCopy;
	protected String m_bAddTransforCopyName0 = "Transform Copy";
	protected String m_bAddTransforCopyName1 = "Confirm";
	
	protected Button m_bScaleUp;
	/**
	 * The scale buttons serve three roles: scaling selected edges in EDIT mode (Name0), scaling
	 * the selector during edge selection (Name1), and stepping through transformations during a
	 * transform copy (Name2).
	 */
	protected String m_bScaleUpName0 = "Scale Up Sel.";
	protected String m_bScaleUpName1 = "Scale Up";
	protected String m_bScaleUpName2 = "Next";
	protected Button m_bScaleDown;
	protected String m_bScaleDownName0 = "Scale Down Sel.";
	protected String m_bScaleDownName1 = "Scale Down";
	protected String m_bScaleDownName2 = "Previous";
	
	
	

	
	// Store and load buttons
	protected Button m_bStoreTree;
	protected Button m_bLoadTree;
	protected TextField		m_tTreeFileName;
	protected TextField		m_tScriptFileName;
	
	
	protected Button m_bPartsList;
	
	// Here are the slider for editing specific edges.
	protected PuInteger 	m_currentEdgeSlider;
	
	/**
	 * Picks the build-tree entry a current edge starts from; adjustSliders bounds it from -1 to
	 * one below the current edge index.
	 */
	protected PuInteger 	m_startIndexSlider;
	
	/**
	 * The five color checkboxes share one CheckboxGroup, so exactly one is checked; in
	 * fillEdgeInfo, setSelectEdgeColor and adjustSliders their order maps to color codes 0 (red)
	 * to 4 (half green).
	 */
	protected Checkbox 		m_cRed;
	protected Checkbox 		m_cYellow;
	protected Checkbox 		m_cBlue;
	protected Checkbox		m_cGreen;
	protected Checkbox		m_cHalfGreen;

	protected PuInteger		m_lengthSlider;

	protected PuInteger		m_directionSlider;
	
	/**
	 * Highlight colors: red marks the button waiting for confirmation, yellow marks controls
	 * usable during the selection. m_bgColor and m_bgColorGray hold the backgrounds that are put
	 * back afterwards.
	 */
	protected Color			m_bgColorRed;
	protected Color			m_bgColorYellow;
	protected Color			m_bgColorGray;
	protected Color			m_bgColor;
	
	protected Checkbox m_cShowAsElementSet;
	/**
	 * Only enabled while the ElSet checkbox is checked; its value is copied into the parent's zome
	 * geometry before each element-set redraw.
	 */
	protected PuDouble m_explodeParam;


	/**
	 * Constructor. Calls init() if this class is instantiated directly.
	 */
	public PwZomeEditor_IP() {
		// Stays null until setParent accepts a PwZomeEditor; update and actionPerformed test it
		// before touching the editor.
		m_pwEditor	= null;	
		
		// Restriction section

		m_bSelectRestriction = new Button(m_bSelectRestrictionName0);					
		m_bSelectRestriction.addActionListener(this);
		
		m_tRestriction = new TextField(9);
		m_tRestriction.setText(NO_RESTRICTION);
		m_tRestriction.setEditable(false);
		
		
		// Removing duplicate edges
		m_bRemoveDuplicateEdges = new Button("Rem. Dupl. Edges");
		m_bRemoveDuplicateEdges.addActionListener(this);
		
		m_bSplitSelectedEdges = new Button("Split Sel. Edges");
		m_bSplitSelectedEdges.addActionListener(this);
		
		
		// Selectors
		
		// Select an edge at a vertex or midpoint from the loaded tree.
		m_bSelectorAddEdge	= new Button(m_bSelectorAddEdgeName0);  
		m_bSelectorAddEdge.addActionListener(this);
		
		m_bSelectorParallelCopySel	= new Button(m_bParallelCopySelName0);  
		m_bSelectorParallelCopySel.addActionListener(this);
		
		m_bSelectorParallelCopyAll	= new Button(m_bParallelCopyAllName0);  
		m_bSelectorParallelCopyAll.addActionListener(this);
		
		
		m_cEditSelected = new Checkbox("Edit Sel. Edges", false);
		m_cEditSelected.addItemListener(this);
		
		m_bSelectEqualEdges = new Button("Sel. Eq. Edges");					
		m_bSelectEqualEdges.addActionListener(this);
	
		// Restrict symmetries to oriented ones.
		m_cOrientedOnly = new Checkbox("Oriented only");					

		m_bEdgeSymmetry = new Button(m_bEdgeSymmetryName0);					
		m_bEdgeSymmetry.addActionListener(this);

		m_bAllSymmetry = new Button("Fix Point Sym.");					
		m_bAllSymmetry.addActionListener(this);

		m_bPointReflect = new Button("Point Reflection");					
		m_bPointReflect.addActionListener(this);

		m_bPlaneReflect = new Button(m_bPlaneReflectName0);	
		m_bPlaneReflect.addActionListener(this);
		
		m_bMakeVirtual = new Button("Make Virtual Sel.");					
		m_bMakeVirtual.addActionListener(this);
		
		m_bMakeSolid = new Button("Make Solid Sel.");					
		m_bMakeSolid.addActionListener(this);
		
		m_bConnectPoints = new Button("Connect Sel. Points");
		m_bConnectPoints.addActionListener(this);

		m_bCloseCycle = new Button("Close Cycle");
		m_bCloseCycle.addActionListener(this);
		
		m_bSetSelectedToRoot = new Button("Set Root to Sel. Point");
		m_bSetSelectedToRoot.addActionListener(this);

		// Make complete copies of two selected points.
		m_bAddOffsetCopy = new Button("Offset Copy");					
		m_bAddOffsetCopy.addActionListener(this);

		// Make partial copies of two selected edges.
		m_bAddTransforCopy = new Button(m_bAddTransforCopyName0);		
		m_bAddTransforCopy.addActionListener(this);
		
		
		// Local sliders for current edge and starting point
		m_currentEdgeSlider	= new PuInteger("Current Edge Index", this);
		// Placeholder bounds 0 to 0; adjustSliders replaces them with 0 to numEdges-1 once edges
		// exist.
		m_currentEdgeSlider.setDefBounds(0, 0, 1, 10);
		m_currentEdgeSlider.setDefValue(0);
		m_currentEdgeSlider.init();
		

		// Slider to choose the edge at which to start.
		m_startIndexSlider = new PuInteger("Start edge index", this);
		// Start index -1 is the only value allowed until adjustSliders widens the range for a
		// chosen edge.
		m_startIndexSlider.setDefBounds(-1, -1, 1, 1);	
		m_startIndexSlider.setValue(-1);
		m_startIndexSlider.init();

		CheckboxGroup cbgColor = new CheckboxGroup();
	
		m_cRed = new Checkbox("Red", true, cbgColor);
		m_cRed.addItemListener(this);
		
		m_cYellow = new Checkbox("Yellow", false, cbgColor);
		m_cYellow.addItemListener(this);
		
		m_cBlue = new Checkbox("Blue", false, cbgColor);
		m_cBlue.addItemListener(this);
		
		m_cGreen = new Checkbox("Green", false, cbgColor);
		m_cGreen.addItemListener(this);
		
		m_cHalfGreen = new Checkbox("Half Green", false, cbgColor);
		m_cHalfGreen.addItemListener(this);

		m_lengthSlider = new PuInteger("Edge Length", this);
		m_lengthSlider.setDefBounds(0, 3, 1, 1);
		m_lengthSlider.setValue(0);
		m_lengthSlider.init();

		// The total directions will depend on the color
		m_directionSlider = new PuInteger("Direction", this);
		// Initial bounds 0 to 11 match the red checkbox that starts checked;
		// adjustDirectionsToColor widens them for the other colors.
		m_directionSlider.setDefBounds(0, 11, 1, 6);
		m_directionSlider.setValue(0);
		m_directionSlider.init();
		
		m_bScaleUp = new Button(m_bScaleUpName0);					
		m_bScaleUp.addActionListener(this);
		
		m_bScaleDown = new Button(m_bScaleDownName0);					
		m_bScaleDown.addActionListener(this);
		
		// Store and Load tree
		m_bStoreTree = new Button("Save");					
		m_bStoreTree.addActionListener(this);
		m_bLoadTree = new Button("Load");					
		m_bLoadTree.addActionListener(this);
		m_tTreeFileName	= new TextField(16);
		
		m_bPartsList = new Button("Parts Report");					
		m_bPartsList.addActionListener(this);

		m_cShowAsElementSet = new Checkbox("ElSet");
		m_cShowAsElementSet.addItemListener(this);
		
		m_explodeParam = new PuDouble("Explode Param", this);
		m_explodeParam.setDefBounds(0.0, 1.0, 0.01, 0.1);
		m_explodeParam.setDefValue(0.0);
		m_explodeParam.init();
		
		

		m_bClearSelections = new Button("Deselect all");
		m_bClearSelections.addActionListener(this);
		m_bClearGeometry = new Button("Remove all Edges");
		m_bClearGeometry.addActionListener(this);
	
		
		
		// m_bHistory is a compile-time constant, so these history controls always exist in this
		// build; setParent writes to m_tScriptFileName without a null check.
		if(m_bHistory)	{
			m_bStepBack		= new Button("Step Back");
			m_bStepBack.addActionListener(this);
			
			m_bStepForward	= new Button("Step Forward");
			m_bStepForward.addActionListener(this);
			
			m_bSaveScript = new Button("Save Script");
			m_bSaveScript.addActionListener(this);
		
			m_bLoadScript = new Button("Load Script");
			m_bLoadScript.addActionListener(this);
			
			m_tScriptFileName	= new TextField(16);
		}
	
		
		// Initialize if the actual class is inspected.
		if( getClass() == PwZomeEditor_IP.class)
			init();
	}


	/**
	 * Initialize all worksop components such as input fields and buttons.
	 */
	@Override
	public void init() {
		// Call super class to initialize menu.
		super.init();

		// The restriction panel consists of a row with the button and the text field.
		PsPanel restrictionPanel = new PsPanel(new GridLayout(1, 2));
		// init only arranges controls that the constructor already created; running it before they
		// exist would add nulls to the panels. Rows are added top to bottom in the order they
		// appear.
		restrictionPanel.add(m_bSelectRestriction);
		restrictionPanel.add(m_tRestriction);
		this.add(restrictionPanel);
		
		// The color panel 
		PsPanel pCol = new PsPanel(new GridLayout(1,5));
		pCol.add(m_cRed);
		pCol.add(m_cYellow);
		pCol.add(m_cBlue);
		pCol.add(m_cGreen);
		pCol.add(m_cHalfGreen);
		this.add(pCol);
		
		// Make virtual, make solid buttons
		PsPanel bpVirtual = new PsPanel(new FlowLayout());
		bpVirtual.add(m_bMakeVirtual);
		bpVirtual.add(m_bMakeSolid);
		this.add(bpVirtual);
		
		// The first button panel adds and copies edges.
		PsPanel bp = new PsPanel(new FlowLayout());
		bp.add(m_bSelectorAddEdge);
		bp.add(m_bSelectorParallelCopySel);
		bp.add(m_bSelectorParallelCopyAll);
		this.add(bp);
		
		// Scale up and scale down
		PsPanel bpScale = new PsPanel(new FlowLayout());
		bpScale.add(m_bScaleUp);
		bpScale.add(m_bScaleDown);
		this.add(bpScale);
		
		PsPanel bp2 = new PsPanel(new FlowLayout());
		bp2.add(m_bSplitSelectedEdges);
		bp2.add(m_bRemoveDuplicateEdges);
		this.add(bp2);
	    // addLine draws a separator between groups of rows.
	    this.addLine(1); 
	
	    
	   
	    
	    // The symmetry buttons.
	    PsPanel bpSymmetry = new PsPanel(new FlowLayout());
		bpSymmetry.add(m_cOrientedOnly);
		bpSymmetry.add(m_bEdgeSymmetry);
		bpSymmetry.add(m_bAllSymmetry);
		this.add(bpSymmetry);

		this.addLine(1); 

		// The reflection buttons
		PsPanel bpReflect = new PsPanel(new FlowLayout());
		bpReflect.add(m_bPointReflect);
		bpReflect.add(m_bPlaneReflect);
		this.add(bpReflect);

		this.addLine(1); 

		// The offset or transormation copy buttons
		PsPanel bpOffset = new PsPanel(new FlowLayout());
		bpOffset.add(m_bAddOffsetCopy);
		bpOffset.add(m_bAddTransforCopy);
		this.add(bpOffset);
		
		// The connecting buttons
		PsPanel bpConnect = new PsPanel(new FlowLayout());
		bpConnect.add(m_bConnectPoints);
		bpConnect.add(m_bCloseCycle);
		bpConnect.add(m_bSetSelectedToRoot);
		this.add(bpConnect);

		this.addLine(1);

		// The last buttons deal with storing and loading tree files.
		PsPanel bpFile = new PsPanel(new FlowLayout());
		bpFile.add(m_tTreeFileName);
		bpFile.add(m_bStoreTree);
		bpFile.add(m_bLoadTree);
		bpFile.add(m_bPartsList);
		this.add(bpFile);
	    
		// Draw a checkbox and a slider to toggle between edge drawing and "element drawing"
	    PsPanel rp = new PsPanel(new FlowLayout());
		rp.add(m_cShowAsElementSet);
		this.add(rp);
		
		// The explode slider inspector is disabled at first and enabled only by checking ElSet in
		// itemStateChanged.
		this.add(m_explodeParam.newInspector("_IP"));
		m_explodeParam.setEnabled(false);
	    
	    this.m_bgColorRed = new Color(255, 0, 0);
		this.m_bgColorYellow = new Color(255, 255, 0);
		// Captured after layout so the highlighted color checkboxes can return to the panel
		// background and buttons to their default background.
		this.m_bgColor = this.getBackground();
		this.m_bgColorGray = this.m_bSelectorAddEdge.getBackground();


		// Clear buttons for selections and all edges.
		PsPanel cp = new PsPanel(new FlowLayout());
		cp.add(m_bClearSelections);
		cp.add(m_bClearGeometry);
		this.add(cp);

		
		// Buttons to see the script history. 
		if(m_bHistory)	{
			PsPanel hp	= new PsPanel(new FlowLayout());
			hp.add(m_bStepBack);
			hp.add(m_bStepForward);
			this.add(hp);
			
			PsPanel sp	= new PsPanel(new FlowLayout());
			sp.add(m_tScriptFileName);
			sp.add(m_bSaveScript);
			sp.add(m_bLoadScript);
			this.add(sp);		
		}
	}


	/**
	 * Set the parent of this workshop panel.
	 * 
	 * @param parent  parent of this workshop panel.
	 */
	@Override
	public void setParent(PsUpdateIf parent) {
		// Only an instance of exactly PwZomeEditor is accepted; a subclass fails the getClass
		// comparison and is rejected with a warning.
		if (parent == null) {
			return;
		}
		if (parent.getClass() != PwZomeEditor.class) {
			PsDebug.warning("Parent has to be of type PwEditor");
			return;
		}
		// The superclass is told about the parent first, then the typed reference is stored so the
		// text fields can be filled from the editor's current file names.
		super.setParent(parent);
		m_pwEditor = (PwZomeEditor) parent;
		makeLayout();
		m_tTreeFileName.setText(m_pwEditor.m_fullTreeFileName);
		m_tScriptFileName.setText(m_pwEditor.m_log.m_fullScriptFileName);
		// Registration makes the geometry's own updates reach update(), where polygon selection
		// tags are copied into the build tree; without a geometry here, no tags are mirrored.
		if (m_pwEditor.m_geom != null) {
			m_pwEditor.m_geom.addUpdateListener(this);
		} else {
			PsDebug.warning("Parent workshop does not yet have a geometry. Panel not added as update listener.");
		}
	}

	public void makeLayout()	{
	}

	/**
	 * Method called if any object, which this panel listens to, updates itself.<BR>
	 * @param event  object which triggered the update.
	 */
	@Override
	public boolean update(Object event) {
		// Every branch reads m_pwEditor, so events that arrive before setParent are acknowledged
		// and ignored.
		if(m_pwEditor == null)	{
			PsDebug.notify("missing parent"); 
			return true; 
		}
		if (event == m_pwEditor) {  // An update from the parent.
			return super.update(event);
		}
		// Edits made in the tree panel are applied by rebuilding the geometry from m_buildTree and
		// notifying its listeners.
		if (event == m_treePanel) {
			// Changes on the tree panel, update geometry
			m_pwEditor.m_geom.buildFromTree(); 
			m_pwEditor.m_geom.update(m_pwEditor.m_geom);
		} else if (event == m_pwEditor.m_geom) {
			// Copy the polygon tags to the build tree
			int nop = m_pwEditor.m_geom.getNumPolygons();
			if (nop != m_pwEditor.m_geom.getNumPolygons()) return true;
			for (int i = 0; i < nop; i++) {
				if (m_pwEditor.m_geom.hasTagPolygon(i, 1)) 
					m_pwEditor.m_geom.m_buildTree[i].setTag(1);
				else m_pwEditor.m_geom.m_buildTree[i].clearTag(1);
			}
			return true;
		} else if (event == m_currentEdgeSlider) {
			// Loads the chosen edge's start, color, length and direction into the other controls
			// instead of editing the edge.
			adjustSliders(m_currentEdgeSlider.getValue(), m_pwEditor.m_geom.getNumPolygons());
			return true;
		} else if (event == m_startIndexSlider || event == m_lengthSlider || event == m_directionSlider) {
			// Start, length and direction changes are written straight into the edge tree through
			// evaluate, then also passed to the superclass.
			evaluate();
		} else if (event == m_explodeParam) {
			// The explode value is stored on the zome geometry before redrawing, so the redraw
			// uses the new value.
			m_pwEditor.m_pwZomeGeom.m_explodeParam = m_explodeParam.getValue(); 
			m_pwEditor.displayAsElementSet(m_cShowAsElementSet.getState());
		}
		return super.update(event);
	}

	
	/**
	 * Handles the actions of the buttons.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Each branch below compares the event source with one control; a source that matches none
		// does nothing.
		if(m_pwEditor == null)	return; 
		Object source = event.getSource();

		if( source == m_bSelectorAddEdge )	{
			// The label tells the phase: the idle label starts a selection, any other label
			// confirms and adds the selected edge.
			if (m_bSelectorAddEdge.getLabel()==m_bSelectorAddEdgeName0) {
				setSelectEdgeColor();

				// If no selector can be shown at a vertex, the method returns before relabeling,
				// so the panel stays in EDIT mode.
				if (!m_pwEditor.showSelectorAtVertex())	return;

				m_bSelectorAddEdge.setLabel(m_bSelectorAddEdgeName1);
					m_bgColorGray = this.m_bSelectorAddEdge.getBackground();
					this.m_bSelectorAddEdge.setBackground(m_bgColorRed);
					// Highlight the buttons that can be used during the selection.
					if (m_pwEditor.m_zomeSelect.m_restrictColor == -1
							|| m_pwEditor.m_zomeSelect.m_restrictColor == 2)
						m_cRed.setBackground(m_bgColorYellow);
					// Which color checkboxes are highlighted depends on the active restriction
					// color. With -1 (none) all are; with restriction 2 red, yellow, blue and both
					// greens are; with 0 only blue is; with 1 blue and the greens; with 3 yellow,
					// blue and the greens.
					if (m_pwEditor.m_zomeSelect.m_restrictColor == -1 || m_pwEditor.m_zomeSelect.m_restrictColor == 2
							|| m_pwEditor.m_zomeSelect.m_restrictColor == 3)
						m_cYellow.setBackground(m_bgColorYellow);
					m_cBlue.setBackground(m_bgColorYellow);
					if (m_pwEditor.m_zomeSelect.m_restrictColor == -1 || m_pwEditor.m_zomeSelect.m_restrictColor == 1
							|| m_pwEditor.m_zomeSelect.m_restrictColor == 2 || m_pwEditor.m_zomeSelect.m_restrictColor == 3)
						m_cGreen.setBackground(m_bgColorYellow);
					if (m_pwEditor.m_zomeSelect.m_restrictColor == -1 || m_pwEditor.m_zomeSelect.m_restrictColor == 1
							|| m_pwEditor.m_zomeSelect.m_restrictColor == 2 || m_pwEditor.m_zomeSelect.m_restrictColor == 3)
						m_cHalfGreen.setBackground(m_bgColorYellow);
	
					// During edge selection the scale buttons resize the selector instead of the
					// selected edges, so they are relabeled and highlighted.
					m_bScaleUp.setBackground(m_bgColorYellow);
					m_bScaleUp.setLabel(m_bScaleUpName1);
					m_bScaleDown.setBackground(m_bgColorYellow);
					m_bScaleDown.setLabel(m_bScaleDownName1);
					
					
					
					m_mode = SELECT_EDGE;
					// The current major mode is saved before switching, so the confirming press
					// can restore exactly what the display was in.
					this.m_majorMode_save = m_pwEditor.getDisplay().getMajorMode();
					m_pwEditor.getDisplay().setMajorMode(23);
			} else {
				// Confirming applies the selected edge first, then undoes every highlight and
				// label change made when the selection started.
				m_pwEditor.addEdgeBySelector();
				m_bSelectorAddEdge.setLabel(m_bSelectorAddEdgeName0);
				this.m_bSelectorAddEdge.setBackground(m_bgColorGray);
				m_cRed.setBackground(m_bgColor);
				m_cYellow.setBackground(m_bgColor);
				m_cBlue.setBackground(m_bgColor);
				m_cGreen.setBackground(m_bgColor);
				m_cHalfGreen.setBackground(m_bgColor);
				m_bScaleUp.setBackground(m_bgColorGray);
				m_bScaleUp.setLabel(m_bScaleUpName0);
				m_bScaleDown.setBackground(m_bgColorGray);
				m_bScaleDown.setLabel(m_bScaleDownName0);
				m_mode = EDIT;
				m_pwEditor.getDisplay().setMajorMode(this.m_majorMode_save);
			}
		}
		else if( source == m_bSelectorParallelCopySel )	{
			if (m_bSelectorParallelCopySel.getLabel()==m_bParallelCopySelName0) {
				setSelectEdgeColor();
				// Unlike Add Edge, a selector shown at an edge is accepted as well; only when
				// neither can be shown does the action abort.
				if (!m_pwEditor.showSelectorAtVertex() && !m_pwEditor.showSelectorAtEdge()) return;
				m_bSelectorParallelCopySel.setLabel(m_bParallelCopySelName1);
				// m_bgColorGray is taken from the button about to turn red, so the confirm branch
				// restores that button's own background.
				this.m_bgColorGray = this.m_bSelectorParallelCopySel.getBackground();
				this.m_bSelectorParallelCopySel.setBackground(m_bgColorRed);
				// Highlight the buttons that can be used during the selection.
				m_cRed.setBackground(m_bgColorYellow);
				m_cYellow.setBackground(m_bgColorYellow);
				m_cBlue.setBackground(m_bgColorYellow);
				m_cGreen.setBackground(m_bgColorYellow);
				m_cHalfGreen.setBackground(m_bgColorYellow);

				m_bScaleUp.setBackground(m_bgColorYellow);
				m_bScaleUp.setLabel(m_bScaleUpName1);
				m_bScaleDown.setBackground(m_bgColorYellow);
				m_bScaleDown.setLabel(m_bScaleDownName1);
				m_mode = SELECT_EDGE;
			}
			else {
				m_pwEditor.parallelConnectedCopySelectedBySelector();
				m_bSelectorParallelCopySel.setLabel(m_bParallelCopySelName0);
				this.m_bSelectorParallelCopySel.setBackground(m_bgColorGray);
				m_cRed.setBackground(m_bgColor);
				m_cYellow.setBackground(m_bgColor);
				m_cBlue.setBackground(m_bgColor);
				m_cGreen.setBackground(m_bgColor);
				m_cHalfGreen.setBackground(m_bgColor);
				m_bScaleUp.setBackground(m_bgColorGray);
				m_bScaleUp.setLabel(m_bScaleUpName0);
				m_bScaleDown.setBackground(m_bgColorGray);
				m_bScaleDown.setLabel(m_bScaleDownName0);
				m_mode = EDIT;
			}
		} else if( source == m_bSelectorParallelCopyAll)	{
			if (m_bSelectorParallelCopyAll.getLabel()==m_bParallelCopyAllName0) {
				setSelectEdgeColor();
				// For copying all edges the selector falls back to the root vertex, so this action
				// never aborts at this step.
				if (!m_pwEditor.showSelectorAtVertex() && !m_pwEditor.showSelectorAtEdge()) m_pwEditor.showSelectorAtRootVertex();
				m_bSelectorParallelCopyAll.setLabel(m_bParallelCopyAllName1);
				this.m_bgColorGray = this.m_bSelectorParallelCopyAll.getBackground();
				this.m_bSelectorParallelCopyAll.setBackground(m_bgColorRed);
				// Highlight the buttons that can be used during the selection.
				m_cRed.setBackground(m_bgColorYellow);
				m_cYellow.setBackground(m_bgColorYellow);
				m_cBlue.setBackground(m_bgColorYellow);
				m_cGreen.setBackground(m_bgColorYellow);
				m_cHalfGreen.setBackground(m_bgColorYellow);
				m_bScaleUp.setBackground(m_bgColorYellow);
				m_bScaleUp.setLabel(m_bScaleUpName1);
				m_bScaleDown.setBackground(m_bgColorYellow);
				m_bScaleDown.setLabel(m_bScaleDownName1);
				m_mode = SELECT_EDGE;
			}
			else {
				m_pwEditor.parallelConnectedCopyAllBySelector();
				m_bSelectorParallelCopyAll.setLabel(m_bParallelCopyAllName0);
				this.m_bSelectorParallelCopyAll.setBackground(m_bgColorGray);
				m_cRed.setBackground(m_bgColor);
				m_cYellow.setBackground(m_bgColor);
				m_cBlue.setBackground(m_bgColor);
				m_cGreen.setBackground(m_bgColor);
				m_cHalfGreen.setBackground(m_bgColor);
				m_bScaleUp.setBackground(m_bgColorGray);
				m_bScaleUp.setLabel(m_bScaleUpName0);
				m_bScaleDown.setBackground(m_bgColorGray);
				m_bScaleDown.setLabel(m_bScaleDownName0);
				m_mode = EDIT;
			}
			
		} else if (source == m_bRemoveDuplicateEdges) {
			// The edge tree is rebuilt right here after duplicates are removed; other editor
			// actions in this method are not followed by such a rebuild.
			m_pwEditor.removeDuplicateEdges();
			m_pwEditor.m_geom.buildFromTree(); 
			m_pwEditor.m_geom.update(m_pwEditor.m_geom);
		} else if (source == m_bSplitSelectedEdges) {
			m_pwEditor.splitSelectedEdges();
		} else if (source == m_bEdgeSymmetry) {
			// With exactly one selected edge the symmetry is applied at once; otherwise a selector
			// picks the symmetry direction over two presses.
			if (m_pwEditor.findSelectedEdges() == 1) {
				m_pwEditor.addEdgeSymmetry(this.m_cOrientedOnly.getState());
			} else {
				if (m_bEdgeSymmetry.getLabel()==m_bEdgeSymmetryName0) {
					// Symmetry selection uses selector modes 5 to 8 through
					// setSelectSymmetryColor. Only the four full colors are highlighted, since
					// half green maps to the same mode as green.
					setSelectSymmetryColor();
					if (!m_pwEditor.showSelectorAtVertex()) m_pwEditor.showSelectorAtRootVertex();
					m_bEdgeSymmetry.setLabel(m_bEdgeSymmetryName1);
					this.m_bgColorGray = this.m_bEdgeSymmetry.getBackground();
					this.m_bEdgeSymmetry.setBackground(m_bgColorRed);
					// Highlight the color buttons that can be used during the selection.
					m_cRed.setBackground(m_bgColorYellow);
					m_cYellow.setBackground(m_bgColorYellow);
					m_cBlue.setBackground(m_bgColorYellow);
					m_cGreen.setBackground(m_bgColorYellow);
					m_mode = SELECT_SYMMETRY_DIRECTION;
				}
				else {
					m_pwEditor.addEdgeSymmetryBySelector(this.m_cOrientedOnly.getState());
					m_bEdgeSymmetry.setLabel(m_bEdgeSymmetryName0);
					this.m_bEdgeSymmetry.setBackground(m_bgColorGray);
					m_cRed.setBackground(m_bgColor);
					m_cYellow.setBackground(m_bgColor);
					m_cBlue.setBackground(m_bgColor);
					m_cGreen.setBackground(m_bgColor);
					m_mode = EDIT;				
				}
			}
		} else if (source == m_bSelectRestriction) {
			// While a restriction is being chosen the label is the confirm label, so this mode
			// test must come before the label tests below; any press in this mode confirms.
			if (m_mode == SELECT_RESTRICTION) {
				// Confirm the selected restriction direction.
				m_bSelectRestriction.setBackground(m_bgColorGray);
				// Remove the highlighting.
				m_cRed.setBackground(m_bgColor);
				m_cYellow.setBackground(m_bgColor);
				m_cBlue.setBackground(m_bgColor);
				m_cGreen.setBackground(m_bgColor);
				// Close the action
				PiVector[] edge = m_pwEditor.m_zomeSelect.getEdgeSelection();
				// A restriction is set only when exactly one edge was selected; no selection or
				// several selections clear it instead.
				if (edge != null && edge.length == 1) {
					String text = ""; 
					// The selector mode gives the restriction color: mode 5 gives 0 red, 6 gives 1
					// yellow, 7 gives 2 blue, 8 gives 3 green. For example, mode 7 with a selected
					// edge whose direction entry is 12 shows "Blue 12" and stores color 2,
					// direction 12.
					if (m_pwEditor.m_zomeSelect.m_mode == 5)  {
						m_pwEditor.m_zomeSelect.m_restrictColor = 0;  
						text += "Red ";
					} else if (m_pwEditor.m_zomeSelect.m_mode == 6) {
						m_pwEditor.m_zomeSelect.m_restrictColor = 1;  
						text += "Yellow ";
					} else if (m_pwEditor.m_zomeSelect.m_mode == 7) {
						m_pwEditor.m_zomeSelect.m_restrictColor = 2;
						text += "Blue ";
					} else if (m_pwEditor.m_zomeSelect.m_mode == 8) {
						m_pwEditor.m_zomeSelect.m_restrictColor = 3;
						text += "Green ";
					}
					// Entry 3 of an edge vector is its direction index, the same slot fillEdgeInfo
					// fills from the direction slider.
					int dir = edge[0].m_data[3];
					text += dir;
					m_tRestriction.setText(text);
					m_pwEditor.m_zomeSelect.m_restrictDirectionIndex = dir;
					m_bSelectRestriction.setLabel(m_bSelectRestrictionName2);
				} else {
					m_tRestriction.setText(NO_RESTRICTION);
					m_pwEditor.m_zomeSelect.m_restrictColor = -1;
					m_bSelectRestriction.setLabel(m_bSelectRestrictionName0);
				}
				// The selector is hidden in both outcomes, and the mode returns to EDIT.
				m_pwEditor.m_zomeSelect.setVisibleGeom(false);
				m_mode = EDIT;
				return;
			}
			// The idle label starts a selection and the remove label clears an active restriction;
			// the mode test above handles the confirm label.
			if (m_bSelectRestriction.getLabel()==m_bSelectRestrictionName0) {
				setSelectSymmetryColor();
				if (!m_pwEditor.showSelectorAtVertex()) m_pwEditor.showSelectorAtRootVertex();
				m_bSelectRestriction.setLabel(m_bSelectRestrictionName1);
				this.m_bgColorGray = this.m_bSelectRestriction.getBackground();
				this.m_bSelectRestriction.setBackground(m_bgColorRed);
				// Highlight the color buttons that can be used during the selection.
				m_cRed.setBackground(m_bgColorYellow);
				m_cYellow.setBackground(m_bgColorYellow);
				m_cBlue.setBackground(m_bgColorYellow);
				m_cGreen.setBackground(m_bgColorYellow);
				m_mode = SELECT_RESTRICTION;
				return;
			}
			if (m_bSelectRestriction.getLabel()==m_bSelectRestrictionName2) {
				m_tRestriction.setText(NO_RESTRICTION);
				m_pwEditor.m_zomeSelect.m_restrictColor = -1;
				m_bSelectRestriction.setLabel(m_bSelectRestrictionName0);
				m_mode = EDIT;
				return;
			}
		} else if (source == m_bAllSymmetry) {
			// The Oriented only checkbox chooses between the oriented symmetry set and the full
			// one.
			if (this.m_cOrientedOnly.getState()) {
				m_pwEditor.addFullOrientedSymmetry();
			} else {
				m_pwEditor.addFull120Symmetry();
			}
		} else if (source == m_bPointReflect) {
			m_pwEditor.addPointReflection();
		} else if (source == m_bPlaneReflect) {
			if (m_pwEditor.findSelectedEdges() == 1) {
				m_pwEditor.addPlaneReflection();
			} else {
				if (m_bPlaneReflect.getLabel()==m_bPlaneReflectName0) {
				// Plane reflection selection always uses selector mode 7, the mode
				// setSelectSymmetryColor assigns to blue, whatever color is checked.
				m_pwEditor.m_zomeSelect.setMode(7);
				if (!m_pwEditor.showSelectorAtVertex()) m_pwEditor.showSelectorAtRootVertex();
				m_bPlaneReflect.setLabel(m_bPlaneReflectName1);
				this.m_bgColorGray = this.m_bPlaneReflect.getBackground();
				this.m_bPlaneReflect.setBackground(m_bgColorRed);
				m_mode = SELECT_BLUE_REFLECTION;
				}
				else {
					m_pwEditor.addPlaneReflectionBySelector();
					m_bPlaneReflect.setLabel(m_bPlaneReflectName0);
					this.m_bPlaneReflect.setBackground(m_bgColorGray);
					m_mode = EDIT;	
				}
			}
		} else if (source == m_bAddOffsetCopy) {
			m_pwEditor.addOffsetCopyTwoPoints();
		} else if (source == m_bAddTransforCopy) {
			if (m_bAddTransforCopy.getLabel() == m_bAddTransforCopyName0) {
				// If no transformations mapping the selected edges are found, nothing changes and
				// the panel stays in EDIT mode.
				if (!m_pwEditor.findTransformationsTwoEdges()) return; 
				m_mode = SELECT_TRANSFORMATION;
				m_bAddTransforCopy.setLabel(m_bAddTransforCopyName1);
				this.m_bgColorGray = this.m_bAddTransforCopy.getBackground();
				this.m_bAddTransforCopy.setBackground(m_bgColorRed);
				m_bScaleUp.setBackground(m_bgColorYellow);
				// While a transformation is being chosen the scale buttons become Next and
				// Previous and step through the candidates.
				m_bScaleUp.setLabel(m_bScaleUpName2);
				m_bScaleDown.setBackground(m_bgColorYellow);
				m_bScaleDown.setLabel(m_bScaleDownName2);
			} else {
				m_mode = EDIT;
				m_pwEditor.addOffsetTransformBySelector();
				m_bAddTransforCopy.setLabel(m_bAddTransforCopyName0);
				this.m_bAddTransforCopy.setBackground(m_bgColorGray);
				m_bScaleUp.setBackground(m_bgColorGray);
				m_bScaleUp.setLabel(m_bScaleUpName0);
				m_bScaleDown.setBackground(m_bgColorGray);
				m_bScaleDown.setLabel(m_bScaleDownName0);
			}
		} else if (source == m_bScaleUp) {
			// In the other selection modes neither scale button does anything.
			if (m_mode == SELECT_EDGE) {
				m_pwEditor.m_zomeSelect.scaleUp();
			}
			else if (m_mode == EDIT) {
				m_pwEditor.scaleSelectedEdges(1);
			}
			else if (m_mode == SELECT_TRANSFORMATION) {
				m_pwEditor.m_selectTransform.nextTransformation();
			}
		} else if (source == m_bScaleDown) {
			if (m_mode == SELECT_EDGE) {
				m_pwEditor.m_zomeSelect.scaleDown();
			}
			else if (m_mode == EDIT) {
				m_pwEditor.scaleSelectedEdges(-1);
			}
			else if (m_mode == SELECT_TRANSFORMATION) {
				m_pwEditor.m_selectTransform.previousTransformation();
			}
		} 
		else if (source == m_bMakeVirtual) {
			m_pwEditor.setSolidSelectedEdges(false);
		} 
		else if (source == m_bMakeSolid) {
			m_pwEditor.setSolidSelectedEdges(true);
			// Making edges solid also refreshes the tree panel when one is attached; making them
			// virtual does not.
			if (m_treePanel != null)
				m_treePanel.update(this);
		} else if (source == m_bConnectPoints) {
			m_pwEditor.connectSelectedPoints();
		} else if (source == m_bCloseCycle) {
			m_pwEditor.closeCycle();
		} else if (source == m_bSetSelectedToRoot) {
			m_pwEditor.setSelectedVertexToRoot();
		} else if	(source == m_bStoreTree) {
				// The text field is copied into the editor before storing or loading, so the
				// editor always uses the name currently typed.
				m_pwEditor.m_fullTreeFileName = m_tTreeFileName.getText();
				m_pwEditor.storeTree();
		} else if (source == m_bLoadTree) {
				m_pwEditor.m_fullTreeFileName = m_tTreeFileName.getText();
				m_pwEditor.loadTree();
				 
		} else if (source == m_bPartsList) {
			m_pwEditor.partList();
		} else if (source == m_bSelectEqualEdges) {
			// Color codes follow the checkbox order, red 0 through half green 4; edges matching
			// that color, direction slider and length slider are selected.
			int col = -1;
			if (m_cRed.getState()) { col = 0;}
			else if (m_cYellow.getState()) { col = 1;} 
			else if (m_cBlue.getState()) {col = 2;} 
			else if (m_cGreen.getState()) { col = 3;}
			else { col = 4;}  // Half green
			int dir = m_directionSlider.getValue();
			int length = m_lengthSlider.getValue();
			m_pwEditor.selectEdges(col, dir, length);
				 
		} else if (source == m_bClearSelections) {
			m_pwEditor.removeAllSelections();
		} else if (source == m_bClearGeometry) {
			// Removing all edges also clears the log.
			m_pwEditor.clearZomeSet();
			m_pwEditor.m_log.clearLog();
			
		}
		else if (source == m_bStepBack) {
			m_pwEditor.m_log.stepBack();
		} 
		else if (source == m_bStepForward) {
			m_pwEditor.m_log.stepForward();
		} 
		else if (source == m_bSaveScript) {
			// The typed script file name is pushed into the log before each save or load.
			m_pwEditor.m_log.m_fullScriptFileName = m_tScriptFileName.getText();
			m_pwEditor.m_log.storeScript();

		} 
		else if (source == m_bLoadScript) {
			m_pwEditor.m_log.m_fullScriptFileName = m_tScriptFileName.getText();
			m_pwEditor.m_log.loadScript();
		} 
		
	}

	
	protected void adjustSliders(int edgeIndex, int numEdges) {
		// With no edges there is nothing to load; otherwise edgeIndex is expected to lie between 0
		// and numEdges-1.
		if (numEdges < 1) return;
		// Set the current edge index, the start index, the color, length and direction from the edge.
		PiVector edgeInfo = m_pwEditor.m_geom.m_buildTree[edgeIndex];
		// The edge slider spans all edges, for example 0 to 6 when there are 7.
		m_currentEdgeSlider.setDefBounds(0, numEdges - 1, 1, 10);
		m_currentEdgeSlider.init();
		m_currentEdgeSlider.setValue(edgeIndex);
		// The start slider only offers -1 or an earlier edge: for edgeIndex 5 its range is -1 to
		// 4.
		m_startIndexSlider.setDefBounds(-1, edgeIndex - 1, 1, 10);
		m_startIndexSlider.init();
		m_startIndexSlider.setValue(edgeInfo.m_data[0]);
		// Entry 1 holds the color code; any value other than 0 to 3 selects half green.
		if (edgeInfo.m_data[1] == 0) {
			m_cRed.setState(true);
		} else if (edgeInfo.m_data[1] == 1) {
			m_cYellow.setState(true);
		} else if (edgeInfo.m_data[1] == 2) {
			m_cBlue.setState(true);
		} else if (edgeInfo.m_data[1] == 3) {
			m_cGreen.setState(true);
		} else {
			m_cHalfGreen.setState(true);
		}
		m_lengthSlider.setValue(edgeInfo.m_data[2]);
		// Direction bounds are widened for the edge's color before its direction is set, so a
		// value such as green direction 45 is not set against the red maximum of 11.
		adjustDirectionsToColor(edgeInfo.m_data[1]);
		m_directionSlider.setValue(edgeInfo.m_data[3]);
	}

	/**
	 * Reads the checked color checkbox and sets the direction bounds for it; it gives the same
	 * ranges as the overload taking a color code.
	 */
	protected void adjustDirectionsToColor() {
		if (m_cRed.getState()) {
			// red edges
			m_directionSlider.setDefBounds(0, 11, 1, 6);
		} else if (m_cYellow.getState()) {
			// yellow edges
			m_directionSlider.setDefBounds(0, 19, 1, 10);
		} else if (m_cBlue.getState()) {
			// blue edges
			m_directionSlider.setDefBounds(0, 29, 1, 15);
		} else if (m_cGreen.getState()) {
			// green edges
			m_directionSlider.setDefBounds(0, 59, 1, 30);
		} else {
			// Half green uses the same 60 directions (0 to 59) as green.
			m_directionSlider.setDefBounds(0, 59, 1, 30);
		}
		m_directionSlider.init();
	}

	/**
	 * Direction counts per color code: red 12 (0 to 11), yellow 20 (0 to 19), blue 30 (0 to 29),
	 * green and any other code 60 (0 to 59).
	 */
	protected void adjustDirectionsToColor(int colIndex) {
		if (colIndex == 0) {
			// red edges
			m_directionSlider.setDefBounds(0, 11, 1, 6);
		} else if (colIndex == 1) {
			// yellow edges
			m_directionSlider.setDefBounds(0, 19, 1, 10);
		} else if (colIndex == 2) {
			// blue edges
			m_directionSlider.setDefBounds(0, 29, 1, 15);
		} else if (colIndex == 3) {
			// green edges
			m_directionSlider.setDefBounds(0, 59, 1, 30);
		} else {
			m_directionSlider.setDefBounds(0, 59, 1, 30);
		}
		m_directionSlider.init();
	}

	/**
	 * 	Handles state changes of the checkboxes.
	 *
	 *	@param event	check event performed on checkbox.
	 */
	@Override
	public void itemStateChanged( ItemEvent event )	{
		// A color change only matters while a selector is shown: it recomputes the selector's
		// candidate edges for the new color. In EDIT mode and in the plane-reflection and
		// transformation modes it changes nothing here.
		if( event.getSource() == m_cRed || event.getSource() == m_cYellow ||
				event.getSource() == m_cBlue || event.getSource() == m_cGreen
					|| event.getSource() == m_cHalfGreen) {
			if (m_mode == SELECT_EDGE) {
				this.setSelectEdgeColor();
				m_pwEditor.m_zomeSelect.computeEdges();
			}
			else if (m_mode == EDIT) {}
			else {
				// Symmetry direction and restriction selections use the symmetry modes 5 to 8
				// instead of the edge modes 0 to 4.
				if (m_mode == SELECT_SYMMETRY_DIRECTION || m_mode == SELECT_RESTRICTION) {
				this.setSelectSymmetryColor();
				m_pwEditor.m_zomeSelect.computeEdges();
				}
			}
		}
		else if	(event.getSource() == m_cEditSelected)	{
			// Turning edit-selected on loads the first edge tagged 1 into the controls; if no edge
			// is tagged, the controls are left as they are.
			if (m_cEditSelected.getState()) {
				// find the first selected edge.
				int numEdges = m_pwEditor.m_geom.getNumPolygons();
				for (int i=0; i<numEdges; i++) {
					if (m_pwEditor.m_geom.m_buildTree[i].hasTag(1)) {
						adjustSliders(i, m_pwEditor.m_geom.getNumPolygons());
						return;
					}
				}
			} else {
				// Turning it off reloads the edge shown by the current edge slider.
				adjustSliders(m_currentEdgeSlider.getValue(), m_pwEditor.m_geom.getNumPolygons());
			}

		}
		else if	(event.getSource() == m_cShowAsElementSet)	{
			// The explode slider follows the checkbox, and the value is stored before the display
			// mode switches.
			m_explodeParam.setEnabled(m_cShowAsElementSet.getState());
			m_pwEditor.m_pwZomeGeom.m_explodeParam = m_explodeParam.getValue(); 
			m_pwEditor.displayAsElementSet(m_cShowAsElementSet.getState());
		}
	}
	
	/**
	 * Maps the checked color to selector modes 0 (red) to 4 (half green), used while choosing an
	 * edge to add or copy.
	 */
	protected void setSelectEdgeColor() {
		if (m_cRed.getState()) {
			m_pwEditor.m_zomeSelect.setMode(0);
		}
		else if (m_cYellow.getState()) {
			m_pwEditor.m_zomeSelect.setMode(1);
		}
		else if (m_cBlue.getState()) {
			m_pwEditor.m_zomeSelect.setMode(2);
		}
		else if (m_cGreen.getState()) {
			m_pwEditor.m_zomeSelect.setMode(3);
		}
		else {
			m_pwEditor.m_zomeSelect.setMode(4);
		}		
	}
	
	/**
	 * Maps the checked color to selector modes 5 (red) to 8 (green). Half green shares mode 8, and
	 * actionPerformed turns modes 5 to 8 back into restriction colors 0 to 3.
	 */
	protected void setSelectSymmetryColor() {
		if (m_cRed.getState()) {
			m_pwEditor.m_zomeSelect.setMode(5);
		}
		else if (m_cYellow.getState()) {
			m_pwEditor.m_zomeSelect.setMode(6);
		}
		else if (m_cBlue.getState()) {
			m_pwEditor.m_zomeSelect.setMode(7);
		}
		else if (m_cGreen.getState()) {
			m_pwEditor.m_zomeSelect.setMode(8);
		}
		else {
			// Half green falls back to the green symmetry mode.
			m_pwEditor.m_zomeSelect.setMode(8);
		}		
	}

	/**
	 * Writes the control values into the edge tree and rebuilds the geometry; reached from update
	 * when the start, length or direction slider changes.
	 */
	protected void evaluate()	{	
		// Modify an edge (or all selected edges).
		if (m_cEditSelected.getState()) {
			// With edit-selected on, color, length and direction go into every edge tagged 1, but
			// the start index is left unchanged for each of them.
			int numEdges = m_pwEditor.m_geom.getNumPolygons();
			for (int i=0; i<numEdges; i++) {
				if (m_pwEditor.m_geom.m_buildTree[i].hasTag(1)) {
					fillEdgeInfo(m_pwEditor.m_geom.m_buildTree[i]);
				}
			}
		} else {
			int edgeIndex = m_currentEdgeSlider.getValue();
			// With no edges there is nothing to edit and no rebuild happens.
			if (m_pwEditor.m_geom.getNumPolygons() < 1) return;
			fillEdgeInfo(m_pwEditor.m_geom.m_buildTree[edgeIndex]);
			// Only the single current edge gets its start index (entry 0) from the start slider.
			m_pwEditor.m_geom.m_buildTree[edgeIndex].m_data[0] = m_startIndexSlider.getValue(); 
		}

		// The geometry is rebuilt from the modified tree and its listeners are notified, which
		// brings update back into this panel through the geometry branch.
		m_pwEditor.m_geom.buildFromTree(); 
		m_pwEditor.m_geom.update(m_pwEditor.m_geom);
	}
	
	/**
	 * Writes color code (entry 1), length (entry 2) and direction (entry 3) from the controls into
	 * one edge vector; entry 0, the start index, is not touched.
	 */
	protected void fillEdgeInfo(PiVector edgeInfo) {
		if (this.m_cRed.getState()) {
			edgeInfo.m_data[1] = 0;
		} else if (this.m_cYellow.getState()) {
			edgeInfo.m_data[1] = 1;
		} else if (this.m_cBlue.getState()) {
			edgeInfo.m_data[1] = 2;
		} else if (this.m_cGreen.getState()) {
			edgeInfo.m_data[1] = 3;
		} else {
			edgeInfo.m_data[1] = 4; 
		}
		// Length comes from a slider bounded 0 to 3.
		edgeInfo.m_data[2] = m_lengthSlider.getValue(); 

		edgeInfo.m_data[3] = m_directionSlider.getValue();
	}
	
}
