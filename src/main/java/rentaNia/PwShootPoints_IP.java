package rentaNia;

import java.awt.Button;
import java.awt.event.ActionEvent;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel of PwShootPoints.
 *
 */
public class PwShootPoints_IP extends PjWorkshop_IP {


	/**
	 * Workshop.
	 */
	protected PwShootPoints m_pwShootPoints = null;

	/**
	 * Constructor for PwShootPoints_IP
	 */
	public PwShootPoints_IP() {
		// Only the exact class calls init here; subclasses call it themselves.
		if (getClass() == PwShootPoints_IP.class)
			init();
	}

	/**
	 * Init for PwShootPoints_IP.
	 */
	public void init() {
		super.init();
	}

	/**
	 * This method is invoked whenever a panel becomes the parent of another Panel.
	 * @param parent parent, which must be a PwShootPoints for successfull processing.
	 */
	public void setParent(PsUpdateIf parent) {
		// A null parent is ignored and a parent of another type is refused. In both cases no
		// layout is built.
		if (parent == null) {
			return;
		}
		if (!(parent instanceof PwShootPoints)) {
			PsDebug.warning("Parent has to be of type PwShootPoints");
			return;
		} 
		super.setParent(parent);
		m_pwShootPoints = (PwShootPoints)parent;
		// Build the interactive panel.
		makeLayout();
	}

	/**
	 * Build the layout of the interactive panel.
	 * Add bounds objects, buttons, labels, etc. to this panel.
	 * This method should be called if the list of java.lang.Objects of the parent workshop
	 * has changed in order to provide the workshop's 'default' interactive inspector within
	 * the panel.
	 */
	public void makeLayout() {
		// Clear any old interactive objects from panel
		removeAll();

		// Needs m_pwShootPoints, which setParent assigns before calling this.
		add(m_pwShootPoints.m_stepSize.assureInspector("Info", "_IP"));

		// Add buttons & related listeners.
		add(m_stepButton = new Button("Step"));
		// Clicks are handled in actionPerformed of this panel.
		m_stepButton.addActionListener(this);
	}

	/** 
	 * This method is invoked when workshop notifies its derivates of an update event.
	 * This UI is always registered as a listener of its workshop.
	 * Just reload all information from workshop.
	 * @param event update event to be processed.
	 */
	public boolean update(Object event) {
		// Before a parent is set there is nothing to reload. Events sent by the workshop itself
		// are dropped below.
		if (m_pwShootPoints == null) {
			PsDebug.notify("missing parent");
			return true;
		}

		// Ignore any events related to workshop itself:
		if (event == m_pwShootPoints)
			return true;

		// Just use default action for now.
		return super.update(event);	
	}

	///////////////////////////////////////////////////////////////////////////
	//Action Listener Methods

	/**
	 * Invoked when Source issues an Action Event.
	 * @param event event to be processed.
	 */
	public void actionPerformed(ActionEvent event) {
		if (m_pwShootPoints == null)
			return;

		Object source = event.getSource();

		// Only the step button is handled. It advances every point by the current step size.
		if (source == m_stepButton) {
			m_pwShootPoints.step();
		}
		
	}

	// Buttons
	private Button  m_stepButton;

} // PwShootPoints_IP
