/*
 * Builds the control panel for the point-set processing project. Setup happens in three steps. The
 * constructor creates the buttons and registers this panel as their listener. init lays out a
 * slider area, the buttons and a radio group that picks the normal source. setParent then adds the
 * project's import panel and four parameter sliders. update refuses to work until setParent has
 * stored the project. Each button press calls one method on the parent project. Button labels do
 * not follow the field names, so go by the label when tracing a button.
 */
package dev.denoising.PointSetProc;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

import jvx.project.PjWorkshop_IP;

public class PjPointSetProc_IP extends PjProject_IP implements ActionListener
{
	
	private static final long serialVersionUID = 1L;
	
	protected	PjPointSetProc			m_pjtest;
    protected	PjWorkshop_IP			m_infoPanel;
    protected	Button 					m_mcFeature;
    protected	Button 					m_featureRadius;
    protected	Button 					m_featureDet;
    protected	Button					m_pca2ringFeature;
    protected   Button                  m_radPcaFeature;
    /**
     * This button is labelled "Make Vertex Normal" and calls readxyz on the project. It is created
     * with the field, so it exists before the constructor body runs.
     */
    protected   Button                  m_scaNoise=new Button("Make Vertex Normal");
    protected	Button					m_leastProc;
    protected	Button					m_faceNormalPCA;
    protected	Button					m_faceNormalUpdate;
    protected   Button					m_faceNormalShape;
    protected	Button					m_avgEdgeLength;
    protected	Button					m_kdTreeComp;
    protected   Button                  m_biAdaLap;
    protected   Button                  m_quadErrMetric;
    protected	Button					m_L2norm;
    protected	Button					m_angleDiff;
    public		Checkbox 				m_origNorm;
    public		Checkbox 				m_procNormPCA;
    public		Checkbox 				m_procNormBil;
    private		PsPanel 				m_sliderPanel;

    public PjPointSetProc_IP()
    {
    	
    	// Listeners are registered here rather than in init, so they are attached exactly once per
    	// button even if init runs again.
    	m_scaNoise.addActionListener(this);
    	
    	
    	m_faceNormalPCA=new Button(" Points Set Smoothing");
    	m_faceNormalPCA.addActionListener(this);
        
       
    	m_leastProc=new Button("Least Square");
    	m_leastProc.addActionListener(this);
    	
        
        m_avgEdgeLength=new Button("Normal Smoothing");
        m_avgEdgeLength.addActionListener(this);
        
        m_featureDet=new Button("Feature Detection");
        m_featureDet.addActionListener(this);    
        
        m_kdTreeComp=new Button("Vertex Update");
        m_kdTreeComp.addActionListener(this);
        
        m_angleDiff=new Button("Normal Variation");
        m_angleDiff.addActionListener(this);
        
        m_L2norm=new Button("L2-norm");
        m_L2norm.addActionListener(this);
        
        // init runs only for this exact class. A subclass must call init itself once its own state
        // is ready.
        if(getClass() == PjPointSetProc_IP.class)
        	init();
    }
    
    
    public void init()
    {
        super.init();
        // Holds up to six rows. setParent fills four of them with inspectors, so this panel must
        // exist before setParent runs.
        m_sliderPanel=new PsPanel(new GridLayout(6,1));
        add(m_sliderPanel);
        add(m_scaNoise);
        add(m_faceNormalPCA);
        add(m_leastProc);
        add(m_avgEdgeLength);
        add(m_featureDet);
        add(m_kdTreeComp);
        add(m_angleDiff);
        add(m_L2norm);
        
        // The three checkboxes share CheckboxGroup gp, so exactly one is selected, with "Proc
        // Normal PCA" selected at start. Each checkbox is added to this panel and then moved into
        // the one-by-two row bp1.
        Panel bp1 = new Panel(new GridLayout(1,2));
        CheckboxGroup gp=new CheckboxGroup();
        add(m_origNorm=new Checkbox("True Normal",false,gp));
        bp1.add(m_origNorm);
        add(m_procNormPCA=new Checkbox("Proc Normal PCA", true, gp));
        bp1.add(m_procNormPCA);
        add(m_procNormBil=new Checkbox("Proc Normal Bil",false,gp));
        bp1.add(m_procNormBil);
        add(bp1);
    }
    
    /**
     * Set parent which is the project itself.
     * @param parent parent of this object.
     */
    public void setParent(PsUpdateIf parent)
    {
        super.setParent(parent);
        // m_project is set by the superclass's setParent and must be a PjPointSetProc. A non-null
        // m_pjtest is how update tells that setParent has run.
        m_pjtest = (PjPointSetProc)m_project;
        setTitle("Shape Space Smoothing");
        
        // The import panel is added after everything that init laid out, so it appears at the
        // bottom.
        PsPanel pLoad = m_pjtest.m_import.getInfoPanel();
        add(pLoad);
        
        // These four inspectors go into the slider panel created in init. Calling setParent before
        // init would therefore fail on a null panel.
        m_sliderPanel.add(m_pjtest.m_numIteration.newInspector("_IP"));
        m_sliderPanel.add(m_pjtest.m_dampingFactor.newInspector("_IP"));
        m_sliderPanel.add(m_pjtest.m_multiPurpose.newInspector("_IP"));
        m_sliderPanel.add(m_pjtest.m_threshold.newInspector("_IP"));
    }
    
    /**
     * Set corresponding materials in GUI.
     * @return true on success 
     */
    public boolean update(Object event)
    {
        // update returns false with a warning until setParent has run.
        if(m_pjtest == null) {
            PsDebug.warning("missing parent, setParent not called");
            return false;
        }
        return super.update(event);
    }
    

    
    
    
   
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        // Each click casts m_parent to PjPointSetProc and runs one project method. "Normal
        // Smoothing" runs vertexNormalSmoothing, "Points Set Smoothing" runs pointSetSmoothing,
        // "Feature Detection" runs featureDetection, "Vertex Update" runs vertexUpdate, "Normal
        // Variation" runs colorVertexBasedOn, and "L2-norm" runs L2NormVert.
        if(source == m_avgEdgeLength)
            ((PjPointSetProc)m_parent).vertexNormalSmoothing();
        
        else if(source == m_scaNoise)
            ((PjPointSetProc)m_parent).readxyz();
    	
        else if(source == m_faceNormalPCA)
            ((PjPointSetProc)m_parent).pointSetSmoothing();
        
        else if(source == m_featureDet)
            ((PjPointSetProc)m_parent).featureDetection();
        
        else if(source == m_kdTreeComp)
            ((PjPointSetProc)m_parent).vertexUpdate();
        
        else if(source == m_angleDiff)
            ((PjPointSetProc)m_parent).colorVertexBasedOn();
        
        else if(source == m_L2norm)
            ((PjPointSetProc)m_parent).L2NormVert();


    }

}
