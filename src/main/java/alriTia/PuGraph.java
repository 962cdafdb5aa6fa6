package alriTia;

import java.util.Iterator;
import java.util.Vector;

import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.vecmath.PiVector;

/**
 * A Class representing the structure of a graph. Consists of a set of objects
 * of the type PuNode and a set of edges saved as PiVectors between nodes a and
 * b iff the PiVector contains these numbers as indices of the nodes, which get
 * returned by addNode().
 * 
 */

public class PuGraph {

	/*
	 * The initial length of the array of nodes.
	 */
	private static int INITIAL_LENGTH = 10;

	/*
	 * The nodes of a graph, which can be labeled. Nodes contain no information
	 * about their edges.
	 */
	private PuNode[] nodes;

	/*
	 * All the edges of the graph. Each edge is saved as PiVector, which
	 * always has to be of length two. The numbers contained in the vectors are
	 * indices of the nodes.
	 */
	private Vector<PiVector> edges;

	/*
	 * The corresponding drawing.
	 */
	private PgGraphDrawing m_drawing;

	/*
	 * The index the next added node gets.
	 */
	private int nextFreeNode = 0;

	/**
	 * Constructs an empty PuGraph with empty array of Nodes and an empty Vector
	 * of edges.
	 */
	public PuGraph() {
		// Starts with 10 slots; addNode() doubles the array when it is full.
		nodes = new PuNode[INITIAL_LENGTH];
		edges = new Vector<PiVector>();
	}

	/**
	 * Loading a graph is not implemented; always returns null.
	 * 
	 * @param URL
	 *            : The URL of the graph file.
	 */
	public static PuGraph loadGraph(String URL) {
		return null;
	}

	/**
	 * Returns an Iterator over the set of edges. The edges are saved as elements
	 * of PiVector, with a length of 2.
	 * 
	 * @return an iterator of type Iterator<PiVector>
	 */
	public Iterator<PiVector> getEdgeIterator() {
		return edges.iterator();
	}

	/**
	 * Returns an Iterator over the nodes of the graph. Skips null entries
	 * when jumping to next iteration value.
	 * @return an iterator of type Iterator<PuNode>
	 */
	public Iterator<PuNode> getNodeIterator() {
		// hasNext() only looks ahead and does not advance. next() returns null instead of throwing
		// when no node is left.
		return new Iterator<PuNode>() {
			private int currentIndex = -1;

			@Override
			public boolean hasNext() {

				for (int i = currentIndex + 1; i < PuGraph.this.nodes.length; i++)

					if (PuGraph.this.nodes[i] != null) {
						return true;
					}

				return false;
			}

			private void jumpToNextValid() {
				currentIndex++;
				while (currentIndex < PuGraph.this.nodes.length && PuGraph.this.nodes[currentIndex] == null)
					currentIndex++;
			}

			@Override
			public PuNode next() {
				jumpToNextValid();
				// currentIndex equals nodes.length only once every remaining slot has been skipped
				// as null.
				if (currentIndex == PuGraph.this.nodes.length)
					return null;

				PuNode n = PuGraph.this.nodes[currentIndex];
				return n;
			}

			@Override
			public void remove() {
				// Does nothing before the first next() or after the end. It only clears the array
				// slot, so edges naming this index stay in edges, unlike removeNode().
				if (currentIndex < 0 || currentIndex >= PuGraph.this.nodes.length)
					return;

				PuGraph.this.nodes[currentIndex] = null;
			}

		};
	}

	/**
	 * Returns the graph drawing corresponding to this graph, which is saved at
	 * the variable m_drawing. If a drawing was already computed, because this
	 * method got called before, this drawing gets returned.
	 * 
	 * @return the GraphDrawing corresponding to this graph.
	 */
	public PgGraphDrawing getDrawing() {
		// Built once on first call and cached. The four-argument getDrawing() replaces the cached
		// drawing.
		if (m_drawing == null)
			m_drawing = new PgGraphDrawing(this);
		return m_drawing;
	}

	/**
	 * Creates a new graph drawing corresponding to this graph, saves it at
	 * the variable m_drawing and returns it.
	 * 
	 * @param dim
	 *            : The dimension of vertices to be drawn.
	 * @param ambientSpace
	 *            : The ambientSpace of the drawn graph.
	 * @param ambientProjection
	 *            : The ambientProjection of the drawn graph to be displayed.
	 * @return the GraphDrawing corresponding to this graph.
	 */
	public PgGeometryIf getDrawing(int dim, int ambientSpace, int ambientProjection) {
		m_drawing = new PgGraphDrawing(this, dim, ambientSpace, ambientProjection);
		return m_drawing;
	}

	public PuNode[] getNodes() {
		return nodes;
	}

	/**
	 * Inserts a new edge between a and b in this graph, unless a equals b, one
	 * of the nodes does not exist or the edge already exists.
	 * @param a : index of the first node
	 * @param b : index of the second node
	 * @return True, if the edge has been constructed, false else.
	 */
	public boolean addEdge(int a, int b) {
		if (a == b) {
			PsDebug.warning("No loops alowed!");
			return false;
		}
		// Indices must be non-negative here. The PuNode overload filters out -1 before calling
		// this.
		if (a >= nodes.length || b >= nodes.length || nodes[a] == null || nodes[b] == null) {
			return false;
		}
		// Edges are undirected, so (b, a) also counts as a duplicate of (a, b).
		if (hasEdge(a, b))
			return false;
		edges.add(new PiVector(a, b));
		return true;
	}

	/**
	 * Inserts a new edge between a and b in this graph, unless a equals b, one
	 * of the nodes is not part of this graph or the edge already exists.
	 * @param a : the first node
	 * @param b : the second node
	 * @return True, if the edge has been constructed, false else.
	 */
	public boolean addEdge(PuNode a, PuNode b) {
		int indA = getIndex(a);
		int indB = getIndex(b);
		if (indA < 0 || indB < 0)
			return false;
		return addEdge(indA, indB);
	}

	/**
	 * Takes a PuNode and returns the index the node was given in this graph. Returns
	 * -1 if the node isn't part of this graph. 
	 * @param n : the node.
	 * @return The index of the PuNode in the array of nodes, -1 if not found.
	 */
	public int getIndex(PuNode n) {
		// Compares by identity, not equals(). A node added twice is found at its first index.
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == n)
				return i;
		}
		return -1;
	}

	/**
	 * Returns true, if the edge exists between the nodes a and b.
	 * @param a : the first node
	 * @param b : the second node
	 * @return True, if edge exists, false else.
	 */
	public boolean hasEdge(PuNode a, PuNode b) {
		// An unknown node yields -1, which matches no stored edge because stored indices are all
		// non-negative, so the result is false.
		return hasEdge(getIndex(a), getIndex(b));
	}

	/**
	 * Returns true, if the edge exists between the nodes a and b.
	 * @param a : index of the first node
	 * @param b : index of the second node
	 * @return True, if edge exists, false else.
	 */
	public boolean hasEdge(int a, int b) {
		if (getEdge(a, b) != null)
			return true;
		return false;
	}

	/**
	 * Removes the edge between a and b. Returns true, if this edge was found in
	 * the vector edges, false else.
	 * @param a : The first node.
	 * @param b : The second node.
	 * @return True, if edge existed, false else.
	 */
	public boolean removeEdge(PuNode a, PuNode b) {
		return removeEdge(getIndex(a), getIndex(b));
	}

	/**
	 * Removes the edge between a and b. Returns true, if this edge was found in
	 * the vector edges, false else.
	 * @param a : The index of the first node.
	 * @param b : The index of the second node.
	 * @return True, if edge existed, false else.
	 */
	public boolean removeEdge(int a, int b) {
		PiVector e;
		if ((e = getEdge(a, b)) == null)
			return false;
		edges.remove(e);
		return true;
	}

	/**
	 * Returns the PiVector with dimension 2 and entries representing the given
	 * edge, if found. Returns null, if edge not found in the set of edges.
	 * 
	 * @param a : index of the first node of the edge.
	 * @param b : index of second node of the edge.
	 * @return The PiVector containing the indexes of the two nodes, if
	 *         found, else null.
	 */
	private PiVector getEdge(int a, int b) {
		Iterator<PiVector> it = edges.iterator();
		PiVector e;
		while (it.hasNext()) {
			e = it.next();
			// Either orientation of the pair matches.
			if ((e.getEntry(0) == a && e.getEntry(1) == b) || (e.getEntry(1) == a && e.getEntry(0) == b)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Returns all the neighboring nodes a given node with the index n has in a
	 * vector.
	 * 
	 * @param n
	 *            : The index of this node, which neighbours we want to find.
	 * @return The neighbouring nodes as a Vector of PuNode.
	 */
	public Vector<PuNode> getNeighbours(int n) {
		Vector<PuNode> neighbours = new Vector<PuNode>();
		Iterator<PiVector> it = edges.iterator();
		PiVector e;
		while (it.hasNext()) {
			e = it.next();
			if (e.getEntry(0) == n)
				neighbours.add(getNode(e.getEntry(1)));
			else if (e.getEntry(1) == n)
				neighbours.add(getNode(e.getEntry(0)));
		}
		return neighbours;
	}

	/**
	 * Removes the node given as a parameter from the graph and all the edges
	 * concerning this node.
	 * 
	 * @param n : the chosen node
	 * @return True, if node was successfully removed, false else.
	 */
	public boolean removeNode(PuNode n) {
		return removeNode(getIndex(n));
	}

	/**
	 * Removes the node given as a parameter from the graph and all the edges
	 * concerning this node.
	 * 
	 * @param n : the index of the chosen node
	 * @return True, if node was successfully removed, false else. 
	 */
	public boolean removeNode(int n) {
		// Indices at or above nextFreeNode were never handed out.
		if (n < 0 || n >= nextFreeNode || nodes[n] == null)
			return false;
		// The slot is cleared but its index is not reused, so the indices of all other nodes stay
		// valid.
		nodes[n] = null;

		// remove connected edges:
		Iterator<PiVector> it = edges.iterator();
		PiVector e;
		while (it.hasNext()) {
			e = it.next();
			if (e.getEntry(0) == n || e.getEntry(1) == n) {
				// Removing through the iterator avoids a ConcurrentModificationException on edges.
				it.remove();
			}
		}
		return true;
	}

	/**
	 * Returns the node with index n, if n lies between 0 and the number of
	 * nodes added so far.
	 * @param n : The index of the node.
	 * @return The node, null, if node not found.
	 */
	public PuNode getNode(int n) {
		// Slots at or beyond nextFreeNode return null even when the array is longer.
		if (n < 0 || n >= nextFreeNode)
			return null;
		return nodes[n];
	}

	/**
	 * Returns the index of the saved node in nodes. If the array has reached a full
	 * state but a new node is added, it gets extended.
	 * @param n : the node
	 * @return the given index
	 */
	public int addNode(PuNode n) {
		// Grows by doubling. For example, adding the 11th node (nextFreeNode 10) turns 10 slots
		// into 20 and copies the old ones.
		if (nodes.length <= nextFreeNode) {
			PuNode[] newNodes = new PuNode[nodes.length * 2];
			for (int i = 0; i < nodes.length; i++)
				newNodes[i] = nodes[i];
			nodes = newNodes;
		}
		// Indices are handed out in increasing order and are never reused, not even after
		// removeNode().
		int index = nextFreeNode;
		nodes[index] = n;
		nextFreeNode++;
		return index;

	}

}
