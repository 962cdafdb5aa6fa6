/*
 * Inspector panel that shows an integral-line project's settings as AWT controls and writes
 * control changes back to it. The constructor builds the checkboxes and the pick button. setParent
 * binds the project, copies its fast flag into its checkbox, and refills the parameter panel with
 * the controls and the inspectors of whichever of the project's index, step size and step count
 * parameters exist. update pulls the project's ignore-direction flag and vector field type into
 * the no-direction checkbox, while itemStateChanged and actionPerformed push user input to the
 * project; both do nothing until setParent has set the project.
 */
package jvx.vector;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Inspector for the tool to compute integral lines of vector fields.
 */
public class PwIntegralLine_IP extends PjWorkshop_IP implements ItemListener {

	protected PwIntegralLine 	m_project;
	protected PsPanel			m_pParams;
	protected Checkbox			m_cFast;
	protected Button			m_initialPick;
	protected Checkbox			m_cNoDirection;	
	
/**
 * PwIntegralLine_IP constructor.
 */
public	PwIntegralLine_IP() {
	setTitle(PsConfig.getMessage(54198));
	m_pParams=new PsPanel();	
	add(m_pParams);
	m_cFast=new Checkbox(PsConfig.getMessage(54115));
	m_cFast.addItemListener(this);
	m_initialPick = new Button(PsConfig.getMessage(54330));
	m_initialPick.addActionListener(this);
	m_cNoDirection=new Checkbox(PsConfig.getMessage(54303));
	m_cNoDirection.addItemListener(this);
	validate();
	// Subclasses call init() themselves.
	if (getClass() == PwIntegralLine_IP.class)
		init();
}

public	String	getNotice() {
	return PsConfig.getMessage(54199);
}

public void	setParent(PsUpdateIf parent) {
	super.setParent(parent);
	m_project=(PwIntegralLine)parent;
	m_cFast.setState(m_project.getFast());
	// Clearing first keeps repeated setParent calls from adding the controls a second time.
	m_pParams.removeAll();
	m_pParams.add(m_cNoDirection);
	m_pParams.add(m_cFast);
	if (m_project.m_vfIndex != null) {
		m_pParams.add(m_project.m_vfIndex.assureInspector("Info", "_IP"));
	}
	if (m_project.m_stepsize != null) {
		m_pParams.add(m_project.m_stepsize.assureInspector("Info", "_IP"));
	}
	if (m_project.m_numSteps != null) {
		m_pParams.add(m_project.m_numSteps.assureInspector("Info", "_IP"));
	}
	Panel p=new Panel();
	p.add(m_initialPick);
	m_pParams.add(p);
}
public boolean update(Object source) {
	if (source==null) return super.update(source);
	if (source==m_project) {
		// With no vector field selected (negative index) the checkbox is left untouched and the
		// event counts as handled.
		if (m_project.getVectorFieldIndex() < 0) return true;
		// Direction can only be ignored for vertex based fields.
		if (((PgElementSet)m_project.getGeometry()).getVectorField(((PwIntegralLine)m_project).getVectorFieldIndex()).getBasedOn() == 0)
			m_cNoDirection.setEnabled(true);
		else 
			m_cNoDirection.setEnabled(false);

		if (m_cNoDirection.getState() != m_project.getIgnoreDirection())
			m_cNoDirection.setState(m_project.getIgnoreDirection());

		// Nulling the source passes the project event on to the superclass as a null event, not as
		// the project itself.
		source=null;
	}
	return super.update(source);
}

public void itemStateChanged(ItemEvent event) {
	if (m_project==null) return;
	if (event.getSource() == m_cFast)
		m_project.setFast(m_cFast.getState());
	else if (event.getSource() == m_cNoDirection)
		m_project.setIgnoreDirection(m_cNoDirection.getState());
}
public void actionPerformed(ActionEvent event) {
	if (m_project==null) return;
	if (event.getSource() == m_initialPick) {
		// Picking needs a display; without one the button press is ignored.
		if (m_project.getDisplay()!=null)
			m_project.getDisplay().setMajorMode(6);
	} else
		super.actionPerformed(event);
}
}
