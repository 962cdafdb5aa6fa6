package valdeTro.retargeting;

import jalreTro.retargeting.PuRetargeting;

import jalreTro.util.PuArrays;

import java.awt.Color;
import java.util.Arrays;

import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

/** 
Global scaling of retargeting gradients into three fixed orthogonal directions. 
Each direction can be sized separately, either based on user input values or based on automatically calculated measure values. 
*/
public class RmGlobalDirectionsScaling extends RetargetingModule {	
	private static final long serialVersionUID = 1L;
	
	/** Constants for Measures */
	public static final int MEASURE_SHAPE_OPERATOR		= 1;
	public static final int MEASURE_MEAN				= 2;
	public static final int MEASURE_UNIFORM0 			= 5;
	public static final int MEASURE_UNIFORM05			= 6;
	
	/** Constants for Element Colors */
	public static final int	ECOLOR_NONE					= 0;
	public static final int ECOLOR_MEASURE				= 1;
	public static final int ECOLOR_EFFECTIVE			= 4;
	public static final int	ECOLOR_IMPACT				= 7;
	public static final int ECOLOR_SCALING				= 10;
	
	protected static final double sizeFactorMax = 3;
			
	//------------------------ Members -----------------------

	/** Chosen Measure */
	protected int measure;
	/** Respect Orientation of directions */
	protected boolean respectOrientation;
	/** Iterative retargeting */
	protected boolean iterative;
	/** Size dependent resistance scaling */
	protected boolean sizeAdaptive;
	
	/** Size Factors {x,y,z}. Set to 1 to disable. */
	protected double[] sizeFactors;
	
	/** Respect Measure Value Impact vs. Constant Impact */
	protected double measureImpact;		
	/** Measure Value Exponent */
	protected double distExponent;
	/** Measure Value lower bound */
	protected double distLowerBound;
	/** Whether values below the lower bound are set to zero */
	protected boolean lowerToZero;
	/** Measure Value Upper bound */
	protected double distUpperBound;
	
	/** Element Color-Type (None, Measure, Effective, Impact, Scaling) */
	protected int eColor;
	/** Show important elements */
	protected boolean showImportant;
	/** Direction for Element coloring */
	protected int directionForEColor;	
			
	//------------------------ Constructor & Init -----------------------
			
	/** Constructor */
	public RmGlobalDirectionsScaling() {
		super();		
		setName("RM Global Directions Scaling");
		setType( 3 );
		// For subclasses init() is not called here, so they must call it themselves.
		if (getClass() == RmGlobalDirectionsScaling.class)
			init();
	}
	/** Initialize */
	public void init() {
		super.init();
		
		measure = MEASURE_SHAPE_OPERATOR;		
		
		eColor			= ECOLOR_EFFECTIVE;
		showImportant = true;
		directionForEColor = 0;
		
		respectOrientation = true;
		iterative = true;
		sizeAdaptive = true;
		sizeFactors = new double[] {1,1,1};
			
		measureImpact = 1.0;
		distExponent = 1.0;
		distLowerBound = 0.05;		
		lowerToZero = true;
		distUpperBound = 0.9;
	}
	
	@Override
	protected void enable() {
		update(this);		
	}

	@Override
	protected void disable() {
		m_outputGeometry.showElementColors(false);
	}

	@Override
	public boolean update(Object source) {		
		if (source == this) {
			// A disabled module leaves the element colors untouched.
			if (!m_bEnabled) return true;			
			
			// Show Element Colors
			switch (eColor) {
			case ECOLOR_NONE: {
				Color defaultColor = new Color(150,220,255);
				for (int e=0; e<m_numElements; ++e) {
					m_outputGeometry.setElementColor(e, defaultColor);
				}
				m_outputGeometry.showElementColors(false);
			} break;
			case ECOLOR_MEASURE: 
				// directionForEColor picks one of the three rows (x, y, z) of the per-direction
				// arrays.
				m_outputGeometry.setElementColors( PuArrays.colorsFromNormedValues( currentMeasureValues()[directionForEColor], false ) );
				m_outputGeometry.showElementColors(true);			
				break;
			case ECOLOR_EFFECTIVE: 
				m_outputGeometry.setElementColors( PuArrays.colorsFromNormedValues( effectiveMeasureValues()[directionForEColor], false ) );
				m_outputGeometry.showElementColors(true);			
				break;
			case ECOLOR_IMPACT:
				m_outputGeometry.setElementColors( PuArrays.colorsFromNormedValues( effectiveImpacts()[directionForEColor], false ) );
				m_outputGeometry.showElementColors(true);			
				break;
			case ECOLOR_SCALING:
				// Scalings are not normed but colored as positive values against sizeFactorMax, so
				// their absolute size stays visible.
				m_outputGeometry.setElementColors( PuArrays.colorsFromPosValues( effectiveScalings()[directionForEColor], sizeFactorMax ));
				m_outputGeometry.showElementColors(true);			
				break;
			default: throw new IllegalStateException();
			}
			
			// Display important elements (yellow, on top of previous color)
			if (showImportant) {
				int[] importantElements = m_measureGeometry.importantElements();
				Color importantColor = new Color(1.0f,1.0f,0);
				for (int e=0; e<importantElements.length; ++e) {
					m_outputGeometry.setElementColor(importantElements[e], importantColor);
				}
				m_outputGeometry.showElementColors(true);
			}						
			
			// Update output geometry
			m_outputGeometry.update(m_outputGeometry);
			return true;
		} else if (source == m_outputGeometry) {
			return true;
		} else
			return super.update(source);
		
	}
	@Override
	public void retarget() {
		// Inform user
		if (!m_bAutoRetarget)
			PsDebug.pushStatus("Retargeting. Please wait...");	
		
		// Set retargeting gradients
		PgVectorField[] effectiveGradients = getEffectiveGradients();
		// Retarget
		PdVector[] vertices = m_solver.retarget(effectiveGradients);
		// Set Result Vertices
		m_outputGeometry.setVertices(vertices);
		
		if (!m_bAutoRetarget)
			PsDebug.pushStatus("Retargeting finished.");

		if (iterative) {
			if (!m_bAutoRetarget)
				PsDebug.pushStatus("Iterative Retargeting started. Please wait...");
	
			// These are the user's target factors. The loop changes sizeFactors temporarily, and
			// line 228 restores them so getters and the next retarget see the user input again.
			double[] sizeFactorsBackup = Arrays.copyOf(sizeFactors, 3);
			
			final int maxIterations = 10;
			int nIterations = 0;
			
			for (int i=0; i<maxIterations; ++i) {
				// Get Size factors of current object
				PdVector[] bounds = m_outputGeometry.getAmbientBounds();
				PdVector dimensions = PdVector.subNew(bounds[1], bounds[0]);
				
				double[] currentSizes = dimensions.m_data;
				double[] initialSizes = m_inputGeometry.dimensions().m_data;
				
				double[] currentSizeFactors = new double[3];
				boolean xbelow5pc = true;
				// Converged only when target/achieved is within 5% on all three axes. For example,
				// target 2 with achieved 1.9 gives 2/1.9 - 1 ≈ 0.053, so iteration continues.
				for (int d=0; d<3; ++d) {
					// Get current size factor
					currentSizeFactors[d] = Math.abs(currentSizes[d]/initialSizes[d]);
					// Iterate until current size factor is below 5% difference from user input					
					if (Math.abs(sizeFactorsBackup[d]/currentSizeFactors[d] - 1.0) > 0.05)
						xbelow5pc = false;					
				}
				
				if (xbelow5pc) {
					// Iterations finished.					
					nIterations = i;					
					break;
				}
				
				// Adjust scaling factor so that it gets closer to user input
				for (int d=0; d<3; ++d)
					sizeFactors[d] *= sizeFactorsBackup[d]/currentSizeFactors[d];
				
				// Retarget again
				
				effectiveGradients = getEffectiveGradients();
				// Retarget with the corrected factors. Each pass multiplies sizeFactors[d] by
				// target/achieved; for example, target 2 with achieved 1.6 raises the factor by
				// 1.25.
				vertices = m_solver.retarget(effectiveGradients);
				m_outputGeometry.setVertices(vertices);
				
				// Set result
				if (i==maxIterations-1) {
					// The result of this last pass is kept without a convergence check.
					nIterations = i+1;
					sizeFactors = sizeFactorsBackup;
					if (!m_bAutoRetarget)
						PsDebug.warning("Iterative Retargeting was aborted after 10 iterations. Try to decrease the measure impact.");
				}
			}
			sizeFactors = sizeFactorsBackup;
			
			m_outputGeometry.update(m_outputGeometry);
			// The status appears only after convergence. After the tenth pass nIterations equals
			// maxIterations and the warning is shown instead.
			if (!m_bAutoRetarget && nIterations < maxIterations)
				PsDebug.pushStatus("Iterative Retargeting finished after " + (nIterations+1) + " iteratrions.");
		} else {
			m_outputGeometry.update(m_outputGeometry);
		}
	}
	
	// --------------------------------------------
	
	/** Retrieve current effective gradients */
	public PgVectorField[] getEffectiveGradients() {
		return effectiveGradients();
	}			
	
	/** Calculate Effective Gradients */
	protected PgVectorField[] effectiveGradients() {
		PgVectorField[] effectiveGradients = new PgVectorField[3];
		// Scaling is applied to clones of the input coordinate gradients, one field per axis.
		for (int i=0; i<3; ++i)
			effectiveGradients[i] = (PgVectorField)m_inputGeometry.coordinateGradients()[i].clone(); 
		
		double[][] scalings = effectiveScalings();
		
		// Element e's gradient in direction i is multiplied by scalings[i][e].
		for (int e=0; e<m_numElements; ++e) {
			effectiveGradients[0].getVector(e).multScalar( scalings[0][e] );
			effectiveGradients[1].getVector(e).multScalar( scalings[1][e] );
			effectiveGradients[2].getVector(e).multScalar( scalings[2][e] );
		}
		
		return effectiveGradients;
	}	
	
	/** Calculate effective scalings of gradients. One scaling value per input bounding box direction and element */
	protected double[][] effectiveScalings() {
		// Get Impacts
		double[][] effectiveImpacts = effectiveImpacts();
		// Calculate scalings	
		double[][] effectiveScalings = new double[3][m_numElements];
		
		for (int i=0; i<3; ++i) {
			// Damp impact with size factors
			double adaptivePower;
			// adaptivePower is the exponent on the impact. Outside [0.33, sizeFactorMax] it is 1;
			// the iterative loop can push sizeFactors there. Inside the band it is a quadratic
			// ramp that is 0 at factor 1. For example, factor 2 gives ((2-1)/2)² = 0.25, and
			// factor 0.5 gives (0.5/0.67)² ≈ 0.56.
			if (!sizeAdaptive || sizeFactors[i] < 0.33 || sizeFactors[i] > sizeFactorMax) {
				adaptivePower = 1.0;
			} else if (sizeFactors[i] < 1.0) {
				// Spread up to 50% resistance
				adaptivePower = (1.0 - sizeFactors[i]) / (1.0 - 0.33);
				adaptivePower = Math.pow(adaptivePower, 2.0);
			} else {
				// Make adaptivePower go from 0 to 1 when sizeFactors[i] goes from 1.0 to sizeFactorMax
				adaptivePower = (sizeFactors[i] - 1.0)/(sizeFactorMax - 1.0);
				// Quadratic mapping ensures that first adaption step is smooth 
				adaptivePower = Math.pow(adaptivePower, 2.0);
			}
			if (sizeAdaptive) {
				// This maps the ramp to an exponent in [0.5, 1]. For example, 0.25 becomes 0.875,
				// and any factor outside the band becomes 0.5. With sizeAdaptive off, the exponent
				// stays 1.
				adaptivePower = (1.0 - adaptivePower/2.0);
			}
			
			// A scaling is 1 + (s-1)·impact^power. Impact 0 leaves the gradient unchanged, and
			// impact 1 applies the full factor s. For example, s = 2, impact 0.25 and power 1 give
			// 1.25.
			for (int e=0; e<m_numElements; ++e)
				effectiveScalings[i][e] = 1 + (sizeFactors[i] - 1)*Math.pow(effectiveImpacts[i][e], adaptivePower);
		}
		
		return effectiveScalings;
	}		
	
	/** Get the normed impact matrix. One impact factor per input bounding box direction and element */
	protected double[][] effectiveImpacts() {
		// Get Measure
		double[][] effectiveMeasureValues = effectiveMeasureValues();		
		// Calculate Impact
		double[][] effectiveImpacts = new double[3][m_numElements];
		for (int i=0; i<3; ++i) {
			for (int e=0; e<m_numElements; ++e) {
				// This equals 1 - measureImpact·value. measureImpact 0 gives impact 1 everywhere,
				// and measureImpact 1 with value 0.3 gives 0.7.
				effectiveImpacts[i][e] = 1 - measureImpact + measureImpact*(1-effectiveMeasureValues[i][e]); 
			}
		}
		
		return effectiveImpacts;
	}
	
	/** Calculate the effective mesure values. One measure factor per input bounding box direction and element */
	protected double[][] effectiveMeasureValues() {
		double[][] values = currentMeasureValues();
		double[][] effectiveMeasureValues = new double[3][];
		double[][] projectedLength = m_measureGeometry.stdBasisProjectionLengths();
		double[] userValues = m_measureGeometry.userValues();
		
		// Each direction works on its own copy, so the in-place steps below never write into the
		// arrays from currentMeasureValues. With MEASURE_MEAN all three rows start from the same
		// array.
		for (int i=0; i<3; ++i) {
			// Prepare			
			effectiveMeasureValues[i] = Arrays.copyOf(values[i], m_numElements);
			
			// Adjust outliers above the upper bound
			if (measure!=MEASURE_UNIFORM0 && measure!=MEASURE_UNIFORM05) {
				// Outliers are adjusted before normalizing, so the normalized range comes from the
				// adjusted values. The lower cut then runs on the 0..1 values. Uniform measures
				// skip all three steps.
				PuArrays.adjustOutliers(effectiveMeasureValues[i], 0.0, distUpperBound);
				// Normalize Values so that they are within range 0..1
				PuArrays.normalize( effectiveMeasureValues[i], false );
				// Cut at lower bound
				PuRetargeting.cutAtLowerThreshold( effectiveMeasureValues[i], distLowerBound, true, lowerToZero );
			}
			
			// Process each element
			for (int e=0; e<m_numElements; ++e) {
			
				// A negative user value means none was given for this element.
				if (userValues[e] < 0) {
					// No user given value
					
					// Apply exponent mapping
					effectiveMeasureValues[i][e] = Math.pow(effectiveMeasureValues[i][e], distExponent);
					
					// Respect resitance in directions of local system
					if (respectOrientation) {
						double projectionImpact = Math.pow(projectedLength[i][e],1);
						// This blends toward 1 by the projection length. A length of 0 gives 1,
						// and a length of 1 keeps the mapped value.
						effectiveMeasureValues[i][e] = 1 - projectionImpact + projectionImpact*effectiveMeasureValues[i][e];
					}
				} else {
					// User input available
					
					// Take user input value as effective resistance
					effectiveMeasureValues[i][e] = userValues[e];
				}		
			}
		}		
			
		return effectiveMeasureValues;
	}
	
	/** Calculate the measure values before mapping to impact function */
	protected double[][] currentMeasureValues() {
		double[][] values = new double[3][];
		
		for (int i=0; i<3; ++i) {
			switch(measure) {
			case MEASURE_SHAPE_OPERATOR:	values[i] = m_measureGeometry.stdDirsShapeOpValues()[i]; break;
			// Mean curvature and the uniform measures give the same values for all three
			// directions.
			case MEASURE_MEAN:				values[i] = m_measureGeometry.meanCurvatures(); break;
			case MEASURE_UNIFORM0:			values[i] = m_measureGeometry.uniform0Values(); break;
			case MEASURE_UNIFORM05:			values[i] = m_measureGeometry.uniform05Values(); break;
			default: throw new IllegalStateException();
			}
		}
		
		return values;
	}
	
	// ---------------------Getters & Setters -------------------------------------
	
	public int getMeasure() {
		return measure;
	}
	public void setMeasure(int measure) {
		// Store value
		switch (measure) {
		case MEASURE_SHAPE_OPERATOR:
		case MEASURE_MEAN:
		case MEASURE_UNIFORM0:
		case MEASURE_UNIFORM05:
			this.measure = measure; 
			break;
		default: throw new IllegalArgumentException();
		}
		
		// Update GUI
		update(this);
		// Retarget
		if (m_bAutoRetarget)
			retarget();
	}
	
	public double getSizeFactor(int number) {
		if (number>2 || number<0)
			throw new IllegalArgumentException();
		return sizeFactors[number];
	}

	public void setSizeFactor(int number, double sizeFactor) {
		// The factor must lie in [0, sizeFactorMax].
		if (!(number<=2 && number>=0) || sizeFactor < 0 || sizeFactor > sizeFactorMax) {
			throw new IllegalArgumentException();
		}
		// Store value			
		sizeFactors[number] = sizeFactor;
		
		// Update GUI
		if (eColor == ECOLOR_SCALING)
			update(this);
		// Retarget
		if (m_bAutoRetarget)
			retarget();
	}

	public double getMeasureImpact() {
		return measureImpact;
	}

	public void setMeasureImpact(double measureImpact) {
		if (measureImpact < 0 || measureImpact > 1)
			throw new IllegalArgumentException();
		// Store value
		this.measureImpact = measureImpact;
		
		// Update GUI
		if (eColor != ECOLOR_MEASURE && eColor != ECOLOR_NONE && eColor != ECOLOR_EFFECTIVE)
			update(this);
		// Retarget
		if (m_bAutoRetarget)
			retarget();
	}

	public double getDistExponent() {
		return distExponent;
	}

	public void setDistExponent(double distExponent) {
		if (distExponent < 0)
			throw new IllegalArgumentException();
		// Store value
		this.distExponent = distExponent;
		
		// Update GUI
		if (eColor != ECOLOR_MEASURE && eColor != ECOLOR_NONE)
			update(this);
		// Retarget
		if (m_bAutoRetarget)
			retarget();			
	}

	public double getDistLowerBound() {
		return distLowerBound;
	}

	public void setDistLowerBound(double distLowerBound) {
		// An upper limit of 0.4 here and a lower limit of 0.6 in setDistUpperBound keep the lower
		// bound below the upper bound.
		if (distLowerBound > 0.4)
			throw new IllegalArgumentException();
		// Store value
		this.distLowerBound = distLowerBound;
		
		// Update GUI
		if (eColor != ECOLOR_MEASURE && eColor != ECOLOR_NONE)
			update(this);
		// Retarget
		if (m_bAutoRetarget)
			retarget();
	}

	public double getDistUpperBound() {
		return distUpperBound;
	}

	public void setDistUpperBound(double distUpperBound) {
		if (distUpperBound < 0.6)
			throw new IllegalArgumentException();
		// Store value
		this.distUpperBound = distUpperBound;
		
		// Update GUI
		if (eColor != ECOLOR_MEASURE && eColor != ECOLOR_NONE)
			update(this);
		// Retarget
		if (m_bAutoRetarget)
			retarget();			
	}	

	public int getEColor() {
		return eColor;
	}

	public void setEColor(int eColor) {
		// Store value
		switch (eColor) {
		case ECOLOR_NONE:
		case ECOLOR_MEASURE:
		case ECOLOR_EFFECTIVE:
		case ECOLOR_IMPACT:
		case ECOLOR_SCALING:
			this.eColor = eColor;
			break;
		default: throw new IllegalArgumentException();
		}
		
		// Update GUI
		update(this);
		update(this);
	}

	public boolean isRespectOrientation() {
		return respectOrientation;
	}

	public void setRespectOrientation(boolean respectOrientation) {
		// Store value
		this.respectOrientation = respectOrientation;
		
		// Update GUI
		update(this);
		// Retarget
		if (m_bAutoRetarget)
			retarget();
	}
	
	public int getDirectionForEColor() {
		return directionForEColor;
	}

	public void setDirectionForEColor(int directionForEColor) {
		if (directionForEColor < 0 || directionForEColor > 2)
			throw new IllegalArgumentException();
		
		// Store value
		this.directionForEColor = directionForEColor;
		
		// Update GUI
		update(this);
	}

	public boolean isIterative() {
		return iterative;
	}

	public void setIterative(boolean iterative) {
		this.iterative = iterative;
		
		if (m_bAutoRetarget) {
			retarget();
		}
	}
	
	public boolean isSizeAdaptive() {
		return sizeAdaptive;
	}
	
	public void setSizeAdaptive(boolean sizeAdaptive) {
		this.sizeAdaptive = sizeAdaptive;
		if (eColor == ECOLOR_SCALING)
			update(this);
		
		if (m_bAutoRetarget) {
			retarget();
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

		// Update GUI
		if (eColor != ECOLOR_NONE && eColor != ECOLOR_MEASURE)
			update(this);
		// Retarget
		if (m_bAutoRetarget)
			retarget();
	}
}
