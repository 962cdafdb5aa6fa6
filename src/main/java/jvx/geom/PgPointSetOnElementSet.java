package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdBary;
import jv.vecmath.PiVector;

/** 
 * Points with a reference to the element set they live on.
 * Point is expressed in barycentric coordinates of some element.
 * @see PgElementSet 
 *
 */

public class PgPointSetOnElementSet extends PgPointSet {
	/**
	 * Each point is stored both as a position in m_vertex and as barycentric coordinates plus an
	 * element index. computeVertices rebuilds positions from the coordinates.
	 */
	protected PgElementSet		m_geom;
	// Number of barycentric coordinates should be specified.
	protected static final int  m_dimOfElements = 3;
	/** barycentric coordinates of vertices. */
	protected	PdBary []			m_vertexBary;

	/**
	 * Constructor.
	 * @param geom geometry to be set as underlying surface.
	 */
	public PgPointSetOnElementSet(PgElementSet geom) {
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
				initCls = Class.forName("jvx.geom.PgPointSetOnElementSet");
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
	 * Get surface on which the points live.
	 */
	public PgElementSet getGeometry() {
		return m_geom;
	}

	/** 
	 * Set surface on which the points live. Surface must be triangulated.
	 */
	public void setGeometry(PgElementSet geom) {
		// Only triangles are accepted, because positions are interpolated from exactly three
		// element vertices. The constructor stores its surface without this check.
		if (geom.getDimOfElements() != m_dimOfElements) {
			PsDebug.warning("Geometry is not triangulated.");
			return;
		}
		m_geom = geom;
	}

	/**
	 * Duplicate instance. 
	 * Underlying surface is not cloned.
     * @return clone
	 */
  public Object clone() {
		PgPointSetOnElementSet clone = (PgPointSetOnElementSet) super.clone();
		if (clone == null)
			return null;
		// share definition of lifting surface 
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
		if (!(object instanceof PgPointSetOnElementSet))
			return;
		PgPointSetOnElementSet poly = (PgPointSetOnElementSet) object;
		// The entries are copied into this set's existing PdBary objects. Both arrays must hold at
		// least m_numVertices entries.
		PdBary.copy (m_vertexBary, 0, poly.getVertexBary(), 0, m_numVertices);
	}

	/** 
	 * Merge another point set with this one.
	 * Both point sets must live on the same surface.
	 * @param aGeom point set to be merged with this point set.
	 */
	public boolean merge (PgGeometryIf aGeom) {
		// The count is taken before super.merge appends vertices, so it marks where the merged
		// coordinates start. For example, 5 own and 3 merged points fill entries 5 to 7.
		int oldNov = getNumVertices();
		if (!super.merge(aGeom))
			return false;

		if (!(aGeom instanceof PgPointSetOnElementSet))
			return false;
		PgPointSetOnElementSet geom = (PgPointSetOnElementSet) aGeom;

		// Only merge point sets on the same underlying surface.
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
		if(ag instanceof PgPointSetOnElementSet && bg instanceof PgPointSetOnElementSet) {
			PgPointSetOnElementSet a = (PgPointSetOnElementSet)ag;
			PgPointSetOnElementSet b = (PgPointSetOnElementSet)bg;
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
		// If the size is unchanged, the method returns before reallocating anything.
		if (m_maxNumVertices == numVertices)
			return;
		super.setMaxNumVertices(numVertices);
		// With instance sharing, the coordinate array is the one passed to setVertexBary and is
		// not resized here.
		if (isEnabledInstanceSharing())
			return;
		// New entries get m_dimOfElements = 3 coordinates.
		m_vertexBary = PdBary.realloc (m_vertexBary, numVertices, m_dimOfElements);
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
	 * Use 3-dim vectors.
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
		// Only the first entry is checked, and only when a surface is set.
		if (vertexBary[0] == null || (m_geom != null && 
			vertexBary[0].getSize() != m_geom.getDimOfElements())) {
			PsDebug.warning("wrong dimension at least of first argument vertexBary.");
			return;
		}
		// With sharing, the caller's array is kept by reference. Otherwise its values are copied
		// into the existing entries.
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
	 * Get index of the element containing the vertex.
	 * @param vertInd vertex index.
	 * @return element index, or -1 if index is out of bounds.
	 */
	public int getVertexElemInd(int vertInd) {
		if(vertInd < 0 || vertInd >= m_numVertices) {
			PsDebug.warning("Vertex index out of bounds: "+vertInd+".");
			return -1;
		}	
		// An index of -1 means no element is assigned; computeVertices reports such points.
		return m_vertexBary[vertInd].m_elementInd;
	}
	/**
	 * Set barycentric coordinates of vertex within given element
	 * and update the vertex position.
	 * @param vertInd index of vertex.
	 * @param elemInd index of element.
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
		// Without a surface, only the lower bound is checked, and the position is not updated.
		if(elemInd < 0 || (m_geom !=null && elemInd >= m_geom.getNumElements())) {
			PsDebug.warning("Element index out of bounds: "+elemInd+".");
			return;
		}
		if (m_geom != null) {
			PiVector elem = m_geom.getElement(elemInd);
			// The position is written into m_vertex[vertInd] from the element's first three
			// vertices.
			bary.getVertex (m_vertex[vertInd], m_geom.getVertex(elem.m_data[0]),
				m_geom.getVertex(elem.m_data[1]), m_geom.getVertex(elem.m_data[2]));
		}
		// The element index is set after the copy, so elemInd overrides any index carried in bary.
		m_vertexBary[vertInd].copy (bary);
		m_vertexBary[vertInd].setElementInd(elemInd);
	}
	/**
	 * Set barycentric coordinates of vertex, using the element index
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
	 * Compute vertex positions due to update of underlying surface.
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
			// The loop stops at the first point without an element. Earlier points are already
			// updated; later ones keep their old positions.
			if (elemInd == -1) {
				PsDebug.warning("Missing element index in vertexBary["+i+"]");
				return;
			}
			PiVector elem = m_geom.getElement(elemInd);
			m_vertexBary[i].getVertex (m_vertex[i], m_geom.getVertex(elem.m_data[0]),
				m_geom.getVertex(elem.m_data[1]), m_geom.getVertex(elem.m_data[2]));	
		}
	}

	static Class initClass;
}
