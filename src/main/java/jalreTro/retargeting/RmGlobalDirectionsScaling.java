package jalreTro.retargeting;

import jalreTro.util.PuArrays;

import java.awt.Color;
import java.util.Arrays;

import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

/* Retargeting module that support different scaling for the width, height, and depth of the 
 * shape.
 * 
 *  Each vertex impact of the (smoothed) original curvature is divided into a components for each
 *  direction, and from these components the geometry is recomputed.
 *  
 *  Besides setting the global scaling factors for the three axes-direction, the user can also
 *  interactively select the vertices/measure feature to be followed.
 *  
 */
public class RmGlobalDirectionsScaling extends RetargetingModule {
	
	private static final long serialVersionUID = 1L;
	

	// --- internal constants: measures -----------------------------------------
	public static final int MEASURE_SHAPE_OPERATOR = 1;
	public static final int MEASURE_MEAN = 2;
	public static final int MEASURE_UNIFORM0 = 5;
	public static final int MEASURE_UNIFORM05 = 6;
	
	
	// --- internal constants: edges display mode -------------------------------
	public static final int ECOLOR_NONE = 0;
	public static final int ECOLOR_MEASURE = 1;
	public static final int ECOLOR_EFFECTIVE = 4;
	public static final int ECOLOR_IMPACT = 7;
	public static final int ECOLOR_SCALING = 10;
	
	
	// max. theoretically scaling factor
	protected static final double sizeFactorMax = 3.0;
	
	
	// --- internal parameters: measuring and adjusting curvature ---------------
		
	/* Measure chosen by the user: 1 = Shape Operator, 2 = Mean Curvature,
	 * 5 = uniform 0 values, 6 = uniform 0.5 values */
	protected int measure;
	
	/* Flag indicating if the retargeting procedure should respect the orientation 
	 * of the gradients in the surface (as the gradients should be orthogonal to 
	 * the normals) and avoid artifacts of over-thickening. */
	protected boolean respectOrientation;
	
	/* Flag indicating if the deformation is repeated with adjusted size factors
	 * until the dimensions of the deformed model match the required scalings:
	 * false = sizeFactors are used in one pass, 
	 * true = algorithm iterates until the dimensions of the deformed model 
	 * 		deviate less than 5% from the required ones */
	protected boolean iterative;
	
	/* Flag indicating if the deformation is adapted for large scalings values 
	 * in one axis and low ones in others. */
	protected boolean sizeAdaptive;
	
	/* Set of scaling factors to control the "size" of the model
	 * width, height, depth: (1,1,1) for same size as input. */
	protected double[] sizeFactors;

	/* Impact measure for global scalings. */
	protected double measureImpact;
	
	/* Power factor for normalized distribution of curvature; > 1 to enhance, 
	 * [0..1] to collapse to zero and preserve large values. */
	protected double distExponent;
	
	/* Shift for inverted on normalized distribution of curvature; 
	 * decrease to increase differences between values; increase to 
	 * neglect residual bumps. */
	protected double distLowerBound, distUpperBound;
	
	/* Flag indicating if the values below distLowerBound should be set to zero. */
	protected boolean lowerToZero;
	

	/* Flag indicating how the edges should be displayed:
	 * 0 = not highlighted; 1 = measure; 4 = effective measure; 
	 * 7 = impact per vertex; 10 = effective scaling */
	protected int eColor;
	protected int directionForEColor;
	protected boolean showImportant;
	
	// ========================================================================
	
	/* Initializes the parameters of current instance and its viewers. */
	public void init() {
		super.init();
		setName("RM Global Directions Scaling");
		
		this.measure = MEASURE_SHAPE_OPERATOR;
		this.eColor = ECOLOR_EFFECTIVE;
		this.showImportant = true;
		this.directionForEColor = 0;
		
		this.respectOrientation = true;
		this.iterative = true;
		this.sizeAdaptive = true;

		this.sizeFactors = new double[]{1, 1, 1};
		this.measureImpact = 1.0;
		this.distExponent = 1.0;
		this.distLowerBound = 0.05;
		this.lowerToZero = true;
		this.distUpperBound = 0.9;
		// The info panel may not exist yet when init runs.
		if (this.getInfoPanel() != null)
			this.getInfoPanel().init();
	}
	
	// ========================================================================
	
	/* Override the effects of measure module are displayed. */
	protected void enable() {
		update(this);
	}
	
	// ========================================================================
	
	/* Override the effects of measure module are no longer displayed. */
	protected void disable() {
		outputGeometry.showElementColors(false);
	}

	// =========================================================================
	
	@Override
	public int getType() {
		return 3;
	}
	
	// =========================================================================

	/* Updates module and indicates the variables that have to be updated. */
	public boolean update(Object source) {
		
		// source is the dock: another input for retargeting
		if (source == dock) {
						
			// selected new geometry: reset size factors
			if (this.inputGeometry != dock.getInputGeometry()) {
				// A different input geometry resets the factors to (1,1,1), so scalings chosen for
				// the previous shape are not applied to the new one.
				this.sizeFactors = new double[]{1, 1, 1};
				getInfoPanel().update(this);
			}
			
			return super.update(source);
		}
		
		else if (source == this) {
			if (this.enabled) {
			
				// re-colors
				switch (eColor) {
				case ECOLOR_NONE:
					// color for neutral surface (light blue)
					Color defaultColor = new Color(150, 220, 255);					
					// Colors are set even though they are hidden, so the neutral color shows if
					// element colors are switched on later.
					for (int e = 0; e < numElements; e++)
						outputGeometry.setElementColor(e, defaultColor);
					outputGeometry.showElementColors(false);
					break;
				case ECOLOR_MEASURE:
					outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(
							currentMeasureValues()[directionForEColor], false));
					outputGeometry.showElementColors(true);
					break;
				case ECOLOR_EFFECTIVE:
					outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(
							effectiveMeasureValues()[directionForEColor], false));
					outputGeometry.showElementColors(true);
					break;
				case ECOLOR_IMPACT:
					outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(
							effectiveImpacts()[directionForEColor], false));
					outputGeometry.showElementColors(true);
					break;
				case ECOLOR_SCALING:
					outputGeometry.setElementColors(PuArrays.colorsFromPosValues(
							effectiveScalings()[directionForEColor], sizeFactorMax));
					outputGeometry.showElementColors(true);
					break;
				default:
					// Not reached through setEColor, which accepts only the five modes above.
					throw new IllegalStateException();
				}
				
				// show important vertices
				if (showImportant) {
					// Painted after the mode coloring, so important elements always overwrite the
					// color chosen by eColor.
					int[] importantElements = measureGeometry.importantElements();
					Color importantColor = new Color(1.0f, 1.0f, 0.0f);
					for (int e = 0; e < importantElements.length; e++)
						outputGeometry.setElementColor(importantElements[e], importantColor);
					outputGeometry.showElementColors(true);;
				}
				outputGeometry.update(outputGeometry);

			}
			return true;
		}
			
		// ignore updates from output geometry
		if (source == outputGeometry)
			return true;
		
		// all other sources are handled by super update
		return super.update(source);
	}
	
	// =========================================================================
	
	/* Retargeting operation/modification. */
	public void retarget() {
		
		// Status messages are only pushed for manual retargeting, not for automatic runs after
		// each parameter change.
		if (! autoRetarget)
			PsDebug.pushStatus("Retargeting. Please wait...");
				
		// compute scaled geometry by matching the integral-gradient vector field
		// of the new scaled gradients
		PdVector[] vertices = inputGeometry.retarget(effectiveGradients());
		outputGeometry.setVertices(vertices);

		if (! autoRetarget)
			PsDebug.pushStatus("Retargeting finished.");
		
		
		// iterative adjustments of the size factors
		if (iterative) {
			if (! autoRetarget)
				PsDebug.pushStatus("Iterative Retargeting started. Please wait...");
			
			// The requested factors are kept here as targets while sizeFactors itself is rescaled
			// each pass; every exit from the loop writes them back, so callers see the requested
			// values while the output keeps the geometry made with the adjusted ones.
			double[] sizeFactorsBackup = Arrays.copyOf(sizeFactors, 3);
			// start at most 10 iterations
			for (int i = 0; i < 10; i++) {

				// compute dimensions of current output geometry
				PdVector[] currentBounds = outputGeometry.getAmbientBounds();
				// Absolute values per axis make the extents positive regardless of which bound
				// corner is subtracted from which.
				double[] currentDimensions = PdVector.subNew(
						currentBounds[0], currentBounds[1]).m_data;
				for (int j = 0; j < currentDimensions.length; j++)
					currentDimensions[j] = Math.abs(currentDimensions[j]);
				double[] inputDimensions = inputGeometry.dimensions();
				
				// calculate new size factors and check if they fulfill threshold (5%)
				double[] factors = new double[3];
				boolean finished = true;
				for (int d = 0; d < 3; d++) {
					factors[d] = Math.abs(currentDimensions[d] / inputDimensions[d]);
					// An axis passes when target/achieved is within 5% of 1, e.g. target 2 and
					// achieved 1.92 gives 1.042. All three axes must pass to stop.
					if (Math.abs((double)sizeFactorsBackup[d] / factors[d] - 1) > 0.05) {
						finished = false;
					}
				}
				
				// iterative adjustment of factors and output if dimensions are
				// different for about more than 5%
				if (! finished) {
					for (int d = 0; d < 3; d++) {
						// Each factor is corrected by target/achieved, e.g. target 2 with an
						// achieved 1.6 gives sizeFactors[d] *= 1.25, so 2 becomes 2.5. Factors set
						// here bypass the setter's [0, sizeFactorMax] check and can leave that
						// range.
						sizeFactors[d] *= sizeFactorsBackup[d] / factors[d];
					}

					// update output geometry
					vertices = inputGeometry.retarget(effectiveGradients());
					outputGeometry.setVertices(vertices);
				}
				// exit from iterations if size factors doesn't need to be adjusted any further
				else {
					// Output was already retargeted with the adjusted factors, so only the
					// requested factors are restored and the geometry refreshed.
					sizeFactors = sizeFactorsBackup;
					outputGeometry.update(outputGeometry);
					
					// debug output
					if (! autoRetarget)
						PsDebug.pushStatus("Iterative Retargeting finished after " + (i+1) + " iteratrions.");
					
					// Returns early because the output geometry was already updated in this
					// branch.
					return;
				}
				
			}
			// restore original values
			sizeFactors = sizeFactorsBackup;
			
			// The output keeps the geometry of the last adjusted pass even though the factors were
			// restored.
			if (! autoRetarget)
				PsDebug.warning("Iterative Retargeting was aborted after 10 iterations. "
						+ "Try to decrease the measure impact.");
		}
		
		outputGeometry.update(outputGeometry);
		
		return;
	}
	
	// ** methods for retargeting **************************************************************
	
	/* Calculate gradient field scaled according to size factors */
	protected PgVectorField[] effectiveGradients() {
		
		// obtain original gradient field
		PgVectorField[] effectiveGradients = new PgVectorField[3];
		for (int i = 0; i < 3; i++) {
			// The vectors are scaled in place below, so each field is cloned first rather than
			// taken directly from the input geometry.
			effectiveGradients[i] = (PgVectorField)inputGeometry.coordinateGradients()[i].clone();
		}
		
		// calculate scalings
		double[][] scalings = effectiveScalings();
		
		// scale gradients
		for (int e = 0; e < numElements; e++) {
			effectiveGradients[0].getVector(e).multScalar(scalings[0][e]); 
			effectiveGradients[1].getVector(e).multScalar(scalings[1][e]); 
			effectiveGradients[2].getVector(e).multScalar(scalings[2][e]);
		}
		
		return effectiveGradients;
	}
	
	/* Calculate gradient scalings based on measures */
	protected double[][] effectiveScalings() {
		
		// obtain impacts
		double[][] effectiveImpacts = effectiveImpacts();
		double[][] effectiveScalings = new double[3][numElements];
		
		// calculate effective scalings
		double adaptivePower;
		for (int i = 0; i < 3; i++) {
			
			// calculate effective impact power if size adaption is active
			if (sizeAdaptive) {
				// Factors outside [0.33, 3] keep adaptivePower 1, which the line below turns into
				// the lowest power 0.5. Inside the range, factor 1 gives power 1, factor 2 gives
				// (0.5)^2 = 0.25 and so 0.875, factor 0.5 gives (0.746)^2 = 0.56 and so 0.72,
				// factors 0.33 and 3 give 0.5.
				if ((sizeFactors[i] < 0.33) || (sizeFactors[i] > 3))
					adaptivePower = 1;
				else {
					if (sizeFactors[i] < 1)
						// transforms [0.33, 1] -> [1, 0]
						adaptivePower = (1 - sizeFactors[i]) / (1 - 0.33);
					else
						// transforms [1, 3] -> [0, 1]
						adaptivePower = (sizeFactors[i] - 1) / 2;
					// quadratic dependency on adaptivePower
					adaptivePower = Math.pow(adaptivePower, 2);
				}
				// modulate power to values from [0.5, 1]
				adaptivePower = 1 - (adaptivePower / 2);
			} else
				adaptivePower = 1;
			
			// apply adaptivePower to effectiveImpacts
			for (int e = 0; e < numElements; e++)
				effectiveScalings[i][e] = 1 + (sizeFactors[i] - 1) * Math.pow(effectiveImpacts[i][e], adaptivePower);
		}
		
		return effectiveScalings;
	}
	
	/* Calculate values of impacts at each vertex (and direction) based on effective measures */
	protected double[][] effectiveImpacts() {
		double[][] effectiveMeasureValues = effectiveMeasureValues();
		double[][] effectiveImpacts = new double[3][numElements];

		// calculate effective impacts
		for (int i = 0; i < 3; i++) {
			
			// apply measureImpact parameter to calculate impact
			for (int e = 0; e < numElements; e++) {
				// High measure values give low impact: with measureImpact 1 a value of 0.8 gives
				// 0.2, and with measureImpact 0 every impact is 1, which scales all elements
				// uniformly.
				effectiveImpacts[i][e] = (1 - measureImpact) + measureImpact * (1 - effectiveMeasureValues[i][e]);
			}
		}		
		
		return effectiveImpacts;
	}
	
	/* Calculate effective measures at each vertex (and direction). The measures are
	 * normalized to be on an interval between 0 and 1. This does also include the
	 * transitions between measured and user values and the respect of the gradients
	 * orientation. The mention of effective values stems from the differing character
	 * to the originally obtained measure values. The can further be used as impact 
	 * values.
	 */
	protected double[][] effectiveMeasureValues() {				
		double[][] values = currentMeasureValues();
		double[][] effectiveMeasureValues = new double[3][];
		
		// get stdBasis projection lengths in respect to respectOrientation parameter
		double[][] projectedLength = measureGeometry.stdBasisProjectionLengths();
		double[] userValues = measureGeometry.userValues();
		double projectionImpact;
		for (int i = 0; i < 3; i++) {
			// Copied so the in-place adjustments below never change the arrays returned by
			// measureGeometry.
			effectiveMeasureValues[i] = Arrays.copyOf(values[i], numElements);
			
			// normalization of values with exception for uniform measures
			if (! ((measure == MEASURE_UNIFORM0) || (measure == MEASURE_UNIFORM05))  ) {
				PuArrays.adjustOutliers(effectiveMeasureValues[i], 0, distUpperBound);
				PuArrays.normalize(effectiveMeasureValues[i], false);
				// The lower cut runs after normalizing, so distLowerBound is compared against
				// normalized values.
				PuRetargeting.cutAtLowerThreshold(effectiveMeasureValues[i], distLowerBound, true, lowerToZero);
			}
			
			// apply user selected values if given and respectOrientation
			for (int e = 0; e < numElements; e++) {
				
				//  negative userValues indicate running measure, others are selected userValues
				if (userValues[e] < 0) {
					effectiveMeasureValues[i][e] = Math.pow(effectiveMeasureValues[i][e], distExponent);
					if (respectOrientation) {
						projectionImpact = Math.pow(projectedLength[i][e], 1);
						// Blends towards 1 as the projection length falls: projectionImpact 0.3
						// and value 0.2 give 0.7 + 0.06 = 0.76. A projection length of 1 keeps the
						// measure value unchanged.
						effectiveMeasureValues[i][e] = (1 - projectionImpact) + projectionImpact * effectiveMeasureValues[i][e];
					}
				} else
					effectiveMeasureValues[i][e] = userValues[e];
			}
		}
		
		return effectiveMeasureValues;
	}
	
	/* Get current measure values and values for different directions as q 2D array.
	 * These are mostly raw values without adjustments or paramter dependencies. */
	protected double[][] currentMeasureValues() {
		double[][] values = new double[3][];
		for (int i = 0; i < 3; i++) {
			// Only the shape operator measure gives different values per direction; the other
			// measures fill all three directions from the same call.
			switch (measure) {
			case MEASURE_UNIFORM0:
				values[i] = measureGeometry.uniform0Values();
				break;
			case MEASURE_UNIFORM05:
				values[i] = measureGeometry.uniform05Values();
				break;
			case MEASURE_SHAPE_OPERATOR:
				values[i] = measureGeometry.stdDirsShapeOpValues()[i];
				break;
			case MEASURE_MEAN:
				values[i] = measureGeometry.meanCurvatures();
				break;
			default:
				throw new IllegalStateException();
		}}
		return values;
	}
	
	// =========================================================================

	// ** getter & setter methods **************************************************************
	
	/* Returns the measure used for the retargeting process:
	 * 1 = |Shape Operator|, 
	 * 2 = |Mean curvature|,
	 * 5 = uniform 0 values,
	 * 6 = uniform 0.5 values. */
	public int getMeasure() {
		return measure;
	}
	
	/* Sets measure to use for the retargeting process. */
	public void setMeasure(int measure) {
		switch (measure) {
			case MEASURE_SHAPE_OPERATOR:
			case MEASURE_MEAN:
			case MEASURE_UNIFORM0:
			case MEASURE_UNIFORM05:
				this.measure = measure;
				break;
			default:
				throw new IllegalArgumentException();
		}
		update(this);
		if (autoRetarget)
			retarget();
	}
	

	/* Returns the scaling factor of one of width, height, depth 
	 * (x, y, z axes = 0, 1, 2) of retargeted model. */
	public double getSizeFactor(int number) {
		if (number > 2 || number < 0)
			throw new IllegalArgumentException();
		else
			return sizeFactors[number];
	}

	/* Sets sizeFactors that control size, width, height, and depth of
	 * retargeted model. */
	public void setSizeFactor(int number, double sizeFactor) {
		// A factor of 0 is accepted; the upper limit sizeFactorMax also bounds the color range of
		// the scaling display.
		if ((number > 2) || (number < 0) 
				|| (sizeFactor < 0) || (sizeFactor > sizeFactorMax)) {
			throw new IllegalArgumentException();
		} else
			sizeFactors[number] = sizeFactor;
		
		// update colors if sizeFactor is shown
		if (eColor == ECOLOR_SCALING)
			update(this);
		if (autoRetarget)
			retarget();
	}	

	
	/* Returns the impact setting on uniformly scaling all dimensions. */
	public double getMeasureImpact() {
		return measureImpact;
	}
	
	/* Sets the impact interval, on which measures are redistributed to use them as 
	 * factors for scaling the surface. */
	public void setMeasureImpact(double measureImpact) {
		// measureImpact stays in [0, 1], which keeps impacts in [0, 1] when measure values are in
		// [0, 1].
		if ((measureImpact < 0) ||	(measureImpact > 1)) {
			throw new IllegalArgumentException();
		} else
			this.measureImpact = measureImpact;
		
		// only update if redistributed measures are shown
		if (! (eColor == ECOLOR_MEASURE || eColor == ECOLOR_NONE || eColor == ECOLOR_EFFECTIVE))
			update(this);
		if (autoRetarget)
			retarget();
	}
	
	
	/* Returns the exponent at which the normalized measure is taken to the power of and
	 * due to which the values stretch more or less strong. */
	public double getDistExponent() {
		return distExponent;
	}
	
	/* Sets (and error checks) the exponent at which the normalized measure is taken to 
	 * the power of and due to which the values stretch more or less strong. */
	public void setDistExponent(double distExponent) {
		if (distExponent < 0) {
			throw new IllegalArgumentException();
		} else
			this.distExponent = distExponent;
		
		// only update if redistributed measures are shown
		if (! (eColor == ECOLOR_MEASURE || eColor == ECOLOR_NONE))
			update(this);
		if (autoRetarget)
			retarget();
	}

	
	/* Returns the distLowerBound of distribution of measure interval, i.e. the lowest value
	 * that will still be recognized distinctively. */
	public double getDistLowerBound() {
		return distLowerBound;
	}
	
	/* Sets (and error checks) the distLowerBound, i.e. the lowest threshold that will still 
	 * be allowed to be raised for the processed measure values during the redistribution. */
	public void setDistLowerBound(double distLowerBound) {
		// With distUpperBound never below 0.6, this cap at 0.4 keeps the lower bound under the
		// upper one.
		if (distLowerBound > 0.4) {
			throw new IllegalArgumentException();
		} else
			this.distLowerBound = distLowerBound;
		
		// only update if redistributed measures are shown
		if (! (eColor == ECOLOR_MEASURE || eColor == ECOLOR_NONE))
			update(this);
		if (autoRetarget)
			retarget();
	}

	
	/* Returns the distUpperBound of the measure interval, i.e. the highest value that will
	 * still be recognized distinctively. */
	public double getDistUpperBound() {
		return distUpperBound;
	}
	
	/* Sets (and error checks) the distUpperBound, i.e. the highest threshold that will still 
	 * be allowed to be decreased for the processed measure values during the redistribution. */
	public void setDistUpperBound(double distUpperBound) {
		// With distLowerBound never above 0.4, this floor at 0.6 keeps the upper bound over the
		// lower one.
		if (distUpperBound < 0.6) {
			throw new IllegalArgumentException();
		} else
			this.distUpperBound = distUpperBound;
		
		// only update if redistributed measures are shown
		if (! (eColor == ECOLOR_MEASURE || eColor == ECOLOR_NONE))
			update(this);
		if (autoRetarget)
			retarget();
	}

	
	/* Returns the mode of color used for elements/edges of retargeted 
	 * model:
	 * 0 = not highlighted; 
	 * 1 = measure;
	 * 4 = effective measure (wrt user selected vertices, distributions and orientation); 
	 * 7 = impact per vertex; 
	 * 10 = effective scaling.
	 */
	public int getEColor() {
		return eColor;
	}
	
	/* Sets color for edges/elements of the retargeted model to following states:
	 * 0 = not highlighted (standard blue); 
	 * 1 = measure;
	 * 4 = effective measure (wrt user selected vertices, distributions and orientation); 
	 * 7 = impact per vertex; 
	 * 10 = effective scaling.
	 */
	public void setEColor(int eColor) {
		switch (eColor) {
		case ECOLOR_NONE:
		case ECOLOR_MEASURE:
		case ECOLOR_EFFECTIVE:
		case ECOLOR_IMPACT:
		case ECOLOR_SCALING:
			this.eColor = eColor;
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		// update twice: first to display effect of changed color mode, second to
		// have updated size factors or impacts per vertex
		update(this);
		update(this);
	}
	

	/* Returns, if the deformation is respecting gradients' orientation, i.e.
	 * whether the orientation of the original model should be kept; avoids 
	 * artifact of self overlapping geometries. */
	public boolean isRespectOrientation() {
		return respectOrientation;
	}

	/* Defines, if the deformation should respect original model orientation or not. */
	public void setRespectOrientation(boolean respectOrientation) {
		this.respectOrientation = respectOrientation;
		update(this);
		if (autoRetarget)
			retarget();
	}
	
	
	/* Returns 0, 1, or 2, indicating, which direction values will be taken
	 * for coloring the vertices / elements. */
	public int getDirectionForEColor() {
		return directionForEColor;
	}
	

	/* Sets which direction values are taken for coloring the vertices. */
	public void setDirectionForEColor(int directionForEColor) {
		if (directionForEColor < 0 || directionForEColor > 2)
			throw new IllegalArgumentException();
		this.directionForEColor = directionForEColor;
		update(this);
	}
	
	
	/* Returns true, if the setting is made for iteratively calculating a deformation, 
	 * adjusting the size factors until the dimensions of the model deviate less
	 * than 5% from the scalings input. */
	public boolean isIterative() {
		return iterative;
	}

	/* Defines the iterative adjustment of the size factors after the initial 
	 * deformation. */
	public void setIterative(boolean iterative) {
		this.iterative = iterative;
		if (autoRetarget)
			retarget();
	}

	
	/* Returns true, if the setting is made for adapting the deformation to large
	 * scalings values of the in one direction of the object and low ones in others. */
	public boolean isSizeAdaptive() {
		return sizeAdaptive;
	}

	/* Defines the adaptive adjustment of the deformation for large scalings
	 * values of the in one direction of the object and low ones in others. */
	public void setSizeAdaptive(boolean sizeAdaptive) {
		this.sizeAdaptive = sizeAdaptive;
		if (eColor == ECOLOR_SCALING)
			update(this);
		if (autoRetarget)
			retarget();
	}
	
	
	/* Returns true, if vertices/measure features chosen by user are displayed on the retargeted
	 * shape. */
	public boolean isShowImportant() {
		return showImportant;
	}

	/* Sets the mode to display or not the vertices/measure features chosen by 
	 * user on the deformed shape. */
	public void setShowImportant(boolean showImportant) {
		this.showImportant = showImportant;
		update(this);
	}
	
	
	/* Returns true, if the values below distLowerBounds should be set to zero. */
	public boolean isLowerToZero() {
		return lowerToZero;
	}

	/* Defines if the distribution should cut the low values below distLowerBound
	 * or preserve and clip them by increasing the bounds. */
	public void setLowerToZero(boolean lowerToZero) {
		this.lowerToZero = lowerToZero; 
		// only update if cut measures are shown
		if (! (eColor == ECOLOR_NONE || eColor == ECOLOR_MEASURE))
			update(this);
		if (autoRetarget)
			retarget();
	}
	
}
