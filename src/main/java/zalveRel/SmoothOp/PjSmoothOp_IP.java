package zalveRel.SmoothOp;

import dev.denoising.SmoothOp.PjSmoothOp;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

import jvx.project.PjWorkshop_IP;

/**
 * The Class PjSmoothOp_IP.
 */
public class PjSmoothOp_IP extends PjProject_IP implements ActionListener {
	private static final long serialVersionUID = 1L;
    /** Demo Project. */
    protected PjSmoothOp  m_pjtest;
	    
    /** InfoPanel reference. */
    protected PjWorkshop_IP   m_infoPanel;
    
     
    /**The Bilateral Filter Button*/
    protected Button m_BilFil;
 
    /**The Bilateral Normal Filter Button*/
    protected Button m_BilNormFil;
    
    
    
    
    /**The Reg Bil Normal Button*/
    protected Button m_regBilNorm;
    
    /**The Metric Laplacian Button*/
    protected Button m_metricLaplacian;
    
    /**The Diff Co Smooth Button*/
    protected Button m_diffCoSmooth;
    
    /**The L0 Smoothing Button*/
    protected Button m_L0;
    
    protected Button m_Amcf;
    
    protected Button m_regAmcf;
    
    protected Button m_flipMod;
    
    protected Button m_meshQuality;
    
   
    private PsPanel m_sliderPanel;
    
    private PsPanel m_L0Panel;
    
    private PsPanel m_amcfPanel;
    
    private PsPanel m_BilNormPanel;
    /**
     * Constructor of InfoPanel for demo project.
     */
    public PjSmoothOp_IP() {
      addTitle("Reconstruction");

      
      m_BilFil = new Button("Bilateral Filter");
      m_BilFil.addActionListener(this);
      
      m_BilNormFil = new Button ("Bilateral Normal Filter");
      m_BilNormFil.addActionListener(this);
      
      m_regBilNorm = new Button ("Reg Bil Normal");
      m_regBilNorm.addActionListener(this);
      
      
      m_metricLaplacian = new Button ("Metric Laplacian");
      m_metricLaplacian.addActionListener(this);
      
      m_L0 = new Button (" L0 Smoothing ");
      m_L0.addActionListener(this);
      
      m_Amcf = new Button (" AMCF ");
      m_Amcf.addActionListener(this);
      
      
      m_regAmcf = new Button (" Reg AMCF ");
      m_regAmcf.addActionListener(this);
      
      m_flipMod = new Button ("Flip Modification");
       m_flipMod.addActionListener(this);

      m_diffCoSmooth = new Button (" Diff Co Smooth");
      m_diffCoSmooth.addActionListener(this);
      
      m_meshQuality = new Button (" Mesh Quality");
      m_meshQuality.addActionListener(this);
      
       
        
        // The exact-class check keeps init from running here when a subclass is constructed,
        // because an overridden init would then run before the subclass's own field initialisers.
        if (getClass() == PjSmoothOp_IP.class)
        	init();

       
    }
    
    /**
     * Create all components.
     */
    public void init() {
        super.init();
      
        add(m_regBilNorm);
        
        // The sub-panels are created here but filled in setParent. Init must therefore run first,
        // or setParent adds to null panels. Each grid's row count matches the inspectors it
        // receives: one, one, two and three.
        m_BilNormPanel = new PsPanel(new GridLayout(1,1));
        add(m_BilNormPanel);
        
        add(m_BilFil);
        

        add(m_BilNormFil);
        
        add(m_metricLaplacian);
        
        add(m_L0);
        
        m_L0Panel = new PsPanel(new GridLayout(1,1));
        add(m_L0Panel);
        
        
        add(m_Amcf);
        
        m_amcfPanel = new PsPanel(new GridLayout(2,1));
        add(m_amcfPanel);
        
        add(m_regAmcf);
        
        m_sliderPanel = new PsPanel(new GridLayout(3,1));
        add(m_sliderPanel);
        
        add(m_flipMod);
        add(m_diffCoSmooth);
        add(m_meshQuality);
        
    }
    
    /**
     * Set reference to demo project and register user interface at this demo
     * project which is usually a geometry in this case.
     * @param  parent PsUpdateIf; here referencing to a demo project.
     */
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        
        // Set demo project.
        m_pjtest = (PjSmoothOp)m_project;
        setTitle("Smoothing Operation");
        
        // Add info panel of geometry.
        PsPanel pLoad = m_pjtest.m_import.getInfoPanel();
        add(pLoad);
        
        // The slider panel gets feature detection and step width here and step width 2 last,
        // filling its three rows.
        m_sliderPanel.add(m_pjtest.m_featureDetect.newInspector("_IP"));
        m_sliderPanel.add(m_pjtest.m_stepWidth.newInspector("_IP"));
        
        m_BilNormPanel.add(m_pjtest.m_normVar.newInspector("_IP"));
        
        
        m_L0Panel.add(m_pjtest.m_color.newInspector("_IP"));
        
        // The iteration inspector goes on the main panel, so it appears after every button and
        // sub-panel added in init.
        add(m_pjtest.m_noItera.newInspector("_IP"));
        
        // Feature detection and step width also get a second inspector each for the AMCF panel, so
        // both controls are shown twice.
        m_amcfPanel.add(m_pjtest.m_featureDetect.newInspector("_IP"));
        m_amcfPanel.add(m_pjtest.m_stepWidth.newInspector("_IP"));
        
        m_sliderPanel.add(m_pjtest.m_stepWidth2.newInspector("_IP"));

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
        if (m_pjtest == null) {
            PsDebug.warning("missing parent, setParent not called");
            return false;
        }
        
       return super.update(event);
       
    }

    public void actionPerformed(ActionEvent e) {
        // Several handlers differ from their labels: "Reg AMCF" calls smoothLap, "Diff Co Smooth"
        // calls avgDihVis and "Flip Modification" calls flipMod2. The parent must be a PjSmoothOp
        // for the casts to hold.
        Object source = e.getSource();
        if(source == m_BilFil) {
        	    		((PjSmoothOp)m_parent).bilStarSmooth();
        } 
        
        else if(source == m_metricLaplacian) {
	    		((PjSmoothOp)m_parent).metriclap();
        	 
        }
        else if(source == m_L0) {
	    		((PjSmoothOp)m_parent).L0_areaSparse();
        	 
        }
        else if(source == m_Amcf) {
	    		((PjSmoothOp)m_parent).AMCF();
       	 
        }
        else if(source == m_regAmcf) {
	    		((PjSmoothOp)m_parent).smoothLap();
        	 
        }
        
        else if(source == m_BilNormFil) {
	    		((PjSmoothOp)m_parent).bilateralNormalVertexUpdate();
        	 
        }
        else if(source == m_regBilNorm) {
	    		((PjSmoothOp)m_parent).regBilNormal();
       	 
        }
        else if(source == m_flipMod) {
	    		((PjSmoothOp)m_parent).flipMod2();
      	 
        }
        else if(source == m_diffCoSmooth) {
	    		((PjSmoothOp)m_parent).avgDihVis();
     	 
        }
        else if(source == m_meshQuality) {
	    		((PjSmoothOp)m_parent).circumCentre();
    	 
        }
    }
 
}
