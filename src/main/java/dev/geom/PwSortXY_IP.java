/*
 * Builds the control panel for a PwSortXY workshop and turns each button press into calls on that
 * workshop. init lays out a choice of initial layout, rows of sort buttons, read-only fields for
 * three quality sums and an empty slot that setParent fills with the workshop's size inspector.
 * Most sort buttons set m_sortMode and call sort, then redraw the element set and refresh the sums
 * through showQuality. The even/odd buttons instead call assureSquareNumber and
 * initializeSortVectors first and rebuild the quads afterwards. setParent must run before any
 * button is pressed, because each handler in this class dereferences m_ws.
 */
package dev.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwSortXY_IP extends PjWorkshop_IP implements ActionListener {

	/**
	 * Assigned only in setParent, so it is null until a parent has been set.
	 */
	protected PwSortXY m_ws;  // The workshop to be inspected.
	
	// Define tool buttons.
	protected Button m_bInit;
	protected Button m_bSortToColumns;
	protected Button m_bSortToRows;	
	protected Button m_bSortRowsByX;
	protected Button m_bSortColumnsByY;
	protected Button m_bSort_xy_Repeat;
	protected Button m_bSort_yx_Repeat;
	protected Button m_bSortDirect_xy;
	protected Button m_bSortDirect_yx;
	protected Button m_bSwapNeighbour;
	protected Button m_bSwapNeighbourRepeat;
	protected Button m_bSwapBestPair;
	protected Button m_bSwapBestPairRepeat;
	protected Button m_bEvenX, m_bEvenY, m_bOddX, m_bOddY, m_bEvenOddRepeat;
	/**
	 * All three share one CheckboxGroup, so exactly one is selected; they are read only when
	 * Initialize is pressed.
	 */
	protected Checkbox m_cInitByIndex_rows, m_cInitByIndex_columns, m_cInitByRandom;
	protected TextField m_tQuality_jx;
	protected TextField m_tQuality_iy;
	protected TextField m_tTotalQuality;
	protected PsPanel m_sliderPanel;

	protected Button m_bRandomPoints;
	protected Button m_bKdTree;
	protected Button m_bNeighbourhood;
	protected Button m_bRun;

	/**
	 * init runs here only for this exact class; a subclass constructor gets no init call from this
	 * constructor.
	 */
	public PwSortXY_IP() {
		if (getClass() == PwSortXY_IP.class) {
			init();
		}
	}
	
	/**
	* Initialize, i.e. create Panel(s) with components and add it (them) to UI object
	* set member variables and add listeners.
	*/
	public void init() {
		// The base panel is set up first, and the panels below are appended after it.
		super.init();
		
		//-- add initialization buttons.
		Panel ip = new Panel(new GridLayout(1, 4));
		// The group makes the three choices exclusive, and Rows starts selected, so the first
		// Initialize uses init mode 0.
		CheckboxGroup cbg = new CheckboxGroup();
		m_cInitByIndex_rows = new Checkbox("Rows", true, cbg);
		ip.add(m_cInitByIndex_rows);
		m_cInitByIndex_columns = new Checkbox("Columns", false, cbg);
		ip.add(m_cInitByIndex_columns);
		m_cInitByRandom = new Checkbox("Random", false, cbg);
		ip.add(m_cInitByRandom);
		m_bInit = new Button("Initialize");
		m_bInit.addActionListener(this);
		ip.add(m_bInit);
		add(ip);
			
		//-- add sorting buttons.
		Panel bp = new Panel(new GridLayout(3, 4));
		m_bSortToColumns = new Button("X to Columns");
		m_bSortToColumns.addActionListener(this);
		bp.add(m_bSortToColumns);
		m_bSortToRows = new Button("Y to Rows");
		m_bSortToRows.addActionListener(this);
		bp.add(m_bSortToRows);
		m_bSortRowsByX = new Button("Rows by X");
		m_bSortRowsByX.addActionListener(this);
		bp.add(m_bSortRowsByX);
		m_bSortColumnsByY = new Button("Columns by Y");
		m_bSortColumnsByY.addActionListener(this);
		bp.add(m_bSortColumnsByY);	
		m_bSortDirect_xy = new Button("Direct X Y");
		m_bSortDirect_xy.addActionListener(this);
		bp.add(m_bSortDirect_xy);
		m_bSortDirect_yx = new Button("Direct Y X");
		m_bSortDirect_yx.addActionListener(this);
		bp.add(m_bSortDirect_yx);
		m_bSort_xy_Repeat = new Button("|:sort row&col:|");
		m_bSort_xy_Repeat.addActionListener(this);
		bp.add(m_bSort_xy_Repeat);
		m_bSort_yx_Repeat = new Button("|:sort col&row:|");
		m_bSort_yx_Repeat.addActionListener(this);
		bp.add(m_bSort_yx_Repeat);	
		m_bSwapNeighbour = new Button("Swap Neigh");
		m_bSwapNeighbour.addActionListener(this);
		bp.add(m_bSwapNeighbour);
		m_bSwapNeighbourRepeat = new Button("|:Swap Neigh:|");
		m_bSwapNeighbourRepeat.addActionListener(this);
		bp.add(m_bSwapNeighbourRepeat);	
		m_bSwapBestPair = new Button("Swap Best");
		m_bSwapBestPair.addActionListener(this);
		bp.add(m_bSwapBestPair);
		m_bSwapBestPairRepeat = new Button("|:Swap Best:|");
		m_bSwapBestPairRepeat.addActionListener(this);
		bp.add(m_bSwapBestPairRepeat);	
		add(bp);
		
		//-- add even odd sort buttons.
		Panel eop = new Panel(new GridLayout(2, 4));
		m_bEvenX = new Button("Even X");
		m_bEvenX.addActionListener(this);
		eop.add(m_bEvenX);
		m_bEvenY = new Button("Even Y");
		m_bEvenY.addActionListener(this);
		eop.add(m_bEvenY);
		m_bOddX = new Button("Odd X");
		m_bOddX.addActionListener(this);
		eop.add(m_bOddX);
		m_bOddY = new Button("Odd Y");
		m_bOddY.addActionListener(this);
		eop.add(m_bOddY);
		m_bEvenOddRepeat = new Button("|:Even Odd:|");
		m_bEvenOddRepeat.addActionListener(this);
		eop.add(m_bEvenOddRepeat);
		add(eop);
			
		//-- add quality panel.
		Panel qp = new Panel(new GridLayout(1, 6));
		qp.add(new Label("Sum jx"));
		m_tQuality_jx = new TextField(12);
		m_tQuality_jx.setEditable(false);
		qp.add(m_tQuality_jx);
		qp.add(new Label("Sum iy"));
		m_tQuality_iy = new TextField(12);
		m_tQuality_iy.setEditable(false);
		qp.add(m_tQuality_iy);	
		qp.add(new Label("Total"));
		m_tTotalQuality = new TextField(12);
		m_tTotalQuality.setEditable(false);
		qp.add(m_tTotalQuality);	
		add(qp);	

		//-- add slider to select square number.
		m_sliderPanel = new PsPanel(new GridLayout(1, 1));
		add(m_sliderPanel);
		
		//-- add experiments.
		Panel qp2 = new Panel(new GridLayout(1, 3));
		m_bRandomPoints = new Button("Random Points");
		m_bRandomPoints.addActionListener(this);
		qp2.add(m_bRandomPoints);
		m_bKdTree = new Button("KD Tree");
		m_bKdTree.addActionListener(this);
		qp2.add(m_bKdTree);
		m_bNeighbourhood = new Button("Eval NN");
		m_bNeighbourhood.addActionListener(this);
		qp2.add(m_bNeighbourhood);
		m_bRun = new Button("Run Exp.");
		m_bRun.addActionListener(this);
		qp2.add(m_bRun);
		add(qp2);		
	}
	
	public String getNotice() {  
 	// The bracketed numbers in this text are the notice's own numbering and are not m_sortMode
 	// values; for example, "Swap Neigh" is [9] here but sets mode 4 below.
 	return PsConfig.getMessage(true, 54000, 
 	"Workshop to experiment 'neighbourhood grid' sorting on arbitrary 2D point configurations.\n" +
 	"Vertices are completed to a square number n\ufffd, the connectivity is set to a regular n by n quad grid. "+ 
 	"The sorting modes are: " +
 	"[1] All vertices sorted by x values to columns, "+
 	"[2] all vertices by y values to rows, "+
 	"[3] = sort all rows by x values, "+
 	"[4] = sort all columns by y values; "+
 	"[5] = [1]+[4], " +
 	"[6] = [2]+[3], " +
 	"[7] = repeat [2]+[3] until stable, " +
 	"[8] = repeat [4]+[3] until stable, " +
 	"[9] = swap neighbour pair with best 'Total' improvement, " +
 	"[10] = repeat [9] until stable, " +
 	"[11] = swap any pair with best 'Total' improvement, " +
 	"[12] = repeat [11] until stable." +
 	"\n[1] to [8] have good algorithmic complexity.");
	}
	
	/**
	* Return the preferred size of the dialog window.
	* @return preferred size of Dialog window.
	*/
	public Dimension getDialogSize() {
		return new Dimension(400,600);
	}
	
	/**
	* Set the parent Object and add the inspector for members.
	*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast requires the parent to be a PwSortXY; any other parent type throws
		// ClassCastException before the inspector is added.
		m_ws = (PwSortXY) parent;
		m_sliderPanel.add(m_ws.m_iLinearSize.newInspector("_IP")); 

	}

	/**
	* Perform button actions.
	*/
	public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();

		if (src == m_bInit) {
			// Maps the selected checkbox to init mode 0 for rows, 1 for columns and 2 for random.
			if (m_cInitByIndex_rows.getState())
				m_ws.m_initMode = 0;
			else if (m_cInitByIndex_columns.getState())
				m_ws.m_initMode = 1;
			else if (m_cInitByRandom.getState())
				m_ws.m_initMode = 2;
			// The matrix is rebuilt before setQuads so that the quads are built from the new
			// layout, and the element set is redrawn only after both steps.
			m_ws.initializeMatrix();
			m_ws.setQuads();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		}
						
		else if (src == m_bSortToColumns) {
			m_ws.m_sortMode = 0;
			m_ws.sort();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		}
		
		else if (src == m_bSortToRows) {
			m_ws.m_sortMode = 1;
			m_ws.sort();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		} 
				
		else if (src == m_bSortRowsByX) {
			m_ws.m_sortMode = 2;
			m_ws.sort();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		}
		
		else if (src == m_bSortColumnsByY) {
			m_ws.m_sortMode = 3;
			m_ws.sort();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		}
				
		else if (src == m_bSortDirect_xy) {
			// One press runs mode 0 and then mode 3, the same as "X to Columns" followed by
			// "Columns by Y", with a single redraw at the end.
			m_ws.m_sortMode = 0;
			m_ws.sort();
			m_ws.m_sortMode = 3;
			m_ws.sort();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		} 	
		
		else if (src == m_bSortDirect_yx) {
			// Runs mode 1 and then mode 2, the same as "Y to Rows" followed by "Rows by X".
			m_ws.m_sortMode = 1;
			m_ws.sort();
			m_ws.m_sortMode = 2;
			m_ws.sort();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		} 
			
		else if (src == m_bSwapNeighbour) {
			// The swap buttons use modes 4 and 5 for neighbour swaps and modes 8 and 9 for
			// best-pair swaps; the second of each pair is the repeating variant.
			m_ws.m_sortMode = 4;
			m_ws.sort();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		} 
		
		else if (src == m_bSwapNeighbourRepeat) {
			m_ws.m_sortMode = 5;
			m_ws.sort();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		} 
		
		else if (src == m_bSwapBestPair) {
			m_ws.m_sortMode = 8;
			m_ws.sort();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		} 
		
		else if (src == m_bSwapBestPairRepeat) {
			m_ws.m_sortMode = 9;
			m_ws.sort();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		} 
		
		else if (src == m_bSort_xy_Repeat) {
			// Modes 6 and 7 are the repeating row-and-column sorts; each is a single sort call,
			// with the repetition left to sort.
			m_ws.m_sortMode = 6;
			m_ws.sort();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		} 
		
		else if (src == m_bSort_yx_Repeat) {
			m_ws.m_sortMode = 7;
			m_ws.sort();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		} 
		
		else if (src == m_bEvenX) {
			// This path never sets m_sortMode. The grid is first forced to a square count and the
			// sort vectors are prepared; the evenOddSort arguments 0 to 3 select Even X, Even Y,
			// Odd X and Odd Y, and setQuads then rebuilds the connectivity from the result.
			m_ws.assureSquareNumber();
			m_ws.initializeSortVectors();
			m_ws.evenOddSort(0);
			m_ws.setQuads();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		}
		
		else if (src == m_bEvenY) {
			m_ws.assureSquareNumber();
			m_ws.initializeSortVectors();
			m_ws.evenOddSort(1);
			m_ws.setQuads();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		}
		
		else if (src == m_bOddX) {
			m_ws.assureSquareNumber();
			m_ws.initializeSortVectors();
			m_ws.evenOddSort(2);
			m_ws.setQuads();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		}
		
		else if (src == m_bOddY) {
			m_ws.assureSquareNumber();
			m_ws.initializeSortVectors();
			m_ws.evenOddSort(3);
			m_ws.setQuads();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		}
		
		else if (src == m_bEvenOddRepeat) {
			m_ws.assureSquareNumber();
			m_ws.initializeSortVectors();
			// Same preparation as the single even/odd steps, but it calls evenOddUntilStable in
			// place of one pass.
			m_ws.evenOddUntilStable();
			m_ws.setQuads();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		}
			
		else if (src == m_bRandomPoints) {
			// Only redraws and recomputes the quality; the matrix and quads are not rebuilt here.
			m_ws.randomPoints();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			showQuality();
		} 
		
		else if (src == m_bKdTree) {
			// The two evaluation buttons neither redraw the element set nor refresh the quality
			// fields.
			m_ws.evaluateKDTree();
		} 
		
		else if (src == m_bNeighbourhood) {
			m_ws.evaluateNeighbourhoodQuality();
		}
					
		else if (src == m_bRun) {
			// Chains a full setup: new points, a new matrix, quads and a redraw, then
			// square-number and sort-vector preparation before runExperiments; showQuality is not
			// called afterwards.
			m_ws.randomPoints();
			m_ws.initializeMatrix();
			m_ws.setQuads();
			m_ws.m_elementSet.update(m_ws.m_elementSet);
			m_ws.assureSquareNumber();
			m_ws.initializeSortVectors();
			m_ws.runExperiments();
		}
								
		else super.actionPerformed(event);
	}
		
	public void showQuality() {
		// computeQuality must run first so the three sums it leaves on the workshop are current
		// before they are copied into the fields as text.
		m_ws.computeQuality();
		m_tQuality_jx.setText(""+m_ws.m_sum_jx);
		m_tQuality_iy.setText(""+m_ws.m_sum_iy);
		m_tTotalQuality.setText(""+m_ws.m_sum_jx_iy);
	}
}
