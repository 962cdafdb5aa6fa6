/*
 * Builds the element-set menus on top of the point-set menus and maps their labels to operations
 * on one PgElementSet. init must run first: it calls the superclass, keeps the set in
 * m_elementSet, and fills the Information, Show, Edit/Mark, Edit/Delete, Color, Texture, Modeling,
 * Boundary and Normals menus with labels from m_elementSetMethod, reading check states and enabled
 * flags from the set. update brings those check and enabled flags back in line with the set, then
 * defers to the superclass. applyMethod offers a label to the superclass first. Only if that
 * refuses does it find the label's index in m_elementSetMethod and run the matching operation.
 */
package jv.geom;

import java.awt.CheckboxMenuItem;
import java.awt.MenuItem;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.velroLin.PsMethodMenu;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.vecmath.PiVector;

/**
 * PgElementSet_Menu is a dialog to change and query properties for
 * a PgElementSet.
 * @see        jv.geom.PgPointSet_Menu
 */
public class PgElementSet_Menu extends PgPointSet_Menu{
	/** Close boundary. */
 	public static final int MTHD_CLOSE_BOUNDARY = 0;
	/** Adjust vertices of boundary polygon onto true boundary. */
 	public static final int MTHD_CONSTRAIN_BOUNDARY = 1;
	/** Check polygon neighbourships. */
 	public static final int MTHD_CHECK_NEIGHBOUR = 2;
	/** Make polygon neighbourships. */
 	public static final int MTHD_MAKE_NEIGHBOUR = 3;
	/** Make vertex normals. */
 	public static final int MTHD_MAKE_VERTEX_NORMALS = 4;
	/** Make element normals. */
 	public static final int MTHD_MAKE_ELEMENT_NORMALS = 5;
	/** Remove unused vertices from polygons. */
 	public static final int MTHD_REMOVE_UNUSED_VERTICES = 6;
 	/**
 	 * The constants are positions in m_elementSetMethod. applyMethod turns a clicked label back
 	 * into one of them through getIndexOfMethod, so each value must equal the position of its
 	 * label in that array. Adding, removing or reordering an entry shifts every later code, and
 	 * the switch in applyMethod would then run the wrong operation.
 	 */
 	public static final int MTHD_MARK_ELEMENTS = 7;
 	public static final int MTHD_UNMARK_ELEMENTS = 8;
 	public static final int MTHD_REMOVE_MARKED_ELEMENTS = 9;
 	public static final int MTHD_SHOW_MARKED_ELEMENTS = 10;
 	public static final int MTHD_MARK_EDGES = 11;
 	public static final int MTHD_UNMARK_EDGES = 12;
 	public static final int MTHD_REMOVE_MARKED_EDGES = 13;
 	public static final int MTHD_SHOW_MARKED_EDGES = 14;
 	public static final int MTHD_MARK_BOUNDARIES = 15;
 	public static final int MTHD_UNMARK_BOUNDARIES = 16;
 	public static final int MTHD_REMOVE_MARKED_BOUNDARIES = 17;
 	public static final int MTHD_SHOW_MARKED_BOUNDARIES = 18;
 	/**
 	 * Toggled in applyMethod from the set's current back-face flag, and kept as a check item in
 	 * the Show menu by both init and update.
 	 */
 	public static final int MTHD_SHOW_BACKFACE = 19;
 	public static final int MTHD_COMPUTE_AREA = 20;
 	public static final int MTHD_COMPUTE_VOLUME = 21;
 	public static final int MTHD_COMPUTE_L2NORM = 22;
 	public static final int MTHD_TRIANGULATE = 23;
 	public static final int MTHD_FLIP_EDGES = 24;
 	public static final int MTHD_REFINE_INTO_FOUR = 25;
    public static final int MTHD_PRINT_EDGE_LIST = 26;
    public static final int MTHD_PRINT_BND_LIST = 27;
 	public static final int MTHD_SHOW_GLOBAL_ELEMENT_COLOR = 28;
 	public static final int MTHD_MAKE_ELEMENT_COLOR_FROM_XYZ = 29;
 	public static final int MTHD_MAKE_ELEMENT_COLOR_FROM_Z = 30;
 	public static final int MTHD_MAKE_ELEMENT_COLOR_FROM_Z_HUE = 31;
 	public static final int MTHD_SHOW_EDGE_LABELS = 32;
 	public static final int MTHD_SHOW_ELEMENT_LABELS = 33;
 	public static final int MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR = 34;
 	public static final int MTHD_SHOW_FRONT_COLOR_ON_BACK = 35;
 	public static final int MTHD_SHOW_ELEMENT_NORMAL_ARROW = 36;
 	public static final int MTHD_RESET_BOUNDARY_NORMALS = 37;
 	public static final int MTHD_SHOW_ELEMENT_TEXTURE = 38;
 	public static final int MTHD_MARK_ALL_ELEMENTS = 39;
 	public static final int MTHD_UNMARK_ALL_ELEMENTS = 40;
 	public static final int MTHD_REMOVE_ELEMENT_COLORS = 41;
 	public static final int MTHD_REMOVE_ELEMENT_NORMALS = 42;
 	public static final int MTHD_REMOVE_ELEMENT_TEXTURE = 43;
 	public static final int MTHD_ELEMENT_FROM_VERTEX_TEXTURE = 44;
 	public static final int MTHD_INVERT_ELEMENT_MARKS = 45;
 	public static final int MTHD_SHOW_SILHOUETTE = 46;
 	public static final int MTHD_REMOVE_BOUNDARY = 47;
 	public static final int MTHD_REMOVE_MARKED_VERTICES_KEEP_E = 48;
 	public static final int MTHD_REMOVE_MARKED_ELEMENTS_KEEP_V = 49;
 	public static final int MTHD_SHOW_GLOBAL_EDGE_COLOR = 50;
 	public static final int MTHD_EDGE_COLOR_FROM_ELEMENT = 51;
 	public static final int MTHD_EDGE_COLOR_FROM_VERTEX = 52;
 	public static final int MTHD_MAKE_VERTEX_COLOR_FROM_ELEMENT = 53;
 	public static final int MTHD_MAKE_ELEMENT_COLOR_FROM_VERTEX = 54;
 	public static final int MTHD_SHOW_GOURAUD_SHADING = 55;
 	public static final int MTHD_SHOW_EDGE_SHADING = 56;
 	public static final int MTHD_SHOW_ELEMENT_SHADING = 57;
 	public static final int MTHD_SHOW_ELEMENT_COLOR_FROM_VERTEX = 58;
 	public static final int MTHD_REMOVE_ELEMENT_BACK_COLORS = 59;
 	public static final int MTHD_EXTRACT_BOUNDARY_POLYGONS = 60;
 	/**
 	 * The highest code, so m_elementSetMethod needs exactly 62 labels. A new method needs a label
 	 * appended at the end of the array and a constant with the next value, 62.
 	 */
 	public static final int MTHD_MAKE_ELEMENT_COLOR_FROM_NORMAL = 61;
   	
	/** Methods of PgElementSet. */
	public String[] m_elementSetMethod = {
											PsConfig.getMessage(21000), //"Close Boundary", 
											PsConfig.getMessage(21001), //"Constrain Boundary", 
											PsConfig.getMessage(21002), //"Check Neighbourships", 
											PsConfig.getMessage(21003), //"Make Neighbourships", 
											PsConfig.getMessage(21004), //"Make Vertex Normals", 
											PsConfig.getMessage(21005), //"Make Element Normals", 
											PsConfig.getMessage(21006), //"Remove Unused Vertices", 
											PsConfig.getMessage(21007)+" (n)", //"Mark Elements", 
											PsConfig.getMessage(21008)+" (shift-u)", //"Unmark Elements", 
											PsConfig.getMessage(21009), //"Remove Marked Elements", 
											PsConfig.getMessage(21010), //"Show Marked Elements", 
											PsConfig.getMessage(21011), //"Mark Edges", 
											PsConfig.getMessage(21012), //"Unmark Edges", 
											PsConfig.getMessage(21013), //"Remove Marked Edges", 
											PsConfig.getMessage(21014), //"Show Marked Edges", 
											PsConfig.getMessage(21015), //"Mark Boundaries", 
											PsConfig.getMessage(21016), //"Unmark Boundaries", 
											PsConfig.getMessage(21017), //"Remove Marked Boundaries", 
											PsConfig.getMessage(21018), //"Show Marked Boundaries", 
											PsConfig.getMessage(21019), //"Show Backface", 
											PsConfig.getMessage(21020), //"Compute Area", 
											PsConfig.getMessage(21021), //"Compute Volume", 
											PsConfig.getMessage(21022), //"Compute L2 Norm", 
											PsConfig.getMessage(21023), //"Triangulate", 
											PsConfig.getMessage(21024), //"Flip Edges", 
											PsConfig.getMessage(21025), //"Refine into Four", 
											PsConfig.getMessage(21026), //"Print Edge List", 
											PsConfig.getMessage(21027), //"Print Boundary List", 
											PsConfig.getMessage(21028), //"Show Cell Colors", 
											PsConfig.getMessage(21029), //"Make Cell Colors from XYZ", 
											PsConfig.getMessage(21030), //"Make Cell Colors from Z", 
											PsConfig.getMessage(21031), //"Make Cell Colors from Z with Hue", 
											PsConfig.getMessage(21032), //"Show Edge Labels", 
											PsConfig.getMessage(21033), //"Show Cell Labels", 											
											PsConfig.getMessage(21034), //"Show Cell Back Colors", 
											PsConfig.getMessage(21035), //"Show Front Color also on Back", 
											PsConfig.getMessage(21036), //"Show Cell Normal Arrow", 
											PsConfig.getMessage(21037), //"Reset Boundary Normals", 
											PsConfig.getMessage(21038), //"Show Cell Textures", 
											PsConfig.getMessage(21039), //"Mark All Elements", 
											PsConfig.getMessage(21040), //"Unmark All Elements", 
											PsConfig.getMessage(21041), //"Remove Cell Colors", 
											PsConfig.getMessage(21042), //"Remove Cell Normals", 
											PsConfig.getMessage(21043), //"Remove Cell Textures", 
											PsConfig.getMessage(21044), //"Cell from Vertex Textures", 
											PsConfig.getMessage(21045), //"Invert Element Marks", 
											PsConfig.getMessage(21046), //"Show Silhouette Edges",
											PsConfig.getMessage(21047), //"Remove Boundary",
											PsConfig.getMessage(21193), //"Remove Marked Vertices",
											PsConfig.getMessage(21194), //"Remove Marked Elements and Keep Vertices",
											PsConfig.getMessage(21196), //"Show Global - Edge Color", 
											PsConfig.getMessage(21197), //"Edge Color - from Elements", 
											PsConfig.getMessage(21208), //"Edge Color - from Vertices", 
											PsConfig.getMessage(21198), //"Make Vertex Color from Elements",
											PsConfig.getMessage(21199), //"Make Element Color from Vertices",
											PsConfig.getMessage(21200), //"Show Gouraud Shading", 
											PsConfig.getMessage(21207), //"Show Edge Shading", 
											PsConfig.getMessage(21201), //"Show Element Shading", 
											PsConfig.getMessage(21202), //"Show Element Color from Vertices"
											PsConfig.getMessage(21133), //"Remove Element Back Colors"
											PsConfig.getMessage(21227), //"Extract Boundary Polygons"
											PsConfig.getMessage(true,20000,"Make Element Colors from Normal")
										};
	/** The PgElementSet being modified by this menu. */
 	protected PgElementSet m_elementSet;

 	/**
 	 * Constructor of PgElementSet_Menu.
 	 */
	public PgElementSet_Menu(){}

	/**
	 * Initialize dialog for given PgElementSet object.
	 * Create the default menus and fill them with menu items which contain the method strings.
	 *
	 * @param  anObject (PgElementSet), the object to be modified by menu.
	 */
	public void init(PsObject anObject){
		// The superclass runs first, so the point-set menus and m_pointSetMethod are in place
		// before the element-set items below are added, inserted or separated inside them.
		super.init(anObject);
 		// The cast throws ClassCastException if anObject is not a PgElementSet. update and
 		// applyMethod both read this field, so neither may run before init.
 		m_elementSet = (PgElementSet)anObject;

 		// Create menu "Information".
		String menuInfo = PsConfig.getMessage(21048); //"Information";
		// Information items carry no check state. applyMethod runs them once and prints their
		// result through PsDebug.message.
		addMenuItem(menuInfo, m_elementSetMethod[MTHD_PRINT_EDGE_LIST]);
		addMenuItem(menuInfo, m_elementSetMethod[MTHD_PRINT_BND_LIST]);
		addMenuItem(menuInfo, m_elementSetMethod[MTHD_COMPUTE_AREA]);
		addMenuItem(menuInfo, m_elementSetMethod[MTHD_COMPUTE_VOLUME]);
		addMenuItem(menuInfo, m_elementSetMethod[MTHD_COMPUTE_L2NORM]);
		addMenuItem(menuInfo, m_elementSetMethod[MTHD_CHECK_NEIGHBOUR]);

		// Create menu "Show/..."
		String menuShow = PsConfig.getMessage(21049);  // "Show..Options";
		// An addMenuItem call with a boolean third argument makes a check item whose state starts
		// at that boolean. update later casts exactly these items to CheckboxMenuItem, so an item
		// added without the boolean must not be looked up there as a checkbox.
		addMenuItem(menuShow, m_elementSetMethod[MTHD_SHOW_ELEMENT_NORMAL_ARROW], m_elementSet.isShowingElementNormalArrow());
        getMenu(menuShow).addSeparator();
		addMenuItem(menuShow, m_elementSetMethod[MTHD_SHOW_ELEMENT_LABELS], m_elementSet.isShowingElementLabels());
	    addMenuItem(menuShow, m_elementSetMethod[MTHD_SHOW_MARKED_ELEMENTS], m_elementSet.isShowingTaggedElements());
		addMenuItem(menuShow, m_elementSetMethod[MTHD_SHOW_BACKFACE], m_elementSet.isShowingBackface());
		// The silhouette state is read straight from the public field, not through an accessor;
		// applyMethod toggles the same field.
		addMenuItem(menuShow, m_elementSetMethod[MTHD_SHOW_SILHOUETTE], m_elementSet.m_bShowSilhouette);
		addMenuItem(menuShow, m_elementSetMethod[MTHD_SHOW_EDGE_LABELS], m_elementSet.isShowingEdgeLabels());

		// Create menu "Edit/Mark"...
		String menuMark = PsConfig.getMessage(21050); //"Edit/Mark";
		// getMenu is called here without addMenu, so the Edit/Mark menu is expected to exist
		// already from the superclass. The separator splits the inherited items from the
		// element-marking items that follow.
		getMenu(menuMark).addSeparator();
		addMenuItem(menuMark, m_elementSetMethod[MTHD_MARK_ELEMENTS]);
		addMenuItem(menuMark, m_elementSetMethod[MTHD_MARK_ALL_ELEMENTS]);
		addMenuItem(menuMark, m_elementSetMethod[MTHD_UNMARK_ELEMENTS]);
		addMenuItem(menuMark, m_elementSetMethod[MTHD_UNMARK_ALL_ELEMENTS]);
		addMenuItem(menuMark, m_elementSetMethod[MTHD_INVERT_ELEMENT_MARKS]);

		// Create menu "Edit/Delete".
		String  menuDelete = PsConfig.getMessage(21051); //"Edit/Delete";
		// insertMenuItem puts Remove Unused Vertices at position 1 of Edit/Delete instead of
		// appending it, so it stays near the top, before the separators and removal items added
		// below.
		addMenu(menuDelete);
		insertMenuItem(1, menuDelete, m_elementSetMethod[MTHD_REMOVE_UNUSED_VERTICES], null);
		getMenu(menuDelete).addSeparator();
		addMenuItem(menuDelete, m_elementSetMethod[MTHD_REMOVE_BOUNDARY]);
		getMenu(menuDelete).addSeparator();
		addMenuItem(menuDelete, m_elementSetMethod[MTHD_REMOVE_MARKED_ELEMENTS]);
		addMenuItem(menuDelete, m_elementSetMethod[MTHD_REMOVE_MARKED_ELEMENTS_KEEP_V]);
		addMenuItem(menuDelete, m_elementSetMethod[MTHD_REMOVE_ELEMENT_COLORS]);
		addMenuItem(menuDelete, m_elementSetMethod[MTHD_REMOVE_ELEMENT_BACK_COLORS]);
		addMenuItem(menuDelete, m_elementSetMethod[MTHD_REMOVE_ELEMENT_NORMALS]);

		// Create menu "Color"...
		MenuItem menuItem = null;
		String  menuColor = PsConfig.getMessage(21052); //"Color Options";
 		// Vertex-from-element colors are only offered while element colors exist. The returned
 		// item is kept so its enabled flag can be set here, and update switches it again when
 		// element colors appear or vanish.
 		menuItem = addMenuItem(menuColor, m_elementSetMethod[MTHD_MAKE_VERTEX_COLOR_FROM_ELEMENT]);
		menuItem.setEnabled(m_elementSet.hasElementColors());
        getMenu(menuColor).addSeparator();
		// Show Edge Color.
 		menuItem = addMenuItem(menuColor, m_elementSetMethod[MTHD_SHOW_GLOBAL_EDGE_COLOR], !m_elementSet.isShowingEdgeColors());
 		menuItem.setEnabled( m_elementSet.hasElementColors() || m_elementSet.hasVertexColors());
 		// Option: Use the color for the edges from elements.
 		menuItem = addMenuItem(menuColor, m_elementSetMethod[MTHD_EDGE_COLOR_FROM_ELEMENT], m_elementSet.isShowingEdgeColorFromElements());
 		menuItem.setEnabled(m_elementSet.isShowingEdgeColors()
 						    && m_elementSet.hasElementColors());
		// Option: Use the color for the edges from vertices.
 		menuItem = addMenuItem(menuColor, m_elementSetMethod[MTHD_EDGE_COLOR_FROM_VERTEX], !m_elementSet.isShowingEdgeColorFromElements());
		menuItem.setEnabled(m_elementSet.isShowingEdgeColors()
						    && m_elementSet.hasVertexColors());
		// Option: Show color as interpolated RGBA values.
		menuItem = addMenuItem(menuColor, m_elementSetMethod[MTHD_SHOW_EDGE_SHADING], m_elementSet.isShowingSmoothEdgeColors());
		menuItem.setEnabled(m_elementSet.isShowingEdgeColors()
							&& m_elementSet.isShowingEdgeColorFromVertices()
							&& m_elementSet.hasVertexColors());
 		// Show Element Color.
		getMenu(menuColor).addSeparator();
 		// The same inverted convention as for edges: checked means per-element colors are hidden
 		// and the global color is drawn.
 		menuItem = addMenuItem(menuColor, m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR], !m_elementSet.isShowingElementColors());
 		menuItem.setEnabled( m_elementSet.hasElementColors() || m_elementSet.hasVertexColors());
		// Option: Use the color for the cells from vertices.
 		menuItem = addMenuItem(menuColor, m_elementSetMethod[MTHD_SHOW_ELEMENT_COLOR_FROM_VERTEX], m_elementSet.isShowingElementColorFromVertices());
		// Element color from vertices is offered only while element colors are shown and the set
		// carries vertex colors to interpolate from.
		menuItem.setEnabled(m_elementSet.isShowingElementColors()
						    && m_elementSet.hasVertexColors());
		// Option: Show color as interpolated RGBA values.
		menuItem = addMenuItem(menuColor, m_elementSetMethod[MTHD_SHOW_ELEMENT_SHADING], m_elementSet.isShowingSmoothElementColors());
		// Element shading is enabled while element colors are shown and either color array exists.
		menuItem.setEnabled(m_elementSet.isShowingElementColors()
							&& ( m_elementSet.hasElementColors() 
				    		|| m_elementSet.hasVertexColors() ));

		// Show cell back color and shading mode.
		getMenu(menuColor).addSeparator();
		// Back coloring counts as on if either the single back color or the per-element back
		// colors are shown. The flag drives both the Front on Back check and the enabling of the
		// global back color item.
		boolean bShowingBackColor = m_elementSet.isShowingElementBackColor()
							|| m_elementSet.isShowingElementBackColors();
		addMenuItem(menuColor, m_elementSetMethod[MTHD_SHOW_FRONT_COLOR_ON_BACK], bShowingBackColor);
 		// Checked means per-element back colors are not shown. The item is enabled only while back
 		// coloring is on and per-element back colors exist.
 		menuItem = addMenuItem(menuColor, m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR], !m_elementSet.isShowingElementBackColors());
        menuItem.setEnabled(bShowingBackColor && m_elementSet.hasElementBackColors());
		// Option: Smooth shading.
		getMenu(menuColor).addSeparator();
		// When applyMethod turns Gouraud shading on, it also builds vertex normals if the set has
		// none.
		addMenuItem(menuColor, m_elementSetMethod[MTHD_SHOW_GOURAUD_SHADING], m_elementSet.isShowingSmoothLighting());

		// Compute colors automatically.
		getMenu(menuColor).addSeparator();
		// These generators are plain items. After each one runs, applyMethod turns element colors
		// on and unchecks the global element color item, so the new colors become visible.
		addMenuItem(menuColor, m_elementSetMethod[MTHD_MAKE_ELEMENT_COLOR_FROM_XYZ]);
		addMenuItem(menuColor, m_elementSetMethod[MTHD_MAKE_ELEMENT_COLOR_FROM_Z]);
		addMenuItem(menuColor, m_elementSetMethod[MTHD_MAKE_ELEMENT_COLOR_FROM_Z_HUE]);
 		// Building element colors from vertex colors only makes sense if vertex colors exist, so
 		// the item starts disabled otherwise. update re-evaluates it.
 		menuItem = addMenuItem(menuColor, m_elementSetMethod[MTHD_MAKE_ELEMENT_COLOR_FROM_VERTEX]);
        menuItem.setEnabled(m_elementSet.hasVertexColors());
		addMenuItem(menuColor, m_elementSetMethod[MTHD_MAKE_ELEMENT_COLOR_FROM_NORMAL]);	
        
		// Create menu "Texture"...
		String  menuTexture = PsConfig.getMessage(21054); //"Texture Options";
		// The Texture menu is added explicitly, then a separator, then the single
		// element-from-vertex texture item.
		addMenu(menuTexture);
		getMenu(menuTexture).addSeparator();
		addMenuItem(menuTexture, m_elementSetMethod[MTHD_ELEMENT_FROM_VERTEX_TEXTURE]);

		// Create menu "Modeling"...
		String menuModeling = PsConfig.getMessage(21053); //"Modeling";
		// The Make Neighbourships item is inserted at position 5 of the Modeling menu. The other
		// items below are appended after the inherited ones.
		insertMenuItem(5, menuModeling, m_elementSetMethod[MTHD_MAKE_NEIGHBOUR], null);
		addMenuItem(menuModeling, m_elementSetMethod[MTHD_FLIP_EDGES]);
		addMenuItem(menuModeling, m_elementSetMethod[MTHD_TRIANGULATE]);
		getMenu(menuModeling).addSeparator();

     	// Create menu "Modeling/Boundary"
		String menuBoundary = PsConfig.getMessage(21203); // "Boundary";
		// The Boundary and Normals menus are created with addMenu before their items are appended.
		// Their labels come from the message table like all others.
		addMenu(menuBoundary);
		addMenuItem(menuBoundary, m_elementSetMethod[MTHD_CLOSE_BOUNDARY]);
		addMenuItem(menuBoundary, m_elementSetMethod[MTHD_CONSTRAIN_BOUNDARY]);
		addMenuItem(menuBoundary, m_elementSetMethod[MTHD_RESET_BOUNDARY_NORMALS]);
		addMenuItem(menuBoundary, m_elementSetMethod[MTHD_EXTRACT_BOUNDARY_POLYGONS]);

     	// Create menu "Modeling/Normal"
		String menuVector = PsConfig.getMessage(21228); // "Normals";
		addMenu(menuVector);
		addMenuItem(menuVector, m_elementSetMethod[MTHD_MAKE_VERTEX_NORMALS]);
		addMenuItem(menuVector, m_elementSetMethod[MTHD_MAKE_ELEMENT_NORMALS]);
	}

	/**
	 * Update the menu items to show actual data and store data to target.
	 * @param event Object, event source to perform action.
	 */
	public  boolean update(Object event){
		// Only an event that is the very element set given to init is handled, since the test is
		// identity. Any other source, or null, returns false at once and the superclass update is
		// not reached.
		if (event==null || event!=m_elementSet) return false;
		// The menu is looked up by the same message text init used. If the two texts differed,
		// hasMenu would be false and every color item below would be skipped.
		String menuColor = PsConfig.getMessage(21052);           // "Color Options";
        CheckboxMenuItem itemRgb;
        MenuItem itemNormal;

        // Every block below follows one pattern. It computes the wanted enabled flag or state,
        // compares it with the item, and flips it only when they differ, so unchanged items are
        // never touched. For example, if the item is enabled and the set has no element colors,
        // setEnabled(!true) disables it.
        if (hasMenu(menuColor)){
        	// Show Vertex <- Cell color.
	        itemNormal = getMenuItem(menuColor, m_elementSetMethod[MTHD_MAKE_VERTEX_COLOR_FROM_ELEMENT]);
	        if (itemNormal!=null && itemNormal.isEnabled() != m_elementSet.hasElementColors()){
	            itemNormal.setEnabled(!itemNormal.isEnabled());
	        }

	        itemNormal = getMenuItem(menuColor, m_elementSetMethod[MTHD_MAKE_VERTEX_COLOR_FROM_ELEMENT]);
	        if (itemNormal!=null && itemNormal.isEnabled() != m_elementSet.hasElementColors()){
	            itemNormal.setEnabled(!itemNormal.isEnabled());
	        }

        	// Edge Colors.
	        itemRgb= (CheckboxMenuItem)getMenuItem(menuColor, m_elementSetMethod[MTHD_SHOW_GLOBAL_EDGE_COLOR]);
	        if (itemRgb!=null){
	        	if (itemRgb.isEnabled() != (m_elementSet.hasElementColors() 
	        						     || m_elementSet.hasEdgeColors() 
	        						     || m_elementSet.hasVertexColors() )){
	            	itemRgb.setEnabled(!itemRgb.isEnabled());
	        	}	            
 	        	// The inverted state is kept: when isShowingEdgeColors is true the wanted state is
 	        	// false. A checked item is unchecked by flipping it.
 	        	if (itemRgb.getState() != !m_elementSet.isShowingEdgeColors()){
	            	itemRgb.setState(!itemRgb.getState());
                }
	        }
	        // From Elements is enabled while edge colors are shown and element colors exist. Its
	        // check follows the from-elements flag of the set.
	        itemRgb= (CheckboxMenuItem)getMenuItem(menuColor, m_elementSetMethod[MTHD_EDGE_COLOR_FROM_ELEMENT]);
	        if (itemRgb!=null){
	        	if (itemRgb.isEnabled() != (m_elementSet.isShowingEdgeColors()
								 		    && m_elementSet.hasElementColors()) ){
	            	itemRgb.setEnabled(!itemRgb.isEnabled());
	        	}	            
 	        	if (itemRgb.getState() != m_elementSet.isShowingEdgeColorFromElements()){
	            	itemRgb.setState(!itemRgb.getState());
                }
	        }
	        // From Vertices is synced on its own flag, isShowingEdgeColorFromVertices, so both
	        // source items can be checked or unchecked together if the set allows it.
	        itemRgb= (CheckboxMenuItem)getMenuItem(menuColor, m_elementSetMethod[MTHD_EDGE_COLOR_FROM_VERTEX]);
	        if (itemRgb!=null){
	        	if (itemRgb.isEnabled() != (m_elementSet.isShowingEdgeColors()
	        					 		    && m_elementSet.hasVertexColors()) ){
	            	itemRgb.setEnabled(!itemRgb.isEnabled());
	        	}	            
 	        	if (itemRgb.getState() != m_elementSet.isShowingEdgeColorFromVertices()){
	            	itemRgb.setState(!itemRgb.getState());
                }
	        }
	        // Edge shading keeps the three-part rule from init: edge colors shown, taken from
	        // vertices, and vertex colors present.
	        itemRgb= (CheckboxMenuItem)getMenuItem(menuColor, m_elementSetMethod[MTHD_SHOW_EDGE_SHADING]);
	        if (itemRgb!=null){
	        	if (itemRgb.isEnabled() != (m_elementSet.isShowingEdgeColors() 
  					    				    && m_elementSet.isShowingEdgeColorFromVertices()
									    	&& m_elementSet.hasVertexColors()) ){
	            	itemRgb.setEnabled(!itemRgb.isEnabled());
	        	}	            
 	        	if (itemRgb.getState() != m_elementSet.isShowingSmoothEdgeColors()){
	            	itemRgb.setState(!itemRgb.getState());
                }
	        }

        	// Element Colors.
	        itemRgb= (CheckboxMenuItem)getMenuItem(menuColor, m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
	        if (itemRgb!= null){
	        	if (itemRgb.isEnabled() != (m_elementSet.hasElementColors() || m_elementSet.hasVertexColors())){
	            	itemRgb.setEnabled(!itemRgb.isEnabled());
	        	}	            
 	        	if (itemRgb.getState() != !m_elementSet.isShowingElementColors()){
	            	itemRgb.setState(!itemRgb.getState());
                }
	        }
	        itemRgb= (CheckboxMenuItem)getMenuItem(menuColor, m_elementSetMethod[MTHD_SHOW_ELEMENT_COLOR_FROM_VERTEX]);
	        if (itemRgb!= null){
	        	if (itemRgb.isEnabled() != (m_elementSet.isShowingElementColors() 
	        						    	&& m_elementSet.hasVertexColors()) ){
	            	itemRgb.setEnabled(!itemRgb.isEnabled());
	        	}	            
 	        	if (itemRgb.getState() != m_elementSet.isShowingElementColorFromVertices()){
	            	itemRgb.setState(!itemRgb.getState());
                }
	        }
	        // The global back color item is enabled only while back coloring is on in either form
	        // and per-element back colors exist. Its check is the negation of the per-element back
	        // color flag.
	        itemRgb= (CheckboxMenuItem)getMenuItem(menuColor, m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR]);
	        if (itemRgb!=null){
	        	if (itemRgb.isEnabled() != ((m_elementSet.isShowingElementBackColor() 
	        							    || m_elementSet.isShowingElementBackColors()) 
	        							&& m_elementSet.hasElementBackColors())){
	            	itemRgb.setEnabled(!itemRgb.isEnabled());
	        	}	            
 	        	if (itemRgb.getState() != !m_elementSet.isShowingElementBackColors()){
	            	itemRgb.setState(!itemRgb.getState());
                }
	        }       
		    // Front on Back is only ever checked or unchecked here, never disabled. Its state is
		    // the same either-flag test init used.
		    itemRgb = (CheckboxMenuItem)getMenuItem(menuColor, m_elementSetMethod[MTHD_SHOW_FRONT_COLOR_ON_BACK]);
		    if (itemRgb!=null){
		    	if (itemRgb.getState() != (m_elementSet.isShowingElementBackColor()
	                                	   || m_elementSet.isShowingElementBackColors())){
		            itemRgb.setState(!itemRgb.getState());
		        }
		    } 	        
	        // Gouraud shading has no enabled rule. Only its check follows isShowingSmoothLighting.
	        itemRgb= (CheckboxMenuItem)getMenuItem(menuColor, m_elementSetMethod[MTHD_SHOW_GOURAUD_SHADING]);
	        if (itemRgb!=null){
	        	if (itemRgb.getState() != m_elementSet.isShowingSmoothLighting()){
	            	itemRgb.setState(!itemRgb.getState());
                }
	        }
	        itemRgb= (CheckboxMenuItem)getMenuItem(menuColor, m_elementSetMethod[MTHD_SHOW_ELEMENT_SHADING]);
	        if (itemRgb!=null){
	        	// Here element shading is enabled from isShowingElementColors alone; the color
	        	// arrays are not consulted.
	        	if (itemRgb.isEnabled() != m_elementSet.isShowingElementColors()){
	            	itemRgb.setEnabled(!itemRgb.isEnabled());
	        	}	            
 	        	if (itemRgb.getState() != m_elementSet.isShowingSmoothElementColors()){
	            	itemRgb.setState(!itemRgb.getState());
                }
	        }
	        // Element <- Vertex color.
	        itemNormal = getMenuItem(menuColor, m_elementSetMethod[MTHD_MAKE_ELEMENT_COLOR_FROM_VERTEX]);
	        if (itemNormal!=null && itemNormal.isEnabled() != m_elementSet.hasVertexColors()){
	            itemNormal.setEnabled(!itemNormal.isEnabled());
	        }
		}

		// The Show menu items set the wanted state directly instead of flipping it. The effect is
		// the same, since setState only runs when the state differs.
		String menuShow = PsConfig.getMessage(21049);  // "Show..Options";
		if (hasMenu(menuShow)){
		    itemRgb = (CheckboxMenuItem)getMenuItem(menuShow, m_elementSetMethod[MTHD_SHOW_EDGE_LABELS]);
		    if (itemRgb!=null){
		    	if (itemRgb.getState() != m_elementSet.isShowingEdgeLabels()){
	                itemRgb.setState(m_elementSet.isShowingEdgeLabels());
	            }
		    }
		    itemRgb = (CheckboxMenuItem)getMenuItem(menuShow, m_elementSetMethod[MTHD_SHOW_ELEMENT_LABELS]);
		    if (itemRgb!=null){
		    	if (itemRgb.getState() != m_elementSet.isShowingElementLabels()){
	                itemRgb.setState(m_elementSet.isShowingElementLabels());
	            }
		    }
		    itemRgb = (CheckboxMenuItem)getMenuItem(menuShow, m_elementSetMethod[MTHD_SHOW_MARKED_ELEMENTS]);
		    if (itemRgb!=null){
		    	if (itemRgb.getState() != m_elementSet.isShowingTaggedElements()){
	                itemRgb.setState(m_elementSet.isShowingTaggedElements());
	            }
		    }		
		    itemRgb = (CheckboxMenuItem)getMenuItem(menuShow, m_elementSetMethod[MTHD_SHOW_ELEMENT_NORMAL_ARROW]);
		    if (itemRgb!=null){
		    	if (itemRgb.getState() != m_elementSet.isShowingElementNormalArrow()){
	                itemRgb.setState(m_elementSet.isShowingElementNormalArrow());
	            }
		    }
		    itemRgb = (CheckboxMenuItem)getMenuItem(menuShow, m_elementSetMethod[MTHD_SHOW_BACKFACE]);
		    if (itemRgb!=null){
		    	if (itemRgb.getState() != m_elementSet.isShowingBackface()){
	                itemRgb.setState(m_elementSet.isShowingBackface());
	            }
		    }
		    // If the Show menu holds no Show Cell Textures item, getMenuItem yields null and the
		    // block does nothing.
		    itemRgb = (CheckboxMenuItem)getMenuItem(menuShow, m_elementSetMethod[MTHD_SHOW_ELEMENT_TEXTURE]);
		    if (itemRgb!=null){
		    	if (itemRgb.getState() != m_elementSet.isShowingElementTexture()){
	                itemRgb.setState(m_elementSet.isShowingElementTexture());
	            }
		    }
		}
		// The superclass update runs last, so the point-set items are synced too, and its return
		// value becomes the result of this call.
		return super.update(event);
	}

	/**
	 * React to all kind of element set methods.
	 * All menu items will be directed to this method.
	 * @param  aMethod (String), the label of the method to be applied.
	 */
	public boolean applyMethod(String aMethod){
		// A label handled by the point-set menu never reaches the element-set switch below. A
		// label present in both arrays therefore runs only the point-set operation.
		if (super.applyMethod(aMethod)){
			// Parent class has responded properly.
			int code = PsMethodMenu.getIndexOfMethod(m_pointSetMethod, aMethod);
			switch (code){
			case  MTHD_MAKE_ELEMENT_COLOR_FROM_Z:
				// Hide element colors if there are neither vertex nor element colors.
				if (!m_elementSet.hasVertexColors() && !m_elementSet.hasElementColors()) m_elementSet.showElementColors(false);
				break;
			}			
			// True is returned whenever the superclass accepted the label, whatever the extra
			// check above did.
			return true;
		}

		PsDebug.notify("trying method = "+ aMethod);
		// getIndexOfMethod yields the label's position in m_elementSetMethod, which equals its
		// MTHD_ constant, or -1 when the label is not in the array.
		int code = PsMethodMenu.getIndexOfMethod(m_elementSetMethod, aMethod);
 		switch (code){
		// An unknown label returns false quietly, so a caller can pass the label on to another
		// handler.
		case -1:
			// Unknown method string.
			return false;

		case MTHD_CLOSE_BOUNDARY:
			m_elementSet.close();
			break;

		// Constraining is done per boundary polygon. A failure on one boundary only logs a warning
		// with its index, and the loop goes on with the rest.
		case MTHD_CONSTRAIN_BOUNDARY:
			PsDebug.notify("constrain boundaries of "+m_elementSet.getName());
			// A set without boundaries leaves the switch at once, and the method still returns
			// true.
			if (!m_elementSet.hasBoundary()) break;
			PgBndPolygon bndList[] = m_elementSet.getBoundaries();
			for (int i=0; i<bndList.length; i++){
				// Boundaries carrying tag 2 are skipped here, as they are when printing and
				// extracting boundaries below.
				if (!bndList[i].hasTag(2)){
					if (!bndList[i].constrain())
						PsDebug.warning("constrain failed on bnd = "+i);
				}
			}
 			break;

		case MTHD_CHECK_NEIGHBOUR:
			m_elementSet.checkNeighbour(true);
			break;

		case MTHD_MAKE_NEIGHBOUR:
			m_elementSet.makeNeighbour();
			break;

		case MTHD_MAKE_VERTEX_NORMALS:
			if (!m_elementSet.makeVertexNormals())
				PsDebug.warning("cannot compute vertex normals.");
			break;

		case MTHD_MAKE_ELEMENT_NORMALS:
			if (!m_elementSet.makeElementNormals())
				PsDebug.warning("cannot compute element normals.");
			break;

		// Both removal variants share this block. Elements marked with tag 1 get tag 2 before
		// removeMarkedElements runs. The loop goes from the last index to the first, and it reads
		// the first getNumElements entries of the element array.
		case MTHD_REMOVE_MARKED_ELEMENTS_KEEP_V:
		case MTHD_REMOVE_MARKED_ELEMENTS:{
			// Set all removed elements to tag 2.
			PiVector elems[] = m_elementSet.getElements();
			for (int i=m_elementSet.getNumElements()-1; i>=0; i--){
				if (elems[i].hasTag(1))
					elems[i].setTag(2);
			}
			m_elementSet.removeMarkedElements();
			// Only plain removal also drops vertices that no removed element still uses. For
			// example, removing one isolated triangle deletes its 3 vertices here, but keeps them
			// under the KEEP_V variant.
			if (code ==  MTHD_REMOVE_MARKED_ELEMENTS){
				// Remove all unused vertices.
				m_elementSet.removeUnusedVertices();
			}
			break;
		}

		case MTHD_REMOVE_UNUSED_VERTICES:
			m_elementSet.removeUnusedVertices();
			break;

		// Every element gets tag 1. With zero elements the loop does not run.
		case MTHD_MARK_ALL_ELEMENTS:
			int noe = m_elementSet.getNumElements();
             
			for (int i=0; i<noe; i++){
				m_elementSet.getElement(i).setTag(1);              
			}
                
			break;
			
		// Nothing is tagged here. Every display attached to the set only gets major mode 10. A
		// null enumeration is treated like an empty one.
		case MTHD_MARK_ELEMENTS:{
           	// Switch all displays into element marking mode.
           	Enumeration dispSet = m_elementSet.getDisplays();
			while (dispSet!= null && dispSet.hasMoreElements()){		
            	PvDisplayIf disp = (PvDisplayIf)dispSet.nextElement();
	            disp.setMajorMode(10);
		    }
			break; }
		// Only tag 1 is cleared. Other tags, such as tag 2, stay on the elements.
		case MTHD_UNMARK_ALL_ELEMENTS:
			int nn = m_elementSet.getNumElements();
			for (int i=0; i<nn; i++){
				m_elementSet.getElement(i).clearTag(1);
			}
			break;

 		// As with marking, only the mode of each attached display changes, this time to 11. The
 		// element tags are left untouched here.
 		case MTHD_UNMARK_ELEMENTS:{
			// Switch all displays into element unmarking mode.
			Enumeration dispSet = m_elementSet.getDisplays();
			while (dispSet!= null && dispSet.hasMoreElements()){		
            	PvDisplayIf disp = (PvDisplayIf)dispSet.nextElement();
	            disp.setMajorMode(11);
		    }
			break; }

		// Each Show toggle reads the current flag from the set and stores its negation, so the
		// result does not depend on the menu item's own check state.
		case MTHD_SHOW_MARKED_ELEMENTS:
			m_elementSet.showTaggedElements(!m_elementSet.isShowingTaggedElements());
			break;

		case MTHD_SHOW_MARKED_EDGES:
			m_elementSet.showTaggedEdges(!m_elementSet.isShowingTaggedEdges());
			break;

		case MTHD_SHOW_MARKED_BOUNDARIES:
			m_elementSet.showTaggedBoundaries(!m_elementSet.isShowingTaggedBoundaries());
			break;

		case MTHD_SHOW_BACKFACE:
			m_elementSet.showBackface(!m_elementSet.isShowingBackface());
			break;

		// The set's name and its area are printed as two message lines, labelled with texts from
		// the message table.
		case MTHD_COMPUTE_AREA:
			PsDebug.message(PsConfig.getMessage(33024)+" = "+m_elementSet.getName());
			PsDebug.message("\t "+PsConfig.getMessage(33025)+" = "+m_elementSet.getArea());
			break;

		// The same two-line report as for area, with the value from getVolume.
		case MTHD_COMPUTE_VOLUME:
			PsDebug.message(PsConfig.getMessage(33026)+" = "+m_elementSet.getName());
			PsDebug.message("\t "+PsConfig.getMessage(33027)+" = "+m_elementSet.getVolume());
			break;

		case MTHD_COMPUTE_L2NORM:{
			PsDebug.message(PsConfig.getMessage(33028)+" = "+m_elementSet.getName());
			PsDebug.message("\t "+PsConfig.getMessage(33029)+" = "+m_elementSet.getL2Norm());
			m_elementSet.getL2Matrix(null);
			break; }

		case MTHD_TRIANGULATE:
			// Triangulation is a static method of PgElementSet that works on the set passed to it.
			PgElementSet.triangulate(m_elementSet);
			break;

		case MTHD_FLIP_EDGES:
			m_elementSet.flipEdges();
			break;

        case MTHD_PRINT_EDGE_LIST:
            PsDebug.message(PsConfig.getMessage(33019)+" = "+ m_elementSet.getName());
            PsDebug.message(m_elementSet.printEdgeList());
            break;
         // A null or empty boundary list prints a single message line instead of the per-boundary
         // listing.
         case MTHD_PRINT_BND_LIST:
            PsDebug.message(PsConfig.getMessage(33020)+" = "+ m_elementSet.getName());
            if (m_elementSet.m_bndList==null || m_elementSet.m_bndList.length==0)
                PsDebug.message("\t "+PsConfig.getMessage(33021));
            else {
                for (int i=0; i<m_elementSet.m_bndList.length; i++){
                    // Boundaries with tag 2 are listed without their content.
                    if (m_elementSet.m_bndList[i].hasTag(2)){
                        PsDebug.message("\t "+PsConfig.getMessage(33022)+"["+i+"] = "+PsConfig.getMessage(33023));
                    } else {
                        PsDebug.message("\t "+PsConfig.getMessage(33022)+"["+i+"] = ");
                        PsDebug.message(m_elementSet.m_bndList[i].toString());
                    }
                }
            }
        break;
 		case  MTHD_SHOW_GLOBAL_ELEMENT_COLOR:
 			m_elementSet.showElementColors(!m_elementSet.isShowingElementColors());
 			break;

 		// After the colors are made, they are switched on and the inverted global color check is
 		// set to false, so the menu matches the set without waiting for update. The menu is found
 		// by the same message key init used.
 		case  MTHD_MAKE_ELEMENT_COLOR_FROM_XYZ:{
 			m_elementSet.makeElementColorsFromXYZ();
 			m_elementSet.showElementColors(true);
	        CheckboxMenuItem itemRgb = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052), m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
	        if (itemRgb!=null) itemRgb.setState(false);
 			break; }

 		case  MTHD_MAKE_ELEMENT_COLOR_FROM_Z:{
 			m_elementSet.makeElementColorsFromZ();
 			m_elementSet.showElementColors(true);
	        CheckboxMenuItem itemRgb = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052), m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
	        if (itemRgb!=null) itemRgb.setState(false);
 			break; }

 		case  MTHD_MAKE_ELEMENT_COLOR_FROM_Z_HUE:{
 			m_elementSet.makeElementColorsFromZHue();
 			m_elementSet.showElementColors(true);
	        CheckboxMenuItem itemRgb = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052), m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
	        if (itemRgb!=null) itemRgb.setState(false);
 			break; }

 		case  MTHD_SHOW_EDGE_LABELS:
 			m_elementSet.showEdgeLabels(!m_elementSet.isShowingEdgeLabels());
 			break;

 		// Turning element labels on also turns on element display, so the labels have something to
 		// sit on. Turning them off leaves element display as it was.
 		case  MTHD_SHOW_ELEMENT_LABELS:
 			m_elementSet.showElementLabels(!m_elementSet.isShowingElementLabels());
 			if (m_elementSet.isShowingElementLabels()) m_elementSet.showElements(true);
 			break;

 		// Element normals are built first if missing, before per-element back colors are toggled.
 		case  MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR:
 			if (!m_elementSet.hasElementNormals()) m_elementSet.makeElementNormals();
 			m_elementSet.showElementBackColors(!m_elementSet.isShowingElementBackColors());
 			break;

 		// If either back color flag is on, both are turned off and the global back item is
 		// disabled. Otherwise the single back color is turned on. The global item is enabled only
 		// if per-element back colors exist; without them it is forced checked. The per-element
 		// flag is then set to the opposite of the check. For example, with back colors present and
 		// the item unchecked, showElementBackColors(true) is called.
 		case  MTHD_SHOW_FRONT_COLOR_ON_BACK:{
			if (!m_elementSet.hasElementNormals()) m_elementSet.makeElementNormals();
            if (m_elementSet.isShowingElementBackColor() || m_elementSet.isShowingElementBackColors()){
                m_elementSet.showElementBackColor(false);
                m_elementSet.showElementBackColors(false);
		        CheckboxMenuItem itemRgb = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052), m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR]);
	            if (itemRgb!=null && itemRgb.isEnabled()) itemRgb.setEnabled(false);
            } else {
                m_elementSet.showElementBackColor(true);
	        	// If no element back color is set then show global back color.
		        CheckboxMenuItem itemRgb = (CheckboxMenuItem)getMenuItem( PsConfig.getMessage(21052), m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR]);
	            if (itemRgb!=null){
	                if (itemRgb.isEnabled() != m_elementSet.hasElementBackColors())
	                    itemRgb.setEnabled(m_elementSet.hasElementBackColors());
	                if (!m_elementSet.hasElementBackColors()) itemRgb.setState(true);
	                if (m_elementSet.isShowingElementBackColors()==itemRgb.getState())
	                    m_elementSet.showElementBackColors(!itemRgb.getState());
                }
            }
            break; }
 		case  MTHD_SHOW_ELEMENT_NORMAL_ARROW:
 			m_elementSet.showElementNormalArrow(!m_elementSet.isShowingElementNormalArrow());
 			break;

 		case  MTHD_RESET_BOUNDARY_NORMALS:
 			m_elementSet.resetBoundaryNormals();
 			break;

 		case  MTHD_SHOW_ELEMENT_TEXTURE:
 			m_elementSet.showElementTexture(!m_elementSet.isShowingElementTexture());
 			break;

 		// Element colors stay visible only if they can still come from vertex colors. In every
 		// other case they are hidden before the color array is removed.
 		case  MTHD_REMOVE_ELEMENT_COLORS:
			if (!m_elementSet.hasVertexColors() || !m_elementSet.isShowingElementColorFromVertices())
 				m_elementSet.showElementColors(false);
 			m_elementSet.setElementColors(null);
 			break;

 		case  MTHD_REMOVE_ELEMENT_BACK_COLORS:
 			m_elementSet.showElementBackColors(false);
 			m_elementSet.setElementBackColors(null);
 			break;

 		case  MTHD_REMOVE_ELEMENT_NORMALS:
 			m_elementSet.showElementNormals(false);
 			m_elementSet.setElementNormals(null);
 			break;

 		// Without vertex textures, the method warns and returns false with nothing changed.
 		// Otherwise, once element textures are made, the vertex textures are hidden and removed,
 		// so the step cannot be reversed from this menu.
 		case  MTHD_ELEMENT_FROM_VERTEX_TEXTURE:
 			if (!m_elementSet.hasVertexTextures()){
 				PsDebug.warning("missing vertex texture.");
 				return false; // Error return.
 			}
 			m_elementSet.makeElementFromVertexTexture();
 			m_elementSet.showVertexTexture(false);
 			m_elementSet.setVertexTextures(null);
 			break;

		// Tag 1 is flipped on each element. For example, with 3 elements of which numbers 0 and 2
		// are marked, afterwards only number 1 is marked.
		case MTHD_INVERT_ELEMENT_MARKS:{
			int ne = m_elementSet.getNumElements();
			for (int i=0; i<ne; i++){
				if (m_elementSet.getElement(i).hasTag(1))
					m_elementSet.getElement(i).clearTag(1);
				else
					m_elementSet.getElement(i).setTag(1);
			}
			break; }

 		// The silhouette flag lives in a public field. Element normals are built only when it is
 		// switched on and the set has none; switching it off leaves the normals in place.
 		case  MTHD_SHOW_SILHOUETTE:
             m_elementSet.m_bShowSilhouette = !m_elementSet.m_bShowSilhouette;
            // Make sure that element normals are set.
            if (m_elementSet.m_bShowSilhouette && !m_elementSet.hasElementNormals())
                m_elementSet.makeElementNormals();
 			break;
 		case  MTHD_REMOVE_BOUNDARY:
 			m_elementSet.removeBoundaries();
 			break;
 		// Toggles edge colors from the set's current flag. update later recomputes the inverted
 		// global edge check and the enabled flags of the items that depend on it.
 		case  MTHD_SHOW_GLOBAL_EDGE_COLOR:
 			m_elementSet.showEdgeColors(!m_elementSet.isShowingEdgeColors());
 			break;

 		case  MTHD_EDGE_COLOR_FROM_ELEMENT:
 			m_elementSet.showEdgeColorFromElements(!m_elementSet.isShowingEdgeColorFromElements());
 			break;

  		case  MTHD_EDGE_COLOR_FROM_VERTEX:
 			m_elementSet.showEdgeColorFromVertices(!m_elementSet.isShowingEdgeColorFromVertices());
 			break;

  		// Once vertex colors are derived from element colors, vertex color display is switched on
  		// so the result is visible.
  		case  MTHD_MAKE_VERTEX_COLOR_FROM_ELEMENT:
 			m_elementSet.makeVertexFromElementColors();
  			m_elementSet.showVertexColors(true);
 			break;

       // The reverse direction: element colors are built from vertex colors and shown at once.
       case  MTHD_MAKE_ELEMENT_COLOR_FROM_VERTEX:
  			m_elementSet.makeElementFromVertexColors();
  			m_elementSet.showElementColors(true);
 			break;

	  	case  MTHD_SHOW_ELEMENT_SHADING:
 			m_elementSet.showSmoothElementColors(!m_elementSet.isShowingSmoothElementColors());
 			break;

	  	// Vertex normals are built only when smooth lighting has just been turned on and the set
	  	// has none.
	  	case  MTHD_SHOW_GOURAUD_SHADING:
 			m_elementSet.showSmoothLighting(!m_elementSet.isShowingSmoothLighting());
			if (m_elementSet.isShowingSmoothLighting() && !m_elementSet.hasVertexNormals())
				m_elementSet.makeVertexNormals();
			break;

	  	case  MTHD_SHOW_EDGE_SHADING:
 			m_elementSet.showSmoothEdgeColors(!m_elementSet.isShowingSmoothEdgeColors());
 			break;

	  	case  MTHD_SHOW_ELEMENT_COLOR_FROM_VERTEX:
 			m_elementSet.showElementColorFromVertices(!m_elementSet.isShowingElementColorFromVertices());
 			break;

  		// With no boundary list, a single message is printed and nothing is sent to the displays.
  		case MTHD_EXTRACT_BOUNDARY_POLYGONS:{
            if (m_elementSet.m_bndList==null || m_elementSet.m_bndList.length==0){
                PsDebug.message("\t "+PsConfig.getMessage(33021));
                break;
            }

            // Get boundary polygons and send them to all connected displays.
			int nob = m_elementSet.getNumBoundaries();
            int dim = m_elementSet.getDimOfVertices();
            PgPolygon[] bp = new PgPolygon[nob];
            
			// Each boundary without tag 2 is copied through its jvx data into a new PgPolygon with
			// the vertex dimension of the set. The entries of bp for tag-2 boundaries stay null.
			for (int i=0; i<nob; i++){
                if (m_elementSet.m_bndList[i].hasTag(2)) continue;
                PgJvxSrc jvx = m_elementSet.m_bndList[i].getJvx();
                bp[i] = new PgPolygon(dim);
                bp[i].setJvx(jvx);
			}

            // Add boundary polygons to all displays
           	Enumeration dispSet = m_elementSet.getDisplays();
			// Each attached display gets every entry of bp, and is updated once, after all entries
			// are added.
			while (dispSet!= null && dispSet.hasMoreElements()){		
            	PvDisplayIf disp = (PvDisplayIf)dispSet.nextElement();
                for (int i=0; i<nob; i++){
                    disp.addGeometry(bp[i]);
                }
                disp.update(disp);
		    }

            break; }

  		case  MTHD_MAKE_ELEMENT_COLOR_FROM_NORMAL:
 			
  			// If the colors cannot be computed, the method returns false and leaves the display
  			// flags as they were. On success, element colors are switched on.
  			boolean bCheck1 = m_elementSet.makeElementColorsFromNormal();
  			if(!bCheck1)return false;
            m_elementSet.showElementColors(bCheck1);  // element colors have been calculated,
  								// so activate the element color "showing" flag
  			m_elementSet.showElementColors(true);
 			break;

		// This is reached by a label that is in the array but has no case here. For example,
		// "Refine into Four" at index 25 logs an error and returns false.
		default:
 			PsDebug.error( "method string = "+aMethod+" does not match a constant", this);
			return false; // Error return.
		}
		// Every case that breaks returns true, even one that did nothing, such as Constrain
		// Boundary on a set without boundaries.
		return true; // Successful return.
	}
}
