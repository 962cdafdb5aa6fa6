package jvx.geom;

import java.util.Enumeration;
import java.util.Vector;

import jv.geom.PgPolygon;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.velroLin.PsMethodMenu;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

import jvx.curve.PgTube;
import jvx.project.PjWorkshop_Dialog;

/**
 * Menu for polygon geometry methods.
 */
public class PgPolygon_Menu extends PgPointSet_Menu {

	// Numeric markers for methods.
	public static final int MTHD_RESOLUTION	= 0;
	/**
	 * These constants index m_polygonMethod, not the superclass's array.
	 */
	public static final int MTHD_GET_TUBE   = 1;

	// Strings for methods. Use numbers as identifier to guarantee 
	// the exact agreement with the numeric markers above.
	public String m_polygonMethod[] = {
			PsConfig.getMessage(51063),				// 0
			PsConfig.getMessage(51061),				// 1
	};

	protected PgPolygon m_polygon;

	/**
	 * Initialize menu
	 */	
	public void init(PsObject anObject) {
		// The superclass adds the point set items first.
		super.init(anObject);
		m_polygon = (PgPolygon)anObject;
		String msg;
		
		msg = PsConfig.getMessage(21110);
		addMenu(msg);
		addMenuItem(msg, m_polygonMethod[MTHD_GET_TUBE]);
		addMenuItem(msg, m_polygonMethod[MTHD_RESOLUTION]);
	}

	/**
	 * Apply method given by string.
	 * That is given by one of the constants m_polygonMethod[].
	 */	
	public boolean applyMethod(String aMethod) {
		// Point set labels are matched first, so a label that is also in m_polygonMethod never
		// reaches this method's own lookup.
		if (super.applyMethod(aMethod)==true)
			return true; 			// Method already applied by super class.

		// Only the tube case uses this enumeration of displays.
		Vector displayList = m_polygon.getDisplayList();
		Enumeration displays = displayList.elements();

		// Retrieve current display.
		PvDisplayIf currDisp = null;
		PvViewerIf viewer = getViewer();
		if (viewer == null)
			PsDebug.warning("missing viewer");
		else	
			currDisp  = viewer.getDisplay();
		
		// Select proper method and apply it.
		int found = PsMethodMenu.getIndexOfMethod(m_polygonMethod, aMethod);
		switch (found) {
			case -1 : return false; // No method found.

			case MTHD_RESOLUTION : {
				PwRefinePolygon refine  = new PwRefinePolygon();
				refine.setGeometry(m_polygon);
			    refine.setDisplay(currDisp);
			    PsDialog refineDialog = new PjWorkshop_Dialog(false);
			    refineDialog.setParent(refine);
			    refineDialog.update(refine);
			    refineDialog.setVisible(true);
			} break;

			case MTHD_GET_TUBE : {
				// The tube uses the same vertex dimension as the polygon.
				PgTube tube = new PgTube(m_polygon.getDimOfVertices());
				tube.setName(PsConfig.getMessage(45000)+" "+m_polygon.getName());
				tube.setPolygon(m_polygon);
				// The tube is added only to displays that already show this polygon, and each of
				// them is updated.
				while (displays.hasMoreElements()) {
					PvDisplayIf disp = (PvDisplayIf)displays.nextElement();					
					if (!disp.containsGeometry(m_polygon))	
						continue;	  		
					disp.addGeometry(tube);
					disp.update(disp);
				}
				// Select curve, so that user gets tool panel.
				if (currDisp == null)
					PsDebug.warning("missing display");
				else	
					currDisp.selectGeometry(tube);
				if (viewer != null)
					viewer.showPanel(17);
			} break;

			default :
				PsDebug.warning("xmethod string = "+aMethod+" does not match a constant");
				return false;
		} // end of switch

		return true;
	}	

}
