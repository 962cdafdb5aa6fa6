package eldaBex.branchgraph;

import mineVik.PgCovering;
import mineVik.PnCovering;

import jalmeNix.PgAbstractGraph;
import jalmeNix.PgGraphOnElementSet;
import jalmeNix.PnGraphOnElementSet;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgVertexStar;
import jvx.util.PuQueue;

/**
 * Class definition of a branch graph.<br>
 **/
public class PgBranchGraph extends PgAbstractGraph {

	// //////////////////////////////////////////////////////////////////////////////
	// Attributes //
	// //////////////////////////////////////////////////////////////////////////////
	
	/** The geometry on which this branch graph is defined */
	protected PgElementSet m_geom;
	
	/** For each node the corresponding vertex index of the underlying geometry */
	protected PiVector m_nodeVertexInd;
	
	/** For each node its shift */
	protected PiVector m_nodeShift;
	
	/** For each node its per cycle basis */
	protected PiVector m_nodeBases;
	
	/** For each node and each of its neighbours the type of the edge */
	protected PiVector[] m_edgeTypes;
	
	/** For each edge its per cycle basis */
	protected PiVector[] m_edgeBases;
	
	/** For each node and each of its neighbours the vertices along the edge */
	protected PiVector[][] m_edgeVertices;
	
	/** The covering associated with this branch graph */
	private PgCovering m_cov;
	
	/** Number of sheets of the surface represented by this branch graph */
	private int m_numOfSheets;


	// //////////////////////////////////////////////////////////////////////////////
	// Constructors //
	// //////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Constructs a new, empty branch graph on a given geometry.
	 */
	public PgBranchGraph(PgElementSet el) {
		// The branch graph keeps every per-node array (vertex index, shift, basis, edge types,
		// edge bases, edge vertices and neighbours) at length m_numNodes. Starting them all empty
		// lets setNumNodes grow them together.
		this.m_geom = el;
		m_nodeVertexInd = new PiVector();
		m_nodeShift = new PiVector();
		m_nodeBases = new PiVector();
		m_edgeTypes = new PiVector[0];
		m_edgeBases = new PiVector[0];
		m_edgeVertices = new PiVector[0][0];
		m_neighbour = new PiVector[0];
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Public methods //
	// //////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Adds a new node to this branch graph.<br>
	 * 
	 * @param vertexIndex index of the node in the underlying geometry
	 * @param nodeType shift of the branch point
	 * @param nodeBasis base of the branch point, positive integer
	 * @return <code>int</code> index used for the new node
	 */
	public int addNode(int vertexIndex, int nodeType, int nodeBasis) {
		// lets make sure to not have duplicates
		int found = m_nodeVertexInd.getIndexOf(vertexIndex);
		// A vertex that is already a node returns its existing index, and the new shift and basis
		// are ignored.
		if (-1 != found) {
			return found;
		}
		// Growing first makes the entries for the new last index exist before they are written.
		this.setNumNodes(this.m_numNodes + 1);
		m_nodeVertexInd.setEntry(this.m_numNodes - 1, vertexIndex);
		m_nodeShift.setEntry(this.m_numNodes - 1, nodeType);
		m_nodeBases.setEntry(this.m_numNodes - 1, nodeBasis);
		return this.m_numNodes - 1;
	}

	/**
	 * Returns the geometry onto which this branch graph is defined
	 * 
	 * @return the underlying geometry
	 */
	public PgElementSet getGeometry() {
		return m_geom;
	}

	/**
	 * For a given branch point index, returns the corresponding vertex index with respect to the underlying geometry.
	 * 
	 * @param node node index
	 * @return vertexInd geometry index of this node
	 */
	public int getVertex(int node) {
		return m_nodeVertexInd.getEntry(node);
	}

	/**
	 * For a branch point index, returns the corresponding node shift.
	 * 
	 * @param node node index
	 * @return shift of this node
	 */
	public int getNodeShift(int node) {
		return m_nodeShift.getEntry(node);
	}

	/**
	 * Sets the shift for a given branch point index.
	 * 
	 * @param node node index
	 * @param shift shift of this node
	 */
	public void setNodeShift(int node, int shift) {
		m_nodeShift.setEntry(node, shift);
	}

	/**
	 * Sets the basis for a given branch point index.
	 * 
	 * @param node node index
	 * @param basis basis value
	 */
	public void setNodeBasis(int node, int basis) {
		m_nodeBases.setEntry(node, basis);
	}

	/**
	 * Returns the vector of node shifts.
	 * 
	 * @return vector of all node shifts
	 */
	public PiVector getNodeShift() {
		return m_nodeShift;
	}

	/**
	 * For a given branch point index, returns the corresponding basis.
	 * 
	 * @param node node index
	 * @return basis
	 */
	public int getNodeBasis(int node) {
		return m_nodeBases.getEntry(node);
	}

	/**
	 * Sets all nodes at onece, must be compatible with the internal representation, i.e. vectors must all have the
	 * same length.
	 * 
	 * @param vertexInd integer vector of geometry vertex indices of branch points
	 * @param nodeShift integer vector of branch point shifts
	 * @param nodeBasis integer vector branch point basis values 
	 */
	public void setNodes(PiVector vertexInd, PiVector nodeShift, PiVector nodeBasis) {
		int size = vertexInd.getSize();
		// On a size mismatch only a warning is given, and the current nodes stay unchanged.
		if ((nodeShift.getSize() != size) || (nodeBasis.getSize() != size)) {
			PsDebug.warning("Vector sizes not compatible");
		} else {
			if (size != this.getNumNodes()) {
				this.setNumNodes(size);
			}
			// The given vectors are kept as passed, so later changes to them act on this graph.
			this.m_nodeVertexInd = vertexInd;
			this.m_nodeShift = nodeShift;
			this.m_nodeBases = nodeBasis;
		}
	}

	/**
	 * Returns the vector of vertex indices of branch points.
	 * 
	 * @return integer vector of vertex indices
	 */
	public PiVector getNodes() {
		return m_nodeVertexInd;
	}

	/**
	 * Sets a node with all necessary information: vertex index, node shift, basis.
	 * 
	 * @param node node index
	 * @param vertexInd corresponding vertex index in the underlying geometry		
	 * @param nodeShift branch point shift
	 * @param basis local basis for branch point
	 */
	public void setNode(int node, int vertexInd, int nodeShift, int basis) {
		// This writes the raw arrays directly. The node must already exist; nothing is resized.
		m_nodeVertexInd.m_data[node] = vertexInd;
		m_nodeShift.m_data[node] = nodeShift;
		m_nodeBases.m_data[node] = basis;
	}

	/**
	 * Adds an edge between two nodes in the branch graph.
	 * 
	 * @param startBP start index of edge
	 * @param endBP end index of edge
	 * @return flags whether adding was successful
	 */
	@Override
	public boolean addEdge(int startBP, int endBP) {
		boolean res = super.addEdge(startBP, endBP);
		if (res) {
			// Each node keeps its edge types, bases and vertex lists in the same order as its
			// neighbour list. Placeholders of -1 are appended here, and setEdge fills them in
			// later.
			m_edgeTypes[startBP].addEntry(-1);
			m_edgeBases[startBP].addEntry(-1);
			m_edgeTypes[endBP].addEntry(-1);
			m_edgeBases[endBP].addEntry(-1);
			m_edgeVertices[startBP] = PiVector.realloc(m_edgeVertices[startBP], m_edgeVertices[startBP].length + 1);
			m_edgeVertices[endBP] = PiVector.realloc(m_edgeVertices[endBP], m_edgeVertices[endBP].length + 1);
		}
		return res;
	}

	/**
	 * Adds the branch point attributes to an existing edge, i.e. changes the edge type and basis from -1 to
	 * appropiate values.
	 * 
	 * @param startBP start index of edge
	 * @param locNB local index of neighbour of node <code>startBP</code>
	 * @param vertices a vector of indices of vertices along the edge
	 * @param edgeType type of the edge
	 * @param edgeBasis basis of the edge
     */
	public void setEdge(int startBP, int locNB, PiVector vertices, int edgeType, int edgeBasis) {
		m_edgeBases[startBP].setEntry(locNB, edgeBasis);
		m_edgeTypes[startBP].setEntry(locNB, edgeType);	
		m_edgeVertices[startBP][locNB] = vertices;
	}
	
	
	
	/**
	 * Adds an edge between two nodes and sets its attributes at both ends.
	 * 
	 * @param startBP start index of edge
	 * @param endBP end index of edge
	 * @param edgeElements vertices along the edge, from start to end
	 * @param edgeType type of the edge seen from <code>startBP</code>
	 * @param edgeBasis basis of the edge
	 * @return flags whether adding was successful
	 */
	public boolean addEdge(int startBP, int endBP, PiVector edgeElements, int edgeType, int edgeBasis) {
		if (startBP >= m_numNodes) {
			PsDebug.warning("startBP index out of range");
			return false;
		}
		boolean res = addEdge(startBP, endBP);
		if (res) {
			// The neighbour just added is taken to be the last entry at each end.
			int locNBStart = m_neighbour[startBP].getSize() - 1;
			int locNBEnd = m_neighbour[endBP].getSize() - 1;
			
			// to be correct at both ends, we need to give correct types and invert the order of elements 
			setEdge(startBP, locNBStart, edgeElements, edgeType, edgeBasis);
			
			// The other end stores a reversed copy with the negated type. For example, vertices
			// [a,b,c] with type 2 from startBP are stored as [c,b,a] with type -2 from endBP. A
			// null vertex list stays null at both ends.
			PiVector invEdgeElements = PiVector.copyNew(edgeElements);
			if (invEdgeElements != null)
				invEdgeElements.invert();
			setEdge(endBP, locNBEnd, invEdgeElements, -edgeType, edgeBasis);	
		}
		return res;
	}
	
	
	
	/**
	 * Returns the edge type from node <code>startBP</code> to its neighbour number <code>locNB</code>.
	 * A minus sign means that from this perspective it's negative, to represent its reverse edge.
	 * 
	 * @param startBP node index
	 * @param locNB neighbour index
	 * @return edge type
	 */
	public int getEdgeType(int startBP, int locNB) {
		return m_edgeTypes[startBP].getEntry(locNB);
	}

	/**
	 * Sets the type of the edge between <code>startBP</code> and its neighbour number <code>locNB</code>.
	 */
	private void setEdgeType(int startBP, int locNB, int type) {
		m_edgeTypes[startBP].setEntry(locNB, type);
	}

	/**
	 * Returns the edge basis from node <code>startBP</code> to its neighbour number <code>locNB</code>.
	 * 
	 * @param startBP node index
	 * @param locNB neighbour index
	 * @return edge basis
	 */
	public int getEdgeBasis(int startBP, int locNB) {
		return m_edgeBases[startBP].getEntry(locNB);
	}
	
	/**
	 * Returns the vertices of the edge from <code>startBP</code> to its neighbour number <code>locNB</code>.
	 * 
	 * @param startBP node index
	 * @param locNB neighbour index
	 * @return vertices along the edge
	 */
	public PiVector getEdgeVertices(int startBP, int locNB) {
		return m_edgeVertices[startBP][locNB];
	}
	
	/**
	 * Deletes an edge from <code>ind1</code> to <code>ind2</code>.
	 * 
	 * @param ind1 start index of edge
	 * @param ind2 end index of edge
	 * @return always <code>true</code>
	 */
	@Override
	public boolean removeEdge(int ind1, int ind2) {
		// The result of the superclass is not passed on; this always reports true.
		if (isAdjacent(ind1, ind2)) {
			removeEdgeData(ind1, m_neighbour[ind1].getIndexOf(ind2));
			removeEdgeData(ind2, m_neighbour[ind2].getIndexOf(ind1));
			super.removeEdge(ind1, ind2);
		}
		return true;
	}

	/**
	 * Removes the edge type, basis and vertex list at local index <code>locNB</code> of a node.
	 */
	private void removeEdgeData(int node, int locNB) {
		m_edgeTypes[node].removeEntry(locNB);
		m_edgeBases[node].removeEntry(locNB);
		PiVector[] verts = m_edgeVertices[node];
		PiVector[] newVerts = new PiVector[verts.length - 1];
		System.arraycopy(verts, 0, newVerts, 0, locNB);
		System.arraycopy(verts, locNB + 1, newVerts, locNB, verts.length - locNB - 1);
		m_edgeVertices[node] = newVerts;
	}

	/**
	 * Changes the number of nodes. If the size is reduced the last nodes are removed, if the size is increased the
	 * new nodes are empty.
	 * 
	 * @param numNodes desired number of nodes
	 */
	@Override
	public void setNumNodes(int numNodes) {
		if (numNodes == m_numNodes)
			return;

		// m_numNodes is still the old count here, so min below gives the number of nodes whose
		// edge data is kept.
		m_nodeVertexInd.setSize(numNodes);
		m_nodeShift.setSize(numNodes);
		m_nodeBases.setSize(numNodes);
		m_neighbour = PiVector.realloc(m_neighbour, numNodes);
		m_edgeTypes = PiVector.realloc(m_edgeTypes, numNodes);
		m_edgeBases = PiVector.realloc(m_edgeBases, numNodes);
		PiVector[][] newEdgeVertices = new PiVector[numNodes][];

		// copy existing edge vertices of the kept nodes
		int j;
		int min = Math.min(numNodes, m_numNodes);
		if (min > 0)
			System.arraycopy(m_edgeVertices, 0, newEdgeVertices, 0, min);

		// Insert empty arrays for new nodes
		for (j = min; j < numNodes; j++)
			newEdgeVertices[j] = new PiVector[0];

		m_edgeVertices = newEdgeVertices;
		m_numNodes = numNodes;
	}

	/**
	 * Returns all branch cuts of the branch graph as branch cut objects.
	 *  
	 * @return <code>PgBranchCut[]</code> vector of all edges as branch cut objects
	 */
	public PgBranchCut[] getBranchCuts() {
		final int numOfCuts = this.countEdges();
		// The array is sized by countEdges and filled once per undirected edge, so both counts
		// must agree.
		final PgBranchCut[] branchCuts = new PgBranchCut[numOfCuts];
		
		int bpStart, bpStartType, bpStartBasis;
		int bpEnd, bpEndType, bpEndBasis;
		int type, basis;
		PiVector vertices;
		
		int l, neighbour;
		int count = 0;
		for (int i = 0; i < this.m_numNodes; i++) {
			l = m_neighbour[i].getSize();
			for (int j = 0; j < l; j++) {
				neighbour = m_neighbour[i].getEntry(j);
				// Each undirected edge is stored at both ends. Taking it only from the endpoint
				// with the smaller or equal node index emits it once.
				if (i <= neighbour) {
					bpStart = this.m_nodeVertexInd.getEntry(i);
					bpStartType = this.m_nodeShift.getEntry(i);
					bpStartBasis = this.m_nodeBases.getEntry(i);
					bpEnd = this.m_nodeVertexInd.getEntry(neighbour);
					bpEndType = this.m_nodeShift.getEntry(neighbour);
					bpEndBasis = this.m_nodeBases.getEntry(neighbour);
					type = this.getEdgeType(i,j);
					basis = this.getEdgeBasis(i,j);
					vertices = this.getEdgeVertices(i,j);
					branchCuts[count] = new PgBranchCut(bpStart, bpStartType, bpStartBasis, bpEnd, bpEndType, bpEndBasis, vertices, type, basis);
					count++;
				}
			}
		}
		
		return branchCuts;
	}
	
	
	/**
	 * Returns a graph on element sets representing thie branch graph.
	 *  
	 * @return <code>PgGraphOnElementSet</code> a graph on element set representing this branch graph
	 */
	public PgGraphOnElementSet makeGraphOnElementSet() {
		PgGraphOnElementSet G = new PgGraphOnElementSet(m_geom, 0);
		G.setName("Branch Graph as GraphOnElementSet");

		int n, vn, vj;
		int vsSize;
		PiVector neighbours, vertices;

		for (n = 0; n < this.m_numNodes; n++) {
			vn = m_nodeVertexInd.getEntry(n);
			neighbours = getNeighbours(n);
			int size = neighbours.getSize();
			for (int j = 0; j < size; j++) {
				vj = m_nodeVertexInd.getEntry(neighbours.getEntry(j));
				// Vertex indices are compared here rather than node indices. Each edge is traced
				// from the endpoint with the larger vertex index.
				if (vj <= vn) {
					vertices = getEdgeVertices(n, j);
	
					vsSize = (vertices == null) ? 0 : vertices.getSize();
					// Consecutive vertices along the edge become graph edges. A path of n vertices
					// adds n-1 edges, and a path with fewer than two vertices adds none.
					for (int i = 0; i < vsSize - 1; i++) {
						G.addEdge(vertices.getEntry(i), vertices.getEntry(i + 1));
					}
				}
			}
		}
		return G;
	}

	public int getNumEdges() {
		return 0;
	}
	
	
	// ////////////////////////////////////////////////
	// Methods for Certain Functionality: ////
	// ////////////////////////////////////////////////
	/**
	 * Normalizes the branch graph structure. Reduces shift and basis
	 * of each node by their greatest common divisor and then brings
	 * all nodes to the common basis, which is the number of sheets.
	 */
	private void normalize() {
		int gcd;
		int nov = this.getNumNodes();
		int basis;
		int shift;
		int lcm = 1;
		
		// reduce the basis and shift values by greatest common divisor
		// at the same time, compute the lcm
		for (int i = 0; i < nov; i++) {
			basis = this.getNodeBasis(i);
			shift = this.getNodeShift(i);
			// Bases must be positive. If both shift and basis are 0, gcd is 0 and the division
			// throws. A zero shift reduces the basis to 1.
			gcd = gcd2(shift, basis);
			this.setNodeBasis(i, (basis / gcd));
			this.setNodeShift(i, (shift / gcd));
			lcm = PuMath.lcm(lcm, this.getNodeBasis(i));
		}
		// This is the only place the sheet count is set, so it stays 0 until complete() has run.
		this.m_numOfSheets = lcm;
		
		// Example: the nodes 2/4 and 1/3 reduce to 1/2 and 1/3, giving lcm 6. Shifts become
		// 1*6/2=3 and 1*6/3=2, and both bases become 6. nb divides lcm, so the division is exact.
		for (int i = 0; i < nov; i++) {
			int nb = this.getNodeBasis(i);
			if (nb != lcm)
				this.setNodeShift(i, (this.getNodeShift(i) * lcm / nb));
			this.setNodeBasis(i, lcm);
		}
	}
	
	/**
	 * Assigns types to all edges of an oriented branch graph.
	 * Based on associated covering.
	 */ 
	private void assignEdgeTypes() {
		int nov = this.getNumNodes();
		PiVector neighbors, elements;
		elements = PgVertexStar.getElementPerVertex(m_geom);
		int size;
		int type;
		for (int i = 0; i < nov; i++) {
			neighbors = this.m_neighbour[i];
			size = neighbors.getSize();
			for (int j = 0; j < size; j++) {
				type = getEdgeTypeFromCovering(i, j, m_cov, elements); 
				this.setEdgeType(i, j, type);
			}
		}
	}
	
	/**
	 * Returns the number of sheets of the surface
	 * represented by this branch graph.
	 * 
	 * @return number of sheets 
	 */
	public int getNumOfSheets() {
		return m_numOfSheets;
	}
	
	/**
	 * Computes the correct edge type for an oriented edge
	 * stretching from <code>node</code> to its neighbour
	 * with local index <code>locNB</code>. <br>
	 * 
	 * The return value is to be interpreted as follows: <br>
	 * type == 0:  sheet Index remains the same
	 * type == i (>0): jump forward i indexes
	 * type == i (<0): jump backward i indexes
	 * 
	 * 
	 * @param node node index
	 * @param locNB local neighbour index
	 * @param cov covering to read the matching from
	 * @param nbElements for each vertex an adjacent element, may be null
	 * @return edge type
	 */
	private int getEdgeTypeFromCovering(int node, int locNB, PgCovering cov, PiVector nbElements) {
		// The edge must hold at least two vertices, starting with the branch point's own vertex.
		PiVector vertices = m_edgeVertices[node][locNB];
		
		// only the first two vertices of the edge are used
		// to figure out the edge type
		int bp = vertices.getFirstEntry();
		int v = vertices.getEntry(1);
		PgElementSet geom = cov.getGeometry();
		int nbElement = (nbElements == null) ? -1 : nbElements.m_data[bp]; 
		 
		// construct vertex star 
		PgVertexStar vertexStar = new PgVertexStar();
		vertexStar.makeVertexStar(geom, bp, nbElement);
		PiVector link = vertexStar.getLink();
		int indOfV = link.getIndexOf(v);
		
		/**
		 * In order to figure out which index we end up, we need to figure out
		 * which elements are seen by '1 -> 2', where 1 is the branch point and 2 
		 * the neighbour. '1 -> 2' is seen by elements el1---el2.
		 */
		PiVector elements = vertexStar.getElement();
		int el = elements.getEntry(indOfV); // currently we hold onto el2
		/**
		 * find now preceding element el1 in the star, coming from el2 (right now el).
		 * The star is treated as closed here.
		 */
		int noe = vertexStar.getSize();
		// The star is closed cyclically. With indOfV 0 and noe 5, the preceding element is index
		// 4.
		int prevElInd = (indOfV + noe - 1) % noe;
		int prevElV = elements.getEntry(prevElInd);
		PiVector nbElementsOfEl = geom.getNeighbour(el);
		int locNBIndPrevEl = nbElementsOfEl.getIndexOf(prevElV);
		// The type is the covering's matching across the shared side of el and its preceding
		// element in the star.
		int matching = cov.getMatching(el, locNBIndPrevEl);
		return matching;
	}

	
	/**
	 * Returns the associated covering of a branch graph
	 * after the function <code>complete()</code> has
	 * been performed.
	 *  
	 * @return <code>PgCovering</code> associated covering
	 */
	public PgCovering getAssociatedCovering() {
		return m_cov;
	}
	
	
	/**
	 * Completes the branch graph, i.e. in this case, creates
	 * the covering associated with the branch graph and
	 * subsequentially assigns types to all its edges.
	 */
	public void complete() throws Exception {
	    // Brings all nodes to a common basis
		normalize();
		// normalize must run first, because the covering uses the normalized shifts and the sheet
		// count it sets.
		m_cov = PnCovering.makeCoveringFromBranchPoints2(m_geom, this.m_nodeVertexInd, this.m_nodeShift, getNumOfSheets(), makeGraphOnElementSet());
		if (m_cov==null)
			throw (new Exception("Branch graph not valid"));
		// Edge types are read from m_cov, so this step must follow a successful covering.
		assignEdgeTypes();
	}
	
	/**
	 * Builds a shortest cut graph through the branch points and walks
	 * from each leaf branch point along its path, removing the visited edges.
	 */
	public void makeDefaultCutGraph() {
		PgGraphOnElementSet tree = PnGraphOnElementSet.makeShortestCutGraph(m_geom, null, this.m_nodeVertexInd);
		
		// Indexed by vertex, so every node vertex index must be below the geometry's vertex count.
		boolean[] isBranchPoint = new boolean[m_geom.getNumVertices()];
		int numOfBranchPoints = m_nodeVertexInd.getSize();
		for (int i = 0; i < numOfBranchPoints; i++) 
			isBranchPoint[m_nodeVertexInd.getEntry(i)] = true;
	
		PuQueue QBranchPoints = new PuQueue(m_nodeVertexInd.m_data);
		int curBP, parent, current;
		int remaining = numOfBranchPoints;
		int deferred = 0;
		while (!QBranchPoints.isEmpty()) {
			curBP = QBranchPoints.extractFirst();
			// Only leaves of the cut tree start a walk. Other branch points go back to the end of
			// the queue, until all remaining ones have been passed over without a walk.
			if (tree.getValence(curBP) != 1) {
				deferred++;
				if (deferred >= remaining)
					break;
				QBranchPoints.enqueue(curBP);
				continue;
			}
			remaining--;
			deferred = 0;
			PiVector vertices = new PiVector();
			vertices.addEntry(curBP);
			current = curBP;
			parent = tree.getNeighbours(curBP).getEntry(0);
			while (true) {
				// The walk continues only through pass-through vertices of valence 2. It stops at
				// a junction, and after stepping onto another branch point.
				if (tree.getValence(parent) != 2)
					break;
				
				vertices.addEntry(parent);
				// Removing the walked edge lowers valences, so later leaf checks see the reduced
				// tree.
				tree.removeEdge(current, parent);
				current = parent;
				if (isBranchPoint[parent]) {
					break;
				}
				parent = tree.getNeighbours(current).getEntry(0);
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Helper methods //
	// //////////////////////////////////////////////////////////////////////////////
	public int gcd2(int a, int b) {
        int h;
        // This is Euclid's algorithm. The result is non-negative, e.g. gcd2(-4, 6) = 2 and gcd2(0,
        // 0) = 0.
        while (b != 0) {
                h = a % b;
                a = b;
                b = h;
        }
        return Math.abs(a);
    }
}
