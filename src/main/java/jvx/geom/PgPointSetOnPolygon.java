package jvx.geom;

import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;

/** 
 * Points with a reference to the polygon they live on.
 * Point is expressed in barycentric coordinates of some edge.
 * @see PgPolygon 
 *
 */

public class PgPointSetOnPolygon extends PgPointSet {
	/**
	 * Each point is stored both as a position in m_vertex and as two barycentric coordinates plus
	 * an edge index.
	 */
	protected PgPolygon			m_geom;
	// Number of barycentric coordinates should be specified.
	protected static final int  m_dimOfBary = 2;
	/** barycentric coordinates of vertices. */
	protected	PdBary []			m_vertexBary;

	/**
	 * Constructor.
	 * @param geom geometry to be set as underlying polygon.
	 */
	public PgPointSetOnPolygon(PgPolygon geom) {
		// geom must not be null; its vertex dimension sizes the point set.
		super(geom.getDimOfVertices());

		m_geom = geom;
		// The array starts empty and grows through setMaxNumVertices.
		m_vertexBary = new PdBary[0];

		Class cls = getClass();
		Class initCls = initClass;
		// only initialize if this is not a subclass instance
		
		if (initCls == null) {
			try {
				initCls = Class.forName("jvx.geom.PgPointSetOnPolygon");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			initClass = initCls;
		}
		if (cls == initCls)
			init();
	}
	/**
	 * Initialize instance.
	 */
	public void init () {
		super.init();
	}


//////////////////////////////////////////////////////////////////////////////
// Standard Methods
//////////////////////////////////////////////////////////////////////////////
	/** 
	 * Get polygon on which the points live.
	 */
	public PgPolygon getGeometry() {
		return m_geom;
	}

	/** 
	 * Set polygon on which the points live.
	 */
	public void setGeometry(PgPolygon geom) {
		// No check is made here. Any polygon, or null, is stored.
		m_geom = geom;
	}

	/**
	 * Duplicate instance. 
	 * Underlying polygon is not cloned.
     * @return clone
	 */
  public Object clone() {
		PgPointSetOnPolygon clone = (PgPointSetOnPolygon) super.clone();
		if (clone == null)
			return null;
		// share definition of underlying polygon 
		if (m_geom != null)
			clone.setGeometry(m_geom);
		// clone vertex barycentric coordinates
		if (m_vertexBary != null)
			clone.m_vertexBary = (PdBary[]) P_Vector.clone(m_vertexBary);
	return clone;    
	}

	/**
	 * Copy properties of undelying object.
	 */
	public void copy (PsObject object) {
		super.copy (object);
		if (object == null)
			return;
		// only allow cast, if implementation class is of this class
		if (!(object instanceof PgPointSetOnPolygon))
			return;
		PgPointSetOnPolygon poly = (PgPointSetOnPolygon) object;
		// The entries are copied into this set's existing PdBary objects. Both arrays must hold at
		// least m_numVertices entries.
		PdBary.copy (m_vertexBary, 0, poly.getVertexBary(), 0, m_numVertices);
	}

	/** 
	 * Merge another point set with this one.
	 * Both point sets must live on the same polygon.
	 * @param aGeom point set to be merged with this point set.
	 */
	public boolean merge (PgGeometryIf aGeom) {
		// The count is taken before super.merge appends vertices, so it marks where the merged
		// coordinates start.
		int oldNov = getNumVertices();
		if (!super.merge(aGeom))
			return false;

		if (!(aGeom instanceof PgPointSetOnPolygon))
			return false;
		PgPointSetOnPolygon geom = (PgPointSetOnPolygon) aGeom;

		// Only merge point sets on the same underlying polygon.
		if (geom.m_geom != m_geom) {
			return false;
		}
		// Geometries are matching. Merge vertices.

		int argNov = geom.getNumVertices();
		PdBary.copy (m_vertexBary, oldNov, geom.m_vertexBary, 0, argNov);
		return true;
	}
		
	/**
	 * Compute linear combination as defined by the two point sets.
	 * @param s scale factor for first point set.
	 * @param ag first point set.
	 * @param t scale factor for second point set.
	 * @param bg second point set.
	 */
	public boolean blend (double s, PgGeometry ag, double t, PgGeometry bg) {
		if (!super.blend(s, ag, t, bg)) {
			return false;
		}
		if(ag instanceof PgPointSetOnPolygon && bg instanceof PgPointSetOnPolygon) {
			PgPointSetOnPolygon a = (PgPointSetOnPolygon)ag;
			PgPointSetOnPolygon b = (PgPointSetOnPolygon)bg;
			// The count comes from a. This set and b must hold at least as many entries.
			int nov = a.getNumVertices();
			for(int i= 0; i < nov; i++) {
				m_vertexBary[i].blend(s,a.m_vertexBary[i],t, b.m_vertexBary[i]);
			}
			return true;
		}
		return false;
	}


//////////////////////////////////////////////////////////////////////////////
// SpecialMethods
//////////////////////////////////////////////////////////////////////////////

	public void setMaxNumVertices(int numVertices) {
		if (m_maxNumVertices == numVertices)
			return;
		super.setMaxNumVertices(numVertices);
		// With instance sharing, the coordinate array is the one passed to setVertexBary and is
		// not resized here.
		if (isEnabledInstanceSharing())
			return;
		// New entries get m_dimOfBary = 2 coordinates.
		m_vertexBary = PdBary.realloc (m_vertexBary, numVertices, m_dimOfBary);
	}

	/**
	 * Get vertex barycentric coordinates.
	 * @return bary vertex barycentric coordinates.
	 */
	public PdBary[] getVertexBary() {
	  return m_vertexBary;
	}

	/**
	 * Set vertex barycentric coordinates.
	 * The first element in the array is checked for its dimension. 
	 * Use 2-dim vectors.
	 * @param vertexBary vertex barycentric coordinates.
	 */
	public void setVertexBary(PdBary[] vertexBary) {
		// A null or empty array is accepted only when the set has no vertices.
		if ((vertexBary == null || vertexBary.length == 0) && 
			m_numVertices == 0)
			return;
		if (vertexBary == null || vertexBary.length == 0 ||
			vertexBary.length < m_numVertices) {
			PsDebug.warning("void length of argument vertexBary array");
			return;
		}
		// Only the first entry is checked against 2, and only when a polygon is set.
		if (vertexBary[0] == null || (m_geom != null && 
			vertexBary[0].getSize() != m_dimOfBary)) {
			PsDebug.warning("wrong dimension at least of first argument vertexBary.");
			return;
		}
		// With sharing, the caller's array is kept by reference. Otherwise its values are copied.
		if (isEnabledInstanceSharing()) {
			m_vertexBary = vertexBary;
			return;
		}
		PdBary.copy (m_vertexBary, 0, vertexBary, 0, m_numVertices);
	}
	/**
	 * Get barycentric coordinates of vertex.
	 * @param vertInd vertex index.
	 */
	public PdBary getVertexBary(int vertInd) {
		if(vertInd < 0 || vertInd >= m_numVertices) {
			PsDebug.warning("Vertex index out of bounds: "+vertInd+".");
			return null;
		}		
		return m_vertexBary[vertInd];
	}
	/**
	 * Get index of the edge containing the vertex.
	 * @param vertInd vertex index.
	 * @return edge index, or -1 if index is out of bounds.
	 */
	public int getVertexElemInd(int vertInd) {
		if(vertInd < 0 || vertInd >= m_numVertices) {
			PsDebug.warning("Vertex index out of bounds: "+vertInd+".");
			return -1;
		}	
		return m_vertexBary[vertInd].m_elementInd;
	}
	/**
	 * Set barycentric coordinates of vertex within given edge
	 * and update the vertex position.
	 * @param vertInd index of vertex.
	 * @param elemInd index of edge.
	 * @param bary vertex barycentric coordinates.
	 */
	public void setVertexBary(int vertInd, int elemInd, PdBary bary) {
		if (bary == null) {
			PsDebug.warning("Missing bary vector.");
			return;
		}
		if(vertInd < 0 || vertInd >= m_numVertices) {
			PsDebug.warning("Vertex index out of bounds: "+vertInd+".");
			return;
		}		
		// Without a polygon, only the lower bound is checked, and the position is not updated.
		if(elemInd < 0 || (m_geom !=null && elemInd >= m_geom.getNumEdges())) {
			PsDebug.warning("Element index out of bounds: "+elemInd+".");
			return;
		}
		if (m_geom != null) {
			// Edge i runs from polygon vertex i to vertex i+1. For example, bary (0.25, 0.75) on
			// edge 2 gives 0.25 times v2 plus 0.75 times v3.
			PdVector v0 = m_geom.getVertex(elemInd);
			PdVector v1 = m_geom.getVertex(elemInd+1);
			bary.getVertex (m_vertex[vertInd], v0, v1);
		}
		// The edge index is set after the copy, so elemInd overrides any index carried in bary.
		m_vertexBary[vertInd].copy (bary);
		m_vertexBary[vertInd].setElementInd(elemInd);
	}
	/**
	 * Set barycentric coordinates of vertex, using the edge index
	 * stored in the barycentric coordinates.
	 * @param vertInd index of vertex.
	 * @param bary vertex barycentric coordinates.
	 */
	public void setVertexBary(int vertInd, PdBary bary) {
		if (bary == null) {
			PsDebug.warning("Missing bary vector.");
			return;
		}
		setVertexBary(vertInd, bary.getElementInd(), bary);
	}

	/**
	 * Compute vertex positions due to update of underlying polygon.
	 */
	public void computeVertices() {
		if (m_geom == null) {
			PsDebug.warning("Missing surface.");
			return;
		}
		if (m_numVertices == 0)
			return;
		for (int i=0; i<m_numVertices; i++) {
			int elemInd = m_vertexBary[i].getElementInd();
			// The loop stops at the first point without an edge. Earlier points are already
			// updated; later ones keep their old positions.
			if (elemInd == -1) {
				PsDebug.warning("Missing element index in vertexBary["+i+"]");
				return;
			}
			PdVector v0 = m_geom.getVertex(elemInd);
			PdVector v1 = m_geom.getVertex(elemInd+1);
			m_vertexBary[i].getVertex (m_vertex[i], v0, v1);
		}
	}

	static Class initClass;
}
