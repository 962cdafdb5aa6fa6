package zalveRel.Reg;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

import jvx.project.PjWorkshop_IP;

/**
 * The Class PjRegistration_IP.
 */
public class PjRegistration_IP extends PjProject_IP implements ActionListener {
	private static final long serialVersionUID = 1L;
    /** Demo Project. */
    protected PjRegistration  m_pjRegistration;
	    
    /** InfoPanel reference. */
    protected PjWorkshop_IP   m_infoPanel;
    
    
    /**Smoothing Button*/
    protected Button m_smooth;
    /**Preprocess Button*/ 
    protected Button m_bPreprocess;
    /**Gaussian kernel preprocess Button*/
    protected Button m_bPreprocessGauss; 
     /**The Reconstruction Button*/
    protected Button m_Recon;
    /**The Reconstruction Least Square Button*/
    protected Button m_Least;
    /*The Bilateral 3D super resolution Button*/
    protected Button m_bil_3D;
    
    /*The Gaussian 3D super resolution Button*/
    protected Button m_gauss_3D;
    
    protected Button m_bilateral;
    
    /*Calc the height difference for the textural mesh*/
    
    protected Button m_tex;
   
    /**
     * Constructor of InfoPanel for demo project.
     */
    public PjRegistration_IP() {
      addTitle("3D Super-resolution");
        
        m_bPreprocess = new Button("Run Preprocess");
        m_bPreprocess.addActionListener(this);
        
        m_bPreprocessGauss = new Button("Preprocess Gaussian Kernel");
        m_bPreprocessGauss.addActionListener(this);
        
        m_smooth = new Button("Smoothing Error");
        m_smooth.addActionListener(this);
        
        m_bilateral = new Button("Bilateral Filter");
        m_bilateral.addActionListener(this);
        
        m_Least = new Button ("Least Square Method");
        m_Least.addActionListener(this);
   
       
        
        m_bil_3D = new Button("Bilateral 3D Super Resolution");
        m_bil_3D.addActionListener(this);
        
        
        m_gauss_3D = new Button("Gaussian 3D Super Resolution");
        m_gauss_3D.addActionListener(this);
        
        
        m_tex = new Button("Texture Height");
        m_tex.addActionListener(this);
       
        
        // The exact-class check keeps init from running here when a subclass is constructed,
        // because an overridden init would then run before the subclass's own field initialisers.
        if (getClass() == PjRegistration_IP.class)
        init();

       
    }
    
    /**
     * Get preferred minimal size for panel.
     * @return Dimension preferred size.
     */
    public Dimension getPreferredSize() {
        // Asks for a panel 480 pixels wide and 800 high.
        return new Dimension(480, 800);
    }
    
    /**
     * Create all components.
     */
    public void init() {
        super.init();
      
        // Buttons appear in the order they are added here, not the order they were constructed in.
        add(m_bPreprocess);
        
        add(m_smooth);
        
        add(m_Least);
  
        
        add(m_tex);
        
        add(m_bil_3D);

        add(m_gauss_3D);
        
        add(m_bilateral);
        
        add(m_bPreprocessGauss);
        
    }
    
    /**
     * Set reference to demo project and register user interface at this demo
     * project which is usually a geometry in this case.
     * @param  parent PsUpdateIf; here referencing to a demo project.
     */
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        
        // Set demo project.
        m_pjRegistration = (PjRegistration)m_project;
        setTitle("Registered");
        
        // Add info panel of geometry.
        PsPanel pLoad = m_pjRegistration.m_import.getInfoPanel();
        add(pLoad);
        
        
        add(m_pjRegistration.m_threshold.newInspector("_IP"));
        add(m_pjRegistration.m_iteration.newInspector("_IP"));
        add(m_pjRegistration.m_gaussVar.newInspector("_IP"));
        add(m_pjRegistration.m_rangeVar.newInspector("_IP"));
  
    }
    
    /**
     * Receive update event and update itself.
     * The default implementation is to call init to update the layout of the panel.
     * @param event Object; here used to get event caster.
     * @return boolean true if update was performed
     */
    public boolean update(Object event) {
        // Until setParent has stored the project, updates are refused with a warning and false
        // rather than reaching the superclass.
        if (m_pjRegistration == null) {
            PsDebug.warning("missing parent, setParent not called");
            return false;
        }
        
       return super.update(event);
       
    }

    public void actionPerformed(ActionEvent e) {
        // Buttons are matched by identity. The handlers cast m_parent rather than using
        // m_pjRegistration, so the parent must itself be a PjRegistration. A source that matches
        // no branch is ignored.
        Object source = e.getSource();
        if(source == m_bPreprocess) {
        	    		((PjRegistration)m_parent).preprocess();
        } 
        else if(source == m_smooth){
        	((PjRegistration)m_parent).Smoothing_Error();
        }
        else if(source == m_bil_3D){
        	((PjRegistration)m_parent).bil_3D_SR();
        }
        else if(source == m_gauss_3D){
        	((PjRegistration)m_parent).gauss_3D_SR();
        }
        else if(source == m_Least){
        	((PjRegistration)m_parent).Least_Square_Method();
        }
        else if(source == m_bilateral){
        	((PjRegistration)m_parent).bilateralFilter();
        }
        else if(source == m_tex){
        	((PjRegistration)m_parent).texHeight();
        } 
        else if(source == m_bPreprocessGauss) {
    		((PjRegistration)m_parent).preprocessGuass();
        
        }
    }
}
