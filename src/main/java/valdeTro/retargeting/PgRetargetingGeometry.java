package valdeTro.retargeting;

import jalreTro.retargeting.PuRetargeting;

import jalreTro.util.PuCurvature;
import jalreTro.util.PuArrays;

import java.util.Arrays;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * A retargeting-specific geometry class extending PgElementSet.
 * Adds additional methods for additional pre-computed geometric information
 * and for setting constraints and weights.
 * 
 */
public class PgRetargetingGeometry extends PgElementSet {
	/** Numbers representing bounding box dimensions. */
	private PdVector m_dimensions;

	/** Gradients of coordinate functions of vertices. */
	private PgVectorField[] m_coordinateGradients;

	/**
	 * Stacked vectors of coordinate function gradients.
	 * For all triangles.
	 */
	private PdMatrix[] m_stackedCoordinateGradients;

	/** List of important elements for retargeting. */
	private int[] m_importantElements;

	/**
	 * How much the user feels the "importantElements" are important.
	 * How much they want them to be preserved in the resized mesh.
	 */
	private double m_importance;

	/** Mean curvature values. */
	private double[] m_meanCurvatures;

	/** Largest principal curvature values. */
	private double[] m_lPcValues;

	/** Smallest principal curvature values. */
	private double[] m_sPcValues;

	/** Dummy uniform measure (0s). */
	private double[] m_uniform0Values;

	/** Dummy uniform measure (0.5s). */
	private double[] m_uniform05Values;

	/** Custom measure. */
	private double[] m_customMeasure;

	/** User generated density values. */
	private double[] m_userValues;

	/** Principal curvature directions. */
	private PdVector[][] m_pcDirections;

	/** Principal curvature values. */
	private double[][] m_pcValues;

	/** Shape operators. */
	private PdMatrix[] m_shapeOperators;

	/**
	 * Projections of standard basis vectors to the plane of
	 * the element tangent plane.
	 */
	private PdVector[][] m_stdBasisProjectionDirs;

	/** Lengths of projections of the standard basis vectors
	 * to the plane of the element tangent planes. */
	private double[][] m_stdBasisProjectionLengths;

	/** Shape operator values with the standard basis vectors. */
	private double[][] m_stdDirsShapeOpValues;

	/** A flag marking which vertices are fixed and which not. */
	private boolean[] m_fixed;

	/** The values for the fixed vertices. */
	private PdVector[] m_fixedValues;

	/** User weights for each element. */
	private PdVector m_weights;

	/**
	 * A basic constructor; creates a retargeting-specific geometric mesh object.
	 */
	public PgRetargetingGeometry() {
		super();
		// init runs here only when the runtime class is exactly this one, so a subclass instance
		// leaves this constructor without init having been called.
		if (getClass() == PgRetargetingGeometry.class) {
			init();
		}
	}

	/**
	 * Initializes the mesh object.
	 */
	@Override
	public void init() {
		// Every cache is reset to null so that the lazy getters recompute from the current mesh.
		// Importance defaults to 1.0.
		super.init();
		m_importantElements = null;
		m_importance = 1.0;

		m_dimensions = null;

		m_coordinateGradients = null;
		m_stackedCoordinateGradients = null;

		m_meanCurvatures = null;
		m_lPcValues = null;
		m_sPcValues = null;
		m_uniform0Values = null;
		m_uniform05Values = null;
		m_customMeasure = null;
		m_userValues = null;
		m_pcDirections = null;
		m_pcValues = null;

		m_shapeOperators = null;

		m_stdBasisProjectionDirs = null;
		m_stdBasisProjectionLengths = null;

		m_stdDirsShapeOpValues = null;

		m_fixed = null;
		m_fixedValues = null;

		m_weights = null;
	}

	/**
	 * Lazy-computed dimensions for the mesh.
	 * A vector of dim 3:
	 * [width, height, depth]
	 * 
	 * @return the vector with bounding box dimensions
	 */
	protected PdVector dimensions() {
		if (m_dimensions == null) {
			PdVector[] bb = getAmbientBounds();
			// The upper bound minus the lower bound. For example, bounds (0,0,0) and (2,1,3) give
			// [2, 1, 3].
			PdVector dims = PdVector.subNew(bb[1], bb[0]);
			m_dimensions = dims;
		}
		return m_dimensions;
	}

	/**
	 * Lazy-computed stacked coordinate gradients.
	 * These include x, y, z.
	 * @return the stacked gradients, one matrix per element
	 */
	protected PdMatrix[] stackedCoordinateGradients() {
		if (m_stackedCoordinateGradients == null) {
			PgVectorField[] grd = coordinateGradients();
			m_stackedCoordinateGradients = new PdMatrix[m_numElements];
			for (int e = 0; e < m_numElements; e++) {
				m_stackedCoordinateGradients[e] = new PdMatrix(3);
				for (int i = 0; i < 3; i++) {
					// Row i is the gradient of coordinate function i on element e, so each 3x3
					// matrix holds the gradients of x, y and z as rows.
					m_stackedCoordinateGradients[e].setRow(i, grd[i].getVector(e));
				}
			}
		}
		return m_stackedCoordinateGradients;
	}

	/**
	 * Lazy-computed coordinate gradients.
	 * These represent the x, y, z functions.
	 * @return array of vector fields of size 3 (x, y, z)
	 */
	public PgVectorField[] coordinateGradients() {
		if (m_coordinateGradients == null) {
			m_coordinateGradients = PnRetargeting.computeGradientFields(this, getVertices());
		}
		return m_coordinateGradients;
	}

	/**
	 * Returns a clone of the coordinate gradient vectors.
	 * @return the array of coordinate gradient vectors
	 */
	public PgVectorField[] getCoordinateGradients() {
		PgVectorField[] gr = new PgVectorField[3];
		for (int i = 0; i < 3; i++) {
			// Clones are returned so callers cannot alter the cached gradient fields.
			gr[i] = (PgVectorField) coordinateGradients()[i].clone();
		}
		return gr;
	}

	/**
	 * Sets the vertices that are fixed in retargeting.
	 * Overwrites previous settings.
	 * @param ids - list of ids of vertices to be fixed
	 * @param values - list of 3D vectors for each vertex
	 */
	public void setFixedVertices(PiVector ids, PdVector[] values) {
		// getting the values from the geometry if none were given
		if (ids != null && values == null) {
			values = new PdVector[ids.getSize()];
			for (int i = 0; i < ids.getSize(); i++) {
				// get the current vertex position
				values[i] = getVertex(ids.getEntry(i));
			}
		}
		setFixedTo(ids, values);
	}

	/**
	 * Sets the vertices that are fixed,
	 * and the values for them.
	 * Overwrites previous settings.
	 * @param ids
	 * @param values
	 */
	private void setFixedTo(PiVector ids, PdVector[] values) {
		// null == remove fixing...
		if (ids == null && values == null) {
			setFixed(null, null);
			return;
		}
		if (ids == null || values == null || values.length == 0)
			throw new IllegalArgumentException();
		if (ids.getSize() != values.length)
			throw new IllegalArgumentException();

		boolean[] fixed = new boolean[m_numVertices];
		// The layout is per coordinate, then per vertex: fixedValues[d] has one entry for each
		// vertex. Vertices that are not fixed keep 0.
		PdVector[] fixedValues = new PdVector[m_dim];
		for (int d = 0; d < m_dim; d++) {
			fixedValues[d] = new PdVector(m_numVertices);
		}

		// A vertex id that appears twice keeps the value from its last occurrence. Values are
		// copied entry by entry, so later moves of a vertex do not change what is stored.
		for (int i = 0; i < ids.getSize(); i++) {
			fixed[ids.getEntry(i)] = true;
			for (int d = 0; d < m_dim; d++) {
				fixedValues[d].setEntry(ids.getEntry(i), values[i].getEntry(d));
			}
		}
		setFixed(fixed, fixedValues);
	}

	/**
	 * Sets the boolean flags for the vertices that are fixed.
	 * @param fixed - boolean array of flags
	 * @param fixedValues - per coordinate fixed values (x, y, z)
	 */
	public void setFixed(boolean[] fixed, PdVector[] fixedValues) {
		// Only the first coordinate vector's length is checked. Both arrays are stored by
		// reference, not copied.
		if (fixed != null && m_numVertices != fixed.length
				|| fixedValues != null && m_numVertices != fixedValues[0].getSize()) {
			throw new IllegalArgumentException();
		}
		m_fixed = fixed;
		m_fixedValues = fixedValues;
	}

	/**
	 * Adds vertices to the "fixed" list.
	 * Can be a list of previously not fixed and previously fixed vertices.
	 * @param ids - the ids of the vertices to be added
	 * @param values - the values of the vertices
	 */
	public void addFixedVertices(PiVector ids, PdVector[] values) {
		if (ids != null && values == null) {
			values = new PdVector[ids.getSize()];
			for (int i = 0; i < ids.getSize(); i++) {
				values[i] = getVertex(ids.getEntry(i));
			}
		}
		addToFixed(ids, values);
	}

	/**
	 * Returns the weights of this geometry
	 * that apply to the elements.
	 * @return the per-element weights
	 */
	public PdVector getWeights() {
		return m_weights;
	}

	/**
	 * Sets the elements that have a weight different from 1.
	 * @param ids - list of element ids that do not have a
	 * weight of 1
	 * @param weight
	 */
	public void setWeights(PiVector ids, double weight) {
		PdVector weights = new PdVector(m_numElements);
		// Every element not listed keeps weight 1.0. A listed id that repeats simply sets the same
		// weight again.
		weights.setConstant(1.0);
		for (int e = 0; e < ids.getSize(); e++) {
			weights.setEntry(ids.getEntry(e), weight);
		}
		setWeights(weights);
	}

	/**
	 * Sets the weights of every element to the values
	 * in the vector.
	 * @param weights
	 */
	public void setWeights(PdVector weights) {
		if (weights != null && m_numElements != weights.getSize())
			throw new IllegalArgumentException();
		m_weights = weights;
	}

	/**
	 * Adds vertices to the possibly non-empty list of fixed vertices.
	 * @param ids
	 * @param values
	 */
	public void addToFixed(PiVector ids, PdVector[] values) {
		// Null or empty input is silently ignored, with no exception.
		if (ids == null || values == null || ids.getSize() == 0 || values.length == 0)
			return;

		// The number of coordinates comes from the first value. It is used only when no
		// fixedValues array exists yet.
		int coords = values[0].getSize();

		// When arrays already exist, they are changed in place. Vertices fixed earlier stay fixed,
		// and an id added again gets the new value.
		boolean[] fixed = m_fixed;
		PdVector[] fixedValues = m_fixedValues;

		if (fixed == null) {
			fixed = new boolean[m_numVertices];
		}

		if (fixedValues == null) {
			fixedValues = new PdVector[coords];
			for (int d = 0; d < coords; d++) {
				fixedValues[d] = new PdVector(m_numVertices);
			}
		}

		for (int i = 0; i < ids.getSize(); i++) {
			fixed[ids.getEntry(i)] = true;
			for (int d = 0; d < coords; d++) {
				fixedValues[d].setEntry(ids.getEntry(i), values[i].getEntry(d));
			}
		}
		setFixed(fixed, fixedValues);
	}

	/**
	 * Removes vertices from the fixed list.
	 * @param ids - the ids of vertices to be un-fixed
	 */
	public void removeFromFixed(PiVector ids) {
		boolean[] fixed = m_fixed;
		PdVector[] fixedValues = m_fixedValues;

		if (fixed == null)
			return;

		// Only the flag is cleared. The vertex's entries in m_fixedValues remain as they were.
		for (int i = 0; i < ids.getSize(); i++) {
			fixed[ids.getEntry(i)] = false;
		}
		setFixed(fixed, fixedValues);
	}

	/**
	 * Returns the boolean array for fixed flags
	 * of vertices.
	 * @return the flags, can be null
	 */
	public boolean[] getFixed() {
		return m_fixed;
	}

	/**
	 * Returns the fixed value vectors.
	 * @return the vectors of values for each coordinate,
	 * can be null
	 */
	public PdVector[] getFixedValues() {
		return m_fixedValues;
	}

	/**
	 * Constructs and returns a vector of indices of fixed vertices.
	 * @return the vector of fixed indices
	 */
	public PiVector getFixedVertices() {
		PiVector fixed = new PiVector();
		if (m_fixed == null) {
			// there is no fixed array = nothing is fixed
			return fixed;
		}
		for (int i = 0; i < m_numVertices; i++) {
			if (m_fixed[i]) {
				fixed.addEntry(i);
			}
		}
		return fixed;
	}

	/**
	 * Returns whether the model has any fixed vertices.
	 */
	public boolean hasFixedVertices() {
		if (m_fixed == null)
			return false;
		for (int i = 0; i < m_fixed.length; i++) {
			if (m_fixed[i])
				return true;
		}
		return false;
	}

	/**
	 * Lazy-computed mean curvature values (scalars).
	 * Normalized geometric measures.
	 * @return the array of values
	 */
	protected double[] meanCurvatures() {
		if (m_meanCurvatures == null) {
			// curvature values at vertices
			double[] vcurv = PuCurvature.vertexMeanCurvatureValues(this);
			// Curvature is computed per vertex, then converted to one value per element before
			// normalization.
			m_meanCurvatures = PuRetargeting.vertexToElementValues(vcurv, this);
			PuArrays.normalize(m_meanCurvatures, true);
		}
		return m_meanCurvatures;
	}

	/**
	 * Lazy-computed larger principal curvature values (scalars).
	 * Computed at the same time as the smaller ones so as to
	 * normalize all of them together.
	 * Normalized measures.
	 * @return the array of values
	 */
	protected double[] largerPrincipalCurvatureValues() {
		if (m_lPcValues == null) {
			// This fills m_pcValues, m_lPcValues and m_sPcValues together, so whichever of the
			// three getters runs first fills the caches for the other two. Index 0 holds the
			// larger values and index 1 the smaller.
			m_pcValues = PuCurvature.elementPrincipalCurvatureValues(this);
			// The clones are taken before any normalization, so normalizing m_pcValues does not
			// change the separate larger and smaller arrays. Each of the three is normalized on
			// its own.
			m_lPcValues = m_pcValues[0].clone();
			m_sPcValues = m_pcValues[1].clone();
			PuArrays.normalize(m_pcValues, true);
			PuArrays.normalize(m_lPcValues, true);
			PuArrays.normalize(m_sPcValues, true);
		}
		return m_lPcValues;
	}

	/**
	 * Lazy-computed smaller principal curvature values (scalars).
	 * Computed at the same time as the larger ones so as to
	 * normalize all of them together.
	 * Normalized measures.
	 * @return the array of values
	 */
	protected double[] smallerPrincipalCurvatureValues() {
		if (m_sPcValues == null) {
			m_pcValues = PuCurvature.elementPrincipalCurvatureValues(this);
			m_lPcValues = m_pcValues[0].clone();
			m_sPcValues = m_pcValues[1].clone();
			PuArrays.normalize(m_pcValues, true);
			PuArrays.normalize(m_lPcValues, true);
			PuArrays.normalize(m_sPcValues, true);
		}
		return m_sPcValues;
	}

	/**
	 * Lazy creates uniform0 values (0s).
	 * @return uniform0 values
	 */
	protected double[] uniform0Values() {
		if (m_uniform0Values == null) {
			m_uniform0Values = new double[m_numElements];
		}
		return m_uniform0Values;
	}

	/**
	 * Lazy creates uniform05 values (0.5s).
	 * @return uniform05 values
	 */
	protected double[] uniform05Values() {
		if (m_uniform05Values == null) {
			m_uniform05Values = new double[m_numElements];
			Arrays.fill(m_uniform05Values, 0.5);
		}
		return m_uniform05Values;
	}

	/**
	 * Lazy-creates the principal curvature
	 * directions at each element.
	 * @return the principal curvature directions
	 */
	protected PdVector[][] pcDirections() {
		if (m_pcDirections == null) {
			m_pcDirections = PuCurvature.elementPrincipalCurvatureDirections(this);
		}
		return m_pcDirections;
	}

	/**
	 * Lazy-creates the principal curvature values
	 * at each element.
	 * @return two arrays of values
	 */
	protected double[][] pcValues() {
		if (m_pcValues == null) {
			m_pcValues = PuCurvature.elementPrincipalCurvatureValues(this);
			m_lPcValues = m_pcValues[0].clone();
			m_sPcValues = m_pcValues[1].clone();
			PuArrays.normalize(m_pcValues, true);
			PuArrays.normalize(m_lPcValues, true);
			PuArrays.normalize(m_sPcValues, true);
		}
		return m_pcValues;
	}

	/**
	 * Lazy-creates the shape operator matrices
	 * for each element. A shape operator is
	 * "a self-adjoint linear operator of the tangent space
	 * of a surface at the point." Weingarten map.
	 * @return the shape operator matrices
	 */
	protected PdMatrix[] shapeOperators() {
		if (m_shapeOperators == null) {
			m_shapeOperators = PuCurvature.elementShapeOperators(this);
		}
		return m_shapeOperators;
	}

	/**
	 * Lazy-creates the projections of global coordinate basis directions
	 * to the tangent planes of the elements.
	 * @return vectors of projections
	 */
	protected PdVector[][] stdBasisProjectionDirs() {
		if (m_stdBasisProjectionDirs == null) {
			computeStdBasisProjectionDirs(m_numElements, 3);
		}
		return m_stdBasisProjectionDirs;
	}

	/**
	 * Lazy-creates the projections of global coordinate basis directions
	 * to the tangent planes of the elements.
	 * This returns lengths of those projections.
	 * @return lengths of projections
	 */
	protected double[][] stdBasisProjectionLengths() {
		if (m_stdBasisProjectionLengths == null) {
			computeStdBasisProjectionDirs(m_numElements, 3);
		}
		return m_stdBasisProjectionLengths;
	}

	/**
	 * Computes the projections of global basis directions (X, Y, Z)
	 * to the element tangent planes.
	 * @param numElem
	 * @param dim
	 */
	private void computeStdBasisProjectionDirs(int numElem, int dim) {
		// Both the direction and length caches are always filled together, so either lazy getter
		// fills the other.
		m_stdBasisProjectionDirs = PdVector.alloc(dim, numElem, dim);
		m_stdBasisProjectionLengths = new double[dim][numElem];
		PdVector dir = new PdVector(dim);
		for (int i = 0; i < dim; i++) {
			dir.setConstant(0);
			dir.setEntry(i, 1);
			PdVector[] dirArr = m_stdBasisProjectionDirs[i];
			for (int e = 0; e < numElem; e++) {
				// dir is the unit axis e_i. With normal (0,0,1), X projects to (1,0,0) with length
				// 1, while Z projects to the zero vector with length 0.
				PuVectorGeom.projectOntoPlane(dirArr[e], dir, getElementNormal(e));
				// keeping the value that is projected onto, the length of the projection
				m_stdBasisProjectionLengths[i][e] = dirArr[e].length();
				// normalizing the direction
				dirArr[e].normalize();
			}
		}
	}

	/**
	 * Lazy-compute shape operator's values with the projected
	 * standard axis vectors.
	 * This represents a normal curvature at each element.
	 * Returns 3 arrays of length #elem, normalized.
	 * @return array of arrays of values
	 */
	protected double[][] stdDirsShapeOpValues() {
		if (m_stdDirsShapeOpValues == null) {
			m_stdDirsShapeOpValues = new double[3][m_numElements];
			PdVector[][] projections = stdBasisProjectionDirs();
			PdMatrix[] so = shapeOperators();
			PdVector projT = null;
			// The curvature in axis direction i is the length of the shape operator applied to the
			// projected unit direction.
			for (int i = 0; i < 3; i++) {
				for (int e = 0; e < m_numElements; e++) {
					// the projection of a std. basis vector
					projT = (PdVector) projections[i][e].clone();
					// multiplied by the operator = value of curvature in that direction
					projT.leftMultMatrix(so[e]);
					// the length of the value measures the curvature
					m_stdDirsShapeOpValues[i][e] = projT.length();
				}
				// Normalization is done per axis, so values for X, Y and Z are scaled separately
				// from each other.
				PuArrays.normalize(m_stdDirsShapeOpValues[i], false);
			}
		}
		return m_stdDirsShapeOpValues;
	}

	/**
	 * Returns the custom measure the user set, if any.
	 * @return the array of measures
	 */
	protected double[] getCustomMeasure() {
		return m_customMeasure;
	}

	/**
	 * Sets the custom measure to be a given measure (array of values).
	 * @param measure - values for elements
	 */
	public void setCustomMeasure(double[] measure) {
		if (measure.length != m_numElements)
			throw new IllegalArgumentException();
		m_customMeasure = measure;
	}

	/**
	 * Merges the previous user values (painting) and the new values
	 * given as a parameter.
	 * @param values - the new user values
	 */
	public void addUserValues(double[] values) {
		if (values.length != m_numElements)
			throw new IllegalArgumentException();
		double[] userValues = userValues();
		// no negative values allowed
		for (int i = 0; i < m_numElements; i++) {
			// A negative entry leaves the earlier value in place, so passing -1 for an element
			// keeps its previous painting.
			if (values[i] >= 0)
				userValues[i] = values[i];
		}
	}

	/**
	 * Creates an array of user values (painting)
	 * filled with -1s if it was not previously created;
	 * otherwise returns the old values.
	 * @return previously assigned user painting or
	 * array of -1s of length numElements
	 */
	protected double[] userValues() {
		if (m_userValues == null) {
			m_userValues = new double[m_numElements];
			// -1 marks an element the user has not painted. addUserValues writes only entries that
			// are zero or greater, so -1 survives there.
			Arrays.fill(m_userValues, -1);
		}
		return m_userValues;
	}

	/**
	 * Replaces the user values with the given values.
	 * @param values - the user generated values for elements
	 */
	public void setUserValues(double[] values) {
		if (values.length != m_numElements)
			throw new IllegalArgumentException();
		// The array is stored as given, so negative entries are not filtered here, unlike
		// addUserValues.
		m_userValues = values;
	}

	/**
	 * Returns or creates an empty array of important elements.
	 * @return important elements but possibly an empty array
	 */
	protected int[] importantElements() {
		if (m_importantElements == null) {
			// An empty array is used instead of null, so callers can iterate without a null check.
			m_importantElements = new int[0];
		}
		return m_importantElements;
	}

	/**
	 * Returns the important elements as a vector. 
	 * @return vector having important elements' indices
	 */
	public PiVector getImportantElements() {
		return new PiVector(importantElements());
	}

	/**
	 * Sets the list of important elements.
	 * @param elements - array of integers representing element IDs
	 */
	public void setImportantElements(int[] elements) {
		if (elements == null) {
			throw new IllegalArgumentException();
		}
		m_importantElements = elements;
	}

	/**
	 * Returns how important the user thinks the important elements
	 * he marked are in terms of size.
	 */
	public double getImportance() {
		return m_importance;
	}

	/**
	 * Sets how important the user thinks his marked elements are
	 * in terms of size.
	 */
	public void setImportance(double importance) {
		// Zero is allowed and only negative values are rejected.
		if (importance < 0)
			throw new IllegalArgumentException();
		m_importance = importance;
	}
}
