package jvx.geom;

import java.util.Enumeration;
import java.util.Vector;

import jv.geom.PgPolygonSet;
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
 * Menu for polygon set geometry methods.
 */
public class PgPolygonSet_Menu extends PgPointSet_Menu {

	// Numeric markers for methods.
	public static final int MTHD_RESOLUTION	    = 0;
	/**
	 * These constants index m_polygonSetMethod, not the superclass's array, even though the
	 * numbers overlap.
	 */
	public static final int MTHD_GET_TUBE       = 1;
	public static final int MTHD_JOIN_EDGES     = 2;

	// Strings for methods. Use numbers as identifier to guarantee 
	// the exact agreement with the numeric markers above.
	public String m_polygonSetMethod[] = {
			PsConfig.getMessage(51060),				// 0
			PsConfig.getMessage(51061),				// 1
			PsConfig.getMessage(51062),			// 2
	};

	protected PgPolygonSet m_polygonSet;

	/**
	 * Initialize menu
	 */	
	public void init(PsObject anObject) {
		// The superclass adds the point set items first.
		super.init(anObject);
		m_polygonSet = (PgPolygonSet)anObject;
		String msg;
		
		msg = PsConfig.getMessage(21053);
		addMenu(msg);
		addMenuItem(msg, m_polygonSetMethod[MTHD_JOIN_EDGES]);

		msg = PsConfig.getMessage(21110);
		addMenu(msg);
		addMenuItem(msg, m_polygonSetMethod[MTHD_GET_TUBE]);
		addMenuItem(msg, m_polygonSetMethod[MTHD_RESOLUTION]);
	}

	/**
	 * Apply method given by string.
	 * That is given by one of the constants m_polygonSetMethod[].
	 */	
	public boolean applyMethod(String aMethod) {
		// Point set labels are matched first, so a label that is also in m_polygonSetMethod is
		// handled by the superclass.
		if (super.applyMethod(aMethod)==true)
			return true; 			// Method already applied by super class.

		// Only the tube case uses this enumeration of displays.
		Vector displayList = m_polygonSet.getDisplayList();
		Enumeration displays = displayList.elements();

		// Retrieve current display.
		PvDisplayIf currDisp = null;
		PvViewerIf viewer = getViewer();
		if (viewer == null)
			PsDebug.warning("missing viewer");
		else	
			currDisp  = viewer.getDisplay();
		
		// Select proper method and apply it.
		int found = PsMethodMenu.getIndexOfMethod(m_polygonSetMethod, aMethod);
		switch (found) {
			case -1 : return false; // No method found.

			case MTHD_RESOLUTION : {
				PwRefinePolygon refine  = new PwRefinePolygon();
				refine.setGeometry(m_polygonSet);
			    refine.setDisplay(currDisp);
			    PsDialog refineDialog = new PjWorkshop_Dialog(false);
			    refineDialog.setParent(refine);
			    refineDialog.update(refine);
			    refineDialog.setVisible(true);
			} break;

			case MTHD_GET_TUBE : {
				// The tube uses the same vertex dimension as the polygon set.
				PgTube tube = new PgTube(m_polygonSet.getDimOfVertices());
				tube.setName(PsConfig.getMessage(45000)+" "+m_polygonSet.getName());
				tube.setPolygonSet(m_polygonSet);
				// The tube is added only to displays that already show this polygon set.
				while (displays.hasMoreElements()) {
					PvDisplayIf disp = (PvDisplayIf)displays.nextElement();					
					if (!disp.containsGeometry(m_polygonSet))	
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

			case MTHD_JOIN_EDGES : {
				// Joins the polygons in place, and update() announces the change.
				PwCleanMesh.joinPolygons(m_polygonSet);
				m_polygonSet.update(m_polygonSet);
			} break;

			default :
				PsDebug.warning("xmethod string = "+aMethod+" does not match a constant");
				return false;
		} // end of switch

		return true;
	}	

}
