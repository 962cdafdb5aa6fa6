/*
 * Builds and drives the control panel of a PgTube. init creates a header with the induce-colors
 * checkbox and an empty sub-panel, and setParent fills that sub-panel from the tube, adding the
 * arrow controls only when the tube allows them; setParent relies on init having created m_pTube.
 * update copies the tube's flags into the checkboxes, and itemStateChanged does the reverse: it
 * writes a checkbox's state into the tube, recomputes the tube and notifies it.
 */
package jvx.curve;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;

/**
 *	Control panel for a Tube geometry.
 *	It allows to set the tube parameters and
 *	geometry specific properties.
 */
public class PgTube_CP extends PsPanel implements ItemListener {

	protected PgTube m_tube;
	protected PsPanel m_pTube;
	/**
	 * This field is never assigned here.
	 */
	protected Button m_bReset;

	/**
	 * The two arrow checkboxes stay null unless setParent created the arrow panel, so every use
	 * checks them for null.
	 */
	protected Checkbox m_cStartArrow;
	protected Checkbox m_cEndArrow;
	protected Checkbox m_cInduceColors;
	static Class cachedClass;

	/**
	 * Default Constructor
	 */
	public PgTube_CP() {
		Class thisClass = getClass();
		Class baseClass = cachedClass;
		if (baseClass == null) {
			try {
				baseClass = Class.forName("jvx.curve.PgTube_CP");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedClass = baseClass;
		}
		if (thisClass == baseClass) {
			init();
		}
	}
	/**
	* Used internally by the constructor, but can also be
	* called directly.
	*/
	public void init() {
		super.init();
		setInsetSize(4);
		// Header
		PsPanel pHeader = new PsPanel( new GridLayout(1,2));
		pHeader.addTitle( PsConfig.getMessage(54005));
		m_cInduceColors = new Checkbox( PsConfig.getMessage(54345));
 		m_cInduceColors.addItemListener(this);
		pHeader.add(m_cInduceColors);
		add(pHeader);
		// Tube geometry dependent parameters
		m_pTube = new PsPanel();
		add(m_pTube);
	}
	/**
	 * The parent is a tube
	 */
	public void setParent(PsUpdateIf aParent) {
		super.setParent(aParent);
		m_tube = (PgTube)aParent;
		// Clears earlier inspectors so that calling setParent again does not add them twice.
		m_pTube.removeAll();
		m_pTube.add(m_tube.getDiscr().newInspector("_IP"));
		m_pTube.add(m_tube.getThickness().newInspector("_IP"));
		if(m_tube.isEnabledArrowPanel()) {
			PsPanel pArrow = new PsPanel();
			pArrow.addTitle("Arrows");
			m_cStartArrow = new Checkbox( PsConfig.getMessage(54034));
			m_cEndArrow = new Checkbox(   PsConfig.getMessage(54295));
			m_cStartArrow.addItemListener(this);
			m_cEndArrow.addItemListener(  this);
			// One row of three cells holds the label and the start and end checkboxes.
			Panel p=new Panel(new GridLayout(1,3));
			pArrow.add(new PsMultiLineLabel( PsConfig.getMessage(54296)));
			p.add(new Label( PsConfig.getMessage(54297)));
			p.add(m_cStartArrow);
			p.add(m_cEndArrow);
			pArrow.add(p);
			pArrow.add(m_tube.getArrowThickness().getInfoPanel());
			pArrow.add(m_tube.getArrowLength().getInfoPanel());
			m_pTube.add(pArrow);
		}
		validate();
	}
	/**
	 * Handle changes in tube
	 */
	public boolean update(Object anObject) {
		PsDebug.notify("called");
		// Only a change of the tube itself is handled here; other sources go to the superclass.
		if(anObject == m_tube) {
			PsPanel.setState(m_cInduceColors, m_tube.isEnabledInduceColors());
			if(m_cStartArrow != null)
				PsPanel.setState(m_cStartArrow, m_tube.isEnabledStartArrow());
			if(m_cEndArrow   != null)
				PsPanel.setState(m_cEndArrow,   m_tube.isEnabledEndArrow());
			// The whole panel follows the tube's enabled state.
			PsPanel.setEnabled(this, m_tube.isEnabled());
			return true;
		}
		return super.update(anObject);
	}
	/**
	 * Set sensitive for user interaction.
	 */
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		PsPanel.setEnabled(m_cInduceColors, flag);
		// The arrow checkboxes follow the enabled flag.
		if(m_cStartArrow != null)
			PsPanel.setEnabled(m_cStartArrow, flag);
		if(m_cEndArrow != null)
			PsPanel.setEnabled(m_cEndArrow, flag);
	}
	/**
	*  Handle Checkbox item event.
	*/ 
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		// Events that arrive before setParent has set m_tube are ignored.
		if(source == null || m_tube == null)
			return;
		if (source == m_cStartArrow) {
			m_tube.setEnabledStartArrow(m_cStartArrow.getState());
			// Each checkbox branch sets the tube flag, rebuilds the tube geometry with computeTube
			// and then calls m_tube.update(m_tube), so the tube processes the change as coming
			// from itself.
			m_tube.computeTube();
			m_tube.update(m_tube);
		} else if (source == m_cEndArrow) {
			m_tube.setEnabledEndArrow(m_cEndArrow.getState());
			m_tube.computeTube();
			m_tube.update(m_tube);
		} else if (source == m_cInduceColors) {
			m_tube.setEnabledInduceColors(m_cInduceColors.getState());
			m_tube.computeTube();
			m_tube.update(m_tube);
		}
	}
}
