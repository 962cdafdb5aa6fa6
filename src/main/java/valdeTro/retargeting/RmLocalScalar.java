package valdeTro.retargeting;

import jalreTro.retargeting.PuRetargeting;

import jalreTro.util.PuArrays;

import java.awt.Color;

import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * A geometry with a two-dimensional manifold mesh can be retargeted by a modified version of Poisson
 * reconstruction where scalar functions can be used to locally compress or stretch the retargeting target.
 * This class implements the respective retargeting module.
 */
public class RmLocalScalar extends RetargetingModule {
	
	private static final long serialVersionUID = 1L;
	
	/* member variables */
	
	// the measure describes the retargeting target (see current and effective measure)
	protected int measure;
	
	// the accepted measure types
	public static final int MEASURE_MEAN = 1;
	public static final int MEASURE_LPC = 2;
	public static final int MEASURE_SPC = 3;
	public static final int MEASURE_UNIFORM0 = 4;
	public static final int MEASURE_UNIFORM05 = 5;
	
	// maximum "compression" / "stretching" factor
	protected static final double sizeFactorMax = 3.;
	
	/* parameters */
	
	// determines which element colors are plotted: element/constant values as well as effective
	// measure, impact and scaling values can be plotted - see these terms under "member variables"
	protected int eColor;
	
	// accepted values for "eColor"
	public static final int ECOLOR_NONE = 0;
	public static final int ECOLOR_MEASURE = 1;
	public static final int ECOLOR_EFFECTIVE = 2;
	public static final int ECOLOR_IMPACT = 3;
	public static final int ECOLOR_SCALING = 4;
	
	// whether the important elements of the measure geometry are marked with yellow color
	protected boolean showImportant;
	
	// state the maximal diameter of scaling applied to the geometry (1.5 means maximal 1.5x breadth/length/depth)
	protected double sizeFactor;
	
	// describes how much the measure is taken into account, ie how much a low measure value
	// leads to a downscale and a high measure value to an upscale of the target geometry
	// (0 means no impact of the measure on scaling, 1 means full impact of the measure on scaling)
	protected double measureImpact;
	
	// parameters for the distinction between uniform and non-uniform parts of the geometry ("distribution",
	// normed means that these parameters describe the distribution of the respective map's normed values)
	protected double distExponent;
	protected double distLowerBound;
	protected boolean lowerToZero;
	protected double distUpperBound;
	
	
	
	/* initializations */
	
	
	/**
	 * Default constructor.
	 */
	public RmLocalScalar() {
		setName("RM Local Scalar");
		setType(0);
		// Only the exact class runs init() here, so a subclass's init() is not called before that
		// subclass's own constructor has run. Subclasses must call init() themselves.
		if (getClass() == RmLocalScalar.class) {
			init();
		}
	}
	
	

	/**
	 * Initialisation routine.
	 */
	public void init() {
		super.init();
		
		measure = MEASURE_MEAN;
		
		eColor = ECOLOR_EFFECTIVE;
		showImportant = true;
	
		sizeFactor = 1.;
		measureImpact = 1.;
	
		distExponent = 1.;
		distLowerBound = .05;
		lowerToZero = true;
		distUpperBound = .9;
	}

	
	
	/**
	 * Enable the module, ie. set it ready to take over control, and refresh the plotted element colors.
	 */
	protected void enable() {	// react on setting the active module
		update(this);
	}
	


	/* state changing methods */
	
	
	/**
	 * Disable the module, ie. set it free but without clearing it. Just deactivate the plotting
	 * of element colors.
	 */
	protected void disable() {	// react on unsetting the active module
		m_outputGeometry.showElementColors(false);
	}
	
	
	/* retargeting-related methods */
	
	
	/**
	 * Notifier routine (part of the observer pattern): tells the plugin applet under consideration to update its
	 * output geometry.
	 */
	public boolean update(Object event) {
		if (event == this) {	// the module itself requests an update of the plotted colors
			// A disabled module does not repaint its colors, but still reports the update as
			// handled.
			if (!m_bEnabled) {
				return true;
			}
			
			/* plot the current, the effective measure and/or the respective impact and scaling values if requested */
			
			int e;	// allow all methods to use this element iterator
			
			// plot nothing
			if (eColor == ECOLOR_NONE) {
				Color defaultColor = new Color(150, 220, 255);
				for (e = 0; e < m_numElements; e++) {
					m_outputGeometry.setElementColor(e, defaultColor);
				}
				m_outputGeometry.showElementColors(false);
			}
			
			// plot the plain, unchanged measure values
			else if (eColor == ECOLOR_MEASURE) {
				m_outputGeometry.setElementColors(
						PuArrays.colorsFromNormedValues(currentMeasureValues(), false));	// do not invert the color heat
				m_outputGeometry.showElementColors(true);
			}
			
			// plot the effective measure values used for retargeting
			else if (eColor == ECOLOR_EFFECTIVE) {
				m_outputGeometry.setElementColors(
						PuArrays.colorsFromNormedValues(effectiveMeasureValues(), false));		// do not invert the color heat
				m_outputGeometry.showElementColors(true);
			}
			
			// plot the effective impacts
			else if (eColor == ECOLOR_IMPACT) {
				double[] effectiveImpacts = effectiveImpacts();
				m_outputGeometry.setElementColors(
						PuArrays.colorsFromNormedValues(effectiveImpacts, false));	// do not invert the color heat
				m_outputGeometry.showElementColors(true);
			}
			
			// plot the resulting scaling pattern 
			else if (eColor == ECOLOR_SCALING) {
				double[] effectiveValues = effectiveScalings();
				m_outputGeometry.setElementColors(
						PuArrays.colorsFromPosValues(effectiveValues, sizeFactorMax));		// now use a fixed maximum (the maximal scaling factor)
				m_outputGeometry.showElementColors(true);
			}
			
			// do not accept anything else
			else {
				// setEColor only accepts the five ECOLOR values, so this is reached only if eColor
				// is set some other way.
				throw new IllegalStateException();
			}
			
			// additionally show the important elements as marked by the metric
			if (showImportant) {
				// This runs after the main coloring so the yellow marking overrides it.
				int[] importantElements = m_measureGeometry.importantElements();
				Color importantColor = new Color(1.f, 1.f, 0.f);
				for (e = 0; e < importantElements.length; e++) {
					m_outputGeometry.setElementColor(importantElements[e], importantColor);
				}
				m_outputGeometry.showElementColors(true);
			}
			
			// finally merge the changes to the output geometry
			m_outputGeometry.update(m_outputGeometry);	
		
		// if the input geometry or the plugin observers update the module
		} else {	// call superclass's update then
			return super.update(event);
		}
		return true;
	}
	
	
	
	/**
	 * Retargeting routine.
	 * The routine takes the original coordinate gradients scaled according to the map of scaling factors
	 * and integrates them into a new set of vertex coordinates by means of the solver.
	 */
	public void retarget() {
		// Status messages are shown only for manually triggered retargeting.
		if (!m_bAutoRetarget)
			PsDebug.pushStatus("Retargeting. Please wait...");
		
		// get the vertex coordinates resulting from the retargeting process
		PgVectorField[] effectiveGradients = getEffectiveGradients();
		PdVector[] vertices = m_solver.retarget(effectiveGradients);
		
		// apply the new vertex coordinates to the new geometry
		m_outputGeometry.setVertices(vertices);
		m_outputGeometry.update(m_outputGeometry);	// merge the changes
		
		if (!m_bAutoRetarget)	
			PsDebug.pushStatus("Retargeting finished.");
	}
	
	
	
	/**
	 * Wrapper for effectiveGradients():
	 * access to the effective, ie. possibly scaled, map of gradients used for retargeting.
	 * This method could be overridden imitating the modular retargeting approach.
	 */
	public PgVectorField[] getEffectiveGradients() {
		return effectiveGradients();
	}
	
	
	
	/**
	 * Access to the effective, ie. possibly scaled, map of gradients used for retargeting.
	 */
	protected PgVectorField[] effectiveGradients() {
		/* return the scaled gradient maps */
		
		// copy the coordinate gradients of the input geometry
		PgVectorField[] effectiveGradients =
				new PgVectorField[3];
		int i;	// allow all methods to use this vector iterator
		for (i = 0; i < 3; i++) {
			// Cloning keeps the input gradients unscaled, so repeated retargeting starts from the
			// original gradients each time instead of compounding factors.
			effectiveGradients[i] =
					(PgVectorField) m_inputGeometry.coordinateGradients()[i].clone();	// do not modify the original gradients
		}
		
		/* scale the gradients according to the current measured and scaled values */
		
		// get a list of all elements' scaling factors (relative to the neutral element)
		double[] scalings = effectiveScalings();
		
		// scale the gradient vectors by multiplying them with the respective scaling factors
		int e;	// allow all methods to use this vector iterator
		for (e = 0; e < m_numElements; e++) {
			// All three coordinate gradients of an element get the same factor, so the element is
			// scaled equally in every direction.
			effectiveGradients[0].getVector(e).multScalar(scalings[e]);
			effectiveGradients[1].getVector(e).multScalar(scalings[e]);
			effectiveGradients[2].getVector(e).multScalar(scalings[e]);
		}
		
		return effectiveGradients;
	}
	
	
	
	/**
	 * Access to the effective, ie. final, scaling of the geometry, e.g. used for adapting to a target surface.
	 * The scaling describes a factor relative to the unscaled state of the geometry.
	 */
	protected double[] effectiveScalings() {
		/* for each element get the scaling which should be applied to it */
		
		// initialize the scalings array (its values will describe the scaling factors relative to the unscaled state)
		double[] effectiveScalings = new double[m_numElements];
		
		// interpolate the impact map linearly between 1 (no impact) and sizeFactor (full impact)
		double[] effectiveImpacts = effectiveImpacts();
		int i;	// allow all methods to use this element iterator
		for (i = 0; i < effectiveScalings.length; i++) {
			// A factor of 1 leaves an element unscaled. Impact 0 gives 1, impact 1 gives
			// sizeFactor. For example, sizeFactor 1.5 with impact 0.4 gives 1 + 0.5 * 0.4 = 1.2.
			// With sizeFactor below 1, elements shrink, and sizeFactor 0 with full impact gives 0.
			effectiveScalings[i] = 1. + (sizeFactor - 1.) * effectiveImpacts[i];
		}
		return effectiveScalings;
	}
	
	
	
	/**
	 * Access to the effective impact map interpolating the measure such that it considers a magnitude
	 * here called "measureImpact" (between 0 and 1) to use the sizeFactor variable as global factor.
	 */
	protected double[] effectiveImpacts() {
		// initialize the impact array (its values will describe the impact of the measured values on the geometry scaling)
		double[] effectiveImpacts = new double[m_numElements];
		
		// interpolate the current measure map
		double[] effectiveMeasureValues = effectiveMeasureValues();
		int i;	// allow all methods to use this element iterator
		for (i = 0; i < effectiveImpacts.length; i++) {
			// measureImpact 0 gives impact 1 everywhere, so the whole geometry is scaled uniformly
			// by sizeFactor. With measureImpact 1, impact is 1 - measure, so high measure values
			// stay near scale 1. For example, measureImpact 0.5 and measure 0.8 give 0.5 + 0.5 *
			// 0.2 = 0.6.
			effectiveImpacts[i] = 1. - measureImpact
					+ measureImpact * (1. - effectiveMeasureValues[i]);
		}
		return effectiveImpacts;
	}
	
	
	
	/**
	 * Access to the effective measure values used for retargeting.
	 */
	protected double[] effectiveMeasureValues() {
		
		// get the measure values and the user-defined values
		double[] effectiveMeasureValues = currentMeasureValues();
		double[] userValues = m_measureGeometry.userValues();
		
		// for non-uniform measures clip outliers, normalize and cut off small values
		if (measure != MEASURE_UNIFORM0 && measure != MEASURE_UNIFORM05) {
			// The order matters: outliers are clipped before normalizing so they do not squash the
			// range, and the lower cut works on normalized values. Uniform measures keep their
			// values as they are.
			PuArrays.adjustOutliers(effectiveMeasureValues, 0, distUpperBound);
			PuArrays.normalize(effectiveMeasureValues, false);	// do not invert map (assumed to be called with normed values)
			PuRetargeting.cutAtLowerThreshold(effectiveMeasureValues, distLowerBound, true, lowerToZero);		// cut off values below the lower bound
		}
		

		// apply the simple density function
		int i;	// allow all methods to use this element iterator
		for (i = 0; i < effectiveMeasureValues.length; i++) {
			// apply the simple monotone density function
			if (userValues[i] < 0.) {	// apply density function only if no user value is defined (negative value)
				// Example: 0.25 to the power 2 gives 0.0625, so exponents above 1 push low values
				// further down. Exponent 0 turns every value, including 0, into 1.
				effectiveMeasureValues[i] = Math.pow(effectiveMeasureValues[i], distExponent);
			} else {	// use the user-defined value
				effectiveMeasureValues[i] = userValues[i];
			}
		}
		return effectiveMeasureValues;
	}
	
	
	
	/**
	 * Access to the measure before any interpolation.
	 */
	protected double[] currentMeasureValues() {
		switch (measure) {
			case MEASURE_MEAN:
				return m_measureGeometry.meanCurvatures();
			case MEASURE_LPC:
				return m_measureGeometry.largerPrincipalCurvatureValues();
			case MEASURE_SPC:
				return m_measureGeometry.smallerPrincipalCurvatureValues();
			case MEASURE_UNIFORM0:
				return m_measureGeometry.uniform0Values();
			case MEASURE_UNIFORM05:
				return m_measureGeometry.uniform05Values();
			default:
				throw new IllegalStateException();
		}
	}
	
	
	
	/* getters and setters */
	
	
	public int getMeasure() {
		return measure;
	}
	
	

	public void setMeasure(int measure) {
		switch (measure) {
			case MEASURE_MEAN:
			case MEASURE_LPC:
			case MEASURE_SPC:
			case MEASURE_UNIFORM0:
			case MEASURE_UNIFORM05:	// ...are the only accepted values
				this.measure = measure;
				// The measure feeds every plot, so the colors are always refreshed.
				update(this);	// update the suggested retargeting from measure map
				if (m_bAutoRetarget) retarget();
				break;
			default:
				throw new IllegalArgumentException();
		}
	}
	
	

	public double getSizeFactor() {
		return sizeFactor;
	}
	
	

	public void setSizeFactor(double sizeFactor) {
		// The accepted range is 0 to sizeFactorMax inclusive.
		if (sizeFactor < 0. || sizeFactor > sizeFactorMax) {
			throw new IllegalArgumentException();
		} else {
			this.sizeFactor = sizeFactor;
			// sizeFactor only enters the scaling plot.
			if (eColor == ECOLOR_SCALING) {	// update the suggested retargeting from measure map only if it is displayed
				update(this);
			}
			if (m_bAutoRetarget) retarget();
		}
	}
	
	

	public double getMeasureImpact() {
		return measureImpact;
	}
	
	

	public void setMeasureImpact(double measureImpact) {
		if (measureImpact < 0. || measureImpact > 1.) {
			throw new IllegalArgumentException();
		} else {
			this.measureImpact = measureImpact;
			// measureImpact enters both the impact plot and the scaling plot.
			if (eColor == ECOLOR_IMPACT || eColor == ECOLOR_SCALING) {
				update(this);	// update the suggested retargeting from measure map only if it is displayed
			}
			if (m_bAutoRetarget) retarget();
		}
	}
	
	

	public double getDistExponent() {
		return distExponent;
	}
	
	

	public void setDistExponent(double distExponent) {
		if (distExponent < 0.) {
			throw new IllegalArgumentException();
		} else {
			this.distExponent = distExponent;
			if (eColor == ECOLOR_EFFECTIVE || eColor == ECOLOR_IMPACT || eColor == ECOLOR_SCALING) {
				update(this);	// update the suggested retargeting from measure map only if it is displayed
			}
			if (m_bAutoRetarget) retarget();
		}
	}
	
	

	public double getDistLowerBound() {
		return distLowerBound;
	}
	
	

	public void setDistLowerBound(double distLowerBound) {
		// Any value up to 0.4 is accepted.
		if (distLowerBound > 0.4) {
			throw new IllegalArgumentException();
		} else {
			this.distLowerBound = distLowerBound;
			if (eColor == ECOLOR_EFFECTIVE || eColor == ECOLOR_IMPACT || eColor == ECOLOR_SCALING) {
				update(this);	// update the suggested retargeting from measure map only if it is displayed
			}
			if (m_bAutoRetarget) retarget();
		}
	}
	
	

	public double getDistUpperBound() {
		return distUpperBound;
	}
	
	

	public void setDistUpperBound(double distUpperBound) {
		// Any value of at least 0.6 is accepted.
		if (distUpperBound < 0.6) {
			throw new IllegalArgumentException();
		} else {
			this.distUpperBound = distUpperBound;
			if (eColor == ECOLOR_EFFECTIVE || eColor == ECOLOR_IMPACT || eColor == ECOLOR_SCALING) {
				update(this);	// update the suggested retargeting from measure map only if it is displayed
			}
			if (m_bAutoRetarget) retarget();
		}
	}
	
	

	public int getEColor() {
		return eColor;
	}
	
	

	public void setEColor(int eColor) {
		switch (eColor) {
			case ECOLOR_NONE:
			case ECOLOR_MEASURE:
			case ECOLOR_EFFECTIVE:
			case ECOLOR_IMPACT:
			case ECOLOR_SCALING:	// ...are the only accepted values
				this.eColor = eColor;
				update(this);	// update the plotted element colors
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
	
	

	public void setLowerToZero(boolean lowerToZero) {
		this.lowerToZero = lowerToZero;
		// lowerToZero only affects the processed maps, not the raw measure plot.
		if (eColor != ECOLOR_NONE && eColor != ECOLOR_MEASURE) {
			update(this);
		}	// update the suggested retargeting from measure map only if it is displayed
		if (m_bAutoRetarget) retarget();
	}
	
}
