package jvx.geom;

import java.awt.Dimension;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * PwEnergy_IP is the interface panel to manipulate the PwEnergy project
 * PjWorkshop.
 */
public class PwEnergy_IP extends PjWorkshop_IP implements ContainerListener {

	/** Parent project to talk to. */
	protected PwEnergy m_pjEnergy;
	/** Panel to display minimizer. */
	protected PsPanel m_pMinimizer;

	/**
	 * Constructor.
	 */
	public PwEnergy_IP() {
		// Only the exact class calls init here, so a subclass can finish its own construction
		// first.
		if (getClass() == PwEnergy_IP.class)
			init();
	}

	/**
	 * Init panel.
	 */
	public void init() {
		super.init();
		setTitle(PsConfig.getMessage(54007));
		// layout parameter panels
		m_pMinimizer = new PsPanel();
		add(m_pMinimizer);
	}

	/**
	 * Set project to talk to.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// parent must be a PwEnergy, otherwise the cast throws ClassCastException.
		m_pjEnergy = (PwEnergy) parent;
		// Clears the panel of a previous parent, so repeated calls do not stack minimizer panels.
		m_pMinimizer.removeAll();
		PsPanel pMinimizer = m_pjEnergy.m_minimizer.getInfoPanel();
		m_pMinimizer.add(pMinimizer);
		// Relays component changes inside the minimizer panel, so the dialog re-lays itself out
		// when they happen.
		pMinimizer.addContainerListener(this);
	}

	/**
	 * This method gets called when an object that has been added to this object is
	 * changed.<br>
	 *
	 * @return true if update was completed successfully.
	 * @param event Object change which occurred in the object that has been added.
	 *              When an object is updated it sends itself in order to allow the
	 *              updating object to know which of several possible updates
	 *              occurred.
	 * @see PsUpdateIf
	 */
	public boolean update(Object event) {
		// Updates that arrive before setParent are acknowledged without any action.
		if (m_pjEnergy == null)
			return true;
		return super.update(event);
	}

	/**
	 * Return a notice describing module.
	 * 
	 * @return notice string.
	 */
	public String getNotice() {
		return PsConfig.getMessage(54008);
	}

	/**
	 * Get preferred size for the dialog window containing this panel. This method
	 * may be overwritten if a subclass needs an initially bigger frame.
	 */
	public Dimension getDialogSize() {
		// Width 400, height 650.
		return new Dimension(400, 650);
	}

	/**
	 * Get the buttons that should be shown in the dialog. Adds one more button
	 * to the default set.
	 * 
	 * @return flags for dialog buttons to be shown.
	 */
	protected int getDialogButtons() {
		// The bitwise OR adds one flag and keeps every inherited flag.
		return (super.getDialogButtons() | 8);
	}

	/**
	 * Listen to components added and removed from minimizer panel.
	 */
	public void componentAdded(ContainerEvent e) {
		// Re-lays out the panel after the minimizer panel gains or loses a child.
		validate();
	}

	public void componentRemoved(ContainerEvent e) {
		validate();
	}

} // End class PwEnergy_IP
