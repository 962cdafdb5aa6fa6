/*
 * Context menu for point-set geometries. It adds a "DevelopSKY" menu with a measuring entry and a
 * denoising entry. When the user chooses an entry, it opens a PjWorkshop_Dialog for a new workshop
 * bound to the current geometry. The superclass gets the first chance to handle a chosen string.
 * Denoising is refused for point sets that are not element sets, so only measuring works on plain
 * point sets.
 */
package dev.denoising.Menu;

import dev.denoising.DiffVis.PwDiffVis;
import dev.denoising.robustDenoising.PwRobustDenoising;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.project.PgGeometry_Menu;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

import jvx.project.PjWorkshop_Dialog;

public class PgPointSet_Menu extends PgGeometry_Menu {

	private static final long serialVersionUID = 1L;
	// context menus for all point sets
    public static final int MTHD_MEASURE				= 0;
    public static final int MTHD_ROFI			    	= 1;
    
    /**
     * Entries are looked up by position, so the order must match MTHD_MEASURE and MTHD_ROFI.
     */
    public String[]   m_pointSetMethod = {
            "Measure ...",
            "Mesh Denoising"
          };
    
    protected	PgPointSet	m_pointSet;
	
	public PgPointSet_Menu() {}
	
	
	    
    public void init(PsObject anObject)
    {
        super.init(anObject);
        // This reference is shared with subclasses, so a PgElementSet_Menu sees the same object
        // here as in its own field.
        m_pointSet = (PgPointSet) anObject;
        
        // --------------- Context Menu Entries for DEVELOP ---------------
        String menuDev = "DevelopSKY";
        addMenu(menuDev);
        addMenuItem(menuDev, m_pointSetMethod[MTHD_MEASURE]);
        addMenuItem(menuDev, m_pointSetMethod[MTHD_ROFI]);
        
    }
	
    public boolean applyMethod(String aMethod)
    {
        if(super.applyMethod(aMethod))
            return true;
        
        PsDebug.notify("trying method = "+aMethod);
        
        PsDialog dialog;
        PvDisplayIf currDisp = null;
        
        PvViewerIf viewer = getViewer();
        // A missing viewer is only logged. The dialogs below do not depend on the display.
        if (viewer == null)
             PsDebug.warning("missing viewer");
        else 
            currDisp = viewer.getDisplay();
        
        int found = getIndexOfMethod(m_pointSetMethod, aMethod);
        // Checked before the switch so that the cast in the denoising branch cannot fail. For
        // example, choosing "Mesh Denoising" on a bare PgPointSet logs a warning and returns
        // false.
        if (found == MTHD_ROFI && !(m_pointSet instanceof PgElementSet)) {
            PsDebug.warning("method = "+aMethod+" needs an element set");
            return false;
        }
        switch (found) {
        
            case -1:
                return false;

            case MTHD_MEASURE:
            {
                PwDiffVis pwDiff=new PwDiffVis();
                // The denoising workshop takes a PgElementSet, this one any point set.
                pwDiff.setGeometry(m_pointSet);
                // Each pick builds its own workshop and dialog. The dialog is bound with setParent
                // and filled with update before it is shown.
                dialog = new PjWorkshop_Dialog(false);
                dialog.setParent(pwDiff);
                dialog.update(pwDiff);
                dialog.setVisible(true);
                break;  
                
            }
            
            case MTHD_ROFI:
            {
                PwRobustDenoising pwRoFiMethod=new PwRobustDenoising();
                // This cast is safe because of the instanceof guard above.
                pwRoFiMethod.setGeometry((PgElementSet)m_pointSet);
                dialog = new PjWorkshop_Dialog(false);
                dialog.setParent(pwRoFiMethod);
                dialog.update(pwRoFiMethod);
                dialog.setVisible(true);
                break;  
            }
            
            default:
                PsDebug.warning("method string = "+aMethod+" does not match a constant");
                return false;
        }
        
        return true;
    }
    
}
