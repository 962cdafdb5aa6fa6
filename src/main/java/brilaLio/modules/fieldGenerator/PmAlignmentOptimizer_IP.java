/*
 * Info panel for the alignment optimizer that holds no controls: setParent accepts only a
 * PmAlignmentOptimizer, and makeLayout just clears the panel.
 */
package brilaLio.modules.fieldGenerator;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of the alignment optimizer
 *
 */
public class PmAlignmentOptimizer_IP extends PsPanel  {

	/**
     * Reference to parent.
     */
	protected PmAlignmentOptimizer 		m_pwBPOptimizer;

	public PmAlignmentOptimizer_IP()    {
        super();
        if(this.getClass() == PmAlignmentOptimizer_IP.class) {
            this.init();
        }
    }

	
    /**
     * A null or wrongly typed parent is ignored, so the reference stays null.
     */
    public void setParent(PsUpdateIf parent) {
    	if(parent == null)
    		return;
        if ((parent instanceof PmAlignmentOptimizer) == false) {
            PsDebug.warning("Parent has to be of type PwSparseBranchpointOptimizer");
            return;
        }    
        super.setParent(parent);
        m_pwBPOptimizer = (PmAlignmentOptimizer) parent; 
        makeLayout();
    }
    
    public void makeLayout() {
        this.removeAll();
        setInsetSize(0);
    }
    

    
    /**
     * Overwritten superclass method.
     * Called by parent.
     */
    public  boolean update(Object event) {
        if(m_pwBPOptimizer == null) {
            PsDebug.notify("missing parent");
            return true;
        }
        // Events sent by the optimizer itself are consumed here by returning true and are not
        // passed to the superclass; all other events go on up.
        if(event == m_pwBPOptimizer) {
            return true;
        }

		
        return super.update(event);
    }

}
