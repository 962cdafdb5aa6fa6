/*
 * Lists the surface names of PjWeierstrass in a choice and shows the info panel of the project's
 * current descriptor below it. Picking a name makes the project build that descriptor and
 * recompute the surface, then swaps in the new descriptor panel, updates the geometry and refits
 * the displays. setParent must run before any selection, since it stores the project that
 * itemStateChanged uses.
 */
package vgp.minimal.weier;

import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * Info panel of PjWeierstrass: a choice of surfaces and the panel of the current descriptor.
 */
public class PjWeierstrass_IP extends PjProject_IP implements ItemListener {
	protected PjWeierstrass	m_pjWeierstrass;
	protected Choice		m_cSurface;
	protected Panel			m_pDescr;

	public PjWeierstrass_IP() {
		if (getClass() == PjWeierstrass_IP.class)
			init();
	}

	public void init() {
		super.init();
		// The empty title is replaced by the project's name in setParent.
		addTitle("");
		addNotice(getNotice());
		Panel pSurface = new PsPanel(new GridLayout(1, 2));
		pSurface.add(new Label("Surface selection: "));
		m_cSurface = new Choice();
		for (int i=0; i<PjWeierstrass.SURFACE_NAME.length; i++)
			m_cSurface.add(PjWeierstrass.SURFACE_NAME[i]);
		m_cSurface.addItemListener(this);
		pSurface.add(m_cSurface);
		add(pSurface);
		m_pDescr = new PsPanel(new GridLayout(1, 1));
		add(m_pDescr);
	}

	public String getNotice() {
		return "Minimal surfaces given by the Weierstrass functions f and g. The conjugation "+
			"moves the surface in its associated family.";
	}

	/**
	 * The parent must be a PjWeierstrass, the panel of its descriptor is shown.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		setTitle(parent.getName());
		m_pjWeierstrass = (PjWeierstrass)parent;
		setDescrPanel();
	}

	private void setDescrPanel() {
		m_pDescr.removeAll();
		PgWeierstrassDescr descr = m_pjWeierstrass.getDescr();
		if (descr != null) {
			// Example: class vgp.minimal.weier.PgWeierstrass_CatEnn minus the prefix gives
			// "CatEnn", the item selected.
			m_cSurface.select(descr.getClass().getName().substring(PjWeierstrass.BASE_SURFACE_NAME.length()));
			m_pDescr.add(descr.getInfoPanel());
		}
		validate();
	}

	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() == m_cSurface) {
			// If setSurface fails the old descriptor stays, so setDescrPanel reselects its name
			// and panel.
			m_pjWeierstrass.setSurface(m_cSurface.getSelectedItem());
			setDescrPanel();
			// setSurface computes the geometry without calling its update, so it is called here.
			m_pjWeierstrass.m_geom.update(m_pjWeierstrass.m_geom);
			m_pjWeierstrass.fitDisplays();
		}
	}
}
