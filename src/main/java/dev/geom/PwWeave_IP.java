/*
 * Control panel for the weaving workshop. Four exclusive mode checkboxes set the workshop's m_mode
 * to 0 to 3, and each mode change recomputes and refreshes the workshop. setParent fills the
 * parameter and checkbox panels with inspectors taken from the workshop, lays them out again, and
 * then computes once, so the panel shows a current result as soon as it is attached. The handler
 * depends on the workshop reference that setParent stores.
 */
package dev.geom;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
* Weaving Panel.
*/

public class PwWeave_IP extends PjWorkshop_IP implements ItemListener {

    protected PwWeave				m_pwWeave;				// Weaving Workshop. 
	protected PsPanel 				m_pParameter;			// Panel for parameter inspectors.
	protected PsPanel 				m_pCB;					// Panel for checkboxes.
	
    protected Checkbox				m_cOffsetConnect;		
    protected Checkbox				m_cPlanarQuads;		
    protected Checkbox				m_cElevation;		
    protected Checkbox				m_cExtend;		

	public PwWeave_IP() {
		setTitle("Weave Covering Surface");
	    PsPanel m_pMode = new PsPanel(new GridLayout(2, 2));
	    // The group lets only one mode be checked. Offset+Connect starts selected, which
	    // corresponds to mode 0, but m_mode is written only when a mode event fires.
	    CheckboxGroup cbg = new CheckboxGroup();
        m_cOffsetConnect = new Checkbox("Offset+Connect", true, cbg);
        m_cOffsetConnect.addItemListener(this);
        m_pMode.add(m_cOffsetConnect);
        m_cPlanarQuads = new Checkbox("Pyramid Quads", false, cbg);
        m_cPlanarQuads.addItemListener(this);
        m_pMode.add(m_cPlanarQuads);
        m_cElevation = new Checkbox("Elevation", false, cbg);
        m_cElevation.addItemListener(this);
        m_pMode.add(m_cElevation);
        m_cExtend = new Checkbox("Extend", false, cbg);
        m_cExtend.addItemListener(this);
        m_pMode.add(m_cExtend);
        add(m_pMode);

        // Six rows for the six parameter inspectors added in setParent.
        m_pParameter = new PsPanel(new GridLayout(6, 1));
		add(m_pParameter);
	    // Five rows of two, holding the ten boolean inspectors added in setParent.
	    m_pCB = new PsPanel(new GridLayout(5, 2));
		add(m_pCB);
		// init runs here only for exactly this class. A subclass constructor skips this call.
		if (getClass() == PwWeave_IP.class)
		    init();
	}

	public void init() {
		super.init();
	}
	
	public String getNotice() {
		return "Weave a covering surface by a template per element. Valid checkboxes are marked with O, E, P and X for 'Offset+Connect', 'Elevation', 'Pyramid Quads' and 'Extend' mode. The 'iterations' slider improves pyramid tip positions by gradient descent.";
	}
    
    public Dimension getDialogSize() {
        return new Dimension(400,550);
    }
    
	/**
	 * The cast throws ClassCastException unless the parent is a PwWeave.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
        m_pwWeave = (PwWeave)parent;
        
		// Clearing both panels first means a repeated setParent replaces the inspectors instead of
		// stacking a second set.
		m_pParameter.removeAll();
		m_pParameter.add(m_pwWeave.m_faceParameter.newInspector("_IP"));
		m_pParameter.add(m_pwWeave.m_distParameter.newInspector("_IP"));
		m_pParameter.add(m_pwWeave.m_bndDistParameter.newInspector("_IP"));
		m_pParameter.add(m_pwWeave.m_heightParameter.newInspector("_IP"));
		// template
	    m_pParameter.add(m_pwWeave.m_iterations.newInspector("_IP"));		
	    m_pParameter.add(m_pwWeave.m_damping.newInspector("_IP"));		
		m_pCB.removeAll();
		m_pCB.add(m_pwWeave.m_bNormalOnly.newInspector("_IP"));
		m_pCB.add(m_pwWeave.m_bLowerToZero.newInspector("_IP"));
		m_pCB.add(m_pwWeave.m_dual.newInspector("_IP"));
		m_pCB.add(m_pwWeave.m_bInterpolateEdges.newInspector("_IP"));
		m_pCB.add(m_pwWeave.m_bBilinear.newInspector("_IP"));
		m_pCB.add(m_pwWeave.m_bPlanarFace.newInspector("_IP"));
		m_pCB.add(m_pwWeave.m_bIndentCenter.newInspector("_IP"));
		m_pCB.add(m_pwWeave.m_bEdgeCenter.newInspector("_IP"));
		m_pCB.add(m_pwWeave.m_bTexMode.newInspector("_IP"));
		m_pCB.add(m_pwWeave.m_bNoCutaway.newInspector("_IP"));
	 	// validate lays out the inspectors that were just added. compute and update(null) then
	 	// bring the workshop output in line with its current parameters.
	 	validate();
	 	
	 	m_pwWeave.compute();
	 	m_pwWeave.update(null);
	}
	
    /**
     * Only events from the four mode boxes are handled. Every such event recomputes and updates,
     * even if the mode did not change.
     */
    public void itemStateChanged(ItemEvent event) {
        Object oSource = event.getSource();
        if (oSource == m_cOffsetConnect || oSource == m_cPlanarQuads 
        	|| oSource == m_cElevation || oSource == m_cExtend) {
            // The else-if chain takes the first checked box in the order 0 to 3. Because of the
            // group, exactly one should be checked; for example, Elevation alone yields mode 2.
            if (m_cOffsetConnect.getState()) {
                m_pwWeave.m_mode = 0;
            } else if (m_cPlanarQuads.getState()) {
                m_pwWeave.m_mode = 1;
            } else if (m_cElevation.getState()) {
                m_pwWeave.m_mode = 2;
            } else if (m_cExtend.getState()) {
                m_pwWeave.m_mode = 3;
            }
         	m_pwWeave.compute();
	        m_pwWeave.update(null);
        }
    }

}
