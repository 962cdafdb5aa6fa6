/*
 * Computes, for a textured geometry, a 2x2 texture transform for each element near a selected
 * element, scaling its texture. computeTransforms gathers the affected elements and their
 * distances from the geometry, turns the stored factor into its reciprocal and optionally fades it
 * with distance. It then builds either an axis-aligned diagonal matrix or a scaling along a chosen
 * direction mapped into each element's texture plane. A DirectionPicker supplies the custom
 * direction: setDirection, enable, disable and processPickEvent keep it switched on only while the
 * custom direction is active, and update hands it fresh geometries when the dock changes.
 */
package jalreTro.brushes;

import jalreTro.util.PuUtil;

import java.util.LinkedList;
import java.util.List;

import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class BrTextureScale extends Brush {

    private static final long serialVersionUID = 1L;
    /////////////////////////////////////////////////////////////////////////////
    // instance variables
    /////////////////////////////////////////////////////////////////////////////

    // scaling directions
    public static final int DIRECTION_ALL = 7;
    /**
     * The values are not contiguous. The info panel maps its list positions to them through its
     * own table built from these constants, so adding a direction also needs a new entry there.
     */
    public static final int DIRECTION_TEXTURE_U = 0;
    public static final int DIRECTION_TEXTURE_V = 1;
    public static final int DIRECTION_FRAME1 = 8;
    public static final int DIRECTION_FRAME2 = 2;
    public static final int DIRECTION_X = 3;
    public static final int DIRECTION_Y = 4;
    public static final int DIRECTION_Z = 5;
    public static final int DIRECTION_CUSTOM = 6;
    /**
     * Scaling direction (DIRECTION_...)
     */
    protected int direction;

    /**
     * The scaling factor
     */
    protected double scaleFactor;

    /**
     * Should a fuzzy-brush be used which lets the scaling factor
     * decrease with the distance to the center of the brush.
     */
    protected boolean fuzzyBrush;

    /**
     * The direction-picker for a custom direction
     */
    protected DirectionPicker customDirPicker;

    /////////////////////////////////////////////////////////////////////////////
    // constructor
    /////////////////////////////////////////////////////////////////////////////
    public BrTextureScale() {
    }

    /////////////////////////////////////////////////////////////////////////////
    // public methods
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Initialize.
     */
    public void init() {
        super.init();
        this.setName("Brush Texture Scale");
        direction = DIRECTION_ALL;
        scaleFactor = 1.1;
        fuzzyBrush = false;
        // The picker is built from the geometries present at init time and is refreshed in update
        // when the dock sends an event.
        customDirPicker = new DirectionPicker(currentGeometry,inputGeometry);
        customDirPicker.setName("BrTexScale: Direction Picker");
    }

    /**
     * Handle state changes
     */
    public boolean update(Object event) {
        if (event == this) return true;
        if (event == dock) {
            super.update(event);
            // super.update runs first, so the picker receives whatever geometries the brush holds
            // after handling the dock event.
            customDirPicker.setGeometries(currentGeometry,inputGeometry);
            return true;
        }
        return super.update(event);
    }

    /////////////////////////////////////////////////////////////////////////////
    // package methods
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Enables the brush (if necessary).
     */
    protected void enable() {
        // Only the custom mode uses the picker, so enabling the brush leaves it off for every
        // other direction.
        if (direction == DIRECTION_CUSTOM)
            customDirPicker.setEnabled(true);
    }
    /**
     * Disables the brush (if necessary).
     */
    protected void disable() {
        customDirPicker.setEnabled(false);
    }

    /**
     * Get type of this brush
     */
    public int getType() {
        return 3;
    }

    /**
     * This brush operates on the texture
     */
    public boolean isTextureBrush() {
        return true;
    }

    /**
     * Scale the textures around the connected elements in 'affected'.
     */
    public List computeTransforms(int selectedElement, double radius) {
        return computeTransforms(selectedElement, radius, null);
    }

    public List computeTransforms(PiVector affected) {
        return computeTransforms(-1, -1d, affected);
    }
    
    protected List computeTransforms(int selectedElement, double radius,
                                     PiVector affected) {
        if (!inputGeometry.isTextured())
            return null;

        List transformsList = new LinkedList();

        PdVector distances = new PdVector();
        // Distances are filled only when the brush searches around selectedElement itself. With a
        // given element list they stay empty, which is why the fuzzy branch also requires
        // selectedElement != -1.
        if (affected == null)
            affected = inputGeometry.getElementsAround(
                    selectedElement, radius, distances);

        // compute transformations
        double actualFactor = 1/scaleFactor;
        // Each element uses the reciprocal of the stored factor; with the default 1.1, the
        // full-strength value is about 0.909.
        for (int i = 0; i < affected.getSize(); i++) {
            int element = affected.getEntry(i);
            double scaleFactor;
            // The fuzzy weight w is 4*min(1-q, 0.25), giving full strength up to three quarters of
            // the radius and a linear fade to none at the edge. At q = 0.9, w = 0.4 and the factor
            // is 0.6 + 0.4*0.909, about 0.964.
            if (fuzzyBrush && selectedElement != -1) {
                double q = distances.getEntry(i) / radius;
                double w = 1 - q;
                w = Math.min(w, 0.25);
                w *= 4;
                scaleFactor = 1 * (1 - w) + actualFactor * w;
            } else
                scaleFactor = actualFactor;

            PdMatrix transform = new PdMatrix(2);
            PdVector direction;
            switch (this.direction) {
                case DIRECTION_TEXTURE_U:
                    transform.setDiagonal(new PdVector(scaleFactor, 1));
                    break;
                case DIRECTION_TEXTURE_V:
                    transform.setDiagonal(new PdVector(1, scaleFactor));
                    break;
                case DIRECTION_ALL:
                    transform.setDiagonal(new PdVector(scaleFactor, scaleFactor));
                    break;

                // For the remaining directions, a 3D vector is chosen, mapped into the element's
                // texture plane and turned into a matrix that scales only along it. An unknown
                // direction value throws IllegalStateException.
                default:
                    switch (this.direction) {
                        case DIRECTION_FRAME1:
                            // Frame vectors are read per element, so this direction can differ
                            // from element to element, unlike X, Y, Z and the custom direction.
                            direction = (PdVector) inputGeometry.frames()[0].getVector(element).clone();
                            break;
                        case DIRECTION_FRAME2:
                            direction = (PdVector) inputGeometry.frames()[1].getVector(element).clone();
                            break;
                        case DIRECTION_X:
                            direction = new PdVector(1,0,0);
                            break;
                        case DIRECTION_Y:
                            direction = new PdVector(0,1,0);
                            break;
                        case DIRECTION_Z:
                            direction = new PdVector(0,0,1);
                            break;
                        case DIRECTION_CUSTOM:
                            direction = customDirPicker.getDirection();
                            break;
                        default:
                            throw new IllegalStateException();
                    }

                    direction = inputGeometry.textureDirFromGlobalDir(direction, element);
                    transform = PuUtil.scaleInDirectionMatrix(direction, scaleFactor);
            }
            transformsList.add(new ElementTransform(element,transform,false));
        }
        return transformsList;
    }

    /**
     * If the custom scale direction is enabled, pick direction.
     */
    public void processPickEvent(PvPickEvent pick) {
        // Any pick switches to the custom direction and asks the info panel to refresh, so its
        // list shows Custom before the pick is passed on to the picker.
        if (direction != DIRECTION_CUSTOM) {
            setDirection(DIRECTION_CUSTOM);
            getInfoPanel().update(this);
        }
        customDirPicker.processPickEvent(pick);
    }

    /////////////////////////////////////////////////////////////////////////////
    // getter and setter
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Get scaling direction (DIRECTION_...)
     */
    public int getDirection() {
        return direction;
    }
    /**
     * Set scaling direction (DIRECTION_...)
     * Enables the direction picker for DIRECTION_CUSTOM.
     */
    public void setDirection(int dir) {
        if (dir == DIRECTION_CUSTOM)
            customDirPicker.setEnabled(true);
        else
            customDirPicker.setEnabled(false);
        this.direction = dir;
    }

    /**
     * Get the scaling-factor
     */
    public double getScaleFactor() {
        return scaleFactor;
    }
    /**
     * Set the scaling-factor
     */
    public void setScaleFactor(double scaleFactor) {
        // Factors below 0.1 are rejected, which also keeps 1/scaleFactor finite in
        // computeTransforms.
        if (scaleFactor < 0.1)
            throw new IllegalArgumentException();
        this.scaleFactor = scaleFactor;
    }

    /**
     * Should a fuzzy-brush be used which lets the scaling-factor
     * decrease with the distance to the center of the brush.
     */
    public boolean isFuzzyBrush() {
        return fuzzyBrush;
    }

    /**
     * Should a fuzzy-brush be used which lets the scaling-factor
     * decrease with the distance to the center of the brush.
     */
    public void setFuzzyBrush(boolean fuzzyBrush) {
        this.fuzzyBrush = fuzzyBrush;
    }

}
