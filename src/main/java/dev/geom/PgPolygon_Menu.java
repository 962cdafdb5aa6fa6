package dev.geom;

import pelveRia.PwProjection;

import jv.geom.PgPolygon;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

import jvx.geom.PnPolygon;
import jvx.project.PjWorkshop_Dialog;

/**
* Applications menu for the geometry class PgPolygon to
* test and provide new methods.
* To configure the menu additional methods can be added or some methods
* be removed.
* REMARK: All applications should be methods of the geometry class so that they can be
*   used also without a menu and the functionality can be used by other geometries.
*/

public class PgPolygon_Menu extends PgPointSet_Menu {

	// method part of the menu
	public static final int MTHD_REVERSE             = 0;
	/**
	 * Constants index m_polygonMethod, so their values and the array order must stay in step.
	 */
	public static final int MTHD_PROJECT_            = 1;

	// menu entries, indexed by the method constants above
	public String[] m_polygonMethod = {
		PsConfig.getMessage(true, 51000, "Reverse polygon"),
		PsConfig.getMessage(true, 51000, "Project..."),
	};

	// referenced geometry
	protected PgPolygon m_polygon;


	/**
	* Initializes the menu with the given parent geometry and adds the
	* entries of the "Develop" menu.
	* The parent geometry is referenced in all following methods.
	*/
	public void init(PsObject aParent) {
		super.init(aParent);

		// set member reference to the parent geometry
		m_polygon = (PgPolygon)aParent;

		// applyMethod matches the clicked label against m_polygonMethod, so the menu items must
		// use exactly those strings.
		String menuDev = "Develop";
		addMenu(menuDev);
		addMenuItem(menuDev, m_polygonMethod[MTHD_REVERSE]);
		addMenuItem(menuDev, m_polygonMethod[MTHD_PROJECT_]);
	}


	/**
	* Apply method defined by 'method' to the geometry which is linked to
	* the Viewer to which this menu is attached.
	*/
	public boolean applyMethod(String aMethod) {
		// Entries inherited from PgPointSet_Menu are handled first; only unmatched strings fall
		// through to this menu.
		if (super.applyMethod(aMethod))	return true;

		// get current display for adding geometries
		PvDisplayIf currDisp = null;

		// get reference to Viewer and Display. They are needed to add new geometries.
		PvViewerIf viewer = getViewer();
		// Without a viewer currDisp stays null, and the projection workshop is then given a null
		// display.
		if (viewer == null)
			PsDebug.warning("missing viewer");
		else
			currDisp = viewer.getDisplay();

		// perform the desired action
		switch (getIndexOfMethod(m_polygonMethod, aMethod)) {
			case MTHD_REVERSE:
				PnPolygon.reverse(m_polygon);
			break;

			case MTHD_PROJECT_:
			{
				// The workshop gets its display and geometry before the dialog reads its state in
				// update.
				PwProjection pwPro = new PwProjection();
				pwPro.setDisplay(currDisp);
				pwPro.setGeometry(m_polygon);
				PjWorkshop_Dialog dialog = new PjWorkshop_Dialog();
				dialog.setParent(pwPro);
				dialog.update(pwPro);						// get current info from pwPro
				dialog.setVisible(true);
			}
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
