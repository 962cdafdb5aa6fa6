package jvx.volume;

import jv.geom.PgBndConstraint;
import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/** PgCubeBndElementSet extends PgElementSet to represent a boundary element set 
 * based on a cube set.
 * @see     PgElementSet
 * @see     PgCubeSet
 */
public class PgCubeBndElementSet extends PgElementSet {


	/** Referenced cube set. */
	protected PgCubeSet m_geom;
	
	/** Set of mapped vertices.*/
	protected PiVector m_vertexInd;
	
	/** Set of mapped cubes.*/
	protected PiVector m_cubeInd;

	/** Set of neighbour information*/
	protected PiVector  m_neighbourLocInd;
	
	/** Boundary constraints. */
	protected PgBndConstraint m_bndConstraint;
	
/** Constructor for dimension.
 * @param aVertexDim	vertex dimension of point set (2,3,4) for (u,v,s,t).
 */
public PgCubeBndElementSet(int aVertexDim)	{
	super(aVertexDim);
	m_vertexInd 	= new PiVector();
	m_cubeInd 		= new PiVector();
	m_neighbourLocInd = new PiVector();
	// Only the exact class runs init() here, so a subclass's overridden init() is not called from
	// this constructor before the subclass has finished constructing.
	if (getClass() == PgCubeBndElementSet.class)
		init();
}

public void init() {
	super.init();
	// clear tag 2 of this geometry
	clearTag(2);
	// init() drops the constraint but keeps the three index vectors and their contents.
	m_bndConstraint = null;
}

/** Clone cube boundary set, the reference to the cube set is not cloned.
 */
public Object clone() {
	PgCubeBndElementSet clone = (PgCubeBndElementSet)super.clone();
	if (clone == null)
		return null;
		// The clone is attached to no cube set, so assignVertices() on it warns and returns false
		// until setCubeSet() is called.
		clone.m_geom = null;
	if (m_vertexInd != null)
		clone.m_vertexInd = (PiVector)m_vertexInd.clone();
	if (m_cubeInd != null)
		clone.m_cubeInd = (PiVector)m_cubeInd.clone();
	if (m_neighbourLocInd != null)
		clone.m_neighbourLocInd = (PiVector)m_neighbourLocInd.clone();
	if (m_bndConstraint != null)
		clone.m_bndConstraint = (PgBndConstraint)m_bndConstraint.clone();
	return clone;
}

/** Copy cube boundary set.
 * @param obj source element geometry.
 */
public void copy(PsObject obj) {
	super.copy(obj);
	if (obj == null)
		return;
	if ((obj instanceof PgCubeBndElementSet) == false)
		return;
	PgCubeBndElementSet bnd = (PgCubeBndElementSet)obj;
	// Only the first m_numVertices and m_numElements entries are copied; super.copy has just set
	// these counts from the source.
	m_vertexInd.copy(0, bnd.getVertexInd(), 0, m_numVertices);
	m_cubeInd.copy(0, bnd.getCubeInd(), 0, m_numElements);
	m_neighbourLocInd.copy(0, bnd.getNeighbourLocInd(), 0, m_numElements);
	PgBndConstraint bndConstr = bnd.getBndConstraint();
	if (bndConstr != null) {
		// An existing constraint object is reused and only allocated when absent; a source without
		// a constraint clears ours.
		if (m_bndConstraint == null)
			m_bndConstraint = new PgBndConstraint(bndConstr.getDim());
		m_bndConstraint.copy(bndConstr);
	}
	else
		m_bndConstraint = null;
	// Positions are re-read from this object's own cube set, because copy() does not take over the
	// source's m_geom.
	assignVertices();
}

/** generate report string for text output in writer or panel.
 */
public String toString() {
	StringBuffer strBuf= new StringBuffer("");
	strBuf.append(super.toString());
	strBuf.append("\t ******* PgBndElementSet *********\n");
	strBuf.append("\t ******* m_vertexInd *******\n");
	if (m_vertexInd == null)
		strBuf.append("\t m_vertexInd = null\n");
	else strBuf.append("\t m_vertexInd"+m_vertexInd.toShortString());
	strBuf.append("\t ******* m_tetraInd *******\n");
	if (m_cubeInd == null)
		strBuf.append("\t m_tetraInd = null\n");
	else strBuf.append("\t m_tetraInd = "+m_cubeInd.toShortString());
	strBuf.append("\t ******* m_neighbourLocInd *******\n");
	if (m_neighbourLocInd == null)
		strBuf.append("\t m_neighbourLocInd = null\n");
	else strBuf.append("\t m_neighbourLocInd = "+m_neighbourLocInd.toShortString());
	strBuf.append("\t ******* m_bndConstraint *******\n");
	if (m_bndConstraint == null)
		strBuf.append("\t m_bndConstraint = null\n");
	else strBuf.append("\t "+m_bndConstraint.toString());
	return strBuf.toString();
}

/** Apply the model matrix of this geometry to the boundary constraint.
 * @return true if there is no constraint or the constraint was transformed,
 * 			false if there is no model matrix.
 */
public boolean applyModelingMatrix() {
	// No constraint counts as success; with a constraint, a missing model matrix is a failure.
	if (m_bndConstraint == null)
		return true;
	if (hasModelMatrix() == false)
		return false;
	return m_bndConstraint.applyModelingMatrix(m_modelMatrix);
}

/** Get mapped cube set geometry.
 * @return cube set geometry.
 */
public PgCubeSet getCubeSet()	{
	return m_geom;
}

/** Get mapped vertex indices.
 * @return mapped vertex indices.
 */
public PiVector getVertexInd()	{
	return m_vertexInd;
}

/** Set mapped vertex indices.
 * @param vertexInd mapped vertices.
 */
public void setVertexInd(PiVector vertexInd)	{
	m_vertexInd = vertexInd;
}

/** Get mapped cube indices.
 * @return cube indices.
 */
public PiVector getCubeInd()	{
	return m_cubeInd;
}

public void setCubeInd(PiVector tetraInd)	{
	m_cubeInd = tetraInd;
}

/** Get neighbourhood locstion information.
 * @return array storing how the node location of the neighbour
 * element is related to the current node.
 */
public PiVector getNeighbourLocInd()	{
	return m_neighbourLocInd;
}


/** Ger surface constraints.
 * @return bnd constraints for surface.
 */
public PgBndConstraint getBndConstraint()	{
	return m_bndConstraint;
}

/** Set surface constraints.
 */
public void setBndConstraint(PgBndConstraint bndConstraint)	{
	m_bndConstraint = bndConstraint;
}


/** Set associated cube set geometry for methods which need to access
 * the cube set data.
 * @param geom	cube set geometry.
 */
public void setCubeSet(PgCubeSet geom){
	m_geom = geom;
}

/** Set maximal number of vertices. Grow or shrink vector holding all vertices.
 * @param numVertices	maximal vertex number.
 */
public void setMaxNumVertices(int numVertices) {
	if (m_maxNumVertices == numVertices)
		return;
	super.setMaxNumVertices(numVertices);
	// The vertex index vector follows the vertex capacity.
	m_vertexInd.setSize(numVertices);
}

/** Set maximal number of elements. Grow or shrink vector holding all elements.
 * @param numElements	maximal element number.
 */
public void setMaxNumElements(int numElements) {
	if (m_maxNumElements == numElements)
		return;
	super.setMaxNumElements(numElements);
	// A count of zero or less leaves the cube and neighbour index vectors unchanged.
	if (numElements > 0) {
		m_cubeInd.setSize(numElements);
		m_neighbourLocInd.setSize(numElements);
	}
}

/** Set vertices to vertices from mapped cube set. */
public boolean assignVertices() {
	if (m_geom == null) {
		PsDebug.warning("missing tetra set");
		return false;
	}
	int num = m_geom.getNumVertices();
	for (int i=0; i<m_numVertices; i++) {
		// Indices of -1 or beyond the cube set's vertex count reject the mapping. The loop stops
		// at the first bad index, so earlier vertices are already updated and later ones keep
		// their old positions.
		if ((m_vertexInd.m_data[i] == -1) || (m_vertexInd.m_data[i] >= num)) {
			// mark invalid vertex mapping
			setTag(2);
			return false;
		}
		m_vertex[i].copy(m_geom.getVertex(m_vertexInd.m_data[i]));
	}
	return true;
}

/** Make cube indices. Not implemented.
 */
public boolean makeCubeInd() {
	PsDebug.message("dev.volume.PgBndElementSet.makeTetraInd() called -"
			+" method is not yet implemented.");
	// Reports success although nothing is computed.
	return true;
}

/** Merge a given cube boundary element set to this bnd element set.
 * @param b		source element set.
 * @return 		true on success,
 * 				false on error.
 */
public boolean merge(PgCubeBndElementSet b)	{
	// check compatibility of cube sets.
	if (b == null) {
		PsDebug.warning("missing argument", this);
		return false;
	}
	// Compared by reference: both index sets must point into the same cube set object, or the
	// merged indices would be meaningless.
	if (m_geom != b.m_geom) {
		PsDebug.warning("bnd's associated to different tetraSets", this);
		return false;
	}
	else if ((m_numElements < 1) || (b.m_numElements < 1)) {
		PsDebug.warning("bnd has no elements", this);
		return false;
	}
	
	// store original sizes of geom.
	// Note that these may be different from the sizes of the underlying arrays
	int oldNov = m_numVertices;
	// The old counts are the offsets for b's data after super.merge grows the counts. For example,
	// with 10 vertices here and 4 in b, b's vertex indices land in slots 10 to 13.
	int oldNoe = m_numElements;
	
	// first merge vertices and elements
	super.merge(b);

	// get vertex indices and element data
	m_vertexInd.copy(oldNov, b.m_vertexInd, 0, b.m_numVertices);
	m_cubeInd.copy(oldNoe, b.m_cubeInd, 0, b.m_numElements);
	m_neighbourLocInd.copy(oldNoe, b.m_neighbourLocInd, 0, b.m_numElements);
	
	return true;
}

/** Blend geometry with this geometry.
 * @param s		blend value for geometry ag.
 * @param ag	geometry to blend with.
 * @param t		blend value for geometry bg.
 * @param bg	geometry to blend with.
 * @return 		true on success,
 * 				false on error.
 */
public boolean blend(double s, PgGeometry ag, double t, PgGeometry bg)	{
	// If the base blend fails, the index data stays untouched.
	if (super.blend(s, ag, t, bg) == false)
		return false;	
	// define geometries as surface geometries
	if ((ag instanceof PgCubeBndElementSet) == false || (bg instanceof PgCubeBndElementSet) == false)
		return false;
	PgCubeBndElementSet a = (PgCubeBndElementSet)ag;
	PgCubeBndElementSet b = (PgCubeBndElementSet)bg;

	// get bigger value
	double sa = Math.abs(s);
	double st = Math.abs(t);
	// Index data comes from the geometry with the larger weight magnitude; a tie takes b. For
	// example, s=0.3 and t=-0.7 picks b.
	PgCubeBndElementSet base = (sa > st) ? a : b;
	
	m_vertexInd.copy(base.m_vertexInd);
	m_cubeInd.copy(base.m_cubeInd);
	m_neighbourLocInd.copy(base.m_neighbourLocInd);
	if (base.m_bndConstraint != null) {
		if (m_bndConstraint == null)
			m_bndConstraint = new PgBndConstraint(base.m_bndConstraint.getDim());
		m_bndConstraint.copy(base.m_bndConstraint);
	}
	else
		m_bndConstraint = null;
	return true;
	
}

public boolean constrain() {
	if (m_bndConstraint == null) {
		PsDebug.notify("boundary has no constraint");
		// Without a constraint or cube set, nothing is moved and true is still returned.
		return true;
	}
	if (m_geom == null) {
		PsDebug.warning("missing tetra set.");
		return true;
	}
	PdVector m_start	= m_bndConstraint.m_start;
	PdVector m_dir 		= m_bndConstraint.m_dir;
	PdVector m_vec1 	= m_bndConstraint.m_vec1;
	PdVector m_vec2 	= m_bndConstraint.m_vec2;
	PdVector[] vertex = m_geom.getVertices();
	
	// Each projection writes back into the same vertex, so the shared cube set vertices move.
	// assignVertices() below then pulls the moved positions into this surface.
	if (m_bndConstraint.hasShape(4)) {
		// project point to line
		for (int j=0; j<m_numVertices; j++)
			if (m_vertexInd.m_data[j] != -1)
			PuVectorGeom.projectPointToLine(
					vertex[	m_vertexInd.m_data[j]],
					vertex[	m_vertexInd.m_data[j]],
					m_start, m_dir);
	}
	else if (m_bndConstraint.hasShape(5)) {
		// project point to plane
		for (int j=0; j<m_numVertices; j++)
			if (m_vertexInd.m_data[j] != -1)
			PuVectorGeom.projectPointToPlane(
					vertex[	m_vertexInd.m_data[j]],
					vertex[	m_vertexInd.m_data[j]],
					m_start, m_dir);
	}
	else if (m_bndConstraint.hasShape(11)) {
		// project  point to circle.
		double radius = m_vec1.dist(m_start);
		for (int j=0; j<m_numVertices; j++)
			if (m_vertexInd.m_data[j] != -1)
			PuVectorGeom.projectPointToCircle(
					vertex[	m_vertexInd.m_data[j]],
					vertex[	m_vertexInd.m_data[j]],
					m_vec1, m_vec2, radius);
	}
	else {
		// Unknown shapes return false before any vertex is moved.
		PsDebug.warning("not implemented for this shape");
		return false;
	}

	assignVertices();
	return true;
}

}
