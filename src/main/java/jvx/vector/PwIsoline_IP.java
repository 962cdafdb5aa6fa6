/*
 * Inspector for the isoline workshop. Four grouped checkboxes choose the project's level range
 * type, and a slider panel shows the inspectors for its main, minimum and maximum levels and the
 * step between levels. init builds the checkboxes with "=" selected. setParent binds the PwIsoline
 * and refills the slider panel. update copies the project's range type back into the checkbox
 * group. itemStateChanged sets the range type from the selected box and then sends the main-level
 * event, so the project recomputes its levels and isolines.
 */
package jvx.vector;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Inspector of the isoline workshop, with a choice of the level range
 * and sliders for the level values.
 */
public class PwIsoline_IP extends PjWorkshop_IP implements ItemListener {
	protected PwIsoline m_pwIsoline;
	protected PsPanel m_pSlider;
	protected Panel m_pCheckb;
	protected CheckboxGroup m_cbg;
	protected Checkbox m_cSmaller;
	protected Checkbox m_cEqual;
	protected Checkbox m_cBigger;
	protected Checkbox m_cAll;


public PwIsoline_IP() {
	// Subclasses call init() themselves.
	if (getClass() == PwIsoline_IP.class)
		init();
}

public void init() {
	super.init();
	setTitle(PsConfig.getMessage(54514));
	m_pCheckb 	= new Panel();
	m_cbg 		= new CheckboxGroup();
	// The four boxes share one CheckboxGroup, so selecting one deselects the others. Each box maps
	// to one PwIsoline range constant in update and itemStateChanged.
	m_cSmaller 	= new Checkbox("<=" , m_cbg, false);
	m_cSmaller.addItemListener(this);
	m_pCheckb.add(m_cSmaller);
	// Starts selected to match RANGE_MAJOR, the range type that PwIsoline.init sets.
	m_cEqual 	= new Checkbox("=", m_cbg, true);
	m_cEqual.addItemListener(this);
	m_pCheckb.add(m_cEqual);
	m_cBigger 	= new Checkbox(">=", m_cbg, false);
	m_cBigger.addItemListener(this);
	m_pCheckb.add(m_cBigger);
	m_cAll 		= new Checkbox(PsConfig.getMessage(54142), m_cbg, false);
	m_cAll.addItemListener(this);
	m_pCheckb.add(m_cAll); 

	add(m_pCheckb);
	m_pSlider = new PsPanel();
	add(m_pSlider);
}

public String getNotice(){
	return PsConfig.getMessage(54518);
}

public Dimension getDialogSize() {
	return new Dimension(400,650);
}

protected int getDialogButtons() {
	return(super.getDialogButtons() | 8);
}

public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	m_pwIsoline = (PwIsoline)parent;
	// Cleared first so that rebinding does not stack a second set of sliders.
	m_pSlider.removeAll();
	m_pSlider.add(m_pwIsoline.m_mainLevel.newInspector("_IP"));
	m_pSlider.add(m_pwIsoline.m_minLevel.newInspector("_IP"));
	m_pSlider.add(m_pwIsoline.m_maxLevel.newInspector("_IP"));
	m_pSlider.add(m_pwIsoline.m_discr.newInspector("_IP"));

	validate();
}

public boolean update(Object event) {
	// A null event is reported as not handled instead of being passed to the superclass.
	if (event == null) 
		return false;
	if (event == m_pwIsoline) {
		int rangeType = m_pwIsoline.getRangeType();
		if (rangeType == PwIsoline.RANGE_MAJOR)
			m_cbg.setSelectedCheckbox(m_cEqual);
		else if (rangeType ==  PwIsoline.RANGE_LOWER)
			m_cbg.setSelectedCheckbox(m_cSmaller);
		else if (rangeType ==  PwIsoline.RANGE_HIGHER)
			m_cbg.setSelectedCheckbox(m_cBigger);
		else if (rangeType ==  PwIsoline.RANGE_FULL)
			m_cbg.setSelectedCheckbox(m_cAll);
		return true;
	}
	return super.update(event);
}

public void itemStateChanged(ItemEvent event) {
	Object source = event.getSource();
	// Deselection events also arrive here. Checking getState lets only the newly selected box
	// change the range, and any other event returns before the recompute.
	if (source == m_cEqual && m_cEqual.getState())
		m_pwIsoline.setRangeType(PwIsoline.RANGE_MAJOR);
	else if (source == m_cSmaller && m_cSmaller.getState())
		m_pwIsoline.setRangeType(PwIsoline.RANGE_LOWER);
	else if (source == m_cBigger && m_cBigger.getState())
		m_pwIsoline.setRangeType(PwIsoline.RANGE_HIGHER);
	else if (source == m_cAll && m_cAll.getState())
		m_pwIsoline.setRangeType(PwIsoline.RANGE_FULL);
	else
		return;

	// The main-level event is reused because PwIsoline.update answers it by recomputing the levels
	// and isolines for the new range type.
	m_pwIsoline.update(m_pwIsoline.m_mainLevel);

}
}
