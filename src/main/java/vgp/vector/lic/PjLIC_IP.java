package vgp.vector.lic;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsTabPanel;
import jv.project.PjProject_IP;

/**
* PjLIC_IP is the information panel for PjLIC.
*/

public class PjLIC_IP extends PjProject_IP {

  protected PjLIC m_pjLIC;

  /** Panel for geometry specific modules */
  protected PsTabPanel	m_tabPanel;
  protected PsPanel			m_miscPanel;


/**
 * PjLIC_IP constructor.
 */
public PjLIC_IP()	{
	super();
        // Only an exact PjLIC_IP runs init here, so a subclass can finish its own setup first and
        // init runs once.
        if (this.getClass() == PjLIC_IP.class) {
            this.init();
        }
}
/**
 *  Specify panel functionality/features
 */
public void init() {
	super.init();

	// add title to panel
	addTitle("");
	addNotice(getNotice());

	// Add tab panels
	m_tabPanel = new PsTabPanel();
	add(m_tabPanel);



}
/**
 * Tell meaning of the project in order to provide it in the about panel
 */
public String getNotice() {
	String notice  = "Demo visualizes tangential vector fields using line integral convolution.";
	return notice;
}
/**
 * Define who is the user of this info panel.
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	setTitle(parent.getName());
	// The parent must be a PjLIC; any other project throws ClassCastException here.
	m_pjLIC = (PjLIC)parent;
	PsPanel ipVec;

	// m_tabPanel is created in init, so setParent must come after init.
	m_tabPanel.init();
	// add module panel
	if(m_pjLIC.m_vec != null) {
		ipVec = m_pjLIC.m_vec.getInfoPanel();
		// Module titles are removed because each tab label already names its panel.
		ipVec.removeTitle();
		m_tabPanel.addPanel("Field", ipVec);
	}
	if(m_pjLIC.m_domain != null) {
		ipVec = m_pjLIC.m_domain.getControlPanel();
		ipVec.removeTitle();
		m_tabPanel.addPanel("Domain", ipVec);
	}
	if(m_pjLIC.m_lic != null) {
		ipVec = m_pjLIC.m_lic.getInfoPanel();
		ipVec.removeTitle();
		m_tabPanel.addPanel("LIC", ipVec);
	}
	m_tabPanel.validate();
	// The field panel is the tab shown first.
	m_tabPanel.setVisible("Field");
}


public boolean update(Object event) {
	if (event == null)  {
		return super.update(event);		
	}
	return super.update(event);
}

}
