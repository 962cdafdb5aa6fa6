package jvx.volume;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * PgSmallTetrahedra_CP shows the controllable values of the 
 * PgSmallTetrahedra generator at the control panel.
 */

public class PgSmallTetrahedra_CP extends PsPanel implements ItemListener {

        // Reference on the small tetrahedra geometry.
	    protected PgSmallTetrahedra m_smallTetrahedra;
        
        // Sub Panels inside the control panel.
        protected PsPanel m_pSC;

		// Reset Button
        protected Button m_bReset;
		
    /**
     * Default constructor of the class PgSmallTetrahedra_CP.
     */
    public PgSmallTetrahedra_CP() {
		// Only the exact class runs init here; subclasses call it after their own construction.
		if (this.getClass() == PgSmallTetrahedra_CP.class) {
			init();
		}
	}
    /**
     * Initialization method creating and adding the sub panels.
     */
    public void init() {
        super.init();
        setInsetSize(4);
        PsPanel pHeader = new PsPanel(new GridLayout(1,1));
        pHeader.addTitle("Small Tetrahedra");
		add(pHeader);
        m_pSC = new PsPanel();
		add(m_pSC);
    }
    /**
     * Interface PsUpdateIf
     */
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        // Get the small tetrahedra geometry, the parent of this PsPanel.
        m_smallTetrahedra = (PgSmallTetrahedra)parent;
        // Show its values or info panels in the subpanels.
        m_pSC.removeAll();
	    m_pSC.add(m_smallTetrahedra.m_tetraSize.getInfoPanel());
        validate();
    }
    /**
     * Update the settings in the GUI in case data in the geometry have changed.
     */
    public boolean update(Object anObject) {
        PsDebug.notify("called");
        // Updates from the own geometry are consumed here and not passed to the superclass.
        if (anObject == m_smallTetrahedra) {
            return true;
        }
		return super.update(anObject);
    }
    /**
     * Called when the state of an item changes.
     */
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        if (source != null && m_smallTetrahedra != null) {
            return;
        }
    }
}
