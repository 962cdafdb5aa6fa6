/*
 * Builds the inspector panel for a PgCurveF. init creates an empty configuration panel and a reset
 * button row. setParent fills that panel from the curve's function and interval info panels, adds
 * one inspector per global parameter, and puts the button row last. update refreshes the title and
 * both info panels when the curve itself changes, and the reset button reinitializes the curve and
 * has it update itself. setParent must run first, because update and the button handler return
 * early while the curve is null.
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

public class PgCurveF_CP extends PsPanel implements ActionListener {

	protected PgCurveF	m_curve;
	protected PsPanel	m_pConfig;
	protected PsPanel	m_pFunction;
	protected PsPanel	m_pInterval;
	protected Button	m_bReset;
	protected Panel		m_pBottomButtons;

	public PgCurveF_CP() {
		// Only an exact PgCurveF_CP initializes here; a subclass is left to call init itself.
		if (this.getClass() == PgCurveF_CP.class)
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
		m_curve = (PgCurveF)parent;

		// Remove previous expression and interval panels.
		m_pConfig.removeAll();

		// Function panels.
		m_pFunction = m_curve.m_function.getInfoPanel();
		m_pConfig.add(m_pFunction);

		// Interval descriptor panel.
		m_pInterval = m_curve.m_intervalDescr.getInfoPanel();
		m_pConfig.add(m_pInterval);

		// Add the sliders for global parameters.
		Enumeration	sliderEnum;
		sliderEnum = m_curve.m_function.getParameters();
		if (sliderEnum != null)	{
			m_pConfig.addSubTitle("Global Parameter");
			while(sliderEnum.hasMoreElements())	{
				PsObject	p = (PsObject)sliderEnum.nextElement();
				m_pConfig.add(p.newInspector("_IP"));
			}
		}

		// The configuration panel was emptied above, so a repeated setParent does not stack
		// panels. The button row is appended last so it stays below any parameter sliders.
		m_pConfig.add(m_pBottomButtons);
		m_pConfig.validate();

	}

	public boolean update(Object object)	{
		PsDebug.notify("called");
		if(m_curve == null)	{
			PsDebug.warning("missing curve");
			return true;
		}

		if(object == m_curve)	{
			setTitle(PsConfig.getMessage(51054)+" "+m_curve.getName());
			m_pFunction.update(m_curve.m_function);
			m_pInterval.update(m_curve.m_intervalDescr);
			return true;
		}
		return super.update(object);
	}

	public void actionPerformed(ActionEvent event) {
		if (m_curve == null) return;

		Object source = event.getSource();
		if (source == m_bReset) {
			m_curve.init();
			m_curve.update(m_curve);
		}
	}

}
