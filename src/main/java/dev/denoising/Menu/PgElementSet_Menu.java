/*
 * Context menu for element-set geometries. It adds a "DevSKY" menu with a measuring entry and a
 * denoising entry. When the user chooses an entry, it builds a fresh workshop bound to the element
 * set and shows it in a PjWorkshop_Dialog. applyMethod offers the chosen string to the superclass
 * first and only falls back to its own matching when the superclass returns false.
 */
package dev.denoising.Menu;

import dev.denoising.DiffVis.PwDiffVis;
import dev.denoising.robustDenoising.PwRobustDenoising;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.project.PvDisplayIf;

import jvx.project.PjWorkshop_Dialog;

public class PgElementSet_Menu extends PgPointSet_Menu {

	
	private static final long serialVersionUID = 1L;
	// context menus for all element sets
    public static final int MTHD_MEASURE				= 0;
    public static final int MTHD_ROFI			    	= 1;
    
    /**
     * The order of this array must match MTHD_MEASURE and MTHD_ROFI, because applyMethod switches
     * on an entry's index.
     */
    public String[]   m_elementSetMethod = {
            "Measure ...",
            "Mesh Denoising"
          };
    
    protected	PgElementSet	m_elementSet;
	
	public PgElementSet_Menu() {}
	
	
	    
    public void init(PsObject anObject)
    {
        super.init(anObject);
        // The menu object must be a PgElementSet, or this cast throws ClassCastException.
        m_elementSet = (PgElementSet) anObject;
        
        // --------------- Context Menu Entries for DEVELOP ---------------
        String menuDev = "DevSKY";
        addMenu(menuDev);
        addMenuItem(menuDev, m_elementSetMethod[MTHD_MEASURE]);
        addMenuItem(menuDev, m_elementSetMethod[MTHD_ROFI]);
        getMenu(menuDev).addSeparator();
        
    }
	
    public boolean applyMethod(String aMethod)
    {
        if(super.applyMethod(aMethod))
            return true;
        
        PsDebug.notify("trying method = "+aMethod);
        
        PsDialog dialog;
        PvDisplayIf currDisp = null;
        
        // A missing viewer or display only logs a warning. The chosen workshop dialog is still
        // opened.
        if (getViewer() == null) {
            PsDebug.warning("missing viewer");
        }
        else {
            currDisp = getViewer().getDisplay();
            if (currDisp == null) {
                PsDebug.warning("missing display.");
            }
        }
        
        // An unmatched string maps to -1 here, and the method returns false.
        switch (getIndexOfMethod(m_elementSetMethod, aMethod)) {

            case -1:
                return false;

            case MTHD_MEASURE:
            {
                // Every pick creates a new workshop and a new dialog, so choosing the entry twice
                // opens two independent dialogs.
                PwDiffVis pwDiff=new PwDiffVis();
                pwDiff.setGeometry(m_elementSet);
                dialog = new PjWorkshop_Dialog(false);
                // The dialog is bound to the workshop with setParent and refreshed with update
                // before it is made visible.
                dialog.setParent(pwDiff);
                dialog.update(pwDiff);
                dialog.setVisible(true);
                break;	
            }
            
            case MTHD_ROFI:
            {
                PwRobustDenoising pwRoFiMethod=new PwRobustDenoising();
                pwRoFiMethod.setGeometry(m_elementSet);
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
