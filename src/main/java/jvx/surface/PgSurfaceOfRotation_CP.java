/*
 * Panel that shows and edits the options of a surface of rotation. init builds a notice label,
 * four option checkboxes and an empty slider area. setParent must come next: it binds the surface
 * and fills the slider area with inspectors for its angle, angle offset and discr values. update
 * copies the surface's state into the checkboxes, and itemStateChanged writes checkbox changes
 * back to the surface. The bound surface is null until setParent runs, and both update and
 * itemStateChanged return early while it is null.
 */
package jvx.surface;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import jv.geom.PgPolygon;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;
import jv.project.PvDisplayIf;

/**
 * Control panel of a surface of rotation.
 */

public class PgSurfaceOfRotation_CP extends PsPanel implements ItemListener {

/** Surface of rotation controlled by this panel. */
	protected PgSurfaceOfRotation m_surface;

	/** check box showing meridian. */
	protected Checkbox m_cShowMeridian;
	
	/** check box keep meridian in xz plane.*/
	protected Checkbox m_cConstrainXZ;
	
	/** check box close surface on top.*/
	protected Checkbox m_cCloseTop;

	/** check box close surface at bottom.*/
	protected Checkbox m_cCloseBottom;

	/** Panel with slider for angle, angleOffset and discr*/
	protected PsPanel m_pSlider;

	// - - - - - - - - - - - - - - - Methods - - - - - - - - - - - - - - -
	/**
	 * Constructor of the control panel.
	 */
	public PgSurfaceOfRotation_CP() {
		// init runs here only for an instance of exactly this class, so a subclass has to call
		// init itself.
		if (getClass().equals(PgSurfaceOfRotation_CP.class)) {
			init();
		}
	}

	/**
	 * Initialize the control panel.
	 */
	public void init() {
		super.init();
		setInsetSize(4);
		setBorderType(1);

		addTitle("Surface of Rotation");

		PsPanel pNotice = new PsPanel();
		pNotice.setInsetSize(5);
		String text = PsConfig.getMessage(54508);
		pNotice.add(new PsMultiLineLabel(text));
		add(pNotice);

		addSubTitle(PsConfig.getMessage(54509));
		
		// add checkboxes for common options
		PsPanel pCheck = new PsPanel(new GridLayout(2,2));
		pCheck.setInsetSize(5);
		add(pCheck);

		m_cShowMeridian = new Checkbox(PsConfig.getMessage(54510));
		m_cShowMeridian.addItemListener(this);
		pCheck.add(m_cShowMeridian);
		m_cConstrainXZ  = new Checkbox(PsConfig.getMessage(54511));
		m_cConstrainXZ.addItemListener(this);
		pCheck.add(m_cConstrainXZ);
		m_cCloseTop     = new Checkbox(PsConfig.getMessage(54512));
		// The close-top and close-bottom boxes are created disabled, although their states are
		// still synced in update.
		m_cCloseTop.addItemListener(this);m_cCloseTop.setEnabled(false);
		pCheck.add(m_cCloseTop);
		m_cCloseBottom  = new Checkbox(PsConfig.getMessage(54513));
		m_cCloseBottom.addItemListener(this);m_cCloseBottom.setEnabled(false);
		pCheck.add(m_cCloseBottom);

		// Three rows, one for each inspector that setParent adds.
		m_pSlider = new PsPanel(new GridLayout(3,1));
		add(m_pSlider);
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast requires the parent to be a PgSurfaceOfRotation; any other parent throws
		// ClassCastException here.
		m_surface = (PgSurfaceOfRotation)parent;
		// add sliders
		m_pSlider.removeAll();
		// The slider panel is cleared first, so calling setParent again replaces the inspectors
		// instead of adding more.
		m_pSlider.add(m_surface.m_angle.newInspector("_IP"));
		m_pSlider.add(m_surface.m_angleOffset.newInspector("_IP"));
		m_pSlider.add(m_surface.m_discr.newInspector("_IP"));
	}
	
	public boolean update(Object object) {
		if(m_surface == null) {
			PsDebug.warning("missing parmSurface");
			// It still reports success after only logging a warning.
			return true;
		}
		// The checkboxes are refreshed only when the bound surface itself changes; any other
		// object goes to the superclass handler.
		if(object == m_surface) {
			// update title
			setTitle(PsConfig.getMessage(51054)+" "+m_surface.getName());
			// change checkbox states
			PsPanel.setState(m_cShowMeridian, m_surface.isShowingMeridian());
			PsPanel.setState(m_cConstrainXZ,  m_surface.m_bConstrainMeridianXZ);
			PsPanel.setState(m_cCloseTop,     m_surface.isEnabledCloseTop());
			PsPanel.setState(m_cCloseBottom,  m_surface.isEnabledCloseBottom());
			return true;
		} else {
			return super.update(object);
		}
	}

	/**
	 * Handle item events from all the checkboxes.
	 */
	public void itemStateChanged(ItemEvent event) {
		if(m_surface == null) return;
		Object source = event.getSource();
		if (source == m_cCloseTop) {
			m_surface.setEnabledCloseTop(m_cCloseTop.getState());
			// After each flag change the surface is asked to update itself so the new option takes
			// effect.
			m_surface.update(m_surface);
		} else if (source == m_cCloseBottom) {
			m_surface.setEnabledCloseBottom(m_cCloseBottom.getState());
			m_surface.update(m_surface);
		} else if (source == m_cConstrainXZ) {
			m_surface.m_bConstrainMeridianXZ = m_cConstrainXZ.getState();
			m_surface.update(m_surface);
		} else if (source == m_cShowMeridian) {
			PgPolygon meridian = m_surface.getMeridian();
			boolean bVis = m_cShowMeridian.getState();
			m_surface.setShowingMeridian(bVis);
			// The surface's flag and the meridian polygon's own visibility are set together, so
			// they stay consistent.
			m_surface.m_meridian.setVisible(bVis);
			// add curve to or remove from display window
			for (Enumeration dispSet = m_surface.getDisplays();
				dispSet != null && dispSet.hasMoreElements();) {
				PvDisplayIf disp = (PvDisplayIf) dispSet.nextElement();
				if (bVis) {
					// Each display of the surface gets the meridian added and selected when it is
					// shown, or removed when it is hidden.
					disp.addGeometry(meridian);
					if (m_cShowMeridian.getState()) {
						disp.selectGeometry(meridian);					
					}
				} else {
					disp.removeGeometry(meridian);
				}
			}		
			// The meridian is refreshed once, after every display has been changed.
			meridian.update(meridian);
		}
	}
}
