/*
 * Adds a "Develop" menu to a point set's menu and runs the entry the user picks. init registers
 * the labels, and the cage-deform entry is added only when vertices are two-dimensional.
 * applyMethod gives the superclass first try, then finds the label's index in m_pointSetMethod. It
 * then either opens a workshop dialog bound to the point set, edits the selected vector field in
 * place, or adds a sphere geometry to the current display. With no viewer the display stays null
 * and is passed on as is.
 */
package dev.geom;

import dev.vector.PwInterpolateVectorFields;

import pelveRia.PwProjection;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.project.PgGeometry_Menu;
import jv.project.PvDisplayIf;
import jv.vecmath.PuVectorGeom;

import jvx.material.PwAdjustColors;
import jvx.material.PwMaterial;
import jvx.project.PjWorkshop_Dialog;

public class PgPointSet_Menu extends PgGeometry_Menu {

    /**
     * These values are positions in m_pointSetMethod, and applyMethod switches on a label's
     * position. The array order must therefore match these constants.
     */
    static public final int MTHD_INDIVIDUAL_MATERIAL = 0;
    static public final int MTHD_CAGE_DEFORM_COMPLEX = 1;
    static public final int MTHD_NORMALIZE_VECTOR_FIELD = 2;
    static public final int MTHD_PROJECT_VECTOR_FIELD = 3;
    static public final int MTHD_HSB = 4;
    static public final int MTHD_RGB = 5;
    static public final int MTHD_MAKE_SPHERE = 6;
    static public final int MTHD_PROJECT = 7;
    static public final int MTHD_INTERPOLATE_VECTOR_FIELDS = 8;

    /**
     * Public labels: changing one changes the string that applyMethod has to receive.
     */
    public String[] m_pointSetMethod = { "Individual Material ...", // MTHD_INDIVIDUAL_MATERIAL
            "Deform using Cage (Complex Coord.)", // MTHD_CAGE_DEFORM_COMPLEX
            "Normalize Vector Field", // MTHD_NORMALIZE_VECTOR_FIELD
            "Project Vector Field to Tangent Planes", // MTHD_PROJECT_VECTOR_FIELD
            "Adjust Individual Colors HSB", // MTHD_HSB
            "Adjust Individual Colors RGB", // MTHD_RGB
            "Make spheres from vertices", // MTHD_MAKE_SPHERE
            "Project...", // MTHD_PROJECT
            "Interpolate Vector Fields...", // MTHD_INTERPOLATE_VECTOR_FIELDS
    };

    protected PgPointSet m_pointSet;

    /**
     * Initialization.
     */
    public void init(PsObject anObject) {
        super.init(anObject);
        // The argument must be a PgPointSet, or this cast throws.
        m_pointSet = (PgPointSet) anObject;
        String sMenu;
        // PointSet menu.
        sMenu = "Develop";
        addMenu(sMenu);
        addMenuItem(sMenu, m_pointSetMethod[MTHD_INDIVIDUAL_MATERIAL]);
        // Only works for planar problems
        if (m_pointSet.getDimOfVertices() == 2) {
            addMenuItem(sMenu, m_pointSetMethod[MTHD_CAGE_DEFORM_COMPLEX]);
        }
        addMenuItem(sMenu, m_pointSetMethod[MTHD_NORMALIZE_VECTOR_FIELD]);
        addMenuItem(sMenu, m_pointSetMethod[MTHD_PROJECT_VECTOR_FIELD]);
        addMenuItem(sMenu, m_pointSetMethod[MTHD_HSB]);
        addMenuItem(sMenu, m_pointSetMethod[MTHD_RGB]);
        addMenuItem(sMenu, m_pointSetMethod[MTHD_MAKE_SPHERE]);
        addMenuItem(sMenu, m_pointSetMethod[MTHD_PROJECT]);
        addMenuItem(sMenu, m_pointSetMethod[MTHD_INTERPOLATE_VECTOR_FIELDS]);
    }

    public boolean applyMethod(String aMethod) {
        // Superclass methods take precedence, so only strings it rejects reach the switch below.
        if (super.applyMethod(aMethod))
            return true;
        PsDebug.notify("trying method = " + aMethod);
        PvDisplayIf currDisp = null;
        PwMaterial pwMaterial;
        PwAdjustColors pwAdjustHSB, pwAdjustRGB;
        PwProjection pwProject;
        // currDisp stays null when there is no viewer. Only the sphere case checks for that; the
        // workshops receive the null display.
        if (getViewer() == null) {
            PsDebug.warning("missing viewer");
        } else {
            currDisp = getViewer().getDisplay();
        }
        // Compare index of selected method.
        switch (getIndexOfMethod(m_pointSetMethod, aMethod)) {
        // Each workshop case follows the same order: create the workshop, bind geometry and
        // display, then create a dialog, set its parent, update it with the workshop and show it.
        case MTHD_INDIVIDUAL_MATERIAL:
            pwMaterial = new PwMaterial();
            pwMaterial.setGeometry(m_pointSet);
            pwMaterial.setDisplay(currDisp);
            PsDialog dialog = new PjWorkshop_Dialog(false);
            dialog.setParent(pwMaterial);
            dialog.update(pwMaterial);
            dialog.setVisible(true);
            break;
        case MTHD_CAGE_DEFORM_COMPLEX:
            PwCageDeformComplex pwCageDeformComplex = new PwCageDeformComplex();
            pwCageDeformComplex.setDisplay(currDisp);
            pwCageDeformComplex.setGeometry(m_pointSet);
            PsDialog dialog1 = new PjWorkshop_Dialog(false);
            dialog1.setParent(pwCageDeformComplex);
            dialog1.update(pwCageDeformComplex);
            dialog1.setVisible(true);
            break;
        case MTHD_NORMALIZE_VECTOR_FIELD:
            // get current selected vector field as working field
            PgVectorField vField = m_pointSet.getSelectedVectorField();
            if (vField == null) {
                PsDebug.warning("No vector field selected.");
                break;
            }
            // Every vector is normalized in place, so the field's original lengths are lost.
            int numV = vField.getNumVectors();
            for (int v = 0; v < numV; v++)
                vField.getVector(v).normalize();
            // Notifies the point set's observers after the in-place change.
            m_pointSet.update(m_pointSet);
            break;
        case MTHD_PROJECT_VECTOR_FIELD:
            // get current selected vector field as working field
            vField = m_pointSet.getSelectedVectorField();
            if (vField == null) {
                PsDebug.warning("No vector field selected.");
                break;
            }
            // Check type of vector field: 0 means vertex based
            if (vField.getBasedOn() == 0) {
                numV = m_pointSet.getNumVertices();
                for (int v = 0; v < numV; v++)
                    PuVectorGeom.projectOntoPlane(vField.getVector(v),
                            m_pointSet.getVertexNormal(v));
            } else if (m_pointSet instanceof PgElementSet) {
                PgElementSet element = (PgElementSet) m_pointSet;
                numV = element.getNumElements();
                for (int v = 0; v < numV; v++)
                    PuVectorGeom.projectOntoPlane(vField.getVector(v),
                            element.getElementNormal(v));
            }
            m_pointSet.update(m_pointSet);
            break;
        case MTHD_HSB:
            pwAdjustHSB = new PwAdjustColors();
            // Mode 1 is paired with the HSB label here, and mode 0 with the RGB label below.
            pwAdjustHSB.setMode(1);
            pwAdjustHSB.setGeometry(m_pointSet);
            pwAdjustHSB.setDisplay(currDisp);
            PsDialog dialog2 = new PjWorkshop_Dialog(false);
            dialog2.setParent(pwAdjustHSB);
            dialog2.update(pwAdjustHSB);
            dialog2.setVisible(true);
            break;
        case MTHD_RGB:
            pwAdjustRGB = new PwAdjustColors();
            pwAdjustRGB.setMode(0);
            pwAdjustRGB.setGeometry(m_pointSet);
            pwAdjustRGB.setDisplay(currDisp);
            PsDialog dialog3 = new PjWorkshop_Dialog(false);
            dialog3.setParent(pwAdjustRGB);
            dialog3.update(pwAdjustRGB);
            dialog3.setVisible(true);
            break;
        case MTHD_MAKE_SPHERE:
            PgVertexSphere sphere = new PgVertexSphere();
            sphere.setName("Spheres of " + m_pointSet.getName());
            sphere.setPointSet(m_pointSet);
            // Without a display the sphere geometry is still created but never added or selected.
            if (currDisp != null) {
                currDisp.addGeometry(sphere);
                currDisp.update(currDisp);
                currDisp.selectGeometry(sphere);
            }
            if (getViewer() != null)
                getViewer().showPanel(17);
            break;
        case MTHD_PROJECT:
            pwProject = new PwProjection();
            pwProject.setGeometry(m_pointSet);
            pwProject.setDisplay(currDisp);
            PsDialog dialog4 = new PjWorkshop_Dialog(false);
            dialog4.setParent(pwProject);
            dialog4.update(pwProject);
            dialog4.setVisible(true);
            break;
        case MTHD_INTERPOLATE_VECTOR_FIELDS:
            PwInterpolateVectorFields ivf = new PwInterpolateVectorFields();
            ivf.setGeometry(m_pointSet);
            PsDialog dialog5 = new PjWorkshop_Dialog(false);
            dialog5.setParent(ivf);
            dialog5.update(ivf);
            dialog5.setVisible(true);
            break;
        // -1 means the label is not in this menu's list. Returning false lets a subclass look it
        // up in its own list.
        case -1:
            return false;
        default:
            PsDebug.warning("method string = " + aMethod
                    + " does not match a constant");
            return false;
        }
        return true;
    }
}
