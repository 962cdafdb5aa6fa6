/*
 * Panel for the surface workshop: a list of all surface names from PwSurface, where the selected
 * row index is the workshop's surface type. Selecting a row sets the type, recomputes the surface
 * and fits the display. update() moves the selection when the workshop's type changes elsewhere.
 */
package vgp.surface.common;

import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.project.PvDisplayIf;

import jvx.project.PjWorkshop_IP;

/**
 * Control panel handling the creation of classic surfaces.
 */

public class PwSurface_IP extends PjWorkshop_IP implements ItemListener {

    protected PwSurface m_pwSurface;
    protected List m_lSurface;

    public PwSurface_IP() {

	setTitle("");

	// Eight visible rows, single selection only.
	m_lSurface = new List(8, false);
	m_lSurface.addItemListener(this);
	add(m_lSurface);

	if(getClass() == PwSurface_IP.class) init();
    }


    public void init() {
	super.init();
    }


    public String getNotice() {

	String notice = "Select a classic parametrized surface from the list of surfaces. "
	    + "Each surface has a configuration panel and comes "
	    + "with texture coordinates.";

	return notice;
    }


    public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	setTitle(parent.getName());
	m_pwSurface = (PwSurface)parent;

	// Rows are rebuilt on each binding, so row indices match the range setSurfaceType accepts.
	m_lSurface.removeAll();
	for(int i = 0; i < PwSurface.m_surfaceName.length; i++) {
	    m_lSurface.add(PwSurface.m_surfaceName[i]);
	}
    }


    public boolean update(Object anObject) {

	if(anObject == m_pwSurface) {
	    int type = m_pwSurface.getSurfaceType();
	    if(type != m_lSurface.getSelectedIndex()) {
		m_lSurface.select(type);
	    }
	    return true;
	}
	return super.update(anObject);
    }


    public void itemStateChanged(ItemEvent event) {
	Object source = event.getSource();

	if(source == m_lSurface) {
	    PsDebug.notify("lSolid");
	    // getSelectedIndex gives -1 when nothing is selected; setSurfaceType then warns and keeps
	    // the old type, and compute and fit still run.
	    int type = m_lSurface.getSelectedIndex();
	    m_pwSurface.setSurfaceType(type);
	    m_pwSurface.compute();
	    m_pwSurface.update(null);
	    PvDisplayIf disp = m_pwSurface.getDisplay();
	    if(disp != null) {
		disp.fit();
	    }
	}
    }
}
