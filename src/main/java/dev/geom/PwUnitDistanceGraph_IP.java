/*
 * Builds the AWT control panel for the unit distance graph workshop: buttons call workshop
 * methods, and checkboxes write option fields on that workshop. init creates every widget and the
 * empty slider panels; setParent then stores the workshop and fills those panels with its
 * parameter inspectors, so init must run before setParent. Both event handlers use the stored
 * workshop reference, so no event may arrive before setParent. Actions that change the graph are
 * followed by m_graph.update(m_graph) so its views refresh, and events that match no widget go to
 * the superclass.
 */
package dev.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwUnitDistanceGraph_IP extends PjWorkshop_IP implements ActionListener, ItemListener {

	protected PwUnitDistanceGraph	m_wsUnitDistanceGraph;		// Associated workshop.
	protected Button		        m_bInit;				// Button to initialize.
	protected Button		        m_bInitByBoundary;		// Button to init from boundary.
	protected Button		        m_bInitByPolygons;		// Button to init from polygons.
	
	protected Button				m_bShowFeatures;		// Button to show features.
	protected Button		        m_bInitByFeatures;		// Button to init by features.

	protected Button		        m_bSelected;			// Button to add by selection.
	protected Button		        m_bBreadthFirst;		// Button to add by breadth first.
	protected Button		        m_bDepthFirst;			// Button to add by depth first.
	
	protected Button		        m_bBoundaryHeuristic;	// Button to run boundary heuristic.
	
	protected Checkbox              m_cHeuristic_TieBreakByBigAngle;
	protected Checkbox              m_cHeuristic_TieBreakBySmallAngle;
	protected Checkbox              m_cHeuristic_TieBreakBySmallIndex;
	
	protected Button		        m_bHistogram;           // Button to print histogram.
	protected Button		        m_bComputeJammed;       // Button to compute Jammed points.
	
	protected Button				m_bTestGrid;				// Button to get grid.
	protected Button			    m_bTestRegisterTriangles;	// Button to register triangles to grid.
	protected Button				m_bTestTriangleInside;		// Button to test triangle method.
	protected Button				m_bTestTriangleIntersects;	// Button for circle-line-intersection test.
	
	protected Button				m_bAddAllFaces;             // Button to add all faces geometry.
	protected Button				m_bTriangulateFaces;        // Button to triangulate faces.
	
	protected Panel m_sliderPanel;
	protected Panel m_sliderPanelExp;
	
	protected Checkbox				m_cMarkSuspect;
	protected Checkbox				m_cAvoidJoin;
	
	/**
	 * init runs here only when the object is exactly this class; when a subclass is constructed,
	 * this constructor skips the call.
	 */
	public PwUnitDistanceGraph_IP() {
		setTitle("Unit Distance Graph");
		if(getClass() == PwUnitDistanceGraph_IP.class) {
			this.init();
		}
	}
	
	public void init() {
		super.init();
		
		// Two rows, left empty here; setParent puts the distance and feature angle inspectors in
		// them.
		m_sliderPanel = new Panel(new GridLayout(2,1));
		add(m_sliderPanel);
		
		Panel pButtons = new Panel();
		// Sixteen buttons fill the 8 by 2 grid two per row in the order they are added. With a
		// nonzero row count, GridLayout keeps eight rows and adds columns if more buttons are
		// added.
		pButtons.setLayout(new GridLayout(8, 2));
		
		m_bShowFeatures = new Button("Show Features");
		m_bShowFeatures.addActionListener(this);
		pButtons.add(m_bShowFeatures);
		
		m_bInitByFeatures = new Button("Init by Features");
		m_bInitByFeatures.addActionListener(this);
		pButtons.add(m_bInitByFeatures);
		
		m_bInit = new Button("Initial projection 2 points");
		m_bInit.addActionListener(this);
		pButtons.add(m_bInit);

		m_bInitByBoundary = new Button("Init by Boundary");
		m_bInitByBoundary.addActionListener(this);
		pButtons.add(m_bInitByBoundary);
		
		m_bInitByPolygons = new Button("Init by Cycles");
		m_bInitByPolygons.addActionListener(this);
		pButtons.add(m_bInitByPolygons);
		
		m_bSelected = new Button("add by selection");
		m_bSelected.addActionListener(this);
		pButtons.add(m_bSelected);
		
		m_bBreadthFirst = new Button("Breadth First");
		m_bBreadthFirst.addActionListener(this);
		pButtons.add(m_bBreadthFirst);		
		
		m_bDepthFirst = new Button("Depth First");
		m_bDepthFirst.addActionListener(this);
		pButtons.add(m_bDepthFirst);
		
		m_bBoundaryHeuristic = new Button("Boundary Heuristic");
		m_bBoundaryHeuristic.addActionListener(this);
		pButtons.add(m_bBoundaryHeuristic);

		m_bHistogram = new Button("Print Histogram");
		m_bHistogram.addActionListener(this);
		pButtons.add(m_bHistogram);

		m_bAddAllFaces = new Button("Add All Faces Geometry");
		m_bAddAllFaces.addActionListener(this);
		pButtons.add(m_bAddAllFaces);

		m_bTriangulateFaces = new Button("Triangulate");
		m_bTriangulateFaces.addActionListener(this);
		pButtons.add(m_bTriangulateFaces);

		m_bTestTriangleInside = new Button("Test inside");
		m_bTestTriangleInside.addActionListener(this);
		pButtons.add(m_bTestTriangleInside);
		
		m_bTestTriangleIntersects = new Button("Test intersects");
		m_bTestTriangleIntersects.addActionListener(this);
		pButtons.add(m_bTestTriangleIntersects);
		
		m_bTestGrid = new Button("Test Grid");
		m_bTestGrid.addActionListener(this);
		pButtons.add(m_bTestGrid);

		m_bTestRegisterTriangles = new Button("Test Triangles to Grid");
		m_bTestRegisterTriangles.addActionListener(this);
		pButtons.add(m_bTestRegisterTriangles);
		
		add(pButtons);
		
		// TieBreak Heuristic Options
		Panel pTieHeuristic = new Panel(new GridLayout(1,3));
        // The group makes the three tie-break boxes exclusive. Small index starts selected, but
        // nothing is written to the workshop until a tie-break checkbox fires an item event.
        CheckboxGroup cbgth = new CheckboxGroup();
        m_cHeuristic_TieBreakByBigAngle = new Checkbox("H tie big angle", false, cbgth);
        m_cHeuristic_TieBreakByBigAngle.addItemListener(this);
        pTieHeuristic.add(m_cHeuristic_TieBreakByBigAngle);
        m_cHeuristic_TieBreakBySmallAngle = new Checkbox("H tie small angle", false, cbgth);
        m_cHeuristic_TieBreakBySmallAngle.addItemListener(this);
        pTieHeuristic.add(m_cHeuristic_TieBreakBySmallAngle);
        m_cHeuristic_TieBreakBySmallIndex = new Checkbox("H tie small index", true, cbgth);
        m_cHeuristic_TieBreakBySmallIndex.addItemListener(this);
        pTieHeuristic.add(m_cHeuristic_TieBreakBySmallIndex);

        add(pTieHeuristic);
        
        // Experimental - Join events...
        add(new Label("Experimental - mark or avoid Join Events - set min=0 for 'all':"));
		// One-cell panel that setParent fills with the join minimum length inspector.
		m_sliderPanelExp = new Panel(new GridLayout(1,1));
		add(m_sliderPanelExp);
		// Holds the two independent join checkboxes, which have no group and may both be on.
		Panel pExpJoin = new Panel(new GridLayout(1,3));

		// Mark suspect joins
		m_cMarkSuspect = new Checkbox("Mark Suspect Join", false);
		m_cMarkSuspect.addItemListener(this);
        pExpJoin.add(m_cMarkSuspect);
		// Avoid suspect joins
		m_cAvoidJoin = new Checkbox("Avoid Suspect Join", false);
		m_cAvoidJoin.addItemListener(this);
        pExpJoin.add(m_cAvoidJoin);
        add(pExpJoin);
        
	}

	public Dimension getDialogSize() {
		return new Dimension(400, 560);
	}
	
	public String getNotice() {
		return "Experimental for Unit Distance Graph - first add two points to the graph geometry, than initialize. If there is no new vertex, change distance of the inital vertices or unit distance and initialize again. If initialization results in a quad with too acute angles, just keep one neighboured pair of vertices and initialize once more. Finally start to grow.";
	}
	
	/**
	 * The cast throws ClassCastException unless the parent is a PwUnitDistanceGraph. The
	 * inspectors are added to panels that init created, so init must already have run.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_wsUnitDistanceGraph = (PwUnitDistanceGraph)parent;
		m_sliderPanel.add(m_wsUnitDistanceGraph.m_dDistance.newInspector("_IP"));
		m_sliderPanel.add(m_wsUnitDistanceGraph.m_dFeatureAngle.newInspector("_IP"));
		m_sliderPanelExp.add(m_wsUnitDistanceGraph.m_iJoinMinLength.newInspector("_IP"));
	}
	
	/**
	 * Routes checkbox changes into workshop fields; nothing is recomputed or redrawn here.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		// Tie Break Heuristic options
		if (source == m_cHeuristic_TieBreakByBigAngle || source == m_cHeuristic_TieBreakBySmallAngle || source == m_cHeuristic_TieBreakBySmallIndex) {
		    if (m_cHeuristic_TieBreakByBigAngle.getState()) {
		        m_wsUnitDistanceGraph.m_heuristic_breakTie = 0;
		    }
            if (m_cHeuristic_TieBreakBySmallAngle.getState()) {
		        m_wsUnitDistanceGraph.m_heuristic_breakTie = 1;
		    }
		    if (m_cHeuristic_TieBreakBySmallIndex.getState()) {
		        m_wsUnitDistanceGraph.m_heuristic_breakTie = 2;
		    }
		}
		// Experimental - Join events... 
		else if (source == m_cMarkSuspect) {
			// The checkbox state is copied directly, so the field always matches the box after
			// each click.
			m_wsUnitDistanceGraph.m_bMarkSuspect = m_cMarkSuspect.getState();
		}
		else if (source == m_cAvoidJoin) {
			m_wsUnitDistanceGraph.m_bAvoidJoin = m_cAvoidJoin.getState();
		}
	}

	/**
	 * Matches the event source by identity against each button. The first match runs, and anything
	 * else falls through to the superclass.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();

		if (source == m_bInit) {
			m_wsUnitDistanceGraph.initPoints();
			m_wsUnitDistanceGraph.m_graph.update(m_wsUnitDistanceGraph.m_graph);
		}
		else if (source == m_bInitByBoundary) {
			m_wsUnitDistanceGraph.initByBoundary();
			m_wsUnitDistanceGraph.m_graph.update(m_wsUnitDistanceGraph.m_graph);
		}
		else if (source == m_bInitByPolygons) {
		    // Init by Cycles first runs initPoints and then initByPolygons on its result, in that
		    // order.
		    m_wsUnitDistanceGraph.initPoints();
			m_wsUnitDistanceGraph.initByPolygons();
			m_wsUnitDistanceGraph.m_graph.update(m_wsUnitDistanceGraph.m_graph);
		}
		else if (source == m_bShowFeatures) {
			// Features are computed with true, and the graph is not updated afterwards.
			m_wsUnitDistanceGraph.computeFeatures(true);
		}
		else if (source == m_bInitByFeatures) {
			m_wsUnitDistanceGraph.initByFeatures();
			m_wsUnitDistanceGraph.m_graph.update(m_wsUnitDistanceGraph.m_graph);
		}
		else if (source == m_bSelected) {
			m_wsUnitDistanceGraph.growAtSelectedPoints();
			m_wsUnitDistanceGraph.m_graph.update(m_wsUnitDistanceGraph.m_graph);
		}
		else if (source == m_bBreadthFirst) {
			m_wsUnitDistanceGraph.growDiskBreadthFirst();
			m_wsUnitDistanceGraph.m_graph.update(m_wsUnitDistanceGraph.m_graph);
		}
		else if (source == m_bDepthFirst) {
			m_wsUnitDistanceGraph.growDiskDepthFirst();
			m_wsUnitDistanceGraph.m_graph.update(m_wsUnitDistanceGraph.m_graph);
		}
		else if (source == m_bBoundaryHeuristic) {
		    m_wsUnitDistanceGraph.growByBoundaryHeuristic();
			m_wsUnitDistanceGraph.m_graph.update(m_wsUnitDistanceGraph.m_graph);			
		}
		else if (source == m_bHistogram) {
			m_wsUnitDistanceGraph.printHistogram();
		}
		else if (source == m_bAddAllFaces) {
			m_wsUnitDistanceGraph.addFacesGeometry();
		}
		else if (source == m_bTriangulateFaces) {
			m_wsUnitDistanceGraph.triangulateFaces();
		}
		else if (source == m_bComputeJammed) {
			m_wsUnitDistanceGraph.computeJammed();
		}
		else if (source == m_bTestGrid) {
			m_wsUnitDistanceGraph.getGridBounds();
		}
		else if (source == m_bTestRegisterTriangles) {
			m_wsUnitDistanceGraph.registerTriangles();
		}
		else if (source == m_bTestTriangleInside) {
			m_wsUnitDistanceGraph.checkTriangleInsideMethod();
		}
		else if(source == m_bTestTriangleIntersects) {
		    m_wsUnitDistanceGraph.checkCircleIntersectionMethod();
		}
		else super.actionPerformed(event);
	}
	
}
