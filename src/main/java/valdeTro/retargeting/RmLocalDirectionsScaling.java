/*
 * Builds per-element scaling factors along the x, y and z axes from curvature measures and local
 * direction vectors, then feeds them to a solver that moves the vertices. The computation runs as
 * a chain: effectiveMeasureValues, then effectiveImpacts, then effectiveScalings, then
 * effectiveGradients, which retarget hands to m_solver before writing the returned vertices into
 * m_outputGeometry. The input, measure and output geometries and the solver come from the
 * superclass. update(this) redraws the direction vector fields and the element colors on the
 * output geometry from the same chain. The setters check their argument, redraw only when the
 * active coloring depends on the changed value, and retarget immediately when auto retargeting is
 * on.
 */
package valdeTro.retargeting;

import jalreTro.retargeting.PuRetargeting;

import jalreTro.util.PuArrays;

import java.awt.Color;
import java.util.Arrays;

import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * Retargeting based on scaling along local directions.
 *
 */
public class RmLocalDirectionsScaling extends RetargetingModule {
	private static final long serialVersionUID = 1L;

	/**
	 * Selects how effectiveImpacts turns direction vectors into per-axis impact: by the absolute
	 * coordinate components, or by the absolute inner product with the coordinate gradients.
	 */
	public static final int MODE_COMPONENTS = 1, MODE_INNERPROD = 2;
	public static final int DIRECTIONS_LPC = 2, DIRECTIONS_SPC = 3;
	/**
	 * Some values repeat across groups (MEASURE_LPC and DIRECTIONS_SPC are both 3), so a measure
	 * code must never be stored in m_directions or the reverse.
	 */
	public static final int MEASURE_LPC = 3, MEASURE_SPC = 4, MEASURE_MEAN = 2;
	public static final int MEASURE_UNIFORM0=5, MEASURE_UNIFORM05=6;
	public static final int ECOLOR_NONE = 0, ECOLOR_MEASURE = 1, ECOLOR_EFFECTIVE=2;
	public static final int ECOLOR_IMPACT_X=5, ECOLOR_IMPACT_Y=6, ECOLOR_IMPACT_Z=7;
	public static final int ECOLOR_SCALING_X=8, ECOLOR_SCALING_Y=9, ECOLOR_SCALING_Z=10;

	/**
	 * Upper limit accepted by setSizeFactor, and also the top of the color scale used for the
	 * ECOLOR_SCALING_* colorings.
	 */
	protected static final double sizeFactorMax = 5;
	/**
	 * Length of every per-slot array (m_directions, m_measures, m_directionsAreShowing,
	 * m_displayedFields) and the bound that the slot-index checks in the getters and setters
	 * compare against.
	 */
	protected static final int maxNumDirections = 2;

	protected int m_mode;
	protected boolean m_usePCs;
	protected int m_numDirections;
	/**
	 * Holds the direction count the user chose while principal-curvature mode forced the count to
	 * 2; setUsePCs(false) restores it.
	 */
	protected int m_numDirectionsBackup;
	protected int[] m_directions;
	protected int[] m_measures;
	protected double m_sizeFactor;
	protected double m_measureImpact;
	protected double m_distExponent;
	protected double m_distLowerBound;
	protected boolean m_lowerToZero;
	protected double m_distUpperBound;
	protected int m_eColor;
	protected int m_dirForEColors;
	protected boolean m_showImportant;
	protected boolean[] m_directionsAreShowing;
	protected PgVectorField[] m_displayedFields;

	public RmLocalDirectionsScaling() {
		setName("RM Local Directions Scaling");
		setType(1);
		if(getClass() == RmLocalDirectionsScaling.class) // do not initialize again for subclasses
			init();
	}

	public void init() {
		super.init();
		m_mode = MODE_COMPONENTS;
		m_usePCs = true;
		// Starts at 2, which matches m_usePCs = true, because principal-curvature mode always
		// works with both rows.
		m_numDirections = maxNumDirections;
		m_numDirectionsBackup = m_numDirections;
		m_directions = new int[] { DIRECTIONS_LPC , DIRECTIONS_SPC };
		m_measures = new int[] { MEASURE_LPC, MEASURE_SPC };

		m_eColor = ECOLOR_EFFECTIVE;
		m_dirForEColors = 0;
		m_showImportant = true;

		// Sized to the maximum so that changing m_numDirections later needs no reallocation; slots
		// past the active count are simply not drawn.
		m_directionsAreShowing = new boolean[maxNumDirections];
		m_displayedFields = new PgVectorField[maxNumDirections];

		m_sizeFactor = 1;
		m_measureImpact = 1;
		m_distExponent = 1;
		m_distLowerBound = 0.05;
		m_lowerToZero = true;
		m_distUpperBound = 0.9;
	}

	@Override
	protected void enable() {
		// Enabling only redraws the vector fields and colors; it does not retarget.
		update(this);
	}

	@Override
	protected void disable() {
		m_outputGeometry.showElementColors(false);
		for(int i=0; i<m_displayedFields.length; i++)
			m_outputGeometry.removeVectorField(m_displayedFields[i]);
	}

	@Override
	public boolean update(Object source) {
		// Three cases: a call from this module redraws everything, a call from the output geometry
		// is consumed without work, and any other source goes to the superclass.
		if(source == this) {
			if(!m_bEnabled)
				return true;
			
			// show or remove vector fields
			for(int i=0; i<m_displayedFields.length; i++)
				m_outputGeometry.removeVectorField(m_displayedFields[i]);
			PdVector[][] directions = currentDirections(); // vectorfield[i] contains directions[i]!
			// Earlier fields are removed first, so that a slot that has been switched off, or that
			// lies past a reduced count, does not stay visible.
			for(int i=0; i<m_numDirections; i++) {
				if(m_directionsAreShowing[i]) {
					m_displayedFields[i] = new PgVectorField(3,1);
					m_displayedFields[i].setGeometry(m_outputGeometry);
					m_displayedFields[i].setVectors(directions[i]);
					m_displayedFields[i].setGlobalVectorLength(0.05 * m_outputGeometry.getDiameter());
					m_displayedFields[i].setGlobalVectorSize(2);
					// Fades from green for slot 0 to red for the last slot; with two directions,
					// i=0 gives cValue 1 (green) and i=1 gives 0 (red), and a single direction is
					// green.
					float cValue = m_numDirections==1 ? 1 : ((float)m_numDirections-1-i) / (m_numDirections-1);
					m_displayedFields[i].setGlobalVectorColor(new Color(1-cValue,cValue,0));
					m_displayedFields[i].showIndividualMaterial(true);
					m_outputGeometry.addVectorField(m_displayedFields[i]);
				}
			}
			m_outputGeometry.showVectorFields(true);

			// set element colors
			int dir = m_dirForEColors >= m_numDirections ? 0 : m_dirForEColors;
			switch(m_eColor) {
			case ECOLOR_NONE:
				Color defaultColor = new Color(150,220,255);
				for(int e=0; e<m_numElements; e++)
					m_outputGeometry.setElementColor(e, defaultColor);
				m_outputGeometry.showElementColors(false);
				break;
			case ECOLOR_MEASURE:
				m_outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(currentMeasureValues()[dir], false)); // do not cut small values!
				m_outputGeometry.showElementColors(true);
				break;
			case ECOLOR_EFFECTIVE:
				m_outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(effectiveMeasureValues()[dir], false));
				m_outputGeometry.showElementColors(true);
				break;
				// impact from different directions
			case ECOLOR_IMPACT_X:
				m_outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(effectiveImpacts()[0], false));
				m_outputGeometry.showElementColors(true);
				break;
			case ECOLOR_IMPACT_Y:
				m_outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(effectiveImpacts()[1], false));
				m_outputGeometry.showElementColors(true);
				break;
			case ECOLOR_IMPACT_Z:
				m_outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(effectiveImpacts()[2], false));
				m_outputGeometry.showElementColors(true);
				break;
				// scaling factor in different directions
			case ECOLOR_SCALING_X:
				// Scalings are not normalized; they are mapped against sizeFactorMax instead, so
				// their colors are comparable across size factors.
				m_outputGeometry.setElementColors(PuArrays.colorsFromPosValues(effectiveScalings()[0], sizeFactorMax));
				m_outputGeometry.showElementColors(true);
				break;
			case ECOLOR_SCALING_Y:
				m_outputGeometry.setElementColors(PuArrays.colorsFromPosValues(effectiveScalings()[1], sizeFactorMax));
				m_outputGeometry.showElementColors(true);
				break;
			case ECOLOR_SCALING_Z:
				m_outputGeometry.setElementColors(PuArrays.colorsFromPosValues(effectiveScalings()[2], sizeFactorMax));
				m_outputGeometry.showElementColors(true);
				break;
			default:
				throw new IllegalStateException();
			}

			// show important elements
			if(m_showImportant) {
				// Runs after the coloring switch, so the yellow marking overrides whatever color
				// those elements were given.
				int[] importantElements = m_measureGeometry.importantElements();
				Color importantColor = new Color(1f,1f,0f);
				for(int e=0; e<importantElements.length; e++)
					m_outputGeometry.setElementColor(importantElements[e], importantColor);
				m_outputGeometry.showElementColors(true);
			}

			m_outputGeometry.update(m_outputGeometry);
			return true;
		} else if(source == m_outputGeometry)
			return true;
		else
			return super.update(source);
	}

	@Override
	public void retarget() {
		// Status messages appear only for a manual run, so that frequent automatic retargeting
		// does not flood the status line.
		if(!m_bAutoRetarget)
			PsDebug.pushStatus("Retargeting. Please wait...");
		PgVectorField[] gradients = getEffectiveGradients();
		// The solver receives the three scaled coordinate gradient fields and returns the new
		// vertex positions.
		PdVector[] p = m_solver.retarget(gradients);
		m_outputGeometry.setVertices(p);
		m_outputGeometry.update(m_outputGeometry);
		if(!m_bAutoRetarget)
			PsDebug.pushStatus("Retargeting finished.");
	}

	@Override
	public PgVectorField[] getEffectiveGradients() {
		return effectiveGradients();
	}

	/** Compute effective gradients for retargeting. */
	protected PgVectorField[] effectiveGradients() {
		// Works on clones of the input geometry's three coordinate gradient fields, then
		// multiplies element e's vector for axis d by scalings[d][e].
		PgVectorField[] effectiveGradients = new PgVectorField[3];
		for(int i = 0; i < 3; i++)
			effectiveGradients[i] = (PgVectorField) m_inputGeometry.coordinateGradients()[i].clone();
		double[][] scalings = effectiveScalings();
		for(int e = 0; e < m_numElements; e++) {
			effectiveGradients[0].getVector(e).multScalar(scalings[0][e]);
			effectiveGradients[1].getVector(e).multScalar(scalings[1][e]);
			effectiveGradients[2].getVector(e).multScalar(scalings[2][e]);
		}
		return effectiveGradients;
	}

	/** Compute effective scaling factors for retargeting. */
	protected double[][] effectiveScalings() {
		double[][] effectiveImpacts = effectiveImpacts();

		// Interpolates between no change (1) and the full size factor; with m_sizeFactor 2, an
		// impact of 1 gives 2, an impact of 0.5 gives 1.5 and an impact of 0 gives 1.
		double[][] effectiveScalings = new double[3][m_numElements];
		for(int i=0; i < 3; i++) {
			for(int j=0; j < m_numElements; j++)
				effectiveScalings[i][j] = 1. + (m_sizeFactor - 1.)*effectiveImpacts[i][j];
		}
		return effectiveScalings;
	}

	/** Compute effective impact from different directions for retargeting. */
	protected double[][] effectiveImpacts() {

		// get effective measure values
		double[][] effectiveMeasureValues = effectiveMeasureValues();
		// Both this array and the measure array are indexed [direction][element]; in
		// principal-curvature mode they come straight from pcDirections and pcValues, and the
		// loops read only the first m_numDirections rows.
		PdVector[][] currentDirections = currentDirections();
		double[][] effectiveImpacts = new double[3][m_numElements];
		int e=0, d=0, i=0;

		switch(m_mode) {
		case MODE_COMPONENTS:	// use (direction components * measures) as impact
			for(d=0; d<3; d++) {
				for(e=0; e<m_numElements; e++) {
					for(i=0; i<m_numDirections; i++) {
						// Example with one direction (0.6, 0.8, 0) and an effective measure of
						// 0.5: the impacts on x, y and z become 0.3, 0.4 and 0.
						double w = Math.abs(currentDirections[i][e].getEntry(d));
						effectiveImpacts[d][e] += w * effectiveMeasureValues[i][e];
					}
					effectiveImpacts[d][e] /= m_numDirections; // average over the directions
				}
			}
			// normalize impacts
			if((m_measures[0] == MEASURE_UNIFORM0 && m_measures[1] == MEASURE_UNIFORM0)
					|| (m_measures[0] == MEASURE_UNIFORM05 && m_measures[1] == MEASURE_UNIFORM05))
				// do not normalize in this case
				break;
			// Normalization is skipped only when both slots hold the same uniform measure; both
			// entries of m_measures are checked even when only one direction is active.
			PuArrays.normalize(effectiveImpacts, false);
			break;

		case MODE_INNERPROD:	// measures times projected gradient as weight
			PgVectorField[] gradients = m_inputGeometry.coordinateGradients();
			for(d=0; d<3; d++) {
				for(e=0; e<m_numElements; e++) {
					for(i=0; i<m_numDirections; i++) {
						// Weights each direction by how strongly it aligns with the gradient of
						// coordinate d at that element.
						double w = Math.abs(currentDirections[i][e].dot(gradients[d].getVector(e)));
						effectiveImpacts[d][e] += w * effectiveMeasureValues[i][e];
					}
					effectiveImpacts[d][e] /= m_numDirections; // average over the directions
				}
			}
			// normalize impacts
			if((m_measures[0] == MEASURE_UNIFORM0 && m_measures[1] == MEASURE_UNIFORM0)
					|| (m_measures[0] == MEASURE_UNIFORM05 && m_measures[1] == MEASURE_UNIFORM05))
				// do not normalize in this case
				break;
			PuArrays.normalize(effectiveImpacts, false);
			break;
		default:
			// Only reached if m_mode holds a value that setMode would reject, for example through
			// a subclass writing the field directly.
			throw new IllegalThreadStateException();
		}

		// compute final impact as (1 - m_measureImpact) + m_measureImpact * (1_vec - impact)
		for(i=0; i<3; i++)
			for(e=0; e<m_numElements; e++)
				effectiveImpacts[i][e] = (1.0 - m_measureImpact) + m_measureImpact * (1.0 - effectiveImpacts[i][e]);

		// Example: with m_measureImpact 1, a normalized impact of 0.8 becomes 0.2, so high
		// measures scale little; with m_measureImpact 0, every impact becomes 1 and every element
		// is scaled by exactly m_sizeFactor.
		return effectiveImpacts;
	}

	/** Compute effective measure values for retargeting */
	protected double[][] effectiveMeasureValues() {
		double[][] values = currentMeasureValues();
		double[][] effectiveMeasureValues = new double[m_numDirections][];

		if(!m_usePCs)
			// adjust outliers in every measure-array separately
			for(int i=0; i<m_numDirections; i++) {
				// Copies the row so that outlier adjustment, normalization and cutting do not
				// change the arrays held by the measure geometry.
				effectiveMeasureValues[i] = Arrays.copyOf(values[i], m_numElements);
				if(m_measures[i] == MEASURE_UNIFORM0 || m_measures[i] == MEASURE_UNIFORM05)
					// do not normalize in this case
					continue;
				PuArrays.adjustOutliers(effectiveMeasureValues[i], 0, m_distUpperBound);
				PuArrays.normalize(effectiveMeasureValues[i], false);
				PuRetargeting.cutAtLowerThreshold(effectiveMeasureValues[i], m_distLowerBound, true, m_lowerToZero);
			}
		else {
			// adjust outliers coordinately
			effectiveMeasureValues[0] = Arrays.copyOf(values[0], m_numElements);
			effectiveMeasureValues[1] = Arrays.copyOf(values[1], m_numElements);
			// Reads rows 0 and 1 directly; this holds because principal-curvature mode keeps
			// m_numDirections at 2 (setNumDirections only writes the backup while that mode is
			// on).
			PuArrays.adjustOutliers(effectiveMeasureValues, 0, m_distUpperBound);
			PuArrays.normalize(effectiveMeasureValues, false);
			PuRetargeting.cutAtLowerThreshold(effectiveMeasureValues, m_distLowerBound, true, m_lowerToZero);
		}

		// map non-negative user values to themselves
		double[] userValues = m_measureGeometry.userValues();
		for(int i=0; i<m_numDirections; i++)
			for(int e=0; e<m_numElements; e++)
				if(userValues[e] < 0)
					// no user value is set. Apply exponent to the calculated values
					effectiveMeasureValues[i][e] = Math.pow(effectiveMeasureValues[i][e], m_distExponent);
				else
					// apply user values
					effectiveMeasureValues[i][e] = userValues[e];

		return effectiveMeasureValues;
	}

	/** Get vector array corresponding to active curvature directions. */
	protected PdVector[][] currentDirections() {
		// The rows of pcDirections follow the same order as the per-slot mapping below: row 0 for
		// the larger and row 1 for the smaller principal curvature.
		if(m_usePCs)
			return m_inputGeometry.pcDirections();

		PdVector[][] dirs = new PdVector[m_numDirections][];
		for(int i=0; i<m_numDirections; i++) {
			switch(m_directions[i]) {
			case DIRECTIONS_LPC:
				dirs[i] = m_inputGeometry.pcDirections()[0];
				break;
			case DIRECTIONS_SPC:
				dirs[i] = m_inputGeometry.pcDirections()[1];
				break;
			default:
				throw new IllegalStateException();
			}
		}
		return dirs;
	}

	/** Get measure array corresponding to active curvature directions. */
	protected double[][] currentMeasureValues() {
		// In principal-curvature mode m_measures is ignored here, but its uniform entries still
		// control normalization in effectiveImpacts.
		if(m_usePCs)
			return m_measureGeometry.pcValues();

		double[][] values = new double[m_numDirections][];
		for(int i=0; i<m_numDirections; i++) {
			switch(m_measures[i]) {
			case MEASURE_LPC:
				values[i] = m_measureGeometry.largerPrincipalCurvatureValues();
				break;
			case MEASURE_SPC:
				values[i] = m_measureGeometry.smallerPrincipalCurvatureValues();
				break;
			case MEASURE_MEAN:
				values[i] = m_measureGeometry.meanCurvatures();
				break;
			case MEASURE_UNIFORM0:
				values[i] = m_measureGeometry.uniform0Values();
				break;
			case MEASURE_UNIFORM05:
				values[i] = m_measureGeometry.uniform05Values();
				break;
			default:
				throw new IllegalStateException();
			}
		}
		return values;
	}

	public int getMode() {
		return m_mode;
	}

	/**
	 * Changing the mode does not redraw, so impact and scaling colorings show the previous mode
	 * until the next update.
	 */
	public void setMode(int mode) {
		switch(mode) {
		case MODE_COMPONENTS:
		case MODE_INNERPROD:
			m_mode = mode;
			break;
		default:
			throw new IllegalArgumentException();
		}
		if(m_bAutoRetarget)
			retarget();
	}

	public int getNumDirections() {
		return m_numDirections;
	}

	/**
	 * Accepts only 1 to maxNumDirections. In principal-curvature mode the value is only stored as
	 * the backup and takes effect when setUsePCs(false) is called.
	 */
	public void setNumDirections(int numDirections) {
		if(numDirections > maxNumDirections || numDirections < 1)
			throw new IllegalArgumentException();
		if(m_usePCs)
			m_numDirectionsBackup = numDirections;
		else {
			m_numDirections = numDirections;
			update(this);
			if(m_bAutoRetarget)
				retarget();
		}
	}

	public int getDirections(int number) {
		if (number >= maxNumDirections)
			throw new IllegalArgumentException();
		return m_directions[number];
	}

	/**
	 * The stored choice has no effect while m_usePCs is true, because currentDirections then
	 * returns pcDirections unchanged.
	 */
	public void setDirections(int number, int directions){
		if (number >= maxNumDirections)
			throw new IllegalArgumentException();
		switch(directions) {
		case DIRECTIONS_LPC:
		case DIRECTIONS_SPC:
			m_directions[number] = directions;
			break;
		default:
			throw new IllegalArgumentException();
		}
		update(this);
		if(m_bAutoRetarget)
			retarget();
	}

	public int getMeasure(int measureNumber) {
		if(measureNumber >= maxNumDirections)
			throw new IllegalArgumentException();
		return m_measures[measureNumber];
	}

	public void setMeasure(int measureNumber, int measure) {
		if(measureNumber >= maxNumDirections)
			throw new IllegalArgumentException();
		switch(measure) {
		case MEASURE_LPC:
		case MEASURE_SPC:
		case MEASURE_MEAN:
		case MEASURE_UNIFORM0:
		case MEASURE_UNIFORM05:
			m_measures[measureNumber] = measure;
			break;
		default:
			throw new IllegalArgumentException();
		}
		update(this);
		if(m_bAutoRetarget)
			retarget();
	}

	public double getSizeFactor() {
		return m_sizeFactor;
	}

	/**
	 * Only the scaling colorings depend on the size factor; impacts and measures do not, so other
	 * colorings are not redrawn.
	 */
	public void setSizeFactor(double sizeFactor) {
		if(sizeFactor < 0 || sizeFactor > sizeFactorMax)
			throw new IllegalArgumentException();
		m_sizeFactor = sizeFactor;
		if(m_eColor == ECOLOR_SCALING_X || m_eColor == ECOLOR_SCALING_Y || m_eColor == ECOLOR_SCALING_Z )
			update(this);
		if(m_bAutoRetarget)
			retarget();
	}

	public double getMeasureImpact() {
		return m_measureImpact;
	}

	/**
	 * The measure and effective colorings are computed before m_measureImpact is applied, so only
	 * impact and scaling colorings need a redraw.
	 */
	public void setMeasureImpact(double measureImpact) {
		if(measureImpact < 0 || measureImpact > 1)
			throw new IllegalArgumentException();
		m_measureImpact = measureImpact;
		if(m_eColor != ECOLOR_MEASURE && m_eColor != ECOLOR_NONE && m_eColor != ECOLOR_EFFECTIVE)
			update(this);
		if(m_bAutoRetarget)
			retarget();
	}

	public double getDistExponent() {
		return m_distExponent;
	}

	/**
	 * The exponent already changes the effective measures, so every coloring except none and raw
	 * measure is redrawn.
	 */
	public void setDistExponent(double distExponent) {
		if(distExponent < 0)
			throw new IllegalArgumentException();
		m_distExponent = distExponent;
		if(m_eColor != ECOLOR_MEASURE && m_eColor != ECOLOR_NONE)
			update(this);
		if(m_bAutoRetarget)
			retarget();
	}

	public double getDistLowerBound() {
		return m_distLowerBound;
	}

	/**
	 * Only the upper end is checked; the value is passed to cutAtLowerThreshold on the normalized
	 * measures.
	 */
	public void setDistLowerBound(double distLowerBound) {
		// lower bound should not be too big
		if(distLowerBound > 0.4)
			throw new IllegalArgumentException();
		m_distLowerBound = distLowerBound;
		if(m_eColor != ECOLOR_MEASURE && m_eColor != ECOLOR_NONE)
			update(this);
		if(m_bAutoRetarget)
			retarget();
	}

	public double getDistUpperBound() {
		return m_distUpperBound;
	}

	/** The upper bound of distance used to pull down big values. */
	public void setDistUpperBound(double distUpperBound) {
		// upper bound should not be too small
		if(distUpperBound < 0.6)
			throw new IllegalArgumentException();
		m_distUpperBound = distUpperBound;
		if(m_eColor != ECOLOR_MEASURE && m_eColor != ECOLOR_NONE)
			update(this);
		if(m_bAutoRetarget)
			retarget();
	}

	public int getEColor() {
		return m_eColor;
	}

	public void setEColor(int eColor) {
		switch(eColor) {
		case ECOLOR_NONE:
		case ECOLOR_MEASURE:
		case ECOLOR_EFFECTIVE:
		case ECOLOR_IMPACT_X:
		case ECOLOR_IMPACT_Y:
		case ECOLOR_IMPACT_Z:
		case ECOLOR_SCALING_X:
		case ECOLOR_SCALING_Y:
		case ECOLOR_SCALING_Z:
				m_eColor = eColor;
				break;
		default:
			throw new IllegalArgumentException();
		}
		update(this);
		update(this);
	}

	public int getDirForEColors() {
		return m_dirForEColors;
	}

	/**
	 * Slots past the current direction count are accepted here; update then falls back to slot 0.
	 */
	public void setDirForEColors(int dirForEColors){
		if (dirForEColors >= maxNumDirections)
			throw new IllegalArgumentException();
		m_dirForEColors = dirForEColors;
		update(this);
	}

	public boolean getDirectionsAreShowing (int number) {
		if(number >= maxNumDirections)
			throw new IllegalArgumentException();
		return m_directionsAreShowing[number];
	}

	public void setDirectionsAreShowing (int number, boolean directionsAreShowing) {
		if(number >= maxNumDirections)
			throw new IllegalArgumentException();
		m_directionsAreShowing[number] = directionsAreShowing;
		update(this);
	}

	public boolean isUsePCs() {
		return m_usePCs;
	}

	/**
	 * Example: with a count of 1, turning principal-curvature mode on stores 1 in the backup and
	 * sets the count to 2, and turning it off restores 1, including any value set through
	 * setNumDirections in between.
	 */
	public void setUsePCs(boolean usePCs) {
		if(usePCs) {
			m_numDirectionsBackup = m_numDirections;
			m_numDirections = 2;
		}
		else
			m_numDirections = m_numDirectionsBackup;
		m_usePCs = usePCs;
		update(this);
		if(m_bAutoRetarget)
			retarget();
	}

	public boolean isShowImportant() {
		return m_showImportant;
	}

	/**
	 * Only the display changes, so no retarget follows.
	 */
	public void setShowImportant(boolean showImportant) {
		m_showImportant = showImportant;
		update(this);
	}

	public boolean isLowerToZero() {
		return m_lowerToZero;
	}

	/**
	 * Affects how cutAtLowerThreshold treats values below the lower bound, so colorings built on
	 * effective measures are redrawn.
	 */
	public void setLowerToZero(boolean lowerToZero) {
		m_lowerToZero = lowerToZero;
		if(m_eColor != ECOLOR_NONE && m_eColor != ECOLOR_MEASURE)
			update(this);
		if(m_bAutoRetarget)
			retarget();
	}
}
