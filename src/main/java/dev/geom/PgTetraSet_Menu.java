package dev.geom;

import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop_Dialog;
import jvx.volume.PwTetraSet;

/**
* Applications menu for the geometry class PgTetraSet to
* test and provide new methods.
* To configure the menu additional methods can be added or some methods
* be removed.
* REMARK: All applications should be methods of the geometry class so that they can be
*   used also without a menu and the functionality can be used by other geometries.
*/

public class PgTetraSet_Menu extends PgPointSet_Menu {

	// method part of the menu
	public static final int MTHD_LEVEL_SURFACE               = 0;
	/**
	 * Constants index m_tetraSetMethod; keep values and array order in step, since
	 * getIndexOfMethod returns the array position.
	 */
	public static final int MTHD_MAKE_BOUNDARY               = 1;
	public static final int MTHD_CONVERT_TO_ELEMENT_SET      = 2;
	public static final int MTHD_ADD_TEST_VECTOR_FIELD       = 3;
	public static final int MTHD_TEST_EDGE_STARS             = 4;
	public static final int MTHD_TEST_VERTEX_STARS           = 5;
	public static final int MTHD_ADD_TEST_FRAME_FIELD        = 6;
	public static final int MTHD_ADD_TEST_TEXTURE            = 7;
	public static final int MTHD_MARK_BOUNDARY_VERTICES      = 8;

	// menu entries, indexed by the method constants above
	public String[] m_tetraSetMethod = {
		"Level Surface ...",
		"Make Boundary",	"Convert to ElementSet",	"Add Test Vector Field",	"Test Edge Stars",	"Test Vertex Stars",	"Add Test Frame Field",	"Add Test Texture",		"Mark Boundary Vertices",
	};

	// referenced geometry
	protected PgTetraSet m_tetraSet;


	/**
	* Initializes the menu with the given parent geometry and adds the
	* entries of the "Mark" and "Develop" menus.
	* The parent geometry is referenced in all following methods.
	*/
	public void init(PsObject aParent) {
		super.init(aParent);

		// set member reference to the parent geometry
		m_tetraSet = (PgTetraSet)aParent;

		// Add Mark method
		String menuMark = PsConfig.getMessage(21050);
		// This entry goes into the Mark menu only and is deliberately absent from the Develop
		// entries below.
		addMenuItem(menuMark, m_tetraSetMethod[MTHD_MARK_BOUNDARY_VERTICES]);


		// Add application methods directly from this class.
		String menuDev = "Develop";
		addMenu(menuDev);
		addMenuItem(menuDev, m_tetraSetMethod[MTHD_LEVEL_SURFACE]);
		addMenuItem(menuDev, m_tetraSetMethod[MTHD_MAKE_BOUNDARY]);
		addMenuItem(menuDev, m_tetraSetMethod[MTHD_CONVERT_TO_ELEMENT_SET]);
		addMenuItem(menuDev, m_tetraSetMethod[MTHD_ADD_TEST_VECTOR_FIELD]);
		addMenuItem(menuDev, m_tetraSetMethod[MTHD_TEST_EDGE_STARS]);
		addMenuItem(menuDev, m_tetraSetMethod[MTHD_TEST_VERTEX_STARS]);
		addMenuItem(menuDev, m_tetraSetMethod[MTHD_ADD_TEST_FRAME_FIELD]);
		addMenuItem(menuDev, m_tetraSetMethod[MTHD_ADD_TEST_TEXTURE]);
	}


	/**
	* Apply method defined by 'method' to the geometry which is linked to
	* the Viewer to which this menu is attached.
	*/
	public boolean applyMethod(String aMethod) {
		if (super.applyMethod(aMethod))	return true;
		// Printed only for strings the parent menu did not handle.
		PsDebug.notify("trying method = "+aMethod);

		// get current display for adding geometries
		PvDisplayIf currDisp = null;

		// get reference to Viewer and Display. They are needed to add new geometries.
		PvViewerIf viewer = getViewer();
		if (viewer == null)
			PsDebug.warning("missing viewer");
		else
			currDisp = viewer.getDisplay();

		// perform the desired action
		switch (getIndexOfMethod(m_tetraSetMethod, aMethod)) {
			case MTHD_LEVEL_SURFACE:
			{
				PwTetraSet ls = new PwTetraSet();
				ls.setGeometry(m_tetraSet);
				if (currDisp != null)
					ls.setDisplay(currDisp);
				// The dialog is updated from ls, then the surface is computed and added to the
				// display before the dialog is shown.
				PsDialog dialog = new PjWorkshop_Dialog(false);
				dialog.setParent(ls);
				dialog.update(ls);						// get current info from ls
				ls.computeLevelSurface();
				if (currDisp != null)
					currDisp.addGeometry(ls.getSurface());
				dialog.setVisible(true);
			}
			break;

			case MTHD_MAKE_BOUNDARY:
				PwTetraSet.makeBoundary(m_tetraSet);
				// Boundaries may be null, empty or hold a null first entry; containsGeometry keeps
				// repeated calls from adding the boundary twice.
				if (currDisp != null && m_tetraSet.getBoundaries() != null && m_tetraSet.getBoundaries().length > 0
																&& m_tetraSet.getBoundaries()[0] != null
																&& !currDisp.containsGeometry(m_tetraSet.getBoundaries()[0]))
					currDisp.addGeometry(m_tetraSet.getBoundaries()[0]);
			break;

			case MTHD_CONVERT_TO_ELEMENT_SET:
			{
				PgElementSet es = PwTetraSet.convertToElementSet(m_tetraSet);
				if (currDisp != null)
					currDisp.addGeometry(es);
			}
			break;

			case MTHD_ADD_TEST_VECTOR_FIELD:
			{
				PwTetraSet.addTestVectorField(m_tetraSet);
				// Fields are made visible before the update so the redraw includes them.
				m_tetraSet.showVectorFields(true);
				m_tetraSet.update(m_tetraSet);
			}
			break;

			case MTHD_TEST_EDGE_STARS:
				PwTetraSet.testEdgeStars(m_tetraSet);
			break;

			case MTHD_TEST_VERTEX_STARS:
				PwTetraSet.testVertexStars(m_tetraSet);
			break;

			case MTHD_ADD_TEST_FRAME_FIELD:
			{
				PwTetraSet.addTestFrameField(m_tetraSet, true);
				m_tetraSet.showVectorFields(true);
				m_tetraSet.update(m_tetraSet);
			}
			break;

			case MTHD_ADD_TEST_TEXTURE:
			{
				PwTetraSet.addTestTexture(m_tetraSet);
				m_tetraSet.update(m_tetraSet);
			}
			break;

			case MTHD_MARK_BOUNDARY_VERTICES:
				// A neighbour index of -1 means no tetrahedron lies across face j, the face
				// opposite local vertex j. Its other three vertices (j+1..j+3 mod 4, e.g. j=2
				// gives 3,0,1) are tagged. Vertices shared by several boundary faces are tagged
				// repeatedly. Existing tags are never cleared here.
				int numTets = m_tetraSet.getNumTetras();
				for(int i=0; i<numTets; i++) {
					PiVector tn = m_tetraSet.getNeighbour(i);
					for(int j=0; j<4; j++) {
						if (tn.m_data[j] == -1) {
							// mark all vertices except that with local index j as boundary
							for (int k=0; k<3; k++)
								m_tetraSet.setTagVertex(m_tetraSet.getTetra(i).m_data[(j+1+k)%4], 1);
						}
					}
				}
				// One update after all tags are set.
				m_tetraSet.update(m_tetraSet);
			break;

			case -1:
			// not found
			return false;

			default:
			// not found
			PsDebug.warning("method string = "+aMethod+" does not match a constant");
			return false;
		}
		return true;
	}



}
