/*
 * Control panel for PwFrameFieldLic3D. Once setParent receives the workshop, the panel shows the
 * workshop's Lic Size and Num Seeds info panels and an Add Seeds button. Clicking the button calls
 * addSeeds.
 */
package sysaRix.framefieldLic3d;

import java.awt.Button;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * This class implements an information- and control panel for the frame field 
 * lic workshop.
 */
public class PwFrameFieldLic3D_IP extends PjWorkshop_IP {
    
    ///////////////////////////////////////////////////////////////////////
    // Instance variables
    ///////////////////////////////////////////////////////////////////////
    
    protected PwFrameFieldLic3D m_pwFrameFieldLic3D;
    
    private Button m_addSeedsButton;
    
    ///////////////////////////////////////////////////////////////////////
    // Initialization
    ///////////////////////////////////////////////////////////////////////
    
    public PwFrameFieldLic3D_IP(){
        super();
        // init runs here only for this exact class, so a subclass constructor has to call it.
        if (getClass() == PwFrameFieldLic3D_IP.class)
            init();
    }
    
    public void init() {
    	super.init();
    }
    
    public void setParent(PsUpdateIf parent) {
        // A null parent is ignored silently, and a parent of another type is ignored with a
        // warning. In both cases the layout is not built.
        if (parent == null){
            return;
        }
        if (!(parent instanceof PwFrameFieldLic3D)){
            PsDebug.warning("Parent has to be of type PwFrameFieldLic3D");
            return;
        }
        super.setParent(parent);
        m_pwFrameFieldLic3D = (PwFrameFieldLic3D)parent;
        makeLayout();
    }

    ///////////////////////////////////////////////////////////////////////
    // Components
    ///////////////////////////////////////////////////////////////////////
    
    public void makeLayout() {
        // Earlier components are cleared first, so repeated setParent calls rebuild the panel
        // instead of stacking copies.
        this.removeAll();
    	// add the parameter interface of the workshop
        add( m_pwFrameFieldLic3D.m_licSize.getInfoPanel());
        add( m_pwFrameFieldLic3D.m_numSeeds.getInfoPanel());
        
        Panel p = new Panel();
        p.add(m_addSeedsButton = new Button("Add Seeds"));
        m_addSeedsButton.addActionListener(this);
        add(p);
        
    }
    
    ///////////////////////////////////////////////////////////////////////
    // Interaction
    ///////////////////////////////////////////////////////////////////////
    
    public boolean update(Object event) {
        // Without a parent, the panel only reports the problem and returns true.
        if (m_pwFrameFieldLic3D == null) {
            PsDebug.notify("missing parent");
            return true;
        }
        // Events from the panel's own workshop are consumed here and never reach the superclass.
        if( event == m_pwFrameFieldLic3D){
            return true;
        }
        return super.update( event);
    }
    
    public void actionPerformed( ActionEvent event) {
        // Clicks that arrive before a parent is set are ignored.
        if ( m_pwFrameFieldLic3D == null){
        	return;
        }
        Object obj = event.getSource();
        if( obj == m_addSeedsButton) {
            m_pwFrameFieldLic3D.addSeeds();
        }
    }
    
}
