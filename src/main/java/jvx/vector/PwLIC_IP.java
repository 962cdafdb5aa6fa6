/*
 * Builds the control panel for a PwLIC workshop: checkboxes for ignore-direction, fast and
 * many-updates, inspectors of the workshop's parameter objects, and buttons for texture size, full
 * LIC and preview. setParent links the panel to the workshop and lays out the controls; until it
 * has run, the event handlers return early. update reacts to events whose source is the workshop
 * by mirroring its flags, texture size, progress and enabled states. The LIC and preview buttons
 * each start a computation when idle and stop the running one otherwise.
 */
package jvx.vector;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Panel to control parameters for the LIC workshop.
 * 
 */
public class PwLIC_IP extends PjWorkshop_IP implements ItemListener {
	protected PwLIC m_pwLic;
    protected PsPanel m_pLIC;
    protected Button m_bMakeLIC;
    protected Checkbox m_cFast;
    protected Label m_lTime;
    protected Label m_lTextureSize;
    protected Button m_bComputeTexSize;
    protected Button m_bComputePreview;
    protected Checkbox m_cIgnoreDir;
    protected Checkbox m_cManyUpdates;

	/**
	 * Constructor.
	 */	
	public PwLIC_IP() {
		setTitle(PsConfig.getMessage(54109));   
        m_lTime = new Label("");
        m_lTextureSize = new Label("");
        m_pLIC = new PsPanel();
	    m_cFast = new Checkbox(PsConfig.getMessage(54115), false);
	    m_cFast.addItemListener(this);
	    m_bMakeLIC = new Button(PsConfig.getMessage(54034));
	    m_bMakeLIC.addActionListener(this);
       	m_bComputeTexSize = new Button(PsConfig.getMessage(54116)+":");
		m_bComputeTexSize.addActionListener(this);
	    m_cIgnoreDir = new Checkbox(PsConfig.getMessage(54303), false);
	    m_cIgnoreDir.addItemListener(this);
	    m_cManyUpdates = new Checkbox(PsConfig.getMessage(54305), false);
	    m_cManyUpdates.addItemListener(this);
	    m_bComputePreview = new Button(PsConfig.getMessage(54306));
		m_bComputePreview.addActionListener(this);
		add(m_pLIC);
        // Only an exact PwLIC_IP calls init here, so a subclass's overriding init is not run
        // before that subclass's fields exist.
        if(this. getClass() == PwLIC_IP.class) { 
            init();
        }  
	}
	/**
	 * Initialize dialog.
	 */
	public void init() {
		super.init();
	}
    /**
     * Get notice.
     */
    public String getNotice() {
        return PsConfig.getMessage(54117);
    }

	/**
	 * Set workshop as parent for this panel.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);	
		// The cast throws ClassCastException if the parent is not a PwLIC.
		m_pwLic = (PwLIC)parent;
		// Clearing first keeps repeated setParent calls from duplicating the controls.
		m_pLIC.removeAll();
        
		// add sub controls		
	    Panel p = new Panel(new GridLayout(2,2));
	    p.add(m_cIgnoreDir);
	    p.add(m_cFast);
        p.add(m_cManyUpdates);
        m_pLIC.add(p);
        // Each parameter inspector is added only when the workshop created that parameter.
        if(m_pwLic.m_vfIndex!=null) {
            m_pLIC.add(m_pwLic.m_vfIndex.assureInspector("Info",    "_IP"));
        }
        if(m_pwLic.m_stepSize!=null) {
            m_pLIC.add(m_pwLic.m_stepSize.assureInspector("Info",    "_IP"));
        }
        if(m_pwLic.m_conv!=null) {
            m_pLIC.add(m_pwLic.m_conv.assureInspector("Info",      "_IP"));
        }
        if(m_pwLic.m_minConv!=null) {
            m_pLIC.add(m_pwLic.m_minConv.assureInspector("Info",   "_IP"));
        }
        if(m_pwLic.m_coarseness!=null) {
            m_pLIC.add(m_pwLic.m_coarseness.assureInspector("Info","_IP"));
        }
        if(m_pwLic.m_contrast!=null) {
            m_pLIC.add(m_pwLic.m_contrast.assureInspector("Info",  "_IP"));    
        }
        if(m_pwLic.m_licSize!=null) {        
           m_pLIC.add(m_pwLic.m_licSize.assureInspector("Info",    "_IP"));    
        }
        // Five components fill the 2 by 3 grid, leaving one cell empty.
        p = new Panel(new GridLayout(2,3));
        p.add(m_bComputeTexSize);
	    p.add(m_bMakeLIC);
	    p.add(m_bComputePreview);
        p.add(m_lTextureSize);
		p.add(m_lTime);
        m_pLIC.add(p);
	}
	/**
	 * Event handling.
	 */
	public boolean update(Object event) {
        if (m_pwLic == null) {
            PsDebug.warning("missing lic");
			return true;  
		}
        
        // Only events from the workshop refresh the panel; all others go straight to the
        // superclass.
        if (event == m_pwLic) {
            Dimension texSize = m_pwLic.getTextureSize();
            // A zero dimension means the size has not been computed and is shown as "-- x --".
            if(texSize.width!=0 && texSize.height!=0) {  
                m_lTextureSize.setText(PsConfig.getMessage(54307)+": "+
                                      texSize.width + " x " +  texSize.height);
            } else  { 
                m_lTextureSize.setText(PsConfig.getMessage(54307)+": "+
                                      "-- x --");
            }
            m_lTextureSize.invalidate();
            m_pLIC.validate();
            
            m_cFast.setState(m_pwLic.getFast());
            m_cIgnoreDir.setState(m_pwLic.getIgnoreDirection());
            m_cManyUpdates.setState(m_pwLic.getSendManyUpdates());

            // Short-circuit order matters: a non-negative index guarantees a field exists before
            // getBasedOn is called. Ignore-direction is enabled only for vertex-based fields,
            // because element-based fields never use it.
            if((m_pwLic.getGeometry() != null) && 
                    (m_pwLic.getVectorFieldIndex() >= 0) &&
                    ((PgElementSet)m_pwLic.getGeometry()).getVectorField(m_pwLic.getVectorFieldIndex()).getBasedOn()==
                    PgVectorField.VERTEX_BASED) {
                m_cIgnoreDir.setEnabled(true);       
            } else {
                m_cIgnoreDir.setEnabled(false);                   
            }
            // When idle, the button shows its start label and the last run time (or "--"); while
            // running, it turns red with the stop label and the label shows percent done.
            if (m_pwLic.isComputingLIC()==false) {
		        m_bMakeLIC.setLabel(PsConfig.getMessage(54034));
		        m_bMakeLIC.setBackground(null);
         		setTime(m_pwLic.getLicTime());
                m_bComputeTexSize.setEnabled(true);
		  	} else {  
                m_bComputeTexSize.setEnabled(false);
		        m_bMakeLIC.setLabel(PsConfig.getMessage(54018));
		        m_bMakeLIC.setBackground(Color.red);
	  			int work = m_pwLic.getWorkPercent();
        		setTime(String.valueOf(work)+"%");
		    }
        }  
		return super.update(event);
	}
	/**
	 * Action handling.
	 */
	public void actionPerformed(ActionEvent event) {
        
		if (m_pwLic == null) return;
		Object source = event.getSource();
        if (source == m_bMakeLIC) {
			// The same button both starts and stops, depending on whether a worker thread is
			// alive.
			if(m_pwLic.isComputingLIC()==true) m_pwLic.stopLIC();
			else m_pwLic.startLIC(false);
		}
        else if(source == m_bComputePreview) {
            if(m_pwLic.isComputingLIC()==true) m_pwLic.stopLIC();
            else m_pwLic.startLIC(true);
        }
        else if (source==m_bComputeTexSize) {  
            // The button is red only while computeTextureSize runs synchronously on the event
            // thread.
            Color c=m_bComputeTexSize.getBackground();                     
            m_bComputeTexSize.setBackground(Color.red);
            m_pwLic.computeTextureSize();
            m_bComputeTexSize.setBackground(c);
        }
        else  {
			super.actionPerformed(event);
		}
	}
    
	/**
	 * Event handling for checkbox.
	 */
	public void itemStateChanged(ItemEvent event) {
        
		if (m_pwLic == null) return;
		Object source = event.getSource();
        if (source == m_cFast) {
            // For a Checkbox, SELECTED matches getState() being true, so all three handlers pass
            // the checkbox's new state.
            m_pwLic.setFast(event.getStateChange()==ItemEvent.SELECTED);
		}
        else if (source == m_cIgnoreDir) {
            m_pwLic.setIgnoreDirection(m_cIgnoreDir.getState());
        }
        else if (source == m_cManyUpdates) {
            m_pwLic.setSendManyUpdates(m_cManyUpdates.getState());
        }
	}
    
	/**
	 * Set computing time.
	 */
	public void setTime(long ms) 	{
        // A negative time, such as -1 before any finished run, is shown as "--".
        if (ms < 0) {
            m_lTime.setText(PsConfig.getMessage(54118)+
                    ": --");
        }
        else {
            m_lTime.setText(PsConfig.getMessage(54118)+
                    ": "+ms+" "+PsConfig.getMessage(54119));
        }
	}

	/**
	 * Set computing time on fly.
	 */
	public void setTime(String percent) 	{
       m_lTime.setText(PsConfig.getMessage(54118)+
                  ": "+percent);
	}

	/**
	 * Return size of this dialog.
	 */
	public Dimension getDialogSize() {
		return new Dimension(400, 580);
	}
}
