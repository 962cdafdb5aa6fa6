package eldaBex;

import eldaBex.branchgraph.PgBranchCut;

import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * <pre>
 * Dialog used to define a new BranchCut.
 * The user can navigate through several stepths per mouse clicks
 * in this panel. These steps are
 * <ol>
 * 	<li>Select Start branch point</li>
 *  <li>Select End branch point</li>
 *  <li>Add the vertices the cut travels trough (clicking is one way to
 *     add, remove vertices or calculate the shortest path between the branch points</li>
 * </ol>
 * Immediately after an valid branch cut has been defined the user can use the 
 * "ok" button to close the dialog. The resulting PgBranchCut is then provided
 * by {@link #getBranchCut()}.
 *
 */
public class PsAddBranchCutDlg extends PsDialog implements PvPickListenerIf {
	/** We allow the user to add a start point for a cut */
	private static final int MODE_ADD_START_BP = 1;

	/** We allow the user to add an end point for a cut */	
	private static final int MODE_ADD_END_BP = 2;

	/** We allow the user to choose different vertices for his cut */
	private static final int MODE_ADD_VERTICES = 3;
	
	/** Colors of vertices */
	private final Color COL_BP_START = Color.green,
							COL_BP_END = Color.blue,
							COL_CUT_VERTEX = Color.yellow,
							COL_VERTEX_DEFAULT = Color.red;
	
	/** current mode: branch point selection, i.e. the user has to select branch points */
	int m_curMode = MODE_ADD_START_BP;
		
	/** 
	 * All vertices which are selected to be in the branch cut 
	 * (i.e. provided by {@link #getBranchCut()})
	 * @note These vertices are only the vertices which the path between the branch points
	 * travels through. The user can also select the vertices of this cut 
	 * with Dijkstra - calculate shortest path Algorithm.
	 */
	Vector<Integer> m_vertices;
			
	/** data structure of the geometry we use */
	PgElementSet m_geom;
	
	/*** GUI ***/
	 /*** PANEL ***/
	
	/** Panel to hold all GUI widgets concerning the choice of branch points */
	PsPanel m_pBranchPoints;
		/* SubPanel starting index/vertex */
		PsPanel m_pStartBP;
		TextField m_tfStartBPVertex;
		TextField m_tfStartBPType;
		TextField m_tfStartBPBasis;
		
		/* SubPanel ending index/vertex */
		PsPanel m_pEndBP;
		TextField m_tfEndBPVertex;
		TextField m_tfEndBPType;
		TextField m_tfEndBPBasis;
	
	/** Panel to hold all GUI widgets which let the user select the vertices the cut travels through */
	PsPanel m_pAddVertices;
		/** List of all Vertices */
		List m_lVertices;
		/** Button to compute the shortest path between the branch points */
		Button m_bShortestLine;
		/** Button to reset all vertices */
		Button m_bResetVertices;
	
	/** Panel which increaes and decreases the current mode */
	PsPanel m_pNavi;
	Button m_bNext, m_bPrevious;
	

	/**
	 * The dialog starts in MODE_ADD_START_BP, so only the start fields are active. OK stays
	 * disabled until MODE_ADD_VERTICES is reached.
	 */
	public PsAddBranchCutDlg(Frame frame, String title, boolean mod,
			PgElementSet geom) {
		super(frame, title, mod);

		// set data
		m_geom = geom;
		m_vertices = new Vector<Integer>();
		
		/** STARTING SECTION **/		
		m_pStartBP = new PsPanel(new GridLayout(4, 1));
		m_tfStartBPVertex = new TextField();
		m_tfStartBPType = new TextField();
		m_tfStartBPBasis = new TextField();
		// some inizialization on the gui
		m_tfStartBPVertex.setBackground(Color.yellow);
		m_pStartBP.add(new Label("Starting Branch Point"));
		m_pStartBP.add(m_tfStartBPVertex);
		m_pStartBP.add(m_tfStartBPType);
		m_pStartBP.add(m_tfStartBPBasis);

		m_pEndBP = new PsPanel(new GridLayout(4, 1));
		m_tfEndBPVertex = new TextField();
		m_tfEndBPType = new TextField();
		m_tfEndBPBasis = new TextField();
		// some inizialization on the gui
		m_pEndBP.add(new Label("Ending Branch Point"));
		m_pEndBP.add(m_tfEndBPVertex);
		m_pEndBP.add(m_tfEndBPType);		
		m_pEndBP.add(m_tfEndBPBasis);
		m_pEndBP.setEnabled(false);

		PsPanel pLabels = new PsPanel(new GridLayout(4, 1));
		pLabels.add(new Label(""));
		pLabels.add(new Label("Vertex"));
		pLabels.add(new Label("Branch Shift"));
		pLabels.add(new Label("Branch Index"));
		
		m_pBranchPoints = new PsPanel(new GridLayout(1,3));
		m_pBranchPoints.add(pLabels);
		m_pBranchPoints.add(m_pStartBP);
		m_pBranchPoints.add(m_pEndBP);
		
		/** VERTICES SECTION **/
		m_pAddVertices = new PsPanel(new GridLayout(1, 3));
		m_pAddVertices.addTitle("Vertices of cut line");
		m_lVertices = new List(5);
		m_bShortestLine = new Button("Shortest Line");
		m_bShortestLine.addActionListener(this);

		m_pAddVertices.add(m_lVertices);
		m_pAddVertices.add(m_bShortestLine);
		m_pAddVertices.setEnabled(false);

		/** NAVIGATION SECTION **/
		m_pNavi = new PsPanel(new GridLayout(1, 3));
		
		m_bNext = new Button(">");
		m_bNext.addActionListener(this);
		m_bPrevious = new Button("<");
		m_bPrevious.addActionListener(this);
		m_bPrevious.setEnabled(false);
		
		m_pNavi.add(m_bPrevious);
		m_pNavi.add(m_bNext);
		
		Panel pBottomActions = this.getBottomButtons(5);
		// disable ok button which is added to the PsDialog by default
		// via getBottomButtons
		m_bOk.setEnabled(false);
		
		m_pNavi.add(pBottomActions);
		
		/** Add all panels to the dialog **/
		this.add(m_pBranchPoints);
		this.add(m_pAddVertices);
		this.add(m_pNavi);
		this.pack();
		this.init();
	}

	/**
	 * Delegates the update to the super class.
	 * 
	 * @param event
	 *            Object passed on by event source.
	 * @return boolean true if handled, false else.
	 */
	@Override
	public boolean update(Object event) {
		return super.update(event);
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// The superclass handles its own buttons first. Any source other than Next, Previous and
		// Shortest Line returns before the mode switch.
		super.actionPerformed(event);
		Object o = event.getSource();
		
		if (o == m_bNext) {
			// The mode changes before validation, and the switch below steps it back if the branch
			// point fields do not parse. Next is disabled in MODE_ADD_VERTICES and Previous in
			// MODE_ADD_START_BP, which keeps the mode within 1..3.
			m_curMode++;
		} else if (o == m_bPrevious) {
			m_curMode--;
		} else if (o == m_bShortestLine) {
			// do something with shortest path
			int startVertex = -1, 
				endVertex = -1;
			
			try {
				// Both branch point vertices must parse, otherwise no path is computed and the
				// mode is left as it is.
				startVertex = Integer.parseInt(m_tfStartBPVertex.getText());
				endVertex = Integer.parseInt(m_tfEndBPVertex.getText());
			} catch (Exception e) {
				System.out.println("At least one branch point vertex index is not valid");
				return;
			}
			PiVector vertices = PnDijkstra.getShortestPathBetween(m_geom, startVertex, endVertex);
			int size = vertices.getSize();
			
			// We don't want that the starting and end point belong to the SELECTED
			// vertices of the cut (i.e. the yellow vertices); but the shortest 
			// path return the whole path. So we have to loop.
			m_lVertices.removeAll();
			for (int i = 0; i < m_vertices.size(); i++) {
				m_geom.setVertexColor(m_vertices.get(i).intValue(), COL_VERTEX_DEFAULT);
			}
			Vector<Integer> tmpVertices = new Vector<Integer>(Math.max(size - 2, 0));
			// The first and last path entries are the branch points, and getBranchCut adds those
			// again at both ends. Example: path [3,7,9,12] lists only 7 and 9.
			for (int i = 1; i < size - 1; i++) {
				int v = vertices.getEntry(i);
				m_lVertices.add(Integer.toString(v));
				tmpVertices.addElement(v);
				
	 			// and mark it yellow
				m_geom.setVertexColor(v, COL_CUT_VERTEX);
			}
			// The previous selection is replaced, not merged. After this, the switch below
			// reapplies the widget state of the current mode.
			m_vertices = tmpVertices;
			m_geom.update(m_geom);
		} else {
			return;
		}

		// Define behaviour for different modes (both branch point selections and the mode for 
		// enhancing the range of the cut)
		switch (m_curMode) {
			case (PsAddBranchCutDlg.MODE_ADD_START_BP): {
				m_bNext.setEnabled(true);
				m_bPrevious.setEnabled(false);
				m_bOk.setEnabled(false);
	
				m_tfStartBPVertex.setBackground(Color.yellow);
				m_tfEndBPVertex.setBackground(Color.white);
				
				m_pStartBP.setEnabled(true);
				m_pEndBP.setEnabled(false);
				m_pAddVertices.setEnabled(false);
				break;
			}
			case (PsAddBranchCutDlg.MODE_ADD_END_BP): {
				// Entering this mode requires all three start fields to hold integers. Otherwise
				// the mode drops back to MODE_ADD_START_BP and no widget changes.
				try {
					Integer.parseInt(m_tfStartBPVertex.getText());
					Integer.parseInt(m_tfStartBPType.getText());
					Integer.parseInt(m_tfStartBPBasis.getText());
				} catch (Exception e) {
					System.out.println("Starting Branch Point not specified correctly.");
					m_curMode--;
					break;
				}
				
				/* Auto fill the ending values from the starting values */
				int  startType = Integer.parseInt(m_tfStartBPType.getText());
				// The end shift is the negated start shift, and the basis is copied. Example:
				// start shift 2 with basis 1 gives end shift -2 with basis 1. Both stay editable
				// because the end panel is enabled below.
				m_tfEndBPType.setText(Integer.toString(-startType));
				m_tfEndBPBasis.setText(m_tfStartBPBasis.getText());
				
				m_bNext.setEnabled(true);
				m_bPrevious.setEnabled(true);
				m_bOk.setEnabled(false);
	
				m_tfStartBPVertex.setBackground(Color.white);
				m_tfEndBPVertex.setBackground(Color.yellow);
				m_lVertices.setBackground(Color.white);
				
				m_pStartBP.setEnabled(false);
				m_pEndBP.setEnabled(true);
				m_pAddVertices.setEnabled(false);
				break;
			}
			case (PsAddBranchCutDlg.MODE_ADD_VERTICES): {
				// Entering this mode requires all three end fields to hold integers. It is the
				// only mode that enables OK.
				try {
					Integer.parseInt(m_tfEndBPVertex.getText());
					Integer.parseInt(m_tfEndBPType.getText());
					Integer.parseInt(m_tfEndBPBasis.getText());
				} catch (Exception e) {
					System.out.println("Ending Branch Point not specified correctly.");
					m_curMode--;
					break;
				}				
				
				m_bPrevious.setEnabled(true);
				m_bNext.setEnabled(false);
				m_bOk.setEnabled(true);
				
				m_tfEndBPVertex.setBackground(Color.white);
				m_lVertices.setBackground(Color.yellow);
				
				m_pStartBP.setEnabled(false);
				m_pEndBP.setEnabled(false);
				m_pAddVertices.setEnabled(true);
				break;				
			}
		}
	}
	
	/**
	 * Since we are only interested in picking event we register
	 * when the parent is received.
	 */
	@Override
	public void setParent(PsUpdateIf object) {
		// The parent must be a PjRiemannSurfGen. Registering with its display routes picks to
		// pickInitial.
		super.setParent(object);
	    ((PjRiemannSurfGen)object).getDisplay().addPickListener(this);
	}
	
	/** 
	 * Marks the vertex closest to the pick position according to the current mode.
	 * @param pos Picking position to be handled
	 */
	@Override
	public void pickInitial(PvPickEvent pos){	
		// find the vertex that is closest to the pick event
		PdBary bary  = pos.getBary(); 
		int el = bary.getElementInd();
		// The corner with the largest barycentric coordinate, the nearest corner of the picked
		// element, is chosen. Ties go to the later corner, so (0.5, 0.5, 0) selects index 1. Only
		// the first three corners are considered.
		int index = 0, v;
		
		// find out which index, (0, 1 or 2)
		if (bary.m_data[0] > bary.m_data[1] && bary.m_data[0] > bary.m_data[2]) index = 0;
		else if (bary.m_data[1] > bary.m_data[2]) index = 1;
		else index = 2;
		
		// An element entry of -1 yields no vertex, and the pick is ignored.
		v = m_geom.getElement(el).m_data[index];

		// if the element contains that vertex, then change mark
		if (v != -1){
			PgElementSet geom = (PgElementSet) pos.getGeometry();
			switch (m_curMode) {
				case (PsAddBranchCutDlg.MODE_ADD_START_BP): {
					// reset old starting vertex in the model
					String s = m_tfStartBPVertex.getText();
					// The previously entered start vertex is set back to the default color if the
					// field holds an integer; an empty or non-numeric field is skipped.
					try {
						int oldV = Integer.parseInt(s);
						geom.setVertexColor(oldV, COL_VERTEX_DEFAULT);
					} catch (NumberFormatException e) {}
					
					// Mark the vertex in green
					geom.setVertexColor(v, COL_BP_START);
					
					// insert vertex inside the textfield of this PsDialog
					m_tfStartBPVertex.setText(Integer.toString(v));
					break;
				}
				case (PsAddBranchCutDlg.MODE_ADD_END_BP): {
					// reset old ending vertex in the model
					String s = m_tfEndBPVertex.getText();
					// Same reset as for the start vertex, applied to the previous end vertex.
					try {
						int oldV = Integer.parseInt(s);
						geom.setVertexColor(oldV, COL_VERTEX_DEFAULT);
					} catch (NumberFormatException e) {}
					
					// Mark the vertex in blue
					geom.setVertexColor(v, COL_BP_END);
					
					// insert vertex inside the textfield of this PsDialog
					m_tfEndBPVertex.setText(Integer.toString(v));
					break;
				}
				case (PsAddBranchCutDlg.MODE_ADD_VERTICES): {
					// add vertex to the cut if it isn't already contained in, otherwise remove it
					int ind = m_vertices.indexOf(new Integer(v));
					// m_vertices and m_lVertices are kept in the same order, so the index found in
					// the vector also addresses the list entry. Picking a selected vertex a second
					// time removes it.
					if (-1 != ind) {
						// Reset the vertex to the default color
						geom.setVertexColor(v, COL_VERTEX_DEFAULT);
						// Remove from list
						m_lVertices.remove(ind);
						// Remove from vector
						m_vertices.removeElement(new Integer(v));						
					} else {
						// Mark the vertex in yellow
						geom.setVertexColor(v, COL_CUT_VERTEX);
						// Add to list
						m_lVertices.add(Integer.toString(v));
						// Add to vector
						m_vertices.addElement(new Integer(v));
					}
				}
			}
			// Redraws the geometry so the color changes become visible.
			geom.update(geom);
		}
	}
		
	/**
	 * Returns a PgBranchCut defined by the
	 * user with the help of all dialog elements 
	 * @return the branch cut
	 * @throws NumberFormatException if any of the text fields
	 * doesn't contain an integer value
	 */
	public PgBranchCut getBranchCut() throws NumberFormatException {		
		int startBPVertex = 0,
			startBPType = 0,
			startBPBasis = 0,
			endBPVertex = 0,
			endBPType = 0,
			endBPBasis = 0;
		
		startBPVertex = Integer.parseInt(m_tfStartBPVertex.getText());
		startBPType = Integer.parseInt(m_tfStartBPType.getText());
		startBPBasis = Integer.parseInt(m_tfStartBPBasis.getText());
		
		endBPVertex = Integer.parseInt(m_tfEndBPVertex.getText());
		endBPType = Integer.parseInt(m_tfEndBPType.getText());
		endBPBasis = Integer.parseInt(m_tfEndBPBasis.getText());
			
		// Fill the vector array			
		int vertSize = m_vertices.size();
		// Layout: start vertex, selected vertices in insertion order, end vertex. Example: start
		// 3, selected [7, 9], end 12 gives [3, 7, 9, 12]. With nothing selected, only the two
		// branch points remain.
		PiVector vertices = new PiVector(vertSize + 2);
		vertices.setEntry(0, startBPVertex);
		vertices.setEntry(vertSize + 1, endBPVertex);
		for (int i = 0; i < vertSize; i ++) {
			vertices.setEntry(i + 1, m_vertices.get(i).intValue());
		}
		
		// Create the new BranchCut with trivial class set
		PgBranchCut bc = new PgBranchCut(startBPVertex, startBPType, startBPBasis, endBPVertex,
				endBPType, endBPBasis, vertices, 0, 0);
		
		return bc;
	}

	@Override
	public void dragDisplay(PvPickEvent pos) {

	}

	@Override
	public void dragInitial(PvPickEvent pos) {

	}

	@Override
	public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {
	}

	@Override
	public void markVertices(PvPickEvent pos) {
	}

	@Override
	public void pickDisplay(PvPickEvent pos) {
	}

	@Override
	public void pickVertex(PgGeometryIf geom, int index, PdVector vertex) {
	}

	@Override
	public void selectGeometry(PgGeometryIf geom) {
	}

	@Override
	public void unmarkVertices(PvPickEvent pos) {
	}
}
