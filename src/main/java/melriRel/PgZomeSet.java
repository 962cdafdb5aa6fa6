package melriRel;

import java.awt.Color;

import jv.geom.PgPolygonSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Zome structure of balls (vertices) and struts (edges), stored as a build tree: edge i is the
 * vector m_buildTree[i] = (previous edge, color, length, direction, target vertex, virtual flag).
 * An edge starts at the target of its previous edge, or at the root vertex 0 if the previous edge
 * is -1, and runs along direction 'direction' of color 'color' (see PnZomeSymmetry) scaled by
 * phi^length. Vertex positions are kept exactly as integer vectors of PnZomeSymmetry, the root
 * lies at the origin. Edges of flag 1 are virtual, i.e. not built as struts. The polygons of the
 * polygon set show the edges, polygon i joining the start and target vertex of edge i.
 */
public class PgZomeSet extends PgPolygonSet {

	/** Colors of red, yellow, blue, green and half-green edges. */
	public static final Color[] EDGE_COLOR = {
		new Color(255,127,127,255),		// red
		new Color(255,255,127,255),		// yellow
		new Color(159,191,255,255),		// blue
		new Color(127,255,127,255),		// green
		new Color(127,255,127,255)		// half-green
	};
	/** Color of virtual edges. */
	public static final Color VIRTUAL_EDGE_COLOR = Color.lightGray;

	/** Build tree, one entry per edge. */
	public PiVector[] m_buildTree;
	/** Integer positions of the vertices. */
	protected PiVector[] m_intVertex;
	/** Indices of the edges at each vertex. */
	protected PiVector[] m_edgeAtVertex;

	/** Constructor of a Zome set of the root vertex only. */
	public PgZomeSet() {
		super(3);
		setName("Zome Set");
		if (getClass() == PgZomeSet.class)
			init();
	}

	/** Reset to the root vertex without edges. */
	public void init() {
		m_buildTree = new PiVector[0];
		m_intVertex = new PiVector[0];
		m_edgeAtVertex = new PiVector[0];
		super.init();
		setNumVertices(1);
		m_intVertex[0].setConstant(0);
		showVertices(true);
		showPolygonColors(true);
		computePolygonSet();
	}

	/**
	 * Set the real coordinates of a vertex from an integer vector.
	 * @param v vertex of dimension 3 to set.
	 * @param intPos integer vector of pairs (a,b) meaning (a + b*sqrt(5))/4.
	 */
	public static void setIntPosition(PdVector v, PiVector intPos) {
		double[] pos = PnZomeSymmetry.toReal(intPos);
		for (int k = 0; k < 3; k++)
			v.m_data[k] = pos[k];
	}

	/** Set the number of vertices, keeping integer positions and edge lists of the first ones. */
	public void setNumVertices(int numVertices) {
		super.setNumVertices(numVertices);
		if (m_intVertex == null)
			return;
		m_intVertex = PiVector.realloc(m_intVertex, numVertices, 6);
		PiVector[] edgeAtVertex = new PiVector[numVertices];
		for (int i = 0; i < numVertices; i++)
			edgeAtVertex[i] = (i < m_edgeAtVertex.length) ? m_edgeAtVertex[i] : new PiVector(0);
		m_edgeAtVertex = edgeAtVertex;
	}

	/**
	 * Set the number of edges, keeping the first entries of the build tree. The selection of the
	 * polygons is first copied to the kept entries.
	 */
	public void setNumPolygons(int numPolygons) {
		int old = getNumPolygons();
		if (m_buildTree != null) {
			for (int i = 0; i < Math.min(old, Math.min(numPolygons, m_buildTree.length)); i++)
				if (getPolygon(i).hasTag(IS_SELECTED))
					m_buildTree[i].setTag(IS_SELECTED);
		}
		super.setNumPolygons(numPolygons);
		if (m_buildTree != null)
			m_buildTree = PiVector.realloc(m_buildTree, numPolygons, 6);
	}

	/** Select edge index, its polygon and its build tree entry. */
	public void setTagPolygon(int index, int aTag) {
		super.setTagPolygon(index, aTag);
		m_buildTree[index].setTag(aTag);
	}

	/** De-select edge index, its polygon and its build tree entry. */
	public void clearTagPolygon(int index, int aTag) {
		super.clearTagPolygon(index, aTag);
		m_buildTree[index].clearTag(aTag);
	}

	/** Replace the build tree, e.g. after re-indexing the edges. */
	public void setBuildTree(PiVector[] buildTree) {
		m_buildTree = buildTree;
		super.setNumPolygons(buildTree.length);
		copyTags();
	}

	/** Replace the integer vertex positions. */
	public void setIntVertices(PiVector[] intVertex) {
		setNumVertices(intVertex.length);
		m_intVertex = intVertex;
		for (int i = 0; i < intVertex.length; i++)
			setIntPosition(getVertex(i), intVertex[i]);
	}

	/** Get the build tree entry of an edge. */
	public PiVector getEdgeInformation(int edgeIndex) {
		return m_buildTree[edgeIndex];
	}

	/** Get the previous edge of an edge, -1 if it starts at the root. */
	public int getPreviousEdgeIndex(int edgeIndex) {
		return m_buildTree[edgeIndex].m_data[0];
	}

	/** Get the color of an edge. */
	public int getEdgeColor(int edgeIndex) {
		return m_buildTree[edgeIndex].m_data[1];
	}

	/** Get the length of an edge, as exponent of phi. */
	public int getEdgeLength(int edgeIndex) {
		return m_buildTree[edgeIndex].m_data[2];
	}

	/** Get the direction index of an edge within its color. */
	public int getEdgeDirection(int edgeIndex) {
		return m_buildTree[edgeIndex].m_data[3];
	}

	/** Get the target vertex of an edge. */
	public int getEdgeTarget(int edgeIndex) {
		return m_buildTree[edgeIndex].m_data[4];
	}

	/** Whether an edge is virtual, i.e. not built as strut. */
	public boolean edgeIsVirtual(int edgeIndex) {
		return m_buildTree[edgeIndex].m_data[5] != 0;
	}

	/** Whether a vertex has no solid edge, i.e. needs no ball. */
	public boolean vertexIsVirtual(int vertexIndex) {
		PiVector edges = m_edgeAtVertex[vertexIndex];
		for (int i = 0; i < edges.getSize(); i++)
			if (isEdgeAt(edges.m_data[i], vertexIndex) && !edgeIsVirtual(edges.m_data[i]))
				return false;
		return true;
	}

	/** Make the selected edges solid or virtual. */
	public void setSolidSelectedEdges(boolean solid) {
		for (int i = 0; i < getNumPolygons(); i++)
			if (hasTagPolygon(i, IS_SELECTED))
				m_buildTree[i].m_data[5] = solid ? 0 : 1;
		computePolygonSet();
		update(this);
	}

	/** Get the start vertex of an edge given by its build tree entry. */
	public int getStartVertexIndex(PiVector edge) {
		int previous = edge.m_data[0];
		if (previous < 0 || previous >= getNumPolygons())
			return 0;
		return m_buildTree[previous].m_data[4];
	}

	/** Get the integer position of a vertex. */
	public PiVector getIntPosition(int vertexIndex) {
		return m_intVertex[vertexIndex];
	}

	/** Get the integer vector of an edge given by its build tree entry: direction scaled by phi^length. */
	public PiVector getEdgeDir(PiVector edge) {
		PiVector dir = PiVector.copyNew(PnZomeSymmetry.m_intDir[edge.m_data[1]][edge.m_data[3]]);
		for (int k = edge.m_data[2]; k < 0; k++)
			PnZomeSymmetry.divByPhi(dir);
		for (int k = 0; k < edge.m_data[2]; k++)
			PnZomeSymmetry.multByPhi(dir);
		return dir;
	}

	/** Get the integer vector of an edge: direction scaled by phi^length. */
	public PiVector getEdgeDir(int edgeIndex) {
		return getEdgeDir(m_buildTree[edgeIndex]);
	}

	/**
	 * Get the vertex at an integer position, adding a new vertex if there is none.
	 * @return index of the vertex.
	 */
	public int assurePosition(PiVector position) {
		int nov = getNumVertices();
		for (int i = 0; i < nov; i++)
			if (equal(m_intVertex[i], position))
				return i;
		setNumVertices(nov + 1);
		m_intVertex[nov].copy(position);
		setIntPosition(getVertex(nov), position);
		return nov;
	}

	private static boolean equal(PiVector a, PiVector b) {
		for (int k = 0; k < 6; k++)
			if (a.m_data[k] != b.m_data[k])
				return false;
		return true;
	}

	/** Whether edge e exists and starts or ends at a vertex. */
	private boolean isEdgeAt(int e, int vertexIndex) {
		return e >= 0 && e < getNumPolygons()
			&& (getEdgeTarget(e) == vertexIndex || getStartVertexIndex(m_buildTree[e]) == vertexIndex);
	}

	/** Register an edge at its start and target vertex, e.g. after adding it. */
	public void registerEdge(int edgeIndex) {
		addEdgeAtVertex(getStartVertexIndex(m_buildTree[edgeIndex]), edgeIndex);
		addEdgeAtVertex(getEdgeTarget(edgeIndex), edgeIndex);
	}

	private void addEdgeAtVertex(int vertexIndex, int edgeIndex) {
		PiVector edges = m_edgeAtVertex[vertexIndex];
		for (int i = 0; i < edges.getSize(); i++)
			if (edges.m_data[i] == edgeIndex)
				return;
		edges.setSize(edges.getSize() + 1);
		edges.m_data[edges.getSize() - 1] = edgeIndex;
	}

	/** Recompute the edges at each vertex from the build tree. */
	public void computeEdgeAtVertexInformation() {
		for (int i = 0; i < m_edgeAtVertex.length; i++)
			m_edgeAtVertex[i].setSize(0);
		for (int e = 0; e < getNumPolygons(); e++)
			registerEdge(e);
	}

	/**
	 * Get an edge joining two vertices in either orientation.
	 * @return index of the edge, -1 if there is none.
	 */
	public int getEdgeIndex(int startIndex, int endIndex) {
		PiVector edges = m_edgeAtVertex[startIndex];
		for (int i = 0; i < edges.getSize(); i++) {
			int e = edges.m_data[i];
			if (e < 0 || e >= getNumPolygons())
				continue;
			int s = getStartVertexIndex(m_buildTree[e]), t = getEdgeTarget(e);
			if ((s == startIndex && t == endIndex) || (s == endIndex && t == startIndex))
				return e;
		}
		return -1;
	}

	/**
	 * Compute the vertices from the build tree: starting at the root, each edge leads from the
	 * target of its previous edge to a vertex which is created if needed. Then the edge lists
	 * and the polygons are computed.
	 */
	public void buildFromTree() {
		setNumVertices(1);
		for (int e = 0; e < getNumPolygons(); e++) {
			PiVector position = PiVector.copyNew(m_intVertex[getStartVertexIndex(m_buildTree[e])]);
			position.add(getEdgeDir(e));
			m_buildTree[e].m_data[4] = assurePosition(position);
		}
		computeEdgeAtVertexInformation();
		copyTags();
		computePolygonSet();
	}

	/** Select exactly the polygons whose build tree entries are selected. */
	private void copyTags() {
		for (int e = 0; e < getNumPolygons(); e++)
			if (m_buildTree[e].hasTag(IS_SELECTED))
				getPolygon(e).setTag(IS_SELECTED);
			else
				getPolygon(e).clearTag(IS_SELECTED);
	}

	/**
	 * Compute the polygons from the build tree, polygon i joining start and target vertex of
	 * edge i in the color of the edge, and the vertex coordinates from the integer positions.
	 */
	public void computePolygonSet() {
		for (int i = 0; i < getNumVertices(); i++)
			setIntPosition(getVertex(i), m_intVertex[i]);
		int nop = getNumPolygons();
		assurePolygonColors();
		for (int e = 0; e < nop; e++) {
			PiVector polygon = getPolygon(e);
			polygon.setSize(2);
			polygon.m_data[0] = getStartVertexIndex(m_buildTree[e]);
			polygon.m_data[1] = getEdgeTarget(e);
			if (m_buildTree[e].hasTag(IS_SELECTED))
				polygon.setTag(IS_SELECTED);
			setPolygonColor(e, edgeIsVirtual(e) ? VIRTUAL_EDGE_COLOR : EDGE_COLOR[getEdgeColor(e)]);
		}
	}
}
