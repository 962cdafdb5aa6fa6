/*
 * Builds the point set's method menu and turns a chosen menu label into an action. init puts
 * labels from m_pointSetMethod into menus named by message keys. applyMethod first lets the
 * superclass try the label, then looks the label up in m_pointSetMethod and switches on its index.
 * Most cases open a non-modal workshop dialog bound to m_pointSet, while the two vector field
 * cases change the selected field in place. The array order must match the MTHD_ constants, and
 * init must run before applyMethod because it sets m_pointSet.
 */
package jvx.geom;

import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.velroLin.PsMethodMenu;
import jv.project.PgGeometry_Menu;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

import jvx.project.PjWorkshop_Dialog;
import jvx.project.PjWorkshop_IP;
import jvx.vector.PwVectorField;

/**
 * Menu for point set geometry methods.
 */
public class PgPointSet_Menu extends PgGeometry_Menu {

	// Numeric markers for methods.
	public static final int MTHD_EVOLVE						= 0;
	public static final int MTHD_IDENTIFY_VERTICES			= 1;
	public static final int MTHD_NOISE						= 2;
	public static final int MTHD_MODEL_VECTOR_FIELD			= 3;
	public static final int MTHD_MARK_WITH_SPHERE			= 4;
	public static final int MTHD_TRANSFORM					= 5;
	public static final int MTHD_ROTATE_VECTOR_FIELD		= 6;
	public static final int MTHD_NORMALIZE_VECTOR_FIELD		= 7;

	// Strings for methods. Use numbers as identifier to guarantee 
	// the exact agreement with the numeric markers above.
	public String m_pointSetMethod[] = {
		PsConfig.getMessage(51056),				// 0
		PsConfig.getMessage(51057),				// 1
		PsConfig.getMessage(51058),				// 2
		PsConfig.getMessage(51089),				// 3
		PsConfig.getMessage(51078),				// 4
		PsConfig.getMessage(51076),				// 5
		PsConfig.getMessage(true, 51000, "Rotate Vector Field by 90 Degress"), 	// 6
		PsConfig.getMessage(true, 51000, "Normalize Vector Field"), 			// 7
	};

	/**
	 * Set by init from the menu's object; every case in applyMethod reads it, so it must be
	 * non-null by then.
	 */
	protected PgPointSet m_pointSet;

	/**
	 * Initialize menu
	 */	
	public void init(PsObject anObject) {
		super.init(anObject);
		// Throws ClassCastException if the object passed in is not a PgPointSet.
		m_pointSet = (PgPointSet)anObject;
		String msg;

		msg = PsConfig.getMessage(21050);
		addMenuItem(msg, m_pointSetMethod[MTHD_MARK_WITH_SPHERE]);

		msg = PsConfig.getMessage(21053);
		addMenuItem(msg, m_pointSetMethod[MTHD_TRANSFORM]);
		addMenuItem(msg, m_pointSetMethod[MTHD_IDENTIFY_VERTICES]);

		msg = PsConfig.getMessage(21110);
		addMenu(msg);
		addMenuItem(msg, m_pointSetMethod[MTHD_NOISE]);

		msg = PsConfig.getMessage(51052);
		addMenu(msg);
		addMenuItem(msg, m_pointSetMethod[MTHD_MODEL_VECTOR_FIELD]);
		addMenuItem(msg, m_pointSetMethod[MTHD_EVOLVE]);
		addMenuItem(msg, m_pointSetMethod[MTHD_ROTATE_VECTOR_FIELD]);
		addMenuItem(msg, m_pointSetMethod[MTHD_NORMALIZE_VECTOR_FIELD]);
	}
	
	/**
	 * Apply method given by string.
	 * That is given by one of the constants m_pointSetMethod[].
	 */		
	public boolean applyMethod(String aMethod) {
		// A true result means the superclass handled the label; subclass menus chain the same way,
		// so each level tries its own table only after its parent declines.
		if (super.applyMethod(aMethod)==true)
			return true; 			// Method already applied by super class.
		
		PsDebug.notify("trying method = "+aMethod);

		// Retrieve current display.
		PvDisplayIf currDisp = null;
		// With no viewer, currDisp stays null and is still handed to the workshops that take a
		// display.
		PvViewerIf viewer = getViewer();
		if (viewer == null)
			PsDebug.warning("missing viewer");
		else	
			currDisp  = viewer.getDisplay();
		
		// Select proper method and apply it.
		int found = PsMethodMenu.getIndexOfMethod(m_pointSetMethod, aMethod);
		// A result of -1 means the label is not in this table; returning false lets a subclass
		// menu try its own table.
		switch (found) {
			case -1 : return false; // No method found.

            case MTHD_EVOLVE : {
                PwEvolve pjEvolve = new PwEvolve();
                pjEvolve.setGeometry(m_pointSet);
                PsDialog dialog = new PjWorkshop_Dialog(false);
                // Each dialog case follows the same order: bind the geometry to the workshop, then
                // setParent and update so the dialog reflects the workshop before setVisible shows
                // it.
                dialog.setParent(pjEvolve);
                dialog.update(pjEvolve);
                dialog.setVisible(true);
            } break;

			case MTHD_IDENTIFY_VERTICES : {
				PwIdentify pjIdentify = new PwIdentify();
				pjIdentify.setGeometry(m_pointSet);
				// The inspector panel is registered on the workshop under a name and also set as
				// the dialog's panel, so both refer to the same panel.
				PjWorkshop_IP ip = new PwIdentifyVertices_IP();
				pjIdentify.addInspector("Vertex Identifier", ip);
				PjWorkshop_Dialog pjCleanMeshDialog = new PjWorkshop_Dialog(false);
				pjCleanMeshDialog.setPanel(ip);
				pjCleanMeshDialog.setParent(pjIdentify);
				pjCleanMeshDialog.update(pjIdentify);
				pjCleanMeshDialog.setVisible(true);
			} break;

			case MTHD_NOISE : {
				PwNoise noise  = new PwNoise();
				noise.setGeometry(m_pointSet);
				PsDialog noiseDialog = new PjWorkshop_Dialog(false);
				noiseDialog.setParent(noise);
				noiseDialog.update(noise);
				noiseDialog.setVisible(true);
			} break;

			case MTHD_MODEL_VECTOR_FIELD : {
				// This workshop receives the display through its constructor instead of
				// setDisplay.
				PwVectorField VF = new PwVectorField(currDisp);
				VF.setGeometry(m_pointSet);
				PsDialog dialog = new PjWorkshop_Dialog(false);
				dialog.setParent(VF);
				dialog.update(VF);
				dialog.setVisible(true);
			} break;

			case MTHD_MARK_WITH_SPHERE : {
				PwMarkWithSphere pwMarkSphere = new PwMarkWithSphere();
				pwMarkSphere.setGeometry(m_pointSet);
				pwMarkSphere.setDisplay(currDisp);
				PsDialog dialog = new PjWorkshop_Dialog(false);
				dialog.setParent(pwMarkSphere);
				dialog.update(pwMarkSphere);
				dialog.setVisible(true);
			} break;

			case MTHD_TRANSFORM : {
				PwTransform pwTrans = new PwTransform();
				pwTrans.setDisplay(currDisp);
				pwTrans.setGeometry(m_pointSet);
                PsDialog dialog = new PjWorkshop_Dialog(false);
                dialog.setParent(pwTrans);
                dialog.update(pwTrans);
                dialog.setVisible(true);
			} break;

			case MTHD_ROTATE_VECTOR_FIELD : {
		        PgVectorField vfRot = m_pointSet.getSelectedVectorField();
			    // Returning true after the warning marks the label as handled even though nothing
			    // changed, so no subclass menu tries it.
			    if (vfRot == null) {
			        PsDebug.warning("missing selected vector field");
			        return true;
			    }
		        PwVectorField.rotateVectorField(vfRot);
		        // Calling update on the field itself passes the rotated vectors on to whatever
		        // observes it.
		        vfRot.update(vfRot);
			} break;

            case MTHD_NORMALIZE_VECTOR_FIELD : {
                PgVectorField vfNorm = m_pointSet.getSelectedVectorField();
                if (vfNorm == null) {
                    PsDebug.warning("missing selected vector field");
                    return true;
                }
                PwVectorField.normalizeVectorField(vfNorm);
                vfNorm.update(vfNorm);
            } break;

			default :
				// Reached only when the label is found in the array but its index has no case,
				// such as an entry added without a matching constant.
				PsDebug.warning("method string = "+aMethod+" does not match a constant");
				return false;
		} // end of switch
		
		return true;
	}	

}
