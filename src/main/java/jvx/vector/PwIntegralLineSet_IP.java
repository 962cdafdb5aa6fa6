/*
 * Builds the inspector panel for the integral-line-set workshop: a parameter panel filled with the
 * project's numeric parameter inspectors, four checkboxes mirroring the project's boolean flags,
 * and Compute and Reset buttons. Checkbox changes go into the project through its setters, which
 * in turn call the project's update, and update with the project as source pulls the flags back
 * into the checkboxes. Both event handlers do nothing until setParent has stored the project.
 */
package jvx.vector;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwIntegralLineSet_IP extends PjWorkshop_IP implements ItemListener	{
	
	protected PwIntegralLineSet m_project;

	protected PsPanel  m_pParams;
	protected Button m_bCompute;
	protected Button m_bReset;
	protected Checkbox m_cFast;
	protected Checkbox m_cForwardBackward;
	protected Checkbox m_cLimitNumLinesPerElement;
	protected Checkbox m_cIgnoreDir;
	
public PwIntegralLineSet_IP() {
		super();
		
		// initialize title
		setTitle(PsConfig.getMessage(48007));
		
		// generate input panel for parameters
		m_pParams = new PsPanel();
		add(m_pParams);

		// generate buttons
		m_bCompute = new Button(PsConfig.getMessage(54100));
		m_bCompute.addActionListener(this);
		m_bReset = new Button(PsConfig.getMessage(54015));
		m_bReset.addActionListener(this);
	
		m_cFast = new Checkbox (PsConfig.getMessage(54115), false);
		m_cFast.addItemListener(this);
		m_cForwardBackward = new Checkbox (PsConfig.getMessage(54301), false);
		m_cForwardBackward.addItemListener(this);
		m_cLimitNumLinesPerElement = new Checkbox (PsConfig.getMessage(54302), false);
		m_cLimitNumLinesPerElement.addItemListener(this);
		m_cIgnoreDir = new Checkbox (PsConfig.getMessage(54303), false);
		m_cIgnoreDir.addItemListener(this);

		Panel p = new Panel();
		p.add(m_bCompute);
		p.add(m_bReset);
		add(p);

		// initialisation of inspector panel finished
		validate();

		// subclasses call init() themselves
		if (getClass() == PwIntegralLineSet_IP.class)
			init();
	}
	public String getNotice() {
		return PsConfig.getMessage(54101);
	}
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent); 
		// The cast assumes the parent is a PwIntegralLineSet; any other parent type throws a
		// ClassCastException here.
		m_project = (PwIntegralLineSet)parent;
		
		// delete parameters from preceeding project
		m_pParams.removeAll();
		
		// Two rows by two columns, exactly filled by the four checkboxes.
		Panel p = new Panel(new GridLayout(2, 2));
		p.add(m_cForwardBackward);
		p.add(m_cLimitNumLinesPerElement);
		p.add(m_cIgnoreDir);
		p.add(m_cFast);
		m_pParams.add(p);
		
		// install parameters from current workshop project
		if (m_project.m_vfIndex != null)
			m_pParams.add((m_project.m_vfIndex).assureInspector("Info", "_IP"));
		if (m_project.m_stepsize != null)
			m_pParams.add((m_project.m_stepsize).assureInspector("Info", "_IP"));
		if (m_project.m_numSteps != null)
			m_pParams.add((m_project.m_numSteps).assureInspector("Info", "_IP"));
		if (m_project.m_whichElements != null)
			m_pParams.add((m_project.m_whichElements).assureInspector("Info", "_IP"));
		if (m_project.m_maxNumLinesPerElement != null)
			m_pParams.add((m_project.m_maxNumLinesPerElement).assureInspector("Info", "_IP"));
	}
	// update method called after project related event e.g. by initialization
	public boolean update(Object source) { 
		if (m_project == null)
			return super.update(source);

		if (source == m_project) {
			m_cFast.setState(m_project.getFast ());
			m_cForwardBackward.setState(m_project.getBackwardIntegration());
			m_cLimitNumLinesPerElement.setState(m_project.getLimitNumLinesPerElement ());
			// The max-lines parameter is editable only while the per-element limit is switched on.
			if (m_project.m_maxNumLinesPerElement != null)
				m_project.m_maxNumLinesPerElement.setEnabled(m_project.getLimitNumLinesPerElement());
			m_cIgnoreDir.setState(m_project.getIgnoreDirection ());
			// ignoring the direction is only possible for vertex based (basedOn 0) vector fields
			if (m_project.getGeometry()!= null && m_project.getVectorFieldIndex() >=0 
				&&
				(((PgElementSet)(m_project.getGeometry())).getVectorField
					(m_project.getVectorFieldIndex()).getBasedOn())== 0)
					m_cIgnoreDir.setEnabled(true);
			else
				m_cIgnoreDir.setEnabled(false);
			source = null;
		} 
		return super.update(source); 
	}
	// handle events caused by GUI interaction
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (m_project == null)
			return;
		
		if (source == m_bCompute) {
			// makeIntegralLines runs synchronously on the event thread, so the button stays
			// disabled and red for the whole computation and is restored only after it returns.
			m_bCompute.setEnabled(false);
			Color backup = m_bCompute.getBackground();
			m_bCompute.setBackground(Color.red);
			
			m_project.makeIntegralLines();
			m_bCompute.setEnabled(true);
			m_bCompute.setBackground(backup);
			// create an event for all that are interested in the 
			// fact that computation is over (e.g. listener who
			// wish to get integral lines..)
			m_project.fireAction(new ActionEvent(m_project, ActionEvent.ACTION_FIRST, "compute"));
			return;
		} else if (source == m_bReset) {
			// Reset restores every parameter to its default value and removes the previously
			// computed lines, both through the project's init.
			m_project.init();
			return;
		}
			
		// forward other events to superclass
		super.actionPerformed(event);
	}
	
	public void itemStateChanged(ItemEvent source) {
		if (m_project == null)
			return;
		// Each checkbox writes its new state through the matching project setter, and each of
		// those setters also calls the project's update.
		if (source.getSource () == m_cFast)
			m_project.setFast (m_cFast.getState());
		else if (source.getSource () == m_cForwardBackward)
			m_project.setBackwardIntegration(m_cForwardBackward.getState ());
		else if (source.getSource () == m_cLimitNumLinesPerElement)
			m_project.setLimitNumLinesPerElement(m_cLimitNumLinesPerElement.getState ());
		else if (source.getSource () == m_cIgnoreDir)
			m_project.setIgnoreDirection(m_cIgnoreDir.getState ());
	}

}
