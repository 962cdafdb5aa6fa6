package jv.geom;

import java.util.Hashtable;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * Boundary polygon of an element set. Its vertices are copies of element set vertices whose
 * indices are kept in a table. Boundary edge j, from vertex j to vertex j+1, lies in the element
 * with index getElementInd().m_data[j], where it is the local edge getNeighbourLocInd().m_data[j],
 * i.e. the edge from local vertex (k+1)%n to (k+2)%n of that element.
 */
public class PgBndPolygon extends PgPolygon {
	/** Indices of the vertices in the element set. */
	protected PiVector m_vertexInd;
	/** Indices of the elements containing the boundary edges. */
	protected PiVector m_elementInd;
	/** Local index of each boundary edge within its element. */
	protected PiVector m_neighbourLocInd;
	/** Element set this polygon is the boundary of. */
	protected PgElementSet m_geom;
	/** Constraint for the boundary, e.g. a plane, or null. */
	protected PgBndConstraint m_bndConstraint;
	/** Flag whether the own colors and sizes are used instead of those of the element set. */
	protected boolean m_bShowIndividualMaterial;
	/** Flag whether vertices are at the midpoints of the boundary edges. */
	protected boolean m_bNonConforming;

	/** Constructor of an empty boundary polygon with vertices of dimension aVertexDim. */
	public PgBndPolygon(int aVertexDim) {
		super(aVertexDim);
		m_vertexInd = new PiVector();
		m_elementInd = new PiVector();
		m_neighbourLocInd = new PiVector();
		if (getClass() == PgBndPolygon.class)
			init();
	}

	/** Initialize all fields with default values. */
	public void init() {
		super.init();
		m_bndConstraint = null;
		m_bShowIndividualMaterial = false;
		m_bNonConforming = false;
	}

	/** Define maximum number of vertices, vertex and element indices. */
	public void setMaxNumVertices(int numVertices) {
		if (m_maxNumVertices == numVertices)
			return;
		super.setMaxNumVertices(numVertices);
		// The tables are missing while the super constructor runs.
		if (m_vertexInd == null)
			return;
		m_vertexInd.setSize(numVertices);
		m_elementInd.setSize(numVertices);
		m_neighbourLocInd.setSize(numVertices);
	}

	/** Get element set this polygon is the boundary of. */
	public PgElementSet getGeometry() {
		return m_geom;
	}

	/** Set element set this polygon is the boundary of. */
	public void setGeometry(PgElementSet geom) {
		m_geom = geom;
	}

	/** Get table of vertex indices in the element set. */
	public PiVector getVertexInd() {
		return m_vertexInd;
	}

	/** Get table of element indices of the boundary edges. */
	public PiVector getElementInd() {
		return m_elementInd;
	}

	/** Get table of local indices of the boundary edges in their elements. */
	public PiVector getNeighbourLocInd() {
		return m_neighbourLocInd;
	}

	/** Get number of boundary edges, each lying in one element. */
	public int getNumElements() {
		return getNumEdges();
	}

	/** Get boundary constraint, or null. */
	public PgBndConstraint getBndConstraint() {
		return m_bndConstraint;
	}

	/** Set boundary constraint. */
	public void setBndConstraint(PgBndConstraint bndConstraint) {
		m_bndConstraint = bndConstraint;
	}

	/** Inquire whether the own colors and sizes are shown. */
	public boolean isShowingIndividualMaterial() {
		return m_bShowIndividualMaterial;
	}

	/** Set whether the own colors and sizes are shown instead of those of the element set. */
	public void showIndividualMaterial(boolean flag) {
		m_bShowIndividualMaterial = flag;
	}

	/**
	 * Copy the vertices of the element set given by the vertex index table. Returns false if
	 * the element set is missing or an index is out of range.
	 */
	public boolean assignVertices() {
		if (m_geom == null) {
			PsDebug.warning("missing element set");
			return false;
		}
		int num = m_geom.getNumVertices();
		for (int i = 0; i < m_numVertices; i++) {
			int ind = m_vertexInd.m_data[i];
			if (ind < 0 || ind >= num) {
				PsDebug.warning("vertex index out of range, index = " + ind);
				return false;
			}
			m_vertex[i].copyArray(m_geom.getVertex(ind));
		}
		return true;
	}

	/**
	 * Find for each boundary edge the element containing it and its local edge index there.
	 * Returns false if the element set is missing or some edge lies in no element. The closing
	 * edge of a boundary that ends with its first vertex again lies in none and gets -1.
	 */
	public boolean makeElementInd() {
		if (m_geom == null) {
			PsDebug.warning("missing element set");
			return false;
		}
		Hashtable edges = new Hashtable();
		PiVector[] element = m_geom.getElements();
		int noe = m_geom.getNumElements();
		for (int e = 0; e < noe; e++) {
			int[] el = element[e].m_data;
			int n = element[e].getSize();
			for (int k = 0; k < n; k++)
				edges.put(edgeKey(el[(k + 1) % n], el[(k + 2) % n]), new int[] {e, k});
		}
		boolean bFound = true;
		for (int j = 0; j < getNumEdges(); j++) {
			int a = m_vertexInd.m_data[j];
			int b = m_vertexInd.m_data[(j + 1) % m_numVertices];
			int[] loc = (int[]) edges.get(edgeKey(a, b));
			if (loc == null)
				loc = (int[]) edges.get(edgeKey(b, a));
			if (loc == null) {
				m_elementInd.m_data[j] = -1;
				m_neighbourLocInd.m_data[j] = -1;
				if (a != b)
					bFound = false;
				continue;
			}
			m_elementInd.m_data[j] = loc[0];
			m_neighbourLocInd.m_data[j] = loc[1];
		}
		if (!bFound)
			PsDebug.warning("boundary edge not found in element set");
		return bFound;
	}

	/** Key of a directed edge. */
	private static Long edgeKey(int a, int b) {
		// Spread by an odd factor, a bijection, since Long.hashCode of the plain key is a^b.
		return Long.valueOf((((long) a << 32) | (b & 0xffffffffL)) * 0x9E3779B97F4A7C15L);
	}

	/**
	 * Move the vertices to the midpoints of the boundary edges, as the element set has become
	 * non-conforming with vertices at edge midpoints.
	 */
	public void makeNonConforming() {
		if (m_bNonConforming)
			return;
		int noe = getNumEdges();
		PdVector[] mid = new PdVector[noe];
		for (int j = 0; j < noe; j++)
			mid[j] = PdVector.blendNew(.5, m_vertex[j], .5, m_vertex[(j + 1) % m_numVertices]);
		for (int j = 0; j < noe; j++)
			m_vertex[j].copyArray(mid[j]);
		m_bNonConforming = true;
	}

	/** Move the vertices back to the vertices of the conforming element set. */
	public void makeConforming() {
		if (!m_bNonConforming)
			return;
		m_bNonConforming = false;
		assignVertices();
	}

	/**
	 * Project the boundary vertices of the element set onto the constraint and update the own
	 * vertices. Returns false only for a constraint shape that is not supported.
	 */
	public boolean constrain() {
		if (m_bndConstraint == null) {
			PsDebug.notify("boundary has no constraint");
			return true;
		}
		if (m_geom == null) {
			PsDebug.warning("missing element set.");
			return true;
		}
		PdVector start = m_bndConstraint.m_start;
		PdVector dir = m_bndConstraint.m_dir;
		PdVector[] vertex = m_geom.getVertices();
		for (int j = 0; j < m_numVertices; j++) {
			PdVector v = vertex[m_vertexInd.m_data[j]];
			if (m_bndConstraint.hasShape(PgBndConstraint.FIX_STRAIGHT))
				PuVectorGeom.projectPointToLine(v, v, start, dir);
			else if (m_bndConstraint.hasShape(PgBndConstraint.FIX_PLANE))
				PuVectorGeom.projectPointToPlane(v, v, start, dir);
			else if (m_bndConstraint.hasShape(PgBndConstraint.FIX_CIRCLE))
				PuVectorGeom.projectPointToCircle(v, v, m_bndConstraint.m_vec1, m_bndConstraint.m_vec2,
						m_bndConstraint.m_vec1.dist(start));
			else {
				PsDebug.warning("not implemented for this shape");
				return false;
			}
		}
		assignVertices();
		return true;
	}

	/** Apply the modeling matrix to the vertices and the constraint. */
	public boolean applyModelingMatrix() {
		if (!hasModelMatrix())
			return false;
		if (m_bndConstraint != null)
			m_bndConstraint.applyModelingMatrix(m_modelMatrix);
		return super.applyModelingMatrix();
	}

	/** Clone boundary polygon with its tables; the element set is not cloned. */
	public Object clone() {
		PgBndPolygon clone = (PgBndPolygon) super.clone();
		if (clone == null)
			return null;
		clone.m_vertexInd = (PiVector) m_vertexInd.clone();
		clone.m_elementInd = (PiVector) m_elementInd.clone();
		clone.m_neighbourLocInd = (PiVector) m_neighbourLocInd.clone();
		if (m_bndConstraint != null)
			clone.m_bndConstraint = (PgBndConstraint) m_bndConstraint.clone();
		return clone;
	}

	/** Copy another boundary polygon, keeping the own element set. */
	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgBndPolygon))
			return;
		PgBndPolygon bnd = (PgBndPolygon) object;
		m_vertexInd.copy(bnd.m_vertexInd);
		m_elementInd.copy(bnd.m_elementInd);
		m_neighbourLocInd.copy(bnd.m_neighbourLocInd);
		m_bShowIndividualMaterial = bnd.m_bShowIndividualMaterial;
		m_bNonConforming = bnd.m_bNonConforming;
		m_bndConstraint = (bnd.m_bndConstraint != null) ? (PgBndConstraint) bnd.m_bndConstraint.clone() : null;
	}
}
