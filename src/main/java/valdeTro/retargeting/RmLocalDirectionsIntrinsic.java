package valdeTro.retargeting;

import jalreTro.retargeting.PuRetargeting;

import jalreTro.util.PuUtil;
import jalreTro.util.PuArrays;

import java.awt.Color;
import java.awt.geom.IllegalPathStateException;
import java.util.Arrays;

import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * A retarget module that locally scales elements along intrinsic directions,
 * currently the principal curvature directions, with scale factors derived
 * from selectable measure values.
 */
@SuppressWarnings("unused")
public class RmLocalDirectionsIntrinsic extends RetargetingModule {

	//------- CONSTANTS -----------
	/** Serialization version (to avoid compiler warning). */
	private static final long serialVersionUID = 1L;
	
	/** Direction class selection. */
	public static final int 
		BASIS_PC = 1;
	/** Direction class selection. */
	public static final int
		DIRECTIONS_LPC = 2, DIRECTIONS_SPC = 3;
	/** Measure at vertices. */
	public static final int
		MEASURE_LPC = 3, MEASURE_SPC = 4,// Main curvature values.
		MEASURE_MEAN = 2,// Mean curvature
		MEASURE_UNIFORM0 = 5, // all uniform 0
		MEASURE_UNIFORM05 = 6;// all uniform 0.5
	/** Element coloring. */
	public static final int
		ECOLOR_NONE = 0, 		// default single color without shading
		ECOLOR_MEASURE = 1, 	// Colors of measure values, dist used for impact and scaling.
		ECOLOR_EFFECTIVE = 2, 	// Colors of effective measure values
		ECOLOR_IMPACT = 3, 		// Colors of effective measure impacts
		ECOLOR_SCALING = 4; 	// Colors of effective scalings
	/** Maximum size factor. */
	protected static final double sizeFactorMax = 5;
	/** Maximum number of directions. */
	protected static final int maxNumDirections = 2;

	// ------ MODULE DATA -------------	
	/** User choice whether principal curvature directions and values are used. */
	protected boolean m_usePCs;
	/** User choice of basis vectors : PC basis (frame field basis not supported).  */
	protected int m_localBasis;
	/** User choice of number of directions to use for scaling.  */
	protected int m_numDirections;
	/** Backup of number of user choice of number of directions while using PCs.  */
	protected int m_numDirectionsBackup;	
	/** User choice of directions to use for scaling.  */
	protected int[] m_directions;
	/** User choice of measures to be used for scaling per direction.  */
	protected int[] m_measures;
	/** Determines how scaling size depends on effective measure impact for each direction. */
	protected boolean m_sizeAdaptive;
	/** Maximum scale factor. */
	protected double m_sizeFactor;
	/** The relative measure impact compared to uniformity. */
	protected double m_measureImpact;	
	/** User choice of exponent to use for raising the rested impact of a measure. */
	protected double m_distExponent;
	/** User choice of parameter to use in order to cutoff small values of measure after distance. */
	protected double m_distLowerBound;
	/** True if values below the lower bound shall be set to 0. */
	protected boolean m_lowerToZero;
	/** User choice of parameter to use in order to cutoff large values of measure after distance. */
	protected double m_distUpperBound;
	/** User choice of element coloring. */
	protected int m_eColor;
	/** User choice for which direction to use for element coloring.  */
	protected int m_dirForEColors;
	/** Toggle for showing important elements. */
	protected boolean m_showImportant;		
	/** User choice of displayed direction fields. */
	protected boolean[] m_directionsAreShowing;

	// ------ TEMPORAL DATA -------------		
	/** Direction fields currently displayed, computed during update.  */
	protected PgVectorField[] m_displayedFields;

	
	// ***********************************************
	// ********** CONSTRUCTION *********************** 	
	// ***********************************************

	/** Default constructor, sets name and descendant properties. */
	public RmLocalDirectionsIntrinsic() {
		setName("RM Local Directions Intrinsic");
		setType(2);
		// Do not init for derived classes.
		if (getClass() == RmLocalDirectionsIntrinsic.class)
			init();
	}

	/** Initializes the variables, called in the constructor. */
	public void init() {
		// Call super class first.
		super.init(); 
		// Initialize variables.
		m_usePCs = true;
		m_localBasis = BASIS_PC;
		m_numDirections = maxNumDirections;	
		m_numDirectionsBackup = m_numDirections;
		m_directions = new int[] {
			DIRECTIONS_LPC,
			DIRECTIONS_SPC,
		};
		m_measures = new int[] {
			MEASURE_LPC,
			MEASURE_SPC,
		};	
		m_eColor = ECOLOR_EFFECTIVE;	
		m_dirForEColors = 0;
		m_showImportant = true;	
		// Both arrays are sized to maxNumDirections, so slot indices 0 and 1 are valid even when
		// one direction is used.
		m_directionsAreShowing = new boolean[maxNumDirections];
		m_displayedFields = new PgVectorField[maxNumDirections];
		m_sizeAdaptive = true;		
		// A factor of 1 makes every scaling 1 + 0*impact = 1, so retargeting reproduces the input
		// gradients.
		m_sizeFactor = 1;	
		m_measureImpact = 1;
		m_distExponent = 1;
		// Defaults fit the setter ranges: lower 0.05 ≤ 0.4, upper 0.9 ≥ 0.6.
		m_distLowerBound = 0.05;
		m_lowerToZero = true;
		m_distUpperBound = 0.9;
	}
		
	// ***********************************************
	// ********* OVERWRITTEN METHODS ***************** 	
	// ***********************************************
	
	// ---- ENABLING / UPDATING -----------------------

	/** This method gets called when the module is enabled and at the end of the initialization. 
	 * Calls update() here to allow updating if module is applied.
	 */
	protected void enable() { 
		update(this);
	}

	/** This method is called when the module is disabled
	 * or when its application is undone.  */
	protected void disable() { 	
		// Remove effect on geometry. 
		m_outputGeometry.showElementColors(false);		
		// Remove fields.
		for (int i=0; i<m_displayedFields.length; i++) 
			m_outputGeometry.removeVectorField(m_displayedFields[i]);
	}
	
	/** Update on a source, refreshes displayed direction fields and element colors.
	 * @param source source object.
	 * @return false on error. 
	 */
	public boolean update(Object source) {  

		// Check of which element the update was called.
		if (source == this) { // My own update, process changes.	

			// Finish if not enabled.
			if (!m_bEnabled) return true;
			
			// --------- INITIALIZE ------------		
			
			// Remove previous direction fields.
			for (int i=0; i<m_displayedFields.length; i++) 
				m_outputGeometry.removeVectorField(m_displayedFields[i]);

			// ----------- DIRECTION VECTORS --------------		
			
		    // Get directions.	
			PdVector[][] directions = currentDirections();
			
			// Create a new vector field and add it to the geometry :
			for (int i=0; i<m_numDirections; i++) if (m_directionsAreShowing[i]) {			

				// Only shown slots below m_numDirections get a new field. All earlier fields were
				// already removed from the geometry above.
				m_displayedFields[i] = new PgVectorField(3,1);		
				m_displayedFields[i].setGeometry(m_outputGeometry);
				m_displayedFields[i].setVectors(directions[i]);
				
				// Set properties of directions.
				m_displayedFields[i].setGlobalVectorLength(
						0.05*m_outputGeometry.getDiameter());
				m_displayedFields[i].setGlobalVectorSize(2);			
				// Color : green to red
				float cValue = (m_numDirections==1) ? 1 : 
					((m_numDirections-1f-i)/(m_numDirections-1f));
				// Direction 0 is green and the last is red; with two directions cValue is 1, then
				// 0. A single direction is green.
				m_displayedFields[i].setGlobalVectorColor(
						new Color(1-cValue,cValue,0));
				m_displayedFields[i].showIndividualMaterial(true);			
				m_outputGeometry.addVectorField(m_displayedFields[i]);
			}		
			m_outputGeometry.showVectorFields(true);
			
			// ---------- ELEMENT COLORS -------------			
			
			// Fall back to the first direction if the chosen one is not in use.
			int dir = (m_dirForEColors>=m_numDirections) ? 0 : m_dirForEColors;
			// dir is always below m_numDirections, so the per-direction arrays below always have
			// that row.
			switch (m_eColor) {

			case ECOLOR_NONE : {
				Color defaultColor = new Color(150,220,255);
				// This mode writes a flat color but hides element colors. Only the
				// important-element step below can switch them on again.
				for (int e=0; e<m_numElements; e++)
					m_outputGeometry.setElementColor(e, defaultColor);
				m_outputGeometry.showElementColors(false);
				break;
			}			
			case ECOLOR_MEASURE : 
				m_outputGeometry.setElementColors(
					PuArrays.colorsFromNormedValues(
							currentMeasureValues()[dir], false));
				m_outputGeometry.showElementColors(true);
				break;			

			case ECOLOR_EFFECTIVE : 
				m_outputGeometry.setElementColors(
					PuArrays.colorsFromNormedValues(
							effectiveMeasureValues()[dir], false));
				m_outputGeometry.showElementColors(true);
				break;

			case ECOLOR_IMPACT : 
				m_outputGeometry.setElementColors(
					PuArrays.colorsFromNormedValues(
							effectiveImpacts()[dir], false));
				m_outputGeometry.showElementColors(true);
				break;
				
			case ECOLOR_SCALING : 
				m_outputGeometry.setElementColors(
					PuArrays.colorsFromPosValues(
							effectiveScalings()[dir], sizeFactorMax));
				m_outputGeometry.showElementColors(true);
				break;
				
			default :
				// setEColor rejects any value other than the five ECOLOR constants.
				throw new IllegalStateException();
			}
			
			// ---------- IMPORTANT ELEMENTS -------------
		
			// Highlight the important elements with special color.
			if (m_showImportant) {
				// Applied after the mode coloring, so important elements stay yellow in every
				// mode. Element colors are shown here even in ECOLOR_NONE.
				int[] importantElements = m_measureGeometry.importantElements();
				Color importantColor = new Color(1f,1f,0);
				for (int e=0; e<importantElements.length; e++)
					m_outputGeometry.setElementColor(
							importantElements[e], importantColor);
				m_outputGeometry.showElementColors(true);
			}
			
			// Send update to geometry.
			// Also needed if called from setter methods.
			m_outputGeometry.update(m_outputGeometry);
			return true;

		} else if (source == m_outputGeometry) {// Update from geometry, do nothing.
			return true;
		}
		// Call super class, if remaining events shall be processed.
		return super.update(source);
	}	


	// ---- RETARGETING -----------------------
	
	/** Method to prepare the scaling, uses particular set of gradients. */
	public void retarget() {
		// Status messages appear only for manual runs, not automatic retargeting.
		if (!m_bAutoRetarget) // If not called automatically.
			PsDebug.pushStatus("Retargeting. Please wait...");
		
		// Call local scaling with a set of gradients.
		// 1. Compute effective scalings.
		// 2. Compute Effective gradients.
		PgVectorField[] effectiveGradients = getEffectiveGradients();

		// 3. Solve optimization to generate updated coordinates
		PdVector[] vertices = m_solver.retarget(effectiveGradients);

		// 4. Set coordinates as current output coordinates:
		m_outputGeometry.setVertices(vertices); 
		
		// 5. Update viewers.
		m_outputGeometry.update(m_outputGeometry);	

		if (!m_bAutoRetarget) // If not called automatically.
			PsDebug.pushStatus("Retargeting finished.");
	}
	
	@Override
	public PgVectorField[] getEffectiveGradients() {
		return effectiveGradients();
	}
	
	
	// *******************************************************
	// ***************** HELPER METHODS ********************** 	
	// *******************************************************

	/** The gradients after considering the local scale factors. */
	protected PgVectorField[] effectiveGradients() {

		// 1. Obtain stacked coordinate gradients of the input geometry.	
		PdMatrix[] stackedGradients =  m_inputGeometry.stackedCoordinateGradients();
		// One field per coordinate, each holding one vector per element.
		PgVectorField[] effectiveGradients = new PgVectorField[3];
		for (int i=0; i<3; i++) {
			effectiveGradients[i] = new PgVectorField(3, 1);
			effectiveGradients[i].setNumVectors(m_numElements);
		}	
		
		// 2. Compute for local scaling of each elements.
		double[][] effectiveScalings = effectiveScalings();
		PdVector[][] currentDirections = currentDirections();
		
		// 3. For each element set up effective gradient.	
		for (int e=0; e<m_numElements; e++) {		
			// Multiply the scaling matrices of all directions, times gradient. 			
			PdMatrix transform = new PdMatrix(3);
			// Starting from identity, scalings of 1 leave the gradient unchanged.
			transform.setDiagonal(1);
			for (int i=0; i<m_numDirections; i++) {
				PdVector direction = currentDirections[i][e];
				// Each factor is multiplied on the left, building S_last...S_0, so the first
				// direction's scaling acts on the gradient first. If both slots pick the same
				// direction, the two scalings act along the same axis.
				transform.leftMult(PuUtil.scaleInDirectionMatrix(direction, effectiveScalings[i][e]));
			}
			// The three rows of the product are the x, y and z coordinate gradients of element e.
			transform.rightMult(stackedGradients[e]);
			// Set the transformed gradients.
			for (int i=0; i<3; i++)					
				effectiveGradients[i].setVector(e,transform.getRow(i));
		}		
		return effectiveGradients;
	}	

	/** Compute the scaling factor for current effective impacts. */
	protected double[][] effectiveScalings() {
		double[][] effectiveImpacts = effectiveImpacts();
		double[][] effectiveScalings = new double[m_numDirections][m_numElements];
		// Compute base values depending on adaption of scale factor to impact measure.
		// Using low scale factor, the adaption should be computed differently 
		// than if using a high scale factor. 
		double adaptivePower;
		// The exponent always ends in [0.5, 1]. It is 1 when not adaptive or at a factor of
		// exactly 1, and 0.5 outside [0.33, 3]. For example, factor 2 gives 1 - 0.25/2 = 0.875.
		if (m_sizeAdaptive) {
			// Factors outside [0.33, 3] use a base of 1, which the halving below turns into 0.5.
			// At 0.33 and at 3 the ramp reaches 1, so both ends join smoothly.
			if (m_sizeFactor<0.33 || m_sizeFactor>3) {
				adaptivePower = 1;
			} else {
				// From 0.33 to 1: f(x) = (1-x)/0.67 --> [1,0].
				// From 1 to 3: f(x) = (x-1)/2.0 --> [0,1].
				adaptivePower = (m_sizeFactor<1) ?
					(1-m_sizeFactor)/(1-0.33) :
					(m_sizeFactor-1)/2;
				// Squaring flattens the ramp near a factor of 1. For example, factor 2 gives
				// (2-1)/2 = 0.5, squared 0.25; factor 0.5 gives 0.5/0.67 ≈ 0.75, squared ≈ 0.56.
				adaptivePower = Math.pow(adaptivePower,2);
			}			
			// Scale the adaption.
			adaptivePower = 1-adaptivePower/2;
		} else {
			// Without adaption the impact enters linearly.
			adaptivePower = 1;
		}
		// Scale the size depending on the effective impacts. 
		for (int i=0; i<m_numDirections; i++) {
			for (int e=0; e<m_numElements; e++) {
				// Impact 0 keeps scale 1 and impact 1 gives the full size factor. An exponent
				// below 1 pulls intermediate impacts toward the full factor. For example, factor
				// 2, impact 0.5 and exponent 0.875 give 1 + 0.5^0.875 ≈ 1.545.
				effectiveScalings[i][e] = 1+(m_sizeFactor-1)*Math.pow(effectiveImpacts[i][e],adaptivePower);
			}
		}				
		return effectiveScalings;
	}	
	
	/** Compute the amount of impact that the effective measure values
	 * shall have on the resulting scale factors for current measure values. 
	 * This method can run without scaling the geometry beforehand.
	 */
	protected double[][] effectiveImpacts() {
		
		double[][] effectiveMeasureValues = effectiveMeasureValues();
		// Compute the amount of impact that the measure values should be 
		// allowed to have. A factor of 1 causes full impact, a factor of 0 
		// causes no impact.
		double[][] effectiveImpacts = new double[m_numDirections][m_numElements];
		for (int i=0; i<m_numDirections; i++) {
			for (int e=0; e<m_numElements; e++) {
				// Blends a uniform impact of 1 with the inverted measure. Impact 0 gives 1
				// everywhere, and impact 1 gives 1 - value, so high measures are scaled least. For
				// example, impact 0.5 and value 0.8 give 0.5 + 0.5*0.2 = 0.6.
				effectiveImpacts[i][e] = (1-m_measureImpact)+
					m_measureImpact*(1-effectiveMeasureValues[i][e]);			
			}
		}
		return effectiveImpacts;
	}

	/** Return current effective measure values for all directions. 
	 * This method can run without scaling the geometry beforehand.
	 */
	protected double[][] effectiveMeasureValues() {
		
		// Get measure values at vertices.
		double[][] values = currentMeasureValues();
		
		// Copy, normalize, and threshold measures.
		double[][] effectiveMeasureValues = new double[m_numDirections][];
		if (!m_usePCs) {
			
		// Normalize, apply distance and threshold to each values for each direction.
			for (int i=0; i<m_numDirections; i++) {
				// Copies keep the arrays from the measure geometry out of the adjustments below.
				// Uniform measures stay as copied.
				effectiveMeasureValues[i] = Arrays.copyOf(values[i], m_numElements);
				// Uniform measures are used unchanged.
				if (m_measures[i] == MEASURE_UNIFORM0 || m_measures[i] == MEASURE_UNIFORM05)
					continue;				
				// Normalize the dist value with outlier compensation.
				PuArrays.adjustOutliers(effectiveMeasureValues[i], 0, m_distUpperBound);
				// Normalizing after the outlier adjustment keeps single extreme values from
				// compressing the rest of the range.
				PuArrays.normalize(effectiveMeasureValues[i], false);
				// Apply the threshold to the effective impacts.
				PuRetargeting.cutAtLowerThreshold(effectiveMeasureValues[i], m_distLowerBound, true, m_lowerToZero);
			}
			
		} else {
			// PC case : Normalize threshold for both PCs together.
			effectiveMeasureValues[0] = Arrays.copyOf(values[0], m_numElements);
			// Both principal curvatures are adjusted, normalized and cut as one set, so they share
			// one scale. Indexing slots 0 and 1 relies on m_numDirections being 2 whenever PCs are
			// on, which setUsePCs enforces.
			effectiveMeasureValues[1] = Arrays.copyOf(values[1], m_numElements);
			PuArrays.adjustOutliers(effectiveMeasureValues, 0, m_distUpperBound);
			PuArrays.normalize(effectiveMeasureValues, false);
			PuRetargeting.cutAtLowerThreshold(effectiveMeasureValues, m_distLowerBound, true, m_lowerToZero);
		}
		
		// Override current values if some are given already.
		double[] userValues = m_measureGeometry.userValues();
		// Powering is only done to distance values.				
		for (int i=0; i<m_numDirections; i++) {
			// A negative user value means none is given for that element. A given value replaces
			// the measure in every direction and is not raised to the exponent. userValues needs
			// at least m_numElements entries.
			for (int e=0; e<m_numElements; e++) {
				// If no values are given use dist exponent.
				if (userValues[e]<0)
					effectiveMeasureValues[i][e] = Math.pow(effectiveMeasureValues[i][e],m_distExponent);
				else // Use user value.
					effectiveMeasureValues[i][e] = userValues[e];	
			}		
		}		
		return effectiveMeasureValues;
	}
	
	/** Return current directions at elements considered for scaling. */
	protected PdVector[][] currentDirections() {
		// The PC path returns the principal directions regardless of the slot choices.
		if (m_usePCs)
			return m_inputGeometry.pcDirections();
		
		PdVector[][] dirs = new PdVector[m_numDirections][];		
		for (int i=0; i<m_numDirections; i++) {
			switch (m_directions[i]) {
				// Each slot picks one PC direction array, and both slots may pick the same one.
				case DIRECTIONS_LPC: dirs[i] = m_inputGeometry.pcDirections()[0];break;
				case DIRECTIONS_SPC: dirs[i] = m_inputGeometry.pcDirections()[1];break;
				default : throw new IllegalStateException();
			}
		}
		return dirs;
	}
	
	/** Return current measure values considered for scaling.*/
	protected double[][] currentMeasureValues() {
		// The PC path ignores the per-slot measure choices.
		if (m_usePCs)
			return m_measureGeometry.pcValues();
				
		double[][] values = new double[m_numDirections][];		
		for (int i=0; i<m_numDirections; i++) {
			switch (m_measures[i]) {
				case MEASURE_MEAN: 
					values[i] = m_measureGeometry.meanCurvatures();
					break;
				case MEASURE_LPC: 
					values[i] = m_measureGeometry.largerPrincipalCurvatureValues();
					break;
				case MEASURE_SPC: 
					values[i] = m_measureGeometry.smallerPrincipalCurvatureValues();
					break;
				case MEASURE_UNIFORM0: 
					values[i] = m_measureGeometry.uniform0Values();
					break;
				case MEASURE_UNIFORM05: 
					values[i] = m_measureGeometry.uniform05Values();
					break;
				default : throw new IllegalStateException();
			}
		}
		return values;
	}
	
	/** Returns current basis vectors. */
	protected PdVector[][] currentLocalBases() {
		
		PdVector[][] localIntrinsicDirections = new PdVector[2][];
		
		// Select which directions should be used for basis computation.
		switch (m_localBasis) {
			case BASIS_PC: 				
				localIntrinsicDirections[0] = m_inputGeometry.pcDirections()[0];
				localIntrinsicDirections[1] = m_inputGeometry.pcDirections()[1];
				break;
			default : throw new IllegalPathStateException();
		}
		
		// One frame per element: two principal directions and their cross product.
		PdVector[][] localBases = new PdVector[m_numElements][3];
		for (int e=0; e<m_numElements; e++) {		
			localBases[e][0] = localIntrinsicDirections[0][e]; 
			localBases[e][1] = localIntrinsicDirections[1][e]; 
			// The third axis is perpendicular to both principal directions.
			localBases[e][2] = PdVector.crossNew(localBases[e][0], localBases[e][1]);
		}			
		return localBases;
	}
	
	// -------- GETTER / SETTER --------------

	/** Returns the type of local basis. */
	public int getLocalBasis() {
		return m_localBasis;
	}

	/** Choose type of local basis to use. */
	public void setLocalBasis(int localBasis) {
		switch (localBasis) {
			case BASIS_PC:
				m_localBasis = localBasis;
				break;
			default : throw new IllegalArgumentException();
		}
	}
	
	/** Returns the number of directions. */
	public int getNumDirections() {
		return m_numDirections;
	}

	/** Choose number of directions to use. */
	public void setNumDirections(int numDirections) {
		// Only one or two directions are supported, matching the array sizes.
		if (numDirections>2 || numDirections<1)
			throw new IllegalArgumentException();
		// While PCs are used the count stays at two. The choice is only stored and takes effect
		// when PCs are switched off.
		if (m_usePCs) {
			m_numDirectionsBackup = numDirections;
		} else {
			m_numDirections = numDirections;
			update(this);
			if (m_bAutoRetarget)
				retarget();
		}
	}
	
	/** Returns the type of directions to use for a given direction. */
	public int getDirections(int number) {
		// Indices of 2 or more are rejected here; negative ones fail on the array access.
		if (number>=2) throw new IllegalArgumentException();
		return m_directions[number];
	}

	/** Choose type of directions to use for a given direction. */
	public void setDirections(int number, int directions) {
		if (number>=2) throw new IllegalArgumentException();
		switch (directions) {
			case DIRECTIONS_LPC:
			case DIRECTIONS_SPC:
				m_directions[number] = directions;				
				update(this);
				// Retargeting follows the update so the geometry reflects the new choice without a
				// manual run.
				if (m_bAutoRetarget) retarget();
				break;
			default : throw new IllegalArgumentException();
		}
	}
	
	/** Returns the type of measure to use for a given direction. */
	public int getMeasure(int measureNumber) {
		if (measureNumber>=2) throw new IllegalArgumentException();
		return m_measures[measureNumber];
	}
	

	/** Choose type of measure to use for a given direction. */
	public void setMeasure(int measureNumber, int measure) {
		if (measureNumber>=2) throw new IllegalArgumentException();
		switch (measure) {
			case MEASURE_MEAN: 
			case MEASURE_LPC: 
			case MEASURE_SPC: 
			case MEASURE_UNIFORM0: 
			case MEASURE_UNIFORM05: 
				m_measures[measureNumber] = measure;
				update(this);
				if (m_bAutoRetarget) retarget();
				break;
			default : throw new IllegalArgumentException();
		}
	}

	/** Returns the maximal scale factor to use. */
	public double getSizeFactor() {
		return m_sizeFactor;
	}

	/** Choose the maximal scale factor to use. */
	public void setSizeFactor(double sizeFactor) {
		// Factors lie in [0, sizeFactorMax]. Below 1 they shrink along the chosen directions, and
		// above 1 they enlarge.
		if (sizeFactor<0 || sizeFactor>sizeFactorMax)
			throw new IllegalArgumentException();
		m_sizeFactor = sizeFactor;
		// Only the scaling colors depend on the size factor.
		if (m_eColor==ECOLOR_SCALING)
			update(this);
		if (m_bAutoRetarget)
			retarget();
	}

	/** Returns the impact of measure values relative to uniformity. */
	public double getMeasureImpact() {
		return m_measureImpact;
	}

	/** Chooses the impact of measure values relative to uniformity. */
	public void setMeasureImpact(double measureImpact) {
		// The impact is a blend weight, so it must stay in [0, 1].
		if (measureImpact<0 || measureImpact>1)
			throw new IllegalArgumentException();
		m_measureImpact = measureImpact;
		// Measure and effective colors do not depend on the impact, so only impact and scaling
		// colors need a refresh.
		if (m_eColor!=ECOLOR_MEASURE && m_eColor!=ECOLOR_NONE &&
			m_eColor!=ECOLOR_EFFECTIVE)
			update(this);
		if (m_bAutoRetarget)
			retarget();
	}
	
	/** Returns the level how distance factor effects the measure values. */
	public double getDistExponent() {
		return m_distExponent;
	}
	
	/** Chooses the level how distance factor effects the measure values. */
	public void setDistExponent(double distExponent) {
		if (distExponent<0) throw new IllegalArgumentException();
		m_distExponent = distExponent;
		// Every mode except none and raw measure shows values that pass through the exponent.
		if (m_eColor!=ECOLOR_MEASURE && m_eColor!=ECOLOR_NONE)
			update(this);
		if (m_bAutoRetarget) retarget();
	}
	
	/** Returns the lower cutoff bound of the measure values. */
	public double getDistLowerBound() {
		return m_distLowerBound;
	}
	
	/** Chooses the lower cutoff bound of the measure values. */
	public void setDistLowerBound(double distLowerBound) {
		// The lower bound is at most 0.4 and the upper at least 0.6, so the lower cutoff always
		// stays below the upper one.
		if (distLowerBound>0.4) throw new IllegalArgumentException();
		m_distLowerBound = distLowerBound;
		if (m_eColor!=ECOLOR_MEASURE && m_eColor!=ECOLOR_NONE)
			update(this);
		if (m_bAutoRetarget) retarget();
	}

	/** Returns the upper cutoff bound of the measure values. */
	public double getDistUpperBound() {
		return m_distUpperBound;
	}
	
	/** Chooses the upper cutoff bound of the measure values. */
	public void setDistUpperBound(double distUpperBound) {
		if (distUpperBound<0.6) throw new IllegalArgumentException();
		m_distUpperBound = distUpperBound;
		if (m_eColor!=ECOLOR_MEASURE && m_eColor!=ECOLOR_NONE)
			update(this);
		if (m_bAutoRetarget) retarget();
	}

	/** Return the type of element coloring. */
	public int getEColor() {
		return m_eColor;
	}

	/** Choose the type of element coloring. */
	public void setEColor(int eColor) {
		switch (eColor) {
			case ECOLOR_NONE: 
			case ECOLOR_MEASURE:
			case ECOLOR_EFFECTIVE:
			case ECOLOR_IMPACT:
			case ECOLOR_SCALING:
				m_eColor = eColor;
				update(this);
				update(this);
				break;					
			default : throw new IllegalArgumentException();				
		}
	}
	
	/** Returns which direction is used for element coloring. */
	public int getDirForEColors() {
		return m_dirForEColors;
	}
	
	/** Chooses which direction is used for element coloring. */
	public void setDirForEColors(int dirForEColors) {
		if (dirForEColors>=2) throw new IllegalArgumentException();
		m_dirForEColors = dirForEColors;
		update(this);
	}
	
	/** Returns if a direction shall be shown. */
	public boolean getDirectionsAreShowing(int number) {
		if (number>=2) throw new IllegalArgumentException();		
		return m_directionsAreShowing[number];
	}
	
	/** Chooses if a direction shall be shown. */
	public void setDirectionsAreShowing(int number, boolean directionsAreShowing) {	
		if (number>=2) throw new IllegalArgumentException();		
		m_directionsAreShowing[number] = directionsAreShowing;
		update(this); 		
	}

	/** Returns if a principal curvature directions are used. */
	public boolean isUsePCs() {
		return m_usePCs;
	}
	
	/** Chooses if a principal curvature directions are used. */
	public void setUsePCs(boolean usePCs) {
		// The PC path fills both direction slots, so turning PCs on saves the user's count and
		// forces two. Turning them off restores the saved count.
		if (usePCs) {
			m_numDirectionsBackup = m_numDirections;
			m_numDirections = maxNumDirections;
		} else {
			m_numDirections = m_numDirectionsBackup;
		}
		m_usePCs = usePCs;	
		update(this);
		if (m_bAutoRetarget)
			retarget();
	}

	/** Returns if important elements shall be shown. */
	public boolean isShowImportant() {
		return m_showImportant;
	}
	
	/** Chooses if important elements shall be shown. */
	public void setShowImportant(boolean showImportant) {
		m_showImportant = showImportant;
		update(this);		
	}

	/** Returns if the module shall adapt scale factor according to 
	 * effective impacts of the measure values. */
	public boolean isSizeAdaptive() {
		return m_sizeAdaptive;
	}
	
	/** Chooses if the module shall adapt scale factor according to 
	 * effective impacts of the measure values. */
	public void setSizeAdaptive(boolean sizeAdaptive) {
		m_sizeAdaptive = sizeAdaptive;
		if (m_eColor==ECOLOR_SCALING)
			update(this);
		if (m_bAutoRetarget)
			retarget();
	}
	
	/** Returns if values below the lower threshold are set to zero. */
	public boolean isLowerToZero() {
		return m_lowerToZero;
	}
	
	/** Chooses if values below the lower threshold shall be set to zero. */
	public void setLowerToZero(boolean lowerToZero) {
		m_lowerToZero = lowerToZero;
		// The threshold mode changes effective values, and through them impacts and scalings.
		if (m_eColor!=ECOLOR_NONE && m_eColor!=ECOLOR_MEASURE)
			update(this);
		if (m_bAutoRetarget)
			retarget();
	}

}
