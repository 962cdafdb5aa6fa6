package jalreTro.brushes;

import jalreTro.retargeting.PnRetargeting;
import jalreTro.retargeting.PuRetargeting;
import jalreTro.retargeting.RetargetingGeometry;
import jalreTro.util.PuArrays;
import jalreTro.util.PuGeometry;
import jalreTro.util.PuUtil;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsObject;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;

/**
 * 
 * The geometry used as input for retargeting modules.
 * 
 */
public class BrushGeometry extends RetargetingGeometry {

	// BASE

	private PgElementSet geometry;
	/**
	 * Counts are read once here, and every loop below uses them, so the element and vertex counts
	 * of the geometry must not change afterwards.
	 */
	private int numElements, numVertices;

	/**
	 * Created on first use by textureSolver(), and only for textured geometry.
	 */
	private PnRetargeting textureSolver;
	private PgVectorField[] gradients;
	private PgVectorField[] frames;
	private PdVector[] baryCenters;
	/**
	 * Filled together, one matrix per element: the first from the pair returned by
	 * localBasisChangeMatrices, the second its partner.
	 */
	private PdMatrix[] transformStdToFrames, transformFramesToStd; // not
																	// textures..
	// TEXTURE

	private boolean textured;
	/**
	 * Lazy caches: null means not yet computed, and once set they are never recomputed.
	 */
	private PgVectorField[] textureGradients;
	private PdVector textureCenter;
	private PdMatrix[] transformTextureToFrames, transformFramesToTexture;

	// MISC

	private int minDimension = -1, maxDimension = -1;
	private PiVector elementPerVertex;
	private PiVector boundaryVertices;

	/**
	 * Constructs a new BrushGeometry.
	 * 
	 * @param geom
	 */
	public BrushGeometry(PgElementSet geom) {

		// The cached counts and the geometry field below come from the super class, so it must be
		// constructed first.
		super(geom);

		// Kept in a field so that geometry() returns it directly without calling back through
		// getGeometry().
		geometry = super.geometry();
		numElements = super.getNumElements();
		numVertices = super.getNumVertices();
		// Fixed at construction; every texture method checks this flag rather than the geometry,
		// so textures added later are ignored.
		textured = geometry.hasVertexTextures();
	}

	/**
	 * @return the geometry this class is constructed. Where possible over
	 *         getGeometry(), to avoid endless loops! Use geometry() when
	 *         necessary.
	 */
	protected PgElementSet geometry() {

		return geometry;
	}

	/**
	 * Solves the Poisson equation for the given gradients.
	 * 
	 * In fact, if 2 gradients are given, the solver
	 * {@link #textureSolver} will be used (and therefor BEWARE
	 * OF LOOPS!).
	 * 
	 * @param gradients
	 * @return the coordinates of the solved Poisson equation.
	 */
	public PdVector[] retarget(PgVectorField[] gradients) {

		// Exactly two fields are treated as the texture (u, v) gradients; this needs a textured
		// geometry, since textureSolver() is null otherwise. Any other count goes to the super
		// class solver.
		if (gradients.length == 2)
			return textureSolver().integrate(gradients);

		return super.retarget(gradients);
	}

	/**
	 * Computes and factorizes the system matrices of the solvers used for
	 * retargeting in this class.
	 */
	public void computeSolvers() {

		this.solver().computeAndFactorizeStiffnessMatrix();
		// Only textured geometry has a second solver to factorize.
		if (textureSolver() != null)
			textureSolver().computeAndFactorizeStiffnessMatrix();
	}

	/**
	 * Returns the solver {@link #solver} of the super class
	 * {@link RetargetingGeometry}, but only if this method is not called in a
	 * subclass.
	 */
	protected PnRetargeting solver() {

		return super.solver();
	}

	/**
	 * Returns the solver used for solving the texture coordinates. If there are
	 * no textures, <code>null</code> will be returned.
	 * 
	 * @return the solver used for solving the texture coordinates.
	 */
	protected PnRetargeting textureSolver() {

		if (!textured)
			return null;
		// Built lazily, so the first texture call on a textured geometry creates the solver.
		if (textureSolver == null)
			textureSolver = new PnRetargeting(geometry);

		return textureSolver;
	}

	/**
	 * Computes and returns the (vertex based) gradients of given coordinates.
	 * 
	 * @param coordinates
	 * @return
	 */
	public PgVectorField[] computeGradients(PdVector[] coordinates) {

		return PnRetargeting.computeGradientFields(geometry, coordinates);
	}

	/**
	 * Computes and returns the (vertex based) gradients of the geometry
	 * coordinates.
	 * 
	 * @return
	 */
	public PgVectorField[] getGradients() {

		return (PgVectorField[]) PsObject.clone(gradients());
	}

	/**
	 * Computes, stores and returns the (vertex based) gradients of the geometry
	 * coordinates if necessary.
	 * 
	 * @return
	 */
	protected PgVectorField[] gradients() {

		if (gradients == null)
			gradients = PnRetargeting.computeGradientFields(geometry);

		return gradients;
	}

	/**
	 * @return a copy of {@link #frames()}
	 */
	public PgVectorField[] getFrames() {

		return (PgVectorField[]) PsObject.clone(frames());
	}

	/**
	 * @return the local frames {@link #frames} of {@link #geometry}.
	 */
	protected PgVectorField[] frames() {

		if (frames == null)
			frames = PuRetargeting.computeLocalFrames(geometry);

		return frames;
	}

	/**
	 * @return the {@link #baryCenters} of {@link #geometry}.
	 */
	protected PdVector[] baryCenters() {

		if (baryCenters == null)
			baryCenters = PuRetargeting.getBaryCenters(geometry);

		return baryCenters;
	}

	/**
	 * @param centerElement
	 * @param radius
	 * @return the elements with baricenters inside the given sphere.
	 */
	public PiVector getElementsInSphere(int centerElement, double radius) {

		return getElementsInSphere(centerElement, radius, null);
	}

	/**
	 * @param centerElement
	 * @param radius
	 * @param distances
	 *            the distances from the center (mutable), may be
	 *            <code>null</code>.
	 * @return the elements with baricenters inside the given sphere.
	 */
	public PiVector getElementsInSphere(int centerElement, double radius,
			PdVector distances) {

		// centerElement indexes the barycenter array and must lie in [0, numElements).
		return getElementsInSphere(baryCenters()[centerElement], radius,
				distances);
	}

	/**
	 * @param center
	 * @param radius
	 * @return the elements with baricenters inside the given sphere.
	 */
	public PiVector getElementsInSphere(PdVector center, double radius) {

		return getElementsInSphere(center, radius, null);
	}

	/**
	 * @param center
	 * @param radius
	 * @param distances
	 *            the distances from the center (mutable), may be
	 *            <code>null</code>.
	 * @return the elements with baricenters inside the given sphere.
	 */
	public PiVector getElementsInSphere(PdVector center, double radius,
			PdVector distances) {

		PiVector elements = new PiVector();
		PdVector[] baryCenters = baryCenters();
		double distance;
		if (distances != null) {
			// distances is cleared and then grows in step with elements, so distances[i] belongs
			// to elements[i].
			distances.setSize(0);
			for (int e = 0; e < numElements; e++) {
				distance = PdVector.subNew(baryCenters[e], center).length();
				// Strict comparison: an element exactly at the radius is excluded, and a radius of
				// zero or less yields an empty result.
				if (distance < radius) {
					elements.addEntry(e);
					distances.addEntry(distance);
				}
			}
		} else
			for (int e = 0; e < numElements; e++)
				if (PdVector.subNew(baryCenters[e], center).length() < radius)
					elements.addEntry(e);
		return elements;
	}

	/**
	 * Returns the elements within a given distance around an element.
	 * 
	 * @param element
	 *            the element to compute around
	 * @param maxDistance
	 *            the maximum distance around element
	 * @param distances
	 *            the distances from element (mutable), may be
	 *            <code>null</code>.
	 * @return the found elements
	 */
	public PiVector getElementsAround(int element, double maxDistance, PdVector distances) {

		PdVector[] centers = baryCenters();
		return PuGeometry.getElementsAround(geometry, element, maxDistance,
				centers, distances);
	}

	/**
	 * Returns the elements within a given distance around a point, using a
	 * recursive algorithm. Note that the resulting selection has to contain at
	 * least one element, for the algorithm to work.
	 * 
	 * @param point
	 *            the point to compute around
	 * @param maxDistance
	 *            the maximum distance around the point
	 * @param distances
	 *            the distances from element (mutable), may be
	 *            <code>null</code>.
	 * @return the indices of the contained elements
	 */
	public PiVector getElementsAroundPoint(PdVector point, double maxDistance,
			PdVector distances) {

		PdVector[] centers = baryCenters();
		return PuGeometry.getElementsAroundPoint(geometry, point, maxDistance,
				centers, distances);
	}

	/**
	 * Returns the elements within a given distance around a vertex, using a
	 * recursive algorithm.
	 * 
	 * @param vertex
	 *            the vertex to compute around
	 * @param maxDistance
	 *            the maximum distance around the vertex
	 * @param distances
	 *            the distances from element (mutable), may be
	 *            <code>null</code>.
	 * @return the elements within a given distance around a vertex
	 */
	public PiVector getElementsAroundVertex(int vertex, double maxDistance,
			PdVector distances) {

		PdVector[] centers = baryCenters();
		PdVector point = geometry.getVertex(vertex);

		return PuGeometry.getElementsAroundPoint(geometry, point, maxDistance,
				centers, distances);
	}

	/**
	 * Computes the angle weights away from the given vertices with given
	 * exponents and radius.
	 * 
	 * @param vertices
	 * @param exponent
	 *            the exponent to control decay. (A linear function if
	 *            exponent=1, gets a more s-shaped when exponent rises.)
	 * @param radius
	 *            the radius of influence from the vertices.
	 * 
	 * @return the computed angles.
	 */
	public PdVector computeWeightsFromVertices(PiVector vertices,
			double exponent, double radius) {

		return PuRetargeting.computeWeightsFromVertices(geometry, vertices,
				exponent, radius);
	}

	/**
	 * Computes and stores the change matrices using {@link #frames}.
	 */
	protected PdMatrix[] transformStdToFrames() {

		// frames() runs before the cache check, so the frames are computed even when the matrices
		// are already cached.
		PgVectorField[] frames = frames();
		// Both directions are built in one pass, so transformFramesToStd() relies on this method
		// to fill its array.
		if (transformStdToFrames == null) {
			transformStdToFrames = new PdMatrix[numElements];
			transformFramesToStd = new PdMatrix[numElements];
			PdVector[] localBasis;
			PdMatrix[] changeMatrices;
			for (int e = 0; e < numElements; e++) {
				// Three frame fields, one vector each per element; textureDirFromGlobalDir treats
				// frames[2] as the vector to project away.
				localBasis = new PdVector[3];
				for (int i = 0; i < 3; i++)
					localBasis[i] = frames[i].getVector(e);

				changeMatrices = PuRetargeting.localBasisChangeMatrices(localBasis);
				transformStdToFrames[e] = changeMatrices[0];
				transformFramesToStd[e] = changeMatrices[1];
			}
		}
		return transformStdToFrames;
	}

	/**
	 * Computes and returns {@link #transformFramesToStd}.
	 */
	protected PdMatrix[] transformFramesToStd() {

		// Filled as a side effect of transformStdToFrames().
		if (transformFramesToStd == null)
			transformStdToFrames();
		return transformFramesToStd;
	}

	/**
	 * @return true if the geometry has textures.
	 */
	public boolean isTextured() {

		return textured;
	}

	/**
	 * @return a copy of the geometries texture gradients
	 */
	public PgVectorField[] getTextureGradients() {

		if (!textured)
			return null;
		return (PgVectorField[]) PsObject.clone(textureGradients());
	}

	/**
	 * @return the computed texture gradients
	 */
	protected PgVectorField[] textureGradients() {

		if (!textured)
			return null;
		if (textureGradients == null)
			textureGradients = PnRetargeting.computeGradientFields(geometry,
					geometry.getVertexTextures());

		return textureGradients;
	}

	/**
	 * @return the geometry's texture's center
	 */
	public PdVector getTextureCenter() {

		// Only valid for textured geometry, because textureCenter() returns null otherwise.
		return (PdVector) textureCenter().clone();
	}

	/**
	 * @return the geometry's texture's center, or <code>null</code> if there is
	 *         no texture
	 */
	protected PdVector textureCenter() {

		if (!textured)
			return null;
		if (textureCenter == null)
			textureCenter = PuArrays.getCenter(geometry.getVertexTextures());

		return textureCenter;
	}

	/**
	 * Computes and stores the change matrices using {@link #frames}.
	 */
	protected PdMatrix[] transformTextureToFrames() {

		if (!textured)
			return null;

		PgVectorField[] frames = frames();
		if (transformTextureToFrames == null) {
			transformTextureToFrames = new PdMatrix[numElements];
			transformFramesToTexture = new PdMatrix[numElements];

			PdVector[] localBasis, triangle, textureTriangle;
			PdBaryDir bary;
			PiVector indices;
			PdMatrix[] changeMatrices;

			for (int e = 0; e < numElements; e++) {

				/*
				 * triangle & textureTriangle
				 */

				indices = geometry.getElement(e);
				// Sized for triangles; an element with more than three vertices would overrun
				// these arrays.
				triangle = new PdVector[3];
				textureTriangle = new PdVector[3];
				for (int i = 0; i < indices.getSize(); i++) {

					triangle[i] = geometry.getVertex(indices.getEntry(i));
					textureTriangle[i] = geometry.getVertexTexture(indices
							.getEntry(i));
				}

				/*
				 * localBasis
				 */

				localBasis = new PdVector[2];
				// Only the two in-plane frame vectors are mapped, since texture space is
				// two-dimensional. Each is expressed as a barycentric direction on the 3D
				// triangle, then rebuilt from the same barycentric weights on the texture
				// triangle.
				for (int i = 0; i < 2; i++) {

					bary = PdBaryDir.getBaryDir(null, frames[i].getVector(e),
							triangle[0], triangle[1], triangle[2]);
					localBasis[i] = PdBaryDir.getVector(null, bary,
							textureTriangle[0], textureTriangle[1],
							textureTriangle[2]);
					// Normalized so the texture basis uses unit vectors, whatever the texture
					// scale.
					localBasis[i].normalize();
				}

				/*
				 * change matrices
				 */
				changeMatrices = PuRetargeting.localBasisChangeMatrices(localBasis);
				transformTextureToFrames[e] = changeMatrices[0];
				transformFramesToTexture[e] = changeMatrices[1];
			}
		}
		return transformTextureToFrames;
	}

	/**
	 * Computes and returns {@link #transformFramesToTexture}.
	 */
	protected PdMatrix[] transformFramesToTexture() {

		// Stays null for untextured geometry, because transformTextureToFrames() returns before
		// filling anything.
		if (transformFramesToTexture == null)
			transformTextureToFrames();
		return transformFramesToTexture;
	}

	public PdVector[] getVertices() {

		// Deep copy: the entries are new PdVector objects, independent of the geometry's vertices.
		return PdVector.copyNew(geometry.getVertices());
	}

	/**
	 * @return a copy of the textures of the geometry
	 */
	public PdVector[] getVertexTextures() {

		return PdVector.copyNew(geometry.getVertexTextures());
	}

	/**
	 * @return an array containing the minimum x, y, and z coordinate and the
	 *         maximum x, y, and z coordinate of the surface
	 */
	protected double[] dimensions() {

		return super.dimensions();
	}

	/**
	 * @return the dimension with the minimum extension
	 */
	protected int getMinDimension() {

		// -1 marks "not computed"; the result is cached and is not updated if the geometry's
		// extent changes.
		if (minDimension == -1) {
			double min;
			double[] dims = dimensions();
			minDimension = 0;
			min = dims[0];
			for (int d = 1; d < 3; d++)
				if (dims[d] < min) {
					minDimension = d;
					min = dims[d];
				}
		}
		return minDimension;
	}

	/**
	 * @return the dimension with the maximum extension
	 */
	protected int getMaxDimension() {

		if (maxDimension == -1) {
			double max;
			double[] dims = dimensions();
			maxDimension = 0;
			max = dims[0];
			for (int d = 1; d < 3; d++)
				if (dims[d] > max) {
					maxDimension = d;
					max = dims[d];
				}
		}
		return maxDimension;
	}

	/**
	 * Converts a global direction to a texture direction on a given element.
	 * 
	 * @param globalDir
	 * @param element
	 * @return
	 */
	public PdVector textureDirFromGlobalDir(PdVector globalDir, int element) {

		if (!textured)
			return null;

		// Only the part of globalDir orthogonal to frames[2] is mapped, using the same barycentric
		// transfer as transformTextureToFrames().
		PdVector tangent = PuUtil.projectionIntoPlain(globalDir,
				frames()[2].getVector(element));
		PiVector vertices = geometry.getElement(element);
		PdVector[] triangle = new PdVector[3];
		PdVector[] textureTriangle = new PdVector[3];
		for (int i = 0; i < vertices.getSize(); i++) {

			triangle[i] = geometry.getVertex(vertices.getEntry(i));
			textureTriangle[i] = geometry.getVertexTexture(vertices.getEntry(i));
		}

		PdBaryDir bary = PdBaryDir.getBaryDir(null, tangent, triangle[0],
				triangle[1], triangle[2]);
		PdVector textureDir = PdBaryDir.getVector(null, bary, textureTriangle[0],
				textureTriangle[1], textureTriangle[2]);
		textureDir.normalize();
		return textureDir;
	}

	/**
	 * @return the element-per-vertex structure of the geometry.
	 */
	protected PiVector elementPerVertex() {

		if (elementPerVertex == null)
			elementPerVertex = PgVertexStar.getElementPerVertex(geometry);
		return elementPerVertex;
	}

	/**
	 * Sets and returns {@link #boundaryVertices}.
	 * 
	 * @see {@link #boundaryVertices}
	 */
	protected PiVector boundaryVertices() {

		if (boundaryVertices == null) {
			// Neighbours are built before the boundary is marked. The resulting list is cached, so
			// later changes to the mesh are not reflected.
			geometry.makeNeighbour();
			geometry.markBoundary();
			boundaryVertices = new PiVector();
			for (int v = 0; v < numVertices; v++)
				// 14: the vertex tag set by markBoundary()
				if (geometry.hasTagVertex(v, 14))
					boundaryVertices.addEntry(v);
		}
		return boundaryVertices;
	}

	/**
	 * Returns true if the surface has a boundary.
	 * 
	 * @return true if the surface has a boundary.
	 */
	public boolean hasBoundary() {

		if (boundaryVertices().getSize() > 0)
			return true;
		return false;
	}

	/**
	 * Sets or removes the boundary from the fixed vertices. Has no effect if
	 * the geometry does not have a boundary, or not supported by other
	 * subclasses!
	 * 
	 * @param fixed
	 *            set or remove the boundary
	 */
	public void setFixBoundary(boolean fixed) {

		if (!hasBoundary())
			return;
		// Adding and removing use the same cached list, so an add followed by a remove restores
		// the previous fixed set.
		if (fixed)
			addFixedVertices(boundaryVertices());
		else
			removeFixedVertices(boundaryVertices());
	}

	/**
	 * Sets or removes the boundary from the fixed texture vertices. Has no
	 * effect if the geometry does not have a boundary.
	 * 
	 * @param fixed
	 *            set or remove the boundary
	 */
	public void setFixTextureBoundary(boolean fixed) {

		if (!hasBoundary())
			return;
		if (fixed)
			addFixedTextureVertices(boundaryVertices());
		else
			removeFixedTextureVertices(boundaryVertices());
	}

	/**
	 * Sets the given vertices as new fixed vertices, at given positions for the
	 * texture gradient field integral.
	 * 
	 * @param vertices
	 * @param positions
	 */
	public void setFixedTextureVertices(PiVector vertices, PdVector[] positions) {

		if (!textured)
			return;

		textureSolver().setFixedTo(vertices, positions);
	}

	/**
	 * Sets the given vertices as new fixed vertices, keeping them at their
	 * current positions for the texture gradient field integral.
	 * 
	 * @param vertices
	 */
	public void setFixedTextureVertices(PiVector vertices) {

		if (!textured)
			return;
		// A null list is passed on to the solver as null vertices and null positions.
		if (vertices == null) {
			setFixedTextureVertices(null, null);
			return;
		}
		PdVector[] positions = new PdVector[vertices.getSize()];
		for (int i = 0; i < vertices.getSize(); i++)
			positions[i] = geometry.getVertexTexture(vertices.getEntry(i));

		setFixedTextureVertices(vertices, positions);
	}

	/**
	 * Adds the given vertices to the fixed vertices, at given positions for the
	 * texture gradient field integral.
	 * 
	 * @param vertices
	 * @param positions
	 */
	public void addFixedTextureVertices(PiVector vertices, PdVector[] positions) {

		if (!textured)
			return;

		textureSolver().addToFixed(vertices, positions);
	}

	/**
	 * Adds the given vertices to the fixed vertices, keeping them at their
	 * current positions.
	 * 
	 * @param vertices
	 */
	public void addFixedTextureVertices(PiVector vertices) {

		// No textured check here; for untextured geometry the two-argument overload returns
		// without using these positions.
		PdVector[] positions = new PdVector[vertices.getSize()];
		for (int i = 0; i < vertices.getSize(); i++)
			positions[i] = geometry.getVertexTexture(vertices.getEntry(i));

		addFixedTextureVertices(vertices, positions);
	}

	/**
	 * Remove the given vertices from the fixed vertices.
	 * 
	 * @param vertices
	 */
	public void removeFixedTextureVertices(PiVector vertices) {

		if (!textured)
			return;

		textureSolver().removeFromFixed(vertices);
	}

	/**
	 * @return true if the geometry has fixed texture vertices
	 */
	public boolean hasFixedTextureVertices() {

		// Requires textured geometry, since textureSolver() is null otherwise.
		return textureSolver().hasFixedVertices();
	}

	/**
	 * @return the indices of the vertices set to be fixed
	 */
	public PiVector getFixedTextureVertices() {

		if (!textured)
			return new PiVector();
		return textureSolver().getFixed();
	}

	/**
	 * Sets the texture weights for some elements. To be used with the
	 * retargeting method
	 * 
	 * @param elements
	 * @param weight
	 */
	public void setTextureWeights(PiVector elements, double weight) {

		// Elements not listed keep weight 1.
		PdVector weights = new PdVector(numElements);
		weights.setConstant(1);
		for (int e = 0; e < elements.getSize(); e++)
			weights.setEntry(elements.getEntry(e), weight);

		setTextureWeights(weights);
	}

	/**
	 * Sets the texture weights for some elements. To be used with the
	 * retargeting method
	 * 
	 * @param elements
	 * @param elementWeights
	 *            the global weights
	 */
	public void setTextureWeights(PiVector elements, PdVector elementWeights) {

		// elementWeights is indexed by global element index: for elements [4, 7], entries 4 and 7
		// are read, so it needs at least numElements entries.
		PdVector weights = new PdVector(numElements);
		weights.setConstant(1);
		for (int e = 0; e < elements.getSize(); e++)
			weights
					.setEntry(elements.getEntry(e), elementWeights
							.getEntry(elements.getEntry(e)));

		setTextureWeights(weights);
	}

	/**
	 * Sets and stores the weights to be used for the triangles. To be used with
	 * the retargeting methods.
	 * 
	 * @param weights
	 *            the weights for the triangles' areas, one per element.
	 */

	public void setTextureWeights(PdVector weights) {

		// One weight per element is required.
		if (weights.getSize() != numElements)
			throw new IllegalArgumentException();
		textureSolver().setWeights(weights);
	}
}
