package zalveRel.SRrecon;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

import jvx.project.PjWorkshop_IP;

/**
 * The Class PjSRRecon_IP.
 */
public class PjSRRecon_IP extends PjProject_IP implements ActionListener {
	private static final long serialVersionUID = 1L;
    /** Demo Project. */
    protected PjSRRecon  m_pjSRRecon;
	    
    /** InfoPanel reference. */
    protected PjWorkshop_IP   m_infoPanel;
    
     
    /**The Reconstruction Button*/
    protected Button m_Recon;
    
     /**The Regisitration Button*/
    protected Button m_Reg;
    /**The Color Button*/
    protected Button m_dev;
    /**The updated SR Button*/
    protected Button m_ReconUp;
    
    /**The RegGrid Button*/
    protected Button m_Ref;
    
    protected Button m_meshQ;
    
    protected Button m_noise;
    protected Button m_edgeNoise;
    protected Button m_areaNoise;
    protected Button m_lapNoise;

    
    
    
   
    /**
     * Constructor of InfoPanel for demo project.
     */
    public PjSRRecon_IP() {
      addTitle("Reconstruction");

      
      m_Recon = new Button("2.5D SR Gauss");
      m_Recon.addActionListener(this);
      
      m_Reg = new Button (" Registration");
      m_Reg.addActionListener(this);
      
      m_dev = new Button ("Color");
      m_dev.addActionListener(this);
      
      m_Ref = new Button ("Create RefGrid");
      m_Ref.addActionListener(this);
      
      m_meshQ = new Button("Mesh Quality");
      m_meshQ.addActionListener(this);
      
       m_ReconUp = new Button("SR Updated");
       m_ReconUp.addActionListener(this);
       
       m_noise = new Button("Noise Estimation");
       m_noise.addActionListener(this);
       
       m_edgeNoise = new Button("Edge Noise");
       m_edgeNoise.addActionListener(this);
       
       m_areaNoise = new Button("Area Noise");
       m_areaNoise.addActionListener(this);
       
       m_lapNoise = new Button("L2 Metric");
       m_lapNoise.addActionListener(this);
      
       
       
        
        // The exact-class check keeps init from running here when a subclass is constructed,
        // because an overridden init would then run before the subclass's own field initialisers.
        if (getClass() == PjSRRecon_IP.class)
        init();

       
    }
    
    /**
     * Create all components.
     */
    public void init() {
        super.init();
      
        // Buttons appear in this add order, which is also their construction order.
        add(m_Recon);
        
        add(m_Reg);
        
        add(m_dev);
        
        add(m_Ref);
        
        add(m_ReconUp);
        
        add(m_meshQ);
        
        add(m_noise);
        
        add(m_edgeNoise);
        
        add(m_areaNoise);
        
        add(m_lapNoise);
   

       
        
    }
    
    /**
     * Set reference to demo project and register user interface at this demo
     * project which is usually a geometry in this case.
     * @param  parent PsUpdateIf; here referencing to a demo project.
     */
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        
        // Set demo project.
        m_pjSRRecon = (PjSRRecon)m_project;
        setTitle("Super Resolution Methods");
        
        // Add info panel of geometry.
        PsPanel pLoad = m_pjSRRecon.m_import.getInfoPanel();
        add(pLoad);
        
        add(m_pjSRRecon.m_threshold.newInspector("_IP"));
        add(m_pjSRRecon.m_iteration.newInspector("_IP"));
        add(m_pjSRRecon.m_gaussVar.newInspector("_IP"));
    
  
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
        if (m_pjSRRecon == null) {
            PsDebug.warning("missing parent, setParent not called");
            return false;
        }
        
       return super.update(event);
       
    }

    public void actionPerformed(ActionEvent e) {
        // Labels and handlers do not share names: "Registration" calls preprocess, "Color" calls
        // testMethod, "SR Updated" calls blurred2 and "Mesh Quality" calls circumCentre. The
        // parent must be a PjSRRecon for the casts to hold.
        Object source = e.getSource();
        if(source == m_Recon) {
        	    		((PjSRRecon)m_parent).SR();
        } 
        else if(source == m_Reg){
        	((PjSRRecon)m_parent).preprocess();
        }
        else if(source == m_Ref){
        	((PjSRRecon)m_parent).regGrid();
        }
        else if(source == m_dev){
        	((PjSRRecon)m_parent).testMethod();
        }
        else if(source == m_ReconUp){
        	((PjSRRecon)m_parent).blurred2();       
        }
        else if(source == m_meshQ){
        	((PjSRRecon)m_parent).circumCentre();
        }
        else if(source == m_noise){
        	((PjSRRecon)m_parent).noiseEstimation();
        }
        else if(source == m_edgeNoise){
        	((PjSRRecon)m_parent).edgeVecNoise();
        }
        else if(source == m_areaNoise){
        	((PjSRRecon)m_parent).crossProductNoise();
        }
        else if(source == m_lapNoise){
        	((PjSRRecon)m_parent).L2Metric();
        }
    }
}
