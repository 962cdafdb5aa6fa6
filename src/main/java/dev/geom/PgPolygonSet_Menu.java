/*
 * Extends the point-set Develop menu with a single "Smooth Polygons" entry for polygon sets.
 * applyMethod first defers to PgPointSet_Menu. Only a string that class rejects is looked up here,
 * and it opens a smoothing workshop dialog on the polygon set.
 */
package dev.geom;

import welvoVo.PwSmoothPolySet;

import jv.geom.PgPolygonSet;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;

import jvx.project.PjWorkshop_Dialog;

public class PgPolygonSet_Menu extends PgPointSet_Menu {

    /**
     * An index into m_polygonSetMethod, not m_pointSetMethod, so value 0 does not clash with the
     * superclass constants.
     */
    static public final int MTHD_SMOOTH = 0;

    /** Names of methods in Develop menu */
    public String[] m_polygonSetMethod = { "Smooth Polygons" };

    protected PgPolygonSet m_polygonSet;

    /**
     * Initialization.
     */
    public void init(PsObject anObject) {
        super.init(anObject);
        // super.init has already stored the same object as m_pointSet; this second cast requires
        // it to be a PgPolygonSet.
        m_polygonSet = (PgPolygonSet) anObject;
        String sMenu;

        // Develop menu.
        sMenu = "Develop";
        addMenu(sMenu);
        // Appended after the superclass entries under the same "Develop" name.
        addMenuItem(sMenu, m_polygonSetMethod[0]);

    }

    /**
     * Applies the method specified by string aMethod.
     */
    public boolean applyMethod(String aMethod) {
        // Check methods of super class.
        if (super.applyMethod(aMethod))
            return true;

        // Compare index of selected method.
        switch (getIndexOfMethod(m_polygonSetMethod, aMethod)) {
        // Unknown here as well, so the caller learns that no menu in the chain handled the string.
        case -1:
            return false;
        // -----------------------------------------------------------------
        case (MTHD_SMOOTH):
            PwSmoothPolySet smooth = new PwSmoothPolySet();
            smooth.setGeometry(m_polygonSet);
            PsDialog dialog = new PjWorkshop_Dialog(false);
            dialog.setParent(smooth);
            dialog.update(smooth);
            dialog.setVisible(true);
            return true;
            // ------------------------------------------------------------------------------------
            // Default: no method found.
            // ------------------------------------------------------------------------------------
        default:
            PsDebug.warning("method string = " + aMethod
                    + " does not match a constant");
            return false;
        }
    }
}
