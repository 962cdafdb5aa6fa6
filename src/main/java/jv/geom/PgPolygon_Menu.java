/*
 * Builds and runs the popup menu for a polygon, on top of the inherited point set menu. init adds
 * groups of plain and checkbox entries and stores the polygon. update brings checkbox states and
 * enabling in line with the polygon's flags whenever the polygon itself is the event. applyMethod
 * first lets the superclass try the chosen label, then maps it back to a constant through
 * m_polygonMethod and runs the matching polygon call. Entries are found only by their label
 * strings, so the constants and the label array must keep the same order, and applyMethod relies
 * on init having set m_polygon.
 */
package jv.geom;

import java.awt.CheckboxMenuItem;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.velroLin.PsMethodMenu;
import jv.project.PvDisplayIf;
import jv.vecmath.PiVector;

/**
* Class PgPolygon_Menu implements a popup menu for a PgPolygon.
*/

public class PgPolygon_Menu extends PgPointSet_Menu
{
	// Constants defining menu methods for current class PgPolygon_Menu
	public static final int MTHD_CLOSE						= 0;
	/**
	 * Each constant is the previous one plus one, starting from MTHD_CLOSE = 0, so every constant
	 * is the index of its label in m_polygonMethod. Inserting a constant means inserting a label
	 * at the same position, or every later entry maps to the wrong label.
	 */
	public static final int MTHD_TRIANGULATE				= MTHD_CLOSE + 1;
	public static final int MTHD_LENGTH						= MTHD_TRIANGULATE + 1;
	public static final int MTHD_MAKE_VERTEX_NORMALS		= MTHD_LENGTH + 1;
	public static final int MTHD_SHOW_POLYGON_START_ARROW	= MTHD_MAKE_VERTEX_NORMALS + 1;
	public static final int MTHD_SHOW_POLYGON_END_ARROW		= MTHD_SHOW_POLYGON_START_ARROW + 1;
	public static final int MTHD_SHOW_EDGE_LABELS			= MTHD_SHOW_POLYGON_END_ARROW + 1;
	public static final int MTHD_MAKE_VERTEX_BINORMALS		= MTHD_SHOW_EDGE_LABELS + 1;
	public static final int MTHD_MAKE_VERTEX_OFFSET_NORMALS	= MTHD_MAKE_VERTEX_BINORMALS + 1;
	public static final int MTHD_MAKE_VERTEX_CURVATURE_NORMALS=MTHD_MAKE_VERTEX_OFFSET_NORMALS + 1;
	public static final int MTHD_REMOVE_EDGE_COLORS			= MTHD_MAKE_VERTEX_CURVATURE_NORMALS + 1;
	public static final int MTHD_REMOVE_EDGE_NORMALS		= MTHD_REMOVE_EDGE_COLORS + 1;
													// Constants defining Edge menu methods.
	public static final int MTHD_REMOVE_MARKED_EDGES		= MTHD_REMOVE_EDGE_NORMALS + 1;		
	public static final int MTHD_SHOW_GLOBAL_EDGE_COLOR		= MTHD_REMOVE_MARKED_EDGES + 1;
	public static final int MTHD_MAKE_EDGE_COLOR_FROM_XYZ  = MTHD_SHOW_GLOBAL_EDGE_COLOR + 1;
	public static final int MTHD_MAKE_EDGE_COLOR_FROM_Z		= MTHD_MAKE_EDGE_COLOR_FROM_XYZ + 1;
	public static final int MTHD_MAKE_EDGE_COLOR_FROM_Z_HUE = MTHD_MAKE_EDGE_COLOR_FROM_Z + 1;
	public static final int MTHD_SHOW_EDGE_NORMAL_ARROW		= MTHD_MAKE_EDGE_COLOR_FROM_Z_HUE + 1;
	public static final int MTHD_MARK_ALL_EDGES				= MTHD_SHOW_EDGE_NORMAL_ARROW + 1;  
	public static final int MTHD_UNMARK_ALL_EDGES			= MTHD_MARK_ALL_EDGES + 1;	
	public static final int MTHD_INVERT_EDGE_MARKS			= MTHD_UNMARK_ALL_EDGES + 1;  

	/**
	 * Counting continues after the edge group: this is 21, and the last constant,
	 * MTHD_MAKE_EDGE_COLOR_FROM_LENGTH, is 27, which matches the 28 labels in m_polygonMethod.
	 */
	public static final int MTHD_MAKE_VERTEX_COLOR_FROM_EDGE= MTHD_INVERT_EDGE_MARKS  + 1;
	public static final int MTHD_MAKE_EDGE_COLOR_FROM_VERTEX= MTHD_MAKE_VERTEX_COLOR_FROM_EDGE + 1;
	public static final int MTHD_SHOW_GOURAUD_SHADING		= MTHD_MAKE_EDGE_COLOR_FROM_VERTEX + 1;
	public static final int MTHD_SHOW_EDGE_SHADING			= MTHD_SHOW_GOURAUD_SHADING + 1;
	public static final int MTHD_SHOW_EDGE_COLOR_FROM_VERTEX= MTHD_SHOW_EDGE_SHADING + 1;
	public static final int MTHD_MAKE_VERTEX_COLOR_FROM_LENGTH= MTHD_SHOW_EDGE_COLOR_FROM_VERTEX + 1;
	public static final int MTHD_MAKE_EDGE_COLOR_FROM_LENGTH= MTHD_MAKE_VERTEX_COLOR_FROM_LENGTH + 1;
	
	// Menu entry names, indexed by the method constants.
	public String[]							m_polygonMethod={   PsConfig.getMessage(   21103),
																PsConfig.getMessage(   21023),
																PsConfig.getMessage(   21091),
																PsConfig.getMessage(   21004),
																PsConfig.getMessage(   21092),
																PsConfig.getMessage(   21093),
																PsConfig.getMessage(   21032),
																PsConfig.getMessage(   21100),
																PsConfig.getMessage(   21101), 
																PsConfig.getMessage(   21102),
																PsConfig.getMessage(   21209),
																PsConfig.getMessage(   21210),
																PsConfig.getMessage(   21013),
																PsConfig.getMessage(   21196),
																PsConfig.getMessage(   21211),
																PsConfig.getMessage(   21212),
																PsConfig.getMessage(   21213),
																PsConfig.getMessage(   21214),
																PsConfig.getMessage(   21215),
																PsConfig.getMessage(   21216),
																PsConfig.getMessage(   21217),
																PsConfig.getMessage(   21218),
																PsConfig.getMessage(   21219),
																PsConfig.getMessage(   21200),
																PsConfig.getMessage(   21207),
																PsConfig.getMessage(   21208),
																PsConfig.getMessage(   21222),
																PsConfig.getMessage(   21224)			};
	// Miscellaneous
	protected PgPolygon						m_polygon;

//________________________________________________________________

	/**
	 * Method init initializes the menu entries.
	 */
	public void init(PsObject anObject)
	{
		// Special methods.
		super.init(anObject);
		// The cast throws ClassCastException for any object that is not a PgPolygon. It comes
		// after super.init so that the inherited menus exist before this method removes or extends
		// them.
		m_polygon= (PgPolygon)anObject;
	
			// Delete an inherited menu of PgPointSet.
		String menu= PsConfig.getMessage(21054);
		// The guard means removeMenu is only called when the superclass actually created that
		// menu.
		if(hasMenu(menu)) removeMenu(menu);
	
			// Adjust 'Info' for Polygon.
		menu= PsConfig.getMessage(21048);
		addMenu(menu);
		// The length entry is added without a state flag, unlike the show entries below, because
		// applyMethod answers it with a message rather than a toggle.
		addMenuItem(menu,m_polygonMethod[MTHD_LENGTH]	);
	
			// Show methods.
		menu= PsConfig.getMessage(21049);
		addMenu(menu);
		// The form of addMenuItem that takes a boolean creates a checkbox entry seeded with the
		// polygon's current flag. update later casts these entries to CheckboxMenuItem, so every
		// toggle must be added this way.
		addMenuItem(menu,m_polygonMethod[MTHD_SHOW_EDGE_NORMAL_ARROW], 		
										m_polygon.isShowingEdgeNormalArrow()	);
		addMenuItem(menu,m_polygonMethod[MTHD_SHOW_EDGE_LABELS], 			
										m_polygon.isShowingEdgeLabels()			);
		addMenuItem(menu,m_polygonMethod[MTHD_SHOW_POLYGON_START_ARROW], 	
										m_polygon.isShowingPolygonStartArrow()	);
		addMenuItem(menu,m_polygonMethod[MTHD_SHOW_POLYGON_END_ARROW],	 	
										m_polygon.isShowingPolygonEndArrow()	);
	
			// Marking of Edges.
		menu= PsConfig.getMessage(21050);
		addMenu(menu);
		getMenu(menu).addSeparator();
		addMenuItem(menu,m_polygonMethod[MTHD_MARK_ALL_EDGES]		);
		addMenuItem(menu,m_polygonMethod[MTHD_UNMARK_ALL_EDGES]	);
		addMenuItem(menu,m_polygonMethod[MTHD_INVERT_EDGE_MARKS]	);
	
			// Deleting of edge data and selected edges.
		menu= PsConfig.getMessage(21051);
		addMenu(menu);
		getMenu(menu).addSeparator();
		addMenuItem(menu,m_polygonMethod[MTHD_REMOVE_MARKED_EDGES]	);
		addMenuItem(menu,m_polygonMethod[MTHD_REMOVE_EDGE_COLORS]	);
		addMenuItem(menu,m_polygonMethod[MTHD_REMOVE_EDGE_NORMALS]	);

			// Coloring methods.
		menu= PsConfig.getMessage(21052);
		addMenu(menu);
		addMenuItem(menu,m_polygonMethod[MTHD_MAKE_VERTEX_COLOR_FROM_LENGTH]		);
		addMenuItem(menu,m_polygonMethod[MTHD_MAKE_VERTEX_COLOR_FROM_EDGE]			);
		getMenu(menu).addSeparator();
		CheckboxMenuItem mi;
		// The cast relies on the boolean form of addMenuItem returning a CheckboxMenuItem.
		mi=(CheckboxMenuItem)
			addMenuItem(menu,m_polygonMethod[MTHD_SHOW_GLOBAL_EDGE_COLOR],
								m_polygon.isShowingEdgeColors()				);
			// Enable edge colors only if edge or vertex colors exist.
		mi.setEnabled(m_polygon.hasEdgeColors() || m_polygon.hasVertexColors());
		mi=(CheckboxMenuItem) 
			addMenuItem(menu,m_polygonMethod[MTHD_SHOW_EDGE_COLOR_FROM_VERTEX],
								m_polygon.isShowingEdgeColorFromVertices()	);
		// Vertex-derived edge colors can only be chosen when edge colors are shown and vertex
		// colors exist. If edge colors are shown but the polygon has no vertex colors, the item is
		// greyed out.
		mi.setEnabled(	m_polygon.isShowingEdgeColors() && 
						m_polygon.hasVertexColors()					);
		getMenu(menu).addSeparator();
		addMenuItem(menu,m_polygonMethod[MTHD_SHOW_GOURAUD_SHADING], 
												m_polygon.isShowingSmoothLighting()	);
		addMenuItem(menu,m_polygonMethod[MTHD_SHOW_EDGE_SHADING], 
												m_polygon.isShowingSmoothEdgeColors());
		getMenu(menu).addSeparator();
		addMenuItem(menu, m_polygonMethod[MTHD_MAKE_EDGE_COLOR_FROM_XYZ]			);
		addMenuItem(menu, m_polygonMethod[MTHD_MAKE_EDGE_COLOR_FROM_Z]				);
		addMenuItem(menu, m_polygonMethod[MTHD_MAKE_EDGE_COLOR_FROM_Z_HUE]			);
		addMenuItem(menu, m_polygonMethod[MTHD_MAKE_EDGE_COLOR_FROM_LENGTH]			);
		addMenuItem(menu, m_polygonMethod[MTHD_MAKE_EDGE_COLOR_FROM_VERTEX]			);
	
			// Modeling methods.
		menu= PsConfig.getMessage(21053);
		addMenu(menu);
		// The Close entry is a checkbox whose tick mirrors isClosed; applyMethod flips that flag.
		addMenuItem(menu,m_polygonMethod[MTHD_CLOSE], m_polygon.isClosed()	);
		addMenuItem(menu,m_polygonMethod[MTHD_TRIANGULATE]					);
			
			// Normal vector methods.
		menu= PsConfig.getMessage(21228);
		addMenu(menu);
		addMenuItem(menu,m_polygonMethod[MTHD_MAKE_VERTEX_NORMALS]			);
		addMenuItem(menu,m_polygonMethod[MTHD_MAKE_VERTEX_BINORMALS]		);
		addMenuItem(menu,m_polygonMethod[MTHD_MAKE_VERTEX_OFFSET_NORMALS]	);
		addMenuItem(menu,m_polygonMethod[MTHD_MAKE_VERTEX_CURVATURE_NORMALS]);
	}

//________________________________________________________________

	/**
	 * Method which adjusts the menu items to the current state of the polygon.
	 */
	public boolean update(Object event)
	{
		// Only events naming this menu's own polygon are handled. Any other event, or null,
		// returns false without reaching super.update.
		if(event == null || event != m_polygon)
			return false;

			// Set show Methods.
		String menu= PsConfig.getMessage(21049);
		if(hasMenu(menu))
		{
			CheckboxMenuItem mi= (CheckboxMenuItem)
										getMenuItem(menu,m_polygonMethod[MTHD_SHOW_EDGE_NORMAL_ARROW]);
			// Comparing before setting avoids calling setState when the checkbox already matches
			// the polygon. A null result from the lookup is skipped.
			if(mi != null && mi.getState() != m_polygon.isShowingEdgeNormalArrow())
				mi.setState(m_polygon.isShowingEdgeNormalArrow());
			mi= (CheckboxMenuItem) getMenuItem(menu,m_polygonMethod[MTHD_SHOW_EDGE_LABELS]);
			if(mi != null && mi.getState() != m_polygon.isShowingEdgeLabels())
				mi.setState(m_polygon.isShowingEdgeLabels());
			mi= (CheckboxMenuItem) getMenuItem(menu,m_polygonMethod[MTHD_SHOW_POLYGON_START_ARROW]);
			if(mi != null && mi.getState() != m_polygon.isShowingPolygonStartArrow())
				mi.setState(m_polygon.isShowingPolygonStartArrow());
			mi= (CheckboxMenuItem) getMenuItem(menu,m_polygonMethod[MTHD_SHOW_POLYGON_END_ARROW]);
			if(mi != null && mi.getState() != m_polygon.isShowingPolygonEndArrow())
				mi.setState(m_polygon.isShowingPolygonEndArrow());
		}

			// Color methods.
		menu= PsConfig.getMessage(21052);
		if(hasMenu(menu))
		{
				// Set enabling and state of MTHD_SHOW_GLOBAL_EDGE_COLOR.
			CheckboxMenuItem mi= (CheckboxMenuItem) 
										getMenuItem(PsConfig.getMessage(21052),m_polygonMethod[MTHD_SHOW_GLOBAL_EDGE_COLOR]);
			if(mi != null)
			{
				// The enabled flag is flipped only when it differs from the computed rule, which
				// leaves it equal to that rule. For example, with no edge and no vertex colors the
				// rule is false, so an enabled item gets disabled.
				if(mi.isEnabled() != (m_polygon.hasEdgeColors() || m_polygon.hasVertexColors()))
					mi.setEnabled(!mi.isEnabled());			 			
				if(mi.getState() != m_polygon.isShowingEdgeColors())
					mi.setState(!mi.getState());
			}
			mi=(CheckboxMenuItem) getMenuItem(menu,m_polygonMethod[MTHD_SHOW_GOURAUD_SHADING]);
			// Flipping the state is only reached when it differs from the polygon's flag, so the
			// result equals that flag.
			if(mi != null && mi.getState() != m_polygon.isShowingSmoothLighting())
				mi.setState(!mi.getState());
			mi=(CheckboxMenuItem) getMenuItem(menu,m_polygonMethod[MTHD_SHOW_EDGE_SHADING]);
			if(mi != null && mi.getState() 
									!= m_polygon.isShowingSmoothEdgeColors())
				mi.setState(!mi.getState());
			mi=(CheckboxMenuItem) getMenuItem(menu, m_polygonMethod[MTHD_SHOW_EDGE_COLOR_FROM_VERTEX]);
			if(mi != null)
			{
				// This repeats the enabling rule from init: edge colors shown and vertex colors
				// present.
				if(mi.isEnabled() != 
						(m_polygon.isShowingEdgeColors()&& m_polygon.hasVertexColors()))
					mi.setEnabled(!mi.isEnabled());			 			
				if(mi.getState() != m_polygon.isShowingEdgeColorFromVertices()) 
					mi.setState(!mi.getState());	 
			}
		}

			// Geometry methods.
		menu= PsConfig.getMessage(21053);
		if(hasMenu(menu))
		{
			CheckboxMenuItem mi= 
						(CheckboxMenuItem) getMenuItem(menu,m_polygonMethod[MTHD_CLOSE]);
			// The Close checkbox is resynced after a close toggle or any other change to the
			// polygon's closed state.
			if(mi != null && mi.getState()!= m_polygon.isClosed())
					mi.setState(m_polygon.isClosed());
		}
	
		// The superclass syncs its own entries only after this menu's entries have been updated.
		return super.update(event);
	}

//________________________________________________________________

	/**
	 * Method to apply a certain method.
	 */
	public boolean applyMethod(String aMethod)
	{
		// Special methods.
		if(super.applyMethod(aMethod)) return true;

		// General methods.
		int index= PsMethodMenu.getIndexOfMethod(m_polygonMethod,aMethod);
		// getIndexOfMethod looks up the label in m_polygonMethod. The result is a method constant,
		// or -1 when the label is not one of this menu's entries.
		switch(index)
		{
			// Returning false tells the caller that this menu did not handle the label.
			case -1:	return false;

			case MTHD_CLOSE:
				// Each selection flips the closed state, matching the checkbox that update keeps
				// in sync.
				m_polygon.setClosed(!m_polygon.isClosed());
				break;
			case MTHD_TRIANGULATE:
			{
				PiVector elem[]= m_polygon.triangulate();
				// When triangulation yields null or no elements, nothing is created, yet the
				// method still returns true.
				if(elem == null || elem.length == 0)  break;
					// Create PgElementSet with triangulated elements.
				PgElementSet elemSet= new PgElementSet(m_polygon.getDimOfVertices());
				elemSet.setName(PsConfig.getMessage(15011));
				elemSet.setNumVertices(m_polygon.getNumVertices());
				elemSet.setVertices(m_polygon.getVertices());
				elemSet.setNumElements(elem.length);
				elemSet.setElements(elem);
					// Add the geometry to displays.
				Enumeration enm= m_polygon.getDisplays();
				// A null enumeration is tolerated. Every display showing the polygon receives the
				// new set, and the set is then selected there.
				while(enm != null && enm.hasMoreElements())
				{
					PvDisplayIf disp= (PvDisplayIf)enm.nextElement();
					disp.addGeometry(elemSet);
					disp.selectGeometry(elemSet);
				}
 				break;
			}
			case MTHD_LENGTH:
				PsDebug.message(PsConfig.getMessage(15009)+" = "+m_polygon.getName()+
						"\n\t"+PsConfig.getMessage(15010)+" = "+m_polygon.getLength());
				return true;

			case MTHD_MAKE_VERTEX_NORMALS:
				m_polygon.makeVertexNormals();
				// Each normal-making entry computes the vectors first and then switches their
				// display on, so the result is visible at once.
				m_polygon.showVertexNormals(true);
				break;
			case MTHD_MAKE_VERTEX_BINORMALS:
				m_polygon.makeBiNormals();
				m_polygon.showVertexNormals(true);
				break;
			case MTHD_MAKE_VERTEX_OFFSET_NORMALS:
				m_polygon.makeOffsetNormals();
				m_polygon.showVertexNormals(true);
				break;
			case MTHD_MAKE_VERTEX_CURVATURE_NORMALS:
				m_polygon.makeCurvatureNormals();
				m_polygon.showVertexNormals(true);
				break;
	
			case MTHD_REMOVE_EDGE_COLORS:
				// The display flag is cleared before the edge color data is removed.
				m_polygon.showEdgeColors(false);
				m_polygon.removeEdgeColors();
				break;
			case MTHD_REMOVE_EDGE_NORMALS:
				m_polygon.showEdgeNormals(false);
				m_polygon.removeEdgeNormals();
				break;
			case MTHD_REMOVE_MARKED_EDGES:
				// TODO MTHD_REMOVE_MARKED_EDGES in PgPolygon_Menu to be done.
				break;
			case MTHD_SHOW_GLOBAL_EDGE_COLOR:
				// Show entries invert the current flag rather than reading the checkbox state, so
				// the polygon decides the new value.
				m_polygon.showEdgeColors(!m_polygon.isShowingEdgeColors());
				break;
			case MTHD_SHOW_EDGE_NORMAL_ARROW:
				m_polygon.showEdgeNormalArrow(!m_polygon.isShowingEdgeNormalArrow());
				return true;
			case MTHD_MAKE_EDGE_COLOR_FROM_XYZ:
				m_polygon.makeEdgeColorsFromXYZ();
				// Each make-color entry builds colors from the given source, then switches on
				// showing the edge colors.
				m_polygon.showEdgeColors(true);
				break;
			case MTHD_MAKE_EDGE_COLOR_FROM_Z:
				m_polygon.makeEdgeColorsFromZ();
				m_polygon.showEdgeColors(true);
				break;
			case MTHD_MAKE_EDGE_COLOR_FROM_Z_HUE:
				m_polygon.makeEdgeColorsFromZHue();
				m_polygon.showEdgeColors(true);
				break;
			case MTHD_MAKE_VERTEX_COLOR_FROM_EDGE:
				m_polygon.makeVertexFromEdgeColors();
				// Colors derived for vertices are shown through the vertex color flag rather than
				// the edge flag.
				m_polygon.showVertexColors(true);
				break;
			case MTHD_MAKE_EDGE_COLOR_FROM_VERTEX:
				m_polygon.makeEdgeFromVertexColors();
				m_polygon.showEdgeColors(true);
				break;
			case MTHD_SHOW_GOURAUD_SHADING:
				m_polygon.showSmoothLighting(!m_polygon.isShowingSmoothLighting());
				break;
			case MTHD_SHOW_EDGE_SHADING:
				m_polygon.showSmoothEdgeColors(!m_polygon.isShowingSmoothEdgeColors());
				break;
			case MTHD_SHOW_EDGE_COLOR_FROM_VERTEX:
				m_polygon.showEdgeColorFromVertices(!m_polygon.isShowingEdgeColorFromVertices());
				break;
			case MTHD_MAKE_VERTEX_COLOR_FROM_LENGTH:
				m_polygon.makeVertexColorsFromLength();
				m_polygon.showVertexColors(true);
				break;
			case MTHD_MAKE_EDGE_COLOR_FROM_LENGTH:
				m_polygon.makeEdgeColorsFromLength();
				m_polygon.showEdgeColors(true);
				break;
			case MTHD_SHOW_POLYGON_START_ARROW:
				m_polygon.showPolygonStartArrow(!m_polygon.isShowingPolygonStartArrow());
				break;
			case MTHD_SHOW_POLYGON_END_ARROW:
				m_polygon.showPolygonEndArrow(!m_polygon.isShowingPolygonEndArrow());
				break;
			case MTHD_SHOW_EDGE_LABELS:
				m_polygon.showEdgeLabels(!m_polygon.isShowingEdgeLabels());
				// Turning labels on also turns on edges. Turning labels off leaves edge display
				// unchanged.
				if(m_polygon.isShowingEdgeLabels())
					m_polygon.showEdges(true);
				break;
	
			default:
				// This is reached when a label is in m_polygonMethod but has no case here; for
				// example, MTHD_MARK_ALL_EDGES (index 18) lands here. A warning is printed and
				// false is returned.
				PsDebug.warning("method string = "+aMethod+" does not match a constant");
				return false; 
		}
		// Every case that ends with break reports the label as handled.
		return true;
	}
}
