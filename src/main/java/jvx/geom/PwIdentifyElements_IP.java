package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
* A tool to merge elements of flat regions or across flat edges
* within a certain tolerance. Marked elements get tag 1.
*/
public class PwIdentifyElements_IP extends PjWorkshop_IP implements ItemListener  {

//  --------------------------------------------------------------
//   Members
//  --------------------------------------------------------------

    //  Variables & Objects
    protected Checkbox  m_cPercent;
    protected Checkbox  m_cAbsolute;
    protected PuDouble  m_eps;
    protected Button    m_bIdentify;
    protected Checkbox  m_cVertexStar;
    protected Checkbox  m_cEdge;

    protected PwIdentify m_pjIdentify;
    protected boolean m_bUsePercentValue;
    protected boolean m_bUseVertexStar;
    protected double m_diam;

//  --------------------------------------------------------------
//  -------------------------- Constructors ---------------------------
//  --------------------------------------------------------------

	static Class ownClass;

    /**
     * Standard Constructor, called.
     */
    public PwIdentifyElements_IP() {
        setTitle(PsConfig.getMessage(54430));
        PsPanel pCheckboxes;
        
        // Checkboxes regarding relative/absolute value in pCheckboxes.
        pCheckboxes= new PsPanel(new GridLayout(1,2));
        CheckboxGroup cgScale = new CheckboxGroup();
        m_cPercent= new Checkbox(PsConfig.getMessage(54052),cgScale,true);
        // Kept in step with the initially selected checkbox. The same holds at line 623.
        m_bUsePercentValue=true;
        m_cPercent.addItemListener(this);
        pCheckboxes.add(m_cPercent);
        m_cAbsolute= new Checkbox(PsConfig.getMessage(54053),cgScale,false);
        m_cAbsolute.addItemListener(this);
        pCheckboxes.add(m_cAbsolute);
        add(pCheckboxes);
        
        // PuDouble eps with label
        m_eps =new PuDouble(PsConfig.getMessage(54054),this);
        add(m_eps.getInfoPanel());
        
        // Buttons to choose between methods pCheckboxes.
        pCheckboxes= new PsPanel(new GridLayout(1,2));
        CheckboxGroup cgMode = new CheckboxGroup();
        m_cVertexStar= new Checkbox(PsConfig.getMessage(54431),cgMode,true);
        m_bUseVertexStar=true;
        m_cVertexStar.addItemListener(this);
        pCheckboxes.add(m_cVertexStar);
        m_cEdge= new Checkbox(PsConfig.getMessage(54432),cgMode,false);
        m_cEdge.addItemListener(this);
        pCheckboxes.add(m_cEdge);
        add(pCheckboxes);
    

         
        // Button to identify elements
        Panel pBottomButtons= new Panel(new FlowLayout(FlowLayout.CENTER));
        m_bIdentify= new Button(PsConfig.getMessage(54055));
        m_bIdentify.addActionListener(this);
        pBottomButtons.add(m_bIdentify);
        add(pBottomButtons);
        
	    // Same guard as in PwIdentify: init() runs here only for this exact class.
	    Class thisClass = getClass();
		Class loaded= ownClass;
		if(loaded==null) {
		  try { loaded = Class.forName("jvx.geom.PwIdentifyElements_IP");} 
		  catch (ClassNotFoundException e) {
			 throw new NoClassDefFoundError(e.getMessage());
		  }
		  ownClass = loaded;
		}
	    if(thisClass==loaded){
	       init();
	    }
        
    }



    /** 
     * Initialization, called.
     */

    public void init() {
      	super.init();
		// Percent values are taken of π. The default 1 becomes π/100 ≈ 0.0314, and the bound 10
		// becomes about 0.314.
		m_diam= Math.PI; // fixed reference size for percent values
      	m_eps.setDefValue(1);
      	m_eps.setDefBounds(0,10,0.01,0.1);
        m_eps.init();
}  


    /** 
     * Return instruction text for user.
     */
    public String getNotice() {
        return PsConfig.getMessage(58085);
    }

    
    /**
     * Define the preferred dialog size.
     * @return Dimension preferred dialog size
     */
    public Dimension getDialogSize() {
        return new Dimension(400,350);
    }

    /**
     * Set here those additional dialog buttons which you need
     * for your application.
     * @return int  bit wise combination of BUTTON constants.
     */
    protected int getDialogButtons() { 
        // Adds a dialog button whose events arrive in actionPerformed with ID 8.
        return super.getDialogButtons() | 8; 
    }


    /** 
     * Set parent and get access to the major geometry data.
     * @param parent PuUpdateIf parent information frame.
     */
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        // The parent must be a PwIdentify.
        m_pjIdentify= (PwIdentify) parent;
        m_eps.update(m_eps);
    }

    /** 
     * Implementation of UpdateListener interface.
     * @param event if it is the tolerance, marks are updated.
     */
    public boolean update(Object event)
    {
        // Every tolerance change recomputes the preview marks.
        if (event == m_eps)
        {
        	updateMarks();
            return m_pjIdentify.update(m_pjIdentify);
        } 
        else return super.update(event);
    }  

    private void updateMarks() {
        double epsVal=m_eps.getValue();
        // Converts percent to absolute. For example, 2 gives 2·π/100 ≈ 0.0628.
        if(m_bUsePercentValue) epsVal*=m_diam/100;
        if(m_bUseVertexStar) m_pjIdentify.markFlatRegions(epsVal);
        else m_pjIdentify.markFlatEdges(epsVal);
    }



    /** 
     * Handle changes of the checkboxes for scale and method.
     * @param evt Item event occured.
     */
    public void itemStateChanged(ItemEvent evt) {
		Object source = evt.getSource();
		if (source == m_cPercent) {
			// change given value back into relative value:
			if (!m_bUsePercentValue) {
				double val = m_eps.getValue() * 100 / m_diam;
				double min = m_eps.getMin() * 100 / m_diam;
				double max = m_eps.getMax() * 100 / m_diam;
				double line = m_eps.getLineIncr() * 100 / m_diam;
				double page = m_eps.getPageIncr() * 100 / m_diam;
				// Bounds are changed before the value, so the new value lies within the bounds it
				// is set against.
				m_eps.setBounds(min, max, line, page);
				m_eps.setValue(val);
			}
			// Marks are not recomputed on a scale change, because value and bounds are rescaled
			// together and the effective tolerance stays the same.
			m_bUsePercentValue = true;
		} else if (source == m_cAbsolute) {
			// change given value into absolute value:
			if (m_bUsePercentValue) {
				double val = m_eps.getValue() * m_diam / 100;
				double min = m_eps.getMin() * m_diam / 100;
				double max = m_eps.getMax() * m_diam / 100;
				double line = m_eps.getLineIncr() * m_diam / 100;
				double page = m_eps.getPageIncr() * m_diam / 100;
				m_eps.setBounds(min, max, line, page);
				m_eps.setValue(val);
			}
			m_bUsePercentValue = false;
		} else if(source==m_cVertexStar) {
		    m_bUseVertexStar=true;
		    // A mode change switches between vertex-star and flat-edge marks, so the marks are
		    // recomputed.
		    updateMarks();
		    m_pjIdentify.update(m_pjIdentify);
		} else if(source==m_cEdge) {
		    m_bUseVertexStar=false;
		    updateMarks();
		    m_pjIdentify.update(m_pjIdentify);
		}
    }
    
    
    /** 
     * Implement to have button and toggle calls processed.
     * This method gets called when a bounded GUI-Element generates
     * an action event. The action event is overwritten to catch calls
     * of toggle buttons.
     * @param evt Action event occured.
     */
    public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if (source == m_bIdentify) {
			double epsVal=m_eps.getValue();
	        // Same conversion as in updateMarks, so identification uses the tolerance shown in the
	        // preview.
	        if(m_bUsePercentValue) epsVal*=m_diam/100;
	        if(m_bUseVertexStar) m_pjIdentify.identifyFlatRegions(epsVal);
	        else m_pjIdentify.identifyFlatEdges(epsVal);
		    m_pjIdentify.update(m_pjIdentify);
		} else if (evt.getID() == 8) { // id of the dialog button added in getDialogButtons()
			updateMarks();
			super.actionPerformed(evt);
		} else super.actionPerformed(evt);
    }

    

}
