/*
 * Computes 2x2 texture transforms for each element near a selected element, scaling its texture in
 * a way that depends on both distance and direction. Each affected element first gets a uniform
 * base scaling from the stored factor. It then gets a scaling along the direction from the
 * selected element's barycentre to its own, shaped by one of three profiles chosen by vasaType.
 * Finally it gets a scaling along the perpendicular tangent direction that blends linearly with
 * distance. The inverse flag swaps each factor for its reciprocal.
 */
package jalreTro.brushes;

import jalreTro.util.PuUtil;

import java.util.LinkedList;
import java.util.List;

import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class BrTextureVasarely extends Brush {

    private static final long serialVersionUID = 1L;
    /////////////////////////////////////////////////////////////////////////////
    // instance variables
    /////////////////////////////////////////////////////////////////////////////
    protected int vasaType;
    /**
     * The scaling factor
     */
    protected double scaleFactor;
    /**
     * Should the effect be inverted?
     */
    protected boolean inverse;

    /////////////////////////////////////////////////////////////////////////////
    // constructor
    /////////////////////////////////////////////////////////////////////////////
    public BrTextureVasarely() {
    }

    /////////////////////////////////////////////////////////////////////////////
    // public methods
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Initialize.
     */
    public void init() {
        super.init();
        this.setName("Brush Texture Vasarely");
        this.vasaType = 0;
        this.scaleFactor = 1.5;
        this.inverse = false;
    }

    /**
     * Handle state changes
     */
    public boolean update(Object event) {
        if (event == this) return true;
        if (event == dock) {
            super.update(event);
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
        return 7;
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

    /**
     * With only an element list there is no selected element to measure from, and this entry point
     * returns null.
     */
    public List computeTransforms(PiVector affected) {
        // not possible.
        return null;
    }
    protected List computeTransforms(int selectedElement, double radius,
                                     PiVector affected) {
        if (!inputGeometry.isTextured())
            return null;

        List transformsList = new LinkedList();

        PdVector distances = new PdVector();
        // Distances come only from this search, and both the radial direction and q depend on
        // selectedElement, so the computation needs a real selected element and radius.
        if (affected == null)
            affected = inputGeometry.getElementsAround(
                    selectedElement, radius, distances);

        PdVector[] baryCenters = inputGeometry.baryCenters();

        // compute transformations
        double globalScaling = this.scaleFactor;
        for (int i = 0; i < affected.getSize(); i++) {
            int element = affected.getEntry(i);
            PdMatrix transform = new PdMatrix(2);
            // create texture transformation

            transform = new PdMatrix(2);

            // With the default factor 1.5 and inverse off, the base scaling is 1/1.5, about 0.667,
            // on both texture axes.
            double scaling = inverse ?
                    globalScaling : 1/globalScaling;
            transform.setDiagonal(scaling);
            // scale in distance-direction
            double q = distances.getEntry(i) / radius;
            PdVector v = PdVector.subNew(
                    baryCenters[element], baryCenters[selectedElement]);
            PdVector direction = v;
            direction = inputGeometry.textureDirFromGlobalDir(direction, element);
            double factor;
            // Radial profiles in q = distance/radius, before the reciprocal: type 0 gives 1 -
            // 0.9q², e.g. 0.775 at q = 0.5; type 1 gives sqrt(1 - q²), e.g. 0.866 at q = 0.5 and 0
            // at the edge; type 2 blends from 1 to 1/factor² along sqrt(q). Any other vasaType
            // throws IllegalStateException.
            switch (vasaType) {
                case 0:
                    factor = 0.1*Math.pow(q,2)      + (1-Math.pow(q,2)) * 1;
                    break;
                case 1:
                    factor = Math.pow(1-Math.pow(q,2),0.5);
                    break;
                case 2:
                    factor = (1/Math.pow(globalScaling,2))  * Math.pow(q,0.5) +
                            (1-Math.pow(q,0.5)) * 1;
                    break;
                default:
                    throw new IllegalStateException();
            }

            // The floor of 0.1 caps the reciprocal at 10, e.g. for type 1 at the edge of the
            // radius, where the raw factor reaches 0.
            factor = Math.max(factor,0.1);
            factor = inverse ? factor : 1/factor;
            PdMatrix transform2 = PuUtil.scaleInDirectionMatrix(direction, factor);
            transform.leftMult(transform2);

            // scale perpendicular to distance-direction
            direction = PdVector.crossNew(
                    currentGeometry.getElementNormal(element), v);
            // The cross product of the element normal and the radial vector is perpendicular to
            // both, giving the tangent direction across the radial one.
            direction = inputGeometry.textureDirFromGlobalDir(direction, element);
            // The perpendicular factor goes linearly from 1 at the centre to 1/factor at the edge;
            // at q = 0.5 with a factor of 1.5 it is about 0.833, inverted to 1.2 unless inverse is
            // set.
            factor = (1/globalScaling) * q  + (1-q) * 1;
            factor = inverse ? factor : 1/factor;
            transform2 = PuUtil.scaleInDirectionMatrix(direction, factor);
            transform.leftMult(transform2);

            transformsList.add(new ElementTransform(element,transform,false));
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
     * Get the scaling-factor
     */
    public double getScaleFactor() {
        return scaleFactor;
    }
    /**
     * Set the scaling-factor
     */
    public void setScaleFactor(double scaleFactor) {
        // Values under 0.1 are rejected, keeping 1/globalScaling finite.
        if (scaleFactor < 0.1)
            throw new IllegalArgumentException();
        this.scaleFactor = scaleFactor;
    }
    /**
     * Should the effect be inverted?
     */
    public boolean isInverse() {
        return inverse;
    }

    /**
     * Should the effect be inverted?
     */
    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    /**
     * Get the effect-type
     */
    public int getVasaType() {
        return vasaType;
    }

    /**
     * Set the effect-type
     */
    public void setVasaType(int vasaType) {
        this.vasaType = vasaType;
    }

}
