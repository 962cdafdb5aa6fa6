package syvaNo;

import syvaNo.pointSetNormals.PwPointSetNormals;

import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.project.PgGeometry_Menu;
import jv.project.PvDisplayIf;

import jvx.project.PjWorkshop_Dialog;

/**
* This class provides a menu to apply methods on a point set (PgPointSet).
*/

public class PgPointSet_Menu extends PgGeometry_Menu {
   /**
    * Index into m_pointSetMethod; it must match the position of the label in that array.
    */
   public final static int 	PointSetNormals			= 0;
	public String[]    			m_pointSetMethod		= {
																			"Point Set Normals"
																			};
	
// Protected Variables:
	protected PgPointSet 		m_pointSet;
	
// Constructors:
	public PgPointSet_Menu() {
	  // Empty.
  }

// Methods:
	/**
	* Method called from super class PjMenu in order to init the menu.
	*/
	public void init(PsObject anObject) {
		super.init(anObject);
		// The cast assumes this menu is attached to a PgPointSet; any other geometry throws
		// ClassCastException here.
		m_pointSet = (PgPointSet)anObject;
		
		String menuDev = "syvaNo";
		addMenu(menuDev);
		addMenuItem(menuDev, m_pointSetMethod[PointSetNormals]);
	}
	
	/**
	* Trigger the call of a method of this object.
	* @param aMethod method name as given in menu item.
	* @return success of method.
	*/
	public boolean applyMethod(String aMethod) {
		// Items handled by the base menu come first; only names it does not handle reach this
		// class's own items.
		if (super.applyMethod(aMethod)) {
			return true;
	  }
		PsDebug.notify("trying method = "+aMethod);

		// Stays null when there is no viewer, and the workshop then receives a null display.
		PvDisplayIf currDisp = null;
		if (getViewer()==null) {
			PsDebug.warning("missing viewer");
		} else {
		  currDisp = getViewer().getDisplay();
		}
		
		switch (getIndexOfMethod(m_pointSetMethod, aMethod)) {
		// -1 means the name is not one of this menu's labels.
		case -1:
			return false;
			
		case PointSetNormals: {
			PwPointSetNormals pwTest = new PwPointSetNormals("Point Set Normals");
			pwTest.setGeometry(m_pointSet);
			pwTest.setDisplay(currDisp);
			PsDialog dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(pwTest);
			dialog.update(pwTest);
			dialog.setVisible(true);
			return true;
		}
		
		default:
			PsDebug.warning("method string = "+aMethod+" does not match a constant");
			return false;
	  }
  }
}
