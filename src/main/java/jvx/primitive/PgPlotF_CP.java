/*
 * Builds the inspector panel for a PgPlotF. init creates an empty configuration panel and a reset
 * button row. setParent fills that panel from the plot's function and interval info panels, adds
 * one inspector per global parameter, and puts the button row last. update refreshes the title and
 * both info panels when the plot itself changes. setParent must run first, since update and the
 * reset handler return early while the plot is null.
 */
package jvx.primitive;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PgPlotF_CP extends PsPanel implements ActionListener {

	protected PgPlotF	m_plot;
	protected PsPanel	m_pConfig;
	protected PsPanel	m_pFunction;
	protected PsPanel	m_pInterval;
	protected Button	m_bReset;
	protected Panel		m_pBottomButtons;

	public PgPlotF_CP() {
		if (this.getClass() == PgPlotF_CP.class)
			init();
	}

	public void init()	{
		super.init();
		setBorderType(3);

		addTitle("");

		m_pConfig	= new PsPanel();
		add(m_pConfig);

		// Add button for reset to panel.
		m_pBottomButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bReset = new Button(PsConfig.getMessage(54015));
		m_bReset.addActionListener(this);
		m_pBottomButtons.add(m_bReset);


	}

	public void setParent(PsUpdateIf parent)	{
		super.setParent(parent);
		// The parent must be a PgPlotF, or this cast throws.
		m_plot = (PgPlotF)parent;

		// Remove previous expression and interval panels.
		m_pConfig.removeAll();

		// Function panels.
		m_pFunction = m_plot.m_function.getInfoPanel();
		m_pConfig.add(m_pFunction);

		// Interval descriptor panel.
		m_pInterval = m_plot.m_intervalDescr.getInfoPanel();
		m_pConfig.add(m_pInterval);

		// Add the sliders for global parameters.
		Enumeration	sliderEnum;
		sliderEnum = m_plot.m_function.getParameters();
		if (sliderEnum != null)	{
			m_pConfig.addSubTitle("Global Parameter");
			while(sliderEnum.hasMoreElements())	{
				PsObject	p = (PsObject)sliderEnum.nextElement();
				m_pConfig.add(p.newInspector("_IP"));
			}
		}

		// The configuration panel was emptied above, so a repeated setParent does not stack
		// panels. The button row goes last so it stays below the sliders.
		m_pConfig.add(m_pBottomButtons);
		m_pConfig.validate();

	}

	public boolean update(Object object)	{
		PsDebug.notify("called");
		if(m_plot == null)	{
			PsDebug.warning("missing curve");
			return true;
		}

		if(object == m_plot)	{
			setTitle(PsConfig.getMessage(51054)+" "+m_plot.getName());
			m_pFunction.update(m_plot.m_function);
			m_pInterval.update(m_plot.m_intervalDescr);
			return true;
		}
		return super.update(object);
	}

	public void actionPerformed(ActionEvent event) {
		if (m_plot == null) return;

		Object source = event.getSource();
		if (source == m_bReset) {
			// init resets the interval and the function. The plot's self-update then recomputes
			// the polyline with one vertex (u, f(u)) per interval sample.
			m_plot.init();
			m_plot.update(m_plot);
		}
	}

}
