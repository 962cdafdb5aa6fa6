package valdeTro.brushes;

import jalreTro.brushes.ElementTransform;

import valdeTro.PjBrushes;
import jalreTro.util.PuGeometry;
import jalreTro.util.PuUtil;

import java.util.Vector;

import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Transformation in texture space, so that the Texture Coordinates are scaled by a factor in the hit face.
 * User chooses the scaling axis using a DirectionPicker, so the scaling is relative to that axis/direction.
 *
 */
public class BrTextureScale extends Brush {
    ////////////////////////////////////////////////////////////////////
    //////// Constants
    ////////////////////////////////////////////////////////////////////

    /**
     * Available directions.
     */
    public final static int DIRECTION_TEXTURE_U = 0;
    /**
     * Values are not in declaration order and are compared only by name. setDirection accepts any
     * int, and a value not listed here makes computeTransforms throw IllegalStateException.
     */
    public final static int DIRECTION_TEXTURE_V = 1;
    public final static int DIRECTION_ALL = 7;
    public final static int DIRECTION_FRAME1 = 8;
    public final static int DIRECTION_FRAME2 = 2;
    public final static int DIRECTION_X = 3;
    public final static int DIRECTION_Y = 4;
    public final static int DIRECTION_Z = 5;
    public final static int DIRECTION_CUSTOM = 6;


    ////////////////////////////////////////////////////////////////////
    //////// Members
    ////////////////////////////////////////////////////////////////////

    /**
     * Set the scaling direction. Options are:
     * Axis: X, Y or Z;
     * Texture coordinate: U or V;
     * <p>
     * CUSTOM direction option uses the DirectionPicker in this brush.
     */
    protected int direction;

    /**
     * Scaling factor.
     */
    protected double scaleFactor;

    /**
     * Passes different weights depending on how far the vertices are from the hit point
     */
    protected boolean fuzzyBrush;

    /**
     * The DirectionPicker used to choose a custom direction.
     */
    protected DirectionPicker customDirPicker;

    ////////////////////////////////////////////////////////////////////
    //////// Brush overrides
    ////////////////////////////////////////////////////////////////////

    /**
     * Constructor.
     */
    public BrTextureScale() {
        // Initialize members
        setName("Brush Texture Scale");
        setType(3);
        setEnabledTexture(true);

        // Initialize the custom direction picker
        customDirPicker = new DirectionPicker();
        customDirPicker.setName("BrTextureScale: Direction Picker");

        // init() runs here only for this exact class. A subclass must call it itself.
        if(getClass() == BrTextureScale.class)
            init();
    }

    public void init() {
        super.init();

        direction = DIRECTION_ALL;
        scaleFactor = 1.1;
        fuzzyBrush = false;
    }

    /**
     * Gives the picker the geometries as they stand after super.setDock.
     */
    public boolean setDock(PjBrushes dock) {
        super.setDock(dock);

        // Set the geometries for the direction picker
        customDirPicker.setGeometries(m_outputGeometry, m_inputGeometry);

        return true;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The direction picker is enabled only when this brush is enabled, and if the CUSTOM direction was chosen.
        customDirPicker.setEnabled(enabled && direction == DIRECTION_CUSTOM);
    }

    public Vector computeTransforms(int centerElement, double radius) {
        return computeTransforms(centerElement, radius, null);
    }

    public Vector computeTransforms(PiVector elements) {
        return computeTransforms(-1, -1, elements);
    }

    protected Vector computeTransforms(int centerElement, double radius, PiVector elements) {
        // Untextured input yields null rather than an empty list.
        if(!m_inputGeometry.isTextured()) {
            return null;
        }

        Vector transforms = new Vector();
        PdVector distances = new PdVector();

        if(elements == null) {
            PdVector[] centers = m_inputGeometry.baryCenters();
            elements = PuGeometry.getElementsAround(m_inputGeometry, centerElement, radius, centers, distances);
        }

        // Compute the scaling factor
        double actualScaleFactor = 1.0/this.scaleFactor;

        // The stored factor is inverted before use, so 1.1 gives about 0.909 on the texture
        // coordinates. The 0.1 floor in setScaleFactor keeps this at most 10.
        for (int e = 0; e < elements.getSize(); e++) {
            // Affect one element at a time!
            int currentElement = elements.getEntry(e);


            double currentFactor;
            // distances is filled only when elements were found around a center. A given list
            // leaves it empty, so fuzzy scaling also needs a center element.
            if(fuzzyBrush && centerElement != -1) {
                // Fuzzy brush: blend towards no scaling with the distance from the hit point.
                double elementFactor = distances.getEntry(e)/radius;
                double customFactor = 1.0 - elementFactor;
                // Expand the interval from 0-1 to 0-4, limit the maximum to 1
                customFactor = Math.min(customFactor, 0.25);
                customFactor*=4.0;
                // Blends from full effect towards 1, which is no change. With scaleFactor 1.1 and
                // customFactor 0.4, 0.909*0.4 + 0.6 ≈ 0.964.
                currentFactor = actualScaleFactor*customFactor + 1.0*(1.0-customFactor);
            }
            else { // [Regular brush] Full effect everywhere.
                currentFactor = actualScaleFactor;
            }

            // Compute the scaling matrix
            PdMatrix currentTransform = new PdMatrix(2);

            // Set the transformation matrix, depending on the selected axis
            switch(direction) {
                case DIRECTION_TEXTURE_U:
                    // Set U parameter scaling
                    currentTransform.setDiagonal(new PdVector(currentFactor, 1.0));
                break;
                case DIRECTION_TEXTURE_V:
                    // Set V parameter scaling
                    currentTransform.setDiagonal(new PdVector(1.0, currentFactor));
                break;
                case DIRECTION_ALL:
                    // Scale both
                    currentTransform.setDiagonal(currentFactor);
                break;
                // All of the remaining direction options transform into some direction in space
                // and then perform a transformation scale relative to that direction.
                default:
                    PdVector currentDirection;
                    switch(direction) {
                        // The frame vector is copied, so the stored frame stays untouched whatever
                        // the conversion below does with its argument.
                        case DIRECTION_FRAME1:
                            // First frame vector of the element
                            currentDirection = (PdVector) m_inputGeometry.frames()[0].getVector(currentElement).clone();
                        break;
                        case DIRECTION_FRAME2:
                            // Second frame vector of the element
                            currentDirection = (PdVector) m_inputGeometry.frames()[1].getVector(currentElement).clone();
                        break;
                        case DIRECTION_X:
                            currentDirection = new PdVector(1, 0, 0);
                        break;
                        case DIRECTION_Y:
                            currentDirection = new PdVector(0, 1, 0);
                        break;
                        case DIRECTION_Z:
                            currentDirection = new PdVector(0, 0, 1);
                        break;
                        case DIRECTION_CUSTOM:
                            // Use the custom picked direction
                            currentDirection = customDirPicker.getDirection();
                        break;
                        default:
                            // Reached only for a direction value not listed in the constants.
                            throw new IllegalStateException();
                    }
                    // Compute the transform to the textureDirection
                    currentDirection = m_inputGeometry.textureDirFromGlobalDir(currentDirection, currentElement);
                    // The space direction was first turned into a UV direction for this element,
                    // because the matrix acts on texture coordinates.
                    currentTransform = PuUtil.scaleInDirectionMatrix(currentDirection, currentFactor);
                break;
            }
            transforms.addElement(new ElementTransform(currentElement, currentTransform));
        }
        return transforms;
    }

    /**
     * Switches to the custom direction and passes the event to the direction picker.
     *
     * @param p pick event.
     */
    public void processPickEvent(PvPickEvent p) {
        if(this.direction != DIRECTION_CUSTOM) {
            // Switches to CUSTOM before forwarding the event, so the picker is already enabled
            // when it gets it. The info panel is refreshed to show the new direction.
            setDirection(DIRECTION_CUSTOM);
            getInfoPanel().update(this);
        }
        customDirPicker.processPickEvent(p);
    }

    ////////////////////////////////////////////////////////////////////
    //////// TextureScaleBrush methods
    ////////////////////////////////////////////////////////////////////

    /**
     * Get the transformation direction.
     */
    public int getDirection() {
        return direction;
    }

    /**
     * Set the direction.
     */
    public void setDirection(int direction) {
        // Enable the direction picker only when the 'CUSTOM' option is selected.
        if(direction == DIRECTION_CUSTOM)
            customDirPicker.setEnabled(true);
        else
            customDirPicker.setEnabled(false);

        this.direction = direction;
    }

    /**
     * Returns the scale factor.
     */
    public double getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Sets the scale factor.
     */
    public void setScaleFactor(double scaleFactor) {
        // Must be at least 0.1.
        if(scaleFactor < 0.1)
            throw new IllegalArgumentException();

        this.scaleFactor = scaleFactor;
    }

    /**
     * Returns the fuzzy option of the brush.
     */
    public boolean isFuzzyBrush() {
        return fuzzyBrush;
    }

    /**
     * Sets the fuzzy option of the brush.
     */
    public void setFuzzyBrush(boolean fuzzyBrush) {
        this.fuzzyBrush = fuzzyBrush;
    }

}
