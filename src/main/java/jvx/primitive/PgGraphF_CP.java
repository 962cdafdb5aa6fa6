/*
 * Builds a two-tab inspector for a PgGraphF. One tab holds the domain's own control panel. The
 * other holds the function inspector, the offset and scale sliders, two checkboxes, any global
 * parameter sliders and a reset button. Checkbox changes write the show-domain and
 * synchronize-colors flags into the graph, then call the graph's update with itself, which
 * recomputes the graph. update copies those flags back into the checkboxes. Every handler returns
 * early until setParent has set the graph.
 */
package jvx.primitive;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsTabPanel;

public class PgGraphF_CP extends PsPanel implements ItemListener, ActionListener {

	protected PgGraphF	m_graph;
	protected PsPanel	m_pFunction;
	protected PsPanel	m_pConfig;
	protected PsPanel	m_pCb;
	protected PsTabPanel	m_tabPanel;
	protected Checkbox	m_cShowDomain;
	protected Checkbox	m_cSynchonize;
	protected Button	m_bReset;
	protected Panel		m_pBottomButtons;

	public PgGraphF_CP() {
		// Only an exact PgGraphF_CP initializes here; a subclass is left to call init itself.
		if (this.getClass() == PgGraphF_CP.class)
			init();
	}

	public void init()	{
		super.init();
		setBorderType(3);
		addTitle("");

		m_tabPanel = new PsTabPanel();
		add(m_tabPanel);

		// Function panels.
		m_pFunction	= new PsPanel();
		m_pConfig	= new PsPanel();

		// CheckBox panel.
		m_pCb = new PsPanel(new GridLayout(1, 2));
		m_cShowDomain = new Checkbox(PsConfig.getMessage(true, 54000, "Show Domain"));
		m_cShowDomain.addItemListener(this);
		m_pCb.add(m_cShowDomain);
		m_cSynchonize = new Checkbox(PsConfig.getMessage(true, 54000, "Synchronize Colors"));
		m_cSynchonize.addItemListener(this);
		m_pCb.add(m_cSynchonize);

		// Reset button panel.
		m_pBottomButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bReset = new Button(PsConfig.getMessage(54015));
		m_bReset.addActionListener(this);
		m_pBottomButtons.add(m_bReset);
	}

	public void setParent(PsUpdateIf parent)	{
		super.setParent(parent);
		m_graph = (PgGraphF)parent;

		// Without a domain the method stops here, so neither tab is built.
		if (m_graph.m_domain == null) {
			PsDebug.warning("missing instance variable in graph.");
			return;
		}

		// Set title of panel.
		setTitle(PsConfig.getMessage(51054)+" "+m_graph.getName());
		PsPanel dp = m_graph.m_domain.newInspector("_CP");
		dp.removeTitle();

		// Create function panel.
		m_pFunction.removeAll();
		// The function panel is cleared first so that a second setParent does not stack another
		// copy of its inspectors.
		PsPanel pTmp = m_graph.m_function.newInspector("_IP");
		pTmp.removeTitle();
		m_pFunction.add(pTmp);
		m_pFunction.add(m_pConfig);
		m_pFunction.add(m_graph.m_offset.newInspector("_IP"));
		m_pFunction.add(m_graph.m_scale.newInspector("_IP"));
		m_pFunction.add(m_pCb);

		// Add the sliders for global parameters.
		Enumeration sliderEnum = m_graph.m_function.getParameters();
		if (sliderEnum != null) {
			m_pFunction.addSubTitle("Global Parameter");
			while(sliderEnum.hasMoreElements()) {
				PsObject	p = (PsObject)sliderEnum.nextElement();
				m_pFunction.add(p.newInspector("_IP"));
			}
		}
		// The reset row is added last so it sits below any parameter sliders.
		m_pFunction.add(m_pBottomButtons);
		m_pFunction.validate();
		m_tabPanel.init();
		m_tabPanel.addPanel(PsConfig.getMessage(51073), dp);
		m_tabPanel.addPanel(PsConfig.getMessage(51074), m_pFunction);
		m_tabPanel.setVisible(PsConfig.getMessage(51074));
	}

	public boolean update(Object object) {
		PsDebug.notify("called");

		if (m_graph == null) {
			PsDebug.warning("missing graph");
			return true;
		}

		if (object == m_graph) {
			setTitle(PsConfig.getMessage(51054)+" "+m_graph.getName());
			PsPanel.setState(m_cShowDomain, m_graph.isShowingDomain());
			PsPanel.setState(m_cSynchonize, m_graph.isEnabledSynchronization());
			return true;
		}
		return super.update(object);
	}

	/**
	 * Make one panel visible.
	 */
	public boolean setVisible(String aPanelName) {
		PsDebug.notify("entered");
		m_tabPanel.setVisible(aPanelName);
		return true;
	}

	public void itemStateChanged(ItemEvent e) {
		if (m_graph == null) return;
		Object src = e.getSource();
		if (src == m_cShowDomain) {
			m_graph.setShowingDomain(m_cShowDomain.getState());
			// With the flag changed, the graph's self-update compares it with the domain's
			// visibility and adds the domain to, or removes it from, each of its displays.
			m_graph.update(m_graph);
		} else if (src == m_cSynchonize) {
			m_graph.setEnabledSynchronization(m_cSynchonize.getState());
			m_graph.update(m_graph);
		}
	}

	public void actionPerformed(ActionEvent event) {
		if (m_graph == null) return;

		Object source = event.getSource();
		if (source == m_bReset) {
			// init resets offset, scale, function and domain. The function is then notified before
			// the graph's self-update recomputes vertices, normals and texture coordinates from
			// the reset values.
			m_graph.init();
			m_graph.m_function.update(m_graph.m_function);
			m_graph.update(m_graph);
		}
	}
}
