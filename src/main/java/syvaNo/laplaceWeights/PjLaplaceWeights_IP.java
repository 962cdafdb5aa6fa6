/*
 * Builds the project panel that drives PjLaplaceWeights one step at a time. setParent must run
 * first: it casts the parent to PjLaplaceWeights, embeds the importer and parameter panels, and
 * creates one button per pipeline step under numbered subtitles. Every button reports to
 * actionPerformed, which compares the event source by identity and calls the matching compute
 * method on the project. The project itself checks whether the previous step has run.
 */
package syvaNo.laplaceWeights;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

public class PjLaplaceWeights_IP extends PjProject_IP implements ActionListener {
	
	// GLOBAL VARIABLES
	protected PjLaplaceWeights myProject;	// the parent project
	/**
	 * The one container for all controls; setParent creates it anew and adds it to this panel as
	 * its last step.
	 */
	protected PsPanel projectPanel;			// defines the panel in the project dialog
	
	// BUTTONS
	protected Button bGlobalKdTree;			// Button to create the global KdTree
	protected Button bPrintKdTree;			// Button to print the global KdTree to System.out
	protected Button bSingleNeighborhood;	// Button to compute the neighborhood of a single vertex and to mark it
	protected Button bNeighborhoods;		// Button to compute the neighborhoods of all vertices
	protected Button bLocalPCA;				// Button to compute the local PCA
	protected Button bLocalCoordinates;		// Button to compute the local Coordinates
	protected Button bLocalKdTrees;			// Button to compute the local KdTrees
	protected Button bLaplacians;			// Button to compute the Laplacians
	protected Button bLInftyNorm;			// Button to compute the LInfinity Norm
	protected Button bL2Norm;				// Button to compute the L2 Norm
	
	// Constructor
	public PjLaplaceWeights_IP() {
		addTitle("Laplace Weights from KdTrees");
		// init runs here only for this exact class, so a subclass constructor has to call it
		// itself.
		if(getClass() == PjLaplaceWeights_IP.class)
			init();
	}
	
	@Override
	public void init() {
		super.init();
	}
	
	@Override
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast fails with a ClassCastException if the panel is attached to any other project
		// type.
		this.myProject = (PjLaplaceWeights) parent;
		setTitle(this.myProject.getName());
		this.projectPanel = new PsPanel();
		// Embeds the importer's panel so that models are loaded from the same dialog that runs the
		// steps.
		this.projectPanel.add(this.myProject.m_import.getInfoPanel());
		this.projectPanel.addTitle("Weight Computation");
		this.projectPanel.addSubTitle("1. Global KdTree");
		this.bGlobalKdTree = new Button("Compute Global KdTree");
		this.bGlobalKdTree.addActionListener(this);
		this.projectPanel.add(this.bGlobalKdTree);
		
		// print kdTree to System.out
		Panel globalKdTreeSettings = new Panel();
		globalKdTreeSettings.setLayout( new GridLayout( 1, 2 ) );
		Label printLabel = new Label("Print Tree to Console");
		globalKdTreeSettings.add(printLabel);
		this.bPrintKdTree = new Button("Print");
		this.bPrintKdTree.addActionListener(this);
		globalKdTreeSettings.add(this.bPrintKdTree);
		this.projectPanel.add(globalKdTreeSettings);
		
		
		this.projectPanel.addSubTitle("2. Neighborhoods");
		// These panels belong to the project's own PuInteger and PuDouble fields, so edits change
		// the values the compute methods read.
		this.projectPanel.add(this.myProject.valence.getInfoPanel());
		this.projectPanel.add(this.myProject.influence.getInfoPanel());
		
		// single neighborhood test
		Panel neighborhoodTest = new Panel();
		neighborhoodTest.setLayout( new GridLayout( 1, 2 ) );
		Label singleNeighborhoodLabel = new Label("Highlight single Neighborhood");
		neighborhoodTest.add(singleNeighborhoodLabel);
		this.bSingleNeighborhood = new Button("Single Neighborhood");
		this.bSingleNeighborhood.addActionListener(this);
		neighborhoodTest.add(this.bSingleNeighborhood);
		this.projectPanel.add(neighborhoodTest);
		
		
		// global neighborhood test
		this.bNeighborhoods = new Button("Compute Neighborhoods");
		this.bNeighborhoods.addActionListener(this);
		this.projectPanel.add(this.bNeighborhoods);
		
		this.projectPanel.addSubTitle("3. Local PCA (optional)");
		this.bLocalPCA = new Button("Compute Local PCA");
		this.bLocalPCA.addActionListener(this);
		this.projectPanel.add(this.bLocalPCA);
		
		this.projectPanel.addSubTitle("4. Local Coordinates");
		this.bLocalCoordinates = new Button("Local Coordinates");
		this.bLocalCoordinates.addActionListener(this);
		this.projectPanel.add(this.bLocalCoordinates);
		
		this.projectPanel.addSubTitle("5. Local KdTrees");
		this.bLocalKdTrees = new Button("Compute Local KdTrees");
		this.bLocalKdTrees.addActionListener(this);
		this.projectPanel.add(this.bLocalKdTrees);
		
		this.projectPanel.addSubTitle("6. Laplacians");
		// The step size control sits with the Laplacian button because computeLaplacians is the
		// method that reads t.
		this.projectPanel.add(this.myProject.t.getInfoPanel());
		this.bLaplacians = new Button("Compute Laplacians");
		this.bLaplacians.addActionListener(this);
		this.projectPanel.add(this.bLaplacians);
		
		this.projectPanel.addSubTitle("7. Norms");
		this.bL2Norm = new Button("Compute L2 Norm");
		this.bL2Norm.addActionListener(this);
		this.projectPanel.add(this.bL2Norm);
		this.bLInftyNorm = new Button("Compute LInfinity Norm");
		this.bLInftyNorm.addActionListener(this);
		this.projectPanel.add(this.bLInftyNorm);
		
		add(this.projectPanel);
	}
	
	@Override
	public boolean update(Object event) {
		// Without a parent the panels were never built, so the update is refused with a warning.
		if(this.myProject == null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}
		return super.update(event);
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// Clicks that arrive before setParent are ignored instead of dereferencing a null project.
		if(this.myProject == null)
			return;
		Object source = event.getSource();
		if(source == this.bGlobalKdTree)
			this.myProject.computeGlobalKdTree();
		else if(source == this.bPrintKdTree) {
			// The null check happens here because printing the tree goes straight to the KdTree,
			// with no guarded method on the project.
			if(this.myProject.globalKdTree == null)
				System.out.println("Cannot print KdTree - have to compute global KdTree first.");
			else
				this.myProject.globalKdTree.printTree();
		}
		else if(source == this.bSingleNeighborhood)
			this.myProject.computeSingleNeighborhood();
		else if(source == this.bNeighborhoods)
			this.myProject.computeNeighborhoods();
		else if(source == this.bLocalPCA)
			this.myProject.computePrincipalComponents();
		else if(source == this.bLocalCoordinates)
			this.myProject.computeLocalCoordinates();
		else if(source == this.bLocalKdTrees)
			this.myProject.computeLocalKdTrees();
		else if(source == this.bLaplacians)
			this.myProject.computeLaplacians();
		else if(source == this.bL2Norm)
			this.myProject.computeL2Norm();
		else if(source == this.bLInftyNorm)
			this.myProject.computeLInftyNorm();
	}
}
