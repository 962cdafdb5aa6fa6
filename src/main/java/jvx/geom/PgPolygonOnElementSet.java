package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.numeric.PnMassMatrix;
import jvx.numeric.PnStraightestGeodesic;

/**
 * This class implements a polygon which lies on a given element set.
 * The polygon is given by vertices in space and optionally by attached
 * barycentric coordinates of the vertices.
 * If the geometry is triangulated, the barycentric coordinates can be 
 * kept up to date during polygon manipulation.
 */
public class PgPolygonOnElementSet extends PgPolygon {

    /**
     * Default accuracy copied into m_eps of each new polygon.
     */
    public static double BARYEPS = 0.005;
	/**
	 *  Accuracy for target positions when computing exponential map barycentrically.
	 */
	public double m_eps = BARYEPS;

    /**
     * Element set on which polygon lies.
     */
    protected PgElementSet m_geom;

    /**
     * Only triangle meshes are accepted.
     */
    protected final static int m_dimOfElements = 3;
    /**
     * Array for vertex positions represented by barycentric coordinates.
     */
    protected PdBary[] m_vertexBary = new PdBary[0];

    /*
     *  Temporary fields used for accelerating computations.
     *******************************************************************************/
    /**
     * Object used to compute exponential map in exp(). 
     */
    protected transient PnStraightestGeodesic m_exp;
    /**
     * Works together with m_diff to move linearly over element.
     */
    private transient PdVector m_bary[] = new PdVector[3]; 
    /**
     * Vector between two consecutive vertices in barycentric coordinates.
     */
    private transient PdBaryDir m_diff = new PdBaryDir(3); 
    /** 
     * Array with indices of coordinates of barycentric coordinate, which 
     * are not 0.
     */
    private transient int[] m_notzero = new int[2];
    /** 
     * Array with index of coordinate with value 0 in barycentric coordinates.
     */
    private transient int[] m_zero = new int[2];
	/** 
	 * Array with number of coordinates with value 0  in barycentric coordinates.
	 */
	private transient int[] m_numzero = new int[2];
    /**
     * Current pair of barycentric coordinates defining a line segment on element set.
     */
    private transient PdBary[] m_v = null;
    /**
     * Pair of indices into m_altElem locating the common element.
     */
    private transient int m_n[] = new int[2];
    /**
     * Pair of element index sets, where each element in the set contains the barycentic coordinates m_v.
     */
    private transient PiVector[] m_altElem = null;
    /**
     * Vertex stars used to compute intersection of line segement and element set, if m_v is a vertex.
     */
	private transient PgVertexStar[] m_star = null;
	/**
	 * Flag array to indicate for which endpoint of line segment we have a vertex star 
	 */
	private transient boolean[] m_bStarUsed = new boolean[2];
    
	static Class pgClass;

	/*
	 * Constructors.
	 */
	/**
	 * Construct polygon on a given element set.
	 */
	public PgPolygonOnElementSet(PgElementSet geom) {
		this(geom.getDimOfVertices());
		setGeometry(geom);
	}

	/**
	 * Construct PolygonOnElementSet.
	 */
	public PgPolygonOnElementSet(int dim) {
		super(dim);
		Class pgrClazz = getClass();
		// The class lookup is cached in the static field after the first construction.
		if (pgClass == null) {
			try {
				pgClass = Class.forName("jvx.geom.PgPolygonOnElementSet");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		// init() runs only when the object is exactly this class, so subclasses must call init()
		// themselves after their own construction.
		if (pgrClazz == pgClass) {
			init();
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	// overide
	
	/**
	 * Init variables.
	 */
	public void init() {
		super.init();
	}	

	/**
	 * Return properties of object as string.
	 */
	public String toString() {
		StringBuffer strBuf = new StringBuffer(super.toString());
		strBuf.append("\t ******* PgPolygonOnElementSet ******\n");
		strBuf.append("\t ******* m_vertexBary *******\n");
		if (m_vertexBary == null || m_numVertices <= 0) {
			strBuf.append("\t m_vertexBary = null\n");
		} else {
			for (int i=0; i<m_numVertices; i++) {
				strBuf.append("\t ["+i+"] = "+m_vertexBary[i].toShortString());
			}
		}
		return strBuf.toString();
	}

	//////////////////////////////////////////////////////////////////////////
	// Geometry
	
	/**
	 * Return geometry on which polygon lies.
	 */
	public PgElementSet getGeometry() {
		return m_geom;
	}

	/**
	 * Set element set on which polygon lies. The element set must be triangulated.
	 */
	public void setGeometry(PgElementSet geom) {
		// A non-triangle geometry is rejected and the previous geometry is kept.
		if (geom.getDimOfElements() != m_dimOfElements) {
			PsDebug.warning("geometry is not triangulated.");
			return;
		}
		m_geom = geom;
		if(geom.getDimOfVertices() != m_dim) {
			setDimOfVertices(geom.getDimOfVertices());
		}
		// An existing geodesic solver is rebound so that it walks on the new geometry.
		if (m_exp != null) {
			m_exp.setGeometry(geom);
		}
	}
	
	/**
	 * Clone polygon.
	 * The clone lies on the same element set.
	 */
	public Object clone() {
		PgPolygonOnElementSet clone;
		clone = (PgPolygonOnElementSet) super.clone();
		if (clone == null)
			return null;
		if (m_geom != null) 
			clone.setGeometry(m_geom);
		// The clone gets its own solver lazily instead of sharing this one.
		clone.m_exp = null;
		if (m_vertexBary != null) {
			clone.m_vertexBary = (PdBary[]) P_Vector.clone(m_vertexBary);
		}
		return clone;
	}
	
	/**
	 * Copy other geometry into present one.
	 */
	public void copy(PsObject object) {
		super.copy(object);
		if (object == null)
			return;
		if (!(object instanceof PgPolygonOnElementSet))
			return;
		PgPolygonOnElementSet poly = (PgPolygonOnElementSet) object;
		m_eps = poly.m_eps;
		m_exp = null;
		// The copy covers m_numVertices entries, which super.copy has already set from the source.
		PdBary.copy(m_vertexBary, 0, poly.getVertexBary(), 0, m_numVertices);
	}

	/*
	 * Copy data of given polygon.
	 */
	public void copyIntrinsicData(PgPolygonOnElementSet source) {
		copy(source);
	}
	
	/**
	 * Set maximal number of Vertices in polygons.
	 */
	public void setMaxNumVertices(int numVertices) {
		if (m_maxNumVertices == numVertices) {
			return;
		} else if (isEnabledInstanceSharing()) {
			m_maxNumVertices = numVertices;
			return;
		}
		super.setMaxNumVertices(numVertices);
		m_vertexBary = PdBary.realloc(m_vertexBary, numVertices, 3);
	}
	
	//////////////////////////////////////////////////////////////////////////
	// vertices, barycentric coordinates and element indices

	/**
	 * Return barycentric coordinates of vertices as array.
	 */
	public PdBary[] getVertexBary() {
		return m_vertexBary;
	}

	/**
	 * Return barycentric coordinates of vertex with given index.
	 */
	public PdBary getVertexBary(int vertInd) {
		if (vertInd < 0 || vertInd >= m_numVertices) {
			PsDebug.warning("Vertex index out of bounds: "+vertInd+".");
			return null;
		}
		return m_vertexBary[vertInd];
	}

	/**
	 * Return index of element which contains given vertex.
	 */
	public int getVertexElemInd(int vertInd) {
		if (vertInd < 0 || vertInd >= m_numVertices) {
			PsDebug.warning("Vertex index out of bounds: "+vertInd+".");
			return -1;
		}
		return m_vertexBary[vertInd].getElementInd();
	}

	/**
	 * Return array with indices of elements of all vertices.
	 */
	public PiVector getVertexElemInd() {
		PiVector elem = new PiVector(m_numVertices);
		for (int i = 0; i < m_numVertices; i++) {
			elem.m_data[i] = m_vertexBary[i].getElementInd();
		}
		return elem;
	}

	/** 
	 * Set vertex of Polygon as barycentric coordinates and element index. 
	*/
	public void setVertexBary(int vertInd, int elemInd, PdBary bary) {
		if (bary == null) {
			PsDebug.warning("Missing bary vector.");
			return;
		}
		if (vertInd < 0 || vertInd >= m_numVertices) {
			PsDebug.warning("Vertex index out of bounds: " + vertInd + ".");
			return;
		}
		// The upper bound of the element index is checked only when a geometry is set.
		if (elemInd < 0 || ((m_geom != null) && (elemInd >= m_geom.getNumElements()))) {
			PsDebug.warning("Element index out of bounds: " + elemInd + ".");
			return;
		}
		if (m_geom != null) {
			// Compute vertex position from barycentric coordinates.
			PiVector elem = m_geom.getElement(elemInd);			
			bary.getVertex(m_vertex[vertInd], 
					m_geom.getVertex(elem.m_data[0]),
					m_geom.getVertex(elem.m_data[1]),
					m_geom.getVertex(elem.m_data[2]));
		}
		// Values are copied into the existing entry, so the caller's bary object is not stored.
		m_vertexBary[vertInd].copy(bary);
		m_vertexBary[vertInd].setElementInd(elemInd);
	}
	
	/** 
	 * Set vertex of Polygon as barycentric vector.
	 */
	public void setVertexBary(int vertInd, PdBary bary) {
		if (bary == null) {
			PsDebug.warning("Missing bary vector.");
			return;
		}
		setVertexBary(vertInd, bary.getElementInd(), bary);
	}

    /**
     *  Compute the vertex coordinates of the polygon vertices from the given barycentric coordinates,
     *  using information already set in member variables.
     **/
    public void computeVertices() {
        if (m_geom == null) {
            PsDebug.warning("Missing surface.");
            return;
        }

		if (m_numVertices == 0) {
			return;		
		}
			
		// next check that all vertices have an element index
		int elemInd;
		PiVector elem;
		for (int i = 0; i < m_numVertices; i++) {
			elemInd = m_vertexBary[i].getElementInd();
			// Stops at the first vertex without an element. Earlier vertices have already been
			// updated.
			if (elemInd == -1) {
				PsDebug.warning("Missing element index in vertexBary[" + i + "]");
				return;
			}
			elem = m_geom.getElement(elemInd);
			m_vertexBary[i].getVertex(m_vertex[i],
									m_geom.getVertex(elem.m_data[0]),
									m_geom.getVertex(elem.m_data[1]),
									m_geom.getVertex(elem.m_data[2]));
		}
    }

	/** 
	 * Interpolate polygon linearly between vertices on element set.
	 * Returned will be a set of barycentric coordinates and element indices.
	 * Argument stepsize defines the maximal distance between neighbouring vertices.
	 * Return value gives resulting total distance along polygon between first and last vertex.
	 */
	public double eval(
		PdVector bary1,
		PdVector bary2,
		PdVector bary3,
		PiVector outelem,
		double step) 
	{
        if (m_geom == null) {
            PsDebug.warning("Missing geometry (forgot to call of 'setGeometry(..)'?).");
            return 0.0;
        }
        if (m_numVertices < 1) {
            bary1.setSize(0);
            bary2.setSize(0);
            bary3.setSize(0);
            outelem.setSize(0);
            return 0.0;
        }
        
        // The initial capacity comes from bary1. All outputs are resized to it, and the arrays
        // m_data[0] and later are written directly.
        int size = bary1.getSize();
		int sizeinc = 100;
		// Capacities below 2 are raised to 100, so that the first and the end sample both fit.
		if (size < 2)
			size = sizeinc;
		// Temporary data arrays.
        m_bary[0] = bary1;
        m_bary[1] = bary2;
        m_bary[2] = bary3;
		for (int i = 0; i < 3; i++) {
			m_bary[i].setSize(size);
		}
		outelem.setSize(size);	
		// other stuff
        int index = 0;
        double len = 0;
        double leninc = 0;
        double nextlen = 0;
        double lastlen = 0;
        double share;
        int i, j, k, l;
        int elem = 0;
		
		// More temporary data
        if (m_v == null) {
            m_v = PdBary.realloc(null, 2, 3);
        }
		if (m_star == null) {
			m_star = new PgVertexStar[2];
			m_star[0] = new PgVertexStar();
			m_star[1] = new PgVertexStar();
		}
		if (m_altElem == null) {
			m_altElem = PiVector.realloc(null, 2);
		}
		// Do the stuff.
        boolean bEndreached = false;
        for (l=0; l<3; l++) {
			m_bary[l].m_data[0] = m_vertexBary[0].m_data[l];
        }
        outelem.m_data[0]   = m_vertexBary[0].m_elementInd;
        // Sample i lies at arc length i*step. Sample 0 is the first polygon vertex.
        for (i=1; !bEndreached; i++) {
            lastlen = nextlen;
            nextlen += step;
            // Advance over polygon segments until the current segment contains arc length nextlen.
            // leninc holds the length of the last segment read.
            while ((len + leninc <= nextlen) && (index + 1 < m_numVertices)) {
                len += leninc;
				// Consecutive vertices in the same element need no common element.
                if (m_vertexBary[index].m_elementInd != m_vertexBary[index + 1].m_elementInd) {
			        // Determine a number of vertices with a coordinate zero.
					// This is the value of numzero (0, 1 or 2).
					// If numzero = 2 then the point is a vertex of the triangle element.
					// If numzero = 1 the point lies on an edge shared with a neighbour.
					// If numzero = 0 the point lies inside the element.
					// Try to determine a best representing triangle.
					for (j = 0; j < 2; j++) {
						m_notzero[j] = - 1;
						m_zero[j] = - 1;
						m_numzero[j] = 0;
				        for (k=0; k<3; k++) {
				            // Coordinates within 1e-10 of zero count as zero. Two zeros mean a
				            // mesh vertex, one means a point on an edge, and none means an
				            // interior point.
				            if (Math.abs(m_vertexBary[index + j].m_data[k]) > 1E-10) {
				                m_notzero[j] = k;
				            } else {
				                m_numzero[j] ++;
				                m_zero[j] = k;
				            }
				        }
					}
				    // Two interior points in different elements can share no element, so linear
				    // interpolation in barycentric coordinates is impossible.
				    if (m_numzero[0] < 1 && m_numzero[1] < 1) {
						PsDebug.warning("Cannot do it in barycoords.");
						return 0.0;
					}
					m_bStarUsed[0] = false;
					m_bStarUsed[1] = false;
					for (k = 0; k < 2; k++) {
						int elemInd = m_vertexBary[index + k].m_elementInd;
						if (elemInd == -1) {
						PsDebug.message("hmm");
						}
						// For a mesh vertex, the candidate elements are its whole vertex star. For
						// an edge point, they are the element and its neighbour across the edge
						// opposite the zero coordinate.
						if (m_numzero[k] == 2) {
							m_bStarUsed[k] = true;
							m_star[k].makeVertexStar(m_geom,
									m_geom.getElement(elemInd).m_data[m_notzero[k]],
									elemInd);
							m_altElem[k] = m_star[k].getElement();
						} else if (m_numzero[k] == 1) {
							m_altElem[k].setSize(2);
							m_altElem[k].m_data[0] = elemInd;
							m_altElem[k].m_data[1] = m_geom.getNeighbour(elemInd).m_data[m_zero[k]];
						} else {
							m_altElem[k].setSize(1);
							m_altElem[k].m_data[0] = elemInd;
						}
					}
					
					// Determine a common element between the to current elements.
					int commonElem = - 1;
					int zer1 = m_altElem[0].getSize();
					int zer2 = m_altElem[1].getSize();
					// m_n keeps the positions of the common element in both candidate lists, which
					// the star branch below needs to find the local vertex index.
					for (m_n[0] = 0; m_n[0] < zer1; m_n[0]++) {
						for (m_n[1] = 0; m_n[1] < zer2; m_n[1]++) {
							if (m_altElem[0].m_data[m_n[0]] == m_altElem[1].m_data[m_n[1]]) {
								commonElem = m_altElem[0].m_data[m_n[0]];
								break;
							}
						}
						if (commonElem != - 1) {
							break;
						}
					}
					if (commonElem == - 1) {
					    PsDebug.warning("Cannot do it in barycoords.");
					    return 0.0;
					}
					// recompute new representation of the vertex
				    for (k = 0; k < 2; k++) {
						int elemInd = m_vertexBary[index + k].m_elementInd;
				        if (m_bStarUsed[k]) {
				        	int ind = m_star[k].getVertexLocInd().m_data[m_n[k]];
				            m_v[k].m_data[ind] = 1.0;
				            m_v[k].m_data[(ind + 1) % 3] = 0.0;
				            m_v[k].m_data[(ind + 2) % 3] = 0.0;
				        } else if ((m_numzero[k] == 1) && (elemInd != commonElem)) {
				        	int    ind = m_geom.getOppVertexLocInd(elemInd, m_zero[k]);
				            double dummy;
				            m_v[k].m_data[ind] = 0.0;
				            int      in2 = (ind + 1) % 3;
				            int      in3 = (ind + 2) % 3;
				            zer1 = (m_zero[k] + 1) % 3;
				            zer2 = (m_zero[k] + 2) % 3;
				            dummy = m_vertexBary[index + k].m_data[zer2];
				            m_v[k].m_data[in2] = dummy;
				            dummy = m_vertexBary[index + k].m_data[zer1];
				            m_v[k].m_data[in3] = dummy;
				        } else {
				            m_v[k].copy(m_vertexBary[index + k]);
				        }
				    }
				    elem = commonElem;
                } else {
                    m_v[0].copy(m_vertexBary[index]);
                    m_v[1].copy(m_vertexBary[index + 1]);
                    elem = m_vertexBary[index].m_elementInd;
                }
				for (k=0; k < 3; k++) {
	                m_diff.m_data[k] = m_v[1].m_data[k] - m_v[0].m_data[k];
				}
                leninc = PwBary.norm(m_geom, elem, m_diff, (i == 0)); 
                index ++;
            }
            // The polygon ended before nextlen, so its last vertex becomes the final sample.
            if (len + leninc <= nextlen) {
                len += leninc;
                leninc = 0;
                nextlen = len;
                for (l=0; l<3; l++) {
                    m_bary[l].m_data[i] = m_v[1].m_data[l];
                }
                outelem.m_data[i] = elem;
                bEndreached = true;
            } else {
                // share is the fraction of the current segment to reach nextlen. Example: len = 2,
                // leninc = 1, nextlen = 2.5 gives share 0.5.
                share = (nextlen - len) / leninc;
                for (k=0; k<3; k++) {
                    m_bary[k].m_data[i] = share*m_diff.m_data[k] + m_v[0].m_data[k];
                }
				outelem.m_data[i] = elem;
            }
			// The output grows by 100 entries before the next index would overflow.
			if (i >= size - 1) {
				size += sizeinc;
				for (l = 0; l < 3; l++) {
					m_bary[l].setSize(size);
				}
				outelem.setSize(size);
			}
		}
        for (l=0; l<3; l++) {
            m_bary[l].setSize(i);
        }
        outelem.setSize(i);
        // The return value is the total length minus the previous regular sample position.
        // Example: total length 2.3 with step 1 gives samples at 0, 1, 2 and the end, and returns
        // 0.3.
        return len-lastlen;
	}
	
	/**
	 * Sampling a polygon,given by barycentric data.
	 * The samples are put into the provided arrays.
	 * The parameter stepSize specifies the distance between the samples.
	 * Stepping over a "full" array, it's size will be enlarged and the iteration will continue.
	 * @returns number of samples.
	 */
	public int eval(PdVector[] bary, PiVector outelem, double stepSize) {
		if (m_geom == null) {
            PsDebug.warning("Missing geometry (forgot call of 'setGeometry(..)'?).");
            return 0;
		}
		if (m_numVertices < 1) {
			return 0;
		}
		int size = bary[0].getSize();
		int sizeinc = 100;
		// Capacities below 2 are raised to 100, so that the first and the end sample both fit.
		if(size < 2)
			size = sizeinc;
		for (int i = 0; i < 3; i++)
			bary[i].setSize(size);
		outelem.setSize(size);
		int index = 0;
		double len = 0;		// Length of actually examined part of polygon 
		double absDiff = 0;	// Absolute value of difference.
		double nextlen = 0;	// The intended next length. 
		int currentElem = 0;// Element of current vertex. 

		if (m_v == null)
			m_v = PdBary.realloc(null, 2, 3);
		PdBary currentBary = m_v[0];
		PdBary nextBary = m_v[1];
	
		// More temporary data
		if (m_star == null) {
			m_star = new PgVertexStar[2];
			m_star[0] = new PgVertexStar();
			m_star[1] = new PgVertexStar();
		}
		// do the stuff
		for (int i = 0; i < 3; i++)
			bary[i].m_data[0] = m_vertexBary[0].m_data[i];
		outelem.m_data[0] = m_vertexBary[0].m_elementInd;
		int numEvaluated = 1;
		while (true) {
			nextlen += stepSize;
			while ((len + absDiff <= nextlen) && (index + 1 < m_numVertices)) {
				len += absDiff;
				currentBary = m_vertexBary[index];
				currentElem = currentBary.m_elementInd;
				nextBary = m_vertexBary[index + 1];
				
				if (currentElem != nextBary.m_elementInd) {
					int vertIndex = -1;
					int edgeIndex = -1;
					int numzero = 0;
					for (int i = 0; i < 3; i++) {
						if (Math.abs(nextBary.m_data[i]) > 1E-10) {
							vertIndex = i;
						} else {
							numzero++;
							edgeIndex = i;
						}
					}

					// the nextBary is on ...
					boolean isOnVertex = numzero == 2; 
					boolean isOnEdge = numzero == 1;
					
					int nextElem = nextBary.m_elementInd;
					// if the next point is on an edge
					if (isOnEdge) {
						// An edge point must lie on the edge shared with the current element,
						// otherwise no common element is known.
						if (currentElem != m_geom.getNeighbour(nextElem).m_data[edgeIndex]) {
							PsDebug.warning("Consecutive elements must be neighbors.");
							return 0;
						}
						// The next point is re-expressed in the current element in scratch m_v[1],
						// so the polygon's own coordinates stay unchanged.
						int ind = m_geom.getOppVertexLocInd(nextElem, edgeIndex);

						m_v[1].m_data[ind] = 0.0;
						m_v[1].m_data[(ind + 1) % 3] = nextBary.m_data[(edgeIndex + 2) % 3];
						m_v[1].m_data[(ind + 2) % 3] = nextBary.m_data[(edgeIndex + 1) % 3];
						m_v[1].m_elementInd = currentBary.m_elementInd;

					} else if (isOnVertex) {
						// use vertexstar of the next vertex to find a common element to the
						// current element.
						m_star[1].makeVertexStar(m_geom, 
											   m_geom.getElement(nextElem).m_data[vertIndex], 
											   nextElem);
						PiVector starElem = m_star[1].getElement();
						// search for the highest local index of nextElem in the star
						int localElementIndex;
						// The star is searched from its end for nextElem, and its position there
						// gives the local index of the mesh vertex.
						for ( localElementIndex = starElem.m_data.length-1; 
							 localElementIndex >= 0; localElementIndex--) {
							if (starElem.m_data[localElementIndex] == nextElem) {
								break;
							}
						}

						if (localElementIndex == -1) {
							PsDebug.warning("Consecutive elements must be neighbors.");
							return 0;
						}
						
						int ind = m_star[1].getVertexLocInd().m_data[localElementIndex];
						
						m_v[1].copy(PdBary.TRIANGLE_VERTEX[ind]);
					} else {
						PsDebug.warning("Cannot do it in barycoords.");
						return 0;
					}
					nextBary = m_v[1];
					nextBary.m_elementInd = currentBary.m_elementInd; 
				}
			
				m_diff.sub(nextBary, currentBary);
				absDiff = PwBary.norm(m_geom, currentElem, m_diff, numEvaluated == 0);
				index ++;
			}
			// we have reached the end of the polygon
			if (len + absDiff <= nextlen) {
				for (int i = 0; i < 3; i++)
					bary[i].m_data[numEvaluated] = nextBary.m_data[i];
				outelem.m_data[numEvaluated] = currentElem;
				numEvaluated++;
				return numEvaluated;
			}
			double share = (nextlen - len) / absDiff;
			for (int i = 0; i < 3; i++)
				bary[i].m_data[numEvaluated] = share * m_diff.m_data[i] + currentBary.m_data[i];
			outelem.m_data[numEvaluated] = currentElem;
			numEvaluated++;
			// Capacity grows in steps of 100 whenever the next write would overflow.
			if (numEvaluated >= size) {
				size += sizeinc;
				for (int i = 0; i < 3; i++)
					bary[i].setSize(size);
				outelem.setSize(size);
			}

		}
	}
	
		

	/**
	 * Get polygon in standard presentation by explicit coordinates, summarized in a new polygon.
	 * Return resulting polygon.
	 */
    public PgPolygon getPolygon() {
		if (m_geom == null) {
			PsDebug.warning("Missing element set.");
			return null;
		}
		PgPolygon out = new PgPolygon(m_geom.getDimOfVertices());
		getPolygon(out);
		return out;
	}
		
	/**
	 * Get polygon in standard presentation by explicit coordinates.
	 * Return resulting polygon in out (has to be non null).
	 * Return false if conversion failed.
	 * @param out is the reference to the outputpolygon.
	 */
    public boolean getPolygon(PgPolygon out) {
		PdVector point;
        int geomNumElements;
        PiVector element[];
		
		if (m_geom == null) {
			PsDebug.warning("Missing element set.");
			return false;
		}
		if (out == null) {
			PsDebug.warning("Missing polygon.");
			return false;
		}
	
		point = new PdVector(m_dim);
        geomNumElements = m_geom.getNumElements();
        element = m_geom.getElements();
		
		out.setDimOfVertices(m_dim);
        out.setNumVertices(m_numVertices);
        for (int i = 0; i < m_numVertices; i++) {
            int elemInd = m_vertexBary[i].m_elementInd;
			// On a bad element index, out is truncated to the vertices already converted.
			if (geomNumElements <= elemInd || elemInd <= -1) {
				out.setNumVertices(i);
				PsDebug.warning("Element index "+elemInd+" out of bounds: vertex"+i+".");
				return false;
			}
			int v[] = element[elemInd].m_data;
			m_vertexBary[i].getVertex(point,
									m_geom.getVertex(v[0]),
									m_geom.getVertex(v[1]),
									m_geom.getVertex(v[2]));
			out.setVertex(i, point);
        }
		return true;
	}

	/**
	 * Swap barycentric coordinates of num vertices starting at position pos
	 * with those of the other polygon starting at position otherPos.
	 * Return the last barycentric coordinates moved into this polygon.
	 */
	public PdBary swap(PgPolygonOnElementSet other, 
				int pos, int otherPos, int num) {
		int n = pos + num;

		// Both polygons grow as needed. Entries are exchanged as references, not copied, and null
		// is returned when num <= 0.
		if (other.getNumVertices() < otherPos + num) {
			other.setNumVertices(otherPos + num);
		}
		if (m_numVertices < n) {
			setNumVertices(n);
		}
		PdBary[] geodbary = other.getVertexBary();
		PdBary tmp = null;

		while (pos < n) {
			tmp = geodbary[otherPos];
			geodbary[otherPos] = m_vertexBary[pos];
			m_vertexBary[pos] = tmp;
			pos++;
			otherPos++;
		}
		return tmp;
	}

	/**
	 * Swap two vertices with index i and j
	 */
	public void swap(int i, int j) {
		PdBary tmp = m_vertexBary[i];
		m_vertexBary[i] = m_vertexBary[j];
		m_vertexBary[j] = tmp;
	}
	
	/**
	 * Merge geometry aGeom to current geometry by appending its vertices
	 * and their barycentric coordinates.
	 * Return "true" if merging was successful. 
	 */
	public boolean merge(PgGeometryIf aGeom) {
		if (!(aGeom instanceof PgPolygonOnElementSet)) {
			return false;
		}
		int oldNov = getNumVertices();
		if (!super.merge(aGeom)) {
			return false;
		}
		PgPolygonOnElementSet geom = (PgPolygonOnElementSet)aGeom;
		int argNov = geom.getNumVertices();
		// When the merged count differs from the plain sum, the appended coordinates start one
		// slot earlier. Example: 5 + 4 vertices merged into 8 makes copying start at index 4.
		if (oldNov + argNov != m_numVertices) {
			oldNov--;
		}
		PdBary.copy(m_vertexBary, oldNov, geom.getVertexBary(), 0, argNov);
		return true;
	}
	
	/*
	 * Create a linear combination of provided a and b of the form s*a + t*b.
	 * The blended barycentric coordinates are written into this geometry.
	 */
	public boolean blend(double s, PgGeometry ag, double t, PgGeometry bg) {
		if (!super.blend(s, ag, t, bg)) {
			return false;
		}
		// A false result here follows a successful super.blend, so vertex positions may already be
		// blended.
		if (ag instanceof PgPolygonOnElementSet && bg instanceof PgPolygonOnElementSet) {
			PgPolygonOnElementSet a = (PgPolygonOnElementSet)ag;
			PgPolygonOnElementSet b = (PgPolygonOnElementSet)bg;
			int nov = a.getNumVertices();
			for (int i=0; i<nov; i++) {
				m_vertexBary[i].blend(s, a.m_vertexBary[i], t, b.m_vertexBary[i]);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Set the accuracy eps of the exponantial map.
	 * If the object computing the exponential map exists, also set its accuracy.
	 */
	public void setAccuracy(double newacc) {
		// Only the absolute value is stored in m_eps.
		m_eps = Math.abs(newacc);
		// make sure all used objects are consistent
		if (m_exp != null) {
			m_exp.setAccuracy(newacc);
		}
	}

    /**
     * Flip orientation of polygon.
     */
    public void flipOrientation() {
        super.flipOrientation();
        if (m_vertexBary != null) {
            // The coordinates are reversed so that they stay aligned with the reversed vertex
            // order.
            P_Vector.invert(m_vertexBary, m_numVertices);
        }
    }

	/**
	 *  Project a curve onto an element set by walking along the curve and cutting the edges with the mesh.
	 *  The curve may go over the boundary of the mesh, but not leave the mesh otherwise.
	 *  The value returned is an array of the edge segments crossed by the curve (with their direction).
	 *  
	 *  @param geom the element set. 
	 *  @param curve the curve to project.	
	 *  @param start the starting point of the projected curve.
	 *  @param outCurve the projected curve; can be null if only the list of edges is needed.
	 **/
	public static PdBaryDir[] projectCurveOntoElementSet(PgElementSet geom, PgPolygon curve, PdBary start, PgPolygonOnElementSet outCurve) {
		if (outCurve != null) {
			outCurve.setGeometry(geom);
			outCurve.setName("Projected "+curve.getName());
		}
		
		final int numVertices = curve.getNumVertices();
		int numEdges = curve.getNumEdges();
		boolean closed = curve.isClosed();
		
		if(numVertices == 0) 
			return new PdBaryDir[0];

		PdBary bary = start;
		// A start point on an edge has one description per adjacent element. The element whose
		// plane lies closest to the second curve vertex is taken, so the curve needs at least two
		// vertices here.
		if (bary.isOnEdge() != -1) {
			PdBary [] baries = PwBary.getBaryDescriptions(geom, bary, 1e-10);
			
			double minDist = Double.POSITIVE_INFINITY;
			int bestIndex = -1;
			
			for(int i = 0; i < baries.length; i++) {
				int e = baries[i].getElementInd();
				
				double dist = Math.abs(PuVectorGeom.distOfPointToPlane(curve.getVertex(1), geom.getVertex(geom.getElement(e).m_data[0]), geom.getElementNormal(e)));
				if(dist < minDist) {
					minDist = dist;
					bestIndex = i;
				}
			}
			
			bary = baries[bestIndex];
		}
		
		// The crossing list starts with room for 8 entries and doubles when full.
		int maxNumBaries = 8;
		PdBary [] baries = new PdBary[maxNumBaries];
		PdBaryDir[] edges  = new PdBaryDir[maxNumBaries];
		int numBaries = 1;
		baries[0] = PdBary.copyNew(bary);
		
		PdBary prevBary = new PdBary(3);
		prevBary.copy(baries[0]);
		
		PdBaryDir dir = new PdBaryDir(3);
		PdBary endPointBary = new PdBary(3);	// Barycentric coordinate [(i+1)%numVertices] projected onto e.
		
		int e=bary.getElementInd();
		for(int i=0; i<numEdges; i++) {
			int endPointIdx = (i+1)%numVertices;					
			PdVector endPoint = curve.getVertex(endPointIdx);
			int prevE = -1;
			
			double time;
			do {
				time = 1;
				PwBary.projectOntoElement(geom, e, endPoint, endPointBary);	// this is where the endpoint should be...
				dir.sub(endPointBary, bary);								//   ... so this is the curve's direction.
				
				int locIdx = -1;	
				for(int j=0; j < 3; j++) {
					// t is the fraction of dir at which coordinate j reaches zero, so edge j is
					// crossed there, and t = 1 is the endpoint itself. Only decreasing coordinates
					// (dir < 0) can cross. Example: bary 0.2 and dir -0.5 give t = 0.4. The
					// smallest such t wins, with a 1e-10 slack against roundoff.
					double t = - bary.m_data[j]/dir.m_data[j];				// 0 when edge j is crossed, 1 for the endpoint
					if (dir.m_data[j] < 0 && t >= 0 && t <= time + 1e-10) {	// we stopped before on the first edge crossed, but the next one
																			//   will be even earlier (in spite of the numerics)...
						time = Math.min(t,1); // the endpoint is considered to be on the triangle.
						locIdx = j;
					}
				}
				
				dir.multScalar(time);									// this is the actual crossing of the edge (triangular corner)
				bary.add(dir);
				
				if(locIdx >= 0 ) {
					// we are crossing an edge: add the crossing to the list
					if(dir.m_data[0]*dir.m_data[0] + dir.m_data[1]*dir.m_data[1] + dir.m_data[2]*dir.m_data[2] <= 1e-10) { 
						// two successive crossings (that were not the end of the polygon)...
						// Can't know which one is correct...
					} else {
						if(numBaries == maxNumBaries) { 		// resize the array when full
							maxNumBaries *= 2;
							baries = PdBary.realloc(baries, maxNumBaries, 3);
							edges  = PdBaryDir.realloc(edges, maxNumBaries, 3);
						}
					
						baries[numBaries] = PdBary.copyNew(bary);
						if(prevBary != null) {
							edges[numBaries] = new PdBaryDir(3);
							edges[numBaries].sub(bary, prevBary);
						}
					
						numBaries++;
					}
					
					PiVector element = geom.getElement(e);
					PiVector nElement;
				
					// First we get the element e' that is to be the case for the following iteration:
					int ne = geom.getNeighbour(e).m_data[locIdx];
					// A negative neighbour index is the mesh boundary. The whole projection stops
					// and the result becomes open, even if the input curve was closed.
					if(ne < 0) {
						// we hit a 'hole' in the mesh:
						PsDebug.warning("Polygon cutted at surface boundary.");
						closed = false;
						// Setting i past numEdges ends the outer loop once this inner loop breaks.
						i=numEdges+1;
						break;
					}
					
					nElement = geom.getElement(ne);
					
					// Stepping straight back into the element just left ends this curve edge, so
					// roundoff cannot make the walk bounce between two triangles.
					if(ne == prevE) {
					// probably some roundoff blocked one iteration --> end loop:
						break;
					}					
					prevE = e;
				
					// Now for the barycentric coordinates of the crossing point with respect to the new element
					// are a little tricky. First, we assume that e' is a common triangle with e (hope so...).
					// For example:
					//       e = {0,1,2}   with locIdx = 0
					//  nElement = {1,2,3}
					// so we need this to become:
					//  n.bary = {0,b1,b2} 
					// with (b1,b2) being the values for (bary[1],bary[2]) but with the indices transformed 
					// to (nIdx1, nIdx2).

					int idx1, idx2, nIdx1, nIdx2;
					// Only the two coordinates of the shared edge carry over. They are placed at
					// the local positions their mesh vertices have in the neighbour element, and
					// the third coordinate becomes 0.
					idx1 = (locIdx+1)%3;
					nIdx1 = nElement.getIndexOf(element.m_data[idx1]);
					idx2 = (locIdx+2)%3;
					nIdx2 = nElement.getIndexOf(element.m_data[idx2]);
					PdBary nBary = new PdBary(0.,0.,0.);
					nBary.m_data[nIdx1] = bary.m_data[idx1];
					nBary.m_data[nIdx2] = bary.m_data[idx2];
					bary.copy(nBary);
					e = ne;
					
					bary.setElementInd(e);
					prevBary.copy(bary);
				}
				
				// time = 1 means the endpoint of this curve edge was reached inside the current
				// triangle, so the walk continues with the next curve edge from here.
				if(time >= 1.0)		// this edge crossing is the endPointIdx of the polygon...				
					break;			//   ... so drop it and continue with next polygon edge
			
			} while(true);
		}
		
		int idx = 0;
		numEdges = numBaries;
		numBaries ++;
		PdBary lastBary = bary;
		
		PdBaryDir lastEdge = new PdBaryDir(3);
		lastEdge.sub(lastBary, prevBary);
		
		if(closed) {
			if(baries[0].isOnEdge() == -1) {
				numBaries --;			// remove the last pair;
			} else {					//   (crossing the same edge twice)
				idx = 1;
				numBaries -= 2;
				numEdges--;
			}
			
			lastBary = baries[numBaries-1];  // lastBary cannot be on the edge since it would have been cancelled in the previous step
			lastEdge = edges[numEdges];
		}
	
		if(outCurve != null) {
			outCurve.setNumVertices(numBaries);
			for(int i=0; i<numBaries - 1; i++) {
				outCurve.setVertexBary(i, baries[idx].getElementInd(), baries[idx]);
				idx++;
			}
			outCurve.setVertexBary(numBaries-1, lastBary.getElementInd(), lastBary);
			outCurve.setClosed(closed);
		}
		
		PdBaryDir [] newEdges = new PdBaryDir[numEdges];
		// edges[0] is never filled, because the first crossing has no predecessor. The returned
		// array therefore starts at index 1 and ends with lastEdge.
		System.arraycopy(edges,1,newEdges,0,numEdges-1);
		newEdges[numEdges-1] = lastEdge;
		
		return newEdges;
	}

	
	/**
	 *  Compute positions in barycentric coordinates to project a polygon onto the mesh.
	 *  The start of the projected curve is the projection of the first polygon vertex
	 *  onto the element set.
	 *  
	 *  @param geom the element set. 
	 *  @param curve the curve to project.	
	 *  @param outCurve the projected curve; can be null if only the list of edges is needed.
	 **/
	public static PdBaryDir[] projectCurveOntoElementSet(PgElementSet geom, PgPolygon curve, PgPolygonOnElementSet outCurve) {
		
		if(curve.getNumVertices() == 0) 
			return new PdBaryDir[0];
			
		PdVector   startPos = curve.getVertex(0);
		PdBary bary = PwBary.projectOntoElementSet(geom, startPos, null);
				
		if(bary == null)
			return null;
			
		return  projectCurveOntoElementSet(geom, curve, bary, outCurve);
	}
	/**
	 * Compute the exponential map geodesic form the given Parameters.
	 * @param iniElem, the initial Element
	 * @param iniBary, the initial Barycentric coordinates
	 * @param iniDir,  the initial direction as edge-barycentric coordinates
	 * @param length, the initial length of the edge barycentric direction.
	 * @return the resulting direction
	 */
	public PdBaryDir exp(int iniElem, PdBary iniBary, PdBaryDir iniDir, double length) {
		return exp(iniElem, iniBary, iniDir, length, null);
	}
	/**
	 * Compute the exponential map geodesic form the given Parameters.
	 * If outpoly is given, the polygon in explicit coordinates is stored in it.
	 */
	public PdBaryDir exp(int iniElem, PdBary iniBary, PdBaryDir iniDir, double length, PgPolygon outpoly) {
		PdBaryDir	stretchedDir = (PdBaryDir) iniDir.clone();
		// The direction is scaled into a clone, so iniDir is unchanged, but the element index of
		// iniBary is overwritten.
		stretchedDir.multScalar(length);
		iniBary.m_elementInd = iniElem;
		if (m_exp == null) {
			// The solver is created on first use with the current accuracy m_eps.
			m_exp = new PnStraightestGeodesic(m_geom, false);
			m_exp.setAccuracy(m_eps);
		}
		// The geodesic is written into this polygon, and the final direction is written back into
		// stretchedDir.
		m_exp.eval(iniBary, stretchedDir, this, stretchedDir);
		if (outpoly != null)
			getPolygon(outpoly);
		return stretchedDir;
	}
	////////////////////////////////////////////////////
	// make paths with old names
	/**
	 * Compatibility: Return barycentric coordinates of vertices as array of vectors.
	 * @depricated use getVertexBary
	 */
	public PdBary[] getBary() {
		return getVertexBary();
	}
	
	/**
	 * Compatibility: Return barycentric coordinates of vertex with given index.
	 * @depricated use getVertexBary
	 */
	public PdBary getBary(int vertInd) {
		return getVertexBary(vertInd);
	}
	
	/**
	 * Compatibility: Return index of element which contains given vertex.
	 * @depricated use getVertexElemInd
	 */
	public int getElemInd(int vertInd) {
		return getVertexElemInd(vertInd);
	}
	
	/**
	 * Compatibility: Return array with indices of elements of all vertices.
	 * @depricated use getVertexElemInd
	 */
	public PiVector getElemInd() {
		return getVertexElemInd();
	}

	/**
	 * Compatibility: Append another polygon to this polygon
	 * @depricated use merge
	 */
	public void addPolygon(PgPolygonOnElementSet poly) {
		merge(poly);
	}

	/**
	 * Compatibility: Set barycentric coordinates of vertex of Polygon. 
	 * @depricated use setVertexBary
	 */
	public void setBary(int vertInd, int elemInd, PdBary bary) {
		setVertexBary(vertInd, elemInd, bary);
	}
	
	/** 
	 * Compatibility: Set vertex of Polygon as barycentric coordinates and element index. 
	 * @depricated use setVertexBary
	 */
	public void setVertex(int vertInd, int elemInd, PdBary bary) {
		setVertexBary(vertInd, elemInd, bary);
	}
		
	/** 
	 * Compatibility: Set vertex of Polygon as barycentric coordinates and element index. 
	 * @depricated use setVertexBary
	 */
	public void setVertex(int vertInd, PdBary bary) {
		setVertexBary(vertInd, bary);
	}

	/*
	 * override PgGeometry methods.
	 */
	
	/*
	 * update vertices (based on barycentric coordinates)
	 */
	public void updateVertices() {
		// m_geom must be set. A negative dimension signals mixed vertex dimensions.
		int dim = m_geom.getDimOfVertices();
		if (dim < 0) {
			PsDebug.warning("Element set must have a uniform vertex dimension.");
			return;
		}
		for (int v = 0; v < m_numVertices; v++) {
			if (m_vertexBary[v] != null) {
				if (m_vertex[v] == null) {
					m_vertex[v] = new PdVector(dim);
				}
				PwBary.getVertex(m_vertex[v], m_geom, m_vertexBary[v]);
			}
		}
	}
	
	/**
	 * Remove all vertices  marked for deletion.
	 * Returns array where entry i is the new index of old vertex i or -1 if it was removed.
	 */
	public int[] removeMarkedVertices() {
		int DELETE = -1;

		int oldNov = getNumVertices();
		// Old entries are moved down in ascending order with index[i] < i, so each target slot has
		// already been read before it is overwritten.
		PdBary[] oldBary = m_vertexBary; 
		int[] index = super.removeMarkedVertices();

		if (m_vertexBary == null) {
			return index;
		}
		for (int i = 0; i < oldNov; i++) {
			if (index[i] != DELETE && index[i] < i) {
				m_vertexBary[index[i]] = oldBary[i];
			}
		}
		
		return index;
	}

	/**
	 * Compute the normal curvature of the polygon.
	 */
	public void computeNormalCurvature(){
		PgElementSet geom = this.getGeometry();
		PdMatrix[] shape = PwCurvature.getShapeOperator(geom, null, false);
		// The shape operators are multiplied by the inverse mass matrix before being sampled along
		// the polygon.
		PnMassMatrix.multInvMassMatrix(geom, shape,true);
		PgVectorField nCurv = PgPolygonOnElementSet.getNormalCurvature(this, shape, null);
		this.addVectorField(nCurv);
	}
		
	/**
	 * Compute the normal curvature of a given polygon, given the shape operators for this polygons element set
	 * returns a PgVectorField with number = 1 and basedOn = 0;
	 */
	public static PgVectorField getNormalCurvature(PgPolygonOnElementSet polygon, PdMatrix[] shapeOperator, PgVectorField normCurvature){
		if((polygon == null) || (shapeOperator == null)){
			PsDebug.warning("given argument is null");
			return null;
		}
		int nov = polygon.getNumVertices();
		int dim = polygon.getDimOfVertices();
		PdVector[] vert    = polygon.getVertices();
		PdVector   tangent = new PdVector(dim);
		PdVector   help    = new PdVector(dim);
		PdMatrix   shape   = new PdMatrix(dim);
		
		// Get the geometry
		PdBary[]   bary    = polygon.getVertexBary();
		PiVector   elemInd = polygon.getVertexElemInd();
		PgElementSet geom  = polygon.getGeometry();
		PiVector[] elem    = geom.getElements();
		PiVector   actElem;

		// One shape operator per mesh vertex is needed, indexed by mesh vertex.
		if (shapeOperator.length < geom.getNumVertices()){
			PsDebug.warning("the size of the array shapeOperator is to small");
			return null;
		}

		
		
		// check the Vertexvector 
		if(normCurvature == null) {
			// first put it in a new vectorfield
			normCurvature = new PgVectorField(1,0);
			normCurvature.setGeometry(polygon);
		} else {
			// check if the entries are the same
			if(normCurvature.getBasedOn() != 0)
				normCurvature.setBasedOn(0);
			if(normCurvature.getGeometry() != polygon)
				normCurvature.setGeometry(polygon);
		}
		
		for (int i=0; i<nov; i++) {
			// The tangent is a central difference. Endpoints wrap around for closed polygons and
			// use a one-sided difference otherwise, so at least two vertices are required.
			if (i == 0) {
				if (polygon.isClosed()) {
					tangent.sub(vert[1], vert[nov-1]);
				} else
					tangent.sub(vert[1], vert[0]);
			} else if (i == nov-1) {
				if (polygon.isClosed()) {
					tangent.sub(vert[0], vert[nov-2]);
				} else {
					tangent.sub(vert[nov-1], vert[nov-2]);
				}
			} else {
				tangent.sub(vert[i+1],vert[i-1]);
			}

			tangent.normalize();
			actElem = elem[elemInd.m_data[i]];
			// The shape operator is interpolated with the vertex's barycentric weights, and the
			// stored value is t·S·t for the unit tangent t.
			shape.blend(bary[i],
					shapeOperator[actElem.m_data[0]],
					shapeOperator[actElem.m_data[1]],
					shapeOperator[actElem.m_data[2]]);
			help.leftMultMatrix(shape, tangent);
			normCurvature.setVector(i,PdVector.dot(help,tangent));
		}
		return normCurvature;
	}
	
	
	/**
	 * Makes NormalVectors from surfaceNormals.
	 */
	public void makeNormalsFromSurfaceNormals(){
		makeNormalsFromSurfaceNormals(this);
	}
	
	/**
	 * Makes NormalVectors from surfaceNormals.
	 */
	public static void makeNormalsFromSurfaceNormals(PgPolygonOnElementSet polygon){
		if( polygon == null ){
			PsDebug.warning("given argument is null");
			return;
		}
		int nov = polygon.getNumVertices();
		int dim = polygon.getDimOfVertices();
	
		//get the normals
		polygon.assureVertexNormals();
		PdVector[] pNormals = polygon.getVertexNormals();
	
		// Get the geometry
		PdBary[]   pBary    = polygon.getVertexBary();
		PiVector   pElemInd = polygon.getVertexElemInd();
		PgElementSet geom  = polygon.getGeometry();
		PiVector[] sElem  = geom.getElements();
		PdVector[] sNormals = geom.getVertexNormals();
	
		PdVector help = new PdVector(dim);
		int size;
		PiVector act_elem;
	
		for( int i = 0 ; i < nov; i++){
			act_elem = sElem[pElemInd.m_data[i]];
			size = act_elem.getSize();
			for(int j = 0 ; j < size ; j++){
				// The surface normals of the triangle corners are blended with the barycentric
				// weights, then normalized.
				help.blend(pBary[i].m_data[0],
						sNormals[act_elem.m_data[0]],
						pBary[i].m_data[1],
						sNormals[act_elem.m_data[1]],
						pBary[i].m_data[2],
						sNormals[act_elem.m_data[2]]);
			}
			help.normalize();
			pNormals[i].copyArray(help);
		}
	}
}
