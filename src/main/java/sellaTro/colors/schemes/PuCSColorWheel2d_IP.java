package sellaTro.colors.schemes;

import java.awt.GridLayout;

import jv.number.PdVector_IP;
import jv.number.PuDouble;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** Color wheel IP
 * 
 */
public class PuCSColorWheel2d_IP extends PsPanel{
	private PuCSColorWheel2d m_colorWheel;
	private PdVector_IP m_vecIP;
	private PsPanel m_pLightnessThresholds;
	
	
	/** default constructor */
	public PuCSColorWheel2d_IP() {
		// Runs init() only for this exact class, so a subclass constructor is expected to call its
		// own init().
		if (getClass() == PuCSColorWheel2d_IP.class)
			init();
	}
	
	/** initialize panel */
	public void init() { super.init(); }
	
	
	/** set parent color scheme
	 * 
	 * @param colorWheel
	 */
	public void setParent(PsUpdateIf colorWheel) {
		super.setParent(colorWheel);
		// Must be assigned before createPanel, which reads the color wheel's fields.
		this.m_colorWheel = (PuCSColorWheel2d)colorWheel;
		
		add(createPanel());
	}
	
	
	/** create info panel for angle offset, pole/zero highlighting and lightness thresholds
	 *  
	 * @return the created panel
	 */
	private PsPanel createPanel() {
		PsPanel p = new PsPanel();
		
		p.addTitle("Color Wheel");
		p.add(m_colorWheel.m_angleOffset.getInfoPanel());
		p.add(m_colorWheel.m_highlightPolesAndZeros.getInfoPanel());
				
		// create info panel for lightness thresholds
		m_pLightnessThresholds = new PsPanel(new GridLayout(4, 1));
		for(PuDouble pd : m_colorWheel.m_lightnessThresholds) {
			m_pLightnessThresholds.add(pd.getInfoPanel());
		}
		p.add(m_pLightnessThresholds);
		
		return p;
	}
	
	
	/** forward vector panel events as lightness threshold updates to the color wheel */
	public boolean update(Object event) {
		if (event == m_vecIP) {
			return m_colorWheel.update(m_colorWheel.m_lightnessThresholds);
		} else {
			// Every other event goes to the default panel handling.
			return super.update(event);
		}
	}

}
