/*
 * Scales the per-element coordinate gradients of the input geometry by factors derived from local
 * direction vectors and per-element measure values. It then lets the input geometry rebuild
 * vertices from the scaled gradients and writes them to the output geometry. Data moves through a
 * chain: currentDirections and currentMeasureValues feed effectiveMeasureValues, then
 * effectiveImpacts, effectiveScalings and effectiveGradients, which retarget consumes.
 * update(this) redraws direction arrows and element colors from the same chain. Most setters
 * validate and store a value, call update(this) when the active coloring depends on it, and call
 * retarget when autoRetarget is set.
 */
package jalreTro.retargeting;

import jalreTro.util.PuArrays;

import java.awt.Color;
import java.util.Arrays;

import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * Defines a single retargeting method/module in the retarget package. The
 * coordinate gradients are scaled per element, depending on local directions
 * and the measure values belonging to them.
 * 
 * The module offers a component mode and an inner product mode.
 */
public class RmLocalDirectionsScaling extends RetargetingModule {
  private static final long serialVersionUID = 1L;

  /**
   * mode selects how effectiveImpacts weighs each direction against the three coordinate axes: by
   * the absolute component of the direction (COMPONENTS) or by the absolute dot product with that
   * coordinate's gradient (INNERPROD).
   */
  public static final int MODE_COMPONENTS = 1;
  public static final int MODE_INNERPROD = 2;

  /**
   * A DIRECTIONS code picks a row of inputGeometry.pcDirections() in currentDirections: LPC takes
   * row 0 and SPC takes row 1.
   */
  public static final int DIRECTIONS_LPC = 2;
  public static final int DIRECTIONS_SPC = 3;

  /**
   * Measure codes are chosen per direction slot when usePCs is off. The two uniform codes skip
   * outlier adjustment, normalization and the lower cut in effectiveMeasureValues.
   */
  public static final int MEASURE_LPC = 3;
  public static final int MEASURE_SPC = 4;
  public static final int MEASURE_MEAN = 2;
  public static final int MEASURE_UNIFORM0 = 5;
  public static final int MEASURE_UNIFORM05 = 6;

  /**
   * Codes for the element coloring drawn by update(this). Values 3 and 4 have no case and
   * setEColor rejects them.
   */
  public static final int ECOLOR_NONE = 0;
  public static final int ECOLOR_MEASURE = 1;
  public static final int ECOLOR_EFFECTIVE = 2;
  public static final int ECOLOR_IMPACT_X = 5;
  public static final int ECOLOR_IMPACT_Y = 6;
  public static final int ECOLOR_IMPACT_Z = 7;
  public static final int ECOLOR_SCALING_X = 8;
  public static final int ECOLOR_SCALING_Y = 9;
  public static final int ECOLOR_SCALING_Z = 10;

  /**
   * Upper limit accepted by setSizeFactor, also used as the top of the color range for the X and Y
   * scaling views.
   */
  protected static final double sizeFactorMax = 5.0;
  /**
   * Fixes the length of directions, measures, directionsAreShowing and displayedFields;
   * numDirections is kept within 1 to this value.
   */
  protected static final int maxNumDirections = 2;

  protected int mode;
  protected boolean usePCs;
  /**
   * Number of direction slots actually used by the computation chain; while usePCs is on it is
   * forced to maxNumDirections.
   */
  protected int numDirections;
  protected int numDirectionsBackup; // if usePCs
  protected int[] directions;
  protected int[] measures;
  /**
   * Target scale for the gradients; each element gets 1 + (sizeFactor - 1) * impact, so sizeFactor
   * 2 with impact 0.25 gives 1.25.
   */
  protected double sizeFactor;
  /**
   * Blends impacts toward 1: 0 makes every impact 1, 1 uses one minus the raw impact unchanged.
   */
  protected double measureImpact;
  /**
   * Power applied to effective measure values of elements without a user value.
   */
  protected double distExponent;
  /**
   * Threshold handed to cutAtLowerThreshold, with lowerToZero as its last argument; the setter
   * rejects values above 0.4.
   */
  protected double distLowerBound;
  protected boolean lowerToZero;
  /**
   * Bound handed to adjustOutliers; the setter rejects values below 0.6.
   */
  protected double distUpperBound;
  protected int eColor;
  /**
   * Direction slot whose values the MEASURE and EFFECTIVE colorings show; update falls back to
   * slot 0 when it is not below numDirections.
   */
  protected int dirForEColors;
  protected boolean showImportant;
  // for displaying directions:
  protected boolean[] directionsAreShowing;
  protected PgVectorField[] displayedFields;

  @Override
  public void init() {
    super.init();
    setName("RM Local Directions Scaling");

    mode = MODE_COMPONENTS;
    usePCs = true;
    numDirections = maxNumDirections;
    numDirectionsBackup = numDirections;
    // Default pairing: slot 0 uses the larger principal direction with its curvature, slot 1 the
    // smaller one.
    directions = new int[] { DIRECTIONS_LPC, DIRECTIONS_SPC };
    measures = new int[] { MEASURE_LPC, MEASURE_SPC };
    eColor = ECOLOR_EFFECTIVE;
    dirForEColors = 0;
    showImportant = true;

    // Sized to the maximum so changing numDirections never needs reallocation.
    directionsAreShowing = new boolean[maxNumDirections];
    displayedFields = new PgVectorField[maxNumDirections];

    sizeFactor = 1.0;
    measureImpact = 1.0;
    distExponent = 1.0;
    distLowerBound = 0.05;
    lowerToZero = true;
    distUpperBound = 0.9;

    // The info panel may not exist yet during init; when it does, it is re-initialised to show
    // these defaults.
    if (getInfoPanel() != null) {
      getInfoPanel().init();
    }
  }

  @Override
  protected void enable() {
    // displayedMesh is already set up correctly (when the module was created
    // in canvas or when other stuff was updated). Now, color it:
    update(this);
  }

  @Override
  protected void disable() {
    // displayedMesh will become invisible. Nothing shall remain visible:
    outputGeometry.showElementColors(false);
    for (int i = 0; i < displayedFields.length; i++) {
      outputGeometry.removeVectorField(displayedFields[i]);
    }
  }

  @Override
  public int getType() {
    return 1;
  }

  @Override
  public boolean update(Object source) {
    // The check runs before super.update, so a newly docked input geometry resets sizeFactor to 1
    // and refreshes the panel.
    if (source == dock) {
      if (inputGeometry != dock.getInputGeometry()) {
        sizeFactor = 1.0;
        getInfoPanel().update(this);
      }

      return super.update(source);
    } else if (source == this) {
      // While disabled nothing is drawn, but the update still reports success.
      if (enabled) {
        // remove old stuff:
        for (int i = 0; i < displayedFields.length; i++) {
          outputGeometry.removeVectorField(displayedFields[i]);
        }
        PdVector[][] directions = currentDirections();
        // add new:
        for (int i = 0; i < numDirections; i++) {
          if (directionsAreShowing[i]) {
            displayedFields[i] = new PgVectorField(3, 1);
            displayedFields[i].setGeometry(outputGeometry);
            displayedFields[i].setVectors(directions[i]);

            displayedFields[i].setGlobalVectorLength(0.05
              * outputGeometry.getDiameter());
            displayedFields[i].setGlobalVectorSize(2.0);
            // Color runs from green for the first direction to red for the last; with two
            // directions i = 0 gives cValue 1 (green) and i = 1 gives 0 (red). A single direction
            // is special-cased to avoid dividing by zero.
            float cValue = (numDirections==1) ? 1f : ((float) (numDirections - 1.0f - i)) / ((float) (numDirections - 1.0f));
            displayedFields[i].setGlobalVectorColor(new Color(1f - cValue,
              cValue, 0f));
            displayedFields[i].showIndividualMaterial(true);
            outputGeometry.addVectorField(displayedFields[i]);
          }
        }
        outputGeometry.showVectorFields(true);

        // set the element colors (information-based for visualization):
        int dir = dirForEColors >= numDirections ? 0 : dirForEColors;
        switch (eColor) {
        case ECOLOR_NONE:
          // NONE stores a uniform color and hides element colors, though showImportant below can
          // show them again.
          Color defaultColor = new Color(150, 220, 255);
          for (int e = 0; e < numElements; e++) {
            outputGeometry.setElementColor(e, defaultColor);
          }
          outputGeometry.showElementColors(false);
          break;
        case ECOLOR_MEASURE:
          outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(
            currentMeasureValues()[dir], false));
          outputGeometry.showElementColors(true);
          break;
        case ECOLOR_EFFECTIVE:
          outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(
            effectiveMeasureValues()[dir], false));
          outputGeometry.showElementColors(true);
          break;
        case ECOLOR_IMPACT_X:
          outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(
            effectiveImpacts()[0], false));
          outputGeometry.showElementColors(true);
          break;
        case ECOLOR_IMPACT_Y:
          outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(
            effectiveImpacts()[1], false));
          outputGeometry.showElementColors(true);
          break;
        case ECOLOR_IMPACT_Z:
          outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(
            effectiveImpacts()[2], false));
          outputGeometry.showElementColors(true);
          break;
        case ECOLOR_SCALING_X:
          outputGeometry
            .setElementColors(PuArrays.colorsFromPosValues(effectiveScalings()[0], sizeFactorMax));
          outputGeometry.showElementColors(true);
          break;
        case ECOLOR_SCALING_Y:
          outputGeometry
            .setElementColors(PuArrays.colorsFromPosValues(effectiveScalings()[1], sizeFactorMax));
          outputGeometry.showElementColors(true);
          break;
        case ECOLOR_SCALING_Z:
          outputGeometry
            .setElementColors(PuArrays.colorsFromPosValues(effectiveScalings()[2], 5.0));
          outputGeometry.showElementColors(true);
          break;
        default:
          throw new IllegalStateException();
        }
        // Important elements are painted yellow after the chosen coloring, overriding it, and
        // colors are made visible even under ECOLOR_NONE.
        if (showImportant) {
          int[] importantElements = measureGeometry.importantElements();
          Color importantColor = new Color(1f, 1f, 0f);
          for (int e = 0; e < importantElements.length; e++) {
            outputGeometry.setElementColor(importantElements[e],
              importantColor);
          }
          outputGeometry.showElementColors(true);
        }
        // A single geometry update after arrows and colors are all set.
        outputGeometry.update(outputGeometry);
        return true;
      } else {
        // do nothing
        return true;
      }
    } else if (source == outputGeometry) {
      // Updates coming from the module's own output geometry are acknowledged without any work.
      return true;
    } else {
      return super.update(source);
    }
  }

  @Override
  public void retarget() {
    // Status messages appear only for manually triggered runs.
    if (!autoRetarget)
      PsDebug.pushStatus("Retargeting. Please wait...");

    // The input geometry rebuilds vertices from the three scaled gradient fields; the output
    // geometry takes them and is refreshed.
    PdVector[] vertices = inputGeometry.retarget(effectiveGradients());
    outputGeometry.setVertices(vertices);
    outputGeometry.update(outputGeometry);

    if (!autoRetarget)
      PsDebug.pushStatus("Retargeting finished.");
  }

  protected PgVectorField[] effectiveGradients() {
    // Each of the three coordinate gradient fields is cloned before its per-element vectors are
    // scaled; field i at element e is multiplied by scalings[i][e].
    PgVectorField[] effectiveGradients = new PgVectorField[3];
    for (int i = 0; i < 3; i++) {
      effectiveGradients[i] = (PgVectorField) inputGeometry
        .coordinateGradients()[i].clone();
    }
    double[][] scalings = effectiveScalings();
    for (int e = 0; e < numElements; e++) {
      effectiveGradients[0].getVector(e).multScalar(scalings[0][e]);
      effectiveGradients[1].getVector(e).multScalar(scalings[1][e]);
      effectiveGradients[2].getVector(e).multScalar(scalings[2][e]);
    }
    return effectiveGradients;
  }

  protected double[][] effectiveScalings() {
    double[][] effectiveImpacts = effectiveImpacts();
    double[][] effectiveScalings = new double[3][numElements];
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < numElements; j++) {
        // Impact 0 leaves the gradient unchanged (factor 1) and impact 1 gives the full
        // sizeFactor; sizeFactor 0.5 with impact 0.4 gives 1 - 0.5 * 0.4 = 0.8.
        effectiveScalings[i][j] = 1. + (sizeFactor - 1.)
          * effectiveImpacts[i][j];
      }
    }
    return effectiveScalings;
  }

  protected double[][] effectiveImpacts() {
    double[][] effectiveMeasureValues = effectiveMeasureValues();
    PdVector[][] currentDirections = currentDirections();
    double[][] effectiveImpacts = new double[3][numElements];
    switch (mode) {
    // Impact for axis d is the mean over directions of |direction component d| times the measure
    // value. Example: components 0.6 and 0.8 with measures 1 and 0.5 give (0.6 + 0.4) / 2 = 0.5.
    case MODE_COMPONENTS:
      for (int d = 0; d < 3; d++) {
        for (int e = 0; e < numElements; e++) {
          for (int i = 0; i < numDirections; i++) {
            double w = Math.abs(currentDirections[i][e].getEntry(d));
            effectiveImpacts[d][e] += w * effectiveMeasureValues[i][e];
          }
          effectiveImpacts[d][e] /= numDirections;
        }
      }
      // Normalization is skipped only when both slots hold the same uniform measure; both slots
      // are read regardless of numDirections or usePCs.
      if (!(measures[0] == MEASURE_UNIFORM0 && measures[1] == MEASURE_UNIFORM0 || measures[0] == MEASURE_UNIFORM05
        && measures[1] == MEASURE_UNIFORM05))
        PuArrays.normalize(effectiveImpacts, false);
      break;

    case MODE_INNERPROD:
      // Same averaging as above, but the weight is the absolute dot product of the direction with
      // the gradient of coordinate d at the element.
      PgVectorField[] gradients = inputGeometry.coordinateGradients();
      for (int d = 0; d < 3; d++) {
        for (int e = 0; e < numElements; e++) {
          for (int i = 0; i < numDirections; i++) {
            double w = Math.abs(currentDirections[i][e].dot(gradients[d]
              .getVector(e)));
            effectiveImpacts[d][e] += w * effectiveMeasureValues[i][e];
          }
          effectiveImpacts[d][e] /= numDirections;
        }
      }
      if (!(measures[0] == MEASURE_UNIFORM0 && measures[1] == MEASURE_UNIFORM0 || measures[0] == MEASURE_UNIFORM05
        && measures[1] == MEASURE_UNIFORM05))
        PuArrays.normalize(effectiveImpacts, false);
      break;
    default:
      throw new IllegalThreadStateException();
    }
    for (int i = 0; i < 3; i++) {
      for (int e = 0; e < numElements; e++) {
        // Raw impacts are inverted and blended, so high-measure elements end near 1 and keep their
        // size. With measureImpact 1, raw 0.8 becomes 0.2; with 0.5 it becomes 0.5 + 0.5 * 0.2 =
        // 0.6.
        effectiveImpacts[i][e] = 1.0 - measureImpact + measureImpact * (1.0 - effectiveImpacts[i][e]);
      }
    }
    return effectiveImpacts;
  }

  protected double[][] effectiveMeasureValues() {
    double[][] values = currentMeasureValues();
    // One row per used direction; rows are copies, so the adjustments below leave the measure
    // geometry's arrays untouched.
    double[][] effectiveMeasureValues = new double[numDirections][];
    if (!usePCs) {
      for (int i = 0; i < numDirections; i++) {
        effectiveMeasureValues[i] = Arrays.copyOf(values[i],
          numElements);
        // Non-uniform measures are clipped at distUpperBound, normalized and cut at
        // distLowerBound; uniform ones pass through as copied.
        if (measures[i] != MEASURE_UNIFORM0 && measures[i] != MEASURE_UNIFORM05) {
          PuArrays.adjustOutliers(effectiveMeasureValues[i], 0.0,
            distUpperBound);
          PuArrays.normalize(effectiveMeasureValues[i], false);
          PuRetargeting.cutAtLowerThreshold(effectiveMeasureValues[i], distLowerBound,
            true, lowerToZero);
        }
      }
    } else {
      // In PC mode both rows are copied and passed together to the two-dimensional overloads of
      // the same three steps.
      effectiveMeasureValues[0] = Arrays.copyOf(values[0],
        numElements);
      effectiveMeasureValues[1] = Arrays.copyOf(values[1],
        numElements);
      PuArrays.adjustOutliers(effectiveMeasureValues, 0.0, distUpperBound);
      PuArrays.normalize(effectiveMeasureValues, false);
      PuRetargeting.cutAtLowerThreshold(effectiveMeasureValues, distLowerBound,
        true, lowerToZero);
    }
    // include userValues:
    double[] userValues = measureGeometry.userValues();
    for (int i = 0; i < numDirections; i++) {
      for (int e = 0; e < numElements; e++) {
        if (userValues[e] < 0.) {
          // Example: distExponent 2 turns 0.5 into 0.25.
          effectiveMeasureValues[i][e] = Math.pow(effectiveMeasureValues[i][e], distExponent);
        } else {
          effectiveMeasureValues[i][e] = userValues[e];
        }
      }
    }
    return effectiveMeasureValues;
  }

  protected PdVector[][] currentDirections() {
    if (usePCs) {
      // PC mode returns the whole direction table, row 0 and row 1 matching the LPC and SPC slots.
      return inputGeometry.pcDirections();
    } else {
      PdVector[][] dirs = new PdVector[numDirections][];
      for (int i = 0; i < numDirections; i++) {
        switch (directions[i]) {
        case DIRECTIONS_LPC:
          dirs[i] = inputGeometry.pcDirections()[0];
          break;
        case DIRECTIONS_SPC:
          dirs[i] = inputGeometry.pcDirections()[1];
          break;
        default:
          throw new IllegalStateException();
        }
      }
      return dirs;
    }
  }

  protected double[][] currentMeasureValues() {
    if (usePCs) {
      // PC mode takes the PC measure table directly, ignoring the measures array.
      return measureGeometry.pcValues();
    } else {
      double[][] values = new double[numDirections][];
      for (int i = 0; i < numDirections; i++) {
        switch (measures[i]) {
        case MEASURE_LPC:
          values[i] = measureGeometry.largerPrincipalCurvatureValues();
          break;
        case MEASURE_SPC:
          values[i] = measureGeometry.smallerPrincipalCurvatureValues();
          break;
        case MEASURE_MEAN:
          values[i] = measureGeometry.meanCurvatures();
          break;
        case MEASURE_UNIFORM0:
          values[i] = measureGeometry.uniform0Values();
          break;
        case MEASURE_UNIFORM05:
          values[i] = measureGeometry.uniform05Values();
          break;
        default:
          throw new IllegalStateException();
        }
      }
      return values;
    }
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    // Only validated and stored; element colors are not redrawn here, only retargeting follows.
    switch (mode) {
    case MODE_COMPONENTS:
    case MODE_INNERPROD:
      this.mode = mode;
      if (autoRetarget) {
        retarget();
      }
      break;
    default:
      throw new IllegalArgumentException();
    }
  }

  public int getNumDirections() {
    return numDirections;
  }

  public void setNumDirections(int numDirections) {
    if (numDirections > maxNumDirections || numDirections < 1) {
      throw new IllegalArgumentException();
    } else if (usePCs) {
      numDirectionsBackup = numDirections;
    } else {
      this.numDirections = numDirections;
      update(this);
      if (autoRetarget)
        retarget();
    }
  }

  public int getDirections(int number) {
    if (number >= maxNumDirections) {
      throw new IllegalArgumentException();
    }
    return directions[number];
  }

  public void setDirections(int number, int directions) {
    if (number >= maxNumDirections) {
      throw new IllegalArgumentException();
    }
    switch (directions) {
    case DIRECTIONS_LPC:
    case DIRECTIONS_SPC:
      this.directions[number] = directions;
      update(this);
      if (autoRetarget) {
        retarget();
      }
      break;
    default:
      throw new IllegalArgumentException();
    }
  }

  public int getMeasure(int measureNumber) {
    if (measureNumber >= maxNumDirections) {
      throw new IllegalArgumentException();
    }
    return measures[measureNumber];
  }

  public void setMeasure(int measureNumber, int measure) {
    if (measureNumber >= maxNumDirections) {
      throw new IllegalArgumentException();
    }
    switch (measure) {
    case MEASURE_LPC:
    case MEASURE_SPC:
    case MEASURE_MEAN:
    case MEASURE_UNIFORM0:
    case MEASURE_UNIFORM05:
      measures[measureNumber] = measure;
      update(this);
      if (autoRetarget)
        retarget();
      break;
    default:
      throw new IllegalArgumentException();
    }
  }

  public double getSizeFactor() {
    return sizeFactor;
  }

  public void setSizeFactor(double sizeFactor) {
    if (sizeFactor < 0 || sizeFactor > sizeFactorMax) {
      throw new IllegalArgumentException();
    }
    this.sizeFactor = sizeFactor;
    // Only the scaling colorings depend on sizeFactor, so only they are redrawn.
    if (eColor == ECOLOR_SCALING_X || eColor == ECOLOR_SCALING_Y
      || eColor == ECOLOR_SCALING_Z) {
      update(this);
    }
    if (autoRetarget)
      retarget();
  }

  public double getMeasureImpact() {
    return measureImpact;
  }

  public void setMeasureImpact(double measureImpact) {
    if (measureImpact < 0.0 || measureImpact > 1.0) {
      throw new IllegalArgumentException();
    }
    this.measureImpact = measureImpact;
    // measureImpact enters after the effective values, so the measure and effective colorings need
    // no redraw.
    if (eColor != ECOLOR_MEASURE && eColor != ECOLOR_NONE
      && eColor != ECOLOR_EFFECTIVE)
      update(this);
    if (autoRetarget)
      retarget();
  }

  public double getDistExponent() {
    return distExponent;
  }

  public void setDistExponent(double distExponent) {
    if (distExponent < 0.) {
      throw new IllegalArgumentException();
    }
    this.distExponent = distExponent;
    // The exponent changes effective values and everything after them, so only the raw measure and
    // no-color views skip the redraw.
    if (eColor != ECOLOR_MEASURE && eColor != ECOLOR_NONE) {
      update(this);
    }
    if (autoRetarget)
      retarget();
  }

  public double getDistLowerBound() {
    return distLowerBound;
  }

  public void setDistLowerBound(double distLowerBound) {
    if (distLowerBound > 0.4) {
      throw new IllegalArgumentException();
    }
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
    if (distUpperBound < 0.6) {
      throw new IllegalArgumentException();
    }
    this.distUpperBound = distUpperBound;
    if (eColor != ECOLOR_MEASURE && eColor != ECOLOR_NONE)
      update(this);
    if (autoRetarget)
      retarget();
  }

  public int getEColor() {
    return eColor;
  }

  public void setEColor(int eColor) {
    switch (eColor) {
    case ECOLOR_NONE:
    case ECOLOR_MEASURE:
    case ECOLOR_EFFECTIVE:
    case ECOLOR_IMPACT_X:
    case ECOLOR_IMPACT_Y:
    case ECOLOR_IMPACT_Z:
    case ECOLOR_SCALING_X:
    case ECOLOR_SCALING_Y:
    case ECOLOR_SCALING_Z:
      this.eColor = eColor;
      update(this);
      update(this);
      break;
    default:
      throw new IllegalArgumentException();
    }
  }

  public int getDirForEColors() {
    return dirForEColors;
  }

  public void setDirForEColors(int dirForEColors) {
    if (dirForEColors >= maxNumDirections) {
      throw new IllegalArgumentException();
    }
    this.dirForEColors = dirForEColors;
    // Affects only the display, so no retargeting follows.
    update(this);
  }

  public boolean getDirectionsAreShowing(int number) {
    if (number >= maxNumDirections) {
      throw new IllegalArgumentException();
    }
    return directionsAreShowing[number];
  }

  public void setDirectionsAreShowing(int number, boolean directionsAreShowing) {
    if (number >= maxNumDirections) {
      throw new IllegalArgumentException();
    }
    this.directionsAreShowing[number] = directionsAreShowing;
    update(this);
  }

  public boolean isUsePCs() {
    return usePCs;
  }

  public void setUsePCs(boolean usePCs) {
    // Turning PCs on saves the current count and forces the maximum; turning them off restores it.
    // Example: count 1, on gives 2 with backup 1, off gives 1 again.
    if (usePCs) {
      numDirectionsBackup = numDirections;
      numDirections = maxNumDirections;
    } else {
      numDirections = numDirectionsBackup;
    }
    this.usePCs = usePCs;

    update(this);
    if (autoRetarget)
      retarget();
  }

  public boolean isShowImportant() {
    return showImportant;
  }

  public void setShowImportant(boolean showImportant) {
    this.showImportant = showImportant;
    update(this);
  }

  public boolean isLowerToZero() {
    return lowerToZero;
  }

  public void setLowerToZero(boolean lowerToZero) {
    this.lowerToZero = lowerToZero;
    // lowerToZero changes effective values, so every coloring except none and raw measure is
    // redrawn.
    if (eColor != ECOLOR_NONE && eColor != ECOLOR_MEASURE)
      update(this);
    if (autoRetarget)
      retarget();
  }
}
