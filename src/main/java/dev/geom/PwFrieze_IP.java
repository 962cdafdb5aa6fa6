package dev.geom;

import java.awt.Button;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Info panel of the workshop PwFrieze with a button to roll the frieze onto a cylinder.
 */
public class PwFrieze_IP extends PjWorkshop_IP {

	protected PwFrieze	m_pwFrieze;
	protected Button		m_bCylinder;

	public PwFrieze_IP() {
		if (getClass() == PwFrieze_IP.class)
			init();
	}

	public void init() {
		super.init();
		setTitle(PsConfig.getMessage(true, 54000, "Frieze to Cylinder"));
		m_bCylinder = new Button(PsConfig.getMessage(true, 54000, "Roll onto Cylinder"));
		m_bCylinder.addActionListener(this);
		add(m_bCylinder);
	}

	/**
	 * Set the workshop PwFrieze as parent.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwFrieze = (PwFrieze)parent;
	}

	/**
	 * Rolls the frieze onto the cylinder when the button is pressed.
	 */
	public void actionPerformed(ActionEvent event) {
		if (m_pwFrieze != null && event.getSource() == m_bCylinder) {
			m_pwFrieze.frieze2Cylinder();
			return;
		}
		super.actionPerformed(event);
	}
}
