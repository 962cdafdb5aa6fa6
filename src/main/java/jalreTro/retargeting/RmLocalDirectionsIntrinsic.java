package jalreTro.retargeting;

import jalreTro.util.PuArrays;
import jalreTro.util.PuUtil;

import java.awt.Color;
import java.awt.geom.IllegalPathStateException;
import java.util.Arrays;

import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/** Retargeting module which retargets the coordinates independently using 
 * 	local intrinsic directions of the geometry. Each direction can be adjusted 
 * 	either locally using a special distortion measure or globally for all points,
 * 	again using a similar distortion measure. */

public class RmLocalDirectionsIntrinsic
	extends RetargetingModule
{
	private static final long serialVersionUID = 1L;
				
	/////////////////////////////////////////////////////////////////////
	// CONSTANTS
	
	/** Local basis is the first two principal curvature directions
	 * 	at each element, and their cross product. */
	public static final int BASIS_PC = 1;
	
	/* Directions. */
	
	/** Larger principal curvature direction. */
	public static final int DIRECTIONS_LPC = 2;	
	
	/** Smaller principal curvature direction. */
	public static final int DIRECTIONS_SPC = 3;
	
	/* Measures. */
	
	/** Measure from larger principal curvature values. */
	public static final int MEASURE_LPC = 3;	
	
	/** Measure from smaller principal curvature values. */
	public static final int MEASURE_SPC = 4;
	
	/** Measure from mean curvatures. */
	public static final int MEASURE_MEAN = 2;
	
	/** Measure from uniform0 values. */
	public static final int MEASURE_UNIFORM0 = 5;
	
	/** Measure from uniform05 values. */
	public static final int MEASURE_UNIFORM05 = 6;
		
	/** Switches off element colors of output geometry consistently. */
	public static final int ECOLOR_NONE = 0;
		
	/** Shows element colors of output geometry according to distortion measure
	 * 	values of the current direction. */
	public static final int ECOLOR_MEASURE = 1;
	
	/** Shows element colors of output geometry according to the final effective 
	 * 	distortion measure values (after normalization and possibly  
	 * 	thresholding). */
	public static final int ECOLOR_EFFECTIVE = 2;
	
	/** Shows element colors of output geometry according to the relative
	 * 	scaling impacts of the current direction. */
	public static final int ECOLOR_IMPACT = 3;
	
	/** Shows element colors of output geometry according to the
	 * 	local scaling values of the current direction. */
	public static final int ECOLOR_SCALING = 4;
	
	/** The maximal size factor. */
	protected static final double sizeFactorMax = 5.0;
	
	/** The maximal number of directions which should be used at the same time. */
	protected static final int maxNumDirections = 2;
	
	//////////////////////////////////////////////////////////////////////
	// OTHER FIELDS
	
	/** True if principal directions (PCs) should be used for retargeting. Else 
	 * 	the parameters 'directions' and 'measures' will be taken into account. */
	protected boolean usePCs;
	
	/** Type of local basis. See constants BASIS_XX. */
	protected int localBasis;
	
	/** The number of directions which currently should be used for retargeting. */
	protected int numDirections;
	
	/* This value is kept while switching between PCs and chosen directions. */
	protected int numDirectionsBackup;
	
	/** The specified directions. Stored as integer values, see constants DIRECTIONS_XX. */
	protected int[] directions;
	
	/** Distortion measures used. Stored as integer values, see constants MEASURE_XX. */
	protected int[] measures;
	
	/** True if local enlargement factor should adapt to the impact of the measure. */
	protected boolean sizeAdaptive;
	
	/** Magnitude of local enlargement. 0 results in pure field collapse. */
	protected double sizeFactor; 			
	
	/** Impact of a measure on the enlargements factor, 0..1.  */
	protected double measureImpact;

	/** Exponent in which measure values are taken, >= 0. */
	protected double distExponent; 		

	/** If normalized distortion values are smaller, they will be treated as if the given 
	 * 	local distortion would be 0. */
	protected double distLowerBound;
	
	/** If lower bound applies, then values smaller than that will be set to 0. */
	protected boolean lowerToZero;
	
	/** Distortion values for measures are normalized such that all are <= this value.
	 * 	One ore more singularity values will all get this value. */
	protected double distUpperBound; 		
	
	/** Element coloring, see constants ECOLOR_XX. */
	protected int eColor;				

	/** For which direction the effective distortion measure, relative distortion impact 
	 * 	or local scalings are displayed by colors. */
	protected int dirForEColors;
	
	/** Show important elements by coloring them. */
	protected boolean showImportant;			
	
	/** Which directions are shown by vector fields. */
	protected boolean[] directionsAreShowing;
	
	/** All vector fields currently displayed. */
	protected PgVectorField[] displayedFields;	
	
	/////////////////////////////////////////////////////////////////////
	// OPERATIONS
	
	/** Initialization. */
	@Override
	public void init() {
		super.init();		
		setName("RM Local Directions Intrinsic");
		
		usePCs = true;
		localBasis = BASIS_PC;
		// The defaults start in PC mode with two directions. The backup matches, so turning PCs
		// off keeps two.
		numDirections = 2;
		numDirectionsBackup = numDirections;
		directions = new int[] { DIRECTIONS_LPC, DIRECTIONS_SPC };
		measures = new int[] { MEASURE_LPC, MEASURE_SPC };
		eColor = ECOLOR_EFFECTIVE;
		dirForEColors = 0;
		showImportant = true;
		directionsAreShowing = new boolean[2];
		displayedFields = new PgVectorField[2];	
		
		sizeAdaptive = true;
		sizeFactor = 1.0;
		measureImpact = 1.0; 
		distExponent = 1.0; 
		// The default bounds lie inside the setter limits (lower at most 0.4, upper at least 0.6).
		distLowerBound = 0.05;
		lowerToZero = true;
		distUpperBound = 0.9;
		if (getInfoPanel()!=null)
			getInfoPanel().init();
	}
	
	/** This module has been activated. */
	@Override
	protected void enable() {
		update(this);
	}
	
	/** This module has been deactivated, so switch extra features off */
	@Override
	protected void disable() {
		// Disabling hides element colors and detaches every displayed direction field from the
		// output geometry.
		outputGeometry.showElementColors(false);
		for (int i=0; i<displayedFields.length; i++)
			outputGeometry.removeVectorField(displayedFields[i]);
	}
		
	/** Retargeting type of this module. */
	@Override
	public int getType() {
		return 2;
	}
	
////////////////////////////////////////////////////////////////////////////
// COMMUNICATION
	
	@Override
	public boolean update(Object source) {
		
		if (source==dock) {
			if (inputGeometry!=dock.getInputGeometry()) {
				// Dock changed, so default size factor will be used.
				sizeFactor = 1;
				// New input object. Available directions and measures might not be available.
				getInfoPanel().update(this);
			}
			return super.update(source);
		}		
		else if (source==this) {
			// A disabled module draws nothing but still reports the update as handled.
			if (enabled) {
				// Remove vector fields currently set.
				for (int i=0; i<displayedFields.length; i++)
					outputGeometry.removeVectorField(displayedFields[i]);
				// Create and set vector fields.
				PdVector[][] directions = currentDirections();
				for (int i=0; i<numDirections; i++) {
					if (directionsAreShowing[i]) {
						displayedFields[i] = new PgVectorField(3, 1);
						displayedFields[i].setGeometry(outputGeometry);
						displayedFields[i].setVectors(directions[i]);
						displayedFields[i].setGlobalVectorLength(0.05 * outputGeometry.getDiameter());
						displayedFields[i].setGlobalVectorSize(2);
						// Field colors spread from green for direction 0 to red for the last
						// direction. A single direction is shown green.
						float cValue = numDirections==1 ? 1 : (numDirections-1.0f-i)/(numDirections-1.0f);
						displayedFields[i].setGlobalVectorColor(new Color(1.0f-cValue, cValue, 0));
						displayedFields[i].showIndividualMaterial(true);
						outputGeometry.addVectorField(displayedFields[i]);								
					}					
				}
				outputGeometry.showVectorFields(true);
				
				// Create and set element colors.
				int dir = dirForEColors>=numDirections ? 0 : dirForEColors;
				switch (eColor) {
				case ECOLOR_NONE:
					// All element colors to backup default color.
					Color defaultColor = new Color(150, 220, 255);
					for (int e=0; e<numElements; e++)
						outputGeometry.setElementColor(e, defaultColor);
					outputGeometry.showElementColors(false);
					break;
					
				case ECOLOR_MEASURE:
					outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(
							/*data*/ 	currentMeasureValues()[dir], 
							/*white<0*/ false));					
					outputGeometry.showElementColors(true);
					break;
					
				case ECOLOR_EFFECTIVE:
					outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(
									/*data*/ 	effectiveMeasureValues()[dir], 
									/*white<0*/ false));					
					outputGeometry.showElementColors(true);
				
					break;
					
				case ECOLOR_IMPACT:
					outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(
									/*data*/ 	effectiveImpacts()[dir],
									/*white<0*/ false));					
					outputGeometry.showElementColors(true);
					break;
					
				
				case ECOLOR_SCALING:
					outputGeometry.setElementColors(PuArrays.colorsFromPosValues(
									/*data*/ effectiveScalings()[dir],
									/*max*/ sizeFactorMax));					
					outputGeometry.showElementColors(true);
					break;
									
				default: throw new IllegalStateException();					
				}
				
				// If important, overwrite element colors in a distinct color. 
				if (showImportant) {
					int[] importantElements = measureGeometry.importantElements();
					Color importantColor = new Color(1.0f, 1.0f, 0f);
					for (int e=0; e<importantElements.length; e++)
						outputGeometry.setElementColor(importantElements[e], importantColor);
					outputGeometry.showElementColors(true);
				}
					
				outputGeometry.update(outputGeometry);
				return true;
			}			
			return true;
		
		} else if (source == outputGeometry) {			
			// Updates coming from outputGeometry stop here and are not passed to super.update.
			return true;
			
		} else
			return super.update(source);
	}
		
	
////////////////////////////////////////////////////////////////////////////
// COMPUTATION

	/** Retarget the vertices of inputGeometry using the currently specified
	 * 	directions, measures and distortion operations. Results are put into outputGeometry. */
	@Override
	public void retarget() {
		// Status messages are pushed only for manual runs, so setters that retarget automatically
		// do not push them.
		if (!autoRetarget)
			PsDebug.pushStatus("Retargeting. Please wait...");
		
		// New vertex positions are obtained from the three modified per-element gradient fields.
		PdVector[] vertices = inputGeometry.retarget(effectiveGradients());
		
		outputGeometry.setVertices(vertices);
		outputGeometry.update(outputGeometry);
		
		if (!autoRetarget)
			PsDebug.pushStatus("Retargeting finished.");
	}
	
	/** Get the final local gradients used for retargeting. */
	protected PgVectorField[] effectiveGradients() {
		PdMatrix[] stackedGradients = inputGeometry.stackedCoordinateGradients();
		// There is one field per output coordinate, each holding one 3-vector per element.
		PgVectorField[] effectiveGradients = new PgVectorField[3];
		for (int i = 0; i<3; i++) {
			effectiveGradients[i] = new PgVectorField(3, 1);
			effectiveGradients[i].setNumVectors(numElements);
		}

		double[][] e_scalings = effectiveScalings();
		PdVector[][] currentDirections = currentDirections();
		
		for (int e=0; e<numElements; e++) {
			PdMatrix transform = new PdMatrix(3);
			transform.setDiagonal(1.0);
			
			for (int i=0; i<numDirections; i++) {
				// Scale along the current direction.
				PdVector direction = currentDirections[i][e];

				// Each direction's scaling matrix is multiplied onto the left of the product so
				// far, so direction 0 is applied first and the last direction last.
				transform.leftMult(PuUtil.scaleInDirectionMatrix(direction, e_scalings[i][e]));
			}
			// Apply the transform to the stacked coordinate gradients.
			transform.rightMult(stackedGradients[e]);
			
			for (int i = 0; i<3; i++) {
				effectiveGradients[i].setVector(e, transform.getRow(i));
			}
		}
		return effectiveGradients;
	}

	/** These values determine how much the gradients should be scaled, i.e. they are
	 * 	used in linear transformations of the gradients in main directions. The 
	 * 	directions are taken from currentDirections(). */
	protected double[][] effectiveScalings() {
		double[][] e_impacts = effectiveImpacts();
		double[][] e_scalings = new double[numDirections][numElements];
		double adaptivePower;
		if (sizeAdaptive) {
			if ((sizeFactor<0.33) || (sizeFactor>3.)) {
				adaptivePower = 1;
			} else {
				// With sizeAdaptive, the exponent on the impacts depends on how far sizeFactor is
				// from 1. The distance is divided by 1-0.33 below 1 and by 2 above 1, then squared.
				// Example: sizeFactor 2 gives (2-1)/2 = 0.5, squared 0.25, so adaptivePower
				// becomes 1 - 0.25/2 = 0.875 below.
				adaptivePower = sizeFactor<1 ? (1-sizeFactor)/(1-0.33) : (sizeFactor-1)/2;
				adaptivePower = Math.pow(adaptivePower, 2);
			}
			// The result lies between 0.5 and 1. sizeFactor 1 gives 1 and sizeFactor 3 gives 0.5.
			// Factors outside 0.33..3 also end at 0.5, because the branch above sets 1 before this
			// halving.
			adaptivePower = 1 - adaptivePower/2.;
		} else {
			adaptivePower = 1;
		}
		
		for (int i=0; i<numDirections; i++) {
			for (int e=0; e<numElements; e++) {
				// For impacts in 0..1, the scaling runs from 1 at impact 0 to sizeFactor at impact
				// 1. An exponent below 1 lifts intermediate impacts toward 1. Example: sizeFactor
				// 2, impact 0.5 and power 0.875 give 0.5^0.875 ≈ 0.545, so the scaling is about
				// 1.545.
				e_scalings[i][e] = 1.0 + (sizeFactor-1.0) * Math.pow(e_impacts[i][e], adaptivePower);
			}
		}
		
		return e_scalings;
	}
	
	/** The relative distortion impact of measure values for the different directions.
	 * 	Minimal impact is obtained when the measure value is at its maximum. */
	protected double[][] effectiveImpacts() {
		double[][] e_measureValues = effectiveMeasureValues();
		double[][] e_impacts = new double[numDirections][numElements];
		for (int i=0; i<numDirections; i++) {
			for (int e = 0; e<numElements; e++) {
				// This simplifies to 1 - measureImpact * value. measureImpact 0 gives impact 1
				// everywhere, so every element is scaled by sizeFactor. With measureImpact 1, a
				// value of 0.9 gives impact 0.1.
				e_impacts[i][e] = 1-measureImpact + measureImpact * (1.0 -  e_measureValues[i][e]);
			}
		}
		return e_impacts;
	}
	

	/** The final measure values which should dominate the retargeting. 
	 * 	This method applies all necessary transformations, i.e. outlier adjustment,
	 * 	normalization, thresholding and exponentiation. User values replace 
	 * 	the computed values where given. */
	protected double[][] effectiveMeasureValues() {
		double[][] values = currentMeasureValues();
		
		double[][] e_values = new double[numDirections][];
			
		// Adjust outliers and normalize.
		if (!usePCs) {
			for (int i=0; i<numDirections; i++) {
				// The copy keeps the in-place adjustments below from altering the arrays returned
				// by measureGeometry. copyOf also cuts or zero-pads each array to numElements.
				e_values[i] = Arrays.copyOf(values[i], numElements);
				// Uniform measures skip outlier adjustment, normalization and thresholding, and
				// are used as returned.
				if ((measures[i]!=MEASURE_UNIFORM0) && (measures[i]!=MEASURE_UNIFORM05)) {
					PuArrays.adjustOutliers(e_values[i], 0, distUpperBound);
					PuArrays.normalize(e_values[i], false);
					PuRetargeting.cutAtLowerThreshold(e_values[i], distLowerBound, true, lowerToZero);
				} 
			}
		} else {
			e_values[0] = Arrays.copyOf(values[0], numElements);
			e_values[1] = Arrays.copyOf(values[1], numElements);
			// Adjust and normalize both PC value arrays together.
			PuArrays.adjustOutliers(e_values, 0, distUpperBound);
			PuArrays.normalize(e_values, false);	
			PuRetargeting.cutAtLowerThreshold(e_values, distLowerBound, true, lowerToZero);
		}
		
		// Take user values into account. 
		double[] userValues = measureGeometry.userValues();
		for (int i=0; i<numDirections; i++) {
			for (int e = 0; e<numElements; e++) {
				// If not specified by user, calculate.
				if (userValues[e]<0) {
					// The exponent is applied after thresholding, so zeroed values stay 0 for
					// distExponent > 0. distExponent 0 turns every computed value, zeros included,
					// into 1, because Math.pow(x, 0) is 1.
					e_values[i][e] = Math.pow(e_values[i][e], distExponent);
				// Else feed in user value. 
				} else {
					e_values[i][e] =  userValues[e];
				}
			}
		}
		return e_values;
	}
	
	/** These vector directions will be used for local distortion alignment. */
	protected PdVector[][] currentDirections() {
		PdVector[][] dirs;

		if (usePCs) {
			dirs = inputGeometry.pcDirections();
		} else {
			dirs = new PdVector[numDirections][];
	
			for (int i=0; i<numDirections; i++) {
				switch (this.directions[i]) {
				case DIRECTIONS_LPC: dirs[i] = inputGeometry.pcDirections()[0]; break;
				case DIRECTIONS_SPC: dirs[i] = inputGeometry.pcDirections()[1]; break;
				default: throw new IllegalStateException();
				}
			}
		}
		return dirs;		
	}
	
	/** Measure values which should be aligned to currentDirections(). */	
	protected double[][] currentMeasureValues() {
		double[][] values;

		if (usePCs) {
			values = measureGeometry.pcValues();
		} else {
			values = new double[numDirections][];
			for (int i=0; i<numDirections; i++) {
				switch (measures[i]) {
				case MEASURE_LPC: values[i] = measureGeometry.largerPrincipalCurvatureValues(); break;
				case MEASURE_SPC: values[i] = measureGeometry.smallerPrincipalCurvatureValues(); break;
				case MEASURE_MEAN: values[i] = measureGeometry.meanCurvatures(); break;	
				case MEASURE_UNIFORM0: values[i] = measureGeometry.uniform0Values(); break;				
				case MEASURE_UNIFORM05: values[i] = measureGeometry.uniform05Values(); break;				
				default: throw new IllegalStateException();
				}
			}
		}
		return values;
	}
	
	/** One basis for each mesh element. The third vector is the cross product
	 * 	of the first two. */
	protected PdVector[][] currentLocalBases() {
		// The array is sized for the two principal directions, whatever numDirections is.
		PdVector[][] localIntrinsicDirections = new PdVector[maxNumDirections][];
		switch (localBasis) {
			case BASIS_PC:
				localIntrinsicDirections[0] = inputGeometry.pcDirections()[0];
				localIntrinsicDirections[1] = inputGeometry.pcDirections()[1];
				
				PdVector[][] localBases = new PdVector[numElements][3];
				for (int i=0; i<numElements; i++) {
					localBases[i][0] = localIntrinsicDirections[0][i];
					localBases[i][1] = localIntrinsicDirections[1][i];
					// The third basis vector is the cross product of the two principal directions
					// at element i, built anew for each element.
					localBases[i][2] = PdVector.crossNew(localBases[i][0], localBases[i][1]);
				}
				return localBases;
	
			default: throw new IllegalPathStateException();
		}
	}
	
	
////////////////////////////////////////////////////////////////////////////
// CONFIGURATION
	
	/** Type of local basis. See constants BASIS_XX. */
	public int getLocalBasis() {
		return localBasis;
	}

	/** Type of local basis. See constants BASIS_XX. */
	public void setLocalBasis(int localBasis) {
		switch (localBasis) {
			case BASIS_PC: this.localBasis = localBasis; break;		
			default: throw new IllegalArgumentException();
		}
	}

	/** The number of directions which currently should be used for retargeting. */
	public int getNumDirections() {
		return numDirections;
	}

	/** The number of directions which currently should be used for retargeting. */
	public void setNumDirections(int numDirections) {
		// The valid range is 1..maxNumDirections.
		if ((numDirections>maxNumDirections) || (numDirections<1))
			throw new IllegalArgumentException();
		
		// In PC mode the count stays 2. The new value waits in numDirectionsBackup without an
		// update now, and setUsePCs(false) applies it.
		if (usePCs) {
			// Temporarily keep user value.
			numDirectionsBackup = numDirections;
		} else {
			this.numDirections = numDirections;
			update(this);
			if (autoRetarget)
				retarget();
		}
	}

	/** The specified directions. See constants DIRECTIONS_XX. */
	public int getDirections(int number) {
		if (number>=maxNumDirections)
			throw new IllegalArgumentException();
		
		return directions[number];
	}

	/** The specified directions. See constants DIRECTIONS_XX. */
	public void setDirections(int number, int directions) {
		if (number>=maxNumDirections)
			throw new IllegalArgumentException();
		
		switch (directions) {
			case DIRECTIONS_LPC:
			case DIRECTIONS_SPC:											 
					// The direction is stored even in PC mode, where it takes effect only once
					// usePCs is off.
					this.directions[number] = directions; update(this);
					if (autoRetarget) retarget(); break; 				
			default: throw new IllegalArgumentException();
		}
	}

	/** Distortion measures used. Stored as integer values, see constants MEASURE_XX. */
	public int getMeasure(int measureNumber) {
		if (measureNumber>=maxNumDirections)
			throw new IllegalArgumentException();
		
		return measures[measureNumber];
	}

	/** Distortion measures used. Stored as integer values, see constants MEASURE_XX. */
	public void setMeasure(int measureNumber, int measure) {
		if (measureNumber>=maxNumDirections)
			throw new IllegalArgumentException();
		
		switch (measure) {
			case MEASURE_LPC:
			case MEASURE_SPC:
			case MEASURE_MEAN:
			case MEASURE_UNIFORM0:
			case MEASURE_UNIFORM05:
					// The measure is stored even in PC mode, where it takes effect only once
					// usePCs is off.
					this.measures[measureNumber] = measure; update(this);
					if (autoRetarget) retarget(); break; 				
			default: throw new IllegalArgumentException();
		}
	}

	/** Factor by which deformation should enlarge the geometry. */
	public double getSizeFactor() {
		return sizeFactor;
	}

	/** Setting 0 results in pure local field collapsement. */
	public void setSizeFactor(double sizeFactor) {
		// The range is 0..sizeFactorMax (5.0). With 0, fully impacted elements collapse along the
		// scaled directions.
		if ((sizeFactor<0) || (sizeFactor>sizeFactorMax))
			throw new IllegalArgumentException();
		this.sizeFactor = sizeFactor;
		// Only the scaling colors depend on sizeFactor, so the other color modes need no redraw.
		if (eColor==ECOLOR_SCALING)
			update(this);
		if (autoRetarget)
			retarget();
	}

	/** Impact of a measure on the enlargements factor.
	 * 	0 := no impact, all local directions will be enlarged by the
	 * 	same factor given in sizeFactor.
	 * 	1 := maximal impact. */
	public double getMeasureImpact() {
		return measureImpact;
	}

	/** Impact of a measure on enlargement, see getMeasureImpact() for
	 * 	details. 0 <= measureImpact <= 1 */
	public void setMeasureImpact(double measureImpact) {
		if ((measureImpact<0) || (measureImpact>1))
			throw new IllegalArgumentException();
		this.measureImpact = measureImpact;
		// measureImpact affects impacts and scalings only, not raw or effective measure values, so
		// those color modes skip the redraw.
		if ((eColor!=ECOLOR_MEASURE) && (eColor!=ECOLOR_NONE) && (eColor!=ECOLOR_EFFECTIVE))
			update(this);
		if (autoRetarget)
			retarget();
	}

	/** Exponent in which measure values are taken, >= 0. */
	public double getDistExponent() {
		return distExponent;
	}

	/** Exponent in which measure values are taken, >= 0. */
	public void setDistExponent(double distExponent) {
		if (distExponent<0)
			throw new IllegalArgumentException();
		this.distExponent = distExponent;
		// Raw measure colors do not depend on the exponent. The effective, impact and scaling
		// colors do.
		if ((eColor!=ECOLOR_MEASURE) && (eColor!=ECOLOR_NONE))
			update(this);
		if (autoRetarget)
			retarget();
	}

	/** If normalized distortion values are smaller, they will be treated as if the given 
	 * 	local distortion would be 0. */
	public double getDistLowerBound() {
		return distLowerBound;
	}

	/** If normalized distortion values are smaller, they will be treated as if the given 
	 * 	local distortion would be 0. At most 0.4. */
	public void setDistLowerBound(double distLowerBound) {
		// The upper limit of 0.4 keeps the lower bound below the upper bound, which
		// setDistUpperBound holds at 0.6 or more.
		if (distLowerBound>0.4)
			throw new IllegalArgumentException();
		this.distLowerBound = distLowerBound;
		if ((eColor!=ECOLOR_MEASURE) && (eColor!=ECOLOR_NONE))
			update(this);
		if (autoRetarget)
			retarget();
	}

	/** Distortion values for measures are normalized such that all are <= this value.
	 * 	One ore more singularity values will all get this value. */
	public double getDistUpperBound() {
		return distUpperBound;
	}

	/** Distortion values for measures are normalized such that all are <= this value.
	 * 	One ore more singularities values will all get this value. */
	public void setDistUpperBound(double distUpperBound) {
		// The lower limit of 0.6 keeps this bound above the lower bound, which setDistLowerBound
		// holds at 0.4 or less.
		if (distUpperBound<0.6)
			throw new IllegalArgumentException();
		this.distUpperBound = distUpperBound;
		if ((eColor!=ECOLOR_MEASURE) && (eColor!=ECOLOR_NONE))
			update(this);
		if (autoRetarget)
			retarget();
	}

	/** The type of coloring of output geometry. See constants ECOLOR_XX. */
	public int getEColor() {
		return eColor;
	}

	/** The type of coloring of output geometry. See constants ECOLOR_XX. */
	public void setEColor(int eColor) {
		switch (eColor) {
			case ECOLOR_NONE: case ECOLOR_MEASURE:case ECOLOR_EFFECTIVE:case ECOLOR_IMPACT:case ECOLOR_SCALING: this.eColor = eColor; 
				update(this); update(this); 
				break;
			default: throw new IllegalArgumentException();
		}
	}
	
	/** For which direction the effective distortion measure, relative distortion impact 
	 * 	or local scalings are displayed by colors. */
	public int getDirForEColors() {
		return dirForEColors;
	}

	/** For which direction the effective distortion measure, relative distortion impact 
	 * 	or local scalings are displayed by colors. */
	public void setDirForEColors(int dirForEColors) {
		if (dirForEColors>=maxNumDirections)
			throw new IllegalArgumentException();
		// A direction index of numDirections or more falls back to 0 when colors are drawn.
		this.dirForEColors = dirForEColors; update(this);
	}

	/** Are direction vectors displayed as vector field. */
	public boolean getDirectionsAreShowing(int number) {
		if (number>=maxNumDirections)
			throw new IllegalArgumentException();
		return directionsAreShowing[number];
	}

	/** Are direction vectors displayed as vector field. */
	public void setDirectionsAreShowing(int number, boolean directionsAreShowing) {
		if (number>=maxNumDirections)
			throw new IllegalArgumentException();
		this.directionsAreShowing[number] = directionsAreShowing; update(this);
	}

	/** True if principal directions (PCs) should be used for retargeting. Else 
	 * 	the parameters 'directions' and 'measures' will be taken into account. */
	public boolean isUsePCs() {
		return usePCs;
	}

	/** True if principal directions (PCs) should be used for retargeting. Else 
	 * 	the parameters 'directions' and 'measures' will be taken into account. */
	public void setUsePCs(boolean usePCs) {
		if (usePCs) {
			// PC mode always uses both principal directions, so the current count is saved and 2
			// is forced. Switching back restores the saved count. numDirections is set before
			// usePCs and update(this), so the redraw sees a matching count.
			numDirectionsBackup = numDirections;
			numDirections = 2;
		} else {
			numDirections = numDirectionsBackup;
		}
		this.usePCs = usePCs;
		update(this);
		if (autoRetarget)
			retarget();
	}

	/** Show important elements by coloring them. */
	public boolean isShowImportant() {
		return showImportant;
	}

	/** Show important elements by coloring them. */
	public void setShowImportant(boolean showImportant) {
		this.showImportant = showImportant; 
		update(this);
	}	
	
	/** True if local enlargement factor should adapt to the impact of the measure. */
	public boolean isSizeAdaptive() {
		return sizeAdaptive;
	}

	/** True if local enlargement factor should adapt to the impact of the measure. */
	public void setSizeAdaptive(boolean sizeAdaptive) {
		this.sizeAdaptive = sizeAdaptive;
		if (eColor==ECOLOR_SCALING)
			update(this);
		if (autoRetarget)
			retarget();
	}

	/** If lower bound applies, then values smaller than that will be set to 0. */
	public boolean isLowerToZero() {
		return lowerToZero;
	}

	/** If lower bound applies, then values smaller than that will be set to 0. */
	public void setLowerToZero(boolean lowerToZero) {
		this.lowerToZero = lowerToZero;
		if ((eColor!=ECOLOR_NONE) && (eColor!=ECOLOR_MEASURE))
			update(this);
		if (autoRetarget)
			retarget();
	}
	
}
