/*
 * Builds one 2x2 texture-space matrix per element in the brush area, composing a uniform scale, a
 * scale along the radial direction from the hit element and a scale along the tangent direction.
 * The radial and tangential factors vary with each element's distance from the hit element, using
 * a falloff curve chosen by vasaType. Setting inverse swaps each factor for its reciprocal, so the
 * effect is reversed. Only the center-and-radius entry point produces transforms.
 */
package valdeTro.brushes;

import jalreTro.brushes.ElementTransform;

import jalreTro.util.PuGeometry;
import jalreTro.util.PuUtil;

import java.util.Vector;

import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Scales the texture radially and tangentially around the hit element.
 */
public class BrTextureVasarely extends Brush {
    ////////////////////////////////////////////////////////////////////
    //////// Members
    ////////////////////////////////////////////////////////////////////

    protected int vasaType;

    /**
     * Scaling factor.
     */
    protected double scaleFactor;


    /**
     * Inverse
     */
    protected boolean inverse;


    ////////////////////////////////////////////////////////////////////
    //////// Brush overrides
    ////////////////////////////////////////////////////////////////////

    /**
     * Constructor.
     */
    public BrTextureVasarely() {
        // Initialize members
        setName("Brush Texture Vasarely");
        setType(7);
        setEnabledTexture(true);

        // init runs here only when this exact class is constructed, so a subclass constructor is
        // left to call it.
        if(getClass() == BrTextureVasarely.class)
            init();
    }

    public void init() {
        super.init();

        vasaType = 0;
        scaleFactor = 1.5;
        inverse = false;
    }

    public Vector computeTransforms(int centerElement, double radius) {
        return computeTransforms(centerElement, radius, null);
    }

    public Vector computeTransforms(PiVector elements) {
        // Gives no transforms for an explicit element list, because the computation needs a hit
        // element and per-element distances, which only the center-and-radius path supplies.
        return null;
    }

    protected Vector computeTransforms(int centerElement, double radius, PiVector elements) {
        if(!m_inputGeometry.isTextured()) {
            return null;
        }

        Vector transforms = new Vector();
        PdVector distances = new PdVector();

        if(elements == null) {
            PdVector[] centers = m_inputGeometry.baryCenters();
            elements = PuGeometry.getElementsAround(m_inputGeometry, centerElement, radius, centers, distances);
        }

        // Barycenters are fetched again here because the radial direction needs them even when an
        // element list was passed in.
        PdVector[] centers = m_inputGeometry.baryCenters();
        double globalScaling = this.scaleFactor;

        for (int e = 0; e < elements.getSize(); e++) {
            // Affect one element at a time!
            int currentElement = elements.getEntry(e);
            PdMatrix currentTransform = new PdMatrix(2);

            // Uniform scaling
            currentTransform = new PdMatrix(2);
            // With scaleFactor 1.5 and inverse off, the uniform part is 1/1.5, about 0.667.
            double scalingFactor = inverse ? globalScaling : 1/globalScaling;
            currentTransform.setDiagonal(scalingFactor);

            // This is 0 at the hit element and 0.5 at half the brush radius.
            double normalizedDistance = distances.getEntry(e)/radius;
            PdVector radialDirection = PdVector.subNew(centers[currentElement], centers[centerElement]);
            PdVector direction = radialDirection;
            direction = m_inputGeometry.textureDirFromGlobalDir(direction, currentElement);

            // Radial scaling, depending on the Vasarely type
            double factor;
            switch(vasaType) {
                case 0:
                    // Quadratic blend from 1 at the center down to 0.1 at the radius. For example,
                    // at d 0.5 the factor is 0.025 + 0.75 = 0.775, which becomes about 1.29 after
                    // the reciprocal below.
                    factor = 0.1*Math.pow(normalizedDistance, 2) + 1.0*(1-Math.pow(normalizedDistance, 2)); // Quadratic
                    break;
                case 1:
                    // Circular falloff, sqrt(1 - d^2), which reaches 0 at d 1.
                    factor =  Math.pow(1-Math.pow(normalizedDistance, 2), 0.5);
                    break;
                case 2:
                    // Blends from 1 at the center to 1/scaleFactor^2 at the radius along sqrt(d).
                    factor = 1/Math.pow(globalScaling,2)*Math.pow(normalizedDistance, 0.5) + 1.0*(1-Math.pow(normalizedDistance, 0.5)); // SqRt
                    break;
                default:
                    throw new IllegalStateException();
            }
            // The floor of 0.1 keeps the reciprocal finite. Without it, type 1 reaches 0 at the
            // radius and would give a divide by zero.
            factor = Math.max(factor, 0.1);
            factor = inverse ? (factor) : (1/factor);

            PdMatrix transform = PuUtil.scaleInDirectionMatrix(direction, factor);
            // leftMult puts the radial matrix to the left of the uniform scale, and the tangential
            // matrix below goes further left again.
            currentTransform.leftMult(transform);

            // Tangential scaling, perpendicular to the radial direction
            direction = PdVector.crossNew(m_outputGeometry.getElementNormal(currentElement), radialDirection);
            direction = m_inputGeometry.textureDirFromGlobalDir(direction, currentElement);
            // Linear blend from 1 at the center to 1/scaleFactor at the radius. With scaleFactor
            // 1.5 at d 0.5 it gives 0.833, which becomes 1.2 after the reciprocal.
            factor =  1/globalScaling*normalizedDistance + 1.0*(1-normalizedDistance); // Linear
            factor = inverse ? (factor) : (1/factor);

            transform = PuUtil.scaleInDirectionMatrix(direction, factor);
            currentTransform.leftMult(transform);


            transforms.addElement(new ElementTransform(currentElement, currentTransform));
        }
        return transforms;
    }


    /**
     * Does nothing.
     *
     * @param p pick event.
     */
    public void processPickEvent(PvPickEvent p) {

    }

    ////////////////////////////////////////////////////////////////////
    //////// TextureVasarelyBrush methods
    ////////////////////////////////////////////////////////////////////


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

        // The 0.1 floor bounds 1/globalScaling, which is used in every factor.
        this.scaleFactor = scaleFactor;
    }

    /**
     * Returns the inverse option.
     */
    public boolean isInverse() {
        return inverse;
    }

    /**
     * Sets the inverse option.
     */
    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    /**
     * Returns the Vasarely type.
     */
    public int getVasaType() {
        return vasaType;
    }

    /**
     * Sets the Vasarely type.
     */
    public void setVasaType(int vasaType) {
        // Any int is accepted here, but values other than 0, 1 and 2 make computeTransforms throw
        // IllegalStateException.
        this.vasaType = vasaType;
    }
}
