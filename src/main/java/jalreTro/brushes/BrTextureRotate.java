package jalreTro.brushes;

import java.util.LinkedList;
import java.util.List;

import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Texture brush that rotates the texture of each affected element by a fixed angle, optionally
 * weakened towards the brush border.
 */
public class BrTextureRotate extends Brush {

    private static final long serialVersionUID = 1L;
    /////////////////////////////////////////////////////////////////////////////
    // instance variables
    /////////////////////////////////////////////////////////////////////////////
    /**
     * rotation angle
     */
    protected double angle;
    /**
     * Should a fuzzy-brush be used which lets the rotation-angle
     * decrease with the distance to the center of the brush.
     */
    protected boolean fuzzyBrush;

    /////////////////////////////////////////////////////////////////////////////
    // constructor
    /////////////////////////////////////////////////////////////////////////////
    public BrTextureRotate() {
    }

    /////////////////////////////////////////////////////////////////////////////
    // public methods
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Initialize.
     */
    public void init() {
        super.init();
        this.setName("Brush Texture Rotate");
        this.angle = 0.0;
        this.fuzzyBrush = false;
    }

    /**
     * Handle state changes
     */
    public boolean update(Object event) {
        // The brush's own update events return here without reaching Brush.update.
        if (event == this) return true;
        return super.update(event);
    }

    /////////////////////////////////////////////////////////////////////////////
    // package methods
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Enables the brush (if necessary).
     */
    protected void enable() {
    }
    /**
     * Disables the brush (if necessary).
     */
    protected void disable() {
    }
    /**
     * Get type of this brush
     */
    public int getType() {
        return 4;
    }
    /**
     * This brush operates on the texture
     */
    public boolean isTextureBrush() {
        return true;
    }

    /**
     * Rotate the textures around the connected elements in 'affected'.
     */
    public List computeTransforms(int selectedElement, double radius) {
        // Brush-centred form: the affected elements and their distances are found around
        // selectedElement.
        return computeTransforms(selectedElement, radius, null);
    }

    public List computeTransforms(PiVector affected) {
        // Explicit-element form: selectedElement -1 turns off the fuzzy falloff, so every element
        // gets the full angle and radius is not used.
        return computeTransforms(-1, -1d, affected);
    }
    protected List computeTransforms(int selectedElement, double radius,
                                     PiVector affected) {
        // Returns null, not an empty list, for an untextured geometry, so callers have to handle
        // null.
        if (!inputGeometry.isTextured())
            return null;

        List transformsList = new LinkedList();

        PdVector distances = new PdVector();
        if (affected == null)
            affected = inputGeometry.getElementsAround(
                    selectedElement, radius, distances);

        // compute transformations
        double angleInRad = angle / 180 * Math.PI;
        // The angle is stored in degrees and converted to radians, e.g. 90 gives PI/2.
        for (int i = 0; i < affected.getSize(); i++) {
            double relativAngle;
            if (fuzzyBrush && selectedElement != -1) {
                // The fuzzy weight stays 1 out to three quarters of the radius, then falls
                // linearly to 0 at the border: q=0.9 gives min(0.1, 0.25)*4 = 0.4. distances is
                // filled only by getElementsAround, i.e. when affected was null.
                double q = distances.getEntry(i) / radius;
                double w = 1 - q;
                w = Math.min(w, 0.25);
                w *= 4;
                relativAngle = w*angleInRad;
            } else
                relativAngle = angleInRad;

            // create texture transformation
            PdMatrix transform = new PdMatrix(2);
            double c = Math.cos(relativAngle);
            double s = Math.sin(relativAngle);
            // Rotation matrix [[c, -s], [s, c]] applied in texture coordinates.
            transform.setDiagonal(c);
            transform.setEntry(0, 1, -s);
            transform.setEntry(1, 0, s);
            transformsList.add(new ElementTransform(affected.getEntry(i),transform,false));
        }
        return transformsList;
    }

    /**
     * Has no effect.
     */
    public void processPickEvent(PvPickEvent pick) {
    }

    /////////////////////////////////////////////////////////////////////////////
    // getter and setter
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Get the rotation-angle
     */
    public double getAngle() {
        return angle;
    }
    /**
     * Set the rotation-angle
     */
    public void setAngle(double a) {
        angle = a;
    }
    /**
     * Should a fuzzy-brush be used which lets the rotation-angle
     * decrease with the distance to the center of the brush.
     */
    public boolean isFuzzyBrush() {
        return fuzzyBrush;
    }

    /**
     * Should a fuzzy-brush be used which lets the rotation-angle
     * decrease with the distance to the center of the brush.
     */
    public void setFuzzyBrush(boolean fuzzyBrush) {
        this.fuzzyBrush = fuzzyBrush;
    }

}
