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
 * The PwSmoothPolySet_IP implements the inspector of the user dialog for the
 * handling of the module PwSmoothPolySet.
 * 
 * <b><ul>See also:</ul></b>
 * <ul>
 *   <li>
 *    {@link jv.geom.PgPolygonSet}<br>
 *   </li>
 * </ul>
 * 
 * @see          jv.geom.PgPolygonSet
 */
public class PwSmoothPolySet_IP extends PjWorkshop_IP implements ActionListener {

	protected PwSmoothPolySet	m_pwSmooth;			// Corresponding workshop to handle.
	protected PsPanel 			m_pSlider;			// Inspector panel with sliders only.
	protected Button 		m_bStep, m_bStart, m_bStop;
	
	/**
 	 * Constructor of the interactive panel.
	 */
	public PwSmoothPolySet_IP(){
		super();
		setTitle(PsConfig.getMessage(true,54000,"Smooth PolygonSet"));

		m_pSlider = new PsPanel();
		// Seven rows, one for each slider added in setParent.
		m_pSlider.setLayout(new GridLayout(7, 1));
		add(m_pSlider);
		
		m_bStart = new Button("Start");
		m_bStart.addActionListener(this);
		m_bStop = new Button("Stop");
		m_bStop.addActionListener(this);
		m_bStep = new Button("Step");
		m_bStep.addActionListener(this);
		PsPanel m_pButtons = new PsPanel(new FlowLayout());
		m_pButtons.add(m_bStart);
		m_pButtons.add(m_bStep);
		m_pButtons.add(m_bStop);
		add(m_pButtons);
		
		// init runs only for this exact class, so a subclass can finish its own construction
		// before calling it.
		if (this.getClass() == PwSmoothPolySet_IP.class)
			init();
	}
	
	/** 
	 * Initialization method.
	 */ 
	 public void init() {
		super.init();
	 }

	/** 
	 * Provides short info about the functionality of this module.
	 * @return String Info string.
	 */ 
	public String getNotice() { 
		return "Smooth PolygonSet.";
	}
	
	/** 
	 * Returns flags of the buttons in the dialog with the additional button flag 8.
	 */ 
	protected int getDialogButtons() {
		// Adds flag 8 to the base dialog's button flags.
		return (super.getDialogButtons() | 8);
	}

	/**
	 * Accessor method for the size of this dialog.
	 * @return Dimension of this dialog.
	 */
	public Dimension getDialogSize() {
		return new Dimension(400, 400);
	}

	/** 
	 * Set method to connect this inspector to the given parent module.
	 */ 
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PwSmoothPolySet. The sliders are added here because the workshop is
		// not known in the constructor.
		m_pwSmooth = (PwSmoothPolySet) parent;

		m_pSlider.add(m_pwSmooth.m_weightRepell.newInspector("_IP"));
		m_pSlider.add(m_pwSmooth.m_weightAttract.newInspector("_IP"));
		m_pSlider.add(m_pwSmooth.m_weightUnify.newInspector("_IP"));
		m_pSlider.add(m_pwSmooth.m_weightStarSpring.newInspector("_IP"));
		m_pSlider.add(m_pwSmooth.m_weightStraight.newInspector("_IP"));
		m_pSlider.add(m_pwSmooth.m_weightStraightEnd.newInspector("_IP"));
		m_pSlider.add(m_pwSmooth.m_weightSmooth.newInspector("_IP"));
		validate();
	}
	
	/** 
	 * Action Listener of dialog.
	 * @param event User action object.
	 */
	public void actionPerformed(ActionEvent event) {
		Object object = event.getSource();
		
		if (object == m_bStep) {
			m_pwSmooth.smoothStep();
			// Update after the single step so that views show the moved vertices.
			m_pwSmooth.m_polySet.update(m_pwSmooth.m_polySet);
		} else if (object == m_bStart) {
			m_bStep.setEnabled(false);
			m_pwSmooth.start();
		} else if (object == m_bStop) {
			m_pwSmooth.stop();
			m_bStep.setEnabled(true);
		}
		
		// Always forwarded, so the base dialog still handles its own buttons.
		super.actionPerformed(event);
	 }
	
}
