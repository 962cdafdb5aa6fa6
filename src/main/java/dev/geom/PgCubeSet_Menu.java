/*
 * Builds the cube-set menus of a geometry menu and carries out the chosen entry on the attached
 * PgCubeSet. init stores the cube set and places labels from m_cubeSetMethod into several
 * submenus. update keeps the checkbox entries in step with the cube set's display flags.
 * applyMethod maps a selected label back to its array index and dispatches on the MTHD constants:
 * most cases call PgCubeSet or the static PwCubeSet helpers and then update the cube set, some
 * print statistics through PsDebug, and some add newly built geometries to the viewer's current
 * display. applyMethod reads the stored cube set before dispatching, so init must have run first.
 */
package dev.geom;

import java.awt.CheckboxMenuItem;
import java.util.Enumeration;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop_Dialog;
import jvx.volume.PgCubeSet;
import jvx.volume.PgSmallCubes;
import jvx.volume.PwCubeSet;
import jvx.volume.PwStc;

/**
 * Menu for a PgCubeSet that adds cube entries on top of the point-set menu of its superclass.
 */
public class PgCubeSet_Menu extends PgPointSet_Menu {
  /**
   * Each constant is an index into m_cubeSetMethod and also a case label in applyMethod, so a new
   * entry needs a fresh constant, a label at that array position and a matching case.
   */
  public final static int		MTHD_CHECK_NEIGHBOUR					= 0;
  public final static int		MTHD_MAKE_NEIGHBOUR						= 1;
  public final static int		MTHD_REMOVE_UNUSED_VERTICES				= 2;
  public final static int		MTHD_MARK_CUBES							= 3;
  public final static int		MTHD_UNMARK_CUBES						= 4;
  public final static int		MTHD_REMOVE_MARKED_CUBES				= 5;
  public final static int		MTHD_SHOW_MARKED_CUBES					= 6;
  public final static int		MTHD_TRIANGULATE						= 7;
  public final static int		MTHD_REFINE_INTO_EIGHT					= 8;
  public final static int		MTHD_SHOW_GLOBAL_CUBE_COLOR				= 9;
  public final static int		MTHD_MAKE_CUBE_COLOR_FROM_XYZ			= 10;
  public final static int		MTHD_MAKE_CUBE_COLOR_FROM_Z				= 11;
  public final static int		MTHD_MAKE_CUBE_COLOR_FROM_Z_HUE			= 12;
  public final static int		MTHD_SHOW_CUBE_LABELS					= 13;
  public final static int		MTHD_MARK_ALL_CUBES						= 14;
  public final static int		MTHD_UNMARK_ALL_CUBES					= 15;
  public final static int		MTHD_REMOVE_CUBE_COLORS					= 16;
  public final static int		MTHD_INVERT_CUBE_MARKS					= 17;
  public final static int		MTHD_REMOVE_MARKED_CUBES_KEEP_V			= 18;
  public final static int		MTHD_MAKE_VERTEX_COLOR_FROM_CUBE		= 19;
  public final static int		MTHD_MAKE_CUBE_COLOR_FROM_VERTEX		= 20;
  public final static int		MTHD_MAKE_ORIENTATION					= 21;
  public final static int		MTHD_ADD_ALIGNED_FRAME_FIELD			= 22;
  public final static int		MTHD_CUBES_TO_OCTAGONS					= 23;
  public final static int		MTHD_TEST_EDGE_STARS					= 24;
  public final static int		MTHD_TRIANGULATE_12						= 25;
  public final static int		MTHD_TEXTURE_PER_CUBE					= 26;
  public final static int		MTHD_ADD_ROTATION_FIELD					= 27;
  public final static int		MTHD_CUBES_TO_ELEMENTSET				= 28;
  public final static int		MTHD_MARK_BOUNDARY_VERTICES				= 29;
  public final static int		MTHD_COPY_VERTEX						= 30;
  public final static int		MTHD_REFINE_INTO_EIGHT_STAR				= 31;
  public final static int		MTHD_RELAX_CUBES_INDIVIDUAL				= 32;
  public final static int		MTHD_RELAX_CUBES_EQUAL					= 33;
  public final static int		MTHD_RELAX_CUBES_INDIVIDUAL_128			= 34;
  public final static int		MTHD_RELAX_CUBES_EQUAL_128				= 35;
  public final static int		MTHD_REMOVE_DUPLICATE_CUBES				= 36;
  public final static int		MTHD_COMPUTE_DIHEDRAL_ANGLES			= 37;
  public final static int		MTHD_COMPUTE_EDGE_VALENCES				= 38;
  public final static int		MTHD_SPLIT_TO_LAYERS					= 39;
  public final static int		MTHD_EXTRACT_SINGULARITIES				= 40;
  public final static int		MTHD_DIHEDRAL_ANGLE_VARIANCE			= 41;
  public final static int		MTHD_EDGE_LENGTH_VARIANCE				= 42;
  public final static int		MTHD_CUBE_VOLUME_VARIANCE				= 43;
  public final static int		MTHD_CUBES_TO_ELEMENTSET2				= 44;
  public final static int		MTHD_SPATIAL_TWIST_CONTINUUM			= 45;
  public final static int		MTHD_SMALL_CUBES						= 46;
  public final static int		MTHD_ADD_BOUNDARY_LAYER					= 47;
  public final static int		MTHD_MIN_AND_MAX_ANGLE					= 48;
  public final static int		MTHD_MARK_SINGULARITIES					= 49;
  public final static int		MTHD_MARK_VAL2_SINGULARITIES			= 50;

  /**
   * Menu labels, placed in the same order as the MTHD constants, because applyMethod turns a
   * selected label back into its index by exact string match. Reordering or renaming an entry
   * without changing its constant sends the menu to the wrong case. The leading dashes of "--Show
   * marked Cubes" belong to the label and must be kept for the match.
   */
  public String[]				m_cubeSetMethod							= {
      "Check Neighbour",
      "Make Neighbour",
      "Remove unused Vertices",
      "Mark Cubes", "Unmark Cubes", "Remove marked Cubes",
      "--Show marked Cubes",
      "Split to Tetrahedra ...",
      "Refine into eight - parallel",
      "Show Global Cube Color",
      "Make Cube Color from XYZ",
      "Make Cube Color from Z",
      "Make Cube Color from Z Hue",																	// 12
      "Show Cube Labels",
      "Mark all Cubes",
      "Unmark all Cubes",
      "Remove Cube Colors",
      "Invert Cube Marks",
      "Remove Marked Cubes (Keep Vertices)",
      "Make Vertex Colors from Cubes",
      "Make Cube Colors from Vertices",

      "Make Orientation",
      "Add aligned Frame Field",
      "Cubes to Octagons",
      "Test Edge Stars",
      "Split to Tetrahedra (12)",
      "Texture Per Cube",
      "Add Rotation Field",
      "Cubes to ElementSet",
      "Mark Boundary Vertices",
      "Copy Vertex",
      "Refine into eight - star",
      "Relax Cubes - Individual Sizes",
      "Relax Cubes - Equalize",
      "Relax Cubes - Individual Sizes 128",
      "Relax Cubes - Equalize 128",
      "Remove duplicate cubes",
      "Compute Dihedral Angles",
      "Compute Edge Valences",
      "Split to Layers",
      "Extract Singularities",
      "Variance of Dihedral Angles",
      "Variance of Edge Length",
      "Variance of Cube Volumes",
      "Cubes to inner and boundary faces",
      "Spatial Twist Continuum",
      "Show small cubes",
      "Add Boundary Layer",
      "Min and Max Dihedral Angle",
      "Mark Singularity vertices",
      "Mark 2-Singularity vertices"							
};
  /**
   * Geometry that every menu action works on; set only by init.
   */
  protected PgCubeSet			m_cubeSet;

  /**
   * Stores the cube set and adds the cube entries to submenus whose titles come from PsConfig
   * messages. The two "Show" entries and the global color entry are created as checkboxes whose
   * initial state is read from the cube set.
   */
  @Override
  public void init(PsObject anObject) {
    super.init(anObject);
    m_cubeSet = (PgCubeSet) anObject;

    // Analysis entries that only print statistics and leave the geometry unchanged.
    String stCube = PsConfig.getMessage(21048);
    addMenuItem(stCube, m_cubeSetMethod[PgCubeSet_Menu.MTHD_CHECK_NEIGHBOUR]);
    addMenuItem(stCube, m_cubeSetMethod[PgCubeSet_Menu.MTHD_COMPUTE_DIHEDRAL_ANGLES]);
    addMenuItem(stCube, m_cubeSetMethod[PgCubeSet_Menu.MTHD_COMPUTE_EDGE_VALENCES]);
    addMenuItem(stCube, m_cubeSetMethod[PgCubeSet_Menu.MTHD_DIHEDRAL_ANGLE_VARIANCE]);
    addMenuItem(stCube, m_cubeSetMethod[PgCubeSet_Menu.MTHD_EDGE_LENGTH_VARIANCE]);
    addMenuItem(stCube, m_cubeSetMethod[PgCubeSet_Menu.MTHD_CUBE_VOLUME_VARIANCE]);
    addMenuItem(stCube, m_cubeSetMethod[PgCubeSet_Menu.MTHD_MIN_AND_MAX_ANGLE]);

    // Checkbox entries for cube labels and marked cubes, both of which update later re-syncs.
    String menuShow = PsConfig.getMessage(21049);
    getMenu(menuShow).addSeparator();
    addMenuItem(menuShow, m_cubeSetMethod[PgCubeSet_Menu.MTHD_SHOW_CUBE_LABELS], m_cubeSet.isShowingCubeLabels());
    addMenuItem(menuShow, m_cubeSetMethod[PgCubeSet_Menu.MTHD_SHOW_MARKED_CUBES], m_cubeSet.isShowingTaggedCubes());

    // Vertex-marking entries come first, then the cube-marking entries after a separator.
    String menuMark = PsConfig.getMessage(21050);
    addMenuItem(menuMark, m_cubeSetMethod[PgCubeSet_Menu.MTHD_MARK_BOUNDARY_VERTICES]);
    addMenuItem(menuMark, m_cubeSetMethod[PgCubeSet_Menu.MTHD_MARK_SINGULARITIES]);
    addMenuItem(menuMark, m_cubeSetMethod[PgCubeSet_Menu.MTHD_MARK_VAL2_SINGULARITIES]);
    getMenu(menuMark).addSeparator();
    addMenuItem(menuMark, m_cubeSetMethod[PgCubeSet_Menu.MTHD_MARK_CUBES]);
    addMenuItem(menuMark, m_cubeSetMethod[PgCubeSet_Menu.MTHD_MARK_ALL_CUBES]);
    addMenuItem(menuMark, m_cubeSetMethod[PgCubeSet_Menu.MTHD_UNMARK_CUBES]);
    addMenuItem(menuMark, m_cubeSetMethod[PgCubeSet_Menu.MTHD_UNMARK_ALL_CUBES]);
    addMenuItem(menuMark, m_cubeSetMethod[PgCubeSet_Menu.MTHD_INVERT_CUBE_MARKS]);

    // This submenu is created here before items are inserted, and the unused-vertices entry goes
    // at position 1 instead of being appended.
    String menuDelete = PsConfig.getMessage(21051);
    addMenu(menuDelete);
    insertMenuItem(1, menuDelete, m_cubeSetMethod[PgCubeSet_Menu.MTHD_REMOVE_UNUSED_VERTICES], null);
    getMenu(menuDelete).addSeparator();
    addMenuItem(menuDelete, m_cubeSetMethod[PgCubeSet_Menu.MTHD_REMOVE_MARKED_CUBES]);
    addMenuItem(menuDelete, m_cubeSetMethod[PgCubeSet_Menu.MTHD_REMOVE_DUPLICATE_CUBES]);
    addMenuItem(menuDelete, m_cubeSetMethod[PgCubeSet_Menu.MTHD_REMOVE_MARKED_CUBES_KEEP_V]);
    addMenuItem(menuDelete, m_cubeSetMethod[PgCubeSet_Menu.MTHD_REMOVE_CUBE_COLORS]);

    CheckboxMenuItem item = null;

    // The checkbox is kept for later use by update and by the color-making cases in applyMethod.
    String stColor = PsConfig.getMessage(21052);
    addMenuItem(stColor, m_cubeSetMethod[PgCubeSet_Menu.MTHD_MAKE_VERTEX_COLOR_FROM_CUBE]);
    getMenu(stColor).addSeparator();
    // The checkbox is checked when cube colors are not shown, which is the inverse of the flag,
    // and it is enabled only when cube or vertex colors exist to switch between.
    item = addMenuItem(stColor, m_cubeSetMethod[PgCubeSet_Menu.MTHD_SHOW_GLOBAL_CUBE_COLOR], !m_cubeSet.isShowingCubeColors());
    item.setEnabled(m_cubeSet.hasCubeColors() || m_cubeSet.hasVertexColors());
    getMenu(stColor).addSeparator();
    addMenuItem(stColor, m_cubeSetMethod[PgCubeSet_Menu.MTHD_MAKE_CUBE_COLOR_FROM_XYZ]);
    addMenuItem(stColor, m_cubeSetMethod[PgCubeSet_Menu.MTHD_MAKE_CUBE_COLOR_FROM_Z]);
    addMenuItem(stColor, m_cubeSetMethod[PgCubeSet_Menu.MTHD_MAKE_CUBE_COLOR_FROM_Z_HUE]);
    addMenuItem(stColor, m_cubeSetMethod[PgCubeSet_Menu.MTHD_MAKE_CUBE_COLOR_FROM_VERTEX]);

    // The texture submenu is created and its single entry is placed after a separator.
    String menuTexture = PsConfig.getMessage(21054);
    addMenu(menuTexture);
    getMenu(menuTexture).addSeparator();
    addMenuItem(menuTexture, m_cubeSetMethod[PgCubeSet_Menu.MTHD_TEXTURE_PER_CUBE]);

    // Orientation and neighbour entries are inserted at position 5 of the existing modeling menu;
    // the remaining modeling entries are appended after them.
    String menuModeling = PsConfig.getMessage(21053);
    insertMenuItem(5, menuModeling, m_cubeSetMethod[PgCubeSet_Menu.MTHD_MAKE_NEIGHBOUR], null);
    insertMenuItem(5, menuModeling, m_cubeSetMethod[PgCubeSet_Menu.MTHD_MAKE_ORIENTATION], null);
    addMenuItem(menuModeling, m_cubeSetMethod[PgCubeSet_Menu.MTHD_TRIANGULATE]);
    addMenuItem(menuModeling, m_cubeSetMethod[PgCubeSet_Menu.MTHD_ADD_BOUNDARY_LAYER]);
    getMenu(menuModeling).addSeparator();
    // Refinement and extraction tools go into their own nested submenu.
    String stName = PsConfig.getMessage(21110);
    addMenu(stName);
    addMenuItem(stName, m_cubeSetMethod[PgCubeSet_Menu.MTHD_SMALL_CUBES]);
    addMenuItem(stName, m_cubeSetMethod[PgCubeSet_Menu.MTHD_REFINE_INTO_EIGHT]);
    addMenuItem(stName, m_cubeSetMethod[PgCubeSet_Menu.MTHD_REFINE_INTO_EIGHT_STAR]);
    addMenuItem(stName, m_cubeSetMethod[PgCubeSet_Menu.MTHD_SPLIT_TO_LAYERS]);
    addMenuItem(stName, m_cubeSetMethod[PgCubeSet_Menu.MTHD_EXTRACT_SINGULARITIES]);
    addMenuItem(stName, m_cubeSetMethod[PgCubeSet_Menu.MTHD_SPATIAL_TWIST_CONTINUUM]);

    // Frame-field and rotation-field entries.
    String stVector = PsConfig.getMessage(21228);
    addMenu(stVector);
    addMenuItem(stVector, m_cubeSetMethod[PgCubeSet_Menu.MTHD_ADD_ALIGNED_FRAME_FIELD]);
    addMenuItem(stVector, m_cubeSetMethod[PgCubeSet_Menu.MTHD_ADD_ROTATION_FIELD]);

    // This submenu title is a literal string rather than a PsConfig message, and it holds the
    // conversion and relaxation entries.
    String stDevUR = "Dev-Jo";
    addMenu(stDevUR);
    addMenuItem(stDevUR, m_cubeSetMethod[PgCubeSet_Menu.MTHD_CUBES_TO_OCTAGONS]);
    addMenuItem(stDevUR, m_cubeSetMethod[PgCubeSet_Menu.MTHD_CUBES_TO_ELEMENTSET]);
    addMenuItem(stDevUR, m_cubeSetMethod[PgCubeSet_Menu.MTHD_CUBES_TO_ELEMENTSET2]);

    addMenuItem(stDevUR, m_cubeSetMethod[PgCubeSet_Menu.MTHD_RELAX_CUBES_INDIVIDUAL]);
    addMenuItem(stDevUR, m_cubeSetMethod[PgCubeSet_Menu.MTHD_RELAX_CUBES_INDIVIDUAL_128]);
    addMenuItem(stDevUR, m_cubeSetMethod[PgCubeSet_Menu.MTHD_RELAX_CUBES_EQUAL]);
    addMenuItem(stDevUR, m_cubeSetMethod[PgCubeSet_Menu.MTHD_RELAX_CUBES_EQUAL_128]);
  }

  /**
   * Re-syncs the checkbox entries with the cube set when it reports a change. Any other event
   * returns false without reaching the superclass update.
   */
  @Override
  public boolean update(Object event) {
    // Only changes of this menu's own cube set are handled here.
    if (event == null || event != m_cubeSet)
      return false;
    // hasMenu and the null checks let update run safely even when a submenu or entry was not
    // built.
    String stColor = PsConfig.getMessage(21052);
    if (hasMenu(stColor)) {
      CheckboxMenuItem item = (CheckboxMenuItem) getMenuItem(stColor, m_cubeSetMethod[PgCubeSet_Menu.MTHD_SHOW_GLOBAL_CUBE_COLOR]);
      if (item != null) {
        // Enabled exactly when cube or vertex colors exist, matching the rule used in init.
        if (item.isEnabled() != (m_cubeSet.hasCubeColors() || m_cubeSet.hasVertexColors()))
          item.setEnabled(!item.isEnabled());
        // The state is kept as the inverse of isShowingCubeColors, as in init. For example, once
        // cube colors are shown the checkbox is cleared.
        if (item.getState() != !m_cubeSet.isShowingCubeColors())
          item.setState(!item.getState());
      }
    }
    // These two checkboxes follow their flags directly, without inversion.
    String menuShow = PsConfig.getMessage(21049);
    if (hasMenu(menuShow)) {
      CheckboxMenuItem item = (CheckboxMenuItem) getMenuItem(menuShow, m_cubeSetMethod[PgCubeSet_Menu.MTHD_SHOW_CUBE_LABELS]);
      if (item != null) {
        if (item.getState() != m_cubeSet.isShowingCubeLabels())
          item.setState(m_cubeSet.isShowingCubeLabels());
      }
      item = (CheckboxMenuItem) getMenuItem(menuShow, m_cubeSetMethod[PgCubeSet_Menu.MTHD_SHOW_MARKED_CUBES]);
      if (item != null) {
        if (item.getState() != m_cubeSet.isShowingTaggedCubes())
          item.setState(m_cubeSet.isShowingTaggedCubes());
      }
    }
    // The superclass also gets the event so that its own entries stay in sync.
    return super.update(event);
  }

  /**
   * Apply method that corresponds to the menu entry that was selected. Method
   * returns immediately when finding a matching method string. The string must agree
   * exactly.
   */
  @Override
  public boolean applyMethod(String aMethod) {
    // Superclass entries are tried first. A label the superclass handles never reaches the
    // cube-set cases.
    if (super.applyMethod(aMethod))
      return true;
    PsDebug.notify("trying method = " + aMethod);

    // Returns -1 when the label is not in m_cubeSetMethod, which the first case turns into false
    // so the caller can try other handlers.
    int found = getIndexOfMethod(m_cubeSetMethod, aMethod);
    PvDisplayIf currDisp = null;
    PvViewerIf viewer = getViewer();
    if (viewer == null)
      PsDebug.warning("missing viewer");
    else
      currDisp = viewer.getDisplay();

    if (viewer == null)
      PsDebug.warning("missing viewer");
    else
      currDisp = viewer.getDisplay();
    // Cube count taken once before the switch. The mark, unmark and invert cases loop over it,
    // which is correct because none of them changes the number of cubes.
    int noc = m_cubeSet.getNumCubes();

    // Every matched case returns true, including those that do nothing because no display is
    // available.
    switch (found) {
      case -1:
        return false;
      case PgCubeSet_Menu.MTHD_CHECK_NEIGHBOUR: {
        m_cubeSet.checkNeighbour(true);
        return true;
      }
      case PgCubeSet_Menu.MTHD_MAKE_NEIGHBOUR: {
        m_cubeSet.makeNeighbour();
        return true;
      }
      case PgCubeSet_Menu.MTHD_REMOVE_UNUSED_VERTICES: {
        m_cubeSet.removeUnusedVertices();
        return true;
      }
      // Switches each display that shows this cube set to major mode 10 (mode 11 for unmarking).
      // The cubes are picked later in those displays, not in this method.
      case PgCubeSet_Menu.MTHD_MARK_CUBES: {
        Enumeration dispSet = m_cubeSet.getDisplays();
        while (dispSet != null && dispSet.hasMoreElements()) {
          PvDisplayIf disp = (PvDisplayIf) dispSet.nextElement();
          disp.setMajorMode(10);
        }
        return true;
      }
      case PgCubeSet_Menu.MTHD_UNMARK_CUBES: {
        Enumeration dispSet = m_cubeSet.getDisplays();
        while (dispSet != null && dispSet.hasMoreElements()) {
          PvDisplayIf disp = (PvDisplayIf) dispSet.nextElement();
          disp.setMajorMode(11);
        }
        return true;
      }
      // Both removal entries share this code and differ only in whether unused vertices are also
      // dropped afterwards.
      case PgCubeSet_Menu.MTHD_REMOVE_MARKED_CUBES:
      case PgCubeSet_Menu.MTHD_REMOVE_MARKED_CUBES_KEEP_V: {
        PiVector[] element = m_cubeSet.getCubes();
        // Every cube carrying tag 1 also gets tag 2 before removeMarkedCubes runs. Iterating from
        // the last index down does not depend on the removal, which happens only after the loop.
        for (int i = m_cubeSet.getNumCubes() - 1; i >= 0; i--) {
          if (element[i].hasTag(1))
            element[i].setTag(2);
        }
        m_cubeSet.removeMarkedCubes();
        // With the keep-vertices variant the vertex array stays as it was, and vertices of removed
        // cubes remain in the set.
        if (found == PgCubeSet_Menu.MTHD_REMOVE_MARKED_CUBES)
          m_cubeSet.removeUnusedVertices();
        return true;
      }
      case PgCubeSet_Menu.MTHD_SHOW_MARKED_CUBES: {
        m_cubeSet.showTaggedCubes(!m_cubeSet.isShowingTaggedCubes());
        return true;
      }
      // The static PwCubeSet.m_refineToEightType is set right before each refine call. This case
      // and the star case differ only in that value (0 here, 1 there), and the field keeps the
      // last value afterwards.
      case PgCubeSet_Menu.MTHD_REFINE_INTO_EIGHT: {
        PwCubeSet.m_refineToEightType = 0;
        PwCubeSet.refineIntoEight(m_cubeSet);
        m_cubeSet.update(m_cubeSet);
        return true;
      }
      // Opens a workshop dialog on a new PwCubeSet. The dialog still opens without a display and
      // only a warning is printed.
      case PgCubeSet_Menu.MTHD_TRIANGULATE: {
        PwCubeSet wcs = new PwCubeSet();
        if (currDisp == null)
          PsDebug.warning("missing display.");
        else
          wcs.setDisplay(currDisp);
        wcs.setGeometry(m_cubeSet);
        PsDialog dialog = new PjWorkshop_Dialog(false);
        dialog.setParent(wcs);
        dialog.update(wcs);
        dialog.setVisible(true);
        return true;
      }
      case PgCubeSet_Menu.MTHD_SHOW_GLOBAL_CUBE_COLOR: {
        m_cubeSet.showCubeColors(!m_cubeSet.isShowingCubeColors());
        return true;
      }
      // Turning labels on also forces cubes to be shown. Turning them off leaves cube display as
      // it was.
      case PgCubeSet_Menu.MTHD_SHOW_CUBE_LABELS: {
        m_cubeSet.showCubeLabels(!m_cubeSet.isShowingCubeLabels());
        if (m_cubeSet.isShowingCubeLabels())
          m_cubeSet.showCubes(true);
        return true;
      }
      // Each of the three color-making cases shows cube colors and cubes, then clears the
      // global-color checkbox so it matches the inverted state that update maintains.
      case PgCubeSet_Menu.MTHD_MAKE_CUBE_COLOR_FROM_XYZ: {
        m_cubeSet.makeCubeColorsFromXYZ();
        m_cubeSet.showCubeColors(true);
        m_cubeSet.showCubes(true);
        CheckboxMenuItem item = (CheckboxMenuItem) getMenuItem(PsConfig.getMessage(21052), m_cubeSetMethod[PgCubeSet_Menu.MTHD_SHOW_GLOBAL_CUBE_COLOR]);
        if (item != null)
          item.setState(false);
        return true;
      }
      case PgCubeSet_Menu.MTHD_MAKE_CUBE_COLOR_FROM_Z: {
        m_cubeSet.makeCubeColorsFromZ();
        m_cubeSet.showCubeColors(true);
        m_cubeSet.showCubes(true);
        CheckboxMenuItem item = (CheckboxMenuItem) getMenuItem(PsConfig.getMessage(21052), m_cubeSetMethod[PgCubeSet_Menu.MTHD_SHOW_GLOBAL_CUBE_COLOR]);
        if (item != null)
          item.setState(false);
        return true;
      }
      case PgCubeSet_Menu.MTHD_MAKE_CUBE_COLOR_FROM_Z_HUE: {
        m_cubeSet.makeCubeColorsFromZHue();
        m_cubeSet.showCubeColors(true);
        m_cubeSet.showCubes(true);
        CheckboxMenuItem item = (CheckboxMenuItem) getMenuItem(PsConfig.getMessage(21052), m_cubeSetMethod[PgCubeSet_Menu.MTHD_SHOW_GLOBAL_CUBE_COLOR]);
        if (item != null)
          item.setState(false);
        return true;
      }
      // Unlike the cases above, this case and the next leave the checkbox to the next update call.
      case PgCubeSet_Menu.MTHD_MAKE_CUBE_COLOR_FROM_VERTEX: {
        m_cubeSet.makeCubeFromVertexColors();
        m_cubeSet.showCubeColors(true);
        return true;
      }
      case PgCubeSet_Menu.MTHD_MAKE_VERTEX_COLOR_FROM_CUBE: {
        m_cubeSet.makeVertexFromCubeColors();
        m_cubeSet.showVertexColors(true);
        return true;
      }
      case PgCubeSet_Menu.MTHD_MAKE_ORIENTATION: {
        PwCubeSet.makeOrientation(m_cubeSet);
        m_cubeSet.update(m_cubeSet);
        return true;
      }
      case PgCubeSet_Menu.MTHD_ADD_ALIGNED_FRAME_FIELD: {
        PwCubeSet.addAlignedFrameField(m_cubeSet, true);
        m_cubeSet.showVectorFields(true);
        m_cubeSet.update(m_cubeSet);
        return true;
      }
      // Same as the parallel refine case but with the type field set to 1.
      case PgCubeSet_Menu.MTHD_REFINE_INTO_EIGHT_STAR: {
        PwCubeSet.m_refineToEightType = 1;
        PwCubeSet.refineIntoEight(m_cubeSet);
        m_cubeSet.update(m_cubeSet);
        return true;
      }
      // The converted element set is added only when a display exists; otherwise it is built and
      // dropped.
      case PgCubeSet_Menu.MTHD_CUBES_TO_OCTAGONS: {
        PgElementSet octagons = PwCubeSet.convertToElementSet(m_cubeSet);
        if (currDisp != null) {
          currDisp.addGeometry(octagons);
          currDisp.update(octagons);
        }
        return true;
      }
      case PgCubeSet_Menu.MTHD_TEST_EDGE_STARS: {
        PwCubeSet.testEdgeStars(m_cubeSet);
        return true;
      }
      case PgCubeSet_Menu.MTHD_TEXTURE_PER_CUBE: {
        PwCubeSet.addTexturePerCube(m_cubeSet);
        m_cubeSet.update(m_cubeSet);
        return true;
      }
      case PgCubeSet_Menu.MTHD_ADD_BOUNDARY_LAYER: {
        PwCubeSet.addBoundaryLayer(m_cubeSet);
        m_cubeSet.update(m_cubeSet);
        return true;
      }
      case PgCubeSet_Menu.MTHD_ADD_ROTATION_FIELD: {
        PwCubeSet.computeRotationField(m_cubeSet, true);
        m_cubeSet.update(m_cubeSet);
        return true;
      }
      // Turns every cube into six separate quads in a new element set that shares the cube set's
      // vertices. Faces shared by two cubes appear twice, once for each cube.
      case PgCubeSet_Menu.MTHD_CUBES_TO_ELEMENTSET: {
        PgElementSet cubes = new PgElementSet(m_cubeSet.getDimOfVertices());
        cubes.copy(m_cubeSet);
        cubes.setDimOfElements(4);

        int numCubes = m_cubeSet.getNumCubes();
        cubes.setNumElements(6 * numCubes);
        // Quad i*6+f is face f of cube i. For example, cube 2 owns quads 12 through 17.
        PiVector[] faces = PiVector.realloc(null, 6 * numCubes, 4);
        PiVector[] neigh = PiVector.realloc(null, 6 * numCubes, 4);
        for (int i = 0; i < numCubes; i++) {
          PiVector cube = m_cubeSet.getCube(i);
          // Entry k of a face's neighbour vector names the face of the same cube across the edge
          // from corner k+1 to corner k+2 (mod 4). For face 0 with corners (0,1,3,2), entry 0 is
          // the edge 1–3, which face 3 (3,1,5,7) also contains. Neighbours never point into
          // another cube.
          faces[6 * i + 0].set(cube.m_data[0], cube.m_data[1], cube.m_data[3], cube.m_data[2]);
          neigh[6 * i + 0].set(6 * i + 3, 6 * i + 2, 6 * i + 1, 6 * i + 4);
          faces[6 * i + 1].set(cube.m_data[0], cube.m_data[2], cube.m_data[6], cube.m_data[4]);
          neigh[6 * i + 1].set(6 * i + 2, 6 * i + 5, 6 * i + 4, 6 * i + 0);
          faces[6 * i + 2].set(cube.m_data[2], cube.m_data[3], cube.m_data[7], cube.m_data[6]);
          neigh[6 * i + 2].set(6 * i + 3, 6 * i + 5, 6 * i + 1, 6 * i + 0);
          faces[6 * i + 3].set(cube.m_data[3], cube.m_data[1], cube.m_data[5], cube.m_data[7]);
          neigh[6 * i + 3].set(6 * i + 4, 6 * i + 5, 6 * i + 2, 6 * i + 0);
          faces[6 * i + 4].set(cube.m_data[1], cube.m_data[0], cube.m_data[4], cube.m_data[5]);
          neigh[6 * i + 4].set(6 * i + 1, 6 * i + 5, 6 * i + 3, 6 * i + 0);
          faces[6 * i + 5].set(cube.m_data[4], cube.m_data[6], cube.m_data[7], cube.m_data[5]);
          neigh[6 * i + 5].set(6 * i + 2, 6 * i + 3, 6 * i + 4, 6 * i + 1);
        }

        cubes.setElements(faces);
        cubes.setNeighbours(neigh);

        if (currDisp != null) {
          currDisp.addGeometry(cubes);
          currDisp.update(cubes);
        }
        return true;
      }

      // A face j with neighbour -1 lies on the boundary, and its four corners, looked up through
      // LOCAL_FACE_TO_VERTEX[j], get vertex tag 1. A vertex on several boundary faces is tagged
      // repeatedly, with the same result.
      case PgCubeSet_Menu.MTHD_MARK_BOUNDARY_VERTICES: {
        noc = m_cubeSet.getNumCubes();
        for (int i = 0; i < noc; i++) {
          PiVector cn = m_cubeSet.getNeighbour(i);
          for (int j = 0; j < 6; j++)
            if (cn.m_data[j] == -1) {
              for (int k = 0; k < 4; k++) {
                m_cubeSet.setTagVertex(m_cubeSet.getCube(i).m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][k]], 1);
              }
            }
        }
        m_cubeSet.update(m_cubeSet);
        return true;
      }
      // Looks for geometries named "Singularities" in the current display. Each one found is cast
      // to PgPolygonSet, and its tagged vertices are paired with tagged cube vertices.
      case PgCubeSet_Menu.MTHD_COPY_VERTEX: {
        if (currDisp == null)
          return true;
        PgGeometryIf[] cvGeom = currDisp.getGeometries();
        int cvNumGeom = cvGeom.length;
        boolean bFound = false;
        for (int i = 0; i < cvNumGeom; i++) {
          if ((((PgGeometry) cvGeom[i]).getName()).equals("Singularities")) {
            bFound = true;
            PgPolygonSet ps = (PgPolygonSet) cvGeom[i];
            int nocv = m_cubeSet.getNumVertices();
            int nopv = ps.getNumVertices();
            // Pairs are matched by order. The j-th tagged cube vertex takes the coordinates of the
            // first polygon vertex that still carries tag 1, and both tags are cleared. For
            // example, cube tags {4, 9} and polygon tags {0, 3} copy 0 into 4 and 3 into 9.
            // Surplus cube vertices keep their tag.
            for (int j = 0; j < nocv; j++) {
              if (m_cubeSet.hasTagVertex(j, 1)) {
                for (int k = 0; k < nopv; k++) {
                  if (ps.hasTagVertex(k, 1)) {
                    m_cubeSet.getVertex(j).copy(ps.getVertex(k));
                    m_cubeSet.clearTagVertex(j, 1);
                    ps.clearTagVertex(k, 1);
                    break;
                  }
                }
              }
            }

          }
        }
        if (!bFound)
          PsDebug.message("Geometry 'Cubes' was not found. Rename cube Set to steal frame field from.");
        return true;
      }

      // The boolean chooses the equalizing variant (true) or individual sizes (false).
      case PgCubeSet_Menu.MTHD_RELAX_CUBES_INDIVIDUAL: {
        PwCubeSet.relaxVertices(m_cubeSet, false);
        m_cubeSet.update(m_cubeSet);
        return true;
      }
      case PgCubeSet_Menu.MTHD_RELAX_CUBES_EQUAL: {
        PwCubeSet.relaxVertices(m_cubeSet, true);
        m_cubeSet.update(m_cubeSet);
        return true;
      }
      // The 128 variants repeat the same relaxation step 128 times and update the cube set only
      // once at the end.
      case PgCubeSet_Menu.MTHD_RELAX_CUBES_INDIVIDUAL_128: {
        for (int i = 0; i < 128; i++)
          PwCubeSet.relaxVertices(m_cubeSet, false);
        m_cubeSet.update(m_cubeSet);
        return true;
      }
      case PgCubeSet_Menu.MTHD_RELAX_CUBES_EQUAL_128: {
        for (int i = 0; i < 128; i++)
          PwCubeSet.relaxVertices(m_cubeSet, true);
        m_cubeSet.update(m_cubeSet);
        return true;
      }
      // The cube set is updated after the helper changes it.
      case PgCubeSet_Menu.MTHD_REMOVE_DUPLICATE_CUBES: {
        PwCubeSet.removeDuplicateCubes(m_cubeSet);
        m_cubeSet.update(m_cubeSet);
        return true;
      }
      case PgCubeSet_Menu.MTHD_COMPUTE_DIHEDRAL_ANGLES: {
        // 45 bin limits from 4 to 180 in steps of 4, so the counts vector has one more entry for
        // angles above 180.
        PdVector threshold = new PdVector(new double[] {
            // 2*2 = 4
            2 * 2, 2 * 4, 2 * 6, 2 * 8,
            // 2*10 = 20
            2 * 10, 2 * 12, 2 * 14, 2 * 16, 2 * 18, 2 * 20,
            // 2*22 = 44
            2 * 22, 2 * 24, 2 * 26, 2 * 28, 2 * 30, 2 * 32, 2 * 34, 2 * 36, 2 * 38, 2 * 40,
            // 2*42 = 84
            2 * 42, 2 * 44, 2 * 46, 2 * 48, 2 * 50, 2 * 52, 2 * 54, 2 * 56, 2 * 58, 2 * 60,
            // 2*62 = 124
            2 * 62, 2 * 64, 2 * 66, 2 * 68, 2 * 70, 2 * 72, 2 * 74, 2 * 76, 2 * 78, 2 * 80,
            // 2*82 = 164
            2 * 82, 2 * 84, 2 * 86, 2 * 88, 2 * 90 });
        // Twelve dihedral angles per cube, one for each edge of a hexahedron.
        double numAllAngles = m_cubeSet.getNumCubes() * 12.0;
        PiVector numAngles = PwCubeSet.countDihedralAnglesByBins(m_cubeSet, threshold);
        PsDebug.message("Dihedral angles ... ");
        // Adding 0.5*N before the division and truncating rounds the percentage to the nearest
        // integer. For example, 5 of 12 angles gives (6 + 500) / 12 = 42.2, printed as 42. With no
        // cubes, N is 0, the quotient is NaN and the int cast yields 0.
        int percent = (int) ((0.5 * numAllAngles + 100.0 * numAngles.m_data[0]) / numAllAngles);
        PsDebug.message("... " + percent + "% below " + threshold.m_data[0] + " (" + numAngles.m_data[0] + ")");
        for (int i = 1; i < threshold.getSize(); i++) {
          percent = (int) ((0.5 * numAllAngles + 100.0 * numAngles.m_data[i]) / numAllAngles);
          PsDebug.message("... " + percent + "% between " + threshold.m_data[i - 1] + " and " + threshold.m_data[i] + " (" + numAngles.m_data[i] + ")");
        }

        // The last count, at index threshold.getSize(), collects the angles above the last limit.
        percent = (int) ((0.5 * numAllAngles + 100.0 * numAngles.m_data[threshold.getSize()]) / numAllAngles);
        PsDebug.message("... " + percent + "% above " + threshold.m_data[threshold.getSize() - 1] + " (" + numAngles.m_data[threshold.getSize()] + ")");

        return true;
      }
      // countEdgeValences fills iv (4 entries) with counts of inner edges and bv (3 entries) with
      // counts of boundary edges. The index is the valence.
      case PgCubeSet_Menu.MTHD_COMPUTE_EDGE_VALENCES: {
        PiVector iv = new PiVector(4);
        PiVector bv = new PiVector(3);
        PwCubeSet.countEdgeValences(m_cubeSet, iv, bv);
        int numInnerEdges = 0;
        int numBndEdges = 0;
        for (int i = 0; i < iv.getSize(); i++)
          numInnerEdges += iv.m_data[i];
        for (int i = 0; i < bv.getSize(); i++)
          numBndEdges += bv.m_data[i];
        PsDebug.message("Inner Edges: " + numInnerEdges + " + Boundary Edges: " + numBndEdges + " = " + (numInnerEdges + numBndEdges) + " Edges total");
        // Integer rounding of count*100/total by adding half the total. For example, 3 of 8 gives
        // (300 + 4) / 8 = 38. Zero counts are skipped.
        for (int i = 0; i < iv.getSize(); i++)
          if (iv.m_data[i] != 0)
            PsDebug.message("Valence " + i + " inner edges: " + (iv.m_data[i] * 100 + numInnerEdges / 2) / numInnerEdges + "% (" + iv.m_data[i] + ")");
        for (int i = 0; i < bv.getSize(); i++)
          if (bv.m_data[i] != 0)
            PsDebug.message("Valence " + i + " boundaty edges: " + (bv.m_data[i] * 100 + numBndEdges / 2) / numBndEdges + "% (" + bv.m_data[i] + ")");

        return true;
      }
      // Each returned layer is added to the display as its own geometry. A null or empty result
      // returns true without doing anything.
      case PgCubeSet_Menu.MTHD_SPLIT_TO_LAYERS: {
        PgCubeSet[] layers = PwCubeSet.splitToLayers(m_cubeSet);
        if (layers == null || layers.length == 0)
          return true;
        if (currDisp != null) {
          for (int i = 0; i < layers.length; i++) {
            currDisp.addGeometry(layers[i]);
            currDisp.update(layers[i]);
          }
        }
        return true;
      }
      // Same pattern as the layer split: each singularity polygon set becomes its own display
      // geometry.
      case PgCubeSet_Menu.MTHD_EXTRACT_SINGULARITIES: {
        PgPolygonSet[] singularities = PwCubeSet.ExtractSingularities(m_cubeSet);
        if (singularities == null || singularities.length == 0)
          return true;
        if (currDisp != null) {
          for (int i = 0; i < singularities.length; i++) {
            currDisp.addGeometry(singularities[i]);
            currDisp.update(singularities[i]);
          }
        }
        return true;
      }
      // Each angle is divided by N as it is added, so the sum is the mean. The variance also
      // divides by N, which makes it the population variance. An empty array skips both loops and
      // prints 0 for each value.
      case PgCubeSet_Menu.MTHD_DIHEDRAL_ANGLE_VARIANCE: {

        double[] angle = PwCubeSet.computeAllDihedralAngles(m_cubeSet);

        int davNumAngles = angle.length;

        double avg = 0;
        // Dividing each term by N keeps the running sum at the scale of the mean instead of
        // summing all angles first.
        for (int i = 0; i < davNumAngles; i++) {
          avg += (angle[i] / davNumAngles);
        }
        PsDebug.message("Average dihedral Angle: " + avg);

        // The standard deviation below is the square root of this population variance.
        double variance = 0;
        for (int i = 0; i < davNumAngles; i++)
          variance += (((angle[i] - avg) * (angle[i] - avg)) / davNumAngles);
        PsDebug.message("Variance of dihedral angles: " + variance);
        PsDebug.message("Standard deviation of dihedral angles: " + Math.sqrt(variance));
      }
        return true;

      case PgCubeSet_Menu.MTHD_EDGE_LENGTH_VARIANCE: {

        double[] el = PwCubeSet.computeAllEdgeLengths(m_cubeSet);

        int elvNumEdges = el.length;
        double elvAvg = 0;

        for (int i = 0; i < elvNumEdges; i++)
          elvAvg += (el[i] / elvNumEdges);
        PsDebug.message("Average Edge Length: " + elvAvg);

        double elvVariance = 0;
        for (int i = 0; i < elvNumEdges; i++)
          elvVariance += (((el[i] - elvAvg) * (el[i] - elvAvg)) / elvNumEdges);
        PsDebug.message("Variance of edge length: " + elvVariance);
        PsDebug.message("Standard deviation of Edge Length: " + Math.sqrt(elvVariance));
        return true;
      }
      case PgCubeSet_Menu.MTHD_CUBE_VOLUME_VARIANCE: {

        double[] cv = PwCubeSet.computeAllCubeVolumes(m_cubeSet);

        int cvvNumCubes = cv.length;

        double cvvAvg = 0;
        for (int i = 0; i < cvvNumCubes; i++)
          cvvAvg += (cv[i] / cvvNumCubes);
        PsDebug.message("Average Cube Volume: " + cvvAvg);

        double cvvVariance = 0;
        for (int i = 0; i < cvvNumCubes; i++)
          cvvVariance += (((cv[i] - cvvAvg) * (cv[i] - cvvAvg)) / cvvNumCubes);
        PsDebug.message("Variance of Cube Volume: " + cvvVariance);
        PsDebug.message("Standard deviation of Cube Volume: " + Math.sqrt(cvvVariance));
        return true;
      }

      // Every cube face is written into both sets. Boundary faces (neighbour -1) get tag 2 in the
      // inner set, and all other faces get tag 2 in the boundary set. Interior faces appear twice
      // in the inner set, once for each cube sharing them.
      case PgCubeSet_Menu.MTHD_CUBES_TO_ELEMENTSET2: {
        PgElementSet inFaces = new PgElementSet(m_cubeSet.getDimOfVertices());
        PgElementSet outFaces = new PgElementSet(m_cubeSet.getDimOfVertices());
        inFaces.copy(m_cubeSet);
        outFaces.copy(m_cubeSet);
        inFaces.setDimOfElements(4);
        outFaces.setDimOfElements(4);

        int cte2numCubes = m_cubeSet.getNumCubes();
        inFaces.setNumElements(6 * cte2numCubes);
        outFaces.setNumElements(6 * cte2numCubes);
        PiVector[] cte2InFaces = PiVector.realloc(null, 6 * cte2numCubes, 4);
        PiVector[] cte2OutFaces = PiVector.realloc(null, 6 * cte2numCubes, 4);
        for (int i = 0; i < cte2numCubes; i++) {
          PiVector cube = m_cubeSet.getCube(i);
          PiVector cn = m_cubeSet.getNeighbour(i);
          for (int j = 0; j < 6; j++) {
            cte2InFaces[6 * i + j].set(cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][0]], cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][1]], cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][2]],
                cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][3]]);
            cte2OutFaces[6 * i + j].set(cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][0]], cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][1]], cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][2]],
                cube.m_data[PgCubeSet.LOCAL_FACE_TO_VERTEX[j][3]]);
            // A face's tag 2 is set in exactly one of the two arrays, so each face survives the
            // removal step below in only one of the sets.
            if (cn.m_data[j] == -1)
              cte2InFaces[6 * i + j].setTag(2);
            else
              cte2OutFaces[6 * i + j].setTag(2);
          }

        }

        inFaces.setElements(cte2InFaces);
        outFaces.setElements(cte2OutFaces);
        // The tagged faces are removed, then each set drops the vertices no longer used by its
        // remaining faces.
        inFaces.removeMarkedElements();
        outFaces.removeMarkedElements();
        inFaces.removeUnusedVertices();
        outFaces.removeUnusedVertices();
        inFaces.setName("Inner Faces of " + m_cubeSet.getName());
        outFaces.setName("Boundary Faces of " + m_cubeSet.getName());
        if (currDisp != null) {
          currDisp.addGeometry(inFaces);
          currDisp.addGeometry(outFaces);
          currDisp.update(inFaces);
          currDisp.update(outFaces);
        }

        return true;
      }

      // Opens a workshop dialog on a PwStc for the cube set; the display is attached only when one
      // exists.
      case PgCubeSet_Menu.MTHD_SPATIAL_TWIST_CONTINUUM: {
        PwStc stc = new PwStc();
        stc.setGeometry(m_cubeSet);
        if (currDisp != null) {
          stc.setDisplay(currDisp);
        }
        PsDialog dialog = new PjWorkshop_Dialog(false);
        dialog.setParent(stc);
        dialog.update(stc);
        dialog.setVisible(true);
        return true;
      }

      // Adds a PgSmallCubes geometry linked to this cube set and selects it in the display. Viewer
      // panel 17 is then shown.
      case PgCubeSet_Menu.MTHD_SMALL_CUBES: {
        int dov = m_cubeSet.getDimOfVertices();
        PgSmallCubes sc = new PgSmallCubes(dov);
        sc.setCubeSet(m_cubeSet);
        String stSmallCubes = "Small Cubes of ";
        sc.setName(stSmallCubes + m_cubeSet.getName());
        if (currDisp != null) {
          currDisp.addGeometry(sc);
          currDisp.update(sc);
          currDisp.selectGeometry(sc);
        }
        if (viewer != null)
          viewer.showPanel(17);
        return true;
      }
      // An empty angle array prints Double.MAX_VALUE as the minimum and 0 as the maximum.
      case PgCubeSet_Menu.MTHD_MIN_AND_MAX_ANGLE: {
        double[] mmAngle = PwCubeSet.computeAllDihedralAngles(m_cubeSet);
        int mmNumAngles = mmAngle.length;

        // The maximum starts at 0, so it can be correct only for non-negative angles.
        double min = Double.MAX_VALUE;
        double max = 0;

        for (int i = 0; i < mmNumAngles; i++) {
          if (mmAngle[i] > max)
            max = mmAngle[i];
          if (mmAngle[i] < min)
            min = mmAngle[i];
        }
        PsDebug.message("Angle range: " + min + " < angle < " + max);
        return true;

      }
      case PgCubeSet_Menu.MTHD_MARK_SINGULARITIES: {
        PwCubeSet.selectSingularVertices(m_cubeSet);
        m_cubeSet.update(m_cubeSet);
        return true;
      }
      // Tag 1 is the cube mark used by the invert and remove cases. The cube set is not updated
      // after marking, unmarking or inverting.
      case PgCubeSet_Menu.MTHD_MARK_ALL_CUBES: {
        for (int i = 0; i < noc; i++)
          m_cubeSet.getCube(i).setTag(1);
        return true;
      }
      case PgCubeSet_Menu.MTHD_UNMARK_ALL_CUBES: {
        for (int i = 0; i < noc; i++)
          m_cubeSet.getCube(i).clearTag(1);
        return true;
      }
      case PgCubeSet_Menu.MTHD_REMOVE_CUBE_COLORS: {
        m_cubeSet.showCubeColors(false);
        m_cubeSet.setCubeColors(null);
        return true;
      }
      // Flips tag 1 on each cube on its own, so applying it twice restores the original marks.
      case PgCubeSet_Menu.MTHD_INVERT_CUBE_MARKS: {
        for (int i = 0; i < noc; i++) {
          if (m_cubeSet.getCube(i).hasTag(1))
            m_cubeSet.getCube(i).clearTag(1);
          else
            m_cubeSet.getCube(i).setTag(1);
        }
        return true;
      }

      // Same pattern as marking singularities, but uses the helper that selects inner valence-2
      // singular vertices.
      case PgCubeSet_Menu.MTHD_MARK_VAL2_SINGULARITIES: {
        PwCubeSet.selectSingularInner2Vertices(m_cubeSet);
        m_cubeSet.update(m_cubeSet);
        return true;
      }

      // Reached only for an index in the array that has no case here, such as a new label added
      // without its case.
      default:
        PsDebug.error("method string = " + aMethod + " does not match a constant", this);
        return false;
    }
  }
}
