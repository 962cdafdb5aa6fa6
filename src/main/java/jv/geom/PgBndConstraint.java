package jv.geom;

import java.util.BitSet;

import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Constraint for boundary objects. Supports 2D and 3D boundary objects.
 * The storage is organized for all dimensions such that all constraint types
 * can be included for both 2D and 3D boundary constraints.
 * All point and direction vectors are allocated with the dimension given in the constructor.
 * 
 * The constraint shapes are stored as bits, several shapes may be set at the same time.
 */
public class PgBndConstraint extends PsObject
						  	{ 
 	// clone, copy and debug functions are implemented.
	
	/** dimension of space. */
	protected int		m_dim;

	/** Constraint for mass points and constrained element vertices, possible lying outside the plane:
     * Required geometry: m_start. 
     * @see #FIX_POLYGON */
	public final static int  FIX_CURVE = 3; 

	/** Constraint for vertices lying on one line, 
	 * Required geometry: m_start, m_dir. */
	public final static int  FIX_STRAIGHT = 4;  
	 
	/** Constraint for vertices lying in one plane. 
	 * Required geometry: m_start (any point in plane), m_dir (plane normal, normalized). */
	public final static int  FIX_PLANE = 5;
	
	/** Constraint for vertices lying on a thread, i.e. couple of CCPs connected and stopped or blocked by
	 * the same set of objects.
	 * Required geometry: m_start, m_dir. */
	public final static int  FIX_THREAD = 6;
	 
	// I. EgdeConstraints
	/** Constraint for edges lying on the straight line
	 * Straight line specified by boundary objects lying in the line.
	 * Required geometry: m_start, m_dir. */
	public final static int  EDGE_STRAIGHT = 7; 

	/** Constraint for edges lying on a circle (curve).
	 * Required geometry: m_start (Center), m_dir (normal), m_vec1 (On Circle), m_vec2 (Orth Dir to Start-Vec1) */
	public final static int  EDGE_CIRCLE   = 8;

	/** Constraint for edges lying on a helix (curve).
	 * Required geometry: m_start (Center), m_dir (normal), m_vec1 (On Circle), m_vec2 (Dir and radius of helix) */
	public final static int  EDGE_HELIX    = 9;

	/** Constraint for edges lying on a spline using m_vec1 as intermediate point.*/ 
	public final static int  EDGE_SPLINE = 10;
	

	/** Constraint for vertices lying on a circle.
	 * Required geometry: m_start (Center), m_dir (normal), m_vec1 (On Circle), m_vec2 (Orth Dir to Start-Vec1) */
	public final static int  FIX_CIRCLE = 11;

	/** Constraint for vertices lying on a helix.
	 * Required geometry: m_start (Center), m_dir (normal), m_vec1 (On Circle), m_vec2 (Dir and radius of helix>) */
	public final static int  FIX_HELIX    = 12;

    /** Constraint for vertices lying in a polygon plane (and marking polygonal boundary). 
     * The polygon can be omitted and only plane geometry can be specified redundantly.
     * Required geometry: m_start (a start arbitrary point in plane), m_dir (plane normal, normalized), m_vec1 (another point). */
    public final static int  FIX_POLYGON   = 13;
    
    // bit shapes
	protected static final int	m_numShapeBits = 32;

	/** bit vector as joint for chosen constraint shapes. */
	protected BitSet					m_shape; // initial zero
	
	// point coordinates
	/** Start point. */
	public PdVector			m_start;	// required	

	/** End point. */
	public PdVector			m_end;
	
	// extra point coordinates and direction vector for different objects
	/** Vector specifying a point on the straight line, 
	 * a point on the circle or a third point on the plane. */
	public PdVector			m_vec1;
	
	// extra point coordinates and direction vector or point for different objects
	/** Vector specifying direction for straight line, the circle normal or a second plane direction. */
	public PdVector			m_vec2;
	
	/** Direction normal to plane and representing the plane or direction of the straight line. */
	public PdVector			m_dir;			// required		
	
	// additional start and end direction vectors.
	/** Vector for start direction. */
	public PdVector			m_startDir;			// null by default 
	
	/** Vector for end direction. */
	public PdVector			m_endDir;			// null by default 
	

	/**
	 * Holds the Class object used by the exact-class test in the constructor. It is shared by all
	 * instances and filled on the first construction.
	 */
	static Class cachedClass;
/**
 * Constructor for PgBndConstraint. 
 */
public PgBndConstraint(int dim)  {
	// All five vectors get the same length m_dim, so copy() and applyModelingMatrix() work on
	// vectors of matching size.
	m_dim = dim;
	// An empty BitSet means no shape is set, so hasShape() returns false for every index.
	m_shape = new BitSet(); 
	m_start = new PdVector(  m_dim); 
	m_end   = new PdVector(  m_dim); 
	m_vec1  = new PdVector(  m_dim);
	m_vec2 = new PdVector(  m_dim);
	m_dir   = new PdVector(  m_dim); 
	/*  uncovered fields stay uninitialised: m_startDir, m_endDir. */ 	

	// init this class only, not derived classes!
	Class thisClass = this.getClass();
	// The class lookup runs only once. Later constructions reuse cachedClass, and a failed lookup
	// is rethrown unchecked because a constructor cannot declare ClassNotFoundException.
	Class baseClass = cachedClass;
	if (baseClass == null) {
		try {
			baseClass = Class.forName("jv.geom.PgBndConstraint");
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		cachedClass = baseClass;
	}
	// init() runs only when the runtime class is exactly PgBndConstraint. A subclass constructor
	// must call init() itself, so init() never runs before the subclass fields exist.
	if (thisClass == baseClass) init();
}
/** 
 * Initialize all fields with default values.
 */
public void init()  {
	super.init();
}
/** 
 * Clone the PgBndConstraint.
 * Arrays are cloned as well. Linked geometry structures remain unchanged.
 */
public Object clone()  {
    // super.clone() gives a shallow copy. Each non-null field below is replaced by its own clone
    // so the clone does not hold this object's BitSet and vector references.
    PgBndConstraint clone = (PgBndConstraint) super.clone();
	// A null result from super.clone() is passed on unchanged.
	if (clone == null) return null;
	// clone all field arrays and objects
	if (m_shape != null) 	clone.m_shape 	= (BitSet) m_shape.clone();
	if (m_start != null) 	clone.m_start 	= (PdVector) m_start.clone();
	if (m_end != null) 		clone.m_end 	= (PdVector) m_end.clone();
	if (m_vec1 != null) 	clone.m_vec1 	= (PdVector) m_vec1.clone();
	if (m_vec2 != null) 	clone.m_vec2	= (PdVector) m_vec2.clone();
	if (m_dir != null) 		clone.m_dir 	= (PdVector) m_dir.clone();
	if (m_startDir != null) clone.m_startDir   = (PdVector) m_startDir.clone();
	if (m_endDir != null)  	clone.m_endDir = (PdVector) m_endDir.clone();
	return clone;
}
/**
 * Copy the object from specified one to this one 
 * by assigning the values of the specified PgBndConstraint.
 * @param object	PsObject to copy from
 */
public void copy(PsObject object) {
	// super.copy runs before the type test, so a non-PgBndConstraint argument still copies the
	// base fields and leaves the constraint fields untouched.
	super.copy(object);
	if (object == null) return;
	if (	object instanceof PgBndConstraint  == false) return;
	PgBndConstraint bndConstr = (PgBndConstraint) object;
	// The source must have a non-null m_shape. The bit set is cloned, so later setShape/clearShape
	// calls on either object do not affect the other.
	m_shape 	= (BitSet) bndConstr.m_shape.clone();
	// The contents are copied into this object's existing vectors, so references to m_start and
	// the others held elsewhere stay valid.
	m_start.copy(bndConstr.m_start); 
	m_end.copy(bndConstr.m_end); 
	m_vec1.copy(bndConstr.m_vec1); 
	m_vec2.copy(bndConstr.m_vec2); 
	m_dir.copy(bndConstr.m_dir); 
	if (bndConstr.m_startDir != null) {
		if (m_startDir == null) m_startDir = (PdVector) bndConstr.m_startDir.clone();
		else m_startDir.copy(bndConstr.m_startDir); 
	} else m_startDir = null;
	if (bndConstr.m_endDir != null) {
		if (m_endDir == null) m_endDir = (PdVector) bndConstr.m_endDir.clone();
		else m_endDir.copy(bndConstr.m_endDir); 
	} else m_endDir = null;
}
/**
 * Apply modelMatrix of the boundary geometry to the constraint.
 */
public boolean applyModelingMatrix(PdMatrix modelMatrix)  {
	// Each vector is transformed into the scratch vector vt and then copied back, so every field
	// keeps its own instance. vt is reused for all vectors.
	PdVector vt = new PdVector(m_dim);
	vt.leftMultAffin(modelMatrix, m_start, false);
	m_start.copy(vt);
	vt.leftMultAffin(modelMatrix, m_end, false);
	m_end.copy(vt);
	vt.leftMultAffin(modelMatrix, m_vec1, false);
	m_vec1.copy(vt);
	vt.leftMultAffin(modelMatrix, m_vec2, false);
	m_vec2.copy(vt);
	vt.leftMultAffin(modelMatrix, m_dir, false);
	m_dir.copy(vt);
	if (m_startDir != null) {
		vt.leftMultAffin(modelMatrix, m_startDir, false);
		m_startDir.copy(vt);
	}
	if (m_endDir != null) {
		vt.leftMultAffin(modelMatrix, m_endDir, false);
		m_endDir.copy(vt);
	}
	// Always returns true; PgBndElementSet.applyModelingMatrix passes this result on.
	return true;
}
/**
 * Clear the bit at specified index.
 */
public void clearShape(int aBit)  {
	// A null bit set (possible after setShape(null)) is treated as "no shapes": there is nothing
	// to clear and no error.
	if (m_shape == null) return; 
	m_shape.clear(aBit);
}
/**
 * Determine, whether constraint contains boundary shape at specified index.
 */
public boolean hasShape(int aBit)  {
	if (m_shape == null) return false;
	// BitSet.get returns false for any index beyond the set's current size. A negative index
	// throws IndexOutOfBoundsException.
	return m_shape.get(aBit); 
}
/** 
 * Set the bit at specified index.
 */
public void setShape(int aBit)  {
	// The bit set is recreated lazily if it was set to null. m_numShapeBits is only an initial
	// size, since BitSet grows for higher indices.
	if (m_shape == null) m_shape = new BitSet(m_numShapeBits);
	m_shape.set(aBit); 
}
/** 
 * Set the specified bit set.
 */
public void setShape(BitSet shape)  {
	// The given BitSet is stored, not copied, so later changes by the caller show up here. Passing
	// null clears all shapes.
	m_shape = shape;
}
/** 
 * Yield identifying string of this PgBndConstraint.
 */
public String toString()  {
	StringBuffer strBuf = new StringBuffer("");

	strBuf.append(super.toString());
	strBuf.append("\t ******* PgBndConstraint ***********\n");

	if (m_shape != null)  {
		// explain settings
		String info = "";
		// Only these eight shape bits are listed here. Any other bit that is set does not appear
		// in the text.
		if ( hasShape( FIX_CURVE))  info = info + "FIX_CURVE";
		if ( hasShape( FIX_STRAIGHT))   info = info + "FIX_STRAIGHT";
		if ( hasShape( FIX_PLANE))  info = info + "FIX_PLANE";
		if ( hasShape( FIX_THREAD))   info = info + "FIX_THREAD";
		if ( hasShape( EDGE_STRAIGHT))   info = info + ", EDGE_STRAIGHT";
		if ( hasShape( EDGE_CIRCLE))   info = info + ", EDGE_CIRCLE";
		if ( hasShape( EDGE_HELIX))   info = info + ", EDGE_HELIX";
		if ( hasShape( EDGE_SPLINE))   info = info + ", EDGE_SPLINE";
		strBuf.append("\t Shape = " + info + "\n");
	}
	else strBuf.append("\t Shape = null\n");

	if (m_start != null)  strBuf.append("\t Start = " + m_start.toShortString());
	else strBuf.append( "\t Start = null\n");

	if (m_end != null)  strBuf.append("\t End = " + m_end.toShortString());
	else strBuf.append( "\t End = null\n");

	if (m_vec1 != null)  strBuf.append("\t Vec1 = " + m_vec1.toShortString());
	else strBuf.append( "\t Vec1 = null\n");

	if (m_vec2 != null)  strBuf.append("\t Vec2 = " + m_vec2.toShortString());
	else strBuf.append( "\t Vec2 = null\n");

	if (m_dir != null)  strBuf.append("\t Dir = " + m_dir.toShortString());
	else strBuf.append( "\t Dir = null\n");

	if (m_startDir != null)  strBuf.append("\t StartDir = " + m_startDir.toShortString());
	else strBuf.append( "\t StartDir = null\n");

	if (m_endDir != null)  strBuf.append("\t EndDir = " + m_endDir.toShortString());
	else strBuf.append( "\t EndDir = null\n");

	return strBuf.toString();
}
	
	/** Yield the dimension of this boundary constraint. */
	public int getDim() {
		return m_dim;
	}
	
}
