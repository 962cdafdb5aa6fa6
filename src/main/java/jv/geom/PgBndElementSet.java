package jv.geom;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * Boundary element set.
 */
public class PgBndElementSet extends PgElementSet {

	// protected fields
	/** corresponding table of vertices in tetraSet. */
	protected PiVector		m_vertexInd;		// points
	/** corresponding table of elements in tetrahedron set. */
	protected PiVector		m_tetraInd;			// tetras, i.e. elements
	/** table of local vertex indices of the outside neighbour. */
	protected PiVector		m_neighbourLocInd;
	
	/** corresponding tetra set of elements in tetra set.
	 * @see #setTetraSet */
	protected PgTetraSet		m_geom;
	
    /**	Constraint for the boundary structure, e.g. plane. */
    protected PgBndConstraint   m_bndConstraint;
    
	
	/**
	 * Holds the Class object for the exact-class test in the constructor, shared by all instances.
	 */
	static Class cachedClass;
/**
 * Constructor for PgBndElementSet.
 */
public PgBndElementSet(int aVertexDim) {
	super(aVertexDim);
	// The index tables start empty. setMaxNumVertices and setMaxNumElements size them.
	m_vertexInd  = new PiVector();
	m_tetraInd   = new PiVector();
	m_neighbourLocInd  = new PiVector();
	// init this class only, not derived classes!
	Class thisClass = this.getClass();
	Class baseClass = cachedClass;
	if (baseClass == null) {
		try {
			baseClass = Class.forName("jv.geom.PgBndElementSet");
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		cachedClass = baseClass;
	}
	// init() runs only for exactly this class; subclasses call it themselves.
	if (thisClass == baseClass) init();
}
/** 
 * Initialize all fields with default values.
 */
public void init() {
	super.init();
	// Tag 2 is the mark assignVertices sets on an out-of-range index. init() resets it.
	clearTag( 2);
	// With no constraint, constrain() does nothing and applyModelingMatrix() returns true.
	m_bndConstraint   =  null;		// defaults to no constraint	
}
/** 
 * Clone the PgBndElementSet.
 * Arrays are cloned as well. Linked geometry structures remain unchanged.
 */
public Object clone() {
	PgBndElementSet clone = (PgBndElementSet) super.clone();
	if (clone == null) return null;
	// clone different arrays
	clone.m_geom 			 = null;
	if (m_vertexInd != null)  	 clone.m_vertexInd  = (PiVector) m_vertexInd.clone();
	if (m_tetraInd != null)  	 clone.m_tetraInd   = (PiVector) m_tetraInd.clone();
	if (m_neighbourLocInd != null)  clone.m_neighbourLocInd  = (PiVector) m_neighbourLocInd.clone();
	// The constraint is cloned so that transforming or reshaping the clone's constraint leaves the
	// original unchanged.
	if (m_bndConstraint != null)   clone.m_bndConstraint  = (PgBndConstraint) m_bndConstraint.clone();
	return clone;
}
/**
 * Copy the object from specified one to this one 
 * by assigning the values of the specified PgBndElementSet.
 * Do not forget to assign the new surface to the PgTetraSet and 
 * to the tetrahedron vertices before using it.
 * @param object	PsObject to copy from
 */
public void copy(PsObject object) {
	super.copy(object);
	if (object == null) return;
	if (	object instanceof PgBndElementSet  ==  false) return;
	//
	// copy boundary specific attributes
	PgBndElementSet bnd = (PgBndElementSet) object;
	// Only the first m_numVertices and m_numElements entries are copied, using this set's counts
	// after super.copy.
	m_vertexInd.copy( 0, bnd.getVertexInd(), 0, m_numVertices);
	m_tetraInd.copy( 0, bnd.getTetraInd(), 0, m_numElements);
	m_neighbourLocInd.copy( 0, bnd.getNeighbourLocInd(), 0, m_numElements);

	// check bndConstraint
	PgBndConstraint bndConstr = bnd.getBndConstraint();
	if (bndConstr != null)  {
		// An existing constraint is reused and overwritten. A new one, with the source's
		// dimension, is created only when none exists.
		if (m_bndConstraint == null) m_bndConstraint = new PgBndConstraint(bndConstr.getDim());
		m_bndConstraint.copy(bndConstr);
	}
	else m_bndConstraint = null;

	// Vertex coordinates are refreshed from the tetra set. Without a tetra set this returns false
	// and the result is ignored here.
	assignVertices();
}

public String toString() {
	StringBuffer strBuf = new StringBuffer("");
	strBuf.append(super.toString());
	strBuf.append("\t ******* PgBndElementSet *********\n");

	strBuf.append("\t ******* m_vertexInd *******\n");
	if (m_vertexInd == null) strBuf.append("\t m_vertexInd = null\n");
	else strBuf.append( "\t m_vertexInd" + m_vertexInd.toShortString());

	strBuf.append("\t ******* m_tetraInd *******\n");
	if (m_tetraInd == null) strBuf.append("\t m_tetraInd = null\n");
	else strBuf.append( "\t m_tetraInd = " + m_tetraInd.toShortString());

	strBuf.append("\t ******* m_neighbourLocInd *******\n");
	if (m_neighbourLocInd == null) strBuf.append("\t m_neighbourLocInd = null\n");
	else strBuf.append( "\t m_neighbourLocInd = " + m_neighbourLocInd.toShortString());

	strBuf.append("\t ******* m_bndConstraint *******\n");
	if (m_bndConstraint == null) strBuf.append("\t m_bndConstraint = null\n");
	else strBuf.append("\t " + m_bndConstraint.toString());

	return strBuf.toString();
}
    /**
     * Apply the modelMatrix to the boundary constraint.
     * @return true, if there is no constraint or the constraint has been transformed,
     *         false if no modeling matrix is present.
     */
	public boolean applyModelingMatrix() {
		if (m_bndConstraint == null) return true;
		// Returns false only when a constraint exists but no model matrix is present.
		if (hasModelMatrix() == false) return false;
		return m_bndConstraint.applyModelingMatrix(m_modelMatrix);
	}
/**
 * Yield corresponding tetrahedron set.
 */
public PgTetraSet getTetraSet() {
	return m_geom;
}
/**
 * Yield table of vertex indices.
 */
public PiVector getVertexInd() {
	return m_vertexInd;
}
/**
 * Define table of vertex indices.
 */
public void setVertexInd(PiVector vertexInd) {
	m_vertexInd = vertexInd;
}
/**
 * Yield table of corresponding tetra indices.
 */
public PiVector getTetraInd() {
	return m_tetraInd;
}
/**
 * Define table of corresponding tetra indices.
 */
public void setTetraInd( PiVector tetraInd) {
	m_tetraInd = tetraInd;
}
/**
 * Yield table of local vertex indices of the outside neighbour.
 */
public PiVector getNeighbourLocInd() {
	return m_neighbourLocInd;
}
/**
 * Define table of local vertex indices of the outside neighbour.
 */
public void setNeighbourLocInd( PiVector neighbourLocInd) {
	m_neighbourLocInd = neighbourLocInd;
}
/**
 * Yield  boundary constraint for boundary structure.
 */
public PgBndConstraint getBndConstraint() {
	return m_bndConstraint;
}
/**
 * Define  boundary constraint for boundary structure.
 */
public void setBndConstraint( PgBndConstraint bndConstraint) {
	m_bndConstraint = bndConstraint;
}
/**
 * Define corresponding tetra set.
 */
public void setTetraSet(PgTetraSet geom) {
	m_geom = geom;
}
/**
 * Define maximum number of vertices and vertex indices.
 */
public void setMaxNumVertices(int numVertices) {
	// The early return skips resizing when the count is unchanged.
	if (m_maxNumVertices == numVertices) return;
	super.setMaxNumVertices(numVertices);
	m_vertexInd.setSize( numVertices);
}
/**
 * Define maximum number of tetra or neighbour indices.
 */
public void setMaxNumElements(int numElements) {
	if (m_maxNumElements == numElements) return;
	super.setMaxNumElements(numElements);
	// A zero or negative count leaves the tetra and neighbour tables at their old size.
	if (numElements > 0) {
		m_tetraInd.setSize( numElements);
		m_neighbourLocInd.setSize( numElements);
	}
}
/**
 * Assign vertices from the tetra set using m_vertexInd indices.
 * @return true on success, i.e. when all indices lie in their valid range.
 */
public boolean assignVertices() {
	if (m_geom == null) {
		PsDebug.warning("missing tetra set");
		return false;
	}
	int		num = m_geom.getNumVertices();
	for (int i=0; i<m_numVertices; i++) {
		// The value -1 marks an unassigned index. Example: with 10 tetra vertices, index 10 fails.
		// The loop stops at the first bad index; earlier vertices stay updated, later ones are
		// not.
		if ((m_vertexInd.m_data[i] == -1) || (m_vertexInd.m_data[i] >= num)){
			setTag( 2);		// mark for later
			return false;
		}
		else {
			m_vertex[i].copy( m_geom.getVertex(m_vertexInd.m_data[i]));
		}
	}
	return true;
}
/**
 * Compute table of corresponding tetra indices from tetra set.
 */
public boolean makeTetraInd() {
	PsDebug.message("dev.volume.PgBndElementSet.makeTetraInd() called - method is not yet implemented.");
	return true;
}
/** 
 * Merge specified PgBndElementSet with this PgBndElementSet.
 * This implementation merges the vertex, tetra and neighbour index tables.
 * @param b		PgBndElementSet to be appended.
 */
public boolean merge(PgBndElementSet b) {
	if (b == null) {
		PsDebug.warning("missing argument", this);
		return false;
	}
	// This is a reference comparison, so both sets must point to the same tetra set object (two
	// nulls also pass).
	if (m_geom != b.m_geom) 	{
		PsDebug.warning("bnd's associated to different tetraSets", this);
		return false;
	}
	if ((m_numElements < 1) || (b.m_numElements < 1)) {
		PsDebug.warning("bnd has no elements", this);
		return false;
	}
	// The counts saved before super.merge are the offsets where b's tables are appended. Example:
	// 4 vertices and 2 elements put b's entries at 4 and 2.
	int		oldNov = m_numVertices;
	int		oldNoe = m_numElements;
	super.merge(b);
	m_vertexInd.copy( oldNov, b.m_vertexInd, 0, b.m_numVertices);
	m_tetraInd.copy( oldNoe, b.m_tetraInd, 0, b.m_numElements);
	m_neighbourLocInd.copy( oldNoe, b.m_neighbourLocInd, 0, b.m_numElements);
	return true;
}
/** 
 * Unite two elemntSets by blending all fields together.
 */
public boolean blend( double s, PgGeometry aGeom, double t, PgGeometry bGeom) {
	if (super.blend( s, aGeom, t, bGeom) == false) return false; 
	if (aGeom instanceof PgBndElementSet == false || bGeom instanceof PgBndElementSet == false) return  false;
	PgBndElementSet	aBnd = (PgBndElementSet) aGeom;
	PgBndElementSet	bBnd = (PgBndElementSet) bGeom;
	// take the index tables of the most influential one of these elementSets.
	double	aVol = Math.abs(s);
	double	bVol = Math.abs(t);
	PgBndElementSet	base = (aVol > bVol) ? aBnd : bBnd;
	m_vertexInd.copy( base.m_vertexInd);
	m_tetraInd.copy( base.m_tetraInd);
	m_neighbourLocInd.copy( base.m_neighbourLocInd);
	if (base.m_bndConstraint != null) {
		if (m_bndConstraint == null) m_bndConstraint = new PgBndConstraint(base.m_bndConstraint.getDim());
		m_bndConstraint.copy(base.m_bndConstraint);
	}
	else m_bndConstraint = null;
	return true;
}
/** 
 * Project the boundary vertices to the defined boundary constraint.
 */
public boolean constrain()  {
	// A missing constraint or tetra set returns true. Only an unsupported shape returns false.
	if (m_bndConstraint == null) {
	 PsDebug.notify("boundary has no constraint");
	 return true;
	}
	if (m_geom == null) {
		PsDebug.warning("missing tetra set.");
		return true;
	}
    PdVector	m_start  = m_bndConstraint.m_start;
    PdVector	m_dir    = m_bndConstraint.m_dir;
    PdVector	m_vec1   = m_bndConstraint.m_vec1;
    PdVector	m_vec2   = m_bndConstraint.m_vec2;
	PdVector[]	vertex = m_geom.getVertices();
	// Only the first matching shape, in the order STRAIGHT, PLANE, CIRCLE, is applied, even if
	// several bits are set.
	if (m_bndConstraint.hasShape( PgBndConstraint.FIX_STRAIGHT)) {
		for (int j = 0; j < m_numVertices; j++) {
		 	// The tetra set vertex is projected in place, since source and target are the same
		 	// vector. This set's own m_vertex copies are refreshed by assignVertices at the end.
		 	if (m_vertexInd.m_data[j] == -1) continue;
		 	PuVectorGeom.projectPointToLine( vertex[m_vertexInd.m_data[j]], vertex[m_vertexInd.m_data[j]], m_start, m_dir);
		}
	}
	/*  project all vertices onto given plane */
	else if (m_bndConstraint.hasShape( PgBndConstraint.FIX_PLANE)) {
		for (int j = 0; j < m_numVertices; j++) {
		 	if (m_vertexInd.m_data[j] == -1) continue;
		 	PuVectorGeom.projectPointToPlane( vertex[m_vertexInd.m_data[j]], vertex[m_vertexInd.m_data[j]], m_start, m_dir);
		}
	} 
	/*  project all vertices onto a given circle */
	else if (m_bndConstraint.hasShape( PgBndConstraint.FIX_CIRCLE)) {
		// The radius is the distance from m_start to m_vec1, computed once for all vertices.
		double radius = m_vec1.dist(m_start);
		for (int j = 0; j < m_numVertices; j++) {
		 	if (m_vertexInd.m_data[j] == -1) continue;
		 	PuVectorGeom.projectPointToCircle( vertex[m_vertexInd.m_data[j]], vertex[m_vertexInd.m_data[j]],
		 	m_vec1, m_vec2, radius);
		}
	} else {
		PsDebug.warning("not implemented for this shape");
		return false;
	}
	assignVertices();
	return true;
}
}
