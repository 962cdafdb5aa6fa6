/*
 * Reshapes a mesh by scaling each element's coordinate gradients along the x, y and z axes, then
 * has the input geometry rebuild vertex positions from the scaled gradients. A measure chosen per
 * element decides how strongly each element follows the requested per-axis size factors. Data
 * passes through a chain of stages: currentMeasureValues, then effectiveMeasureValues,
 * effectiveImpacts, effectiveScalings and effectiveGradients, and finally retarget. Each stage
 * returns arrays indexed by direction and then by element. update(this) colours the output
 * elements from one stage and one direction. Each setter checks its argument, recolours when the
 * shown stage depends on it, and retargets when autoRetarget is set.
 */
package jalreTro.retargeting;

import jalreTro.util.PuArrays;
import jalreTro.util.PuUtil;

import java.awt.Color;
import java.util.Arrays;

import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

public class RmGlobalDirectionsIntrinsic extends RetargetingModule {

    private static final long serialVersionUID = 1L;


    // Constants regarding some fields

    public static final int MEASURE_SHAPE_OPERATOR = 1;
    /**
     * The four MEASURE constants are the only values setMeasure accepts, and currentMeasureValues
     * switches on them.
     */
    public static final int MEASURE_MEAN = 2;
    public static final int MEASURE_UNIFORM0 = 5;
    public static final int MEASURE_UNIFORM05 = 6;

    /**
     * These five values are the only ones setEColor accepts; each picks the stage that update uses
     * to colour elements.
     */
    public static final int ECOLOR_NONE = 0;
    public static final int ECOLOR_MEASURE = 1;
    public static final int ECOLOR_EFFECTIVE = 4;
    public static final int ECOLOR_IMPACT = 7;
    public static final int ECOLOR_SCALING = 10;

    /**
     * This is the upper limit setSizeFactor accepts, the top of the adaptive-power range in
     * effectiveScalings, and the top of the colour scale for ECOLOR_SCALING.
     */
    protected static final double sizeFactorMax = 3;

    // Parameter fields

    protected int measure;

    /**
     * When set, each direction's measure value is blended toward 1 according to the element's
     * projection length onto that axis.
     */
    protected boolean respectOrientation;
    protected boolean iterative;
    protected boolean sizeAdaptive;

    /**
     * Holds the requested scale per axis, x, y and z. It is reset to ones whenever the dock
     * supplies a different input geometry, and it is temporarily changed while retarget runs
     * iteratively.
     */
    protected double[] sizeFactors;

    /**
     * Kept within 0 to 1. At 0, every impact is 1, so every element scales by the full size
     * factor; at 1, the measure fully decides the impact.
     */
    protected double measureImpact;

    /**
     * Exponent applied to every non-user measure value. It must be non-negative, and 0 turns every
     * such value into 1.
     */
    protected double distExponent;
    /**
     * Lower threshold passed to cutAtLowerThreshold. Its setter rejects only values above 0.4.
     */
    protected double distLowerBound;
    protected boolean lowerToZero;
    /**
     * Upper bound passed to adjustOutliers. Its setter rejects only values below 0.6.
     */
    protected double distUpperBound;

    protected int eColor;
    /**
     * Selects which of the three direction rows of the chosen stage gets coloured; it must be 0 to
     * 2.
     */
    protected int directionForEColor;

    /**
     * When set, important elements are painted yellow over whatever colouring eColor chose.
     */
    protected boolean showImportant;

    @Override
    public void init() {
        super.init();
        setName("RM Global Directions Intrinsic");

        measure = MEASURE_SHAPE_OPERATOR;

        eColor = ECOLOR_EFFECTIVE;
        directionForEColor = 0;

        showImportant = true;

        respectOrientation = true;
        iterative = true;
        sizeAdaptive = true;

        sizeFactors = new double[] { 1, 1, 1 };

        measureImpact = 1;

        distExponent = 1;
        distLowerBound = 0.05;
        lowerToZero = true;
        distUpperBound = 0.9;

        // The info panel may not exist yet when init runs, so it is only refreshed if present.
        if (getInfoPanel() != null)
            getInfoPanel().init();
    }

    /**
     * Enabling only recolours the output; it does not retarget.
     */
    @Override
    protected void enable() {
        update(this);
    }

    @Override
    protected void disable() {
        // Disabling hides the element colours but leaves the output vertices as they are.
        outputGeometry.showElementColors(false);
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public boolean update(Object source) {
        // The check runs before super.update, so inputGeometry still holds the old geometry. Size
        // factors are reset only when the dock now offers a different one.
        if (source == dock) {
            if (inputGeometry != dock.getInputGeometry()) {
                sizeFactors = new double[] { 1, 1, 1 };
                getInfoPanel().update(this);
            }
            return super.update(source);
        }
        if (source == this) {

            // When disabled, no colouring is done, but the call still reports success.
            if (enabled) {

                // Fill the element colors and show them if necessary.
                switch (eColor) {
                    case ECOLOR_NONE :
                        // The colours are filled with a fixed light blue but then hidden, unless
                        // showImportant turns display back on below.
                        Color defaultColor = new Color(150, 220, 255);
                        for (int e = 0; e < numElements; e++)
                            outputGeometry.setElementColor(e, defaultColor);
                        outputGeometry.showElementColors(false);
                        break;

                    case ECOLOR_MEASURE :
                        // Every case except ECOLOR_NONE recomputes its whole stage chain for all
                        // three directions and then colours only the row directionForEColor.
                        outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(currentMeasureValues()[directionForEColor], false));
                        outputGeometry.showElementColors(true);
                        break;

                    case ECOLOR_EFFECTIVE :
                        outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(effectiveMeasureValues()[directionForEColor], false));
                        outputGeometry.showElementColors(true);
                        break;

                    case ECOLOR_IMPACT :
                        outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(effectiveImpacts()[directionForEColor], false));
                        outputGeometry.showElementColors(true);
                        break;

                    case ECOLOR_SCALING :
                        // Scalings are positive and can exceed 1, so they are mapped with
                        // sizeFactorMax as the top of the scale rather than as normed values.
                        outputGeometry.setElementColors(PuArrays.colorsFromPosValues(effectiveScalings()[directionForEColor], sizeFactorMax));
                        outputGeometry.showElementColors(true);
                        break;

                    default :
                        // Reachable only if eColor is assigned without going through setEColor,
                        // which validates it.
                        throw new IllegalStateException();
                }

                // Some rendering options.
                if (showImportant) {
                    // Important elements are painted after the stage colours, so they overwrite
                    // them.
                    int[] importantElements = measureGeometry.importantElements();
                    Color importantColor = new Color(1f, 1f, 0f);
                    for (int e = 0; e < importantElements.length; e++)
                        outputGeometry.setElementColor(importantElements[e], importantColor);
                    // This forces colours visible even when eColor is ECOLOR_NONE.
                    outputGeometry.showElementColors(true);
                }

                // Finished, now update the output geometry.
                outputGeometry.update(outputGeometry);

            }

            return true;
        }
        // Updates from the output geometry, including the ones this class triggers itself, are
        // answered here and not forwarded to super.update.
        if (source == outputGeometry) {
            return true;
        }
        return super.update(source);
    }

    @Override
    public void retarget() {

        if (!autoRetarget)
            PsDebug.pushStatus("Retargeting. Please wait...");

        // First pass: the gradients are scaled with the current sizeFactors and the vertices are
        // rebuilt from them.
        PdVector[] vertices = inputGeometry.retarget(effectiveGradients());

        outputGeometry.setVertices(vertices);

        if (!autoRetarget)
            PsDebug.pushStatus("Retargeting finished.");

        if (iterative) {

            if (!autoRetarget)
                PsDebug.pushStatus("Iterative Retargeting started. Please wait...");

            // The backup keeps the requested factors as the target while sizeFactors itself is
            // adjusted inside the loop; both exits restore it.
            double[] sizeFactorsBackup = Arrays.copyOf(sizeFactors, 3);
            int i = 0;
            // At most 10 correction passes are run.
            for (; i < 10; i++) {
                PdVector[] currentBounds = outputGeometry.getAmbientBounds();
                // The bounds difference may be negative per axis, so it is made absolute in place
                // to get the output's extent.
                double[] currentDimensions = PdVector.subNew(currentBounds[0], currentBounds[1]).m_data;
                for (int j = 0; j < currentDimensions.length; j++)
                    currentDimensions[j] = Math.abs(currentDimensions[j]);
                double[] inputDimensions = inputGeometry.dimensions();
                double[] factors = new double[3];
                boolean finished = true;
                for (int d = 0; d < 3; d++) {
                    // Each factor is the size ratio actually achieved on that axis, compared with
                    // the input's dimensions.
                    factors[d] = Math.abs(currentDimensions[d] / inputDimensions[d]);
                    // Converged only if every axis is within 5 percent of its target. For example,
                    // a target of 2 against an achieved 1.9 gives 2/1.9 − 1 ≈ 0.053, so the loop
                    // continues.
                    if (Math.abs(sizeFactorsBackup[d] / factors[d] - 1) > 5e-2)
                        finished = false;
                }
                // Otherwise each factor is multiplied by the square root of target over achieved,
                // a damped correction. For example, a target of 2 with 1.6 achieved turns a factor
                // of 2 into 2·√1.25 ≈ 2.236.
                if (finished) {
                    sizeFactors = sizeFactorsBackup;
                    outputGeometry.update(outputGeometry);
                    if (!autoRetarget)
                        PsDebug.pushStatus("Iterative Retargeting finished after " + (i + 1) + " iteratrions.");
                    return;
                }
                // Scale sizeFactors for the next iteration.
                for (int d = 0; d < 3; d++)
                    sizeFactors[d] *= Math.pow(sizeFactorsBackup[d] / factors[d], 0.5);
                // Finally retarget to the new sizeFactors.
                vertices = inputGeometry.retarget(effectiveGradients());
                outputGeometry.setVertices(vertices);
            }
            // After 10 passes without converging, the requested factors are restored, but the last
            // rebuilt vertices stay in the output.
            sizeFactors = sizeFactorsBackup;
            if (!autoRetarget)
                PsDebug.warning("Iterative Retargeting was aborted after 10 iterations. Try to decrease the measure impact.");
        }

        // Reached only without iteration, or after the aborted loop.
        outputGeometry.update(outputGeometry);
    }

    /**
     * For each element, the three axis-direction scaling matrices are combined into one transform.
     * It is applied to the element's stacked gradient, and its rows become the three
     * per-coordinate vector fields handed to retarget.
     */
    protected PgVectorField[] effectiveGradients() {

        // Get the original coordinate gradients.
        PdMatrix[] stackedGradients = inputGeometry.stackedCoordinateGradients();

        // Prepare the resulting array, switch the view to a per-coordinate one.
        PgVectorField[] effectiveGradients = new PgVectorField[3];
        for (int i = 0; i < 3; i++) {
            effectiveGradients[i] = new PgVectorField(3, 1);
            effectiveGradients[i].setNumVectors(numElements);
        }

        // Compute the effective scaling factors.
        double[][] scalings = effectiveScalings();

        // Scale the original gradients.
        PdVector[] directions = PuUtil.euclideanBasis(3);
        for (int e = 0; e < numElements; e++) {

            // The transformation matrix for a vector field at an element.
            PdMatrix transform = new PdMatrix(3);
            // Starting from the identity means an element with scaling 1 on every axis keeps its
            // original gradient.
            transform.setDiagonal(1);

            // Scale the matrix in the three lattice directions
            for (int i = 0; i < 3; i++)
                transform.leftMult(PuUtil.scaleInDirectionMatrix(directions[i], scalings[i][e]));

            // Apply the transformation to the original gradient.
            transform.rightMult(stackedGradients[e]);

            // Split the stacked gradient into the three "per-coordinate" gradients.
            for (int i = 0; i < 3; i++)
                effectiveGradients[i].setVector(e, transform.getRow(i));
        }

        return effectiveGradients;
    }

    /**
     * Each scaling is 1 + (s − 1)·impact^p. For example, s = 2, an impact of 0.5 and p = 1 give
     * 1.5; an impact of 0 always gives 1, meaning no scaling.
     */
    protected double[][] effectiveScalings() {

        // Compute total measure impacts for the different lattice directions.
        double[][] effectiveImpacts = effectiveImpacts();

        // Prepare the effective scalings array.
        double[][] effectiveScalings = new double[3][numElements];

        // Compute the sizeAdaptiveFactors, that is, exponents for the total measure impacts.
        for (int i = 0; i < 3; i++) {
            double adaptivePower;
            if (sizeAdaptive) {
                // A factor below 0.33 or above sizeFactorMax takes the largest reduction, making p
                // equal 0.5 below. Iteration can push factors outside that range.
                if (sizeFactors[i] < 0.33 || sizeFactors[i] > sizeFactorMax)
                    adaptivePower = 1;
                else {
                    // t is the normalized distance of the factor from 1, toward 0.33 below or
                    // toward sizeFactorMax above.
                    if (sizeFactors[i] < 1)
                        adaptivePower = (1 - sizeFactors[i]) / (1 - 0.33);
                    else
                        adaptivePower = (sizeFactors[i] - 1) / (sizeFactorMax - 1);
                    adaptivePower = Math.pow(adaptivePower, 2);
                }
                // p = 1 − t²/2. For example, a factor of 2 gives t = 0.5 and p = 0.875, while a
                // factor of 1 keeps p = 1. For impacts between 0 and 1, a lower p raises them, so
                // scaling spreads more evenly.
                adaptivePower = 1 - adaptivePower / 2;
            } else
                adaptivePower = 1;
            // Compute the effective scalings by applying the above power to the impacts.
            for (int j = 0; j < numElements; j++) {
                effectiveScalings[i][j] = 1 + (sizeFactors[i] - 1) * Math.pow(effectiveImpacts[i][j], adaptivePower);
            }
        }

        return effectiveScalings;
    }

    /**
     * Each impact simplifies to 1 − measureImpact·value. For example, an impact of 0.5 and a value
     * of 0.8 give 0.6, so high measure values mean less scaling.
     */
    protected double[][] effectiveImpacts() {

        // Compute the effective measure values, that is, for the different lattice directions.
        double[][] effectiveMeasureValues = effectiveMeasureValues();

        // Prepare the effective impacts array.
        double[][] effectiveImpacts = new double[3][numElements];

        // Compute the actual (total) impact of the measures.
        for (int i = 0; i < 3; i++) {
            for (int e = 0; e < numElements; e++) {
                // An effective impact of 0 indicates that there will be no scaling.
                effectiveImpacts[i][e] = 1 - measureImpact + measureImpact * (1 - effectiveMeasureValues[i][e]);
            }
        }

        return effectiveImpacts;
    }

    /**
     * Copies, sanitizes, thresholds and shapes the raw measure values per direction. Elements that
     * have a user value bypass all of this.
     */
    protected double[][] effectiveMeasureValues() {

        // Get the current (basic or uniform) measure values.
        double[][] values = currentMeasureValues();

        // Prepare the effective measure values array.
        double[][] effectiveMeasureValues = new double[3][];

        // Get the projection lengths onto the standard basis, and the user values for individual elements.
        double[][] projectedLength = measureGeometry.stdBasisProjectionLengths();
        // A negative user value means the element has none.
        double[] userValues = measureGeometry.userValues();

        // Compute the actual measure values, that is, for the different lattice directions.
        for (int i = 0; i < 3; i++) {
            // Do a sanitized copy of the measure data.
            effectiveMeasureValues[i] = Arrays.copyOf(values[i], numElements);
            // Uniform measures skip outlier adjustment, normalization and thresholding. The other
            // measures go through those three steps in that order.
            if (measure != MEASURE_UNIFORM0 && measure != MEASURE_UNIFORM05) {
                // Working on the copy matters because mean and uniform measures share one array
                // across all three rows, and the geometry's arrays are not touched.
                PuArrays.adjustOutliers(effectiveMeasureValues[i], 0, distUpperBound);
                PuArrays.normalize(effectiveMeasureValues[i], false);
                PuRetargeting.cutAtLowerThreshold(effectiveMeasureValues[i], distLowerBound, true, lowerToZero);
            }
            for (int e = 0; e < numElements; e++) {
                // Elements with a non-negative user value take that value instead of the measure value.
                if (userValues[e] < 0) {
                    effectiveMeasureValues[i][e] = Math.pow(effectiveMeasureValues[i][e], distExponent);
                    // The value is blended toward 1 by the projection length p, giving 1 − p +
                    // p·v. For example, p = 0.5 and v = 0.2 give 0.6; a projection of 0 yields 1,
                    // which gives zero impact at full measureImpact.
                    if (respectOrientation) {
                        double projectionImpact = Math.pow(projectedLength[i][e], 1);
                        effectiveMeasureValues[i][e] = 1 - projectionImpact + projectionImpact * effectiveMeasureValues[i][e];
                    }
                }
                else
                    effectiveMeasureValues[i][e] = userValues[e];
            }
        }

        return effectiveMeasureValues;
    }

    /**
     * Only the shape-operator measure differs per direction; mean and uniform measures put the
     * same array into all three rows.
     */
    protected double[][] currentMeasureValues() {
        // Prepare the output array.
        double[][] values = new double[3][];
        // Return the selected measure data.
        for (int i = 0; i < 3; i++)
            switch (measure) {
                case MEASURE_SHAPE_OPERATOR :
                    values[i] = measureGeometry.stdDirsShapeOpValues()[i];
                    break;
                case MEASURE_MEAN :
                    values[i] = measureGeometry.meanCurvatures();
                    break;
                case MEASURE_UNIFORM0 :
                    values[i] = measureGeometry.uniform0Values();
                    break;
                case MEASURE_UNIFORM05 :
                    values[i] = measureGeometry.uniform05Values();
                    break;
                default :
                    throw new IllegalStateException();
            }
        return values;
    }

    // Getters and Setters.

    public int getMeasure() {
        return measure;
    }

    /**
     * Always recolours, since every stage depends on the measure, then retargets if automatic
     * retargeting is on.
     */
    public void setMeasure(int measure) {
        switch (measure) {
            case MEASURE_SHAPE_OPERATOR :
            case MEASURE_MEAN :
            case MEASURE_UNIFORM0 :
            case MEASURE_UNIFORM05 :
                this.measure = measure;
                break;
            default :
                throw new IllegalArgumentException();
        }
        update(this);
        if (autoRetarget)
            retarget();
    }

    public double getSizeFactor(int number) {
        if (number > 2 || number < 0)
            throw new IllegalArgumentException();
        return sizeFactors[number];
    }

    /**
     * Recolours only for ECOLOR_SCALING, the one coloured stage that reads sizeFactors.
     */
    public void setSizeFactor(int number, double sizeFactor) {
        if (number > 2 || number < 0 || sizeFactor < 0 || sizeFactor > sizeFactorMax)
            throw new IllegalArgumentException();
        sizeFactors[number] = sizeFactor;
        if (eColor == ECOLOR_SCALING)
            update(this);
        if (autoRetarget)
            retarget();
    }

    public double getMeasureImpact() {
        return measureImpact;
    }

    public void setMeasureImpact(double measureImpact) {
        if (measureImpact < 0 || measureImpact > 1)
            throw new IllegalArgumentException();
        this.measureImpact = measureImpact;
        // Only the impact and scaling colourings use measureImpact, so only those are refreshed.
        if (eColor != ECOLOR_MEASURE && eColor != ECOLOR_NONE && eColor != ECOLOR_EFFECTIVE)
            update(this);
        if (autoRetarget)
            retarget();
    }

    public double getDistExponent() {
        return distExponent;
    }

    public void setDistExponent(double distExponent) {
        if (distExponent < 0)
            throw new IllegalArgumentException();
        this.distExponent = distExponent;
        // The raw measure colouring and the no-colour mode do not use this parameter, so they are
        // not refreshed.
        if (eColor != ECOLOR_MEASURE && eColor != ECOLOR_NONE)
            update(this);
        if (autoRetarget)
            retarget();
    }

    public double getDistLowerBound() {
        return distLowerBound;
    }

    public void setDistLowerBound(double distLowerBound) {
        // Only an upper limit is enforced; negative values are accepted.
        if (distLowerBound > 0.4)
            throw new IllegalArgumentException();
        this.distLowerBound = distLowerBound;
        if (eColor != ECOLOR_MEASURE && eColor != ECOLOR_NONE)
            update(this);
        if (autoRetarget)
            retarget();
    }

    public double getDistUpperBound() {
        return distUpperBound;
    }

    public void setDistUpperBound(double distUpperBound) {
        // Only a lower limit is enforced.
        if (distUpperBound < 0.6)
            throw new IllegalArgumentException();
        this.distUpperBound = distUpperBound;
        if (eColor != ECOLOR_MEASURE && eColor != ECOLOR_NONE)
            update(this);
        if (autoRetarget)
            retarget();
    }

    public int getEColor() {
        return eColor;
    }

    /**
     * Rejects unknown modes before storing them, which keeps the switch in update from reaching
     * its exception.
     */
    public void setEColor(int eColor) {
        switch (eColor) {
            case ECOLOR_NONE :
            case ECOLOR_MEASURE :
            case ECOLOR_EFFECTIVE :
            case ECOLOR_IMPACT :
            case ECOLOR_SCALING :
                this.eColor = eColor;
                update(this);
                break;
            default :
                throw new IllegalArgumentException();
        }
        update(this);
    }

    public boolean isRespectOrientation() {
        return respectOrientation;
    }

    public void setRespectOrientation(boolean respectOrientation) {
        this.respectOrientation = respectOrientation;
        update(this);
        if (autoRetarget)
            retarget();
    }

    public int getDirectionForEColor() {
        return directionForEColor;
    }

    /**
     * Changes only which row is coloured, so no retargeting follows.
     */
    public void setDirectionForEColor(int directionForEColor) {
        if (directionForEColor < 0 || directionForEColor > 2)
            throw new IllegalArgumentException();
        this.directionForEColor = directionForEColor;
        update(this);
    }

    public boolean isIterative() {
        return iterative;
    }

    /**
     * Affects only retarget, so no recolouring is done.
     */
    public void setIterative(boolean iterative) {
        this.iterative = iterative;
        if (autoRetarget)
            retarget();
    }

    public boolean isSizeAdaptive() {
        return sizeAdaptive;
    }

    /**
     * Only the scalings stage reads this flag, so only that colouring is refreshed.
     */
    public void setSizeAdaptive(boolean sizeAdaptive) {
        this.sizeAdaptive = sizeAdaptive;
        if (eColor == ECOLOR_SCALING)
            update(this);
        if (autoRetarget)
            retarget();
    }

    public boolean isShowImportant() {
        return showImportant;
    }

    /**
     * Purely visual, so it recolours without retargeting.
     */
    public void setShowImportant(boolean showImportant) {
        this.showImportant = showImportant;
        update(this);
    }

    public boolean isLowerToZero() {
        return lowerToZero;
    }

    /**
     * Passed to cutAtLowerThreshold, which feeds every stage except the raw measure, so all other
     * colourings are refreshed.
     */
    public void setLowerToZero(boolean lowerToZero) {
        this.lowerToZero = lowerToZero;
        if (eColor != ECOLOR_NONE && eColor != ECOLOR_MEASURE)
            update(this);
        if (autoRetarget)
            retarget();
    }

}
