package zalveRel.Menu;

import zalveRel.DiffVis.PwDiffVis;

import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.project.PgGeometry_Menu;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

import jvx.project.PjWorkshop_Dialog;

/**
*This class implements a Menu for point sets.
*/
public class PgPointSet_Menu extends PgGeometry_Menu {
	private static final long serialVersionUID = 1L;
	 // Commands to apply methods
	public static final int MTHD_MEASURE = 0;

	/**
	 * The index of each entry must equal its MTHD_ constant, because applyMethod switches on that
	 * index.
	 */
	public String[] m_pointSetMethod =
	{"Measure ..."
	};
	
	protected PgPointSet m_pointSet;

public PgPointSet_Menu()	{
}
/**
* Initialize the point set menu given a geometry for which to set it up.
*/
	public void init(PsObject anObject) {
	super.init(anObject);
	m_pointSet = (PgPointSet)anObject;
// Add menu entries.
	String menuDev = "DevelopSY";
	addMenu(menuDev);
	addMenuItem(menuDev, m_pointSetMethod[MTHD_MEASURE]);
}
/**
* Calls method corresponding to a menu item action.
*/
public boolean applyMethod(String aMethod)	{
	// Entries handled by the base menu come first; a true result there means this menu never looks
	// at the string.
	if(super.applyMethod(aMethod))
		return true;
	PsDebug.notify(new StringBuilder("trying method = ").append(aMethod).toString());
	PvDisplayIf currDisp = null;
	PvViewerIf viewer = getViewer();
	if(viewer == null)
		PsDebug.warning("missing viewer");
	else
		currDisp = viewer.getDisplay();
	
	// An index of -1 means the string is not in m_pointSetMethod, so false is returned and the
	// call counts as unhandled.
	int found = getIndexOfMethod(m_pointSetMethod, aMethod);
	switch(found)	{
		case -1:
			return false;
		case MTHD_MEASURE:
			PwDiffVis pwDiff = new PwDiffVis();
			pwDiff.setGeometry(m_pointSet);		
			PsDialog dialog = new PjWorkshop_Dialog(false);
			// The dialog is tied to the workshop before update fills it from that workshop, and
			// only then is it shown.
			dialog.setParent(pwDiff);
			dialog.update(pwDiff);
			dialog.setVisible(true);

			break;
		default:
			StringBuilder sb = new StringBuilder("method string = ");
			sb.append(aMethod);
			sb.append(" does not match a constant");
			PsDebug.warning(sb.toString());
			return false;
	}
  return true;
}
}
