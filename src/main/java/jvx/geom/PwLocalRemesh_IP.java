/*
 * Builds the dialog for PwLocalRemesh and feeds its choices to the workshop. Nine radio buttons in
 * one group pick the editing mode: five act on selected elements and four on selected vertices.
 * The whole layout is built in the constructor, and setParent binds the workshop that every
 * listener uses. An "Apply automatically" toggle switches the workshop to react to geometry
 * updates and greys out the Apply button, which otherwise runs the chosen edit on demand.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwLocalRemesh_IP extends PjWorkshop_IP implements ActionListener, ItemListener

{

    /**
     * Stays null until setParent, and both listener methods dereference it.
     */
    protected PwLocalRemesh m_ws;

    private Button m_bApply;
    private Checkbox m_cListenToGeometry;


    // checkboxes to choose editing operation

    private Checkbox m_cFlipEdge;
    private Checkbox m_cCollapseEdge;
    private Checkbox m_cRemoveEdge;
    private Checkbox m_SplitCentral;
    private Checkbox m_cFlipElement;
    private Checkbox m_cRotateStar;
    private Checkbox m_cSplitElement;
    private Checkbox m_cRemoveVertexFillStar;
    private Checkbox m_cIdentifyMarkedVertices;
	
public PwLocalRemesh_IP() 
    {
	setTitle(PsConfig.getMessage(true, 54000, "Local Mesh Editing"));
	// One group spans both panels, so exactly one mode is active at a time, whether it is an
	// element or a vertex operation.
	CheckboxGroup cbg = new CheckboxGroup();

	// The 3x2 grid holds the five element operations, and the 2x2 grid holds the four vertex
	// operations.
	Panel cbPanelE = new Panel(new GridLayout( 3,2));
	Panel cbPanelV = new Panel(new GridLayout( 2,2));


	m_cFlipEdge = new Checkbox( "Flip Edge", true, cbg);
	m_cFlipEdge.addItemListener(this);
	cbPanelE.add(m_cFlipEdge);
	m_cCollapseEdge = new Checkbox( "Collapse Edge", false, cbg);
	m_cCollapseEdge.addItemListener(this);
	cbPanelE.add(m_cCollapseEdge);
	m_cRemoveEdge = new Checkbox( "Remove Edge", false, cbg);
	m_cRemoveEdge.addItemListener(this);
	cbPanelE.add(m_cRemoveEdge);
	m_SplitCentral = new Checkbox("Central Split Element", false, cbg);
	m_SplitCentral.addItemListener(this);
	cbPanelE.add(m_SplitCentral);
	m_cFlipElement = new Checkbox( "Flip Element Orientation", false, cbg); 
	m_cFlipElement.addItemListener(this); 
	cbPanelE.add(m_cFlipElement);


	m_cRotateStar = new Checkbox( "Rotate Vertex Star", false, cbg); 
	m_cRotateStar.addItemListener(this); 
	cbPanelV.add(m_cRotateStar);
	m_cSplitElement = new Checkbox( "Split Element", false, cbg); 
	m_cSplitElement.addItemListener(this); 
	cbPanelV.add(m_cSplitElement);
	m_cRemoveVertexFillStar = new Checkbox("Remove Vertex Fill Star", false, cbg);
	m_cRemoveVertexFillStar.addItemListener(this);
	cbPanelV.add(m_cRemoveVertexFillStar);
	m_cIdentifyMarkedVertices = new Checkbox("Identify Marked Vertices", false, cbg);
	m_cIdentifyMarkedVertices.addItemListener(this);
	cbPanelV.add(m_cIdentifyMarkedVertices);



	// The labels tell the user which key to hold for selecting: n for elements, m for vertices.
	add( new Label("Select Elements (n)"));
	add( cbPanelE);
	add( new Label("Select Vertices (m)"));
	add( cbPanelV);
	addLine( 1);



	Panel applyPanel = new Panel( new GridLayout(1,2));

	// so that the modification can be done
	// automatically when the geometry is updated
	m_cListenToGeometry = new Checkbox( "Apply automatically", false);
	m_cListenToGeometry.addItemListener(this);
	applyPanel.add(m_cListenToGeometry);


	// apply button
	m_bApply = new Button( "Apply");
	m_bApply.addActionListener(this);
	Panel bp = new Panel( new FlowLayout());
	bp.add( m_bApply);
	applyPanel.add(bp);

	add(applyPanel);

	// Same guard as in the workshop: init runs here only for this exact class, and init only
	// delegates to the superclass.
	if (getClass() == PwLocalRemesh_IP.class) {
		init();
	}
    }

    public void init() 
    {
	super.init();
    }


    public String getNotice()
    {
	return PsConfig.getMessage(true, 54000, "Workshop for local connectivity modifications on a mesh. The several modification methods will be applied to locations indicated by selected vertices or elements in the mesh.");
    }

    public void setParent(PsUpdateIf parent)
    {
	super.setParent(parent);
	
	// cast parent into your workshop type and
	// store it into m_ws
	m_ws = (PwLocalRemesh)parent;
    }



    /**
     * Checkbox listener method.
     * @param event the item event.
     */
    public void itemStateChanged( ItemEvent event) {
	Object source = event.getSource();

	// This toggle is not part of the mode group, so it is handled on its own before the mode
	// chain.
	if ( source == m_cListenToGeometry) {
	    m_ws.listenToGeometryUpdates(m_cListenToGeometry.getState());
	    // Apply is disabled while auto-apply is on, because every geometry update already
	    // remeshes.
	    m_bApply.setEnabled(!m_cListenToGeometry.getState());
	    if (m_cListenToGeometry.getState()){
		// Applies once at the moment auto-apply is switched on; unlike Apply, this path sends no
		// update of the element set.
		m_ws.applyRemeshing();
	    }
	} 
	// Each mode box only passes its constant to setCurrentMode; nothing is applied until Apply is
	// pressed or the geometry updates with auto-apply on.
	if (source == m_cFlipEdge){
	    m_ws.setCurrentMode(PwLocalRemesh.FLIP_EDGE);
	} else if (source == m_cCollapseEdge){
	    m_ws.setCurrentMode(PwLocalRemesh.COLLAPSE_EDGE);
	} else if (source == m_cRemoveEdge) {
	    m_ws.setCurrentMode(PwLocalRemesh.REMOVE_EDGE);
	}
	else if (source == m_SplitCentral){
	    m_ws.setCurrentMode(PwLocalRemesh.SPLIT_CENTRAL);
	}
	else if (source == m_cFlipElement){
	    m_ws.setCurrentMode(PwLocalRemesh.FLIP_ELEMENT);
	}
	else if (source == m_cRotateStar){
	    m_ws.setCurrentMode(PwLocalRemesh.ROTATE_STAR);
	}
	else if (source == m_cSplitElement){
	    m_ws.setCurrentMode(PwLocalRemesh.SPLIT_ELEMENT);
	}
	else if (source == m_cRemoveVertexFillStar){
	    m_ws.setCurrentMode(PwLocalRemesh.REMOVE_VERTEX_FILL_STAR);
	}
	else if (source == m_cIdentifyMarkedVertices){
	    m_ws.setCurrentMode(PwLocalRemesh.IDENTIFY_MARKED_VERTICES);
	}	    
    }

    /**
     * Action method.
     * @param event the action event.
     */
    public void actionPerformed( ActionEvent event) {
	Object source = event.getSource();
	if (source == m_bApply) {
	    m_ws.applyRemeshing();
	    // Broadcasts the change so that views redraw. Apply is only enabled while the workshop is
	    // not listening, so this update does not start a second remeshing.
	    m_ws.m_elementSet.update(m_ws.m_elementSet);
	}
	else
	    super.actionPerformed( event);
    }

}
