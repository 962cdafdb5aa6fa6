package valdeTro.retargeting;

import jalreTro.retargeting.PuRetargeting;

import jalreTro.util.PuGeometry;
import jalreTro.util.PuArrays;

import java.awt.Color;
import java.util.Arrays;

import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

//////////////////////////////////////////////////////////////////////////////
/**
 * Retargeting module which integrates the coordinate gradients of the input
 * geometry with per-element weights. The weights are derived from a selectable
 * geometric measure, user values, important elements and a stencil around
 * vertices which are kept fixed.
 */
//////////////////////////////////////////////////////////////////////////////
public class RmConstraints extends RetargetingModule {
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	/// Constants
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	
	//////////////////////////////////////////////////////////////////////////////
	/// Input Option:
	
	public static final int MODE_WEIGHTS = 0;
	public static final int MODE_DIRECT = 1;
	public static final int MODE_BOTH = 2;
	
	public static final int MEASURE_MEAN = 1;
	public static final int MEASURE_LPC = 2;
	public static final int MEASURE_SPC = 3;
	public static final int MEASURE_SHAPE_X = 10;
	public static final int MEASURE_SHAPE_Y = 11;
	public static final int MEASURE_SHAPE_Z = 12;

	public static final int MEASURE_UNIFORM0 = 4;
	public static final int MEASURE_UNIFORM05 = 5;

	//////////////////////////////////////////////////////////////////////////////
	/// Visualisation:
	
	public static final int ECOLOR_NONE = 0;
	public static final int ECOLOR_MEASURE = 1;
	public static final int ECOLOR_EFFECTIVE = 2;
	public static final int ECOLOR_IMPACT = 3;
	public static final int ECOLOR_STENCIL = 4;
	
	protected int
		mode, // one of the MODE_* constants
		measure, // selects the geometric measure used for deforming the model
		eColor; // selects coloring mode
	
	protected boolean
		showImportant, // if true, the important elements are highlighted in yellow
		showFixedVertices; // if true, the fixed vertices of constraint module are highlighted in red
	
	protected int[] fixedVertices; // contains the vertex indices of fixed vertices
	
	protected boolean
		useStencil, // if true, the elements of a stencil around the fixed vertices get special weights
		respectOrientation; // if true, shape direction measures are blended with the projection lengths onto the corresponding axis

	protected int
		stencilSize; // size of the neighbourhood around the fixed vertices used for the stencil

	protected double
		stencilPower, // weight given to the stencil elements during retargeting
		measureImpact, // interpolation between uniform weights (0.0) and the measure based weights (1.0)
		distExponent, // exponent applied to the effective measure values
		distLowerBound, // values below this threshold are cut off after normalization
		distUpperBound; // bound used for adjusting outliers before normalization
	
	
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	/// Constructors
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 * Creates the module.
	 */
	public RmConstraints() {
		super();
		// init() is overridable, so it runs here only for this exact class and is left to subclass
		// constructors otherwise. A subclass init would otherwise run before the subclass
		// constructor body.
		if (getClass() == RmConstraints.class) {
			init();
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	/// jView
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Initializes module.
	 */
	public void init() {
		super.init();
		setName("RM Constraints");
		setType(5);
		this.mode = MODE_WEIGHTS; // weight based modeling
		this.measure = MEASURE_MEAN; // given measure is mean curvature
		this.eColor = ECOLOR_EFFECTIVE; // show the effective measure values
		this.showImportant = true;
		this.showFixedVertices = false;
		this.fixedVertices = new int[0]; // there are initially no fixed vertices
		this.useStencil = true;
		this.stencilSize = 2;
		this.stencilPower = 10.0;
		this.respectOrientation = true;
		this.measureImpact = 1.0; // fully use geometric measure
		this.distExponent = 2.0;
		this.distLowerBound = 0.20;
		this.distUpperBound = 0.9;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Enables the module.
	 */
	protected void enable() {
		// rendering settings are set in update method according to chosen coloring mode
		update(this);
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Disables the module.
	 */
	protected void disable() {
		// revert rendering settings
		m_outputGeometry.showElementColors(false);
		m_outputGeometry.removeVertexColors();
		m_outputGeometry.removeVertexSizes();
		m_outputGeometry.showVertices(false);
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Called in case of parameter change.
	 */
	public boolean update(Object event) {
		if (event == this) {
			// A disabled module keeps the geometry as it is. enable() calls this method again to
			// apply the coloring.
			if (!m_bEnabled) {
				return true;
			}
			
			/// Preprocess:
			// Default coloring of faces:
			switch(eColor) {
			case ECOLOR_EFFECTIVE:
				// Visualize the effective measure values. Note that important elements are drawn additionally, so they may appear to violate the current color map.
				this.m_outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(effectiveMeasureValues(), false));
				this.m_outputGeometry.showElementColors(true);
				break;
			case ECOLOR_IMPACT:
				// Visualize the effective impacts. Note that important elements are drawn additionally, so they may appear to violate the current color map.
				double[] effectiveImpacts = effectiveImpacts();
				this.m_outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(effectiveImpacts, false));
				this.m_outputGeometry.showElementColors(true);
				break;
			case ECOLOR_MEASURE:
				// Visualize current measure:
				this.m_outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(currentMeasureValues(), false));
				this.m_outputGeometry.showElementColors(true);
				break;
			case ECOLOR_NONE:
				// Just use a light blue coloration for all elements:
				Color defaultColor = new Color(150, 220, 255);
				for (int e = 0; e < m_numElements; ++e) {
					this.m_outputGeometry.setElementColor(e, defaultColor);
				}
				this.m_outputGeometry.showElementColors(false);
				break;
			case ECOLOR_STENCIL:
				// Just use color map with green for unmarked areas and red for stencil loop on top:
				Color notStencil = new Color(0.0f, 1.0f, 0.0f);
				for (int e = 0; e < m_numElements; ++e) {
					this.m_outputGeometry.setElementColor(e, notStencil);
				}
				Color stencil = new Color(1.0f, 0.0f, 0.0f);
				int[] stencilElements = currentStencilElements();
				for (int e = 0; e < stencilElements.length; ++e) {
					this.m_outputGeometry.setElementColor(stencilElements[e], stencil);
				}
				this.m_outputGeometry.showElementColors(true);
				break;
			default:
				// eColor is only set through setEColor or init, so this is reached only if that
				// invariant breaks.
				throw new IllegalStateException();
			}
			// This runs after the base coloring, so yellow for important elements wins over every
			// color map and over the red stencil. It also switches element colors on in
			// ECOLOR_NONE.
			if (showImportant) {
				// Set the "important" elements:
				int[] importantElements = this.m_measureGeometry.importantElements();
				Color importantColor = new Color(1.0f, 1.0f, 0.0f);
				for (int e = 0; e < importantElements.length; ++e) {
					this.m_outputGeometry.setElementColor(importantElements[e], importantColor);
				}
				this.m_outputGeometry.showElementColors(true);
			}
			
			// Default settings for vertices:
			this.m_outputGeometry.removeVertexColors();
			this.m_outputGeometry.removeVertexSizes();
			this.m_outputGeometry.showVertices(false);
			if (showFixedVertices && fixedVertices != null) {
				// Fixed vertices are shown larger and in red:
				for (int i = 0; i < this.m_outputGeometry.getNumVertices(); ++i) {
					// All vertices get a small size first, and the fixed vertices are then
					// enlarged to 2.5. This relies on per-vertex sizes being shown for every
					// vertex.
					this.m_outputGeometry.setVertexSize(i, 0.8);
				}
				Color colorOfFixed = new Color(1.0f, 0.0f, 0.0f);
				for (int i = 0; i < fixedVertices.length; ++i) {
					this.m_outputGeometry.setVertexColor(fixedVertices[i], colorOfFixed);
					this.m_outputGeometry.setVertexSize(fixedVertices[i], 2.5);
				}
				this.m_outputGeometry.showVertexColors(true);
				this.m_outputGeometry.showVertexSizes(true);
				this.m_outputGeometry.showVertices(true);
			}
			
			// Update settings:
			this.m_outputGeometry.update(this.m_outputGeometry);
			return true;
		}
		return super.update(event);
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	/// Retargeting
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	
	//////////////////////////////////////////////////////////////////////////////
	public void retarget() {
		PsDebug.pushStatus("Retargeting. Please wait...");
		
		// Determine restrictions:
		boolean[] fixed = new boolean[this.m_inputGeometry.getNumVertices()];
		for (int i = 0; i < this.fixedVertices.length; ++i) {
			// Fixed indices must be below the input vertex count, or this throws
			// ArrayIndexOutOfBoundsException. The input and output geometry are assumed to share
			// vertex numbering.
			fixed[this.fixedVertices[i]] = true;
		}
		PdVector[] fixedValues = new PdVector[3];
		for (int i = 0; i < 3; ++i) {
			fixedValues[i] = new PdVector(this.m_inputGeometry.getNumVertices());
			for (int j = 0; j < this.fixedVertices.length; ++j) {
				// Fixed positions come from the output geometry, not the input, so fixed vertices
				// stay where the last retargeting put them. Entries of non-fixed vertices stay 0.
				fixedValues[i].setEntry(this.fixedVertices[j], this.m_outputGeometry.getVertex(this.fixedVertices[j]).getEntry(i));
			}
		}
		
		// Apply the module to the input geometry:
		PdVector weights = new PdVector(effectiveImpacts());
		if (this.useStencil) {
			// Elements of the stencil around the fixed vertices get the stencil weight:
			int[] stencilElements = currentStencilElements();
			for (int e = 0; e < stencilElements.length; ++e) {
				weights.m_data[stencilElements[e]] = this.stencilPower;
			}
		}
		// Always use the important elements:
		int[] importantElements = this.m_measureGeometry.importantElements();
		double importance = this.m_measureGeometry.getImportance();
		for (int e = 0; e < importantElements.length; ++e) {
			weights.m_data[importantElements[e]] = importance;
		}
		PdVector[] vertices = PnRetargeting.integrate(this.m_inputGeometry, this.m_inputGeometry.coordinateGradients(), weights, fixed, fixedValues);
		this.m_outputGeometry.setVertices(vertices);
		
		this.m_outputGeometry.update(this.m_outputGeometry);
		
		PsDebug.pushStatus("Retargeting finished.");
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public PgVectorField[] getEffectiveGradients() {
		return null;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	/// Helper methods
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	
	//////////////////////////////////////////////////////////////////////////////
	protected double[] effectiveImpacts() {
		double[] effectiveImpacts = new double[this.m_numElements];
		double[] effectiveMeasureValues = effectiveMeasureValues();
		for (int i = 0; i < effectiveImpacts.length; ++i) {
			// Note: thresholding and normalization is done in effectiveMeasureValues method
			effectiveImpacts[i] = 1.0-this.measureImpact + this.measureImpact*effectiveMeasureValues[i];
		}
		return effectiveImpacts;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	protected double[] effectiveMeasureValues() {
		// Values as given by pure measure, normalised unless the measure is uniform:
		double[] values = currentMeasureValues();
		// This copies the measure array, so the steps below never change the measure geometry's
		// data. The copy is cut or zero-padded to m_numElements.
		double[] effectiveMeasureValues = Arrays.copyOf(values, this.m_numElements);
		// Uniform measures skip outlier adjustment, normalization and thresholding, so their
		// constant value reaches the exponent unchanged.
		if (MEASURE_UNIFORM0 != measure && MEASURE_UNIFORM05 != measure) {
			PuArrays.adjustOutliers(effectiveMeasureValues, 0.0, this.distUpperBound);
			PuArrays.normalize(effectiveMeasureValues, false);
			// Thresholding: cut off smaller values:
			PuRetargeting.cutAtLowerThreshold(effectiveMeasureValues, this.distLowerBound, true, false);
			
		}
		
		// Apply the exponent:
		for (int i = 0; i < effectiveMeasureValues.length; ++i) {
			// With the default exponent 2.0, a value of 0.5 becomes 0.25. An exponent of 0 turns
			// every value into 1, because Math.pow(x, 0) is 1 even for 0 and NaN.
			effectiveMeasureValues[i] = Math.pow(effectiveMeasureValues[i], this.distExponent);
		}
		if (this.respectOrientation) {
			// Blend shape direction measures with the projection lengths onto the corresponding axis.
			double[] projectionLength;
			switch(measure) {
			case MEASURE_SHAPE_X:
				projectionLength = this.m_measureGeometry.stdBasisProjectionLengths()[0];
				break;
			case MEASURE_SHAPE_Y:
				projectionLength = this.m_measureGeometry.stdBasisProjectionLengths()[1];
				break;
			case MEASURE_SHAPE_Z:
				projectionLength = this.m_measureGeometry.stdBasisProjectionLengths()[2];
				break;
			default:
				// Set to null object if no shape direction is chosen:
				projectionLength = null;
			}
			if (null != projectionLength) {
				for (int e = 0; e < m_numElements; ++e) {
					// The square root raises small projection lengths. For example, a length of
					// 0.25 gives an impact of 0.5, so a value of 0.4 becomes 0.5 + 0.2 = 0.7. A
					// length of 0 gives 1.
					double projectionImpact = Math.pow(projectionLength[e], 0.5);
					effectiveMeasureValues[e] = 1.0-projectionImpact + projectionImpact*effectiveMeasureValues[e];
				}
			}
		}
		// Overwrite measure values by user values where these are given:
		double[] userValues = this.m_measureGeometry.userValues();
		for (int e = 0; e < m_numElements; ++e) {
			// Only non-negative user values are used:
			if (!(userValues[e] < 0.0)) {
				effectiveMeasureValues[e] = userValues[e];
			}
		}
		if (this.useStencil) {
			// Stencil elements get the full value:
			int[] stencilElements = currentStencilElements();
			for (int e = 0; e < stencilElements.length; ++e) {
				effectiveMeasureValues[stencilElements[e]] = 1.0;
			}
			return effectiveMeasureValues;
		}else {
			return effectiveMeasureValues;
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	protected double[] currentMeasureValues() {
		switch(measure) {
		case MEASURE_MEAN:
			return this.m_measureGeometry.meanCurvatures();
		case MEASURE_LPC:
			return this.m_measureGeometry.largerPrincipalCurvatureValues();
		case MEASURE_SPC:
			return this.m_measureGeometry.smallerPrincipalCurvatureValues();
		case MEASURE_UNIFORM0:
			return this.m_measureGeometry.uniform0Values();
		case MEASURE_UNIFORM05:
			return this.m_measureGeometry.uniform05Values();
		case MEASURE_SHAPE_X:
			return this.m_measureGeometry.stdDirsShapeOpValues()[0];
		case MEASURE_SHAPE_Y:
			return this.m_measureGeometry.stdDirsShapeOpValues()[1];
		case MEASURE_SHAPE_Z:
			return this.m_measureGeometry.stdDirsShapeOpValues()[2];
		default:
			// Only reachable if measure bypassed setMeasure, which accepts exactly the cases
			// listed here.
			throw new IllegalStateException();
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	protected int[] currentStencilElements() {
		// The neighbourhood depth is stencilSize - 1, for example 1 ring for the default size 2.
		// setStencilSize rejects values below 1, so the depth is never negative. The stencil is
		// recomputed on every call from the current output geometry.
		int[] stencilVertices = PuGeometry.getNeighbourhood(this.m_outputGeometry, this.fixedVertices, this.stencilSize - 1);
		int[] stencilElements = PuGeometry.getStencil(this.m_outputGeometry, stencilVertices);
		return stencilElements;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	/// Getters and setters
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	
	//////////////////////////////////////////////////////////////////////////////
	public int getMeasure() {
		return this.measure;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public void setMeasure(int measure) {
		switch(measure) {
		case MEASURE_MEAN:
		case MEASURE_LPC:
		case MEASURE_SPC:
		case MEASURE_UNIFORM0:
		case MEASURE_UNIFORM05:
		case MEASURE_SHAPE_X:
		case MEASURE_SHAPE_Y:
		case MEASURE_SHAPE_Z:
			this.measure = measure;
			update(this);
			return;
		default:
			throw new IllegalArgumentException();
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public double getMeasureImpact() {
		return this.measureImpact;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public void setMeasureImpact(double measureImpact) {
		// Only the impact coloring depends on measureImpact, so only that mode is redrawn.
		if (measureImpact < 0.0 || measureImpact > 1.0) {
			throw new IllegalArgumentException();
		}
		this.measureImpact = measureImpact;
		if (ECOLOR_IMPACT == this.eColor) {
			update(this);
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public double getDistExponent() {
		return this.distExponent;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public void setDistExponent(double distExponent) {
		// Only the effective and impact colorings depend on the exponent, so only those are
		// redrawn.
		if (distExponent < 0.0) {
			throw new IllegalArgumentException();
		}
		this.distExponent = distExponent;
		if (ECOLOR_EFFECTIVE == this.eColor || ECOLOR_IMPACT == this.eColor) {
			update(this);
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public double getDistLowerBound() {
		return this.distLowerBound;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public void setDistLowerBound(double distLowerBound) {
		// Together with the upper bound's minimum of 0.6, this keeps the lower cut below the upper
		// bound.
		if (distLowerBound > 0.5) {
			throw new IllegalArgumentException();
		}
		this.distLowerBound = distLowerBound;
		if (ECOLOR_EFFECTIVE == this.eColor || ECOLOR_IMPACT == this.eColor) {
			update(this);
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public double getDistUpperBound() {
		return this.distUpperBound;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public void setDistUpperBound(double distUpperBound) {
		// At least 0.6, so it always stays above the largest allowed lower bound of 0.5.
		if (distUpperBound < 0.6) {
			throw new IllegalArgumentException();
		}
		this.distUpperBound = distUpperBound;
		if (ECOLOR_EFFECTIVE == this.eColor || ECOLOR_IMPACT == this.eColor) {
			update(this);
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public int getEColor() {
		return this.eColor;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public void setEColor(int eColor) {
		switch(eColor) {
		case ECOLOR_NONE:
		case ECOLOR_MEASURE:
		case ECOLOR_EFFECTIVE:
		case ECOLOR_IMPACT:
		case ECOLOR_STENCIL:
			this.eColor = eColor;
			update(this);
			return;
		default:
			throw new IllegalArgumentException();
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Add current marked vertices to fixed vertices and clear the marking of
	 * vertices in the geometry.
	 */
	public void addToFixed() {
		// Vertices that are already fixed and marked again end up only once, because
		// uniqueValuesOf merges duplicates.
		PiVector markedVertices = this.m_outputGeometry.getMarkedVertices(1);
		int numMarked = markedVertices.getSize();
		int numPrevious = fixedVertices.length;
		int[] merged = Arrays.copyOf(fixedVertices, numPrevious + numMarked);
		for (int e = 0; e < numMarked; ++e) {
			merged[numPrevious + e] = markedVertices.getEntry(e);
		}
		// The marked vertices are cleared after merging, so calling this twice does not add a new
		// selection twice.
		this.fixedVertices = PuArrays.uniqueValuesOf(merged);

		// Update marking in geometry:
		PuGeometry.setMarkedVertices((PgPointSet) this.m_outputGeometry, (int[]) null);
		
		update(this);
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Remove current marked vertices from fixed vertices and clear the marking
	 * of vertices in the geometry.
	 */
	public void removeFromFixed() {
		PiVector markedVertices = this.m_outputGeometry.getMarkedVertices(1);
		final int numMarked = markedVertices.getSize();
		final int[] difference = new int[fixedVertices.length];
		int differenceLength = 0;
		// binarySearch needs a sorted array, so the marked vertex array is sorted in place first.
		Arrays.sort(markedVertices.m_data);
		for (int e = 0; e < this.fixedVertices.length; e++) {
			if (Arrays.binarySearch(markedVertices.m_data, this.fixedVertices[e]) < 0) {
				difference[differenceLength++] = this.fixedVertices[e];
			}
		}
		this.fixedVertices = Arrays.copyOf(difference, differenceLength);
	
		// Update marking in geometry:
		PuGeometry.setMarkedVertices(this.m_outputGeometry, null);
		
		update(this);
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Clears all current fixed vertices.
	 */
	public void clearFixed() {
		// An empty array rather than null, so the loops in retarget and update still work.
		this.fixedVertices = new int[0];
		update(this);
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Marks the current fixed vertices in the geometry.
	 */
	public void selectFixed() {
		PuGeometry.setMarkedVertices(this.m_outputGeometry, this.fixedVertices);
		this.m_outputGeometry.update(this.m_outputGeometry);
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public int getMode() {
		return this.mode;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public void setMode(int mode) {
		switch(mode) {
		case MODE_WEIGHTS:
		case MODE_DIRECT:
		case MODE_BOTH:
			this.mode = mode;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public boolean isUseStencil() {
		return this.useStencil;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public void setUseStencil(boolean useStencil) {
		this.useStencil = useStencil;
		// Only the effective, impact and stencil colorings read useStencil, so only those are
		// redrawn.
		if (ECOLOR_NONE != this.eColor && ECOLOR_MEASURE != this.eColor) {
			update(this);
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public int getStencilSize() {
		return this.stencilSize;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public void setStencilSize(int stencilSize) {
		// Sizes below 1 would give a negative neighbourhood depth in currentStencilElements.
		if (stencilSize < 1) {
			throw new IllegalArgumentException();
		}
		this.stencilSize = stencilSize;
		if (ECOLOR_NONE != this.eColor && ECOLOR_MEASURE != this.eColor) {
			update(this);
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public boolean isShowFixedVertices() {
		return this.showFixedVertices;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public void setShowFixedVertices(boolean showFixedVertices) {
		this.showFixedVertices = showFixedVertices;
		update(this);
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public double getStencilPower() {
		return this.stencilPower;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public void setStencilPower(double stencilPower) {
		// The stencil power only enters the weights in retarget and no coloring, so no redraw is
		// needed.
		if (stencilPower < 0.1) {
			throw new IllegalArgumentException();
		}
		this.stencilPower = stencilPower;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public boolean isRespectOrientation() {
		return this.respectOrientation;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public void setRespectOrientation(boolean respectOrientation) {
		this.respectOrientation = respectOrientation;
		if (ECOLOR_NONE != this.eColor && ECOLOR_STENCIL != this.eColor) {
			update(this);
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public boolean isShowImportant() {
		return this.showImportant;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	public void setShowImportant(boolean showImportant) {
		this.showImportant = showImportant;
		update(this);
	}
	
	
}
