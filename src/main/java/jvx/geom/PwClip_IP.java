package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometry;

import jvx.project.PjWorkshop_IP;

public class PwClip_IP extends PjWorkshop_IP
                       implements ItemListener {

	protected PwClip m_pjClip;
	protected PsPanel  		m_pFun;
	protected Checkbox  	m_cPositive;
	protected Button 		m_bSave;
	
   /**
    * Constructor
    */
    public PwClip_IP() {
    	setTitle(PsConfig.getMessage(54060));
        // Only the exact class runs init here; subclasses call it themselves.
        if (getClass() == PwClip_IP.class) init();
    }
	
	protected int getDialogButtons() {
		return super.getDialogButtons() | 8;
	}
	
	public Dimension getDialogSize() {
	    return new Dimension(350, 280);
	}

	/**
	 * Get notice. This is a general information about this project.
	 * In case an input panel needs much space, one can describe in this string,
	 * what is going on in the project.
	 * If the method returns null, no notice will be displayed.
	 * @return String
	 */
	public String getNotice() {
		return PsConfig.getMessage(true, 58000, "Clip a surface at a level function.");
	}

	
 /**
  * Create a information panel for the clip workshop.
  */
  	public void init() {
	  	super.init();
		m_pFun = new PsPanel( new GridLayout( 2, 1));
		add( m_pFun);
		Panel p2 = new Panel( new FlowLayout( FlowLayout.CENTER));
        m_cPositive = new Checkbox(PsConfig.getMessage(54062), false);
        m_cPositive.addItemListener(this);
		p2.add( m_cPositive);
		add( p2);
		Panel p3 = new Panel( new FlowLayout( FlowLayout.CENTER));
		m_bSave = new Button(PsConfig.getMessage(54066));
        m_bSave.addActionListener( this);
		p3.add( m_bSave);
		add( p3);
	}
	
 ///////////////////////////////////////////////////////////////////
 // Core Components
 ///////////////////////////////////////////////////////////////////
 
 /**
  * Sets the clip workshop as parent and adds its function and level panels.
  */
	public void setParent(PsUpdateIf parent) {
		super.setParent( parent);
		// The parent must be a PwClip, or the cast fails.
		m_pjClip = (PwClip) parent;
		PsPanel funIP = m_pjClip.m_function.getInfoPanel();
		funIP.removeTitle();
		// The grid has two rows, the function panel above the level slider.
		m_pFun.add( funIP);
        m_pFun.add( m_pjClip.m_level.newInspector("_IP"));
	}

 /**
  * Receive update events.
  */
	public boolean update(Object event) {
		// A workshop update only syncs the checkbox with the workshop flag and is not passed on.
		if( event == m_pjClip) {
	        PsPanel.setState(m_cPositive, m_pjClip.isEnabledPositive());
	        return true;
		}
	    return super.update( event);
	}

 /**
  * Callback for events from the toggle buttons and lists. Note that the input parameters should
  * not be used from within the event, because else they would not be synchronized with the event.
  * @param event java.awt.event.ItemEvent
  */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		if( source == m_cPositive) {
			// Toggling the side reclips at once. The geometry is then updated so the display shows
			// the new result.
			m_pjClip.setEnabledPositive( m_cPositive.getState());
			m_pjClip.clipAtFunction();
			PgGeometry geom = m_pjClip.getGeometry();
            geom.update( geom);
		}
	}
	
 /**
  * Call back for events from the dialog buttons close and reset,
  * and others.
  * @param event java.awt.event.ActionEvent
  */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() ==  m_bSave) {
			PgGeometry geom = m_pjClip.getGeometry();
			// Save makes the current clipped surface the new saved geometry, so later cuts start
			// from it. The update call below clips that geometry again at the current level.
			m_pjClip.getSavedGeometry().copy( geom);
			// Make sure to call update function of workshop.
			m_pjClip.update( m_pjClip);
		}
		else
			super.actionPerformed( event);
	}
	
}
