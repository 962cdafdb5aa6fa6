/*
 * Builds and runs a pop-up menu for one point set geometry. init stores the geometry in m_pointSet
 * and fills several submenus with labels taken from m_pointSetMethod at the MTHD_ indices. update
 * copies the geometry's current flags back into the checkbox items, but only for events from that
 * same geometry. applyMethod first lets the parent menu try a label, then maps it back to its
 * index and runs the matching action on m_pointSet. Because init sets m_pointSet, it must run
 * before update or applyMethod. The texture actions call assureTexture first, and the convert
 * actions swap the geometry in every display.
 */
package jv.geom;

import java.awt.CheckboxMenuItem;
import java.awt.Image;
import java.awt.Menu;
import java.util.Enumeration;
import java.util.Vector;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.velroLin.PsMethodMenu;
import jv.project.PgGeometry;
import jv.project.PgGeometry_Menu;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Pop-up menu to control point set components.
 */
public class PgPointSet_Menu extends PgGeometry_Menu {

	/**
	 * Each constant serves both as the index of its label in m_pointSetMethod and as its case
	 * label in applyMethod. For example, MTHD_CONVERT_POINTSET=39 picks the fortieth array entry,
	 * which is the "Convert to PointSet" message.
	 */
	public static final int MTHD_PRINT_FVECTOR=0;
	public static final int MTHD_REMOVE_VECTOR_FIELDS=1;
	public static final int MTHD_MOVE_TO_ORIGIN=2;
	public static final int MTHD_PROJECT_TO_SPHERE=3;
	public static final int MTHD_FLIP_ORIENTATION=4;

	public static final int MTHD_SHOW_VECTOR_ARROWS=5;
	/**
	 * The labels at indices 6 and 7 carry the suffixes " (m)" and " (u)" in m_pointSetMethod. The
	 * full label, suffix included, is what gets matched in applyMethod.
	 */
	public static final int MTHD_MARK_VERTICES=6;
	public static final int MTHD_UNMARK_VERTICES=7;
	public static final int MTHD_REMOVE_MARKED_VERTICES=8;
	public static final int MTHD_SHOW_MARKED_VERTICES=9;
	public static final int MTHD_SHOW_VERTEX_LABELS=10;
	public static final int MTHD_ENABLE_INDEX_LABELS=11;
	public static final int MTHD_SHOW_GLOBAL_VERTEX_COLOR=12;

	public static final int MTHD_VERTEX_COLOR_FROM_VECTOR=13;
	public static final int MTHD_VERTEX_COLOR_FROM_XYZ=14;
	public static final int MTHD_VERTEX_COLOR_FROM_Z=15;
	public static final int MTHD_VERTEX_COLOR_FROM_Z_HUE=16;
	public static final int MTHD_SHOW_VERTEX_NORMAL_ARROW=17;
	public static final int MTHD_MAKE_VERTEX_TEXTURE_XY=18;
	public static final int MTHD_MAKE_VERTEX_TEXTURE_XZ=19;
	public static final int MTHD_MAKE_VERTEX_TEXTURE_YZ=20;
	public static final int MTHD_MAKE_VERTEX_TEXTURE_CYL=21;
	public static final int MTHD_MAKE_VERTEX_TEXTURE_SPH=22;
	public static final int MTHD_ADD_TEXTURE=23;
	public static final int MTHD_REMOVE_TEXTURE=24;
	public static final int MTHD_INCREMENT_DIMENSION=25;
	public static final int MTHD_DECREMENT_DIMENSION=26;
	public static final int MTHD_SHOW_VERTEX_TEXTURE=27;
	public static final int MTHD_MARK_ALL_VERTICES=28;
	public static final int MTHD_UNMARK_ALL_VERTICES=29;
	public static final int MTHD_REMOVE_VERTEX_COLORS=30;
	public static final int MTHD_REMOVE_VERTEX_NORMALS=31;
	public static final int MTHD_INVERT_VERTEX_MARKS=32;

	public static final int MTHD_APPLY_CAMERA_MATRIX=33;
	public static final int MTHD_APPLY_MODELING_MATRIX=34;
	public static final int MTHD_APPLY_AMBIENT_MATRIX=35;
	public static final int MTHD_PROJECT_FROM_AMBIENT_SPACE=36;
	public static final int MTHD_SHOW_VERTEX_OUTLINE=37;

	public static final int MTHD_IGNORE_DEPTHCUE=38;
	public static final int MTHD_CONVERT_POINTSET=39;
	public static final int MTHD_CONVERT_POLYGON=40;
	public static final int MTHD_CONVERT_POLYGONSET=41;
	public static final int MTHD_CONVERT_ELEMENTSET=42;
	/**
	 * The highest index is 43, and the array holds 44 labels. A new method needs its constant here
	 * and a label at exactly that position in the array, or every lookup shifts.
	 */
	public static final int MTHD_VERTEX_COLOR_FROM_NORMAL=43;

	/**
	 * List of all supported user methods.
	 */
    public String[] m_pointSetMethod= {
			PsConfig.getMessage(21055), PsConfig.getMessage(21056),	PsConfig.getMessage(21057), PsConfig.getMessage(21058), PsConfig.getMessage(21059),
			PsConfig.getMessage(21060), PsConfig.getMessage(21061)+ " (m)", PsConfig.getMessage(21062)+ " (u)",
			PsConfig.getMessage(21063), PsConfig.getMessage(21064),	PsConfig.getMessage(21065), PsConfig.getMessage(21066), PsConfig.getMessage(21067),
			PsConfig.getMessage(21068), PsConfig.getMessage(21069), PsConfig.getMessage(21070), PsConfig.getMessage(21071), PsConfig.getMessage(21072),
			PsConfig.getMessage(21073), PsConfig.getMessage(21074), PsConfig.getMessage(21075), PsConfig.getMessage(21076), PsConfig.getMessage(21077),
			PsConfig.getMessage(21078), PsConfig.getMessage(21079), PsConfig.getMessage(21080), PsConfig.getMessage(21081), PsConfig.getMessage(21082),
			PsConfig.getMessage(21083), PsConfig.getMessage(21084), PsConfig.getMessage(21085), PsConfig.getMessage(21086), PsConfig.getMessage(21087),
			PsConfig.getMessage(21229), PsConfig.getMessage(21088), PsConfig.getMessage(21089), PsConfig.getMessage(21220), PsConfig.getMessage(21204),
			PsConfig.getMessage(21221), PsConfig.getMessage(true, 20000, "Convert to PointSet"),PsConfig.getMessage(21230), PsConfig.getMessage(21231), 
			PsConfig.getMessage(21232), PsConfig.getMessage(true, 20000, "Make Vertex Colors from Normal")
	};

	/**
	 * Set by init to the geometry passed in. update responds only to an event that is this same
	 * object.
	 */
	protected PgPointSet m_pointSet;
	 
	/**
	 * Configure menu with geometry components.
	 * @param geom object that notifies menu of changes
	 */
	public void init(PsObject geom) {
		// The parent's init runs first, so its menus exist before the point-set submenus are
		// appended. The order of the addMenu calls below sets the order of the submenus.
		super.init(geom);
		// Throws ClassCastException unless geom is a PgPointSet or a subclass such as
		// PgElementSet. The convert code relies on such subclasses.
		m_pointSet= (PgPointSet)geom;
		// Add components in specific sequence to menu.

		String menuInfo = PsConfig.getMessage(21048);
		// Holds the submenu most recently added. Separators are added through it in the Color and
		// Modeling menus, while the Show menu is reached by getMenu instead.
		Menu menu;
		menu= addMenu(menuInfo);
	    addMenuItem(menuInfo, m_pointSetMethod[MTHD_PRINT_FVECTOR]);
	    addMenuItem(menuInfo, m_pointSetMethod[MTHD_CONVERT_POINTSET]);	    
	    addMenuItem(menuInfo, m_pointSetMethod[MTHD_CONVERT_POLYGON]);
	    addMenuItem(menuInfo, m_pointSetMethod[MTHD_CONVERT_POLYGONSET]);
	    addMenuItem(menuInfo, m_pointSetMethod[MTHD_CONVERT_ELEMENTSET]);
	    
		String menuShow = PsConfig.getMessage(21049);
		menu= addMenu(menuShow);
 	    // The three-argument addMenuItem creates a checkbox whose first state is read from the
 	    // geometry. The two-argument form is used for plain action items.
 	    addMenuItem(menuShow, m_pointSetMethod[MTHD_ENABLE_INDEX_LABELS],  m_pointSet.isEnabledIndexLabels());
 	    // State flag 150 is the same flag that update compares and that MTHD_IGNORE_DEPTHCUE
 	    // toggles in applyMethod.
 	    addMenuItem(menuShow, m_pointSetMethod[MTHD_IGNORE_DEPTHCUE],  m_pointSet.getState(150));
	    getMenu(menuShow).addSeparator();
 	    addMenuItem(menuShow, m_pointSetMethod[MTHD_SHOW_VERTEX_LABELS],  m_pointSet.isShowingVertexLabels());
	    addMenuItem(menuShow, m_pointSetMethod[MTHD_SHOW_VERTEX_OUTLINE],  m_pointSet.isShowingVertexOutline());
	    addMenuItem(menuShow, m_pointSetMethod[MTHD_SHOW_MARKED_VERTICES],  m_pointSet.isShowingTaggedVertices());
	    getMenu(menuShow).addSeparator();
	    addMenuItem(menuShow, m_pointSetMethod[MTHD_SHOW_VERTEX_NORMAL_ARROW],  m_pointSet.isShowingVertexNormalArrow());
	    addMenuItem(menuShow, m_pointSetMethod[MTHD_SHOW_VECTOR_ARROWS],  m_pointSet.isShowingVectorArrows());
	    
		String menuMark = PsConfig.getMessage(21050);
		menu= addMenu(menuMark);
	    addMenuItem(menuMark, m_pointSetMethod[MTHD_MARK_VERTICES]);
	    addMenuItem(menuMark, m_pointSetMethod[MTHD_MARK_ALL_VERTICES]);
	    addMenuItem(menuMark, m_pointSetMethod[MTHD_UNMARK_VERTICES]);
	    addMenuItem(menuMark, m_pointSetMethod[MTHD_UNMARK_ALL_VERTICES]);
	    addMenuItem(menuMark, m_pointSetMethod[MTHD_INVERT_VERTEX_MARKS]);
	    
		String menuDelete = PsConfig.getMessage(21051);
		menu= addMenu(menuDelete);
	    addMenuItem(menuDelete, m_pointSetMethod[MTHD_REMOVE_MARKED_VERTICES]);
	    addMenuItem(menuDelete, m_pointSetMethod[MTHD_REMOVE_VERTEX_COLORS]);
	    addMenuItem(menuDelete, m_pointSetMethod[MTHD_REMOVE_VERTEX_NORMALS]);
	    addMenuItem(menuDelete, m_pointSetMethod[MTHD_REMOVE_VECTOR_FIELDS]);
	    addMenuItem(menuDelete, m_pointSetMethod[MTHD_REMOVE_TEXTURE]);
	    
		String menuColor = PsConfig.getMessage(21052);
		menu= addMenu(menuColor);
		// The checkbox is checked when vertex colors are not shown. For example,
		// isShowingVertexColors()==true leaves it unchecked. update keeps the same inverted
		// mapping.
		CheckboxMenuItem colorItem= addMenuItem(menuColor, m_pointSetMethod[MTHD_SHOW_GLOBAL_VERTEX_COLOR], !m_pointSet.isShowingVertexColors());
		// Disabled when there are no vertex colors to switch to.
		if (!m_pointSet.hasVertexColors()) colorItem.setEnabled(false);
		menu.addSeparator();
	    addMenuItem(menuColor, m_pointSetMethod[MTHD_VERTEX_COLOR_FROM_XYZ]);
	    addMenuItem(menuColor, m_pointSetMethod[MTHD_VERTEX_COLOR_FROM_Z]);
	    addMenuItem(menuColor, m_pointSetMethod[MTHD_VERTEX_COLOR_FROM_Z_HUE]);
	    addMenuItem(menuColor, m_pointSetMethod[MTHD_VERTEX_COLOR_FROM_NORMAL]);
	    addMenuItem(menuColor, m_pointSetMethod[MTHD_VERTEX_COLOR_FROM_VECTOR]);
	    
		String menuTexture = PsConfig.getMessage(21054);
		menu= addMenu(menuTexture);
	    addMenuItem(menuTexture, m_pointSetMethod[MTHD_MAKE_VERTEX_TEXTURE_XY]);
	    addMenuItem(menuTexture, m_pointSetMethod[MTHD_MAKE_VERTEX_TEXTURE_XZ]);
	    addMenuItem(menuTexture, m_pointSetMethod[MTHD_MAKE_VERTEX_TEXTURE_YZ]);
	    addMenuItem(menuTexture, m_pointSetMethod[MTHD_MAKE_VERTEX_TEXTURE_CYL]);
	    addMenuItem(menuTexture, m_pointSetMethod[MTHD_MAKE_VERTEX_TEXTURE_SPH]);

		String menuModeling = PsConfig.getMessage(21053);
		menu= addMenu(menuModeling);
	    addMenuItem(menuModeling, m_pointSetMethod[MTHD_INCREMENT_DIMENSION]);
	    addMenuItem(menuModeling, m_pointSetMethod[MTHD_DECREMENT_DIMENSION]);
	    addMenuItem(menuModeling, m_pointSetMethod[MTHD_APPLY_CAMERA_MATRIX]);
	    addMenuItem(menuModeling, m_pointSetMethod[MTHD_APPLY_MODELING_MATRIX]);
	    addMenuItem(menuModeling, m_pointSetMethod[MTHD_APPLY_AMBIENT_MATRIX]);
	    menu.addSeparator();
	    addMenuItem(menuModeling, m_pointSetMethod[MTHD_PROJECT_FROM_AMBIENT_SPACE]);
	    addMenuItem(menuModeling, m_pointSetMethod[MTHD_PROJECT_TO_SPHERE]);
	    addMenuItem(menuModeling, m_pointSetMethod[MTHD_MOVE_TO_ORIGIN]);	 
	    addMenuItem(menuModeling, m_pointSetMethod[MTHD_FLIP_ORIENTATION]);

	    String menuEffect = PsConfig.getMessage(21110);
		// The Effect submenu is created empty here, and its return value is discarded.
		addMenu(menuEffect);
	}
	
	
	/**
	 * Display current state of geometry components.
	 * @param event update event received
	 * @return true if update done
	 */
	public boolean update(Object event) {
		// A null event is never handled.
		if (event == null) return false;
		else if (event == m_pointSet) {
			// Only events from the geometry itself refresh the checkboxes; any other object
			// returns false without calling the parent.
			String menuShow = PsConfig.getMessage(21049);
			CheckboxMenuItem item;
			if (hasMenu(menuShow)) {
				item = (CheckboxMenuItem)getMenuItem(menuShow, m_pointSetMethod[MTHD_ENABLE_INDEX_LABELS]);
				// Each checkbox is flipped only when it disagrees with the geometry, so an item
				// already in sync is left alone. The same pattern repeats for every item below.
				if (item != null && item.getState() != m_pointSet.isEnabledIndexLabels())
					item.setState(!item.getState());	
				item = (CheckboxMenuItem)getMenuItem(menuShow, m_pointSetMethod[MTHD_IGNORE_DEPTHCUE]);
				if (item != null && item.getState() != m_pointSet.getState(150))
					item.setState(!item.getState());	
				item = (CheckboxMenuItem)getMenuItem(menuShow, m_pointSetMethod[MTHD_SHOW_VERTEX_OUTLINE]);
				if (item != null && item.getState() != m_pointSet.isShowingVertexOutline())
					item.setState(!item.getState());	
				item = (CheckboxMenuItem)getMenuItem(menuShow, m_pointSetMethod[MTHD_SHOW_VERTEX_LABELS]);
				if (item != null && item.getState() != m_pointSet.isShowingVertexLabels())
					item.setState(!item.getState());	
				item = (CheckboxMenuItem)getMenuItem(menuShow, m_pointSetMethod[MTHD_SHOW_MARKED_VERTICES]);
				if (item != null && item.getState() != m_pointSet.isShowingTaggedVertices())
					item.setState(!item.getState());	
				item = (CheckboxMenuItem)getMenuItem(menuShow, m_pointSetMethod[MTHD_SHOW_VERTEX_NORMAL_ARROW]);
				if (item != null && item.getState() != m_pointSet.isShowingVertexNormalArrow())
					item.setState(!item.getState());	
				item = (CheckboxMenuItem)getMenuItem(menuShow, m_pointSetMethod[MTHD_SHOW_VECTOR_ARROWS]);
				if (item != null && item.getState()!= m_pointSet.isShowingVectorArrows())
					item.setState(!item.getState());
				item = (CheckboxMenuItem)getMenuItem(menuShow, m_pointSetMethod[MTHD_SHOW_VERTEX_TEXTURE]);
				if (item != null && item.getState()!= m_pointSet.isShowingVertexTexture())
					item.setState(!item.getState());
			}
			// The color checkbox follows two values. It is enabled exactly when vertex colors
			// exist, and it is checked when they are not being shown, the same mapping as in init.
			if (hasMenu(PsConfig.getMessage(21052))) {
				item = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052), m_pointSetMethod[MTHD_SHOW_GLOBAL_VERTEX_COLOR]);
				if (item != null) {
					if (item.isEnabled() != m_pointSet.hasVertexColors())
						item.setEnabled(!item.isEnabled());	
					if (item.getState() != !m_pointSet.isShowingVertexColors())
						item.setState(!item.getState());	
				}
			}
			// Once the point-set items are in sync, the parent refreshes its own items and
			// supplies the return value.
			return super.update(event);
		} else		
			return false;
	}
	
	/**
	 * Execute a method.
	 * @param aMethod string that holds method name to be applied.
	 * @return true if execution done successfully
	 */ 
	public boolean applyMethod(String aMethod) {
		// Check first if already handled by a parent.
	    if (super.applyMethod(aMethod)) return true;
	    // Reached only when no parent menu handled the label.
	    PsDebug.notify("trying method = "+aMethod);

	 	// Identify method and apply it.
	    int found= PsMethodMenu.getIndexOfMethod(m_pointSetMethod, aMethod);
		// found is the label's index in m_pointSetMethod. An index of -1 means the label is not in
		// the list and returns false silently. A valid index with no case below logs a warning and
		// also returns false. Cases that break fall through to the final return true.
		switch (found) {
		default:
			PsDebug.warning("method string = "+aMethod+" does not match a constant");
			return false;
		case -1:
			return false;
		// Moves the camera transform of the first display into the vertex coordinates. Each vertex
		// is multiplied into the scratch vector vt and then copied back, so a vertex is never
		// source and target of the same multiply.
		case MTHD_APPLY_CAMERA_MATRIX:
			int nov;
			Vector dispList= m_pointSet.getDisplayList();
			// Without any display there is no camera to read from, so nothing changes.
			if (dispList == null) {
				PsDebug.warning("missing display");
				return false;
			}
			PvDisplayIf disp= (PvDisplayIf)dispList.firstElement();
			PvCameraIf camera = disp.getCamera();
			PdMatrix mat= camera.getTransMatrix(4);
			nov= m_pointSet.getNumVertices();
			PdVector vertex[]= m_pointSet.getVertices();
			// Scratch vector sized to the vertex dimension and reused for every vertex.
			PdVector vt= new PdVector(m_pointSet.getDimOfVertices());
			for (int i=0; i<nov; i++) {
				vt.leftMultAffin(mat, vertex[i], true);
				vertex[i].copy(vt);
			}
			// Once the transform lives in the vertices, matrices 4 and 128 are reset to identity
			// so the camera does not apply it a second time.
			mat.setIdentity();
			camera.setTransMatrix(4, mat);
			camera.setTransMatrix(128, mat);
			break;
		case MTHD_APPLY_MODELING_MATRIX:
			m_pointSet.applyModelingMatrix();
			break;
		case MTHD_APPLY_AMBIENT_MATRIX:
			m_pointSet.applyAmbientMatrix();
			break;
		case MTHD_PROJECT_FROM_AMBIENT_SPACE:
			m_pointSet.projectFromAmbientSpace();
			break;
		// No vertex is tagged here. Every display switches to a marking mode, and marks are then
		// set by the user's interaction.
		case MTHD_MARK_VERTICES:
			Enumeration dispSet= m_pointSet.getDisplays();
			while (dispSet!=null && dispSet.hasMoreElements()) {
				disp= (PvDisplayIf)dispSet.nextElement();
				disp.setMajorMode(9); // interactive vertex marking
			}
			break;
		case MTHD_UNMARK_VERTICES:
			dispSet= m_pointSet.getDisplays();
			while (dispSet!=null && dispSet.hasMoreElements()) {
				disp= (PvDisplayIf)dispSet.nextElement();
				disp.setMajorMode(12); // interactive vertex unmarking
			}
			break;
		// Tag 1 is the mark bit that the mark, unmark and invert actions all share.
		case MTHD_MARK_ALL_VERTICES:
			nov= m_pointSet.getNumVertices();
			for (int i=0; i<nov; i++)
				m_pointSet.getVertex( i).setTag(1);
			break;
		case MTHD_UNMARK_ALL_VERTICES:
			int nn= m_pointSet.getNumVertices();
			for (int i=0; i<nn; i++)
				m_pointSet.getVertex( i).clearTag(1);
			break;
		// Flips tag 1 on each vertex separately. For example, with vertices 0 and 2 marked out of
		// 0..2, only vertex 1 ends up marked.
		case MTHD_INVERT_VERTEX_MARKS:
			int nv= m_pointSet.getNumVertices();
			for (int i=0; i<nv; i++)
				if (m_pointSet.hasTagVertex(i, 1))
					m_pointSet.getVertex(i).clearTag(1);
				else 
					m_pointSet.getVertex(i).setTag(1);
			break;
		case MTHD_REMOVE_MARKED_VERTICES:
			// Vertex references from the geometry's own array, so the tags set below land on the
			// point set itself. Tag 1 stays set, and tag 2 is added to each marked vertex.
			PdVector[] vertices= m_pointSet.getVertices();
			// Turn the marked tag into the removal tag.
			for (int i=m_pointSet.getNumVertices()-1; i>=0; i--)
				if (vertices[i].hasTag(1))
					vertices[i].setTag(2);
			m_pointSet.removeMarkedVertices();
			break;
		case MTHD_MAKE_VERTEX_TEXTURE_XY:
			// assureTexture runs first so a texture with an image is in place. The bounding box is
			// then mapped onto the two named coordinate axes, here 0 and 1. XZ uses 0 and 2, and
			// YZ uses 1 and 2. The texture cases return true directly.
			assureTexture();
			m_pointSet.makeVertexTextureFromBndBox(0, 1);
			m_pointSet.showVertexTexture(true);
			return true;
		case MTHD_MAKE_VERTEX_TEXTURE_XZ:
			assureTexture();
			m_pointSet.makeVertexTextureFromBndBox(0, 2);
			m_pointSet.showVertexTexture(true);
			return true;
		case MTHD_MAKE_VERTEX_TEXTURE_YZ:
			assureTexture();
			m_pointSet.makeVertexTextureFromBndBox(1, 2);
			m_pointSet.showVertexTexture(true);
			return true;
		case MTHD_MAKE_VERTEX_TEXTURE_CYL:
			assureTexture();
			// The axis points along the last coordinate. For dimension 3 it is (0,0,1), so the
			// cylinder stands on z through the bounding box center.
			PdVector axis= new PdVector(m_pointSet.getDimOfVertices());
			axis.setEntry(m_pointSet.getDimOfVertices()-1, 1.);
			m_pointSet.makeVertexTextureFromCylinder(m_pointSet.getCenterOfBndBox(), axis);
			m_pointSet.showVertexTexture(true);
			return true;
		case MTHD_MAKE_VERTEX_TEXTURE_SPH:
			assureTexture();
			m_pointSet.makeVertexTextureFromSphere(m_pointSet.getCenterOfBndBox());
			m_pointSet.showVertexTexture(true);
			return true;
		case MTHD_REMOVE_TEXTURE:
			m_pointSet.removeTexture();
			break;
		case MTHD_INCREMENT_DIMENSION:
			// Raises the vertex dimension by one, for example from 3 to 4. The decrement case
			// below lowers it by one in the same way.
			m_pointSet.setDimOfVertices(m_pointSet.getDimOfVertices()+1);
			break;
		case MTHD_DECREMENT_DIMENSION:
			m_pointSet.setDimOfVertices(m_pointSet.getDimOfVertices()-1);
			break;
		case MTHD_SHOW_MARKED_VERTICES:
			// The show actions toggle the current flag, and update then brings the matching
			// checkbox in line.
			m_pointSet.showTaggedVertices( !m_pointSet.isShowingTaggedVertices());
			break;
		case MTHD_SHOW_VERTEX_OUTLINE:
			m_pointSet.showVertexOutline( !m_pointSet.isShowingVertexOutline());
			break;
		case MTHD_SHOW_VERTEX_TEXTURE:
			m_pointSet.showVertexTexture(!m_pointSet.isShowingVertexTexture());
			return true;
		case MTHD_SHOW_VERTEX_LABELS:
			m_pointSet.showVertexLabels( !m_pointSet.isShowingVertexLabels());
			// Switching labels on also turns on vertex display so the labels have points to go
			// with. Switching labels off leaves the vertices visible.
			if (m_pointSet.isShowingVertexLabels())
				m_pointSet.showVertices( true);
			break;
		case MTHD_ENABLE_INDEX_LABELS:
			m_pointSet.setEnabledIndexLabels( !m_pointSet.isEnabledIndexLabels());
			break;
		case MTHD_IGNORE_DEPTHCUE:
			// Toggles the same state flag 150 that init and update read.
			m_pointSet.setState( 150, !m_pointSet.getState( 150));
			break;
		case MTHD_SHOW_GLOBAL_VERTEX_COLOR:
			m_pointSet.showVertexColors( !m_pointSet.isShowingVertexColors());
			break;
		case MTHD_VERTEX_COLOR_FROM_VECTOR:
			// Colors are switched on only if computing them from vector length succeeded. A
			// failure still ends in return true.
			boolean bCheck= m_pointSet.makeColorFromVectorLength();
			if (bCheck) 
				m_pointSet.showVertexColors( bCheck);
			break;
		case MTHD_VERTEX_COLOR_FROM_NORMAL:
			// Unlike the vector-length case, a failure here returns false and leaves the display
			// as it was.
			bCheck= m_pointSet.makeVertexColorsFromNormal();
			if (!bCheck)
				return false;
			m_pointSet.showVertexColors( bCheck);
			m_pointSet.showVertexColors(true);
			break;
		case MTHD_VERTEX_COLOR_FROM_XYZ:
			m_pointSet.makeVertexColorsFromXYZ();
			m_pointSet.showVertexColors( true);
			// The global-color checkbox is cleared right away to match the colors now shown,
			// following the inverted mapping used in init and update.
			CheckboxMenuItem item= (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052), m_pointSetMethod[MTHD_SHOW_GLOBAL_VERTEX_COLOR]);
			if (item != null)
				item.setState(false);
			break;
		case MTHD_VERTEX_COLOR_FROM_Z:
			m_pointSet.makeVertexColorsFromZ();
			m_pointSet.showVertexColors( true);
			item = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052), m_pointSetMethod[MTHD_SHOW_GLOBAL_VERTEX_COLOR]);
			if (item != null)
				item.setState(false);
			break;
		case MTHD_VERTEX_COLOR_FROM_Z_HUE:
			m_pointSet.makeVertexColorsFromZHue();
			m_pointSet.showVertexColors( true);
			item = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052), m_pointSetMethod[MTHD_SHOW_GLOBAL_VERTEX_COLOR]);
			if (item != null)
				item.setState(false);
			break;
		case MTHD_SHOW_VERTEX_NORMAL_ARROW:
			m_pointSet.showVertexNormalArrow( !m_pointSet.isShowingVertexNormalArrow());
			return true;
		case MTHD_SHOW_VECTOR_ARROWS:
			m_pointSet.showVectorArrows( !m_pointSet.isShowingVectorArrows());
			return true;
		case MTHD_REMOVE_VERTEX_COLORS:
			// Display of the colors is switched off before the color data is set to null. The
			// normals case below follows the same order.
			m_pointSet.showVertexColors(false);
			m_pointSet.setVertexColors( null);
			break;
		case MTHD_REMOVE_VERTEX_NORMALS:
			m_pointSet.showVertexNormals(false);
			m_pointSet.setVertexNormals(null);
			break;
		case MTHD_REMOVE_VECTOR_FIELDS:
			m_pointSet.removeAllVectorFields();
			break;
		case MTHD_PRINT_FVECTOR:
			// The entries are joined with ", ", for example {8, 12, 6} becomes "8, 12, 6".
			// fVector[0] is read first, so the array needs at least one entry.
			int[] fVector= m_pointSet.getFVector();
			String sFVector= String.valueOf( fVector[0]);
			for (int i=1; i<fVector.length; i++)
				sFVector+= ", "+String.valueOf( fVector[i]);
			int eulerChar= m_pointSet.getEulerCharacteristic();
			PsDebug.message("PgPointSet = "+m_pointSet.getName()+"\n\t"
					+PsConfig.getMessage(33030)+"\n\t"+PsConfig.getMessage(33031)+": ("+sFVector+")"
					+"\n\t"+PsConfig.getMessage(33032)+": "+eulerChar);
			PsDebug.message(PsConfig.getMessage(33043));
			return true;	
		case MTHD_MOVE_TO_ORIGIN:
			// A zero vector of the vertex dimension, so the bounding box center moves to the
			// origin.
			PdVector origin= new PdVector( m_pointSet.getDimOfVertices());
			m_pointSet.setCenterOfBndBox( origin);
			break;
		case MTHD_PROJECT_TO_SPHERE:
			// Projects onto a sphere of radius 1 around getCenter(), which is not the bounding-box
			// center used by the texture actions.
			m_pointSet.projectToSphere( m_pointSet.getCenter(), 1.);
			break;
		case MTHD_FLIP_ORIENTATION:	
			m_pointSet.flipOrientation();
			break;
		case MTHD_CONVERT_POINTSET:
		case MTHD_CONVERT_POLYGON:
		case MTHD_CONVERT_POLYGONSET:
		case MTHD_CONVERT_ELEMENTSET:
			// The class test uses ==, not instanceof. Converting to the class the geometry already
			// has returns true with no change, while a subclass is still converted, for example
			// PgPolygonSet to PgPointSet.
			Class currClass= m_pointSet.getClass();
			if (found == MTHD_CONVERT_ELEMENTSET && currClass==PgElementSet.class)
				return true;
			if (found == MTHD_CONVERT_POLYGONSET && currClass==PgPolygonSet.class)
				return true;
			if (found == MTHD_CONVERT_POLYGON && currClass==PgPolygon.class)
				return true;
			if (found == MTHD_CONVERT_POINTSET && currClass==PgPointSet.class)
				return true;
			int dim= m_pointSet.getDimOfVertices();
			PgGeometry geom= null;
			// The new geometry is built from the current geometry's Jvx data. The show flags are
			// set on that data before setJvx reads it.
			PgJvxSrc jvx= m_pointSet.getJvx();
			
			if (found == MTHD_CONVERT_POINTSET) {
				jvx.showVertices(true);
				geom= new PgPointSet(dim);
				((PgPointSet)geom).setJvx( jvx);	
			} else if (found == MTHD_CONVERT_POLYGON) {
				jvx.showPolygons(true);
				PgPolygon pg= new PgPolygon(dim);
				geom= pg;
				((PgPolygon)geom).setJvx( jvx);
				if (currClass==PgElementSet.class) {
					PgElementSet elemSet= (PgElementSet)m_pointSet;
					pg.setGlobalEdgeColor( elemSet.getGlobalEdgeColor());
					// Edge thickness of an element set becomes line thickness 2*s-1, for example
					// an edge size of 3 gives 5.
					pg.setGlobalEdgeSize(2*elemSet.getGlobalEdgeSize()-1);
				}
			}
			else if (found == MTHD_CONVERT_POLYGONSET) {
				jvx.showPolygons(true);
				PgPolygonSet ps= new PgPolygonSet(dim);
				geom= ps;
				((PgPolygonSet)geom).setJvx( jvx);
				if (currClass==PgElementSet.class) {
					PgElementSet elemSet= (PgElementSet)m_pointSet;
					// Each edge star becomes a two-vertex polygon made of its vertex indices 0 and
					// 1. No edge list means the conversion stops with false before any display is
					// touched.
					PgEdgeStar [] edge= elemSet.makeEdgeStars();
					if (edge == null) {
						PsDebug.warning("missing edge list");
						return false;
					}
					ps.setNumPolygons( edge.length);
					for (int i=0; i<edge.length; i++)
						ps.setPolygon( i, edge[i].getVertexInd( 0), edge[i].getVertexInd( 1));
					ps.setGlobalPolygonColor( elemSet.getGlobalEdgeColor());
					ps.setGlobalPolygonSize(2*elemSet.getGlobalEdgeSize()-1);
				}
			}
			else {
				geom= new PgElementSet(dim);
				((PgElementSet)geom).setJvx( jvx);
			}
			
			// In each display the new geometry is added and selected before the old one is
			// removed, and then the display is updated.
			dispSet= m_pointSet.getDisplays();
			while (dispSet != null && dispSet.hasMoreElements()) {
				disp= (PvDisplayIf)dispSet.nextElement();
				disp.addGeometry( geom);
				disp.selectGeometry( geom);
				disp.removeGeometry( m_pointSet);
				disp.update( disp);
			}
			break;
		} 
	    return true;
	}
		
	/**
	 * Creates a texture only when none exists, and attaches it only in that case, as recorded by
	 * bNewTex. It fills in a default image name when the texture has none and tries to load the
	 * image once. It then opens the texture panel when a viewer is present.
	 */
	private boolean assureTexture(){ // make sure a default texture exists
		// On an element set, element textures are cleared before the caller computes vertex
		// textures.
		if (m_pointSet instanceof PgElementSet)
			((PgElementSet)m_pointSet).setElementTextures(null);
		PgTexture tex= m_pointSet.getTexture();
		boolean bNewTex= (tex == null);
		if (bNewTex)
			tex= new PgTexture();
		if (tex.getImageName() == null) { // use default if image name is missing
			String baseDir= PsConfig.getInstBase(); // use code base if installation base is empty
			if (PuString.isEmpty(baseDir))
				baseDir= PsConfig.getCodeBase();
			tex.setImageName(baseDir+PsConfig.getJavaViewLogo());
		}
		if (tex.getImage() == null) {
			// A failed load only logs a warning. The texture is still attached, and the method
			// still returns true.
			Image img= tex.loadImage(null);
			if (img == null) 
				PsDebug.warning("loading default texture failed, use texture panel.");
		}
		if (bNewTex)
			m_pointSet.setTexture(tex);
		// Skipped when the menu has no viewer, and the caller's texture computation still runs.
		if (getViewer() != null)
			getViewer().showPanel(15); // texture panel
		// Always true, and the callers in applyMethod ignore the result.
		return true;
	}
}
