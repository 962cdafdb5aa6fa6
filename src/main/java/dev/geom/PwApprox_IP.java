/*
 * Builds the AWT control panel for a PwApprox workshop and routes user input back into it.
 * setParent must run first: it casts the parent to PwApprox, creates every widget and registers
 * this panel as the listener for each one. Button presses call workshop methods and then refresh
 * its geometry. Checkbox and text events write straight into workshop fields. update pulls the
 * loop counters back from the workshop and resets the partition button once the workshop reports
 * it has stopped; m_bStartOrStop carries the start/stop state between these paths.
 */
package dev.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
* Interactive panel for class PwApprox.
*/

public class PwApprox_IP extends PjWorkshop_IP implements ActionListener, TextListener, ItemListener {
	
	/**
	 * Workshop being controlled, assigned by the cast in setParent; until then it is null and
	 * update only reports a missing parent.
	 */
	protected PwApprox m_ws;

	protected TextField m_tCurrLoop;
	protected TextField m_tNumLoops;
	protected Button 	m_bPartition;
	/**
	 * True means the next press of m_bPartition starts a computation and false means it stops one;
	 * flipped on each press and when update sees the workshop has stopped.
	 */
	private boolean 		m_bStartOrStop;
	/**
	 * Background of the partition button captured before it is ever turned red, so stop and update
	 * can restore it.
	 */
	private Color 			m_cButtonColor;
	protected Button 	m_bComputeModel;
	protected Button 	m_bSplitPatch;
	protected Button 	m_bJoinPatches;
	protected Button 	m_bInitialPatches;
	
	protected Checkbox	m_cOptimizeNumProxies;
	protected Checkbox	m_cAddProxiesBySelection;
	
	protected Checkbox	m_cPatchesByNormals;
	protected Checkbox	m_cPatchesByCurvature;
	protected Checkbox	m_cPatchesByLogCurvature;
	protected Checkbox	m_cPrincipalComponentAnalysis;
	protected Checkbox	m_cColorByCurvature;
	protected Checkbox  m_cKeepSign;
	
	protected Button 	m_bSmoothPatches;
	
	protected Checkbox	m_cShowPlanes;
	protected Checkbox  m_cComputeDunnIndex;
	
	/**
	 * When false, the curvature checkboxes and curvature panel are never created, so those fields
	 * stay null and their branches in itemStateChanged never match a real event source.
	 */
	private static boolean m_bExperimentalVersion = false;
	/**
	 * When false, the split, join and initial buttons stay null, so their actionPerformed branches
	 * are unreachable.
	 */
	private static boolean m_bJoinSplitInitialButton = false;
    public PwApprox_IP(){
        setTitle(PsConfig.getMessage(true, 54000, "Variational Shape Approximation"));
        // Runs init here only for an exact PwApprox_IP; for a subclass the check fails and this
        // constructor does not call init.
        if(getClass() == PwApprox_IP.class)
            init();
	}
	
	public void init(){
		super.init();
	}
	
	public void setParent(PsUpdateIf parent){
		super.setParent(parent);
		// Throws ClassCastException if the parent is not a PwApprox; every later widget reads
		// workshop parameters through this field.
		m_ws = (PwApprox)parent;
		
		// direct manipulation of loop parameters
		Panel pLoop = new Panel(new GridLayout(1,2));
		m_tCurrLoop = new TextField(8);
		// Read-only display of the current loop, filled only by update.
		m_tCurrLoop.setEditable(false);
		pLoop.add(m_tCurrLoop);
		m_tNumLoops = new TextField(8);
		// Edits here reach the workshop through textValueChanged, keystroke by keystroke.
		m_tNumLoops.addTextListener(this);
        pLoop.add(m_tNumLoops);
        addLabelComponent(PsConfig.getMessage(54264), pLoop);

		// inspection of number of proxies parameter
		add(m_ws.m_numProxies.newInspector("_IP"));
        
		// joining and splitting buttons
       
        if(m_bJoinSplitInitialButton){
        	Panel pButtons = new Panel();
        
        	m_bSplitPatch = new Button(PsConfig.getMessage(true, 54000, "Split Patch"));
        	m_bSplitPatch.addActionListener(this);
        	pButtons.add(m_bSplitPatch);

        	m_bJoinPatches = new Button(PsConfig.getMessage(true, 54000, "Join Patches") );
        	m_bJoinPatches.addActionListener(this);
        	pButtons.add(m_bJoinPatches);

        	m_bInitialPatches = new Button(PsConfig.getMessage(true, 54000, "Initial Patches") );
        	m_bInitialPatches.addActionListener(this);
        	pButtons.add(m_bInitialPatches);
        	
        	add(pButtons);
       	
        }
        
        
        Panel pProxy = new Panel();
       
        m_cOptimizeNumProxies = new Checkbox(PsConfig.getMessage(true, 54000, "Optimize  Number of Proxies"), false);
        m_cOptimizeNumProxies.addItemListener(this);
        pProxy.add(m_cOptimizeNumProxies);
		
        m_cAddProxiesBySelection = new Checkbox(PsConfig.getMessage(true, 54000, "Add Proxies by Hand"), false);
        m_cAddProxiesBySelection.addItemListener(this);
        pProxy.add(m_cAddProxiesBySelection);
        
        m_cShowPlanes=new Checkbox(PsConfig.getMessage(true, 54000, "Show Planes"), false);
        m_cShowPlanes.addItemListener(this);
        pProxy.add(m_cShowPlanes);
        
        add(pProxy);
        
        Panel pSegmentation = new Panel();
        // Grouping makes the measure checkboxes mutually exclusive, so exactly one measure is
        // chosen at a time; element normals starts selected.
        CheckboxGroup segGroup = new CheckboxGroup();
        
        m_cPatchesByNormals = new Checkbox("Element Normals", segGroup, true);
        m_cPatchesByNormals.addItemListener(this);
        pSegmentation.add(m_cPatchesByNormals);
        
        m_cPrincipalComponentAnalysis = new Checkbox("PCA", segGroup, false);
        m_cPrincipalComponentAnalysis.addItemListener(this);
        pSegmentation.add(m_cPrincipalComponentAnalysis);
        
        if(m_bExperimentalVersion){
            m_cPatchesByCurvature = new Checkbox("Max Curvature", segGroup, false);
            m_cPatchesByCurvature.addItemListener(this);
        	pSegmentation.add(m_cPatchesByCurvature);
        
	        m_cPatchesByLogCurvature = new Checkbox("Log Max Curvature", segGroup, false);
	        m_cPatchesByLogCurvature.addItemListener(this);
	        pSegmentation.add(m_cPatchesByLogCurvature);
        }
        
        // Not part of segGroup, so it toggles independently of the measure choice.
        m_cComputeDunnIndex = new Checkbox("Compute Dunn Index",false);
        m_cComputeDunnIndex.addItemListener(this);
        pSegmentation.add(m_cComputeDunnIndex);
        add(pSegmentation);
        
        
        if(m_bExperimentalVersion){
        	Panel pCurvature = new Panel();
        	m_cColorByCurvature = new Checkbox("Color by Curvature", false);
        	m_cColorByCurvature.addItemListener(this);
        	pCurvature.add(m_cColorByCurvature);
        	
        	
        	m_cKeepSign = new Checkbox("Keep Signs", false);
        	m_cKeepSign.addItemListener(this);
        	pCurvature.add(m_cKeepSign);
        	
        	add(pCurvature);
        }
        
        // inspect some parameters for partitioning algorithm
        add(m_ws.m_splitValue.newInspector("_IP"));
        add(m_ws.m_joinValue.newInspector("_IP"));
        
        Panel p0 = new Panel();
		m_bPartition = new Button(PsConfig.getMessage(true, 54000, "Compute Partition"));
		m_bPartition.addActionListener(this);
		p0.add(m_bPartition);

		// Panel starts in the idle state, matching the "Compute Partition" label set just above.
		m_bStartOrStop = true;
		m_cButtonColor = m_bPartition.getBackground();
		
		add(p0);
		addLine(1);
		
		
		Panel p3 = new Panel(new GridLayout(1,1) );
		// Created here but placed in p2 after p3, so the Dijkstra distance inspector sits above
		// this button.
		m_bSmoothPatches = new Button("Smooth Patch Boundaries");
		m_bSmoothPatches.addActionListener(this);
		
		p3.add(m_ws.m_dijkstraDistanceValue.newInspector("_IP"));
		add(p3);
		
		Panel p2 = new Panel();
		p2.add(m_bSmoothPatches);
		add(p2);
		addLine(1);
		// set maximum angle curved polygons
		add(m_ws.m_curvedPolygonsThreshold.newInspector("_IP"));
		
		Panel pComp = new Panel();
		m_bComputeModel = new Button("Compute Model");
		m_bComputeModel.addActionListener(this);
		pComp.add(m_bComputeModel);
		add(pComp);
        
		// Fills both loop text fields with the workshop's current values before the layout is
		// validated.
		update(m_ws);
        validate();
	}
	
	public boolean update(Object event){
		if(m_ws == null) {
			PsDebug.notify("missing parent");
			return true;
		}
		if(event == m_ws){


			setText(m_tCurrLoop, String.valueOf(m_ws.m_currLoop));
			setText(m_tNumLoops, String.valueOf(m_ws.m_maxNumLoops));
			// reset the partition button once the computation has stopped
			if(m_ws.m_bStopped && !m_bStartOrStop){
				m_bPartition.setLabel(PsConfig.getMessage(true,54000, "Compute Partition"));
				m_bPartition.setBackground(m_cButtonColor);
				m_bStartOrStop = !m_bStartOrStop;
			}
			return true;
		}
		return super.update(event);
	}
	
	/** 
	 * Query size of module panel.
	 */
	public Dimension getDialogSize(){
		// Taller dialog leaves room for the extra curvature checkboxes and curvature panel.
		if(m_bExperimentalVersion)
			return new Dimension(450,600);
		return new Dimension(450,480);
	}
	
	/**
	 * Get a descriptive notice about workshop.
	 */
	public String getNotice(){
		return PsConfig.getMessage(true, 54000, "Variational Shape Approximation," +
				" Reduce the number of mesh elements of a surface using the concept of geometric proxies and also" +
				" maintain the geometric fidelity for subsequent geometry processing. Number of proxies are " +
				"target number of elements in the resulting surface.");
	}
	
	     public void actionPerformed(ActionEvent event){
       Object source = event.getSource();
       if (source == m_bPartition){
       	// First press: the flag is true, so the button turns red and the workshop starts; second
       	// press: the flag is false, so the label and color are restored and the workshop stops.
       	if(m_bStartOrStop){
	       		m_bPartition.setLabel(PsConfig.getMessage(54018));
	       		m_bPartition.setBackground(Color.red);
	       		m_ws.start();
	       		
        	}
        else{
        		m_bPartition.setLabel(PsConfig.getMessage(true, 54000, "Compute Partition"));
	       		m_bPartition.setBackground(m_cButtonColor);
	       		m_ws.stop();

        }
       	// Toggled after either branch so the next press takes the other action.
       	m_bStartOrStop = !m_bStartOrStop;

       }
       else if (source == m_bSplitPatch){
    	   m_ws.splitBadPatches();
    	   // Geometry is updated after each partition change so the display shows the new patches.
    	   m_ws.m_geom.update(m_ws.m_geom);
       }
       else if (source == m_bJoinPatches){
    	  m_ws.joinProxies();
    	  m_ws.m_geom.update(m_ws.m_geom);
       }
       else if (source == m_bInitialPatches){
    	  m_ws.initialPartition();
    	  m_ws.m_geom.update(m_ws.m_geom);
       }
       else if (source == m_bComputeModel){
    	  // Unlike the other buttons, no geometry update is issued here.
    	  m_ws.computeModel();
       }
       else if (source == m_bSmoothPatches) {
    	   m_ws.smoothPatches();
           m_ws.m_geom.update(m_ws.m_geom);
       }
       else
       		super.actionPerformed(event);

     }
     
     public void textValueChanged(TextEvent event){
     	 Object source = event.getSource();
       if (source == m_tNumLoops){
       		try {
       			// Surrounding spaces are trimmed, so "12 " sets 12; empty or partial text such as
       			// "1a" throws and is skipped, so the last valid count stays in the workshop.
       			m_ws.m_maxNumLoops = Integer.parseInt(m_tNumLoops.getText().trim());
       		} catch (NumberFormatException e) {
       			// ignore incomplete or invalid input while typing
       		}
       }
     }
     
     public void itemStateChanged(ItemEvent event){
    	  Object source = event.getSource();
    	  if (source == m_cOptimizeNumProxies){
    		  // The join and split inspectors are enabled only while proxy-count optimisation is
    		  // on, so those thresholds can be edited only when they are used.
    		  m_ws.m_bOptimizeNumProxies = m_cOptimizeNumProxies.getState();
    		  m_ws.m_joinValue.setEnabled(m_cOptimizeNumProxies.getState());
    		  m_ws.m_splitValue.setEnabled(m_cOptimizeNumProxies.getState());
    	  }
    	  else if (source == m_cAddProxiesBySelection){
    		  m_ws.m_bAddProxiesBySelection = m_cAddProxiesBySelection .getState();
    	  }
    	  else if (source == m_cPatchesByNormals){
    		  // Measure codes map to the radio choices: normals 0, max curvature 1, log max
    		  // curvature 2, PCA 3.
    		  m_ws.setMeasure(0);
    	  }
    	  else if (source == m_cPrincipalComponentAnalysis){
    		  m_ws.setMeasure(3);
    	  }
    	  else if (source == m_cPatchesByCurvature){
    		  m_ws.setMeasure(1);
    	  }
    	  else if (source == m_cPatchesByLogCurvature){
    		  m_ws.setMeasure(2);
    	  }
    	  else if (source == m_cColorByCurvature){
    		  m_ws.m_bColorByPatchCurvature = m_cColorByCurvature.getState();
    	  }
    	  else if (source == m_cKeepSign){
    		  m_ws.m_bKeepSign = m_cKeepSign.getState();
    	  }
    	  else if (source == m_cShowPlanes){
    		  // Passes the checkbox state to the workshop's plane display instead of storing it in
    		  // a field.
    		  m_ws.showPlaneGeometry(m_cShowPlanes.getState());
    	  }
    	  else if (source == m_cComputeDunnIndex){
    		  m_ws.m_bComputeDunnIndex=m_cComputeDunnIndex.getState();
    	  }
    	  
    	  
     }
     
}
