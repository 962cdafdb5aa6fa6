package sellaTro.colors.schemes;

import java.awt.Label;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** Constant color scheme user interface panel
 * 
 */
public class PuCSConstant_IP extends PsPanel {
	private PuCSConstant m_constant;
	
	/** default constructor */
	public PuCSConstant_IP() {
		// Runs init() only for this exact class, so a subclass constructor is expected to call its
		// own init().
		if (getClass() == PuCSConstant_IP.class)
			init();
	}
	
	/** initialize user interface panel */
	public void init() { super.init(); }
	
	
	/** set parent color scheme
	 * 
	 * @param constant
	 */
	public void setParent(PsUpdateIf constant) {
		super.setParent(constant);
		// Must be assigned before createPanel, which reads m_color.
		this.m_constant = (PuCSConstant)constant;
		
		createPanel();
	}
	
	
	/** create info panel for the constant color
	 */
	private void createPanel() {
		PsPanel p = new PsPanel();
		
		p.add(new Label("Constant Color Scheme"));
		p.add(m_constant.m_color.getInfoPanel());
		
		add(p);
	}
	
}
