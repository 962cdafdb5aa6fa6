package jvx.volume;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Class for interactive dialog panel for PwTetraRivara.
 */
public class PwTetraRivara_IP extends PjWorkshop_IP implements ActionListener {
	protected  PwTetraRivara		m_pwTetraRivara;
	private    Button				m_bRefine;
	private	   Panel				m_bottomButtons;

	

public PwTetraRivara_IP () {
	setTitle(PsConfig.getMessage(54128));
	// Same pattern: a subclass calls init itself after its own setup.
	if (getClass()==PwTetraRivara_IP.class) init();
}

/**
 * Initialize dialog panel with setups and interactive control panel.
 */
public void init () {
	super.init();
	
	m_bottomButtons = new Panel();
	m_bottomButtons.setLayout(new FlowLayout(FlowLayout.CENTER));
	m_bRefine 	= new Button	(PsConfig.getMessage(54134));
	m_bRefine.addActionListener(this);
	m_bottomButtons.add(m_bRefine);
	add(m_bottomButtons);
}

public Dimension getDialogSize() {
	return new Dimension(400,350);
}

public String getNotice() {
	return PsConfig.getMessage(true,58000,"Refine tetrahedral mesh using bisection algorithm of Rivara.");
}

/** 
 * Sets parent reference and refreshes the panel.
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	// The parent must be a PwTetraRivara; the Refine button acts on this reference.
	m_pwTetraRivara = (PwTetraRivara)parent;
}

/**
 * Implementation of update method from panel_ip.
 */
public boolean update(Object event)	{
	// Updates sent by the workshop itself are consumed here and not passed on to the superclass.
	if (event == m_pwTetraRivara) return true;
	

	return super.update(event);
}

/**
 * Process mouse clicks, handle buttons.
 */
public void actionPerformed(ActionEvent ae) {
	Object source = ae.getSource();
	if (source == m_bRefine) {
		m_pwTetraRivara.refineGlobalIntoEight();
		// Notify after refining so that listeners see the refined mesh.
		m_pwTetraRivara.update(m_pwTetraRivara);
	}
	else super.actionPerformed(ae);
}
}
