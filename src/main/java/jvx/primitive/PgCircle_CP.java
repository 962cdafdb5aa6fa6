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

public class PgCircle_CP extends PsPanel implements ActionListener {

	/**
	 * Circle to be modified.
	 */
	protected PgCircle m_circle;

	/**
	 * Sub-panel for configuration parameters.
	 */
	protected PsPanel m_pConfig;

	/**
	 * Input panel for base point of the circle.
	 */
	protected PdVector_IP m_pBase;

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
	public PgCircle_CP() {
		// init() runs only for the exact class; subclasses call it after their own construction.
		Class thisClass = getClass();
		Class cached = cachedClass;
		if (cached == null) {
			try {
				cachedClass = cached = Class.forName("jvx.primitive.PgCircle_CP");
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
		m_pBase = new PdVector_IP();
		m_pBase.setTitle(PsConfig.getMessage(true, 54000, "Midpoint"));
		// With this panel as parent, edits in the base input reach update() with m_pBase as the
		// event.
		m_pBase.setParent(this);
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
		// The parent must be a PgCircle, otherwise the cast throws.
		m_circle = (PgCircle) parent;
		// Cleared first, so repeated setParent calls do not stack duplicate panels.
		m_pConfig.removeAll();
			// The input panel is bound to the circle's base vector, so edits act on the circle
			// directly.
			m_pBase.setVector(m_circle.m_base);
			m_pConfig.add(m_pBase);
			PsPanel pRadius = m_circle.m_radius.getInfoPanel();
			m_pConfig.add(pRadius);
			m_pConfig.add(m_pBottomButtons);
		// Repaint content panel.
		m_pConfig.validate();
	}

	/**
	 * Update method for this object.
	 */
	public boolean update(Object object) {
		PsDebug.notify("called");
		
		if (m_circle == null) {
			PsDebug.warning("missing circle");
			return true;
		}
		
		if (object == m_circle) {
			// Adapt title of panel to name of curve.
			setTitle(PsConfig.getMessage(51054) + " " + m_circle.getName());
			return true;
		} else if (object == m_pBase) {
			// A base point edit changes no radius event, so the polygon is recomputed here before
			// the circle is notified.
			m_circle.compute();
			return m_circle.update(this);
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
			// Reset returns to the defaults most recently set through setBase and setRadius.
			m_circle.init();
			m_circle.update(m_circle);
		} 
	}
	/**
	 * Cached class variable.
	 */
	static Class cachedClass;
}
