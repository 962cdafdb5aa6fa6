/*
 * Panel for PmGapEditor that shows the editor's index, gap, cut-direction, shift and
 * scale-multiplier controls, plus Refine and Coarsen buttons that call the matching module
 * methods. A continue-button event wakes a thread waiting on the module's m_continueWaiter object.
 */
package brilaLio.modules.parameterizer;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PmGapEditor_IP extends PsPanel implements ActionListener {

	protected PmGapEditor m_pmGapEditor;
    protected Button m_continueButton;
    protected Button m_refineButton;
    protected Button m_coarsenButton;
    protected Checkbox m_cShift;

    /**
     * Constructor
     */
    public PmGapEditor_IP() {
	super();
	// Only an instance of this exact class runs init here, so a subclass instance has to call init
	// itself.
	if (this.getClass() == PmGapEditor_IP.class)
	    init();
    }
    
    /**
     * Init method
     */
    public void init() {
    	super.init();
    }

    /**
     * This method gets called when the parent module is attached to this the
     * interactive panel.
     */
    public void setParent(PsUpdateIf parent) {
	if (parent == null)
	    return;
	if (!(parent instanceof PmGapEditor)) {
	    PsDebug.warning("Parent has to be of type PmGapEditor");
	    return;
	}
	super.setParent(parent);
	m_pmGapEditor = (PmGapEditor) parent;
	makeLayout();
    }

    /**
     * Make Layout for the panel.
     */
    public void makeLayout() {
	// The panel is cleared first, so each new setParent rebuilds the layout instead of adding a
	// second copy of the controls.
	removeAll();
	setInsetSize(0);
	
	add(m_pmGapEditor.m_index.getInfoPanel());
	add(m_pmGapEditor.m_gapX.getInfoPanel());
	add(m_pmGapEditor.m_gapY.getInfoPanel());
	add(m_pmGapEditor.m_cutDirX.getInfoPanel());
	add(m_pmGapEditor.m_cutDirY.getInfoPanel());
	
	Panel sp = new Panel(new FlowLayout());
	sp.add(m_pmGapEditor.m_bShiftSolution.getInfoPanel());
	add(sp);
	
	Panel c = new Panel(new FlowLayout());
	// New buttons are made on every layout, and actionPerformed compares the event source against
	// the current instances.
	m_refineButton = new Button("Refine");
	m_coarsenButton = new Button("Coarsen");
	// The scale-multiplier panel goes just above the row of Refine and Coarsen buttons.
	add(m_pmGapEditor.m_scaleMult.getInfoPanel());
	c.add(m_refineButton);
	c.add(m_coarsenButton);
	add(c);
	
	m_refineButton.addActionListener(this);
	m_coarsenButton.addActionListener(this);
	
    }

    /**
     * This method listens to all changes.
     */
    public boolean update(Object event) {
	// Events that arrive before a parent is attached are reported and counted as handled.
	if (m_pmGapEditor == null) {
	    PsDebug.notify("missing parent");
	    return true;
	}
	return super.update(event);
    }
    
    /**
     * Handles actions to implement interface ActionListener.
     */
    public void actionPerformed(ActionEvent e) {
		if(e.getSource() == m_continueButton ) {
			// notify may only be called while holding the waiter's monitor, and this block takes
			// it. The call wakes one thread that is waiting on that object.
			synchronized (m_pmGapEditor.m_continueWaiter) {
	    		m_pmGapEditor.m_continueWaiter.notify();
			}
		} else if(e.getSource() == m_refineButton ) {
			m_pmGapEditor.refine();
		} else if(e.getSource() == m_coarsenButton ) {
			m_pmGapEditor.coarsen();
		}
    }
}
