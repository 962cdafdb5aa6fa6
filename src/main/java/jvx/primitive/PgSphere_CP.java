package jvx.primitive;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.number.PdVector_IP;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsTabPanel;

/**
 * A class for displaying the user interface to a PgSphere object.
 */

public class PgSphere_CP	extends PsPanel
										implements ActionListener {

	/** user interface parent object */
	 protected PgSphere			m_sphere;

	/** tabPanel as container for all configuration panels */
	 protected PsTabPanel			m_tabPanel;

	/** panel containing the configuration panel */
	 protected PsPanel				m_pConfig;

	/** panel containing the midpoint configuration panel */
	 protected PdVector_IP		m_pBase;

	/** reset button */
	 protected Button				m_bReset;

	/** panel containing the bottom buttons */
	 protected Panel				m_pBottomButtons;

//_____________________________________________________________________
//constructors

	/** 
	 * Constructs a configuration panel for a sphere.
	 */
	public PgSphere_CP() {
		// subclasses call init() themselves
		if (getClass() == PgSphere_CP.class)
			init();
	}

//_____________________________________________________________________
// methods

	/** Initialize the panel.
	 */
	public void init() {
		super.init();
		setBorderType(3);
		addTitle("");
		// build panel structure.
		m_tabPanel = new PsTabPanel();
		// Only the tab panel is added directly; the configuration panels are placed into tabs in
		// setParent().
		add(m_tabPanel);

		m_pConfig		= new PsPanel();
		m_pBase = new PdVector_IP();
		m_pBase.setTitle(PsConfig.getMessage(true, 54000, "Midpoint"));
		// With this panel as parent, base edits arrive in update() as subject == m_pBase.
		m_pBase.setParent(this);
		
		m_pBottomButtons	= new Panel(new FlowLayout(FlowLayout.CENTER));

		m_bReset = new Button(PsConfig.getMessage(54015));
		m_bReset.addActionListener(this);
		m_pBottomButtons.add(m_bReset);
	}

	/** 
	 * Define parent which receives changes from this panel.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_sphere = (PgSphere)parent;
		// The tabs are reset before they are added again for the new parent.
		m_tabPanel.init();
		PsPanel cp;

		// Configuration Panel for sphere domain.
		
		cp = m_sphere.m_domainDescr.getInfoPanel();
		m_tabPanel.addPanel(PsConfig.getMessage(true, 51000, "Domain"), cp);
		
		// Sphere setup.

		m_pConfig.removeAll();
		// The panel is bound to the sphere's own base vector, which compute() reads.
		m_pBase.setVector(m_sphere.m_base);
		m_pConfig.add(m_pBase);
		
		cp = m_sphere.m_radius.getInfoPanel();
		m_pConfig.add(cp);

		m_pConfig.add(m_pBottomButtons);
		// The same message key and fallback are passed to setVisible() below so this tab opens
		// first. Both strings must stay equal.
		m_tabPanel.addPanel(PsConfig.getMessage(true, 51000, "Sphere"), m_pConfig);
		
		// show sphere configuration panel first.
		m_tabPanel.setVisible(PsConfig.getMessage(true, 51000, "Sphere"));

		m_tabPanel.validate();
	}

	/** 
	 * Gets notified about changes in observed objects.
	 * It is the central communication method, which other objects 
	 * notify about their changes. By default the update() method
	 * only has the choice to accept changes of observed objects and
	 * than correspondingly update itself or to throw the event further.
	 * @param subject object which got changed.
	 * @return true if submitted change is accepted.
	 */
	public boolean update(Object subject) {
		PsDebug.notify("called");
		if (m_sphere == null) {
			PsDebug.warning("missing sphere");
			return true;
		} else if (subject == m_sphere) {
			setTitle(PsConfig.getMessage(51054)+" "+m_sphere.getName());
			return true;
		} else if (subject == m_pBase) {
			// The sphere is recomputed here because it is then passed this panel, not itself. Its
			// update() would only forward that event without recomputing.
			m_sphere.compute();
			return m_sphere.update(this);
		} else				        										
			// dispatch to parent for further broadcast action.
			return super.update(subject);
	}

	/**
	 * Called if one of the buttons of this control panel is pressed.
	 * @param event action scheduled by an object.
	 */
	public void actionPerformed(ActionEvent event) {
		if (m_sphere == null) 
			return;
		Object source		= event.getSource();
		if (source == m_bReset) {
			// init() restores the domain, base and radius defaults, and the update then rebuilds
			// the surface from them.
			m_sphere.init();
			m_sphere.update(m_sphere);	
		}
		// Events of function window are NOT handled here !!!
	}

   /**
   * Set the display of Panels.
   */
	public boolean setVisible(String aPanelName) {
		PsDebug.notify("entered");
		// aPanelName must match a tab name given in setParent(). The result is always true.
		m_tabPanel.setVisible(aPanelName);
		return true;
	}

}
