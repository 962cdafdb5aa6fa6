package jvx.surface;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import jv.function.PuFunction;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsTabPanel;

/**
 * This class represents the information panel for the parametric surface.
 */
public class PgParmSurface_CP extends PsPanel implements ActionListener {

/**	Associated parmSurface.
 */
protected	 PgParmSurface		m_parmSurface;

/**	Associated tab panel.
 */
protected	 PsTabPanel			m_tabPanel;

/** Reset button.
 */
protected	Button			m_bReset;
protected	Panel			m_pBottomButtons;



/**
 * Constructor.
 */
public PgParmSurface_CP() {

	if(getClass() == PgParmSurface_CP.class) init();
}
/**
 * Initialize.
 */
public void init() {
	super.init();
	setInsetSize(4);
	setBorderType(1);
	addTitle("");
	m_tabPanel = new PsTabPanel();
	add(m_tabPanel);

	// The button panel is built here but placed into the function tab in setParent.
	m_pBottomButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
	m_bReset = new Button(PsConfig.getMessage(54015));
	m_bReset.addActionListener(this);
	m_pBottomButtons.add(m_bReset);
}

/**
 * Set parent of parmSurface class.
 * @param parent PsUpdateIf.
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	// The parent must be a PgParmSurface; any other type throws a ClassCastException.
	m_parmSurface = (PgParmSurface)parent;
	PgDomainDescr		domainDescr = m_parmSurface.m_domainDescr;
	PuFunction			function	= m_parmSurface.m_function;

	// Tabs are built only when both domain and function exist.
	if(domainDescr != null && m_parmSurface.m_function != null)  {
		setTitle( PsConfig.getMessage(51054)+ " "
				+ m_parmSurface.getName());
		m_tabPanel.init();
		PsPanel domIP = domainDescr.newInspector("_IP");
		m_tabPanel.addPanel(PsConfig.getMessage(51073), domIP);
		PsPanel funIP = function.newInspector("_IP");
		// Each global parameter of the function gets its own inspector below the function panel.
		Enumeration sliderEnum = m_parmSurface.m_function.getParameters();
		if(sliderEnum!= null)  {
			funIP.addSubTitle("Global Parameter");
			while(sliderEnum.hasMoreElements())  {
				PsObject param = (PsObject)sliderEnum.nextElement();
				funIP.add(param.newInspector("_IP"));
			}
		}
		// The reset button is placed after all parameter inspectors.
		funIP.add(m_pBottomButtons);
		funIP.validate();
		m_tabPanel.addPanel(PsConfig.getMessage(51075), funIP);
		// The function tab is shown first.
		m_tabPanel.setVisible(PsConfig.getMessage(51075));
		m_tabPanel.validate();
	}
	else 
		PsDebug.warning("missing instance variable in parmSurface.");
}

/**
 * Update parmSurface panel.
 */
public boolean update(Object source)  {
	PsDebug.notify("called");
	if(m_parmSurface == null)	{
		PsDebug.warning("missing parmSurface");
		return true;
	}
	// Only the title follows the surface; other sources go to the base panel.
	if(source == m_parmSurface)	{
		setTitle( PsConfig.getMessage(51054)+ " "
				+ m_parmSurface.getName());
		return true;
	}
	else return super.update(source);
}

/**
 * Open panel for editing.
 * @param panelname	 name of the tab panel to show.
 */
public boolean	setVisible(String panelname)	{
	PsDebug.notify("entered");
	m_tabPanel.setVisible(panelname);
	return true;
}

/**
 * Adjust values of instance according to
 * invoked action on user interface.
 * @param	e	contains source of action.
 */
public void actionPerformed(ActionEvent e) {
	if(m_parmSurface == null) return;
	Object source = e.getSource();
	if(source == m_bReset) {
		// Resets domain and function, then update(self) recomputes the grid and refreshes the
		// panels.
		m_parmSurface.init();
		m_parmSurface.update(m_parmSurface);
	}
}
}
