/*
 * Builds a scene of one or more parametrized surfaces from three semicolon-separated lists:
 * surface names, display flags and colors. start() reads the lists from the viewer into fields and
 * calls loadSurfaces(). loadSurfaces() turns each name into a descriptor class under
 * BASE_SURFACE_NAME, computes a PgSurface for it and registers it with the project. The first
 * surface reuses m_geom and is the one selected. m_sceneVec holds all surfaces in load order.
 * update() and pickInitial() push parameter values from the first surface's descriptor into the
 * other surfaces, matching parameters by name.
 */
package vgp.surface.common;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUtil;
import jv.project.PjProject;
import jv.project.PvPickEvent;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;

/**
 * Project with various basic surfaces.
 */


public class PjSurface extends PjProject {

    /**
     * Parameter table handed to setParameterInfo; each row gives name, type, default value and
     * description.
     */
    public static final String[][] m_parmSurface = {

      {"ProjectPanel", "String", "Show",  "Show models selection panel, i.e. project panel"},
      {"SurfaceName", "String", "Kuen",  "Name of surface, must exist corresponding descriptor: vgp.surface.common.PgSurface_NAME.java"},
      {"Console",    "String",  "Hide",  "Show/Hide VGP-console for debugging"},
      {"Control",    "String",  "Hide",  "Show/Hide control panel"},
      {"Frame",      "String",  "Hide",  "Show/Hide frame around applet"},
      {"Panel",      "String",  "Project","Name of initial panel if control panel is showing"},
      {"Select",     "String",  "Import Model", 
                              "Name of default project"},

      {"Project1",         "String", "Import Model;\t\tjv.loader.PjImportModel",      "Default project"},
    };

    /**
     * Prefix put before each surface name to form its descriptor class name, so a name A becomes
     * vgp.surface.common.PgSurface_A.
     */
    public static final String BASE_SURFACE_NAME = "vgp.surface.common.PgSurface_";

    /**
     * First surface of the scene; each reload re-initializes it in place rather than replacing it,
     * so references taken before a reload still point at the live first surface.
     */
    protected PgSurface m_geom;
    /**
     * Surfaces in load order; after a load gets past the first descriptor check, index 0 is m_geom
     * and higher indices are the extra surfaces.
     */
    protected Vector m_sceneVec;
    /**
     * Set only in start() when a viewer exists, otherwise it stays null.
     */
    protected String m_defaultName;
	/**
	 * One entry per surface, in the same order as m_surfaceNames; params and colors may be null,
	 * in which case no flags or colors are applied to any surface.
	 */
	protected String m_surfaceNames; 
	protected String m_surfaceParams; 
	protected String m_surfaceColors; 


    public PjSurface() {
	super("Classic Surfaces");
	setParameterInfo(m_parmSurface);
	m_sceneVec = new Vector(); 
	m_geom = new PgSurface(3); 
	m_geom.setParent(this); 
	// init() runs here only for an exact PjSurface, so a subclass has to call it itself.
	if(getClass() == PjSurface.class) init();
    }


    public void init() {
	super.init();
    }


    public void start() {
	PsDebug.notify("called");

	// get descriptor from Viewer parameter
	PvViewerIf viewer = getViewer();
	// loadSurfaces() reads the three list fields, so they are filled from the viewer first;
	// without a viewer the fields keep whatever setSurfaceNames last stored.
	if ( viewer != null) {
		String surfaceName  = viewer.getParameter( "SurfaceName");
		String surfaceParm  = viewer.getParameter( "SurfaceParams");
		String surfaceColor = viewer.getParameter( "SurfaceColors");
	    setSurfaceNames( surfaceName, surfaceParm, surfaceColor);
		// The first name of the viewer's list is kept as a fallback for when a later requested
		// first surface has no descriptor.
		int sep = m_surfaceNames.indexOf(';');
		m_defaultName = (sep == -1) ? m_surfaceNames : m_surfaceNames.substring(0, sep);
	}

	// reset project
	loadSurfaces();
	update(this);
	// Here m_geom is passed as its own event, which is the form that update() below answers by
	// copying parameters to the other surfaces.
	m_geom.update( m_geom);

	super.start();
    }

	/**
	 * Only stores the lists; nothing is rebuilt until loadSurfaces() runs.
	 */
	public void setSurfaceNames( String surfaces, String params, String colors) {
		m_surfaceNames = surfaces;
		m_surfaceParams = params;
		m_surfaceColors = colors;
	}

	public boolean loadSurfaces( String surfaces, String params, String colors) {
		setSurfaceNames( surfaces, params, colors);
		return loadSurfaces();
	}



	/**
	 * A null instance is logged and returned as null, which callers treat as a missing surface.
	 */
	private static PgSurfaceDescr createDescr( String className) {
		PgSurfaceDescr descr = (PgSurfaceDescr)PsUtil.newInstance(className);
		if ( descr == null) {
			PsDebug.warning("missing surface descriptor = " + className);
			return null;
		}
		return descr;
	}

    /**
     * Returns false if neither the first name nor the default has a descriptor, or if any later
     * name lacks one. Example with names "A;B;C", params "VL;e" and colors "r": A gets flags VL
     * and red vertices, B gets flag e, and C gets neither, because each list gives one group per
     * surface and becomes empty once used up.
     */
    protected boolean loadSurfaces() {
		PgSurfaceDescr descr;
		int p, i;

		//get name of surface
		i = m_surfaceNames.indexOf(';');
		// A list without ';' is a single surface name.
		if(i == -1) i = m_surfaceNames.length();
		String className = BASE_SURFACE_NAME + m_surfaceNames.substring(0,i);

		// create new descriptor, the first in the list of surfaces
		descr = createDescr( className);
		// If the default also fails, the method returns before anything is removed, so the current
		// scene stays as it was.
		if(descr == null) {
			PsDebug.warning("missing surface descriptor = " + className);
			descr = createDescr( BASE_SURFACE_NAME+m_defaultName);
			if ( descr == null)
				return false;
		}

		// init first surface in the project
		removeGeometries();
		m_sceneVec.removeAllElements();
		m_geom.init();
		// The vertex dimension is taken from the descriptor before the descriptor is attached and
		// the surface computed.
		m_geom.setDimOfVertices( descr.getDimOfSurface());
		m_geom.setDescr( descr); 
		m_geom.computeSurface(); 
		m_sceneVec.addElement( m_geom);

		// switch on parmameters
		String params = m_surfaceParams; 
		int  p1 = -1; 
		// m_geom takes the first group. p1 is then left at the end of the next group; once the
		// list is used up it becomes "" with p1 = 0, so later surfaces get an empty group.
		if ( params != null) {
			p1 = params.indexOf(';');
			if(p1 == -1) p1 = params.length();
			parseParams( m_geom, params.substring(0,p1));
			if ( p1 == params.length()) {
				params = "";
				p1 = 0;
			} else {
				params = params.substring( p1 + 1);
				p1 = params.indexOf(';');
				if(p1 == -1) p1 = params.length();
			}
		}

		// switch on colors
		String colors = m_surfaceColors; 
		int  c1 = -1; 
		// Colors are used up the same way as params, one group per surface.
		if ( colors != null) {
			c1 = colors.indexOf(';');
			if(c1 == -1) c1 = colors.length();
			parseColors( m_geom, colors.substring(0,c1));
			if ( c1 == colors.length()) {
				colors = "";
				c1 = 0;
			} else {
				colors = colors.substring( c1 + 1);
				c1 = colors.indexOf(';');
				if(c1 == -1) c1 = colors.length();
			}
		}

		// store and select geometry 
		addGeometry(m_geom);
		selectGeometry(m_geom);


		// check for more geometries and add them
        for(i = m_surfaceNames.indexOf(';'); i != -1; i = m_surfaceNames.indexOf(';', i + 1)) {

			// get surface name
			p = m_surfaceNames.indexOf(';', i + 1);
			if(p == -1) p = m_surfaceNames.length();
			className = BASE_SURFACE_NAME + m_surfaceNames.substring(i + 1, p);
			// create descriptor
			descr = createDescr( className);
			// Returning here leaves the surfaces added so far in the scene.
			if(descr == null) {
				PsDebug.warning("missing surface descriptor = " + className);
				return false;
			}

			// generate surface
			PgSurface geom = new PgSurface( descr.getDimOfSurface());
			geom.setDescr( descr); 
			geom.computeSurface();
			m_sceneVec.addElement(geom);

			// switch on parmameters
			if ( params != null) {
				// The previous group set p1, so substring(0,p1) is this surface's group; on a
				// used-up list the group is "".
				parseParams( geom, params.substring(0,p1));
				if ( p1 == params.length()) {
					params = "";
					p1 = 0;
				} else {
					params = params.substring( p1 + 1);
					p1 = params.indexOf(';');
					if(p1 == -1) p1 = params.length();
				}
			}
		
			// switch on colors
			if ( colors != null) {
				parseColors( geom, colors.substring(0,c1));
				if ( c1 == colors.length()) {
					colors = "";
					c1 = 0;
				} else {
					colors = colors.substring( c1 + 1);
					c1 = colors.indexOf(';');
					if(c1 == -1) c1 = colors.length();
				}
			}

			// store geometry 
			addGeometry(geom);
        }

		// update info panel
        PsPanel pInfo = getInfoPanel();
        // Re-parenting the info panel makes it rebuild its control panel slot for the current
        // first surface.
        if(pInfo != null) pInfo.setParent(this);

		return true;
    }


	/**
	 * Handles up to four slots, in order vertex, edge, element and boundary. A color letter fills
	 * its slot and skips the separator after it, while a ',' leaves that slot's color unchanged.
	 * For "r,,b": 'r' at p=0 sets vertices red and p becomes 2, the ',' there skips edges and p
	 * becomes 3, and 'b' sets elements blue. The string then ends, so boundaries keep their color.
	 */
	private void parseColors( PgSurface geom, String colors) {
		int p = 0;

        if(p < colors.length()) {
            char c = colors.charAt(p);
            if(c!=',') {
				geom.setGlobalVertexColor( transColors(c));
                p++;
            }
            p++;
        }
        if(p < colors.length()) {
            char c = colors.charAt(p);
            if(c!=',') {
				geom.setGlobalEdgeColor( transColors(c));
                p++;
            }
            p++;
        }
        if(p < colors.length()) {
            char c = colors.charAt(p);
            if(c!=',') {
				geom.setGlobalElementColor( transColors(c));
                p++;
            }
            p++;
        }
        if(p < colors.length()) {
            char c = colors.charAt(p);
            if(c!=',') {
				geom.setGlobalBndColor( transColors(c));
                p++;
            }
            p++;
        }
	}


	/**
	 * A letter may appear anywhere in the group: lowercase hides a feature and uppercase shows it.
	 * Uppercase is checked second, so "vV" ends with vertices shown; letters outside this set are
	 * ignored.
	 */
	private void parseParams( PgSurface geom, String params) {

        if(params.indexOf('v') != -1) {
            geom.showVertices(false);
		}
        if(params.indexOf('V') != -1) {
            geom.showVertices(true);
		}
        if(params.indexOf('l') != -1) {
            geom.showEdges(false);
		}
        if(params.indexOf('L') != -1) {
            geom.showEdges(true);
		}
        if(params.indexOf('e') != -1) {
            geom.showElements(false);
		}
        if(params.indexOf('E') != -1) {
            geom.showElements(true);
		}
        if(params.indexOf('b') != -1) {
            geom.showBoundaries(false);
		}
        if(params.indexOf('B') != -1) {
            geom.showBoundaries(true);
		}
        if(params.indexOf('n') != -1) {
            geom.showVertexNormals(false);
		}
        if(params.indexOf('N') != -1) {
            geom.showVertexNormals(true);
		}
        if(params.indexOf('m') != -1) {
            geom.showElementNormals(false);
		}
        if(params.indexOf('M') != -1) {
            geom.showElementNormals(true);
		}
	}


    /**
     * With more than one surface, the picked vertex is copied into the other surfaces. Each
     * parameter of the first surface's descriptor whose name ends in "(x)", "(y)" or "(z)",
     * ignoring case, gives the same-named parameter of every other descriptor component 0, 1 or 2
     * of the pick.
     */
    public void pickInitial(PvPickEvent pos) {
	int i;

	// make scenes move
	if(m_sceneVec.size() > 1) {

	    PgSurfaceDescr descr = m_geom.getDescr();
	    if(descr == null) return;

	    for(i = 1; i < m_sceneVec.size(); i++) {
		    // A fresh enumeration is taken for each surface, since the inner loop uses one up.
		    Enumeration elements = descr.getParameters();
		    if(elements == null) continue;
		    PgSurface geom = (PgSurface)m_sceneVec.elementAt(i);
		    PgSurfaceDescr d = geom.getDescr();
		    while(elements.hasMoreElements()) { 		// updating of temp. parameters
			// update.
			PuDouble n = (PuDouble)elements.nextElement();
			String parmLabel = n.getName();
			// load data in pu fields
			PuDouble n1 = null;
			// Names shorter than three characters cannot carry a coordinate suffix and are
			// skipped.
			if ( parmLabel.length() >= 3) {
				PdVector p  = pos.getVertex();
				if(parmLabel.substring(parmLabel.length() - 3).equalsIgnoreCase("(x)")) {
					n1 = (PuDouble)d.getParameter(parmLabel);
					if(n1 != null) n1.setValue( p.m_data[0]); 
				} else if(parmLabel.substring(parmLabel.length() - 3).equalsIgnoreCase("(y)")) {
					n1 = (PuDouble)d.getParameter(parmLabel);
					if(n1 != null) n1.setValue( p.m_data[1]); 
				}
				if(parmLabel.substring(parmLabel.length() - 3).equalsIgnoreCase("(z)")) {
					n1 = (PuDouble)d.getParameter(parmLabel);
					if(n1 != null) n1.setValue( p.m_data[2]); 
				}
			} 
			// n1 stays null when no suffix matched or the other descriptor lacks the name; only a
			// value that was set triggers an update.
			if ( n1 != null) n1.update( n1);
	    }
	}
    }
    }


    /**
     * Single-character color codes for parseColors; '1' and '2' give fixed RGB colors, and any
     * other character gives black.
     */
    private Color transColors( char c) {
        switch(c) {
        case 'k' :
            return Color.black;
        case 'r' :
            return Color.red;
        case 'g' :
            return Color.green;
        case 'b' :
            return Color.blue;
        case 'c' :
            return Color.cyan;
        case 'm' :
            return Color.magenta;
        case 'y' :
            return Color.yellow;
        case 'w' :
            return Color.white;
        case '1' :
            return new Color(255, 180, 130);
        case '2' :
            return new Color(200, 0, 0);
		}
        return Color.black;
	}
    


    /**
     * An event from m_geom copies each PuDouble and PuInteger value of the first surface's
     * descriptor to the same-named parameter of every other surface, and ends here without
     * reaching the base class. Other parameter types are skipped.
     */
    public boolean update( Object event) {

	    PsDebug.notify( "called");
	    if ( event == null)
		    return super.update( null);

        if ( event == m_geom) {

            if( m_sceneVec.size() > 1) {
                PgSurfaceDescr descr = m_geom.getDescr();
                if(descr == null) return true;

                for(int i = 1; i < m_sceneVec.size(); i++) {

					Enumeration elements = descr.getParameters();
					if(elements == null) continue;

					PgSurface geom = (PgSurface)m_sceneVec.elementAt(i);
					PgSurfaceDescr d = geom.getDescr();

					while(elements.hasMoreElements()) { 		// updating of temp. parameters
						// get next parameter
						Object obj = elements.nextElement();

						// update double parameters
						if (obj instanceof PuDouble) {
							PuDouble n = (PuDouble)obj;
							String parmLabel = n.getName();
							// update PuDouble field
							PuDouble n1 = (PuDouble)d.getParameter(parmLabel);
							if(n1 != null) {
								n1.setValue(n.getValue()); 
								n1.update(n1);
							}
						// update integer parameters
						} else if (obj instanceof PuInteger) {
							PuInteger n = (PuInteger)obj;
							String parmLabel = n.getName();
							// update PuInteger field
							PuInteger n1 = (PuInteger)d.getParameter(parmLabel);
							if(n1 != null) {
								n1.setValue(n.getValue()); 
								n1.update(n1);
							}
						}
					}
				}
				return true;
            }
            return true;
        }
        return super.update( event);
    }


}
