package jalreTro.retargeting;

import jalreTro.util.PuArrays;
import jalreTro.util.PuCurvature;

import java.util.Arrays;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * The geometry used as input of the retargeting modules. It keeps a copy of a triangle mesh
 * together with data computed once from it (coordinate gradients, curvatures, projections),
 * the measures set by the user (important elements, user values), and the solver that
 * integrates gradients back into vertex coordinates with the weights and fixed vertices.
 */
public class RetargetingGeometry {

	/** copy of the geometry given to the constructor */
	private PgElementSet geometry;
	private int numElements, numVertices;

	/** the Poisson solver, created on first use */
	private PnRetargeting solver;

	private double[] dimensions;
	private PgVectorField[] coordinateGradients;
	private PdMatrix[] stackedCoordinateGradients;
	private double[] meanCurvatures;
	private double[] lPcValues, sPcValues;
	private double[][] pcValues;
	private PdVector[][] pcDirections;
	private double[] uniform0Values, uniform05Values;
	private PdMatrix[] shapeOperators;
	private PdVector[][] stdBasisProjectionDirs;
	private double[][] stdBasisProjectionLengths;
	private double[][] stdDirsShapeOpValues;

	/** elements marked as important, and how much they matter */
	private int[] importantElements;
	private double importance = 1.0;
	/** values in [0,1] painted by the user, -1 where unset */
	private double[] userValues;

	/**
	 * Create retargeting data of a copy of the given triangle mesh.
	 * @param	geom	the geometry; later changes of it do not reach this object.
	 */
	public RetargetingGeometry(PgElementSet geom) {
		geometry = (PgElementSet)geom.clone();
		geometry.makeElementNormals();
		geometry.makeVertexNormals();
		numElements = geometry.getNumElements();
		numVertices = geometry.getNumVertices();
	}

	/** @return the stored geometry itself, not a copy. */
	protected PgElementSet geometry() {
		return geometry;
	}

	/** @return a copy of the stored geometry. */
	public PgElementSet getGeometry() {
		return (PgElementSet)geometry.clone();
	}

	/** @return the number of elements. */
	public int getNumElements() {
		return numElements;
	}

	/** @return the number of vertices. */
	public int getNumVertices() {
		return numVertices;
	}

	/** @return the diameter of the geometry. */
	public double getDiameter() {
		return geometry.getDiameter();
	}

	/** @return the extension of the bounding box in x, y and z. */
	protected double[] dimensions() {
		if (dimensions == null) {
			PdVector[] bounds = geometry.getBounds();
			dimensions = PdVector.subNew(bounds[1], bounds[0]).m_data;
		}
		return dimensions;
	}

	/** @return the solver of this geometry, created on first use. */
	protected PnRetargeting solver() {
		if (solver == null)
			solver = new PnRetargeting(geometry);
		return solver;
	}

	/** Compute and factorize the stiffness matrix of the solver. */
	public void computeSolver() {
		solver().computeAndFactorizeStiffnessMatrix();
	}

	/**
	 * Integrate the given gradient fields into vertex coordinates, respecting weights and fixed vertices.
	 * @param	gradients	one field per coordinate.
	 * @return the vertex coordinates.
	 */
	public PdVector[] retarget(PgVectorField[] gradients) {
		return solver().integrate(gradients);
	}

	/** @return the gradients of the coordinate functions x, y, z. */
	protected PgVectorField[] coordinateGradients() {
		if (coordinateGradients == null)
			coordinateGradients = PnRetargeting.computeGradientFields(geometry);
		return coordinateGradients;
	}

	/** @return copies of the gradients of the coordinate functions x, y, z. */
	public PgVectorField[] getCoordinateGradients() {
		PgVectorField[] gradients = new PgVectorField[3];
		for (int i = 0; i < 3; i++)
			gradients[i] = (PgVectorField)coordinateGradients()[i].clone();
		return gradients;
	}

	/** @return per element the matrix with the gradients of x, y, z as rows. */
	protected PdMatrix[] stackedCoordinateGradients() {
		if (stackedCoordinateGradients == null)
			stackedCoordinateGradients = PuRetargeting.stackVectors(coordinateGradients());
		return stackedCoordinateGradients;
	}

	/** @return normalized mean curvature per element. */
	protected double[] meanCurvatures() {
		if (meanCurvatures == null) {
			meanCurvatures = PuRetargeting.vertexToElementValues(PuCurvature.vertexMeanCurvatureValues(geometry), geometry);
			PuArrays.normalize(meanCurvatures, true);
		}
		return meanCurvatures;
	}

	/** @return both principal curvature values per element, normalized together. */
	protected double[][] pcValues() {
		if (pcValues == null) {
			pcValues = PuCurvature.elementPrincipalCurvatureValues(geometry);
			lPcValues = pcValues[0].clone();
			sPcValues = pcValues[1].clone();
			PuArrays.normalize(pcValues, true);
			PuArrays.normalize(lPcValues, true);
			PuArrays.normalize(sPcValues, true);
		}
		return pcValues;
	}

	/** @return normalized larger principal curvature per element. */
	protected double[] largerPrincipalCurvatureValues() {
		pcValues();
		return lPcValues;
	}

	/** @return normalized smaller principal curvature per element. */
	protected double[] smallerPrincipalCurvatureValues() {
		pcValues();
		return sPcValues;
	}

	/** @return the principal curvature directions per element. */
	protected PdVector[][] pcDirections() {
		if (pcDirections == null)
			pcDirections = PuCurvature.elementPrincipalCurvatureDirections(geometry);
		return pcDirections;
	}

	/** @return the constant measure 0. */
	protected double[] uniform0Values() {
		if (uniform0Values == null)
			uniform0Values = new double[numElements];
		return uniform0Values;
	}

	/** @return the constant measure 0.5. */
	protected double[] uniform05Values() {
		if (uniform05Values == null) {
			uniform05Values = new double[numElements];
			Arrays.fill(uniform05Values, 0.5);
		}
		return uniform05Values;
	}

	/** @return per element the lengths of the projections of the x, y, z axes into the element plane. */
	protected double[][] stdBasisProjectionLengths() {
		if (stdBasisProjectionLengths == null) {
			stdBasisProjectionDirs = PdVector.alloc(3, numElements, 3);
			stdBasisProjectionLengths = new double[3][numElements];
			PdVector dir = new PdVector(3);
			for (int i = 0; i < 3; i++) {
				dir.setConstant(0.);
				dir.setEntry(i, 1.);
				for (int e = 0; e < numElements; e++) {
					PuVectorGeom.projectOntoPlane(stdBasisProjectionDirs[i][e], dir, geometry.getElementNormal(e));
					stdBasisProjectionLengths[i][e] = stdBasisProjectionDirs[i][e].length();
					stdBasisProjectionDirs[i][e].normalize();
				}
			}
		}
		return stdBasisProjectionLengths;
	}

	/** @return per element the normal curvatures in direction of the projected x, y, z axes, each normalized. */
	protected double[][] stdDirsShapeOpValues() {
		if (stdDirsShapeOpValues == null) {
			stdBasisProjectionLengths();
			if (shapeOperators == null)
				shapeOperators = PuCurvature.elementShapeOperators(geometry);
			stdDirsShapeOpValues = new double[3][numElements];
			for (int i = 0; i < 3; i++) {
				for (int e = 0; e < numElements; e++) {
					PdVector proj = (PdVector)stdBasisProjectionDirs[i][e].clone();
					proj.leftMultMatrix(shapeOperators[e]);
					stdDirsShapeOpValues[i][e] = proj.length();
				}
				PuArrays.normalize(stdDirsShapeOpValues[i], false);
			}
		}
		return stdDirsShapeOpValues;
	}

	/** @return the user values, -1 where no value is set. */
	protected double[] userValues() {
		if (userValues == null) {
			userValues = new double[numElements];
			Arrays.fill(userValues, -1.);
		}
		return userValues;
	}

	/** Replace the user values, one per element, negative where unset. */
	public void setUserValues(double[] values) {
		if (values.length != numElements)
			throw new IllegalArgumentException();
		userValues = values;
	}

	/** Merge the given user values into the present ones, negative values leave them unchanged. */
	public void addUserValues(double[] values) {
		if (values.length != numElements)
			throw new IllegalArgumentException();
		double[] user = userValues();
		for (int e = 0; e < numElements; e++)
			if (values[e] >= 0.)
				user[e] = values[e];
	}

	/** @return the important elements, possibly an empty array. */
	protected int[] importantElements() {
		if (importantElements == null)
			importantElements = new int[0];
		return importantElements;
	}

	/** @return the important elements. */
	public PiVector getImportantElements() {
		return new PiVector(importantElements());
	}

	/** Set the important elements. */
	public void setImportantElements(int[] elements) {
		if (elements == null)
			throw new IllegalArgumentException();
		importantElements = elements;
	}

	/** @return how much the important elements shall keep their size. */
	public double getImportance() {
		return importance;
	}

	/** Set how much the important elements shall keep their size. */
	public void setImportance(double importance) {
		if (importance < 0.)
			throw new IllegalArgumentException();
		this.importance = importance;
	}

	/** Give the listed elements the weight, all others weight 1, in the solver. */
	public void setWeights(PiVector elements, double weight) {
		PdVector weights = new PdVector(numElements);
		weights.setConstant(1.);
		for (int i = 0; i < elements.getSize(); i++)
			weights.setEntry(elements.getEntry(i), weight);
		setWeights(weights);
	}

	/** Set the weights of the elements in the solver, one per element, or null. */
	public void setWeights(PdVector weights) {
		solver().setWeights(weights);
	}

	/** Add vertices to the fixed vertices, at the given positions. */
	public void addFixedVertices(PiVector vertices, PdVector[] positions) {
		solver().addToFixed(vertices, positions);
	}

	/** Add vertices to the fixed vertices, at their positions in this geometry. */
	public void addFixedVertices(PiVector vertices) {
		PdVector[] positions = new PdVector[vertices.getSize()];
		for (int i = 0; i < positions.length; i++)
			positions[i] = geometry.getVertex(vertices.getEntry(i));
		addFixedVertices(vertices, positions);
	}

	/** Release the given vertices. */
	public void removeFixedVertices(PiVector vertices) {
		solver().removeFromFixed(vertices);
	}

	/** @return the indices of the fixed vertices. */
	public PiVector getFixedVertices() {
		return solver().getFixed();
	}

	/** @return true if any vertex is fixed. */
	public boolean hasFixedVertices() {
		return solver().hasFixedVertices();
	}
}
