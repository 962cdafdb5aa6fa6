package valdeTro.brushes;

import jalreTro.brushes.ElementTransform;

import jalreTro.util.PuGeometry;

import java.util.Vector;

import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Rotates the UV parameters around the hit point(s).
 *
 */
public class BrTextureRotate extends Brush {
    ////////////////////////////////////////////////////////////////////
    //////// Members
    ////////////////////////////////////////////////////////////////////

    /**
     * Rotation angle
     */
    protected double angle;

    /**
     * Passes different weights depending on how far the vertices are from the hit point
     */
    protected boolean fuzzyBrush;


    ////////////////////////////////////////////////////////////////////
    //////// Brush overrides
    ////////////////////////////////////////////////////////////////////

    /**
     * Constructor.
     */
    public BrTextureRotate() {
        // Initialize members
        setName("Brush Texture Rotate");
        setType(4);
        setEnabledTexture(true);

        // init() runs here only for this exact class. A subclass calls it from its own
        // constructor.
        if(getClass() == BrTextureRotate.class)
            init();
    }

    public void init() {
        super.init();

        angle = 0;
        fuzzyBrush = false;
    }

    /**
     * Does nothing.
     *
     * @param p pick event.
     */
    public void processPickEvent(PvPickEvent p) {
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

        // Convert the angle to radians
        double radians = (angle/180) * Math.PI;

        // Scale the rotation with how far the element is from the hit point, if the option is on.
        for (int e = 0; e < elements.getSize(); e++) {
            // angle is in degrees, so 90 gives π/2.
            double currentRadians;
            // distances is filled only when the element list is found around a center. Given a
            // list, it stays empty, so the fuzzy branch also needs a center element.
            if(fuzzyBrush && centerElement != -1) {
                double elementFactor = distances.getEntry(e)/radius;
                double customFactor = 1.0 - elementFactor;
                // Expand the interval from 0-1 to 0-4, limit the maximum to 1
                customFactor = Math.min(customFactor, 0.25);
                // Factor is 1 out to three quarters of the radius, then falls linearly to 0 at the
                // edge. At d/r 0.5, min(0.5, 0.25)*4 = 1. At d/r 0.9, it is 0.4.
                customFactor*=4.0;
                currentRadians = radians*customFactor;
            }
            else { // [Regular brush] Full effect everywhere.
                currentRadians = radians;
            }

            // Compute the rotation matrix
            PdMatrix currentTransform = new PdMatrix(2);
            double cos = Math.cos(currentRadians);
            double sin = Math.sin(currentRadians);
            // Counterclockwise 2D rotation [cos -sin; sin cos] applied to the element's UV.
            currentTransform.setDiagonal(cos);
            currentTransform.setEntry(0, 1, -sin);
            currentTransform.setEntry(1, 0, sin);

            transforms.addElement(new ElementTransform(elements.getEntry(e), currentTransform));
        }

        return transforms;
    }

    ////////////////////////////////////////////////////////////////////
    //////// BrTextureRotate methods
    ////////////////////////////////////////////////////////////////////

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public boolean isFuzzyBrush() {
        return fuzzyBrush;
    }

    public void setFuzzyBrush(boolean fuzzyBrush) {
        this.fuzzyBrush = fuzzyBrush;
    }
}
