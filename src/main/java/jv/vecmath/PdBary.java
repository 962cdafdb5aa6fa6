package jv.vecmath;

import jv.object.PsDebug;

/**
 * This class represents a vector with double entries. The vector is intended to be used
 * for unbiased Baryzentric coordinates. Thus some special features are implemented as
 * if the vector would satisfy the unbiased condition of the Baryzentric coordinates.
 */

public class PdBary extends P_Vector implements Cloneable 	{
	// Simplex Elements.
	/**
	 * Unit vector corners of the triangular simplex.
	 */
	public static final PdBary[] TRIANGLE_VERTEX ={
		new PdBary(1., 0., 0.),	
		new PdBary(0., 1., 0.),
		new PdBary(0., 0., 1.)
	};
	/**
	 * Unit vector of triangle midpoint.
	 */
	public static final PdBary TRIANGLE_CENTER= new PdBary(1./3, 1./3, 1./3);
	/**
	 * Unit vector of triangle midpoint (same as center).
	 */
	public static final PdBary TRIANGLE_MID   = TRIANGLE_CENTER;

	// DoubleBaryCoordinate Coordinate Data. 
	/**
	 * The Baryzentric coordinates. 
	 */
	public double[] m_data;
	/**
	 * The element index, the point is associated with.
	 * The default value is -1;
	 */
	public int m_elementInd= -1;
	
	// Temporary variables.
	private static PdVector m_c[], m_jc[];
	
/**
 * Constructs a dynamic array of BaryrocentricCoordinate with given size.
 * @param innerSize int
 * @param outerSize int
 * @param vecLength int
 */
public static PdBary[][] alloc(int innerSize, int outerSize, int vecLength)	{
	PdBary[][]	data = new PdBary[innerSize][outerSize];
	for (int i=0; i<innerSize; i++)
		for (int j=0; j<outerSize; j++)
			data[i][j] = new PdBary(vecLength);
	return data;
}

/**
 * Reallocate an array of BaryrocentricCoordinates to given size.
 * @param aData PdBary[]
 * @param size int
 */
public static PdBary[] realloc(PdBary[] aData, int size, int vecLength)	{
	PdBary[] newData;
	// Same length: the array and its objects are kept, only null or wrongly sized entries are
	// repaired.
	if (aData != null && aData.length == size)
	{	for (int j=0; j<aData.length; j++)
		{	if (aData[j] == null)
				aData[j] = new PdBary(vecLength);
			else if (aData[j].m_data==null || aData[j].m_data.length!=vecLength)
				aData[j].setSize(vecLength);
		}
		return aData;
	}
	newData		= new PdBary[size];
	int count;
	if (aData == null)
		count	= 0;
	else
	{	count	= (int) Math.min(aData.length, size);
		// Copies references, so the new array shares the first count objects with aData; entries
		// past size are dropped.
		System.arraycopy(aData, 0, newData, 0, count);
	}
	for (int j=0; j<count; j++)
	{	if (newData[j] == null)
			newData[j] = new PdBary(vecLength);
		else if (newData[j].m_data==null || newData[j].m_data.length!=vecLength)
			newData[j].setSize(vecLength);
	}
	// Slots beyond the old length get fresh vectors whose first entry is 1.
	for (int j=count; j<size; j++)
		newData[j] = new PdBary(vecLength);
	return newData;
}

/**
 * Copy elements from one array to other.
 * @param destInd int
 * @param srcInd int
 * @param size int
 * @param dataDst PdBary[] 
 * @param dataSrc PdBary[] 
 */
public static boolean copy ( PdBary[] dataDst, int destInd,
								  PdBary[] dataSrc, int srcInd, int size )
{	if(size == 0)
		return true;
	if (dataDst == null || dataDst.length < destInd+size)
	{	PsDebug.warning("missing space in dataDest", dataDst);
		return false;
	}
	if (dataSrc == null || dataSrc.length < srcInd+size)
	{	PsDebug.warning("missing space in dataSrc", dataSrc);
		return false;
	}
	// Copies values into existing objects, so every entry of dataDst in the range must be
	// non-null.
	for (int i=0; i<size; i++)
		dataDst[destInd+i].copy(dataSrc[srcInd+i] );
	return true;
}

/**
 * Determine square of distance between two points which are
 * given by vectors.
 * @param v1 PdBary
 * @param v2 PdBary
 */	
public static double sqrDist(PdBary v1, PdBary v2)			{
	// The v1 and v2 must have equal size.
	if (v1 == null || v2 == null)
	{	PsDebug.warning("missing argument");
		return 0.;
	}
	if (v1.m_data.length != v2.m_data.length)
	{	PsDebug.warning("vectors have incompatible size");
		return 0.;
	}
	// determine sum of square differences
	double dist = 0.;
	for (int i=0; i<v1.m_data.length; i++)
	{	double tmp = v1.m_data[i] - v2.m_data[i];
		dist += tmp * tmp;
	}
	return (dist);
}

/**
 * Determine distance between two points which are
 * given by vectors.
 * @param v1 PdBary
 * @param v2 PdBary
 */	
public static double dist(PdBary v1, PdBary v2)			{
	return Math.sqrt(sqrDist(v1, v2));
}
	
/**
 * Constructs zero-size vector.
 */
public PdBary() {
	this(0);
}

/**
 * Constructs vector with specified size, the first entry is set to 1.
 * @param aSize int
 */
public PdBary(int aSize) {
	m_data = new double[aSize];
	// Setting the first entry to 1 makes a new vector the first simplex vertex, which already sums
	// to 1.
	if (aSize>0)
		m_data[0] = 1;
}

/**
 * Constructs vector of size 2 with specified values.
 * @param x double
 * @param y double
 */
public PdBary(double x, double y) {
	this(2);
	m_data[0] = x;
	m_data[1] = y;
}

/**
 * Constructs vector of size 3 with specified values.
 * @param x double
 * @param y double
 * @param z double
 */
public PdBary(double x, double y, double z) {
	this(3);
	m_data[0] = x;
	m_data[1] = y;
	m_data[2] = z;
}

/**
 * Constructs vector of size 3 with specified values.
 * @param elem int
 * @param x double
 * @param y double
 * @param z double
 */
public PdBary(int elem, double x, double y, double z) {
	this(3);
	m_elementInd = elem;
	m_data[0] = x;
	m_data[1] = y;
	m_data[2] = z;
}

/**
 * Constructs vector of size 4 with specified values.
 * @param x double
 * @param y double
 * @param z double
 * @param w double
 */
public PdBary(double x, double y, double z, double w) {
	this(4);
	m_data[0] = x;
	m_data[1] = y;
	m_data[2] = z;
	m_data[3] = w;
}

/**
 * Print data to a string.
 * @return String
 */
public String toString()			 {
	int i;
	StringBuffer strBuf = new StringBuffer(super.toString());
    strBuf.append("\t ******* PdBary *********\n");
    int size = getSize();
	strBuf.append("\t size\t = ".concat(String.valueOf(size)).concat("\n"));
	if (size>0)
	{	strBuf.append("\t m_data = (".concat(String.valueOf(m_data[0])));
		for (i=1; i<size; i++)
			strBuf.append(", ".concat(String.valueOf(m_data[i])));
		strBuf.append(")\n");
	}
	else if (m_data != null)
		strBuf.append("\t m_data = {}\n");
	else
		strBuf.append("\t m_data = null\n");
	strBuf.append("\t m_elementInd = ".concat(String.valueOf(m_elementInd)).concat("\n"));
	return strBuf.toString();
}

/**
 * Print data to a string.
 * @return String
 */
public String toShortString()			 {
	int i;
	StringBuffer strBuf = new StringBuffer("\t ");
    int size = getSize();
	if (size>0)
	{	strBuf.append("{".concat(String.valueOf(m_data[0])));
		for (i=1; i<size; i++)
			strBuf.append(", ".concat(String.valueOf(m_data[i])));
	}
	else if (m_data != null)
		strBuf.append("m_data = {");
	else
		strBuf.append("m_data = {null");
	strBuf.append("}, m_elementInd = ".concat(String.valueOf(m_elementInd)).concat("\n"));
	return strBuf.toString();
}

/**
 * Get data of object as double entries.
 * @return double[]
 */
public double[] getEntries()	{
	// Returns a copy; changing it does not alter this vector.
	return (double[])m_data.clone();
}

/**
 * Get i-th entry of baryvector.
 * @param ind int
 * @return double
 */
public double getEntry(int ind)	{
	// Out of range yields 0, which a caller cannot tell from a stored 0.
	if (ind<0 || m_data==null || m_data.length<=ind)
	{	PsDebug.warning("index out of range, index="+ind);
		return 0.;
	}
	return m_data[ind];
}

/**
 * Set i-th entry of baryvector, enlarge array if needed.
 * @param ind int
 * @param value double
 */
public void setEntry(int ind, double value)	{
	// Grows the array to ind+1 entries before writing.
	if (m_data==null || m_data.length<=ind)
		setSize(ind+1);
	m_data[ind] = value;
}

/**
 * Set entries to new values for vector in 2D.
 * @param x double	x-component
 * @param y double	y-component
 */
public void set(double x, double y)	{
	if (m_data==null || m_data.length<2)
		setSize(2);
	m_data[0] = x;
	m_data[1] = y;
}

/**
 * Set entries to new values for vector in 2D.
 * @param elemInd int	element index
 * @param x double	x-component
 * @param y double	y-component
 */
public void set(int elemInd, double x, double y)	{
	if (m_data==null || m_data.length<2)
		setSize(2);
	m_data[0] = x;
	m_data[1] = y;
	m_elementInd = elemInd;
}

/**
 * Set entries to new values for vector in 3D.
 * @param x double	x-component
 * @param y double	y-component
 * @param z double	z-component
 */
public void set(double x, double y, double z)	{
	if (m_data==null || m_data.length<3)
		setSize(3);
	m_data[0] = x;
	m_data[1] = y;
	m_data[2] = z;
}

/**
 * Set entries to new values for vector in 3D.
 * @param elemInd int	element index
 * @param x double	x-component
 * @param y double	y-component
 * @param z double	z-component
 */
public void set(int elemInd, double x, double y, double z)	{
	if (m_data==null || m_data.length<3)
		setSize(3);
	m_data[0] = x;
	m_data[1] = y;
	m_data[2] = z;
	m_elementInd = elemInd;
}

/**
 * Get associated simplex element index.
 * @return int
 */
public int getElementInd()	{
	return m_elementInd;
}

/**
 * Set associated simplex element index.
 * @param ind int
 */
public void setElementInd(int ind)	{
	m_elementInd = ind;
}

/**
 * Generate copy of this object.
 * @return Object
 */
public Object clone()		 {
	PdBary clone = null;
	clone = (PdBary)super.clone();
	if (clone == null)
		return null;
	// create deep copy
	if (m_data != null)
		clone.m_data = (double[])m_data.clone();
	return clone;
}

/**
 * Create a new copy of argument vector.
 * @param aVec PdBary
 * @return PdBary
*/
public static PdBary copyNew(PdBary aVec)		{
	// test argument
	if (aVec==null)
	{	PsDebug.warning("missing argument vector");
		return null;
	}
	if (aVec.m_data==null)
	{	PsDebug.warning("missing data of argument vector.");
		return null;
	}
	// make copy of data
	PdBary newVec = new PdBary(aVec.getSize());
	newVec.copy(aVec);
	return newVec;
}

/**
 * Copy values of argument vector into this vector.
 * A null argument leaves this vector unchanged.
 * @param aVec PdBary
 */
public void copy(PdBary aVec)	{
	// handle simples case at first
	if (this == aVec)
		return;
	// handle argument differently
	if (aVec == null)
	{	PsDebug.warning("missing argument");
		return;
	}
	super.copy(aVec);
	m_elementInd = aVec.m_elementInd;
	// A source without data leaves this vector without data too, after the element index is
	// copied.
	if (aVec.m_data == null)
	{	m_data = null;
		return;
	}
	// allocate data structures if necessary
	if (m_data==null || m_data.length!=aVec.getSize())
		setSize(aVec.getSize());
	// copy data
	System.arraycopy(aVec.m_data, 0, m_data, 0, m_data.length);
}

/**
 * Get size of vector.
 * @return int
 */
public int getSize()	{
	if (m_data == null)
		return 0;
	return m_data.length;
}

/**
 * Set size of vector.
 * @param aSize int
 * @return int the allocated size.
 */
public int setSize(int aSize)	{
	// allocate new data structure if necessary
	if (m_data==null || m_data.length!=aSize)
		m_data = PuData.realloc(m_data, aSize);
	return aSize;
}

/**
 * Set vector as a*v+b*w.
 * @param a double
 * @param v PdBary
 * @param b double
 * @param w PdBary
 */
public void blend (double a, PdBary v, double b, PdBary w)	{
	// Handle exceptions.
	if (v==null || w==null)
	{	PsDebug.warning("missing argument");
		return;
	}
	if (m_data.length!=v.m_data.length || m_data.length!=w.m_data.length)
	{	PsDebug.warning("different size of this and argument");
		return;
	}
	// Set the new vector.
	if (m_data==null)
		setSize(v.m_data.length);
	for (int i=0; i<m_data.length; i++)
		m_data[i] = a*v.m_data[i]+b*w.m_data[i];
	// The element index comes from the operand with the larger weight; on equal weights w wins.
	if (a>b)
		m_elementInd = v.m_elementInd;
	else
		m_elementInd = w.m_elementInd;
}

/**
 * Set vector as v+b*w.
 * @param v PdBary
 * @param b double
 * @param w PdBaryDir
 */
public void blendBase (PdBary v, double b, PdBaryDir w)	{
	// Handle exceptions.
	if (v==null || w==null)
	{	PsDebug.warning("missing argument");
		return;
	}
	// Only an empty vector is resized; a nonempty one of another size is rejected below. The
	// element index is left unchanged.
	if (m_data==null || m_data.length==0)
		setSize(v.m_data.length);
	if (m_data.length!=v.m_data.length || m_data.length!=w.m_data.length)
	{	PsDebug.warning("different size of this and argument");
		return;
	}
	// Set the new vector.
	for (int i=0; i<m_data.length; i++)
		m_data[i] = v.m_data[i]+b*w.m_data[i];
}

/**
 * Set sum of Baryzentric coordinates to 1. Setting all neglectible
 * entries (those entries with absolute value < 1.e-10) to zero.
 * Entries might be negative.
 */
public void validate()	{
	if (m_data == null)
		return;
	// Setze vernachlaessigbare Komponenten auf null.
	double sum = 0.;
	int i;
	// Entries below 1e-10 in absolute value become exactly 0 and stay out of the sum, so later
	// tests with != 0 skip them. Example: (0.5, 0.5, 1e-12, 1.0) sums to 2 and becomes (0.25,
	// 0.25, 0, 0.5).
	for (i=0; i<m_data.length; i++)
	{	if (Math.abs(m_data[i]) < 1.e-10)
			m_data[i]= 0.;
		else
			sum += m_data[i];
	}
	// Already normalized within tolerance, so the entries are left untouched.
	if (Math.abs(sum- 1.) < 1.e-10)
		return;
	for (i=0; i<m_data.length; i++)
		if (m_data[i] != 0.)
			m_data[i] /= sum;
}

/**
 * Project point into the simplex. Components which would become negative
 * are set to zero and the remaining positive components are shifted by a
 * common amount such that their sum is 1.
 */
public void projectToInside()	{
	// Projects onto the simplex by dropping entries below a common shift and subtracting that
	// shift from the rest, repeating until no entry drops. Example: (1.2, 0.3, -0.5) drops -0.5,
	// shift (1.5-1)/2 = 0.25, result (0.95, 0.05, 0).
	if (m_data == null)
		return;
	// validate comes first so the shift is measured against a sum of 1 and tiny entries are
	// already zero, which the loop skips.
	validate();
	boolean bDone = false;
	double move = 0.;
	while (bDone == false)
	{	// Drop components smaller than the current shift.
		bDone = true;
		int pos = 0;
		double sum = 0.;
		for (int i=0; i<m_data.length; i++)
			if (m_data[i] != 0.)
			{	if (m_data[i] < move)
				{	m_data[i] = 0.;
					bDone = false;
				}
				else
				{	pos++;
					sum += m_data[i];
				}
			}
			// Runs once per pass after the whole scan, not per entry; it spreads the surplus sum-1
			// evenly over the pos kept entries, and the next pass drops any entry smaller than
			// this shift.
			move = (sum- 1.)/pos;
	}
	// Every nonzero entry left is at least the final shift, so the subtraction keeps it
	// non-negative, and the kept entries then sum to sum - pos*move = 1.
	int i;
	for (i=0; i<m_data.length; i++)
		if (m_data[i] > 0.)
			 m_data[i] -= move;
	return;
}

/**
 * Test whether point is inside using zero precision.
 * @return boolean
 */
public boolean isInside()
{	return isInside(0.0);
}

/**
 * Test whether point is inside, allowing for user defined precision.
 * Returns true if point is inside the cell.
 * @return boolean
 */
public boolean isInside(double eps) {
	if (m_data==null)
		return false;
	// validate rescales this vector in place, so even this test can change m_data.
	validate();
	int i;						   	// Iteriere alle Komponenten.
	for (i=0; i<m_data.length; i=i+1)
	{		if (m_data[i] < -eps)   	// eine negative Komponente.
					return false;
	}
	return true;
}

/**
 * Test whether point is outside, allowing for zero precision.
 * Returns index of component which kept it outside, or -1.
 * @return int
 */
public int isOutside()
{	return isOutside(0.0);
}

/**
 * Test whether point is outside, allowing for user defined precision.
 * Returns index of component which kept it outside, or -1.
 * @return int
 */
public int isOutside(double eps) {
	if (m_data==null)
		return -1;
	// Unlike isInside there is no validate, and eps is an upper bound rather than -eps: with eps >
	// 0 entries on the boundary already count as outside.
	for (int i=0; i<m_data.length; i++)
	{		if (m_data[i] < eps)   	// a component below eps
					return i;
	}
	return -1;
}

/**
 * Returns index of the component in which the point is on a vertex, else -1.
 * @return int
 */
public int isOnVertex()
{	return isOnVertex(0.);
}

/**
 * Returns index of the component in which the point is on a vertex, else -1.
 * @return int
 */
public int isOnVertex(double eps) {
	if (m_data==null)
		return -1;
	validate();
	// validate runs first, so a scaled input such as (0, 2, 0) becomes (0, 1, 0) and is reported
	// as vertex 1.
	for (int i=0; i<m_data.length; i++)
	{	if (m_data[i] >= 1.-eps && m_data[i] <= 1.+eps)
			return i;
	}
	return -1;
}

/**
 * Test whether point is on an edge. Returns -1 if not.
 * For triangles the result of isOnFace is returned.
 * @return int
 */
public int isOnEdge()
{	return isOnEdge(0.);
}

/**
 * Test whether point is on an edge. Returns -1 if not.
 * For triangles the result of isOnFace is returned.
 * @return int
 */
public int isOnEdge(double eps) {
	if (m_data.length == 3)
		return isOnFace(eps);
	// Den Standard-isInside-Test ausfuehren.
	if (isInside(eps)==false)
		return -1;
	// A two-entry vector is a segment, so any inside point lies on the edge; 1 is returned, not an
	// index.
	if (m_data.length==2)
		return 1;
	validate();
	int count = 0;
	for (int i=0; i<m_data.length; i++)
	{	if(m_data[i] > eps)
			count++;
	}
	// Exactly two entries above eps means the point lies on the edge they span; only 1 is
	// returned, not which edge.
	if (count==2)
		return 1;
	return -1;
}

/**
 * Returns index of a vanishing component of a point inside, else -1.
 * For size 2 the result of isOnVertex is returned.
 * @return int
 */
public int isOnFace()
{	return isOnFace(0.);
}

/**
 * Returns index of a vanishing component of a point inside, else -1.
 * For size 2 the result of isOnVertex is returned.
 * @return int
 */
public int isOnFace(double eps) {
	if (m_data.length==2)
		return isOnVertex(eps);
	validate();
	if (isInside(eps)==false)
		return -1;
	// For a triangle the zero entry i names the vertex opposite the edge holding the point.
	for (int i=0; i<m_data.length; i=i+1)
	{		if (m_data[i] >= -eps && m_data[i] <= eps)
					return i;
	}
	return -1;
}
	
////////////////////////////////////
//   POINT COMPUTATION METHODS    //
////////////////////////////////////

/**
 * Compute point p with baryzentric coordinates b on a triangle (v0, v1, v2).
 * @pre Assume that sum of b = 1, and that p can be represented as
 * @post p = b0*v0 + b1*v1 + b2*v2.
 * @param p PdVector
 * @param b PdBary
 * @param v0 PdVector
 * @param v1 PdVector
 * @param v2 PdVector
 */
public static void getVertex(PdVector p, PdBary b,
		PdVector v0, PdVector v1, PdVector v2)	{
	b.getVertex(p, v0, v1, v2);
}

/**
 * Create point p as a combination of three triangle vertex vectors.
 * This must already be validated before.
 * @pre Assume that sum of b = 1, and that p can be represented as
 * @post p = b0*v0 + b1*v1 + b2*v2.
 * @param p PdVector
 * @param v0 PdVector
 * @param v1 PdVector
 * @param v2 PdVector
 */
public PdVector getVertex(PdVector p, 
	PdVector v0, PdVector v1, PdVector v2)	{
	// The dimension comes from v0 and only the first three entries are used; a given p must hold
	// at least dim entries.
	int dim = v0.getSize();
	if(p == null)
		p = new PdVector(dim);
	// Loop over all vertex coordinates.
	for(int i=0; i<dim; i++)
	{	p.m_data[i] = m_data[0]*v0.m_data[i]
						+ m_data[1]*v1.m_data[i]
						+ m_data[2]*v2.m_data[i];
	}
	return p;
}

/**
 * Create point p as a combination of two vertex vectors.
 * This must already be validated before.
 * @pre Assume that sum of b = 1, and that p can be represented as
 * @post p = b0*v0 + b1*v1.
 * @param p PdVector
 * @param v0 PdVector
 * @param v1 PdVector
 */
public PdVector getVertex(PdVector p, PdVector v0, PdVector v1)	{
	int dim = v0.getSize();
	if(p == null)
		p = new PdVector(dim);
	// Loop over all vertex coordinates.
	for(int i=0; i<dim; i++)
	{	p.m_data[i] = m_data[0]*v0.m_data[i]
				  + m_data[1]*v1.m_data[i];
	}
	return p;
}

/**
 * Create point p as combination of 4 vertex vectors.
 * This must already be validated before.
 * @pre Assume that sum of b = 1, and that p can be represented as
 * @post p = b0*v0 + b1*v1 + b2*v2 + b3*v3.
 * @param p PdVector
 * @param v0 PdVector
 * @param v1 PdVector
 * @param v2 PdVector
 * @param v3 PdVector
 */
public PdVector getVertex(PdVector p,
		PdVector v0, PdVector v1, PdVector v2, PdVector v3)	{
	int dim = v0.getSize();
	if(p == null)
		p = new PdVector(dim);
	// Loop over all vertex coordinates.
	for(int i=0; i<dim; i=i+1)
	{	p.m_data[i] = m_data[0]*v0.m_data[i]
			+ m_data[1]*v1.m_data[i]
			+ m_data[2]*v2.m_data[i]
			+ m_data[3]*v3.m_data[i];
	}
	return p;
}

/**
*******************************
 * Add direction v to this vector.
 * @param v PdBaryDir
 */
public void add(PdBaryDir v)	{
	for (int i = m_data.length - 1; i >= 0; i--)		
		m_data[i] += v.m_data[i];
}

/**
**************************************
 * Set this vector to vecb + v.
 * @param vecb PdBary
 * @param v PdBaryDir
 */
public void add(PdBary vecb, PdBaryDir v)	{
	for (int i = m_data.length - 1; i >= 0; i--)		
		m_data[i] = vecb.m_data[i] + v.m_data[i];
}

/**
**************************************
 * Set veca = vecb + v1*v2.
 * @param vecb PdBary
 * @param v1 double
 * @param v2 PdBaryDir
 * @param veca PdBary
 */
public static void add(PdBary vecb, double v1, 
	PdBaryDir v2, PdBary veca)	{
	// The length comes from vecb; veca and v2 must be at least as long.
	int n = vecb.getSize();
	for (int i=0;i<n;i++)		
		veca.m_data[i] = vecb.m_data[i] + v1*v2.m_data[i];
}

/**
**************************************
 * Multiply this vector with a matrix from the left, this = A*this.
 * @param matA PdMatrix
 */
public void leftMultMatrix(PdMatrix matA)		{
	int len = m_data.length;
	// The copy lets every row read the original entries while m_data is overwritten; matA must be
	// at least len by len.
	double[] tmp = (double[])m_data.clone();
	for (int i = 0 ; i < len; i++)
	{	m_data[i] = 0.0;
		for (int j = 0 ; j < len; j++)
		{	m_data[i] += matA.m_data[i][j] * tmp[j];
		}
	}
}

/**
**************************************
 * Compute matrix product y = Ax.
 * @param matA PdMatrix
 * @param x PdBary
 */
public void leftMultMatrix(PdMatrix matA, PdBary x)		{
	// this is overwritten while x is still read, so both must be distinct objects.
	if (this == x)
	{	PsDebug.warning("this vector must be different from argument vector");
		return;
	}
	// The result has matA.m_iSize rows; the columns used follow the length of x.
	if (m_data.length != matA.m_iSize)
		setSize(matA.m_iSize);
	for (int i=0;i<matA.m_iSize;i++)
	{	m_data[i] = 0.0;		
		for (int j=0;j<x.m_data.length;j++)
			m_data[i] += matA.m_data[i][j] * x.m_data[j];
	}
}

////////////////////////////////////
//   BARYCENTRIC COMPUTATION METHODS    //
////////////////////////////////////

/**
 * Compute barycentric coordinates b for a point p and a triangle (v0, v1, v2).
 * @pre Assume that sum of b = 1, and that p can be represented as
 * @post p = b0*v0 + b1*v1 + b2*v2.
 * @param b PdBary
 * @param p PdVector
 * @param v0 PdVector
 * @param v1 PdVector
 * @param v2 PdVector
 */
public static void getBary(PdBary b, PdVector p, PdVector v0, PdVector v1, PdVector v2)	{
	PdVector vec[] = {v0, v1, v2};
	PdBary.getBary(b, p, vec);
}

/**
 * Compute barycentric coordinates b for a point p and a triangle (v0, v1, v2).
 * @pre Assume that sum of b = 1, and that p can be represented as
 * @post p = b0*v0 + b1*v1 + b2*v2.
 * @param b PdBary
 * @param p PdVector
 * @param vec PdVector[]
 */
public static void getBary(PdBary b, PdVector p, PdVector vec[])	{
	// m_c and m_jc are static scratch arrays shared by every call and rebuilt whenever the point
	// dimension changes.
	int dim = p.getSize();
	if(dim != vec[0].getSize())
	{	PsDebug.warning("point and vertex have different dimension");
		return;
	}
	// Initialize temporary vector arrays and test cell storage capacity.
	if( m_c == null ||  m_c.length != 3 || m_c[0].getSize() != dim)
		m_c = PdVector.realloc(null, 3, dim);
	if( m_jc == null ||  m_jc.length != 3 || m_jc[0].getSize() != dim)
		m_jc = PdVector.realloc(null, 3, dim);
	// Compute side vectors.
	for(int j = 0; j<3; j=j+1)
		m_c[j].sub(vec[(j+2)%3], vec[(j+1)%3] );
	// Compute orthogonal vectors in plane.
	int prev = 2;
	for(int j = 0; j<3; j=j+1)
	{	double  cSqrNorm = m_c[j].sqrLength();
		double  skp = PdVector.dot(m_c[j], m_c[prev]);		
		// m_jc[j] keeps the part of the edge from vertex j to vertex j+1 that is orthogonal to
		// side j, a normal of side j within the triangle's plane.
		m_jc[j].blend(1.0,m_c[prev],-skp/cSqrNorm,m_c[j]);	
		if ( ++prev == 3)
			prev = 0;
	}
	// Ermittle baryzentrische Koordinaten.
	double sum=0.;
	for(int j = 0; j<3; j=j+1)
	{	b.m_data[j] = PdVector.area(p,
									vec[(j+1)%3], vec[(j+2)%3]);
		// m_c is reused as scratch; the side vectors are no longer needed once m_jc is built.
		m_c[0].sub(p, vec[(j+1)%3]);
		// The area gets its sign from the side of side j on which p lies. All three coordinates
		// use the same rule, so dividing by the signed sum below also sets the overall sign.
		if (PdVector.dot( m_jc[j], m_c[0]) < 0.0)
			b.m_data[j] = -b.m_data[j];
		sum += b.m_data[j];
	}
	// Normiere Koordinaten auf 1.
	for(int j = 0; j<3; j=j+1)
		b.m_data[j] /= sum;
}

/**
 * Compute exact barycentric coordinates b of a point p and a triangle (v0, v1, v2).
 * Always returns validated positive coordinates.
 * For location outside of triangle it returns the coordinates of the projection
 * of that location onto the closest triangle edge or vertex.
 * Computation principle: p = v0 + c1*x + c2*y, 
 * rewritten as p = (1-c1-c2)*v0 + c1*v1 + c2*v2
 * solve c1, c2 by dot product with (v1-v0) and (update of) (v2-v0).
 * @pre Assume that sum of b = 1, and that p can be represented as
 * @post p = b0*v0 + b1*v1 + b2*v2.
 * @param b PdBary
 * @param p PdVector
 * @param vec PdVector[]
 */
public static void getBaryInside(PdBary b, PdVector p, PdVector vec[])	{
	int dim = p.getSize();
	if(dim != vec[0].getSize())
	{	PsDebug.warning("point and vertex have different dimension");
		return;
	}
	if( vec.length != 3)
	{	PsDebug.warning("Vertex array has wrong size.");
		return;
	}
	// Standard computation principle.
	// p = v0 + c1*x + c2*y
	PdVector x = PdVector.subNew( vec[1], vec[0]);
	PdVector y = PdVector.subNew( vec[2], vec[0]);
	double xl = x.sqrLength();
	// Thresholds compare squared lengths, so an edge shorter than 1e-5 counts as degenerate.
	if( xl > 1.e-10)
	{	// Create orthogonal base (x,y) for triangle (v0,v1,v2).
		// dp is the x component of y; subtracting it makes y orthogonal to x so cx and cy follow
		// from independent dot products.
		double dp = PdVector.dot( x, y)/xl;
		y.add( -dp, x);
		
		PdVector dv = PdVector.subNew( p, vec[0]);
		// cx: multiply dv by x^T and divide by |x|^2.
		// cy: multiply dv by y^T and divide by |y|^2.
		double cx = PdVector.dot( dv, x)/xl;
		double yl = y.sqrLength();
		if( yl > 1.e-10)
		{	double cy = PdVector.dot( dv, y)/yl;
			// y was made orthogonal to x, so dv = cx*x + cy*(y_orig - dp*x) in the original edge
			// vectors; the weight of v1 is therefore cx - cy*dp. Without this a sheared triangle
			// gives wrong coordinates.
			cx -= cy*dp;
			b.m_data[0] = 1. - cx - cy;
			b.m_data[1] = cx;
			b.m_data[2] = cy;
		}
		// Degenerate y direction.
		// Project exactly onto edge
		else
		{	b.m_data[0] = 1. - cx;
			b.m_data[1] = cx;
			b.m_data[2] = 0.;
		}
	}
	else
	{	// Projection in point p along direction y.
		double yl = y.sqrLength();
		if( yl > 1.e-10)
		{	PdVector dv = PdVector.subNew( p, vec[0]);
			double cy = PdVector.dot( dv, y)/yl;
			// v1 coincides with v0 here, so the weight 1-cy is split equally between them.
			b.m_data[0] = (1. - cy)/2;
			b.m_data[1] = b.m_data[0];
			b.m_data[2] = cy;
		}
		// Projection near a vertex.
		else
		{	// -> very degenerate triangle, use the center
			// All three vertices coincide within tolerance; any weights summing to 1 give the same
			// point, and the center is used.
			b.m_data[0] = 1./3;
			b.m_data[1] = 1./3;
			b.m_data[2] = 1./3;
		}
	}			

	// Every branch above yields entries summing to 1, so at most two can be negative.
	int count = 0; // count negative components
	int i;
	for ( i=0; i<3; i++)
	{	if( b.m_data[i] < 0.)
			count++;
	}
	// Check if it is already positive.
	// -> solution is fine, accept it.
	if(count == 0)
		return;
	// If there was only one negative component, then we know the
	// edge that is cut by the line through p. It does not only
	// decide over inside/outside but also defines the affected edge.
	PdVector dv;
	// With exactly one negative entry p lies beyond the opposite edge (i+1, i+2); p is projected
	// onto that edge and clamped to its end points, so entry i becomes 0 and the sum stays 1.
	if(count == 1)
	{	//    test:          define position along that edge:
		for( i=0; i<3; i++)
		{	if( b.m_data[i] < 0.)
			{	b.m_data[i] = 0.;		   // set barycentric component
				// Associate point p with edge (i+1, i+2);
				x = PdVector.subNew(vec[(i+2)%3], vec[(i+1)%3]);
				xl = x.sqrLength();
				// Both end points coincide, so equal halves give that point.
				if( xl < 1.e-10)
				{	b.m_data[(i+1)%3] = .5;
					b.m_data[(i+2)%3] = .5;
				}
				else
				{	dv = PdVector.subNew( p, vec[(i+1)%3]);
					// Compute component b.m_data[i+2] as the multiplicant of x
					// according to p = vec[i+1] + b.m_data[i+2] * x.
					// Multiply by x^T and divide by |x|^2.

					b.m_data[(i+2)%3] = PdVector.dot( dv, x)/xl;
					if( b.m_data[(i+2)%3] > 1.)
						b.m_data[(i+2)%3] = 1.;
					if( b.m_data[(i+2)%3] < 0.)
						b.m_data[(i+2)%3] = 0.;
					b.m_data[(i+1)%3] = 1.-b.m_data[(i+2)%3];
				}
				// The barycentric coordinates indicate already the weights of both edge
				// vertices. Do not repair a vertex, here.
				return;
			}
		}
	}
	// Two negative entries: only one entry i is positive and p lies in the region of vertex i. The
	// edge to i+1 is tried, then the edge to i+2, and vertex i is used when neither projection
	// lands inside its segment.
	for( i=0; i<3; i++)
	{	if( b.m_data[i] > 0.)
		{	dv = PdVector.subNew( p, vec[i]);
			x = PdVector.subNew(vec[(i+1)%3], vec[i]);
			xl = x.sqrLength();
			// Test plausibility of case 0<b1<1
			if( xl > 1.e-10)
			{	// p = vec[i] + b.m_data[i+1] * x according
				b.m_data[(i+1)%3] = PdVector.dot( dv, x)/xl;
				if( b.m_data[(i+1)%3] >= 0. && b.m_data[(i+1)%3] <= 1.)
				{	b.m_data[i] = 1. - b.m_data[(i+1)%3];
					b.m_data[(i+2)%3] = 0.;
					return;
				}
			}
			x = PdVector.subNew(vec[(i+2)%3], vec[i]);
			xl = x.sqrLength();
			// Degenerate second edge, snap to vertex i.
			if( xl < 1.e-10)
			{	b.m_data[i] = 1.;
				b.m_data[(i+1)%3] = 0.;
				b.m_data[(i+2)%3] = 0.;
				return;
			}
			// Test plausibility of case 0<b2<1
			// p = vec[i] + b.m_data[i+2] * x according
			b.m_data[(i+2)%3] = PdVector.dot( dv, x)/xl;
			if( b.m_data[(i+2)%3] >= 0. && b.m_data[(i+2)%3] <= 1.)
			{	b.m_data[i] = 1. - b.m_data[(i+2)%3];
				b.m_data[(i+1)%3] = 0.;
				return;
			}
			// The last one is the right one
			b.m_data[i] = 1.;
			b.m_data[(i+1)%3] = 0.;
			b.m_data[(i+2)%3] = 0.;
			return;
		}
	}
}

/**
 ************************************************
 * Compute barycentric coordinates of a point p and a 2D line (v0, v1)
 * vecb = (dot(p,v1-v0), dot(p,v0-v1)) in 2D.
 * Returns false for ill conditioned data producing singularities.
 */
public static boolean getBary(PdBary b, PdVector p, PdVector v0, PdVector v1)	{
	// Direct computation in 2D.
	b.m_data[0] = PdVector.dot( v1, v0, p);
	b.m_data[1] = PdVector.dot( v0, v1, p);
	// Sum coordinates
	double sum = b.m_data[0] + b.m_data[1];
	// Validate sum
	if( Math.abs(sum) < 1.e-10)
		return false;
	// Correct scaling
	for( int i=0; i<2; i++)
		b.m_data[i] /= sum;
	// Reached only when the sum was not near zero; on false, b keeps the unscaled values.
	return true;
}

/**
 * Get vertex index of a mesh edge containing that vertex (for polygon only)
 * @return int
 */
public int getFirstVertexOfEdge()	{
	// Get standard edge test result.
	int index = isOnEdge();
	// For a triangle the edge is the cyclic pair of nonzero entries; for longer vectors it runs
	// from the first to the last nonzero entry. Example: (0.4, 0, 0.6) gives 2 here and 0 from
	// getSecondVertexOfEdge.
	if( index == -1)
		return -1;
	// Special case for curves
	if(m_data.length<3)
		return index;
	// Special case for surfaces, edges lie on faces
	if(m_data.length==3)
	{	for( int i=0; i<m_data.length; i++)
		{	if( m_data[i] != 0. && m_data[(i+1)%m_data.length] != 0.)
				return i;
		}
	}
	// Standard case for polygons
	for( int i=0; i<m_data.length; i++)
	{	if( m_data[i] != 0.)
			return i;
	}
	// That should not happen
	return 0;
}

/**
 * Get vertex index of a mesh edge containing that vertex (for polygon only)
 * @return int
 */
public int getSecondVertexOfEdge()	{
	// Get standard edge test result.
	int index = isOnEdge();
	// Uses the same pair rule as getFirstVertexOfEdge and returns the other end of the edge.
	if( index == -1)
		return -1;
	// Special case for curves
	if(m_data.length<3)
		return 1;
	// Special case for surfaces, edges lie on faces
	if(m_data.length==3)
	{	for( int i=0; i<m_data.length; i++)
		{	if( m_data[i] != 0. && m_data[(i+1)%m_data.length] != 0.)
				return (i+1)%m_data.length;
		}
	}
	// Standard case for polygons
	for( int i=m_data.length - 1; i>=0; i--)
	{	if( m_data[i] != 0.)
			return i;
	}
	// That should not happen
	return 0;
}

}
