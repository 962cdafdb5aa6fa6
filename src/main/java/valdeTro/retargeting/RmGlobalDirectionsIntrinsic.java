package valdeTro.retargeting;

import jalreTro.retargeting.PuRetargeting;

import jalreTro.util.PuUtil;
import jalreTro.util.PuArrays;

import java.awt.Color;
import java.util.Arrays;

import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Retargeting module that allows free size control in 3 orthogonal directions, respecting or ignoring the orientation of the measure's singular directions.
 */
public class RmGlobalDirectionsIntrinsic extends RetargetingModule{

		// ========== Constants & enums ==========
	
	/**
	 * Generated serial version UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * setMeasure accepts only these four values, and any other value makes currentMeasureValues
	 * throw.
	 */
	public static final int MEASURE_SHAPE_OPERATOR = 1;
	public static final int MEASURE_MEAN = 2;
	public static final int MEASURE_UNIFORM0 = 5;
	public static final int MEASURE_UNIFORM05 = 6;
	
	public static final int ECOLOR_NONE = 0;
	public static final int ECOLOR_MEASURE = 1;
	public static final int ECOLOR_EFFECTIVE = 4;
	public static final int ECOLOR_IMPACT = 7;
	public static final int ECOLOR_SCALING = 10;
	
	/**
	 * Shared limit for setSizeFactor, the upper end of the adaptive exponent range, and the color
	 * scale of the scaling view.
	 */
	protected static final double sizeFactorMax = 3;
	
		// ========== Attributes ==========
	
	/**
	 * The given mesh measure to steer the deformation.
	 */
	protected int m_measure;
	
	/**
	 * Flag indicating whether the retargeted shape should respect the measure axes' directions (orientations) or not. If yes, measure values are weighted by the projection length of the element directions onto the sizing direction. Otherwise, any orientation will be ignored.   
	 */
	protected boolean respectOrientation;
	
	/**
	 * Flag indicating whether retargeting should be executed iteratively to enforce the exact conformity 
	 * of the output dimensions to the desired size factors.
	 */
	protected boolean iterative;
	
	/**
	 * Flag indicating whether the impact of measure values that correspond to the three axes directions should be adapted 
	 * in order not to deform the elements too much when the size factor is strongly positive (> 1) / negative (< 1) respectively.
	 */
	protected boolean sizeAdaptive;
	
	/**
	 * The desired size factors for the three principal directions.
	 */
	protected double[] sizeFactors;
	
	/**
	 * The impact of the given measure on element sizes.
	 */
	protected double measureImpact;
	
	/**
	 * Exponent to adjust the overall impact of element sizes (distances). Put value zero for uniform size change, 
	 * lower exponents increase the impact.   
	 */
	protected double distExponent;
	
	/**
	 * Optional lower bound for size distances to prevent elements from getting too small.
	 */	
	protected double distLowerBound;		
	
	/**
	 * Flag controlling whether <code>distLowerBound</code> is applied by lowering values to zero (<code>true</code>) or to values near zero (<code>false</code>).
	 */
	protected boolean lowerToZero;
	
	/**
	 * Optional upper bound for size distances to prevent elements from getting too big.
	 */
	protected double distUpperBound;
	
	/**
	 * Element coloring option.
	 */
	protected int eColor;
	
	/**
	 * The direction for which to color elements/vertices.
	 */
	protected int directionForEColor;
	
	/**
	 * flag indicating whether "important elements", as defined by the measure geometry,
	 * should be shown in the output polymesh or not.
	 */
	protected boolean showImportant;

	
		// ========== Constructors ==========
	
	public RmGlobalDirectionsIntrinsic() {
		setName("RM Global Directions Intrinsic");
		setType(4);
		// Runs init() only for this exact class. A subclass has to call init() itself, otherwise
		// init would run before the subclass constructor sets its own fields.
		if(getClass() == RmGlobalDirectionsIntrinsic.class) {
			init();
		}
	}
	
	@Override
	public void init() {
		super.init();
		m_measure = MEASURE_SHAPE_OPERATOR;	
		eColor = ECOLOR_EFFECTIVE;
		directionForEColor = 0;
		showImportant = true;
		
		respectOrientation = true;
		iterative = true;
		sizeAdaptive = true;			// adapt impact of measure values according to the desired size
		sizeFactors = new double[]{1, 1, 1};	// by default: == 1 everywhere so that the size won't change. 
		measureImpact = 1;		// strength of measure values 0-1. The lower the more uniform the size changes.
		distExponent = 1;		// exponent applied to the effective measure values
		distLowerBound = 0.05;	// measure values under this bound are considered to be zero (excluded from retargeting to keep elements intact)
		lowerToZero = true;
		distUpperBound = 0.9;	// fill up measure values above this value to prohibit overly screen filling elements. 
	}

	/**
	 * Perform some actions when the module is enabled.
	 */
	@Override
	protected void enable (){
		update(this);
	}
	
	/**
	 * Perform some actions when the module is disabled.
	 */
	@Override
	protected void disable(){
		m_outputGeometry.showElementColors(false);
	}
	
	
		// ========== Methods ==========

	@Override
	public boolean update(Object source){
		if (source==this){
			// While disabled, the module neither recolors nor reports failure.
			if(!m_bEnabled)
				return true;
			
			// update colors
			switch(eColor){
			// Resets every element to the default color before hiding colors, so stale colors do
			// not reappear when colors are shown again.
			case ECOLOR_NONE:		
				Color defaultColor = new Color(150, 220, 255);
				for(int e = 0; e < m_numElements; ++e)
					m_outputGeometry.setElementColor(e, defaultColor);
				m_outputGeometry.showElementColors(false);
				break;
			case ECOLOR_MEASURE:
				// show measure values.
				m_outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(currentMeasureValues()[directionForEColor], false));
				m_outputGeometry.showElementColors(true);
				break;
			case ECOLOR_EFFECTIVE:
				// show effective measure values.
				m_outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(effectiveMeasureValues()[directionForEColor], false));
				m_outputGeometry.showElementColors(true);
				break;
			case ECOLOR_IMPACT:
				// show effective measure impacts.
				m_outputGeometry.setElementColors(PuArrays.colorsFromNormedValues(effectiveImpacts()[directionForEColor], false));
				m_outputGeometry.showElementColors(true);
				break;
			case ECOLOR_SCALING:
				// show effective scalings.
				m_outputGeometry.setElementColors(PuArrays.colorsFromPosValues(effectiveScalings()[directionForEColor], sizeFactorMax));
				m_outputGeometry.showElementColors(true);
				break;
			default:
				throw new IllegalStateException();
			}
			// Important elements are painted after the chosen coloring and switch colors back on,
			// so they show even with ECOLOR_NONE.
			if(showImportant){
				int[] importantElements = m_measureGeometry.importantElements();
				Color importantColor = new Color(1.0f, 1.0f, 0.0f);
				for(int e = 0; e < importantElements.length; ++e)
					m_outputGeometry.setElementColor(importantElements[e], importantColor);
				m_outputGeometry.showElementColors(true);
			}
			m_outputGeometry.update(m_outputGeometry);
			return true;
		}else if (source == m_outputGeometry){
			return true;
		}else
			return super.update(source);
	}

	/**
	 * Computes vertex positions for the output tet mesh according to the desired size modifications, retaining the  mesh's element values.
	 */
	@Override
	public void retarget() {

		// Status messages appear only for manual retargeting and are suppressed during automatic
		// retargeting.
		if(!m_bAutoRetarget)
			PsDebug.pushStatus("Retargeting. Please wait...");
		
		// get the linear system for retargeting
		PgVectorField[] effectiveGradients = getEffectiveGradients();
		
		// solve the equation system
		PdVector[] vertices = m_solver.retarget(effectiveGradients);
		
		// display the result and color elements as specified
		m_outputGeometry.setVertices(vertices);
		
		if(!m_bAutoRetarget)
			PsDebug.pushStatus("Retargeting finished.");
		
		// Iterate retargeting until the output dimensions match the desired size factors.
		if(iterative){
			if(!m_bAutoRetarget)
				PsDebug.pushStatus("Iterative Retargeting started. Please wait...");
			
			// remember the initial size factors
			double[] sizeFactorsBackup = Arrays.copyOf(sizeFactors, 3); 
			// At most 10 extra solves, and each one reuses the solver as already set up.
			int maxIterations = 10;
			double epsilon = 0.05;	// max deviation from desired size factor.
			for(int i = 0; i < maxIterations; ++i){
				// compute output dims
				PdVector[] currentBounds = m_outputGeometry.getAmbientBounds();
				double[] currentDimensions = (PdVector.subNew(currentBounds[1], currentBounds[0])).m_data;
				double[] inputDimensions = m_inputGeometry.dimensions().m_data;
				
				// compute current scaling (only dimension length!) and evaluate whether we need to iterate further
				double[] factors = new double[3];
				boolean finished = true;
				for(int d = 0; d < 3; ++d){
					factors[d] = Math.abs(currentDimensions[d] / inputDimensions[d]);
					// Converged when the relative deviation is within epsilon on all three axes.
					// Example: target 2 and measured 1.92 give 2/1.92 - 1 ≈ 0.042, which passes.
					if(Math.abs((sizeFactorsBackup[d] / factors[d]) - 1.0) > epsilon)
						finished = false;
				}
								
				// check whether we need to iterate another time:
				if(finished){
					// no - maintain the real size factors again and break
					sizeFactors = sizeFactorsBackup;
					// update and display result
					m_outputGeometry.update(m_outputGeometry);
					
					if(!m_bAutoRetarget)
						PsDebug.pushStatus("Iterative Retargeting finished after " + (i+1) + " iteratrions.");
					
					return;
				}else{
					// yes - update size factors.
					for(int d = 0; d < 3; ++d){
						// Damped correction that takes the square root of the remaining ratio.
						// Example: target 2 and measured 1.6 give sqrt(1.25) ≈ 1.118, so a working
						// factor of 2 becomes about 2.236. The working factor may leave the range
						// 0 to sizeFactorMax, and effectiveScalings then uses its weakest
						// exponent.
						sizeFactors[d] *= Math.pow(sizeFactorsBackup[d] / factors[d], 0.5);
					}
					// prepare gradients.
					effectiveGradients = getEffectiveGradients();

					// retarget again (we dont need to re-initialize solver).
					vertices = m_solver.retarget(effectiveGradients);
					m_outputGeometry.setVertices(vertices);
				}
			}
			// The limit was reached without convergence. The vertices from the last iteration stay
			// in the output and only the factors are restored.
			sizeFactors = sizeFactorsBackup;
			
			if(!m_bAutoRetarget)
				PsDebug.warning("Iterative Retargeting was aborted after " + maxIterations + " iterations. Try to decrease the measure impact.");
		}
		
		// update and display result
		m_outputGeometry.update(m_outputGeometry);
	}

	/**
	 * Returns the equation system after processing with this RM, without retargeting to it. 
	 * @return The equation system that would be solved by this RM.
	 */
	@Override
	public PgVectorField[] getEffectiveGradients(){
		return effectiveGradients();
	}
	
	/**
	 * Computes the "effective gradients" for retargeting, i.e. the gradients that respect the element measure, the size factors and the impact of measure values on element sizes. 
	 * @return The gradients according to the measure, with possibly adjusted lengths.
	 */
	protected PgVectorField[] effectiveGradients(){
		// init. 
		PdMatrix[] stackedGradients = m_inputGeometry.stackedCoordinateGradients(); 
		PgVectorField[] effectiveGradients = new PgVectorField[3];
		for(int i = 0; i < 3; ++i){
			effectiveGradients[i] = new PgVectorField(3, 1); 
			effectiveGradients[i].setNumVectors(m_numElements);
		}		
		// Computed once for all elements and indexed as [direction][element].
		double[][] scalings = effectiveScalings();		// size factors for each element
		
		// compute and set the effective gradient of each unit vector.
		PdVector[] directions = PuUtil.euclideanBasis(3);
		// For each element the three axis scalings are multiplied into one size tensor. It is then
		// applied on the left of the stacked gradients, so row i of the result becomes the
		// gradient field of output coordinate i.
		for(int e = 0; e < m_numElements; ++e){
			PdMatrix transform = new PdMatrix(3);	// size field tensor
			transform.setDiagonal(1);
			// generate size field tensor by scaling along each of the standard basis directions. 
			for(int i = 0; i < 3; ++i)
				transform.leftMult(PuUtil.scaleInDirectionMatrix(directions[i], scalings[i][e]));
			// apply to the stacked gradient matrix to get our final effective gradient stack. 
			transform.rightMult(stackedGradients[e]);
			
			// set the updated gradients to the computed vectors.
			for(int i = 0; i < 3; ++i)
				effectiveGradients[i].setVector(e, transform.getRow(i));
		}		
		return effectiveGradients;
	}
	
	/**
	 * Computing the size factor for each vertex/element itself, considering aspects like element measures,  size factor, impact of the measure on element sizes and orientation.<br>
	 * The factors are computed in three fields, one for each standard direction.
	 * @return The computed size field values per direction (0-2) and element. 
	 */	
	protected double[][] effectiveScalings(){
		
		double[][] effectiveImpacts = effectiveImpacts();
		
		// compute the scaling of each element.
		double[][] effectiveScalings = new double[3][m_numElements];
		for(int i = 0; i < 3; ++i){
			// compute an exponent for the impacts that weakens the impact for strong size factors
			// (size factors outside the supported range use the weakest exponent).
			double adaptivePower;
			if(sizeAdaptive){
				// Between 0.33 and sizeFactorMax the exponent is 1 - d²/2, where d is the
				// normalized distance from 1. Example: factor 2 gives d = 0.5 and exponent 0.875.
				// Factor 0.5 gives d ≈ 0.746 and exponent ≈ 0.721. Outside that range d² is fixed
				// at 1, which gives the weakest exponent, 0.5.
				if(!(sizeFactors[i] < 0.33 || sizeFactors[i] > sizeFactorMax)){		
					if(sizeFactors[i] < 1){
						adaptivePower = (1 - sizeFactors[i]) / (1 - 0.33);
					}else
						adaptivePower = (sizeFactors[i] - 1) / (sizeFactorMax - 1);
					adaptivePower = Math.pow(adaptivePower, 2);
				}else
					adaptivePower = 1;
				adaptivePower = 1 - adaptivePower / 2;
			}else
				adaptivePower = 1;
			
			for(int j = 0; j < m_numElements; ++j){
				// compute actual factor for this element
				effectiveScalings[i][j] = (1 + (sizeFactors[i] - 1) * Math.pow(effectiveImpacts[i][j], adaptivePower));		
			}
		}	
		return effectiveScalings;
	}

	/**
	 * Converting measure values to impacts, considering aspects like element measures, impact of the measure on element sizes.<br>
	 * The factors are computed in three fields, one for each standard direction.
	 * @return The computed impact values per direction (0-2) and element. 
	 */	
	protected double[][] effectiveImpacts(){
		
		double[][] effectiveMeasureValues = effectiveMeasureValues();

		// compute the impact of each element.
		double[][] effectiveImpacts = new double[3][m_numElements];
		for(int i = 0; i < 3; ++i){
			for(int e = 0; e < m_numElements; ++e){
				// Equivalent to 1 - measureImpact * value, so high measure values keep an element
				// closer to its size. A measureImpact of 0 gives impact 1 everywhere, which is
				// uniform scaling. Example: impact 1 and value 0.8 give 0.2.
				effectiveImpacts[i][e] = 1 - measureImpact + measureImpact * (1 - effectiveMeasureValues[i][e]);
			}
		}	
		return effectiveImpacts;
	}
	
	/**
	 * Converts the set of current measure values (as given by the measure geometry input) to effective measure values. This includes normalization and processing to avoid extreme sizing in regions of small or very high measure values.
	 * @return The "adapted" measure field. 
	 */
	protected double[][] effectiveMeasureValues(){
		double[][] values = currentMeasureValues();
		
		// set final measure values. Do adjustments and normalizations.
		double[][] effectiveMeasureValues = new double[3][];
		
		double[][] projectedLength;
		double[] userValues;
		projectedLength = m_measureGeometry.stdBasisProjectionLengths();
		userValues = m_measureGeometry.userValues();
		
		for(int i = 0; i < 3; ++i){
			// Make a copy of the measure values to prevent changing the input
			effectiveMeasureValues[i] = Arrays.copyOf(values[i], m_numElements);

			// Normalize bottom and top percentile.
			// Note that for the uniformity measures we don't want normalization, so bounds are not applied there.
			if(m_measure != MEASURE_UNIFORM0 && m_measure != MEASURE_UNIFORM05){
				// limit impact to values in the specified range.
				PuArrays.adjustOutliers(effectiveMeasureValues[i], 0, distUpperBound);		
				// establish range 0-1 for measure values.
				PuArrays.normalize(effectiveMeasureValues[i], false);	
				
				// cut off the lowest measure values at the lower bound: 
				PuRetargeting.cutAtLowerThreshold(effectiveMeasureValues[i], distLowerBound, true, lowerToZero);
			}

			for(int e = 0; e < m_numElements; ++e){
				// adjust values by the user defined exponent: 
				// respect any manually set element measure (negative user values mean none is set).
				double value = userValues[e];
				// A non-negative user value replaces the measure in all three directions. It
				// bypasses the bounds, the exponent and the orientation weighting.
				if(value < 0){
					value = Math.pow(effectiveMeasureValues[i][e], distExponent);
					
					// weight values depending on the angle of element axes and proposed sizing direction
					// if an element has a mainly oblique direction then it's proposedSize will be combined 
					//    to neutral values accordingly. 
					if(respectOrientation){
						// adjust projection to get impact versus neutral direction.
						double projectionImpact = Math.pow(projectedLength[i][e], 1.0);
						// adjust size value to function
						value = 1 - projectionImpact + projectionImpact * value;
					}
					effectiveMeasureValues[i][e] = value;
				}
				else effectiveMeasureValues[i][e] = userValues[e];
			}
		}
		return effectiveMeasureValues;
	}	

	/**
	 * Get the current measure values (fields) from the measure geometry. 
	 * The returned arrays are not copies of the measure geometry's values, but rather references to it, so never change them. 
	 *  
	 * @return The current measure values.
	 */
	protected double[][] currentMeasureValues(){
		double[][] values = new double[3][];
		for(int i = 0; i < 3; ++i){
			switch(m_measure){
			case MEASURE_SHAPE_OPERATOR: values[i] = m_measureGeometry.stdDirsShapeOpValues()[i]; break;
			// Mean curvature provides the same array for all three directions. The directions then
			// differ only through orientation weighting, user values and size factors.
			case MEASURE_MEAN: values[i] = m_measureGeometry.meanCurvatures(); break;
			case MEASURE_UNIFORM0: values[i] = m_measureGeometry.uniform0Values(); break;
			case MEASURE_UNIFORM05: values[i] = m_measureGeometry.uniform05Values(); break;
			default:
				throw new IllegalStateException();
			}
		}
		return values;
	}
	
	
	// ========== Getters & Setters ==========

	public int getMeasure() {
		return m_measure;
	}

	public void setMeasure(int measure) {
		switch(measure){
		case MEASURE_SHAPE_OPERATOR:
		case MEASURE_MEAN:
		case MEASURE_UNIFORM0:
		case MEASURE_UNIFORM05:
			m_measure = measure;
			update(this);
			if(m_bAutoRetarget)
				retarget();
			break;
		default: throw new IllegalArgumentException();
		}
	}

	public double getSizeFactor(int number) {
		if(number > 2 || number < 0)
			throw new IllegalArgumentException();
		return sizeFactors[number];
	}

	public void setSizeFactor(int number, double sizeFactor) {
		// Size factors are limited to 0 through sizeFactorMax. Only the scaling color mode depends
		// on them, so only that mode is refreshed.
		if(number > 2 || number < 0 || sizeFactor < 0 || sizeFactor > sizeFactorMax)
			throw new IllegalArgumentException();
		this.sizeFactors[number] = sizeFactor;
		if(eColor == ECOLOR_SCALING)
			update(this);
		if(m_bAutoRetarget)
			retarget();
	}

	public double getMeasureImpact() {
		return measureImpact;
	}

	public void setMeasureImpact(double measureImpact) {
		if(measureImpact < 0 || measureImpact > 1)
			throw new IllegalArgumentException();
		this.measureImpact = measureImpact;
		// The measure impact changes only the impact and scaling color modes.
		if(!(eColor == ECOLOR_MEASURE || eColor == ECOLOR_NONE || eColor == ECOLOR_EFFECTIVE))
			update(this);
		if(m_bAutoRetarget)
			retarget();
	}

	public double getDistExponent() {
		return distExponent;
	}

	public void setDistExponent(double distExponent) {
		if(distExponent < 0)
			throw new IllegalArgumentException();
		this.distExponent = distExponent;
		if(!(eColor == ECOLOR_MEASURE || eColor == ECOLOR_NONE))	// all colorCodes which depend on the exponent.
			update(this);
		if(m_bAutoRetarget)
			retarget();
	}

	public double getDistLowerBound() {
		return distLowerBound;
	}

	public void setDistLowerBound(double distLowerBound) {
		// Capping the lower bound at 0.4 and flooring the upper bound at 0.6 keeps the lower bound
		// below the upper bound.
		if(distLowerBound > 0.4)
			throw new IllegalArgumentException();
		this.distLowerBound = distLowerBound;
		if(!(eColor == ECOLOR_MEASURE || eColor == ECOLOR_NONE))
			update(this);
		if(m_bAutoRetarget)
			retarget();
	}

	public double getDistUpperBound() {
		return distUpperBound;
	}

	public void setDistUpperBound(double distUpperBound) {
		if(distUpperBound < 0.6)
			throw new IllegalArgumentException();
		this.distUpperBound = distUpperBound;
		if(!(eColor == ECOLOR_MEASURE || eColor == ECOLOR_NONE))	// all colorCodes which depend on the upper bound.
			update(this);
		if(m_bAutoRetarget)
			retarget();
	}

	public int getEColor() {
		return eColor;
	}

	public void setEColor(int eColor) {
		switch(eColor){
		case ECOLOR_NONE: 
		case ECOLOR_MEASURE:
		case ECOLOR_EFFECTIVE:
		case ECOLOR_IMPACT:
		case ECOLOR_SCALING:
			this.eColor = eColor;
			update(this);
			update(this);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	public boolean isRespectOrientation() {
		return respectOrientation;
	}

	public void setRespectOrientation(boolean respectOrientation) {
		this.respectOrientation = respectOrientation;
		update(this);
		if(m_bAutoRetarget)
			retarget();
	}

	public int getDirectionForEColor() {
		return directionForEColor;
	}

	public void setDirectionForEColor(int directionForEColor) {
		if(directionForEColor < 0 || directionForEColor > 2) 
			throw new IllegalArgumentException();
		this.directionForEColor = directionForEColor;
		update(this);
	}

	public boolean isIterative() {
		return iterative;
	}

	public void setIterative(boolean iterative) {
		this.iterative = iterative;
		if(m_bAutoRetarget)
			retarget();
	}

	public boolean isSizeAdaptive() {
		return sizeAdaptive;
	}

	public void setSizeAdaptive(boolean sizeAdaptive) {
		this.sizeAdaptive = sizeAdaptive;
		if(eColor == ECOLOR_SCALING)
			update(this);
		if(m_bAutoRetarget)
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
		if(!(eColor == ECOLOR_NONE || eColor == ECOLOR_MEASURE))	// all colorCodes which depend on the boundary usage.
			update(this);
		if(m_bAutoRetarget)
			retarget();
	}

}
