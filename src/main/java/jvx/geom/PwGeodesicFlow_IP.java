package jvx.geom;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Inspection panel for workshop PwGeodesicFlow.
 */
public class PwGeodesicFlow_IP extends PjWorkshop_IP {

	// ****************************************************************
	// Attributes
	// ****************************************************************

	protected PwGeodesicFlow					m_pwWorkshop;
	protected PsPanel					m_pMain;
	protected Button					m_bStartButton;
	protected Button					m_bStopButton;
	protected Button					m_bInitButton;
	protected Button					m_bNextStepButton;

	// ****************************************************************
	// Constructors and Initializers
	// ****************************************************************

	/**
	 * Constructor for PwGeodesicFlow_IP.
	 */
	public PwGeodesicFlow_IP() {
		setTitle("Geodesic Flow");

		m_pMain = new PsPanel();
		add(m_pMain);
		// initialize only for this exact class, not for subclasses
		if (getClass() == PwGeodesicFlow_IP.class) {
			init();
		}
	}

	/**
	 * Get a notice for this workshop.
	 * @return String
	 */
	public String getNotice() {
		return "Press key-i and pick a point on the surface. Particle waves are emitted from this point, moving with constant speed along straightest geodesics.";
	}

	/**
	 * Derived from PsUpdateIf.
	 * Connect this inspector to a dynamic source of type PwGeodesicFlow.
	 * Take all parameters from the source for this inspector.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
	
		// Add in correct order at correct position.
		m_pwWorkshop= (PwGeodesicFlow) parent;
	
		// Local and global inspectors.
		m_pMain.init();
		if(m_pwWorkshop.m_maxNumParticles != null) {
			m_pMain.add(m_pwWorkshop.m_maxNumParticles.assureInspector("Info", "_IP"));
		}
		if(m_pwWorkshop.m_speed != null) {
			m_pMain.add(m_pwWorkshop.m_speed.assureInspector("Info", "_IP"));
		}
		if(m_pwWorkshop.m_maxAge != null) {
			m_pMain.add(m_pwWorkshop.m_maxAge.assureInspector("Info", "_IP"));
		}
		if(m_pwWorkshop.m_emitInterval != null) {
			m_pMain.add(m_pwWorkshop.m_emitInterval.assureInspector("Info", "_IP"));
		}

		Panel p = new Panel();
		// GridLayout fills row by row: Init and Next Step on top, Start and Stop below.
		p.setLayout(new GridLayout(2,2));

		// put buttons for animation
		m_bInitButton = new Button("Init");
		m_bInitButton.addActionListener(this);
		p.add(m_bInitButton);

		m_bNextStepButton = new Button("Next Step");
		m_bNextStepButton.addActionListener(this);
		p.add(m_bNextStepButton);

		m_bStartButton = new Button("Start");
		m_bStartButton.addActionListener(this);
		p.add(m_bStartButton);

		m_bStopButton = new Button("Stop");
		m_bStopButton.addActionListener(this);
		p.add(m_bStopButton);
		m_pMain.add(p);

		m_pMain.validate();
		
	}

	public boolean update(Object event) {
		// Update events from the workshop itself need no refresh of this panel.
		if (event == m_pwWorkshop) {
			return true;
		} else
			return super.update(event);
	}

	/**
	 * Perform action when one of the buttons in a row is pressed.
	 * @param e java.awt.event.ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		// Button presses are ignored until a parent workshop is set.
		if (m_pwWorkshop == null)
			return;

		Object source= e.getSource();
		if(source==m_bNextStepButton)	{
			// Next Step passes null. setTime ignores the event and advances the particles by
			// exactly one step without the animation.
			m_pwWorkshop.setTime(null);
		} else if(source==m_bInitButton) {
			// Init puts all particles back at the spawn point with staggered wave ages.
			m_pwWorkshop.initialize();
		} else if(source==m_bStartButton) {
			m_pwWorkshop.getAnimation().start();
		} else if(source==m_bStopButton) {
			m_pwWorkshop.getAnimation().stop();
		} else {
			super.actionPerformed(e);
		}
	}

}
