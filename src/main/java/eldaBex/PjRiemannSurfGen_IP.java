package eldaBex;

import eldaBex.branchgraph.PgBranchCut;
import eldaBex.branchgraph.PgBranchGraph;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * Interactive panel of the Riemann surface generation.
 * <p> The following steps in order has to be performed:</p>
 * <ol>
 *  <li>Insert branch cuts (with the help of the dialog)</li>
 *  <li>Compute model</li>
 * </ol>
 */
public class PjRiemannSurfGen_IP extends PjProject_IP implements ActionListener, WindowListener {
	/** main plugin for the module we cast our parent to.
	 * So we can access the result and the input data */
	PjRiemannSurfGen m_pjRiemannGen;
	
	/** The graph holding the branch cuts */
	PgBranchGraph m_branchGraph;
	
	/**
	 * Dialog which we opens to add a new branchcut
	 */
	PsAddBranchCutDlg m_dlgAddBranchCut;
	
	/**
	 * GUI elements 
	 */
	List m_awtlBranchCuts;
	
	/**
	 * Buttons
	 */
	Button m_bAddBranchCut, m_bComputeModel, m_bReset;

	/**
	 * Constructor of the interactive plugin part of the Riemann surface generation.
	 */
	public PjRiemannSurfGen_IP() {
		// init runs here only when this exact class is instantiated, so a subclass constructor can
		// call init itself without it running twice.
		if (getClass() == PjRiemannSurfGen_IP.class)
			init();
	}

	@Override
	public void init() {
		super.init();
		addTitle("Riemann Surface Generation");

		// List of branch cuts
		PsPanel pList = new PsPanel(new GridLayout(2, 1));
		pList.addTitle("Branch Cuts");
		m_awtlBranchCuts = new List();
		pList.add(m_awtlBranchCuts);
		this.add(pList);

		// Buttons to insert new BranchCuts and to compute the model
		PsPanel pButtons = new PsPanel(new FlowLayout(FlowLayout.CENTER));

		m_bAddBranchCut = new Button("Add new Branch Cut");
		m_bAddBranchCut.addActionListener(this);
		pButtons.add(m_bAddBranchCut);

		m_bComputeModel = new Button("Compute Model");
		m_bComputeModel.addActionListener(this);
		m_bComputeModel.setEnabled(false);
		pButtons.add(m_bComputeModel);

		m_bReset = new Button("Reset");
		m_bReset.addActionListener(this);
		pButtons.add(m_bReset);

		this.add(pButtons);
	}

	/**
	 * Initialization which can be done after we have a parent.
	 */
	@Override
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PjRiemannSurfGen; any other parent throws ClassCastException. The
		// graph is built here because m_baseGeom is only reachable through the parent.
		m_pjRiemannGen = (PjRiemannSurfGen) parent;
		// Create a new branch graph for the geometry
		m_branchGraph = new PgBranchGraph(m_pjRiemannGen.m_baseGeom);
	}

	/**
	 * AWT interface for local widgets. Checks for events from any button.
	 * 
	 * @param event AWT ActionEvent to be handled.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {	
		Object o = event.getSource();
		if (o == m_bAddBranchCut) {
			// open a dialog
			m_dlgAddBranchCut = new PsAddBranchCutDlg(null, "Add Branch Cut",
					false, m_pjRiemannGen.m_baseGeom);
			
			// Add this as windowListener, because it contains the logic 
			// what happen when the dialog is closed
			m_dlgAddBranchCut.addWindowListener(this);
			m_dlgAddBranchCut.setParent(m_pjRiemannGen);
			// The dialog is non-modal, so this returns at once. The chosen cut is read later in
			// windowClosed.
			m_dlgAddBranchCut.setVisible(true);
			return;
		}
		
		if (o == m_bComputeModel) {
			// disable buttons
			m_bAddBranchCut.setEnabled(false);
			m_bComputeModel.setEnabled(false);
			
			// Both buttons stay disabled after computing. Reset re-enables adding, and Compute
			// returns only after the next branch cut confirmed in windowClosed.
			m_pjRiemannGen.computeModel();
			return;
		}
		
		if(o == m_bReset) {
			// enable add button
			m_bAddBranchCut.setEnabled(true);
			
			// new branch graph
			m_branchGraph = new PgBranchGraph(m_pjRiemannGen.m_baseGeom);
			
			// clear list
			m_awtlBranchCuts.removeAll();
			
			// reset the main project
			m_pjRiemannGen.reset();
		}
	}

	@Override
	public void windowActivated(WindowEvent e) {}
	@Override
	public void windowClosed(WindowEvent e) {
		System.out.println("Window Closed");
		// Reads the dialog that sent this event. User action values other than 4 and 1 fall
		// through without any effect.
		PsAddBranchCutDlg dlg = (PsAddBranchCutDlg) e.getWindow();
		int userAction = dlg.getUserAction();
		
		switch (userAction) {
			/* If OK was pressed then the resulting branchcut is returned
			 * and we add it to the graph */
			case 4 : {
				// getBranchCut throws NumberFormatException if any text field holds no integer;
				// the exception is not caught here.
				PgBranchCut bc = dlg.getBranchCut();
				
				if(bc != null) {					
					int bpStartVertex = bc.getBpStartVertex();
					int bpStartType = bc.getBPStartShift();
					int bpStartBasis = bc.getBpStartBasis();
					// add the branchcut somehow to the branchgraph
					int startBPInd = m_branchGraph.addNode(
								bpStartVertex, bpStartType, bpStartBasis);
					
					int bpEndVertex = bc.getBpEndVertex();
					int bpEndType = bc.getBpEndShift();
					int bpEndBasis = bc.getBpEndBasis();
					// addNode returns the node index that addEdge connects below.
					int endBPInd = m_branchGraph.addNode(
							bpEndVertex, bpEndType, bpEndBasis);
					
					// Splitting vector might be zero or one.
					// Also verticesclass are currently ignored
					m_branchGraph.addEdge(startBPInd, endBPInd, bc.getVertices(), 0, 0);
					
					// add the branchcut as entry in our GUI list
					String entry = bpStartVertex + " (" + bpStartType + "/" + bpStartBasis + ")" +
							" ---> " +
							bpEndVertex + " (" + bpEndType + "/" + bpEndBasis + ")"; 
					
					// Example entry for start vertex 12 (shift 1, basis 0) and end vertex 40
					// (shift -1, basis 0): "12 (1/0) ---> 40 (-1/0)". The same graph object is
					// handed to the parent after every cut, so it holds all cuts added since the
					// last reset.
					m_awtlBranchCuts.add(entry);
					
					// notify our parent for the branchgraph
					m_pjRiemannGen.setBranchGraph(m_branchGraph);
				} else {
					System.out.println("BranchCut not correct.");
				}
				
				System.out.println("OK Pressed");
				
				// Enable the compute model button
				if (bc != null)
					m_bComputeModel.setEnabled(true);
				break;
			}
			/* If Cancel is Pressed nothing will be done */
			case 1 : {
				System.out.println("Cancel pressed"); 
				// We don't enable the "Compute button"; so nothing to do here 
				break;
			}
		}
	}
	@Override
	public void windowClosing(WindowEvent e) {}
	@Override
	public void windowDeactivated(WindowEvent e) {}
	@Override
	public void windowDeiconified(WindowEvent e) {}
	@Override
	public void windowIconified(WindowEvent e) {}
	@Override
	public void windowOpened(WindowEvent e) {}
}
