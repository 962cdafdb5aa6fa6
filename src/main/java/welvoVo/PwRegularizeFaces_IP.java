package welvoVo;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interface panel for the PwRegularizeFaces workshop.
 */
@SuppressWarnings("deprecation")
public class PwRegularizeFaces_IP extends PjWorkshop_IP 
		implements ActionListener {
	/**
	 * Parent workshop.
	 */
	protected  PwRegularizeFaces	m_pwRegularizeFaces;
	
	
	/**
	 * Panel for sliders
	 */
	protected PsPanel		m_pSlider;
		
	/**
	 * Button to start or stop evolution
	 */
	protected Button		m_bStart;
	protected Button		m_bStop;	
	protected Button		m_bStep;

	/**
	 * Constructor
	 */
	public PwRegularizeFaces_IP() {
		// The buttons are created here, before init(), because init() adds them to the button
		// panel.
		setTitle(PsConfig.getMessage(true, 54000,"Regularize ELements"));

		m_bStart = new Button("Start");
		m_bStart.addActionListener(this);
		m_bStop = new Button("Stop");
		m_bStop.addActionListener(this);

		m_bStep = new Button("Step");
		m_bStep.addActionListener(this);
		if (getClass() == PwRegularizeFaces_IP.class){
			init();
		}
	}
	
	/**
	 * Initialisation
	 */
	@Override
	public void init() { 
		super.init();
		
		// Sliders
		m_pSlider = new PsPanel();
		m_pSlider.setLayout(new GridLayout(1,1));
		add(m_pSlider);
		
		// Buttons
		PsPanel buttonPanel = new PsPanel(new FlowLayout());
		buttonPanel.add(m_bStart);
		buttonPanel.add(m_bStep);
		buttonPanel.add(m_bStop);
		add(buttonPanel);
	
	} 

	/**
	 * Get notice (subtitle) of dialog box.
	 * @return		notice string.
	 */
	@Override
	public String getNotice() {
		return "Move vertices to make elements more regular.";
	}

	/**
	 * Define dialog buttons. The default button configuration is enhanced
	 * with an additional button.
	 */
	@Override
	protected int getDialogButtons() {
		// Flag 8 is added to the base set of dialog buttons.
		return super.getDialogButtons() | 8;
	}

	/**
	 * Get default dialog size for open and save.
	 * @return		default dialog size.
	 */
	@Override
	public Dimension getDialogSize() {
		return new Dimension(400, 400);
	}

	/**
	 * Set parent workshop, to which these settings are applied.
	 * Adds the inspector of the edge length.
	 */
	@Override
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PwRegularizeFaces, otherwise this cast throws.
		m_pwRegularizeFaces = (PwRegularizeFaces)parent;
		
		m_pSlider.add(m_pwRegularizeFaces.m_edgeLength.newInspector("_IP"));
		validate();
	}
	
	/**
	 * Actions for buttons.
	 * @param event		action event.
	 */
	@Override
	public void actionPerformed(ActionEvent event)	{
		Object object = event.getSource();
		if ( object == m_bStep ){
			// One step runs on the event thread, and the geometry update then triggers a redraw.
			m_pwRegularizeFaces.regularizeStep();
			m_pwRegularizeFaces.m_elementSet.update(m_pwRegularizeFaces.m_elementSet);
		}
		else if (object == m_bStart){
			m_bStep.setEnabled(false);
			m_pwRegularizeFaces.start();
		}
		else if (object == m_bStop){
			m_pwRegularizeFaces.stop();
			m_bStep.setEnabled(true);
		}
		// The event is passed on so that the base dialog buttons keep working.
		super.actionPerformed(event);
	}

}
