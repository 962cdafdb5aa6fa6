/*
 * Builds a deformed copy of a mesh by scaling each element's coordinate gradients by a per-element
 * factor. The factor comes from a chosen curvature or constant measure: the measure is trimmed,
 * normalized, thresholded and raised to an exponent, and user values override it. It is then
 * turned into an impact and finally into a scaling between 1 and the size factor. retarget() hands
 * the scaled gradients to inputGeometry.retarget and writes the resulting vertices into
 * outputGeometry. update(this) only recolors outputGeometry to show one stage of this chain.
 * Setters check their ranges, recolor when the current color mode depends on the changed value,
 * and retarget when autoRetarget is on.
 */
package jalreTro.retargeting;

import jalreTro.util.PuArrays;

import java.awt.Color;
import java.util.Arrays;

import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;



public class RmLocalScalar extends RetargetingModule {


	private static final long serialVersionUID = 1L;

	/**
	 * Measure IDs accepted by setMeasure; currentMeasureValues maps each one to a measureGeometry
	 * array.
	 */
	public static final int MEASURE_MEAN = 1;
	public static final int MEASURE_LPC = 2;
	public static final int MEASURE_SPC = 3;
	public static final int MEASURE_UNIFORM0 = 4;		//-- local-scaling method: measure constant 0
	public static final int MEASURE_UNIFORM05 = 5;		//-- local-scaling method: measure constant 0.5
	
	/**
	 * Color modes for update(this); each mode shows one stage of the measure → impact → scaling
	 * chain.
	 */
	public static final int ECOLOR_NONE = 0;
	public static final int ECOLOR_MEASURE = 1;
	public static final int ECOLOR_EFFECTIVE = 2;
	public static final int ECOLOR_IMPACT = 3;
	public static final int ECOLOR_SCALING = 4;
	
	/** upper limit forced on size-factor */
	protected static final double sizeFactorMax = 3.;



	////////// data fields //////////
	
	/** measure for local-scaling: MEASURE_ .. */
	protected int measure;
	
	/** determines which color should be used for visualizing elements: ECOLOR_ .. */
	protected int eColor;
	
	/** if 'true', elements that have been selected as important by dMeasure will be highlighted */
	protected boolean showImportant;

	/** general factor on element-size (s_i) */
	protected double sizeFactor;
	
	/** evaluated measure-impact (\Delta_i) */
	protected double measureImpact;
	
	/** exponent of distributions */
	protected double distExponent;
	
	/** lower threshold for distributions */
	protected double distLowerBound;
	
	/** if 'true', all values below 'distLowerBound' are set to zero */
	protected boolean lowerToZero;
	
	/** upper threshold for distributions */
	protected double distUpperBound;
	
	

	
	
	
	////////// methods //////////
	public void init() {
		super.init();
		setName("RM Local Scalar");
		//-- set default values
		measure = MEASURE_MEAN;
		eColor = ECOLOR_EFFECTIVE;
		showImportant = true;

		sizeFactor = 1.;
		measureImpact = 1.;
		distExponent = 1.;
		distLowerBound = 0.05;
		lowerToZero = true;
		distUpperBound = 0.9;

		// The panel may not exist yet; when it does, init makes it re-read the defaults set above.
		if(getInfoPanel() != null)
			getInfoPanel().init();
	}
	
	
	/**
	 * Enabling only redraws element colors; it does not retarget.
	 */
	protected void enable() {
		update(this);
	}
	
	/**
	 * Hides the colors but leaves them stored, so a later enable redraws them.
	 */
	protected void disable() {
		outputGeometry.showElementColors(false);
	}
	

	/**
	 * returns retargeting method-type ID
	 */
	public int getType() {
		return 0;
	}
	

	public boolean update(Object source) {

		if(source == dock) {
			// Checked before super.update, so a new input mesh resets sizeFactor to 1 and the
			// panel shows the reset value.
			if(inputGeometry != dock.getInputGeometry()) {
				//-- new input-mesh --> reset parameters
				sizeFactor = 1.;
				this.getInfoPanel().update(this);
			}
			return super.update(source);

		} else if(source == this) {
			//-- update deformed mesh and eColor
			if(enabled) {
				switch(eColor) {
				case ECOLOR_NONE:
					// Colors are reset to one default and then hidden; the highlight step below
					// can still switch the display back on.
					Color defaultColor = new Color(150, 220, 255);
					for(int e = 0; e < numElements; e++)
						outputGeometry.setElementColor(e, defaultColor);
					outputGeometry.showElementColors(false);
					break;
				case ECOLOR_MEASURE:
					outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(currentMeasureValues(), false));
					outputGeometry.showElementColors(true);
					break;
				case ECOLOR_EFFECTIVE:
					outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(effectiveMeasureValues(), false));
					outputGeometry.showElementColors(true);
					break;
				case ECOLOR_IMPACT:
					double[] effectiveImpacts = effectiveImpacts();
					outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(effectiveImpacts, false));
					outputGeometry.showElementColors(true);
					break;
				case ECOLOR_SCALING:
					double[] effectiveValues = effectiveScalings();
					// Scalings are colored on a positive scale capped at sizeFactorMax, the
					// largest size factor setSizeFactor accepts.
					outputGeometry.setElementColors(PuArrays.colorsFromPosValues(effectiveValues, sizeFactorMax));
					outputGeometry.showElementColors(true);
					break;
				default:
					throw new IllegalStateException();
				}
				
				// Runs after the color mode, so important elements stay yellow in every mode, and
				// colors are shown even in ECOLOR_NONE.
				if(showImportant) {
					//-- highlight important elements
					int[] importantElements = measureGeometry.importantElements();
					Color importantColor = new Color(1.f, 1.f, 0.f);
					for(int e = 0; e < importantElements.length; e++)
						outputGeometry.setElementColor(importantElements[e], importantColor);
					outputGeometry.showElementColors(true);
				}
				
				outputGeometry.update(outputGeometry);
			}
			// Returns true even when disabled and nothing was redrawn.
			return true;
		
		} else {
			return super.update(source);
		}
	}
	
	
	/**
	 * Computes deformed mesh and writes it into outputGeometry.
	 */
	public void retarget() {
		// Status messages appear only when autoRetarget is off.
		if(!autoRetarget)
			PsDebug.pushStatus("Retargeting. Please wait...");
		// inputGeometry.retarget turns the scaled gradients into new vertex positions; only
		// outputGeometry receives them.
		PdVector[] vertices = inputGeometry.retarget(effectiveGradients());
		outputGeometry.setVertices(vertices);
		outputGeometry.update(outputGeometry);
		if(!autoRetarget)
			PsDebug.pushStatus("Retargeting finished.");
	}

	
	
	/**
	 * Scales clones of the three coordinate-gradient fields, so the input geometry's own fields
	 * are not multiplied here. Each field needs a vector for every element below numElements.
	 */
	protected PgVectorField[] effectiveGradients() {
		
		PgVectorField[] effectiveGradients = new PgVectorField[3];
		for (int i = 0; i < 3; i++)
			effectiveGradients[i] = (PgVectorField) inputGeometry.coordinateGradients()[i].clone();

		double[] scalings = effectiveScalings();
		
		for(int e = 0; e < numElements; e++) {
			effectiveGradients[0].getVector(e).multScalar(scalings[e]);
			effectiveGradients[1].getVector(e).multScalar(scalings[e]);
			effectiveGradients[2].getVector(e).multScalar(scalings[e]);
		}
		
		return effectiveGradients;
	}
	
	
	/**
	 * Blends between no change (1) and the full size factor. Example: f = 2 gives 2 at impact 1
	 * and 1.5 at impact 0.5; f = 0.5 with impact 0.5 gives 0.75.
	 */
	protected double[] effectiveScalings() {
		double[] effectiveScalings = new double[numElements];
		
		double[] effectiveImpacts = effectiveImpacts();
		
		for(int i = 0; i < effectiveScalings.length; i++) {
			//-- s_i* = 1 + (f - 1) * l_i
			effectiveScalings[i] = 1. + (sizeFactor - 1.) * effectiveImpacts[i];
		}
		
		return effectiveScalings;
	}

	
	/**
	 * The formula reduces to 1 - Δ·c, so high measure values lower the impact. Example: Δ = 0.5
	 * and c = 0.8 give 0.6. With Δ = 0 every impact is 1 and the whole mesh scales uniformly.
	 */
	protected double[] effectiveImpacts() {
		double[] effectiveImpacts = new double[numElements];
		
		double[] effectiveMeasureValues = effectiveMeasureValues();
		
		for(int i = 0; i < effectiveImpacts.length; i++) {
			//-- l_i* = 1 - \Delta + \Delta * (1 - c_i)
			effectiveImpacts[i] = 1. - measureImpact + measureImpact * (1. - effectiveMeasureValues[i]);
		}
		
		return effectiveImpacts;
	}
	

	protected double[] effectiveMeasureValues() {
		double[] values = currentMeasureValues();
		
		// A copy is needed because the steps below work in place on the array and must not alter
		// the array held by measureGeometry.
		double[] effectiveMeasureValues = Arrays.copyOf(values, numElements); 
		
		double[] userValues = measureGeometry.userValues();

		// The two constant measures skip trimming, normalization and thresholding and keep their
		// constant values.
		if((measure != MEASURE_UNIFORM0) && (measure != MEASURE_UNIFORM05)) {	//-- not uniform-constant-measures
			//-- cut outliers
			PuArrays.adjustOutliers(effectiveMeasureValues, 0., distUpperBound);
			//-- normalize
			PuArrays.normalize(effectiveMeasureValues, false);
			//-- threshold
			PuRetargeting.cutAtLowerThreshold(effectiveMeasureValues, distLowerBound, true, lowerToZero);
		}

		
		// A negative user value means none was set. Example: distExponent = 2 maps c = 0.5 to
		// 0.25. An exponent of 0 maps every automatic value, 0 included, to 1.
		for(int i = 0; i < effectiveMeasureValues.length; i++) {
			//-- set to user-defined values where available
			if(userValues[i] < 0.) {
				//-- no user-defined impact for element: use automatic values
				
				//-- c_i* = f(c_i)
				effectiveMeasureValues[i] = Math.pow(effectiveMeasureValues[i], distExponent);
				
			} else {
				//-- user-defined impact for element --> use value from dMeasure
				effectiveMeasureValues[i] = userValues[i];
			}
		}
		
		return effectiveMeasureValues;
	}
	
	
	/**
	 * Returns measureGeometry's arrays as they are, so a caller that changes the values must copy
	 * them first.
	 */
	protected double[] currentMeasureValues() {
		switch (measure) {
		case MEASURE_MEAN:
			return measureGeometry.meanCurvatures();
		case MEASURE_LPC:
			return measureGeometry.largerPrincipalCurvatureValues();
		case MEASURE_SPC:
			return measureGeometry.smallerPrincipalCurvatureValues();
		case MEASURE_UNIFORM0:
			return measureGeometry.uniform0Values();
		case MEASURE_UNIFORM05:
			return measureGeometry.uniform05Values();
		default:
			throw new IllegalStateException();
		}
	}
	
	
	public int getMeasure() {
		return measure;
	}

	/**
	 * Invalid IDs throw before any state changes.
	 */
	public void setMeasure(int measure) {
		switch (measure) {
		case MEASURE_MEAN:
		case MEASURE_LPC:
		case MEASURE_SPC:
		case MEASURE_UNIFORM0:
		case MEASURE_UNIFORM05:
			this.measure = measure;
			update(this);
			if(autoRetarget)
				retarget();
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	
	
	public double getSizeFactor() {
		return sizeFactor;
	}

	/**
	 * Only the scaling colors depend on sizeFactor, so the other modes need no redraw.
	 */
	public void setSizeFactor(double sizeFactor) {
		if((sizeFactor < 0.) || (sizeFactor > sizeFactorMax))
			throw new IllegalArgumentException();
		this.sizeFactor = sizeFactor;
		if(eColor == ECOLOR_SCALING)
			update(this);
		if(autoRetarget)
			retarget();
	}

	
	public double getMeasureImpact() {
		return measureImpact;
	}

	/**
	 * Impact and scaling colors depend on Δ; measure and effective colors do not.
	 */
	public void setMeasureImpact(double measureImpact) {
		if((measureImpact < 0.) || (measureImpact > 1.))
			throw new IllegalArgumentException();
		this.measureImpact = measureImpact;
		if((eColor == ECOLOR_IMPACT) || (eColor == ECOLOR_SCALING))
			update(this);
		if(autoRetarget)
			retarget();
	}

	
	public double getDistExponent() {
		return distExponent;
	}

	/**
	 * Only negative exponents are rejected.
	 */
	public void setDistExponent(double distExponent) {
		if(distExponent < 0.)
			throw new IllegalArgumentException();
		this.distExponent = distExponent;
		if((eColor == ECOLOR_EFFECTIVE) || (eColor == ECOLOR_IMPACT) || (eColor == ECOLOR_SCALING))
			update(this);
		if(autoRetarget)
			retarget();
	}


	public double getDistLowerBound() {
		return distLowerBound;
	}

	/**
	 * Only the upper limit of 0.4 is checked here.
	 */
	public void setDistLowerBound(double distLowerBound) {
		if(distLowerBound > 0.4)
			throw new IllegalArgumentException();
		this.distLowerBound = distLowerBound;
		if((eColor == ECOLOR_EFFECTIVE) || (eColor == ECOLOR_IMPACT) || (eColor == ECOLOR_SCALING))
			update(this);
		if(autoRetarget)
			retarget();
	}


	public double getDistUpperBound() {
		return distUpperBound;
	}

	/**
	 * Only the lower limit of 0.6 is checked here.
	 */
	public void setDistUpperBound(double distUpperBound) {
		if(distUpperBound < 0.6)
			throw new IllegalArgumentException();
		this.distUpperBound = distUpperBound;
		if((eColor == ECOLOR_EFFECTIVE) || (eColor == ECOLOR_IMPACT) || (eColor == ECOLOR_SCALING))
			update(this);
		if(autoRetarget)
			retarget();
	}

	
	public int getEColor() {
		return eColor;
	}

	/**
	 * Changing the color mode never retargets, because colors do not affect the mesh.
	 */
	public void setEColor(int eColor) {
		switch (eColor) {
		case ECOLOR_NONE:
		case ECOLOR_MEASURE:
		case ECOLOR_EFFECTIVE:
		case ECOLOR_IMPACT:
		case ECOLOR_SCALING:
			this.eColor = eColor;
			update(this);
			break;
		default:
			throw new IllegalArgumentException();
		}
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

	/**
	 * lowerToZero changes the effective values, so every mode except none and raw measure is
	 * redrawn.
	 */
	public void setLowerToZero(boolean lowerToZero) {
		this.lowerToZero = lowerToZero;
		if((eColor != ECOLOR_NONE) && (eColor != ECOLOR_MEASURE))
			update(this);
		if(autoRetarget)
			retarget();
	}

}
