package jvx.volume;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.util.Enumeration;

import jv.geom.PgBndElementSet;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet_Menu;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.geom.PgVectorField;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.velroLin.PsMethodMenu;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop_Dialog;

/**
 * Menu for TetraSet classes. 
 */
public class PgTetraSet_Menu extends PgPointSet_Menu {
	/**
	* Constant for method close boundary surface.
	*/
	public static final int MTHD_CLOSE_BOUNDARY     			= 0;

	/**
	* Constant for method constrain boundary to enclosed polygon.
	*/
	public static final int MTHD_CONSTRAIN_BOUNDARY 			= 1;

	/**
	* Constant for check neighbour information.
	*/
	public static final int MTHD_CHECK_NEIGHBOUR				= 2;

	/**
	* Constant for compute neighbour information.
	*/
	public static final int MTHD_MAKE_NEIGHBOUR					= 3;

	/**
	* Constant for compute vertex normals.
	*/
	public static final int MTHD_MAKE_VERTEX_NORMALS 	 		= 4;

	/**
	* Constant for compute tetra normals.
	*/
	public static final int MTHD_MAKE_TETRA_NORMALS   			= 5;

	/**
	* Constant for method remove unused vertices.
	*/
	public static final int MTHD_REMOVE_UNUSED_VERTICES 	 	= 6;



	/**
	* Constant for method select tetras.
	*/
	public static final int MTHD_MARK_TETRAS   					= 7;

	/**
	* Constant for method unselect tetras.
	*/
	public static final int MTHD_UNMARK_TETRAS  				= 8;

	/**
	* Constant for method remove selected tetras.
	*/
	public static final int MTHD_REMOVE_MARKED_TETRAS		= 9;

	/**
	* Constant for method show selected tetras.
	*/
	public static final int MTHD_SHOW_MARKED_TETRAS	  		= 10;


	/**
	* Constant for method select edges.
	*/
	public static final int MTHD_MARK_EDGES						= 11;

	/**
	* Constant for method unselect edges.
	*/
	public static final int MTHD_UNMARK_EDGES 					= 12;

	/**
	* Constant for method remove selected edges.
	*/
	public static final int MTHD_REMOVE_MARKED_EDGES	 	= 13;

	/**
	* Constant for method show selected edges.
	*/
	public static final int MTHD_SHOW_MARKED_EDGES			= 14;


	/**
	* Constant for method select boundaries.
	*/
	public static final int MTHD_MARK_BOUNDARIES   			= 15;

	/**
	* Constant for method unselect boundaries.
	*/
	public static final int MTHD_UNMARK_BOUNDARIES  		= 16;

	/**
	* Constant for method remove selected boundaries.
	*/
	public static final int MTHD_REMOVE_MARKED_BOUNDARIES	= 17;

	/**
	* Constant for method show selected boundaries.
	*/
	public static final int MTHD_SHOW_MARKED_BOUNDARIES	 	= 18;


	/**
	* Constant for method show backface.
	*/
	public static final int MTHD_SHOW_BACKFACE   				= 19;

	/**
	* Constant for method compute area.
	*/
	public static final int MTHD_COMPUTE_AREA  					= 20;

	/**
	* Constant for method compute volume.
	*/
	public static final int MTHD_COMPUTE_VOLUME					= 21;

	/**
	* Constant for method compute L2norm.
	*/
	public static final int MTHD_COMPUTE_L2NORM 				= 22;

	/**
	* Constant for triangulate.
	*/
	public static final int MTHD_TRIANGULATE					= 23;

	/**
	* Constant for flip edges.
	*/
	public static final int MTHD_FLIP_EDGES						= 24;

	/**
	* Constant for method refine geometry.
	*/
	public static final int MTHD_REFINE_INTO_FOUR				= 25;

	/**
	* Constant for method to print edge list.
	*/
	public static final int MTHD_PRINT_EDGE_LIST  			= 26;

	/**
	* Constant for method to print boundary list.
	*/
	public static final int MTHD_PRINT_BND_LIST				= 27;


	/**
	* Constant for show global tetra color.
	*/
	public static final int MTHD_SHOW_GLOBAL_TETRA_COLOR = 28;

	/**
	* Constant for make tetra color from xyz.
	*/
	public static final int MTHD_MAKE_TETRA_COLOR_FROM_XYZ = 29;

	/**
	* Constant for make tetra color from z.
	*/
	public static final int MTHD_MAKE_TETRA_COLOR_FROM_Z   = 30;

	/**
	* Constant for make tetra color from zhue.
	*/
	public static final int MTHD_MAKE_TETRA_COLOR_FROM_Z_HUE   = 31;


	/**
	* Constant for show edge labels by index.
	*/
	public static final int MTHD_SHOW_EDGE_LABELS   		= 32;

	/**
	* Constant for show tetra labels by index.
	*/
	public static final int MTHD_SHOW_TETRA_LABELS			= 33;


	/**
	* Constant for show global tetra back color.
	*/
	public static final int MTHD_SHOW_GLOBAL_TETRA_BACK_COLOR	= 34;

	/**
	* Constant for switching back to front rendering.
	*/
	public static final int MTHD_SHOW_FRONT_COLOR_ON_BACK   	= 35;

	/**
	* Constant for showing tetra normal arrows.
	*/
	public static final int MTHD_SHOW_TETRA_NORMAL_ARROW = 36;


	/**
	* Constant for resetting boundary normals.
	*/
	public static final int MTHD_RESET_BOUNDARY_NORMALS = 37;


	/**
	* Constant for show tetra texture.
	*/
	public static final int MTHD_SHOW_TETRA_TEXTURE    = 38;


	/**
	* Constant for mark all tetras.
	*/
	public static final int MTHD_MARK_ALL_TETRAS     	  		  = 39;
		
	/**
	* Constant for unmark all tetras.
	*/
	public static final int MTHD_UNMARK_ALL_TETRAS     	  	  = 40;


	/**
	* Constant for remove tetra colors.
	*/
	public static final int MTHD_REMOVE_TETRA_COLORS     	  = 41;


	/**
	* Constant for remove tetra normals.
	*/
	public static final int MTHD_REMOVE_TETRA_NORMALS     	  = 42;


	/**
	* Constant for remove tetra texture.
	*/
	public static final int MTHD_REMOVE_TETRA_TEXTURE     	  = 43;


	/**
	* Constant for making tetra texture from vertex texture.
	*/
	public static final int MTHD_TETRA_FROM_VERTEX_TEXTURE    = 44;


	/**
	* Constant for inverting tetra marks.
	*/
	public static final int MTHD_INVERT_TETRA_MARKS    	  		= 45;


	/**
	* Constant for show silhouette and/or crease lines.
	*/
	public static final int MTHD_SHOW_SILHOUETTE    		= 46;


	/**
	* Constant for removing Boundary Elements.
	*/
	public static final int MTHD_REMOVE_BOUNDARY    		= 47;


	/**
	* Constant remove vertices and keep edges.
	*/
	public static final int MTHD_REMOVE_MARKED_VERTICES_KEEP_E	= 48;


	/**
	* Constant for deleting tetras but keep vertices.
	*/
	public static final int MTHD_REMOVE_MARKED_TETRAS_KEEP_V	= 49;


	/**
	* Constant for show global edge color.
	*/
	public static final int MTHD_SHOW_GLOBAL_EDGE_COLOR = 50;


	/**
	* Constant for switch edge color from tetra color or from vertex color.
	*/
	public static final int MTHD_EDGE_COLOR_FROM_TETRA = 51;


	/**
	* Constant for switch edge color from tetra color or from vertex color.
	*/
	public static final int MTHD_EDGE_COLOR_FROM_VERTEX = 52;


	/**
	* Constant for make vertex color from tetra color.
	*/
	public static final int MTHD_MAKE_VERTEX_COLOR_FROM_TETRA = 53;


	/**
	* Constant for make tetra color from vertex color.
	*/
	public static final int MTHD_MAKE_TETRA_COLOR_FROM_VERTEX = 54;


	/**
	* Constant for Gouraud shading
	*/
	public static final int MTHD_SHOW_GOURAUD_SHADING = 55;


	/**
	* Constant for Gouraud shading of edges
	*/
	public static final int MTHD_SHOW_EDGE_SHADING = 56;	


	/**
	* Constant for Gouraud shading of tetras
	*/
	public static final int MTHD_SHOW_TETRA_SHADING = 57;	


	/**
	* Constant for show tetra colors from vertex colors.
	*/
	public static final int MTHD_SHOW_TETRA_COLOR_FROM_VERTEX = 58;


	/**
	* Constant to extract and preview boundaries.
	*/
	public static final int MTHD_EXTRACT_BOUNDARIES = 59;


	/**
	* Constant for Rivara bisection refinement.
	*/
	public static final int MTHD_RIVARA_BISECTION = 60;


	/**
	 * These constants double as positions in m_tetraSetMethod. applyMethod looks a label up by its
	 * position and compares that position with these values, so every constant must equal the
	 * index of its label in the array. Inserting, removing or reordering a label shifts every
	 * later entry. A label whose position has no matching case ends in the default branch.
	 */
	public static final int MTHD_DERIVE_TEX = 62;
	public static final int MTHD_UNFOLD_BY_TEXTURE = 63;
	
	public static final int MTHD_SPLIT_VERITCES = 64;;
	
	public static final int MTHD_CONVERT_POLYGON_SET = 65;
	public static final int MTHD_CONVERT_ELEMENT_SET = 66;	

	/**
	 * Constant to compress texture.
	 */
	public static final int MTHD_COMPRESS_TEXTURE= 67;


	/**
	 * Constant for small tetrahedra method inspecting the geometry.
	 */
	public static final int MTHD_SMALL_TETRAHEDRA = 68;

	/**
	 * Constant for the workshop simplifying tetra sets by edge collapses.
	 */
	public static final int MTHD_SIMPLIFY = 69;
	
	
	
	
	/**
	* string array containing tetra set methods
	*/
	public String m_tetraSetMethod[] = {
		    PsConfig.getMessage(21000),
			PsConfig.getMessage(21001),
			PsConfig.getMessage(21002),
			PsConfig.getMessage(21003),
			PsConfig.getMessage(21004),
			PsConfig.getMessage(21005),
			PsConfig.getMessage(21006),
			PsConfig.getMessage(21007) + " " + "(n)",
			PsConfig.getMessage(21008) + " " + "(shift-u)",
			PsConfig.getMessage(21009),
			PsConfig.getMessage(21010),
			PsConfig.getMessage(21011),
			PsConfig.getMessage(21012),
			PsConfig.getMessage(21013),
			PsConfig.getMessage(21014),
			PsConfig.getMessage(21015),
			PsConfig.getMessage(21016),
			PsConfig.getMessage(21017),
			PsConfig.getMessage(21018),
			PsConfig.getMessage(21019),
			PsConfig.getMessage(21020),
			PsConfig.getMessage(21021),
			PsConfig.getMessage(21022),
			PsConfig.getMessage(21023),
			PsConfig.getMessage(21024),
			PsConfig.getMessage(21025),
			PsConfig.getMessage(21026),
			PsConfig.getMessage(21027),
			PsConfig.getMessage(21028),
			PsConfig.getMessage(21029),
			PsConfig.getMessage(21030),
			PsConfig.getMessage(21031),
			PsConfig.getMessage(21032),
			PsConfig.getMessage(21033),
			PsConfig.getMessage(21034),
			PsConfig.getMessage(21035),
			PsConfig.getMessage(21036),
			PsConfig.getMessage(21037),
			PsConfig.getMessage(21038),
			PsConfig.getMessage(21039),
			PsConfig.getMessage(21040),
			PsConfig.getMessage(21041),
			PsConfig.getMessage(21042),
			PsConfig.getMessage(21043),
			PsConfig.getMessage(21044),
			PsConfig.getMessage(21045),
			PsConfig.getMessage(21046),
			PsConfig.getMessage(21047),
			PsConfig.getMessage(21193),
			PsConfig.getMessage(21194),				
			PsConfig.getMessage(21196),			
			PsConfig.getMessage(21197),			
			PsConfig.getMessage(21208),			
			PsConfig.getMessage(21198),			
			PsConfig.getMessage(21199),			
			PsConfig.getMessage(21200),				
			PsConfig.getMessage(21207),				
			PsConfig.getMessage(21201),			
			PsConfig.getMessage(21202),
			PsConfig.getMessage(21227),	
			PsConfig.getMessage(true, 21000, "Rivara Bisection"),
			PsConfig.getMessage(true, 21000, "Refine into Four"),
			"Derive Texture", "Unfold by texture",
			"Split non-manifold vertices",
			"Convert to PolygonSet (working on tets)",
			"Convert to ElementSet (working on tets)",
			"Compress 3D Texture",
			PsConfig.getMessage(true, 21000, "Small Tetrahedra"),
			PsConfig.getMessage(true, 21000, "Simplify")
	};
	
	/**
	 * Reference back to the PgTetraSet object.
	 */
	protected PgTetraSet m_tetraSet;


	/**
	 * Initialize the menus of the given tetra set.
	 */
	public void init(PsObject anObject) {
		// The base menus must be built first. The show and mark menus are fetched below with
		// getMenu and used with no null check, so they must already exist after super.init.
		super.init(anObject);
		// This throws ClassCastException unless anObject is a PgTetraSet. It has to be set before
		// the checkbox states below are read from it.
		m_tetraSet = (PgTetraSet)anObject;
				
		// add info menu
		String menuInfo = PsConfig.getMessage(21048);
		addMenuItem(menuInfo, m_tetraSetMethod[MTHD_PRINT_BND_LIST]);
		addMenuItem(menuInfo, m_tetraSetMethod[MTHD_COMPUTE_AREA]);
		addMenuItem(menuInfo, m_tetraSetMethod[MTHD_COMPUTE_VOLUME]);
		addMenuItem(menuInfo, m_tetraSetMethod[MTHD_CHECK_NEIGHBOUR]);
		addMenuItem(menuInfo, m_tetraSetMethod[MTHD_CONVERT_POLYGON_SET]);
		addMenuItem(menuInfo, m_tetraSetMethod[MTHD_CONVERT_ELEMENT_SET]);

		// add show marked submenu
		String menuShow = PsConfig.getMessage(21049);
		getMenu(menuShow).addSeparator();
		addMenuItem(menuShow, m_tetraSetMethod[MTHD_SHOW_TETRA_LABELS],m_tetraSet.isShowingTetraLabels());
		addMenuItem(menuShow, m_tetraSetMethod[MTHD_SHOW_MARKED_TETRAS],m_tetraSet.isShowingTaggedTetras());


		// add marking menu
		String menuMark = PsConfig.getMessage(21050);
		getMenu(menuMark).addSeparator();
		addMenuItem(menuMark, m_tetraSetMethod[MTHD_MARK_TETRAS]);
		addMenuItem(menuMark, m_tetraSetMethod[MTHD_MARK_ALL_TETRAS]);
		addMenuItem(menuMark, m_tetraSetMethod[MTHD_UNMARK_TETRAS]);
		addMenuItem(menuMark, m_tetraSetMethod[MTHD_UNMARK_ALL_TETRAS]);
		addMenuItem(menuMark, m_tetraSetMethod[MTHD_INVERT_TETRA_MARKS]);

		// add delete menu
		String menuDelete = PsConfig.getMessage(21051);
		addMenu(menuDelete);
		insertMenuItem(1, menuDelete, m_tetraSetMethod[MTHD_REMOVE_UNUSED_VERTICES],null);
		getMenu(menuDelete).addSeparator();
		addMenuItem(menuDelete, m_tetraSetMethod[MTHD_REMOVE_BOUNDARY]);
		getMenu(menuDelete).addSeparator();
		addMenuItem(menuDelete, m_tetraSetMethod[MTHD_REMOVE_MARKED_TETRAS]);
		addMenuItem(menuDelete, m_tetraSetMethod[MTHD_REMOVE_MARKED_TETRAS_KEEP_V]);
		addMenuItem(menuDelete, m_tetraSetMethod[MTHD_REMOVE_TETRA_COLORS]);

		// add color submenu
		String menuColor = PsConfig.getMessage(21052);
		addMenuItem(menuColor, m_tetraSetMethod[MTHD_MAKE_VERTEX_COLOR_FROM_TETRA]);
		getMenu(menuColor).addSeparator();
		// The check state is the inverse of isShowingEdgeColors: checked means one global edge
		// color. Switching away from it only makes sense once tetra or vertex colors exist.
		CheckboxMenuItem item = addMenuItem(menuColor, m_tetraSetMethod[MTHD_SHOW_GLOBAL_EDGE_COLOR], !m_tetraSet.isShowingEdgeColors());
		item.setEnabled(m_tetraSet.hasTetraColors() || m_tetraSet.hasVertexColors());
		// The from-tetra and from-vertex items start with opposite states. Each is enabled only
		// when edge colors are shown and its color source exists.
		item = addMenuItem(menuColor, m_tetraSetMethod[MTHD_EDGE_COLOR_FROM_TETRA], m_tetraSet.isShowingEdgeColorFromTetras());
		item.setEnabled(m_tetraSet.isShowingEdgeColors() && m_tetraSet.hasTetraColors());
		item= addMenuItem(menuColor, m_tetraSetMethod[MTHD_EDGE_COLOR_FROM_VERTEX], !m_tetraSet.isShowingEdgeColorFromTetras());
		item.setEnabled(m_tetraSet.isShowingEdgeColors() && m_tetraSet.hasVertexColors());
		// Edge shading applies only when edge colors come from vertices and vertex colors exist.
		item= addMenuItem(menuColor, m_tetraSetMethod[MTHD_SHOW_EDGE_SHADING], m_tetraSet.isShowingSmoothEdgeColors());
		item.setEnabled(m_tetraSet.isShowingEdgeColors() &&
					m_tetraSet.isShowingEdgeColorFromVertices() && m_tetraSet.hasVertexColors());
		getMenu(menuColor).addSeparator();
		// Like the edge item, checked means the global tetra color, the inverse of
		// isShowingTetraColors.
		item= addMenuItem(menuColor, m_tetraSetMethod[MTHD_SHOW_GLOBAL_TETRA_COLOR], !m_tetraSet.isShowingTetraColors());
		item.setEnabled(m_tetraSet.hasTetraColors() || m_tetraSet.hasVertexColors());
		item= addMenuItem(menuColor, m_tetraSetMethod[MTHD_SHOW_TETRA_COLOR_FROM_VERTEX], m_tetraSet.isShowingTetraColorFromVertices());
		item.setEnabled(m_tetraSet.isShowingTetraColors() && m_tetraSet.hasVertexColors());
		item= addMenuItem(menuColor, m_tetraSetMethod[MTHD_SHOW_TETRA_SHADING], m_tetraSet.isShowingSmoothTetraColors());
		item.setEnabled((m_tetraSet.isShowingTetraColors() && (m_tetraSet.hasTetraColors() || m_tetraSet.hasVertexColors())));
		getMenu(menuColor).addSeparator();
		addMenuItem(menuColor, m_tetraSetMethod[MTHD_SHOW_GOURAUD_SHADING], m_tetraSet.isShowingSmoothLighting());
		getMenu(menuColor).addSeparator();
		addMenuItem(menuColor, m_tetraSetMethod[MTHD_MAKE_TETRA_COLOR_FROM_XYZ]);
		addMenuItem(menuColor, m_tetraSetMethod[MTHD_MAKE_TETRA_COLOR_FROM_Z]);
		addMenuItem(menuColor, m_tetraSetMethod[MTHD_MAKE_TETRA_COLOR_FROM_Z_HUE]);
		addMenuItem(menuColor, m_tetraSetMethod[MTHD_MAKE_TETRA_COLOR_FROM_VERTEX]);

		// add texture menu
		String menuTexture = PsConfig.getMessage(21054);
		addMenu(menuTexture);
		getMenu(menuTexture).addSeparator();
		addMenuItem(menuTexture, m_tetraSetMethod[MTHD_TETRA_FROM_VERTEX_TEXTURE]);
		addMenuItem(menuTexture, m_tetraSetMethod[MTHD_DERIVE_TEX]);
		addMenuItem(menuTexture, m_tetraSetMethod[MTHD_UNFOLD_BY_TEXTURE]);

		// add modeling menu
		String menuModeling = PsConfig.getMessage(21053);
		insertMenuItem(5, menuModeling, m_tetraSetMethod[MTHD_MAKE_NEIGHBOUR],null);
		getMenu(menuModeling).addSeparator();
		addMenuItem(menuModeling, m_tetraSetMethod[MTHD_SPLIT_VERITCES],null);
		
		// add refine menu
		String menuName = PsConfig.getMessage(21110);
		addMenuItem(menuName, m_tetraSetMethod[MTHD_REFINE_INTO_FOUR]);
		addMenuItem(menuName, m_tetraSetMethod[MTHD_RIVARA_BISECTION]);
		addMenuItem(menuName, m_tetraSetMethod[MTHD_SMALL_TETRAHEDRA]);
		addMenuItem(menuName, m_tetraSetMethod[MTHD_SIMPLIFY]);

		// add boundary menu
		String menuBoundary = PsConfig.getMessage(21203);		
		addMenu(menuBoundary);
		addMenuItem(menuBoundary, m_tetraSetMethod[MTHD_CLOSE_BOUNDARY]);		
		addMenuItem(menuBoundary, m_tetraSetMethod[MTHD_CONSTRAIN_BOUNDARY]);		
		addMenuItem(menuBoundary, m_tetraSetMethod[MTHD_RESET_BOUNDARY_NORMALS]);						
		addMenuItem(menuBoundary, m_tetraSetMethod[MTHD_EXTRACT_BOUNDARIES]);								

		// add vector menu
		String menuVector = PsConfig.getMessage(21228);
		addMenu(menuVector);
		addMenuItem(menuVector, m_tetraSetMethod[MTHD_MAKE_VERTEX_NORMALS]);		
		addMenuItem(menuVector, m_tetraSetMethod[MTHD_MAKE_TETRA_NORMALS]);		
		
		String menuDev= "Develop";		
		addMenu(menuDev);		
		addMenuItem(menuDev, m_tetraSetMethod[MTHD_COMPRESS_TEXTURE]);		
	}


	/**
	 * update of check box states in menu according to the tetra set state.
	 * @param event object indicating conditions for update.
	 */
	public boolean update(Object event) {
		// Events from any other object are ignored, and super.update is not called for them
		// either.
		if (event == null) return false;
		if (event != m_tetraSet) return false;

		// update since default item in color menu has changed in check boxes
		String menuColor = PsConfig.getMessage(21052);
		if (hasMenu(menuColor)) {
			CheckboxMenuItem item = null;
			item =(CheckboxMenuItem) getMenuItem(menuColor, m_tetraSetMethod[MTHD_SHOW_GLOBAL_EDGE_COLOR]);
			if (item != null) {
				// The state is flipped only when it differs from the state the tetra set implies.
				// The result equals setting that state, but nothing is touched when they already
				// match.
				if (item.isEnabled() != (m_tetraSet.hasTetraColors() || m_tetraSet.hasVertexColors())) {
					item.setEnabled(!item.isEnabled());
				}
				if (item.getState() != !m_tetraSet.isShowingEdgeColors()) {
					item.setState(!item.getState());
				}
			}
			item =(CheckboxMenuItem) getMenuItem(menuColor, m_tetraSetMethod[MTHD_EDGE_COLOR_FROM_TETRA]);
			if (item != null) {
				if (item.isEnabled() != (m_tetraSet.isShowingEdgeColors() && m_tetraSet.hasTetraColors())) {
					item.setEnabled(!item.isEnabled());
				}
				if (item.getState() != m_tetraSet.isShowingEdgeColorFromTetras()) {
					item.setState(!item.getState());
				}
			}
			item =(CheckboxMenuItem) getMenuItem(menuColor, m_tetraSetMethod[MTHD_EDGE_COLOR_FROM_VERTEX]);
			if (item != null) {
				if (item.isEnabled() != (m_tetraSet.isShowingEdgeColors() && m_tetraSet.hasVertexColors())) {
					item.setEnabled(!item.isEnabled());
				}
				if (item.getState() != m_tetraSet.isShowingEdgeColorFromVertices()) {
					item.setState(!item.getState());
				}
			}
			item =(CheckboxMenuItem) getMenuItem(menuColor, m_tetraSetMethod[MTHD_SHOW_EDGE_SHADING]);
			if (item != null) {
				if (item.isEnabled() != (m_tetraSet.isShowingEdgeColors() && m_tetraSet.isShowingEdgeColorFromVertices() && m_tetraSet.hasVertexColors())) {
					item.setEnabled(!item.isEnabled());
				}
				if (item.getState() != m_tetraSet.isShowingSmoothEdgeColors()) {
					item.setState(!item.getState());
				}
			}
			item =(CheckboxMenuItem) getMenuItem(menuColor, m_tetraSetMethod[MTHD_SHOW_GLOBAL_TETRA_COLOR]);
			if (item != null) {
				if (item.isEnabled() != (m_tetraSet.hasTetraColors() || m_tetraSet.hasVertexColors())) {
					item.setEnabled(!item.isEnabled());
				}
				if (item.getState() != !m_tetraSet.isShowingTetraColors()) {
					item.setState(!item.getState());
				}
			}
			item =(CheckboxMenuItem) getMenuItem(menuColor, m_tetraSetMethod[MTHD_SHOW_TETRA_COLOR_FROM_VERTEX]);
			if (item != null) {
				if (item.isEnabled() != (m_tetraSet.isShowingTetraColors() && m_tetraSet.hasVertexColors())) {
					item.setEnabled(!item.isEnabled());
				}
				if (item.getState() != m_tetraSet.isShowingTetraColorFromVertices()) {
					item.setState(!item.getState());
				}
			}
			item =(CheckboxMenuItem) getMenuItem(menuColor, m_tetraSetMethod[MTHD_SHOW_GOURAUD_SHADING]);
			if (item != null) {
				if (item.getState() != m_tetraSet.isShowingSmoothLighting()) {
					item.setState(!item.getState());
				}
			}
			item =(CheckboxMenuItem) getMenuItem(menuColor, m_tetraSetMethod[MTHD_SHOW_TETRA_SHADING]);
			if (item != null) {
				// Here enabling depends only on isShowingTetraColors, not also on colors being
				// present as it does in init.
				if (item.isEnabled() != m_tetraSet.isShowingTetraColors()) {
					item.setEnabled(!item.isEnabled());
				}
				if (item.getState() != m_tetraSet.isShowingSmoothTetraColors()) {
					item.setState(!item.getState());
				}
			}
		}
		
		String menuShow = PsConfig.getMessage(21049);
		if (hasMenu(menuShow)) {
			CheckboxMenuItem item = null;
			item =(CheckboxMenuItem) getMenuItem(menuShow, m_tetraSetMethod[MTHD_SHOW_TETRA_LABELS]);
			if (item != null && item.getState() != m_tetraSet.isShowingTetraLabels())	{
				item.setState(m_tetraSet.isShowingTetraLabels());
			}
			item =(CheckboxMenuItem) getMenuItem(menuShow, m_tetraSetMethod[MTHD_SHOW_MARKED_TETRAS]);
			if (item != null && item.getState() != m_tetraSet.isShowingTaggedTetras())	{
				item.setState(m_tetraSet.isShowingTaggedTetras());
			}

			// The null check also covers labels that were never added to this menu.
			item =(CheckboxMenuItem) getMenuItem(menuShow, m_tetraSetMethod[MTHD_SHOW_TETRA_TEXTURE]);
			if (item != null && item.getState() != m_tetraSet.isShowingTetraTexture())	{
				item.setState(m_tetraSet.isShowingTetraTexture());
			}
		}
		// The base class refreshes its own items afterwards and its result is returned.
		return super.update(event);
	}


	/**
	* Check for the method command, execute it and return the result (true for success, else false).
	* @param aMethod  command string.
	*/
	public boolean applyMethod(String aMethod) { 
		// for all methods of superclasses try superclass implementation which returns true if succesfull. 
		if (super.applyMethod(aMethod)) return true;
		PsDebug.notify("trying method = " + aMethod);
		
		
		// currDisp starts as the first display of the tetra set. It stays null when the set has no
		// displays and there is no viewer.
		Enumeration dispSet = m_tetraSet.getDisplays();
		PvDisplayIf currDisp = null;
		if (dispSet != null && dispSet.hasMoreElements()) {
			currDisp = (PvDisplayIf)dispSet.nextElement();
		}
		PvViewerIf viewer = getViewer();
		// When a viewer exists, its current display replaces the one taken from the set.
		if (viewer == null) PsDebug.warning("missing viewer");
		else currDisp = viewer.getDisplay();

		// find the method in the method list
		int found = PsMethodMenu.getIndexOfMethod(m_tetraSetMethod, aMethod);
		
		// tag 1 marks selected tetras, tag 2 marks deleted or visited elements
		switch (found) {
			// getIndexOfMethod gives -1 for a label that is not in the list, so the caller can try
			// other handlers.
			case -1:			// method has not been found
				return false;
				
			case MTHD_CHECK_NEIGHBOUR:	// check neighbourhood information
				m_tetraSet.checkNeighbour(true);	
				return true;

			case MTHD_MAKE_NEIGHBOUR:		// make neighbourhood information
				m_tetraSet.makeNeighbour();
				return true;	

			case MTHD_MARK_TETRAS:		// switch displays to tetra marking mode
				dispSet = m_tetraSet.getDisplays();
				while (dispSet != null && dispSet.hasMoreElements()) {
					PvDisplayIf disp = (PvDisplayIf)dispSet.nextElement();
					// Every display of the tetra set switches mode, not only the current display.
					disp.setMajorMode(10);
				}
				return true;	

			case MTHD_UNMARK_TETRAS:		// switch displays to tetra unmarking mode
				dispSet = m_tetraSet.getDisplays();
				while (dispSet != null && dispSet.hasMoreElements()) {
					PvDisplayIf disp = (PvDisplayIf)dispSet.nextElement();
					disp.setMajorMode(11);
				}
				return true;	

			// Break instead of return, so the shared removeUnusedVertices call after the switch
			// runs.
			case MTHD_REMOVE_UNUSED_VERTICES:	// Remove unused vertices
				break;
			
			case MTHD_REMOVE_MARKED_TETRAS:		// Remove marked tetras
				// fall through 

			case MTHD_REMOVE_MARKED_TETRAS_KEEP_V:		// Remove marked tetras while keeping vertices unused
				// Tag 1 is the user's selection and tag 2 is the removal mark. Selected tetras get
				// tag 2 so that removeMarkedTetras drops them. The loop runs only up to
				// getNumTetras, not the array length.
				PiVector element[] = m_tetraSet.getTetras();
				int numSel = m_tetraSet.getNumTetras();
				for (int i = numSel-1; i>=0; i--) {
					if (element[i].hasTag(1)) {
						element[i].setTag(2);
					}
				}	
				m_tetraSet.removeMarkedTetras();
				// Only the plain variant then removes the vertices that no tetra uses any more.
				// KEEP_V leaves them in place.
				if (found == MTHD_REMOVE_MARKED_TETRAS) {
					m_tetraSet.removeUnusedVertices();
				}
				return true;	
		
			case MTHD_SHOW_MARKED_TETRAS:		// show only marked tetras
				m_tetraSet.showTaggedTetras(!m_tetraSet.isShowingTaggedTetras());
				return true;	
					
			case MTHD_SHOW_MARKED_BOUNDARIES:		// show only marked boundaries
				m_tetraSet.showTaggedBoundaries(!m_tetraSet.isShowingTaggedBoundaries());
				return true;
				
			case MTHD_COMPUTE_AREA:			// compute area of geometry
				PsDebug.message(PsConfig.getMessage(33024) + " = " + m_tetraSet.getName());
				PsDebug.message("\t " + PsConfig.getMessage(33025) + " = " + m_tetraSet.getArea());
				return true;

			case MTHD_COMPUTE_VOLUME:			// compute volume of geometry
				PsDebug.message(PsConfig.getMessage(33026) + " = " + m_tetraSet.getName());
				PsDebug.message("\t " + PsConfig.getMessage(33027) + " = " + m_tetraSet.getVolume());
				return true;

			case MTHD_REFINE_INTO_FOUR:			// refine globally
				PwTetraRivara.refineGlobalIntoEight(m_tetraSet);
				return true;
				
			case MTHD_PRINT_BND_LIST:			// print boundary list
				int i;
				PsDebug.message(PsConfig.getMessage(33020) + " = " + m_tetraSet.getName());
				if (!m_tetraSet.hasBoundary()) {
					PsDebug.message("\t " + PsConfig.getMessage(33021));
					return true;
				}
				int numBoundaries = m_tetraSet.getNumBoundaries();
				PgBndElementSet[] boundaries = m_tetraSet.getBoundaries();
				for (i = 0; i<numBoundaries; i++) {
					// A boundary tagged 2 is reported with a fixed message instead of its
					// contents. The extraction below skips such boundaries too.
					if (boundaries[i].hasTag(2)) {
						PsDebug.message("\t " + PsConfig.getMessage(33022) + "[" + i + "] = " + PsConfig.getMessage(33023));
					} else {
						PsDebug.message("\t " + PsConfig.getMessage(33022) + "[" + i + "] = " );
						PsDebug.message(boundaries[i].toString());
					}
				}
				return true;

			case MTHD_SHOW_GLOBAL_TETRA_COLOR:		// toggle showing of tetra colors.
				m_tetraSet.showTetraColors(!m_tetraSet.isShowingTetraColors());
				return true;

			case MTHD_MAKE_TETRA_COLOR_FROM_XYZ:		// make tetra colors from xyz coords.
				m_tetraSet.makeTetraColorsFromXYZ();
				m_tetraSet.showTetraColors(true);
				m_tetraSet.showTetras(true);
				// New per-tetra colors are shown at once, so the global color item is unchecked to
				// match showTetraColors(true).
				CheckboxMenuItem item = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052), m_tetraSetMethod[MTHD_SHOW_GLOBAL_TETRA_COLOR]);
				if (item != null) {
					item.setState(false);
				}
				return true;	
				
			case MTHD_MAKE_TETRA_COLOR_FROM_Z:		// make tetra colors from Z coordinate
				m_tetraSet.makeTetraColorsFromZ();
				m_tetraSet.showTetraColors(true);
				m_tetraSet.showTetras(true);
				item = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052), m_tetraSetMethod[MTHD_SHOW_GLOBAL_TETRA_COLOR]);
				if (item != null) {
					item.setState(false);
				}
				return true;	

			case MTHD_MAKE_TETRA_COLOR_FROM_Z_HUE:		// make tetra colors from Z coordinate
				m_tetraSet.makeTetraColorsFromZHue();
				m_tetraSet.showTetraColors(true);
				m_tetraSet.showTetras(true);
				item = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052), m_tetraSetMethod[MTHD_SHOW_GLOBAL_TETRA_COLOR]);
				if (item != null) {
					item.setState(false);
				}
				return true;	

			case MTHD_SHOW_TETRA_LABELS:		// show tetra indices.
				m_tetraSet.showTetraLabels(!m_tetraSet.isShowingTetraLabels());
				// Turning labels on also turns tetra display on so the labels can be seen. Turning
				// them off leaves tetra display as it is.
				if (m_tetraSet.isShowingTetraLabels()) m_tetraSet.showTetras(true);
				return true;

			case MTHD_RESET_BOUNDARY_NORMALS:		// reset boundary normals.
				m_tetraSet.resetBoundaryNormals();
				return true;

			case MTHD_SHOW_TETRA_TEXTURE:		// show tetra texture.
				m_tetraSet.showTetraTexture(!m_tetraSet.isShowingTetraTexture());
				return true;

			case MTHD_MARK_ALL_TETRAS:		// select all tetras
				int numTetras = m_tetraSet.getNumTetras();
				// Tag 1 is the selection mark that the remove cases turn into tag 2.
				for (i = 0; i<numTetras; i++) 
					m_tetraSet.getTetra(i).setTag(1);
				return true;	
			case MTHD_UNMARK_ALL_TETRAS:		// unselect all tetras
				numTetras = m_tetraSet.getNumTetras();
				for (i = 0; i<numTetras; i++)
					m_tetraSet.getTetra(i).clearTag(1);
				return true;

			case MTHD_REMOVE_TETRA_COLORS:		// Remove Tetra colors.
				m_tetraSet.showTetraColors(false);
				// The show flag is cleared together with the colors so that the set does not
				// report showing colors it no longer holds.
				m_tetraSet.setTetraColors(null);
				return true;

			case MTHD_TETRA_FROM_VERTEX_TEXTURE:		// Make Tetra Texture from Vertex Texture
				// The method returns false when there is no vertex texture. After the conversion
				// the vertex textures are dropped, so this cannot be undone from here.
				if( !m_tetraSet.hasVertexTextures()){
					PsDebug.warning("missing vertex texture.");
					return false;
				}
				m_tetraSet.makeTetraFromVertexTexture();
				m_tetraSet.showVertexTexture(false);
				m_tetraSet.setVertexTextures(null);
				return true;

			case MTHD_INVERT_TETRA_MARKS:		// Invert marking of Tetras
				numTetras = m_tetraSet.getNumTetras();
				for( i = 0; i<numTetras; i++){
					if( (m_tetraSet.getTetra(i)).hasTag(1)){
						(m_tetraSet.getTetra(i)).clearTag(1);
					}
					else (m_tetraSet.getTetra(i)).setTag(1);
				}
				return true;	

			case MTHD_REMOVE_BOUNDARY:			// Remove Boundary Elements
				m_tetraSet.removeBoundaries();
				return true;

			case MTHD_SHOW_GLOBAL_EDGE_COLOR:		// show global edge color.
				m_tetraSet.showEdgeColors(!m_tetraSet.isShowingEdgeColors());
				return true;

			case MTHD_EDGE_COLOR_FROM_TETRA:		// show edge color from tetra colors
				m_tetraSet.showEdgeColorFromTetras(!m_tetraSet.isShowingEdgeColorFromTetras());
				return true;
				
			case MTHD_EDGE_COLOR_FROM_VERTEX:		// show edge color from vertex colors
				m_tetraSet.showEdgeColorFromVertices(!m_tetraSet.isShowingEdgeColorFromVertices());
				return true;

			case MTHD_MAKE_VERTEX_COLOR_FROM_TETRA:	// Make Vertex Colors from Tetra Colors
				m_tetraSet.makeVertexFromTetraColors();
				m_tetraSet.showVertexColors(true);
				return true;

			case MTHD_MAKE_TETRA_COLOR_FROM_VERTEX:	// Make Tetra Colors from Vertex Colors
				m_tetraSet.makeTetraFromVertexColors();
				m_tetraSet.showTetraColors(true);
				return true;

			case MTHD_SHOW_GOURAUD_SHADING:			// Gouraud shading			
				m_tetraSet.showSmoothLighting(!m_tetraSet.isShowingSmoothLighting());
				// Vertex normals are computed only when smooth lighting has just been turned on
				// and none exist. Existing normals are kept.
				if (m_tetraSet.isShowingSmoothLighting() && !m_tetraSet.hasVertexNormals()) {
					m_tetraSet.makeVertexNormals();
				}
				return true;

			case MTHD_SHOW_EDGE_SHADING:			// Gouraud Shading of Edges			
				m_tetraSet.showSmoothEdgeColors(!m_tetraSet.isShowingSmoothEdgeColors());
				return true;

			case MTHD_SHOW_TETRA_SHADING:			// Gouraud Shading of Tetras			
				m_tetraSet.showSmoothTetraColors(!m_tetraSet.isShowingSmoothTetraColors());
				return true;

			case MTHD_SHOW_TETRA_COLOR_FROM_VERTEX:	// show tetra colors from vertex colors
				m_tetraSet.showTetraColorFromVertices(!m_tetraSet.isShowingTetraColorFromVertices());
				return true;

			case MTHD_EXTRACT_BOUNDARIES:	// extract boundaries
				if (!m_tetraSet.hasBoundary()) {
					PsDebug.message("\t " + PsConfig.getMessage(33021));
					return true;
				}
				numBoundaries = m_tetraSet.getNumBoundaries();
				boundaries = m_tetraSet.getBoundaries();
				dispSet = m_tetraSet.getDisplays();
				while (dispSet != null && dispSet.hasMoreElements()) {
					PvDisplayIf disp = (PvDisplayIf)dispSet.nextElement();
					for (i = 0; i<numBoundaries; i++) {
						// Boundaries tagged 2 are not added to the display.
						if (boundaries[i].hasTag(2)) continue;
						disp.addGeometry(boundaries[i]);
					}
					// Each display is updated once, after all its boundaries are added.
					disp.update(disp);
				}
				return true;
				
			case MTHD_RIVARA_BISECTION:
				PwTetraRivara refine = new PwTetraRivara();
				refine.setGeometry(m_tetraSet);
				PsDialog refineDialog = new jvx.project.PjWorkshop_Dialog(false);
				// Parent and state are set before the dialog is shown, so it opens with the
				// workshop's current geometry.
				refineDialog.setParent(refine);
				refineDialog.update(refine);
				refineDialog.setVisible(true);
				return true;
				
			case MTHD_SIMPLIFY:
				PwSimplifyTet simplify = new PwSimplifyTet();
				simplify.setGeometry(m_tetraSet);
				PsDialog simplifyDialog = new jvx.project.PjWorkshop_Dialog(false);
				simplifyDialog.setParent(simplify);
				simplifyDialog.update(simplify);
				simplifyDialog.setVisible(true);
				return true;

			case MTHD_DERIVE_TEX:
				PgVectorField vf[] = PwTetraSet.deriveTexture(m_tetraSet);
				// A null result ends the action as handled, with no message.
				if ( vf==null ) return true;
				// Fields are colored red, green and blue by index, so a result with more than
				// three fields would run past COLORS.
				Color COLORS[] = new Color[]{Color.red, Color.green, Color.blue};
				int num = vf.length;
				for (i=0; i<num; i++) {
					vf[i].setName("Field" + i);
					vf[i].showIndividualMaterial(true);
					vf[i].setGlobalVectorColor(COLORS[i]);
					vf[i].setGlobalVectorLength(0.01);
					vf[i].setGlobalVectorSize(2);
					m_tetraSet.addVectorField(vf[i]);
				}
				// A single update follows after all fields are attached.
				m_tetraSet.update(m_tetraSet);
				return true;
				
			case MTHD_UNFOLD_BY_TEXTURE:
				PwTetraSet.unfoldByTexture(m_tetraSet);
				m_tetraSet.update(m_tetraSet);
				return true;
				
			case MTHD_SPLIT_VERITCES:
				PwTetraSet.splitNonManifoldVertices(m_tetraSet);
				m_tetraSet.update(m_tetraSet);
				return true;
				
			case MTHD_CONVERT_POLYGON_SET:
				PgPolygonSet ps = PwTetraSet.convertToPolygonSet(m_tetraSet);
				// The conversion runs even without a display. Its result is then discarded.
				if (currDisp == null) return true;
				currDisp.addGeometry(ps);
				currDisp.update(currDisp);
				return true;
				
			case MTHD_CONVERT_ELEMENT_SET:
				PgElementSet es = PwTetraSet.convertFacesToElementSet(m_tetraSet);
				if (currDisp == null) return true;
				currDisp.addGeometry(es);
				currDisp.update(currDisp);
				return true;
			case MTHD_COMPRESS_TEXTURE:
				numTetras = m_tetraSet.getNumTetras();
				if( !m_tetraSet.hasTetraTextures()){
					PsDebug.warning("No Texture");
					return true;
				}
				// For each texture coordinate j, the four vertex values of a tetra are moved by
				// the same whole number, so their differences are kept. Afterwards their minimum
				// lies in [0,1). For example, 2.3, 1.7, 3.1, 1.2 become 1.3, 0.7, 2.1, 0.2, and
				// -0.4, 0.5, 1.2, 0.1 become 0.6, 1.5, 2.2, 1.1. Each texture must hold at least
				// four vectors, each at least as long as tex[0].
				for( i=0; i<numTetras; i++) {
					PdVector[] tex = m_tetraSet.getTetraTexture(i); 
					for( int j=0; j< tex[0].getSize(); j++) {
						// This shifts down only while all four values are at least 1, so no vertex
						// goes below zero here.
						while ( (tex[0].m_data[j]>=1.0) && (tex[1].m_data[j]>=1.0) && (tex[2].m_data[j]>=1.0) && (tex[3].m_data[j]>=1.0)) {
							tex[0].m_data[j]-=1.0;
							tex[1].m_data[j]-=1.0;
							tex[2].m_data[j]-=1.0;
							tex[3].m_data[j]-=1.0;
						}
						// This shifts up while any value is negative, which lifts the smallest one
						// into [0,1).
						while ( (tex[0].m_data[j]<0.0) || (tex[1].m_data[j]<0.0) || (tex[2].m_data[j]<0.0) || (tex[3].m_data[j]<0.0)) {
							tex[0].m_data[j]+=1.0;
							tex[1].m_data[j]+=1.0;
							tex[2].m_data[j]+=1.0;
							tex[3].m_data[j]+=1.0;
						}
					}			
				}
				return true;
			case MTHD_SMALL_TETRAHEDRA:
				// The helper geometry uses the same vertex dimension as the tetra set.
				PgSmallTetrahedra st = new PgSmallTetrahedra(m_tetraSet.getDimOfVertices());
				st.setTetraSet(m_tetraSet);
				st.setName("Small Tetrahedra of " + m_tetraSet.getName());
				if (currDisp != null) {
					currDisp.addGeometry(st);
					// The geometry is added, then updated, then selected, so that it is current in
					// that display.
					currDisp.update(st);
					currDisp.selectGeometry(st);
				}
				// The panel is opened whenever a viewer exists, even when no display received the
				// geometry.
				if (viewer!= null ) viewer.showPanel(17);
				return true;				
			default:
				// Reached for a label that is in the list but has no case of its own.
				PsDebug.error("method string = " + aMethod + " does not match a constant", this);
				return false;
		}
		
		// reached after removing unused vertices
		m_tetraSet.removeUnusedVertices();
		
		return true;		 	
	}

}
