/*
 * Info panel for the constraints generator that shows the panels of its two boolean options. It is
 * built only after setParent receives a PmConstraintsGenerator and holds no other controls.
 */
package brilaLio.modules.fieldGenerator;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PmConstraintsGenerator_IP extends PsPanel  {
	
	/**
     * Reference to parent.
     */
	protected PmConstraintsGenerator      m_pmSharpConstraints;
	
	public  PmConstraintsGenerator_IP()     {
        super();
        if(getClass() == PmConstraintsGenerator_IP.class) {
            init();
        }
    }
	
	public void init() {
        super.init(); 
    }
    
    /**
     * A null or wrongly typed parent is ignored, so no layout is built for it.
     */
    public void setParent(PsUpdateIf parent) {
    	if(parent == null) {
    		return;
    	}
        if((parent instanceof PmConstraintsGenerator) == false) {
            PsDebug.warning("Parent has to be of type PmConstraintsGenerator");
            return;
        }    
        super.setParent(parent);
        m_pmSharpConstraints = (PmConstraintsGenerator) parent;
        makeLayout();
    }
    
    public void makeLayout() {
        this.removeAll();
        setInsetSize(0);
        // Reads the generator's option fields directly, which is why the layout waits for the
        // parent.
        add(m_pmSharpConstraints.m_makeBoundaryConstraints.getInfoPanel());
        add(m_pmSharpConstraints.m_makeSharpEdgeConstraints.getInfoPanel());
        
    }
    

    
    /**
     * Overwritten superclass method.
     * Called by parent.
     */
    public  boolean update(Object event) {
        // Without a parent the event is dropped and true is returned; otherwise every event goes
        // to the superclass.
        if(m_pmSharpConstraints == null) {
            PsDebug.notify("missing parent");
            return true;
        }
       
        return super.update(event);
    }
	

}
