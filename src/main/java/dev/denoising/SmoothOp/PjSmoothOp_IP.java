/*
 * Builds the control panel for the smoothing project and turns button clicks into calls on that
 * project. The constructor creates and wires ten buttons, init lays them out with empty grid
 * panels, and setParent fills those panels with inspectors for the project's parameters. setParent
 * must follow init, because the panels it fills are created there. Until setParent runs, update
 * refuses events.
 */
package dev.denoising.SmoothOp;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

import jvx.project.PjWorkshop_IP;

public class PjSmoothOp_IP extends PjProject_IP implements ActionListener {

    private static final long serialVersionUID = 1L;
    /**
     * Assigned only in setParent, so a null value means no parent has been attached yet.
     */
    protected	PjSmoothOp			m_pjtest;
    protected	PjWorkshop_IP		m_infoPanel;
    protected	Button 				m_BilFil;
    protected 	Button				m_BilNormFil;
    protected 	Button				m_metricLaplacian;
    protected 	Button				m_diffCoSmooth;
    protected 	Button				m_L0;
    protected 	Button				m_Amcf;
    protected 	Button				m_regAmcf;
    protected 	Button				m_regBilNorm;
    protected 	Button				m_flipMod;
    protected	Button				m_meshQuality;
    /**
     * The four panels are created in init and receive their inspectors in setParent.
     */
    private		PsPanel				m_sliderPanel;
    private		PsPanel				m_L0Panel;
    private		PsPanel				m_amcfPanel;
    private		PsPanel				m_BilNormPanel;
    
    public PjSmoothOp_IP() {
	super();
     
	addTitle("Reconstruction" );

    m_BilFil 		= new Button("Bilateral Filter");
    m_BilFil.addActionListener(this);
    m_BilNormFil    = new Button("Bilateral Normal Filter");
    m_BilNormFil.addActionListener(this);
    m_regBilNorm    = new Button ("Reg Bil Normal");
    m_regBilNorm.addActionListener(this);
    m_metricLaplacian = new Button ("Metric Laplacian" );
    m_metricLaplacian.addActionListener(this);
    m_L0 			= new Button(" L0 Smoothing ");
    m_L0.addActionListener(this);
    m_Amcf          = new Button(" AMCF ");
    m_Amcf.addActionListener(this);
    m_regAmcf		= new Button(" Reg AMCF ");
    m_regAmcf.addActionListener(this);
    m_flipMod       = new Button ("Flip Modification");
    m_flipMod.addActionListener(this);
    m_diffCoSmooth  = new Button (" Diff Co Smooth");
    m_diffCoSmooth.addActionListener(this);
    m_meshQuality		= new Button(" Mesh Quality");
    m_meshQuality.addActionListener(this);
	// Only the exact class runs init here, so a subclass can finish its own setup and call init
	// itself without laying the panel out twice.
	if (getClass() == PjSmoothOp_IP.class)
	    init();
    }
    public void init() {
	super.init();

	// Components show in the order they are added, so each panel sits directly under the button
	// whose parameters it holds.
	add(m_regBilNorm);
	m_BilNormPanel	= new PsPanel(new GridLayout(1, 1));
	add(m_BilNormPanel);
	add(m_BilFil);
	add(m_BilNormFil);
	add(m_metricLaplacian);
	add(m_L0);
	m_L0Panel		= new PsPanel(new GridLayout(1, 1));
	add(m_L0Panel);	
	add(m_Amcf);
	// Two rows, one for each of the two inspectors added in setParent; the slider panel below gets
	// three rows for its three.
	m_amcfPanel		= new PsPanel(new GridLayout(2, 1));
	add(m_amcfPanel);
	add(m_regAmcf);
	m_sliderPanel	= new PsPanel(new GridLayout(3, 1));
	add(m_sliderPanel);
	add(m_flipMod);
	add(m_diffCoSmooth);
	add(m_meshQuality);
    }

    public void setParent( PsUpdateIf parent ) {
	super.setParent(parent);
	// Throws a ClassCastException if the attached project is not a PjSmoothOp.
	m_pjtest = (PjSmoothOp) m_project;
	setTitle("Smoothing Operation");
	PsPanel pLoad = m_pjtest.m_import.getInfoPanel();
	// Added after every init component, so the import panel appears below all the buttons.
	add(pLoad);
	m_sliderPanel.add(m_pjtest.m_featureDetect.newInspector("_IP"));
	m_sliderPanel.add(m_pjtest.m_stepWidth.newInspector("_IP"));
    m_BilNormPanel.add(m_pjtest.m_normVar.newInspector("_IP"));
    m_L0Panel.add(m_pjtest.m_color.newInspector("_IP"));
    // The iteration-count inspector goes straight onto this panel rather than into a grid, so it
    // follows the import panel.
    add(m_pjtest.m_noItera.newInspector("_IP"));
    // Feature detection and step width each get a second inspector here, so the AMCF and Reg AMCF
    // groups both show sliders for the same two parameters.
    m_amcfPanel.add(m_pjtest.m_featureDetect.newInspector("_IP"));
    m_amcfPanel.add(m_pjtest.m_stepWidth.newInspector("_IP"));
    m_sliderPanel.add(m_pjtest.m_stepWidth2.newInspector("_IP"));
		
    }
    /** React on external update events.
   * @param event event that acutor sends out.  */
    public boolean update(Object event) {
    	// Returns false instead of passing the event on while no project is attached.
    	if(m_pjtest == null) {
    	    PsDebug.warning("missing parent, setParent not called");
    	    return false;
    	}
    	return super.update(event);
        }
    public void actionPerformed(ActionEvent e)  {
		 Object source = e.getSource();
	 	// Matches the source by identity and calls exactly one project method per button; the Reg
	 	// AMCF button calls smoothLap, and clicks from any other source are ignored.
	 	if (source == m_BilFil) {
	 		((PjSmoothOp) m_parent).bilStarSmooth();
	 	} else if(source == m_metricLaplacian) {
	 		((PjSmoothOp) m_parent).metriclap();
	 	} else if(source == m_L0) {
	 		((PjSmoothOp) m_parent).L0_areaSparse();
	 	} else if(source == m_Amcf) {
	 		((PjSmoothOp) m_parent).AMCF();
	 	} else if(source == m_regAmcf) {
	 		((PjSmoothOp)m_parent).smoothLap();
	 	} else if(source == m_BilNormFil){
	 		((PjSmoothOp)m_parent).bilateralNormalVertexUpdate();
	 	} else if(source == m_regBilNorm){
	 		((PjSmoothOp)m_parent).regBilNormal();
	 	} else if(source == m_flipMod) {
	 		((PjSmoothOp)m_parent).flipMod2();
	 	} else if(source == m_diffCoSmooth) {
	 		((PjSmoothOp)m_parent).avgDihVis();
	 	} else if(source == m_meshQuality) {
	 		((PjSmoothOp)m_parent).circumCentre();
	 	}
	    }
}
