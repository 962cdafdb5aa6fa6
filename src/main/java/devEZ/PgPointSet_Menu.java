package devEZ;

import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry_Menu;
import jv.project.PvDisplayIf;

/**
 * Menu for PgPointSet geometries that adds a "devEZ" submenu; m_pointSetMethod is empty.
 */
public class PgPointSet_Menu  extends PgGeometry_Menu {

    public String[] m_pointSetMethod = {
    };



    protected PgPointSet m_pointSet;

    /**
     * Constructor for the PgPointSet_Menu object
     */
    public PgPointSet_Menu() {
    }

    /**
     * @param anObject
     */
    public void init(PsObject anObject) {
        super.init(anObject);

        // now this object is present here:
        m_pointSet = (PgPointSet)anObject;
   
        // create submenu
        String menuDev = "devEZ";
        addMenu(menuDev);
    }

    /**
     * Apply the method specified by the argument.
     *
     * @param aMethod name of the method
     * @return always true
     */
    public boolean applyMethod(String aMethod) {
    	// Methods the base menu handles stop here; any other name is only logged, and true is
    	// returned either way.
    	if (super.applyMethod(aMethod))
			return true;
    	
		PsDebug.notify("trying method = "+aMethod);		
		PvDisplayIf currDisp = null;

        if (getViewer() == null) {
            PsDebug.warning("missing viewer");
        } else {
			currDisp = getViewer().getDisplay();
    	}

        return true;
    }


}
