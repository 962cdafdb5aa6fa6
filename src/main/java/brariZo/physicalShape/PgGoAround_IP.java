package brariZo.physicalShape;

import jv.number.PuDouble;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel for class PgGoAround.
 */
public class PgGoAround_IP extends PsPanel {
	PsPanel			m_panel;
	PgGoAround		m_pgGoAround;
	
	PuDouble 		m_power;	
	
    /** 
     * Constructor for class PgGoAround_IP.
     */
    public PgGoAround_IP() {
		if (getClass() == PgGoAround_IP.class)
			init();
    }

    /** 
     * Initialize panel. 
     */
    @Override
    public void init() {
		super.init();
	
		// Make panel holding the power slider.
		m_panel = new PsPanel();
		this.add(m_panel);
	}

    /** 
     * Set Parent of this panel and create the power slider.
     */
    @Override
    public void setParent(PsUpdateIf parent) {
// Set parent.
		super.setParent(parent);
		// The parent must be a PgGoAround; any other type makes this cast fail.
		m_pgGoAround = (PgGoAround)parent;
		// Drops the slider of an earlier setParent call, so repeated calls do not stack sliders.
		m_panel.removeAll();

		m_power = new PuDouble("Power", this);
		m_power.setDefBounds (0, 300, 1, 100);
		// Default 50 matches the initial power in PgGoAround.
		m_power.setDefValue(50);
		m_power.init();
		m_panel.add(m_power.getInfoPanel());
	}
		
    /** 
     * Method to get notified of changes in update widgets.	
     * @param event updating object.
     */ 
	@Override
	public boolean update(Object event) {

		// Apply power slider.
		if (event == m_power) {
			// The new value reaches every spinning engine of the shape.
			m_pgGoAround.setPower(m_power.getValue());
			return true;
	    } else 
	    	return super.update(event);
	}

    /** 
     * @return the name of this panel to be displayed in the surrounding 
     *   tab panel.
     */
    @Override
    public String getName() {
    	return "Go around"; 
    }
}
