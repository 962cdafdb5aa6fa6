package brilaLio.modules.parameterizer;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PmPositiveOrienter_IP extends PsPanel {
	
	protected PmPositiveOrienter m_pmPositiveOrienter;
	
	public PmPositiveOrienter_IP(){
		if (getClass() == PmPositiveOrienter_IP.class)
			init();
	}
	
	/**
	 * Set parent of User Interface.
	 */
	public void setParent(PsUpdateIf parent) {
		if (parent == null) 
			return;
		if (!(parent instanceof PmPositiveOrienter)) {
			PsDebug.warning("Parent has to be of type PmPositiveOrienter");
			return;
		}
		// The parent field is assigned before super.setParent().
		m_pmPositiveOrienter = (PmPositiveOrienter)parent;	
		super.setParent(parent);
	}
	
	/**
	 * Make layout of panel.
	 */
	public void makeLayout(){
		// This panel holds no controls.
		removeAll();
		setInsetSize(0);
	}
	
	/**
	 * Listen to update events .
	 * 
	 * @return true if the events could be handled.
	 */	
	public boolean update(Object event) {
		// Without a parent, events are reported as handled and never forwarded.
		if (m_pmPositiveOrienter == null) {
			PsDebug.notify("missing parent");
			return true;
		}
		return super.update(event);
	}
	


}
