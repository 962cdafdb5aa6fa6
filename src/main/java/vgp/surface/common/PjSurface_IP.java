/*
 * Control panel for a surface project: a choice of surface names plus a slot that shows the first
 * surface's own control panel. setParent binds the panel to a PjSurface and fills that slot.
 * update() keeps the title and the choice in step with the project. Choosing an entry reloads the
 * project's surfaces, expanded through a matching scene entry if there is one.
 */
package vgp.surface.common;

import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * Control panel for PjSurface; contains a choice of surfaces.
 */


public class PjSurface_IP extends PjProject_IP implements ItemListener {

    protected PjSurface m_pjSurface;
	protected Panel m_pSurface;
    protected Choice m_cSurface;
	protected Panel m_pSurfaceCP; 

    public PjSurface_IP() {

	// init() runs here only for an exact PjSurface_IP; a subclass has to call it itself.
	if(getClass() == PjSurface_IP.class) init();
    }

    public void init() {
	super.init();

	addTitle("");
	addNotice(getNotice());

	// Add Choice panel for surface selection
	m_pSurface = new PsPanel( new GridLayout( 1,2));
	m_pSurface.add( new Label("Surface selection: "));
	m_cSurface = new Choice();
    m_cSurface.addItemListener(this);
	// A null surface list leaves the choice empty.
	String[] listOfSurfaces = PgSurfaceDescr.getListOfSurfaces();
	if ( listOfSurfaces != null) {
		int len = listOfSurfaces.length;
		for ( int i=0; i<len; i++)
			m_cSurface.add( listOfSurfaces[i]);
	}
	m_pSurface.add( m_cSurface);
	add( m_pSurface);

	// Add field for current surface control panel
	m_pSurfaceCP = new PsPanel( new GridLayout( 1,1));
	add( m_pSurfaceCP);
	
    }


    public String getNotice() {
	String notice;

	notice = "Collection of classic parametrized surfaces";

	return notice;
    }

    /**
     * Has to run before update() or itemStateChanged(), which read m_pjSurface; the parent must be
     * a PjSurface for the cast to succeed.
     */
    public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	setTitle(parent.getName());
	m_pjSurface = (PjSurface)parent;

	// The old inspector is removed so the slot holds only the current first surface's panel.
	m_pSurfaceCP.removeAll();
	if ( m_pjSurface.m_geom != null)
		m_pSurfaceCP.add( m_pjSurface.m_geom.newInspector("_CP")); 
	validate();
    }


    public boolean update(Object object) {
        PsDebug.notify("called");

	if(m_pjSurface == null) {
	    PsDebug.warning("missing project");
	    return true;
	}

	if(object == m_pjSurface) {
	    PsDebug.notify("update project");
	    if ( m_pjSurface.m_geom != null) {
		    PgSurfaceDescr descr = m_pjSurface.m_geom.getDescr(); 
		    if ( descr != null) {
				setTitle(PsConfig.getMessage(28003) + " " + descr.getName());
				m_cSurface.select( descr.getNameID());
		    }
		}
	}

	return super.update(object);
    }


    /**
     * Spaces are removed from the chosen item, so "A B" becomes "AB". A scene entry such as
     * "AB:X;Y:VL;e:r,,b" then supplies names "X;Y", params "VL;e" and colors "r,,b". Without a
     * match, the bare name is loaded with no params or colors.
     */
    public void itemStateChanged(ItemEvent event) {
	Object source = event.getSource();

	PgSurface geomSurf = m_pjSurface.m_geom;
	if(source == m_cSurface) {
		String surfaces = m_cSurface.getSelectedItem();
		int i;
		// cut white space
		for ( i = surfaces.indexOf(' '); i != -1; i = surfaces.indexOf(' ')) {
			surfaces = surfaces.substring(0,i) + surfaces.substring(i+1);
		}
		String params = null;
		String colors = null;
		String[] listOfScenes = PgSurfaceDescr.getListOfScenes();
		// The first entry whose key matches is used; it must hold three ':' separators.
		for ( i=0; i<listOfScenes.length; i++) {
			if ( listOfScenes[i].startsWith( surfaces+":")) {
				int k = listOfScenes[i].indexOf(':'); 
				int l = listOfScenes[i].indexOf(':', k+1); 
				int m = listOfScenes[i].indexOf(':', l+1); 
				surfaces = listOfScenes[i].substring(k+1,l); 
				params = listOfScenes[i].substring(l+1,m); 
				colors = listOfScenes[i].substring(m+1); 
				break;
			}
		}

		m_pjSurface.loadSurfaces( surfaces, params, colors);
	    // geomSurf was read before the reload, but it is still the project's m_geom, which
	    // loadSurfaces re-initializes in place.
	    geomSurf.update(geomSurf);
	    m_pjSurface.fitDisplays();
	    return;
    }
    }
}
