package sellaTro.colors.schemes;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** Concentric circles IP
 * 
 */
public class PuCSConcentricCircles2d_IP extends PsPanel {
	private PuCSConcentricCircles2d m_concCircles;
	
	
	/** default constructor */
	public PuCSConcentricCircles2d_IP() {
		// Runs init() only for this exact class, so a subclass constructor is expected to call its
		// own init().
		if (getClass() == PuCSConcentricCircles2d_IP.class)
			init();
	}
	
	/** initialize panel */
	public void init() { super.init(); }
	
	
	/** set parent color scheme
	 * 
	 * @param concCircles
	 */
	public void setParent(PsUpdateIf concCircles) {
		super.setParent(concCircles);
		// Must be assigned before createPanel, which reads m_dist and m_brightness.
		this.m_concCircles = (PuCSConcentricCircles2d)concCircles;
		
		createPanel();
	}
	
	
	/** create info panel for distance and brightness
	 */
	private void createPanel() {
		PsPanel p  = new PsPanel();
		
		p.add(m_concCircles.m_dist.getInfoPanel());
		p.add(m_concCircles.m_brightness.getInfoPanel());
		
		add(p);
	}

}
