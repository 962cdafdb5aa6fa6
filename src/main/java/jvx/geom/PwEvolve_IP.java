package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * PwEvolve_IP is the interface panel to manipulate the PwEvolve project
 * PjWorkshop.
 */
public class PwEvolve_IP extends PjWorkshop_IP implements ItemListener {

	/** Parent project to talk to.*/
	protected PwEvolve m_pjEvolve;
	/** Select Animate button*/
	protected Button m_bAnimate;
	/** Select Reset button*/
	protected Button m_bReset;
	/** Normal direction selection*/
	protected Checkbox 	m_cNormal,
						m_cVector,
						m_cMean, 
						m_cGauss;
	/** Panel to display the offset factor*/
	protected PsPanel 	m_pFactor;
	
	protected Checkbox m_cFlip;
	protected Checkbox m_cUpdateNormals;

	public PwEvolve_IP(){
		setTitle(PsConfig.getMessage(51056));
		PsPanel pDirection = new PsPanel();
		pDirection.addTitle(PsConfig.getMessage(54010));
		PsPanel pCheckboxes = new PsPanel(new GridLayout(2,3));
		CheckboxGroup gField = new CheckboxGroup();
		// The four direction boxes share one group and start disabled. update() enables them from
		// the parent's m_types bits.
		m_cNormal = new Checkbox(PsConfig.getMessage(54011),gField,true);
		m_cNormal.setEnabled(false);
		m_cNormal.addItemListener(this);
		pCheckboxes.add(m_cNormal);
		m_cVector = new Checkbox(PsConfig.getMessage(54012),gField,false);
		m_cVector.setEnabled(false);
		m_cVector.addItemListener(this);
		pCheckboxes.add(m_cVector);
		m_cMean = new Checkbox(PsConfig.getMessage(54013),gField,false);
		m_cMean.setEnabled(false);
		m_cMean.addItemListener(this);
		pCheckboxes.add(m_cMean);
		m_cGauss = new Checkbox(PsConfig.getMessage(54014),gField,true);
		m_cGauss.setEnabled(false);
		m_cGauss.addItemListener(this);
		pCheckboxes.add(m_cGauss);
		pDirection.add(pCheckboxes);
		add(pDirection);
		addLine(1);
		PsPanel pCheck = new PsPanel(new GridLayout(1,2));
		pCheck.setInsetSize(5);
		m_cFlip = new Checkbox(PsConfig.getMessage(54298));
		m_cFlip.setEnabled(true);
		m_cFlip.addItemListener(this);
		pCheck.add(m_cFlip);
		m_cUpdateNormals = new Checkbox(PsConfig.getMessage(54299));
		m_cUpdateNormals.setEnabled(true);
		m_cUpdateNormals.addItemListener(this);
		pCheck.add(m_cUpdateNormals);
		add(pCheck);
		// layout parameter panels
		m_pFactor = new PsPanel();
		add(m_pFactor); 
		Panel pBottomButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bReset = new Button(PsConfig.getMessage(54015));
		m_bReset.addActionListener(this);
					pBottomButtons.add(m_bReset);
		m_bAnimate = new Button(PsConfig.getMessage(54016));
		m_bAnimate.addActionListener(this);
					pBottomButtons.add(m_bAnimate);
		add(pBottomButtons);



// Only the exact class calls init here, so subclasses can finish construction first.
if (this.getClass().equals(PwEvolve_IP.class))
	init();
	}
/**
 * Init panel.
 */
public void init() {
	super.init();
}

public String getNotice() {
	return PsConfig.getMessage(54017);
}

/**
 * Set project to talk to.
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	m_pjEvolve = (PwEvolve) parent;
	// Replaces any inspector from a previous parent, so repeated calls do not stack them.
	m_pFactor.removeAll();
	m_pFactor.add(
		m_pjEvolve.m_offsetFactor.newInspector("_IP")
		);
	validate();
}
/**
 * This method gets called when an object that has been added to this object is
 * changed.<br>
 * 
 * @return true if update was completed successfully.
 * @param event
 *            Object change which occurred in the object that has been added.
 *            When an object is updated it sends itself in order to allow the
 *            updating object to know which of several possible updates
 *            occurred.
 * @see PsUpdateIf
 */
public boolean update(Object event) {
	// A null event is reported as not handled.
	if (event == null)
		return false;
	if (m_pjEvolve == event) {
		int type=    m_pjEvolve.m_types;
		// A box is toggled only when its enabled state differs from its bit: 2 normal, 4 vector, 8
		// mean, 0x10 gauss.
		if (m_cNormal.isEnabled() != ((type & 2) != 0))
			m_cNormal.setEnabled(!m_cNormal.isEnabled());
		if (m_cVector.isEnabled() != ((type & 4) != 0))
			m_cVector.setEnabled(!m_cVector.isEnabled());
		if (m_cMean.isEnabled() != ((type & 8) != 0))
			m_cMean.setEnabled(!m_cMean.isEnabled());
		if (m_cGauss.isEnabled() != ((type & 0x10) != 0))
			m_cGauss.setEnabled(!m_cGauss.isEnabled());
		PsPanel.setState(m_cFlip, m_pjEvolve.isEnabledFlip());
		PsPanel.setState(m_cUpdateNormals, m_pjEvolve.isEnabledUpdateNormals());
		// Directions outside the four codes fall back to the normal checkbox.
		Checkbox currCheckbox = m_cNormal;
		switch (m_pjEvolve.getDirection()) {
		case 2:
			currCheckbox =m_cNormal;
			break;
		case 4:
			currCheckbox = m_cVector;
			break;
		case 8:
			currCheckbox = m_cMean;
			break;
		case 16:
			currCheckbox = m_cGauss;
			break;
		}
		// State is set only when it differs, so no redundant change reaches the group.
		if (!currCheckbox.getState())
			currCheckbox.setState(true);
		return true;
	}
	return super.update(event);
}

/** Overwritten to handle the reset and animate buttons.
 */
public void actionPerformed(ActionEvent event) {
	Object source = event.getSource();
	if (source == m_bReset) {
		// Reset stops the animation, so the button goes back to its start label.
		m_bAnimate.setLabel(PsConfig.getMessage(54016));
		m_pjEvolve.reset();
		// Notifies the panel through the project so the controls match the reset state.
		m_pjEvolve.update(m_pjEvolve);

	} else if (source == m_bAnimate) {
		// The button label holds the animation state: the label set on start means the next press
		// stops the animation.
		if (m_bAnimate.getLabel().equals(PsConfig.getMessage(54018))) {
			m_bAnimate.setLabel(PsConfig.getMessage(54016));
			m_pjEvolve.stop();
		} else {
			m_bAnimate.setLabel(PsConfig.getMessage(54018));
			m_pjEvolve.start();
		}
	} else
		super.actionPerformed(event);
}


/**
 * Handle different check boxes.
 */
public void itemStateChanged(ItemEvent event) {
	Object source = event.getSource();
	// The codes match the cases in PwEvolve.compute.
	if(source == m_cNormal) {
		m_pjEvolve.setDirection(2);
	} else if(source == m_cVector) {
		m_pjEvolve.setDirection(4);
	} else if(source == m_cMean) {
		m_pjEvolve.setDirection(8);
	} else if(source == m_cGauss) {
		m_pjEvolve.setDirection(16);
	} else if (source == m_cFlip) {
		// Flip and normal updates take effect at the next compute.
		m_pjEvolve.setEnabledFlip(m_cFlip.getState());
	} else if (source == m_cUpdateNormals) {
		m_pjEvolve.setEnabledUpdateNormals(m_cUpdateNormals.getState());
	}
}

} // End class PwEvolve_IP
