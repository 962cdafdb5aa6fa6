package valdeTro.brushes;

import valdeTro.retargeting.PgRetargetingGeometry;
import valdeTro.retargeting.PnRetargeting;
import jalreTro.retargeting.PuRetargeting;
import jalreTro.util.PuGeometry;
import jalreTro.util.PuArrays;

import jv.geom.PgVectorField;
import jv.object.PsObject;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgVertexStar;

/**
 * Caches per-element data (frames, barycenters, basis-change matrices, texture gradients) that is
 * computed on first access and kept until init() resets it. Changing the mesh afterwards does not
 * refresh these caches.
 */
public class PgBrushGeometry extends PgRetargetingGeometry {

	// Local frames
	private PgVectorField[] m_frames; // Three vector fields tangent to the deformed geometry
	private PdVector[] m_baryCenters; // Local barycenters
	private PdMatrix[] m_transformStdToFrames; // Transformation from standard Cartesian coordinates to the local frame
	private PdMatrix[] m_transformFramesToStd; // Transformation from the local frame to standard Cartesian coordinates
	private boolean m_bTextured; // Indicates if the brush occures in a texture
	private PgVectorField[] m_textureGradients; // The gradients of the texture coordinates (if any)
	private PdVector m_textureCenter; // Position of the center of the texture
	private PdMatrix[] m_transformTextureToFrames; // Transformation from texture coordinates to the local frame
	private PdMatrix[] m_transformFramesToTexture; // Transformation from the local frame to texture coordinates

	private int m_minDimension; // Keeps the index of the dimension of the smallest extents 
	private int m_maxDimension; // Keeps the index of the dimension of the greatest extents
	private PiVector m_elementPerVertex; // to every vertex index saves the index of the first element it is part of
	private PiVector m_boundaryVertices; // caches the indices of all boundary vertices
	
	private boolean[] m_fixedTexture;
	private PdVector[] m_fixedValuesTexture;
	private PdVector m_weightsTexture;


	public PgBrushGeometry() {
		// init() runs here only for an exact PgBrushGeometry. For a subclass, this constructor
		// leaves it uncalled.
		if (getClass() == PgBrushGeometry.class) {
			init();
		}
	}
	
	@Override
	public void init() {
		super.init();
		m_frames = null;
		m_baryCenters = null;
		m_transformStdToFrames = null;
		m_transformFramesToStd = null;
		m_bTextured = false;
		m_textureGradients = null;
		m_textureCenter = null;
		m_transformTextureToFrames = null;
		m_transformFramesToTexture = null;
		m_minDimension = -1;
		m_maxDimension = -1;
		m_elementPerVertex = null;
		m_boundaryVertices = null;
		m_fixedTexture = null;
		m_fixedValuesTexture = null;
		m_weightsTexture = null;
	}
	
	
	/**
	 * Returns a copy of the three vector fields tangent to this brush geometry.
	 * @return	the three vector fields tangent to this geometry.
	 */
	public PgVectorField[] getFrames() {	
		// Returns a clone of the cached array, so callers cannot alter the cached frames through
		// it.
		return (PgVectorField[]) PsObject.clone( frames() );
	}
	
	
	/**
	 * Returns the three vector fields tangent to this brush geometry. No copy is created.
	 * Changing something in these fields will have direct influence on this geometry.
	 * @return	the three vector fields tangent to this geometry.
	 */
	protected PgVectorField[] frames() {
		if (m_frames == null) {
			// Computed once. The result is indexed as frames[i].getVector(element); frames[2]
			// serves as the plane normal in textureDirFromGlobalDir.
			m_frames = PuRetargeting.computeLocalFrames(this);
		}
		return m_frames;
	}
	
	
	/**
	 * Returns the barycenters of all the elements of this geometry.
	 * No copy is created.
	 * @return	the barycenters of this geometry
	 */
	public PdVector[] baryCenters() {
		if (m_baryCenters == null) {
			// Sized by m_numElements at first call. Elements added later get no barycenter until
			// init() clears this cache.
			m_baryCenters = new PdVector[ m_numElements ];
			for (int e=0; e<m_numElements; e++) {
				m_baryCenters[e] = getCenterOfElement(null, e);
			}
		}
		return m_baryCenters;
	}
	
	
	/**
	 * Returns the indices of all elements within a given sphere. The center of an element is treated as if it was the element.
	 * @param center	where the sphere is located
	 * @param radius	how big the sphere is
	 * @param distances	gives the distances of the found elements to the center; can be set to null if not wanted
	 * @return			the indices of elements found in the sphere.
	 */
	public PiVector getElementsInSphere(PdVector center, double radius, PdVector distances) {
		PiVector elements = new PiVector();
		PdVector[] baryCenters = baryCenters();

		// Two loops, so that distances are only computed and stored when requested. When they are,
		// distances is emptied first and kept parallel to the returned indices.
		if (distances != null) {
			distances.setSize(0);
			for (int e=0; e<m_numElements; e++) {
				double distance = PdVector.subNew( baryCenters[e], center ).length();
				// Strict comparison: an element whose barycenter lies exactly at radius is
				// excluded, and a radius of 0 or less returns an empty vector.
				if (distance < radius) {
					elements.addEntry(e);
					distances.addEntry(distance);
				}
			}
		}
		else {
			for (int e=0; e<m_numElements; e++) {
				if (PdVector.subNew( baryCenters[e], center ).length() < radius) {
					elements.addEntry(e);
				}
			}
		}

		return elements;
	}
	
	
	/**
	 * Returns the indices of all elements around a given center element
	 * within a given geodesic distance.
	 * @param centerElement	the element around which elements will be found
	 * @param maxDistance	max. geodesic distance of the elements
	 * @param distances		gives the resulting distances; can be set to null if not wanted
	 * @return				the indices of the found elements
	 */
	public PiVector getElementsAround(int centerElement, double maxDistance, PdVector distances) {
		PdVector[] centers = baryCenters();
		return PuGeometry.getElementsAround(this, centerElement, maxDistance, centers, distances);
	}
	
	
	
	/**
	 * Returns a matrix to transform global coordinates to the local frame for every element.
	 * @return	matrix to change the basis for each element
	 */
	protected PdMatrix[] transformStdToFrames() {
		PgVectorField[] frames = frames();
		// Both matrix arrays are filled together in one pass. transformFramesToStd() relies on
		// this.
		if (m_transformStdToFrames==null) {
			m_transformStdToFrames = new PdMatrix[m_numElements];
			m_transformFramesToStd = new PdMatrix[m_numElements];
			
			for (int e=0; e<m_numElements; e++) {
				PdVector[] localBasis = new PdVector[3];
				for (int i=0; i<3; i++)
					localBasis[i] = frames[i].getVector(e);
				
				PdMatrix[] changeMatrices = PuRetargeting.localBasisChangeMatrices(localBasis);
				// Entry 0 maps standard coordinates into the local frame; entry 1 maps back.
				m_transformStdToFrames[e] = changeMatrices[0];
				m_transformFramesToStd[e] = changeMatrices[1];
			}
		}
		return m_transformStdToFrames;
	}
	
	
	/**
	 * Returns a matrix to transform from the local frame to standard Cartesian coordinates
	 * @return	a matrix to change from local coordinates to global coordinates for each element
	 */
	protected PdMatrix[] transformFramesToStd() {
		if (m_transformFramesToStd == null) {
			// Called for its side effect of filling m_transformFramesToStd.
			transformStdToFrames();
		}
		return m_transformFramesToStd;
	}
	
	
	public boolean isTextured() {
		return m_bTextured;
	}
	
	
	/**
	 * Sets whether this brush geometry is either textured or not. By default it is set to <code>false</code>. This is especially
	 * of interest if things like the gradients yield <code>null</code> pointers.
	 * @param bTextured	whether this geometry is textured
	 */
	public void setTextured(boolean bTextured) {
		m_bTextured = bTextured;
	}
	
	
	/**
	 * Returns the gradients of the texture coordinates. Each one is represented by a separate vector field.
	 * If this brush geometry has no texture coordinates <code>null</code> is returned.
	 * @return	if not null, the gradients of the texture
	 * @see		PnRetargeting#computeGradientFields
	 */
	public PgVectorField[] getTextureGradients() {
		if (!m_bTextured) {
			return null;
		}
		return (PgVectorField[]) PsObject.clone( textureGradients() );
	}
	
	
	/**
	 * Returns the gradients of the texture coordinates. Each one is represented by a separate vector field.
	 * If this brush geometry has no texture coordinates <code>null</code> is returned.
	 * @return	if not null, the gradients of the texture
	 * @see		PnRetargeting#computeGradientFields
	 */
	protected PgVectorField[] textureGradients() {
		if (!m_bTextured) {
			return null;
		}
		if (m_textureGradients == null) {
			m_textureGradients = PnRetargeting.computeGradientFields(this, getVertexTextures());
		}
		return m_textureGradients;
	}
	
	
	public PdVector getTextureCenter() {
		// Requires a textured geometry, because textureCenter() returns null otherwise.
		return (PdVector) textureCenter().clone();
	}
	
	
	protected PdVector textureCenter() {
		if (!m_bTextured) {
			return null;
		}
		if (m_textureCenter == null) {
			m_textureCenter = PuArrays.getCenter( getVertexTextures() );
		}
		return m_textureCenter;
	}
	
	
	protected PdMatrix[] transformTextureToFrames() {
		// Untextured geometries get null here. transformFramesToTexture() then returns null as
		// well.
		if (!m_bTextured) {
			return null;
		}
		
		PgVectorField[] frames = frames();
		
		// Both texture matrix arrays are filled together. Only frame fields 0 and 1 are carried
		// into texture space: each is turned into a barycentric direction on the 3D triangle and
		// rebuilt on the matching texture triangle.
		if (m_transformTextureToFrames==null) {
			m_transformTextureToFrames = new PdMatrix[m_numElements];
			m_transformFramesToTexture = new PdMatrix[m_numElements];

			for (int e=0; e<m_numElements; e++) {
				PiVector indices = getElement(e);
				// These arrays hold three corners, so every element is taken to be a triangle.
				PdVector[] triangle = new PdVector[3];
				PdVector[] textureTriangle = new PdVector[3];
				for (int i=0; i<indices.getSize(); i++) {
					triangle[i] = getVertex(indices.getEntry(i));
					textureTriangle[i] = getVertexTexture(indices.getEntry(i));
				}
				
				PdVector[] localBasis = new PdVector[2];
				for (int i=0; i<2; i++) {
					PdBaryDir bary = PdBaryDir.getBaryDir(null, frames[i].getVector(e), triangle[0], triangle[1], triangle[2]);
					localBasis[i] = PdBaryDir.getVector(null, bary, textureTriangle[0], textureTriangle[1], textureTriangle[2]);
					// Normalized so that both texture-space basis vectors have unit length before
					// the basis change is built.
					localBasis[i].normalize();
				}
				
				PdMatrix[] changeMatrices = PuRetargeting.localBasisChangeMatrices(localBasis);
				m_transformTextureToFrames[e] = changeMatrices[0];
				m_transformFramesToTexture[e] = changeMatrices[1];
			}
		}
		return m_transformTextureToFrames;
	}
	
	
	protected PdMatrix[] transformFramesToTexture() {
		if (m_transformFramesToTexture == null) {
			transformTextureToFrames();
		}
		return m_transformFramesToTexture;
	}
	
	
	public void setFixedTextureVertices(PiVector vertices) {
		
		// Does nothing on an untextured geometry. A null vertex list clears all texture fixing.
		if (!m_bTextured)
			return;
		
		if (vertices == null) {
			setFixedTextureVertices(null, null);
			return;
		}
		
		PdVector[] positions = new PdVector[vertices.getSize()];
		for (int i=0; i<vertices.getSize(); i++) {
			// Each vertex is pinned at its current texture coordinate.
			positions[i] = getVertexTexture(vertices.getEntry(i));
		}
		setFixedTextureVertices(vertices, positions);
		
	}
	
	
	public void setFixedTextureVertices(PiVector vertices, PdVector[] positions) {
		
		if (!m_bTextured)
			return;
		
		setFixedToTexture(vertices, positions);
	}
	

	private void setFixedToTexture(PiVector fixedVertices, PdVector[] positions) {
		
		// Remove any texture fixing
		if (fixedVertices == null && positions == null) {
			setFixedTexture(null, null);
			return;
		}
		
		if (fixedVertices == null || positions == null || positions.length == 0) {
			throw new IllegalArgumentException();
		}
		
		// Check if the arrays are of the same length
		if (fixedVertices.getSize() != positions.length)
			throw new IllegalArgumentException();
		
		// Initialize
		boolean[] fixed = new boolean[m_numVertices];
		// Values are stored per coordinate: fixedValues[d] holds coordinate d for every vertex.
		// The coordinate count is taken from the first position.
		int numCoordinates = positions[0].getSize();
		PdVector[] fixedValues = new PdVector[numCoordinates];
		for (int d=0; d<numCoordinates; d++) {
			fixedValues[d] = new PdVector(m_numVertices);
		}
		
		for (int i=0; i<fixedVertices.getSize(); i++) {
			// If a vertex index is listed twice, the later position wins.
			fixed[fixedVertices.getEntry(i)] = true;
			for (int d=0; d<numCoordinates; d++) {
				fixedValues[d].setEntry( fixedVertices.getEntry(i), positions[i].getEntry(d) );
			}
		}
		
		setFixedTexture(fixed, fixedValues);
	}
	
	
	
	public void setFixedTexture(boolean[] fixed, PdVector[] fixedValues) {
		// Only fixedValues[0] is length-checked. Both arrays are stored as given, so the caller's
		// later edits to them show through.
		if (fixed != null && m_numVertices != fixed.length
			|| fixedValues != null && m_numVertices != fixedValues[0].getSize()) {
			throw new IllegalArgumentException();
		}
		
		m_fixedTexture = fixed;
		m_fixedValuesTexture = fixedValues;
	}
	
	
	
	public void addFixedTextureVertices(PiVector vertices, PdVector[] positions) {
		if (!m_bTextured)
			return;
		
		addToFixedTexture(vertices, positions);
		
	}
	
	
	public void addFixedTextureVertices(PiVector vertices) {
		// Fixes vertices at their current texture coordinates. On an untextured geometry the later
		// call does nothing.
		PdVector[] positions = new PdVector[vertices.getSize()];
		for (int i=0; i<vertices.getSize(); i++) {
			positions[i] = getVertexTexture(vertices.getEntry(i));
		}
		addFixedTextureVertices(vertices, positions);
	}
	
	
	public void removeFixedTextureVertices(PiVector vertices) {
		
		if (!m_bTextured)
			return;
		
		removeFromFixedTexture(vertices);
		
	}
	
	
	public boolean hasFixedTextureVertices() {
		return hasFixedVerticesTexture();
	}
	
	
	/**
	 * Returns an empty vector rather than null when untextured.
	 */
	public PiVector getFixedTextureVertices() {
		
		if (!m_bTextured)
			// return an empty vector, so there's no unnecessary null pointer checking
			return new PiVector();
		
		return getFixedVerticesTexture();
	}	
	
	
	
	/**
	 * Replaces all weights: listed elements get weight and every other element gets 1. For
	 * example, with 4 elements, the list {2} and weight 0.5 give (1, 1, 0.5, 1).
	 */
	public void setTextureWeights(PiVector elements, double weight) {
		PdVector weights = new PdVector(m_numElements);
		weights.setConstant(1d);
		for (int e=0; e<elements.getSize(); e++) {
			weights.setEntry(elements.getEntry(e), weight);
		}
		setTextureWeights( weights );
	}
	
	
	
	public void setTextureWeights(PiVector elements, PdVector elementWeights) {
		PdVector weights = new PdVector(m_numElements);
		weights.setConstant(1d);
		for (int e=0; e<elements.getSize(); e++) {
			// elementWeights is read at the element index, not at the list position, so it must be
			// long enough for the largest listed index.
			weights.setEntry( elements.getEntry(e), elementWeights.getEntry( elements.getEntry(e) ) );
		}
		setTextureWeights(weights);
	}
	
	public void setTextureWeights(PdVector weights) {
		// Unlike setWeightsTexture(PdVector), this method does not accept null.
		if (weights.getSize() != m_numElements) {
			throw new IllegalArgumentException();
		}
		setWeightsTexture(weights);
	}
	
	
	
	public void addFixedVerticesTexture(PiVector vertices, PdVector[] positions) {
		
		// Unlike the other add methods, this one runs whether or not the geometry is textured.
		// When positions is missing, they default to the texture coordinates from getVertexTexture.
		if (vertices != null && positions == null) {
			positions = new PdVector[vertices.getSize()];
			for (int i=0; i<vertices.getSize(); i++) {
				positions[i] = getVertexTexture(vertices.getEntry(i));					
			}
		}
		addToFixedTexture(vertices, positions);
		
	}
	
	
	
	public PdVector getWeightsTexture() {
		return m_weightsTexture;
	}
	
	
	/* sets the given weight for the given elements and 1 for all other elements */
	public void setWeightsTexture(PiVector elements, double weight) {
		
		PdVector weights = new PdVector(m_numElements);
		weights.setConstant(1d);
		for (int e=0; e<elements.getSize(); e++) {
			weights.setEntry(elements.getEntry(e), weight);
		}
		setWeightsTexture(weights);
	}
	
	
	public void setWeightsTexture(PdVector weights) {
		// null is accepted and removes the texture weights.
		if (weights != null && m_numElements != weights.getSize()) {
			throw new IllegalArgumentException();
		}
		m_weightsTexture = weights;
	}
	
	
	protected int getMinDimension() {
		// -1 marks "not computed". The axis index is then cached for good.
		if (m_minDimension == -1) {
			PdVector dims = dimensions();
			m_minDimension = dims.indexOfMin();
		}	
		return m_minDimension;
	}
	
	
	protected int getMaxDimension() {
		if (m_maxDimension == -1) {
			PdVector dims = dimensions();
			m_maxDimension = dims.indexOfMax();
		}
		return m_maxDimension;	
	}
	
	
	/**
	 * Takes a direction in vertex coordinates and projects it onto the element of this brush geometry with the given index.
	 * Then this direction is returned as barycentric direction, using the texture positions of the element.
	 * If this brush geometry has no texture coordinates <code>null</code> is returned.
	 * @param globalDir	a direction in vertex coordinates
	 * @param element	the index of the element to project the direction onto and to return the barycentric direction with
	 * @return	if not null, the vector as barycentric direction on the given element
	 */
	public PdVector textureDirFromGlobalDir(PdVector globalDir, int element) {
		if (!m_bTextured) {
			return null;
		}
		
		PdVector tangent = (PdVector) globalDir.clone();
		PuVectorGeom.projectOntoPlane(tangent, globalDir, frames()[2].getVector(element));
		
		PiVector vertices = getElement(element);
		PdVector[] triangle = new PdVector[3];
		PdVector[] textureTriangle = new PdVector[3];
		for (int i=0; i<vertices.getSize(); i++) {
			triangle[i] = getVertex(vertices.getEntry(i));
			textureTriangle[i] = getVertexTexture(vertices.getEntry(i));
		}
		PdBaryDir bary = PdBaryDir.getBaryDir(null, tangent, triangle[0], triangle[1], triangle[2]);
		
		PdVector textureDir = PdBaryDir.getVector(null, bary, textureTriangle[0], textureTriangle[1], textureTriangle[2]);
		textureDir.normalize();
		
		return textureDir;
	}
	
	
	
	
	/**
	 * Returns an element index for every vertex.
	 * @return the indices of elements
	 */
	protected PiVector elementPerVertex() {
		if (m_elementPerVertex == null) {
			// Computed once and cached, like the other lazy fields.
			m_elementPerVertex = PgVertexStar.getElementPerVertex(this);
		}
		return m_elementPerVertex;
	}
	
	
	/**
	 * returns the indices of all boundary vertices. Is used when dealing with the fixing of boundary vertices.
	 * @return	all indices of vertices on the boundary
	 */
	protected PiVector boundaryVertices() {
		if (m_boundaryVertices == null) {
			// Neighbour information is built before boundary marking. The resulting list is cached
			// until init().
			makeNeighbour();
			markBoundary();
			m_boundaryVertices = new PiVector();
			for (int v=0; v<m_numVertices; v++) {
				// tag set on boundary vertices by markBoundary()
				if (hasTagVertex(v, 14)) {
					m_boundaryVertices.addEntry(v);
				}
			}
		}
		return m_boundaryVertices;
	}
	
	
	/**
	 * Checks if the geometry has a boundary. If it has, the boundary vertices were saved in an array, so the check
	 * can be performed very easy.
	 * @return	whether there is at least one boundary vertex
	 */
	@Override
	public boolean hasBoundary() {
		// The first call triggers the boundary computation and caching.
		if (boundaryVertices().getSize() > 0) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Fixes or unfixes all boundary vertices.
	 */
	public void setFixBoundary(boolean fixed) {
		if (!hasBoundary()) {
			return;
		}
		if (fixed) {
			addFixedVertices(boundaryVertices(), null);
		}
		else {
			removeFromFixed(boundaryVertices());
		}
	}
	
	
	/**
	 * Fixes or unfixes all boundary vertices' texture positions.
	 * This won't change the vertex fixing, only have effect on the position in the texture.
	 * 
	 */
	public void setFixTextureBoundary(boolean fixed) {
		// Works on texture fixing only. Vertex fixing set by setFixBoundary is left as is.
		if (!hasBoundary()) {
			return;
		}
		if (fixed) {
			addFixedTextureVertices(boundaryVertices());
		}
		else {
			removeFixedTextureVertices(boundaryVertices());
		}
	}
	
	
	//// ADDING / REMOVING / SETTING / GETTING FIXED VERTICES AND THEIR VALUES TO THE TEXTURE
	
	
	/**
	 * Adds a fixed set of vertices to the undelying texture fixing, using the given positions as their values.
	 * @param fixedVertices	indices of the vertices to fix
	 * @param positions		the fixed value of each vertex
	 */
	public void addToFixedTexture(PiVector fixedVertices, PdVector[] positions) {
		// Null or empty input is ignored silently. positions[i] belongs to the i-th entry of
		// fixedVertices.
		if (fixedVertices == null
			|| positions == null || fixedVertices.getSize() == 0 || positions.length == 0) {
			return;
		}
		
		// The coordinate count is taken from the first position and only matters when the value
		// arrays are created here. Existing arrays keep their size.
		int numCoordinates = positions[0].getSize();
		
		/* get the current list of fixes */
		boolean[] fixed = m_fixedTexture;
		// The stored arrays are edited in place and then passed back through setFixedTexture for
		// validation.
		PdVector[] fixedValues = m_fixedValuesTexture;
		
		/* if there is none yet, create it */
		if (fixed == null) {
			fixed = new boolean[m_numVertices];
		}
		if (fixedValues == null) {
			fixedValues = new PdVector[numCoordinates];
			for (int d=0; d<numCoordinates; d++) {
				fixedValues[d] = new PdVector(m_numVertices);
			}
		}
		
		for (int i=0; i<fixedVertices.getSize(); i++) {
			fixed[fixedVertices.getEntry(i)] = true;
			for (int d=0; d<numCoordinates; d++) {
				fixedValues[d].setEntry( fixedVertices.getEntry(i), positions[i].getEntry(d) );
			}
		}
		
		/* set the edited fixing */
		setFixedTexture(fixed, fixedValues);
		
	}
	
	
	/**
	 * Removes the list of given indices from the list of fixed vertices. Their stored values are left unchanged.
	 * @param vertices	array of vertices that should be removed
	 */
	public void removeFromFixedTexture(PiVector vertices) {
		
		boolean[] fixed = m_fixedTexture;
		PdVector[] fixedValues = m_fixedValuesTexture;
		
		// No fixing yet means there is nothing to remove. vertices must be non-null.
		if (fixed == null) {
			return;
		}
		
		for (int i=0; i<vertices.getSize(); i++) {
			fixed[vertices.getEntry(i)] = false;
		}
		
		setFixedTexture(fixed, fixedValues);
	}
	
	
	/**
	 * Returns for every vertex whether its texture position is fixed.
	 * @return	the fixing flags, or null if there is no texture fixing
	 */
	public boolean[] getFixedTexture() {
		// Returns the stored array itself, so changes write straight into this geometry's fixing.
		return m_fixedTexture;
	}
	
	
	public PdVector[] getFixedValuesTexture() {
		return m_fixedValuesTexture;
	}
	
	
	public PiVector getFixedVerticesTexture() {
		PiVector fixed = new PiVector();
		if (m_fixedTexture == null) {
			return fixed;
		}
		for (int i=0; i<m_numVertices; i++) {
			if (m_fixedTexture[i]) {
				fixed.addEntry(i);
			}
		}
		return fixed;
	}
	
	
	public boolean hasFixedVerticesTexture() {
		// Also returns false once every flag has been cleared, even though the array still exists.
		if (m_fixedTexture == null) {
			return false;
		}
		for (int i=0; i<m_fixedTexture.length; i++) {
			if (m_fixedTexture[i]) {
				return true;
			}
		}
		return false;
	}
	
	
	

}
