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

public class PgCircleF_CP extends PsPanel implements ActionListener {

	/**
	 * Circle to be modified.
	 */
	protected PgCircleF m_circle;

	/**
	 * Sub-panel for configuration parameters.
	 */
	protected PsPanel m_pConfig;

	/**
	 * Button for reset.
	 */
	protected Button m_bReset;

	/**
	 * Bottom panel of buttons.
	 */
	protected Panel m_pBottomButtons;

	/**
	 * Creates a new customizer panel.
	 */
	public PgCircleF_CP() {
		// init() runs only for the exact class; subclasses call it after their own construction.
		Class thisClass = getClass();
		Class cached = cachedClass;
		if (cached == null) {
			try {
				cachedClass = cached = Class.forName("jvx.primitive.PgCircleF_CP");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (thisClass == cached)
			init();
	}

	/**
	 * Initializes this panel.
	 */
	public void init() {
		super.init();
		setBorderType(3);
		addTitle("");
		// Create sub panels.
		m_pConfig = new PsPanel();
		add(m_pConfig);
		// Created once here but added in setParent after removeAll, so the buttons always come
		// last.
		m_pBottomButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bReset = new Button(PsConfig.getMessage(54015));
		m_bReset.addActionListener(this);
		m_pBottomButtons.add(m_bReset);
	}

	/**
	 * Sets the superior PsObject of this panel.
	 * @param parent Superior PsObject containing this panel.
	 */
	public void setParent(PsUpdateIf parent) {
		// Set member variable.
		super.setParent(parent);
		// The parent must be a PgCircleF, otherwise the cast throws.
		m_circle = (PgCircleF) parent;
		// Cleared first, so calling setParent again does not duplicate the sub-panels.
		m_pConfig.removeAll();
		// Add sub-objects configuration panels.
		PsPanel pBaseF = m_circle.m_baseF.getInfoPanel();
		m_pConfig.add(pBaseF);
		PsPanel pRadiusF = m_circle.m_radiusF.getInfoPanel();
		m_pConfig.add(pRadiusF);
		
		// Make inspector panels for all sliders controlling the base point function.
		Enumeration sliderEnum = m_circle.m_baseF.getParameters();
		if (sliderEnum != null) {
			m_pConfig.addSubTitle("Global Parameter");
			while (sliderEnum.hasMoreElements()) {
				PsObject n = (PsObject) sliderEnum.nextElement();
				m_pConfig.add(n.newInspector("_IP"));
			}
		}
		m_pConfig.add(m_pBottomButtons);
		// Repaint content panel.
		m_pConfig.validate();
	}

	/**
	 * Update method for this object.
	 */
	public boolean update(Object object) {
		PsDebug.notify("called");

		// With no circle attached, events are swallowed and reported as handled.
		if (m_circle == null) {
			PsDebug.warning("missing circle");
			return true;
		}

		if (object == m_circle) {
			// Adapt title of panel to name of curve.
			setTitle(PsConfig.getMessage(51054) + " " + m_circle.getName());
			return true;
		} else {
			return super.update(object);
		}
	}

	/**
	 * Method to react on button events.
	 */
	public void actionPerformed(ActionEvent event) {
		if (m_circle == null)
			return;

		Object source = event.getSource();
		if (source == m_bReset) {
			// Restores 20 closed vertices and leaves the function members unchanged.
			// update(m_circle) then recomputes the polygon.
			m_circle.init();
			m_circle.update(m_circle);
		}
	}

	/**
	 * Class reference for internal use.
	 */
	static Class cachedClass;
}
