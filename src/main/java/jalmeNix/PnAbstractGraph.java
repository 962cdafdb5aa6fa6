package jalmeNix;

import dev.vecmath.PiDynVector;

import java.util.Enumeration;
import java.util.Vector;

import jv.object.PsDebug;
import jv.vecmath.PbVector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.util.PuPriorityQueue;
import jvx.util.PuQueue;

/**
 *	This class is a collection of node methods
 *	working on canonical graphs. If it is not stated differently
 *	it works on polygonal graphs.
 *
 */
public class PnAbstractGraph {

	/** Code for a node not yet visited.	*/
	private static final int EMPTY = -2;
	/** Code for indicating a root.		*/
	private static final int ROOT  = -3;

	/**
	 * Remove stubs, i.e. edges leading to a node
	 * with only one edge. Single nodes (which are not connected to
	 * any other node) are not allowed as 'stubs' and are not removed.
	 * The removal is done recursively.
	 * 
	 * @param graph graph which is modified.
	 * @param keepNodes valid indices which are excluded from removal
	 * 			may be null.
	 */
	public static void removeStubs(PgAbstractGraph graph, PiVector keepNodes) {
		int numNodes = graph.getNumNodes();
		PbVector markedNodes = new PbVector(numNodes);
		if (keepNodes != null) {
			int numKept = keepNodes.getSize();
			for (int n = 0; n < numKept; n++) {
				// Entries of keepNodes must lie in 0..numNodes-1. Marked nodes never start a
				// removal and stop the recursion.
				markedNodes.m_data[keepNodes.m_data[n]] = true;
			}
		}
		
		for (int i=0; i<numNodes; i++) {
			if (! markedNodes.m_data[i]) {
				removeStub(graph, i, markedNodes);
			}
		}
	}

	/**
	 * Remove a stub recursively.
	 * @param graph graph which is modified.
	 * @param index index of stub node.
	 * @param markedNodes indices marked boolean array of positions.
	 */
	public static void removeStub(PgAbstractGraph graph, int index, PbVector markedNodes) {		
		PiVector neigh = graph.getNeighbours(index);
		// Only valence 1 nodes are stubs. Removing the edge may leave the neighbour with valence
		// 1, so the removal continues from there. Isolated nodes of valence 0 stay.
		if (neigh.getSize() == 1) {
			int next = neigh.getFirstEntry();
			graph.removeEdge(next, index);
			if (! markedNodes.m_data[next])
				removeStub(graph, next, markedNodes);
		}
	}

	/**
	 * Make successor array for indexing the nodes of polygonal chains.
	 * This method requires the graph to have a root entry.
	 */
	public static PiVector makeSuccessors(PgAbstractGraph graph) {
		if (graph == null  || graph.getRoots() == null) {
			PsDebug.warning("Need graph with roots.");
			return null;
		}
		
		// determine successors of nodes in breadth first order.
		int numNodes = graph.getNumNodes();
		PiVector successors = new PiVector(numNodes);
		// -1 marks the last visited node and nodes never reached from a root.
		successors.setConstant(-1);

		PuQueue queue = new PuQueue(numNodes);
		PiVector roots = graph.getRoots();
		int numRoots = roots.getSize();
		for (int i = 0; i < numRoots; i++)
			queue.enqueue(roots.m_data[i]);
		int last = -1;
		while (! queue.isEmpty()) {
			int n = queue.extractFirst();
			if (last != -1)
				successors.m_data[last] = n;
			last = n;
			PiVector children = graph.getChildren(n);
			int numChildren = children.getSize();
			for (int i = 0; i < numChildren; i++)
				queue.enqueue(children.m_data[i]);
		}
		return successors;
	}

	/**
	 * Invert the successor array into predecessor array.
	 */
	public static PiVector makePredecessor(PiVector successor) {
		int numNodes = successor.getSize();
		PiVector predecessor = new PiVector(numNodes);
		// Nodes that are no successor keep -1. Successor entries must be distinct, otherwise later
		// ones overwrite earlier ones.
		predecessor.setConstant(-1);
		for (int i = 0; i < numNodes; i++)
			if (successor.m_data[i] != -1)
				predecessor.m_data[successor.m_data[i]] = i;
		return predecessor;
	}

	/**
	  * Makes the minimal spanning tree.
	  * @param outTree resulting tree, e.g. subgraph of graph.
	  * @param domain graph on which the tree is computed.
	  * @param root start node.
	 */
	public static void makeMinimalSpanningTree(PgAbstractGraph outTree, PgAbstractGraph domain, int root) {
		// forceMaximalTree is true, so components not containing root get their own roots.
		makeMinimalSpanningTree(outTree, domain, new PiVector(new int[]{root}), true, null);
	}

	/**
	  * Makes the shortest path tree with respect given edge weights and the specified root.
	  * If root is negative, node 0 is used as root.
	  * @param outTree resulting tree, e.g. subgraph of graph.
	  * @param domain graph on which the tree is computed.
	  * @param root start node.
	  * @see makeShortestPathTree(PgAbstractGraph outTree, PgAbstractGraph domain, PiVector roots, boolean forceMaximalTree, PiVector successors, PdVector distances) 
	  */
	public static void makeShortestPathTree(PgAbstractGraph outTree, PgAbstractGraph domain, int root) {
		// new int[1] holds 0, so a negative root means node 0.
		if (root < 0)
			makeShortestPathTree(outTree, domain, new PiVector(new int[1]), true, null, null);
		else
			makeShortestPathTree(outTree, domain, new PiVector(new int[]{root}), true, null, null);
	}

	/**
	  * Makes the shortest path tree with respect given edge weights and the specified
	  * optional successors and distance arrays.
	  * @param outTree resulting tree, e.g. subgraph of graph.
	  * @param domain graph on which the tree is computed.
	  * @param roots optional vector of start nodes.
	  * @param forceMaximalTree set true to get a maximal tree (i.e. a tree covering all nodes).
	  * @param successors optional array filled with the successor of each node in order of processing.
	  * @param distances optional array of distances of given vertices from the specified root
	  * node.
	  */
	public static void makeShortestPathTree(PgAbstractGraph outTree,
											PgAbstractGraph domain,
											PiVector roots,
											boolean forceMaximalTree,
											PiVector successors,
											PdVector distances) {
		// Missing weights are created and stored in domain itself, so later calls see unit
		// weights.
		if (domain.getEdgeWeights() == null)
			makeCombinatoricEdgeWeights(domain);
		makeSubforest(outTree, domain, roots, forceMaximalTree, successors, distances, false);
	}

    /**
     * Make combinatoric Edge Weights, i.e. each edge has distance 1.
	 * The edge weights are stored in the graph.
	 * @param graph graph on which edges weights are defined.
     */
    public static void makeCombinatoricEdgeWeights(PgAbstractGraph graph) {
        graph.allocateEdgeWeights();
        PdVector ew[] = graph.getEdgeWeights();
		int num = ew.length;
        // Every edge gets weight 1, so path lengths become edge counts.
        for (int i = 0; i < num; i++)
			ew[i].setConstant(1.);
    }

	/**
	  * Makes the minimal spanning tree with respect given edge weights and the specified root.
	  * @param outTree resulting tree, e.g. subgraph of graph.
	  * @param domain graph on which the tree is computed.
	  * @param roots optional vector of start nodes.
	  * @param forceMaximalTree set true to get a maximal tree (i.e. a tree covering all nodes).
	  * @param successors optional array filled with the successor of each node in order of processing.
	  */
	public static void makeMinimalSpanningTree(PgAbstractGraph outTree,
											 PgAbstractGraph domain,
											 PiVector roots,
											 boolean forceMaximalTree,
											 PiVector successors) {
		if (domain.getEdgeWeights() == null)
			makeCombinatoricEdgeWeights(domain);
		makeSubforest(outTree, domain, roots, forceMaximalTree, successors, null, true);
	}

	/**
 	 * Make a spanning forest, with respect to the edge weights of a given graph.
	 * If the graph has a single component, a tree is generated, otherwise an array of trees.
 	 * @param outTree resulting subtree of input graph, i.e. forest or tree.
 	 * @param domain input graph.
	 * @param roots optional vector of start nodes.
	 * @param makeMinimalSpanningTree if true the result is the minimal spanning tree (Prim),
	 * 		 otherwise the shortest path tree of the Dijkstra method (i.e. with respect
	 * 		 to the distances along the path to the root node).
 	 * @param distances optional array of distances of given vertices from the specified root
	 * 		  node.
	 */
	private static void makeSubforest(PgAbstractGraph outTree,
									PgAbstractGraph domain,
									PiVector roots,
									boolean forceMaximalTree,
									PiVector successors,
									PdVector distances,
									boolean makeMinimalSpanningTree) {
		if (outTree == null) {
			PsDebug.message("Missing tree.");
			return;
		}
		int providedRoots = (roots == null ? 0 : roots.getSize());
		// With no roots and no forced maximal tree, outTree is left untouched.
		if (providedRoots == 0 && ! forceMaximalTree)
			return;

		int numNodes = domain.getNumNodes();

		PiDynVector newRoot	= new PiDynVector();

		if (successors != null) {
			successors.setSize(numNodes);
			successors.setConstant(-1);
		}

		PuPriorityQueue queue = new PuPriorityQueue(numNodes);

		if (providedRoots != 0)
			for (int i = 0; i < providedRoots; i++) {
				int root = roots.getEntry(i);
				queue.enqueue(root, 0.);
				newRoot.appendEntry(root);
			}
		else {
			// Without roots the growth starts at node 0.
			queue.enqueue(0, 0.);
			newRoot.appendEntry(0);
		}
		// While a node waits in the queue, entry 0 of its list is its tentative parent. Roots have
		// an empty list. After extraction a non-root list reads parent, then children.
		PiVector newNeighbours[] = PiVector.realloc(null, numNodes, 0);
		PdVector edgeWeights[]	 = domain.getEdgeWeights();

		PdVector dijkstraDistance	= distances;
		if (! makeMinimalSpanningTree) {
			if (distances == null)
				dijkstraDistance = new PdVector(numNodes);
			else {
				dijkstraDistance.setSize(numNodes);
				dijkstraDistance.setConstant(0.);
			}
		}
		
		int lastElement = -1;
		int nextRoot	= 0;
		PbVector handled   = new PbVector(numNodes);
		while (! queue.isEmpty()) {
			while(! queue.isEmpty()) {
				// select node of tree that is closest to actual tree growth
				// e.g. Dijkstra.
				int node = queue.extractMin();
				handled.m_data[node] = true;

				// set predecessor
				if (newNeighbours[node].getSize() == 1) {
					int parent = newNeighbours[node].m_data[0];
					newNeighbours[parent].addEntry(node);
				}
				if (successors != null && lastElement >= 0)
					successors.m_data[lastElement] = node;
				// successors links each node to the next one extracted.
				lastElement = node;

				// adjust neigbours of the tree node.
				PiVector neighbour = domain.getNeighbours(node);
				int numNeighbours = neighbour.getSize();
				for (int i = 0; i < numNeighbours; i++) {
					int child = neighbour.m_data[i];
					// only consider existing nodes not already entered.
					if (child >= 0 && (! handled.m_data[child])) {
						double key = 0.;
						// Edge weights are indexed parallel to the neighbour list of node.
						if (edgeWeights != null) {
							key = edgeWeights[node].m_data[i];
							// Prim keys by edge weight alone. Dijkstra adds the distance of node,
							// e.g. 2.5 + 1 = 3.5.
							if (! makeMinimalSpanningTree)
								key+= dijkstraDistance.m_data[node];
						}
						boolean enqueued = queue.enqueueOrDecrease(child, key);
						if (enqueued) {
							if (! makeMinimalSpanningTree)
								dijkstraDistance.m_data[child] = key;
							if (newNeighbours[child].getSize() == 0)
								newNeighbours[child].setSize(1);												
							newNeighbours[child].setEntry(0, node);
						}
					}
				}
			}
			// When a component is exhausted, the lowest unhandled index becomes a new root at
			// distance 0. nextRoot only grows, so the scan is linear overall.
			if (forceMaximalTree) {
				while (nextRoot < numNodes) {
					if (! handled.m_data[nextRoot])
						break;
					nextRoot++;
				}
				if (nextRoot < numNodes) {
					queue.enqueue(nextRoot, 0.);
					if (! makeMinimalSpanningTree)
						dijkstraDistance.m_data[nextRoot] = 0.;
					newRoot.appendEntry(nextRoot);
				}
			}
		}
		outTree.setName("Tree on "+domain.getName());
		outTree.setNumNodes(numNodes);
		// The roots are the given ones followed by one per additional component.
		outTree.setEdges(newNeighbours, newRoot.toPiVector());
	}

	/** Make subtree and fit root array.
	  * @param outTree resulting tree, e.g. subgraph of graph.
	  * @param domain graph on which the tree is computed.
	  * @param roots indicating nodes to be checked for. The roots are given from back to front
	  * 		as inverted position.
	  */
	public static void makeSubtree(PgAbstractGraph outTree, PgAbstractGraph domain, PiVector roots) {
		if (outTree == null) {
			PsDebug.message("Missing tree.");
			return;
		}

		int numNodes = domain.getNumNodes();

		PiVector newRoot = new PiVector(0);

		PuQueue queue = new PuQueue(numNodes);
		int providedRoots = (roots == null ? 0 : roots.getSize());
		if (providedRoots == 0) {
			queue.enqueue(0);
			newRoot.addEntry(0);
		} else {
			queue.enqueue(roots.getFirstEntry());
			newRoot.addEntry(roots.getFirstEntry());
		}

		PiVector newNeighbours[] = PiVector.realloc(null, numNodes, 0);
		while (! queue.isEmpty()) {
			while(! queue.isEmpty()) {
				int node = queue.extractFirst();
				PiVector neighbour = domain.getNeighbours(node);
				for (int i = 0; i < neighbour.getSize(); i++) {
					int child = neighbour.m_data[i];
					// only consider existing nodes not already entered.
					if (child >= 0 && newNeighbours[child].getSize() == 0) {
						queue.enqueue(child);
						newNeighbours[child].addEntry(node);
						newNeighbours[node].addEntry(child);
					}
				}
			}
			// get next candidate root node.
			while (providedRoots > 0
				   && (roots.getEntry(providedRoots-1) < 0
				   		|| roots.getEntry(providedRoots-1) >= numNodes
						|| newNeighbours[roots.getEntry(providedRoots-1)].getSize() > 0
						|| newRoot.getIndexOf(roots.getEntry(providedRoots-1)) >= 0))
				providedRoots--;
			// Remaining roots are taken from the back. Entries that are out of range, already
			// reached or already roots are dropped, which also keeps isolated roots from being
			// added twice.
			if (providedRoots > 0) {
				int root = roots.getEntry(providedRoots-1);
				queue.enqueue(root);
				newRoot.addEntry(root);
			}
		}
		outTree.setName("Tree on "+domain.getName());
		outTree.setNumNodes(numNodes);
		outTree.setEdges(newNeighbours, newRoot);
	}

	/** Split given graph into a set of paths between terminals.
	  * @param graph graph which is split.
	  * @param terminals optional flags of nodes at which paths end.
	  * @return array of paths, or null if the graph is not symmetric.
	  */
	public static PiVector[] splitToPolygons(PgAbstractGraph graph, PbVector terminals) {
		PiVector[] neighbours = graph.m_neighbour;
		int numNodes = graph.getNumNodes();

		Vector polygons = new Vector();

		PbVector[]		handled;
		handled = new PbVector[numNodes];
		for (int n = 0; n < numNodes; n++)
			handled[n] = new PbVector(neighbours[n].getSize());
		for (int n = 0; n < numNodes; n++) {
			int numOutgoingPolygons = neighbours[n].getSize();
			if (numOutgoingPolygons == 0)
				continue;
			// process also terminals of valence 2 correctly.
			if ( ! (terminals != null && terminals.m_data[n]) 
				 && numOutgoingPolygons == 2)
				continue;
			for (int i = 0; i < numOutgoingPolygons; i++) {
				if (handled[n].m_data[i])
					continue;
				PiDynVector poly = new PiDynVector();
				int actNode = n;
				int locNeighbour = i;
				int nextNode = neighbours[n].m_data[i];
				poly.appendEntry(actNode);
				poly.appendEntry(nextNode);
				while (neighbours[nextNode].getSize() == 2
					   && (terminals==null || ! terminals.m_data[nextNode])) {
					// Continue through the entry that does not lead back to actNode.
					locNeighbour = (neighbours[nextNode].m_data[0] == actNode ? 1 : 0);
					actNode = nextNode;
					nextNode = neighbours[nextNode].m_data[locNeighbour];
					poly.appendEntry(nextNode);
				}
				handled[n].m_data[i] = true;
				int j = neighbours[nextNode].getIndexOf(actNode);
				if (j < 0) {
					PsDebug.warning("Graph is not symmetric");
					return null;
				}
				// Marking the edge at the far end keeps the same path from being walked again in
				// reverse.
				handled[nextNode].m_data[j] = true;
				polygons.addElement(poly.toPiVector());
			}
		}

		int numPolies = polygons.size();
		PiVector out[] = new PiVector[numPolies];
		Enumeration enm = polygons.elements();
		for (int p = 0; p < numPolies; p++)
			out[p] = (PiVector) enm.nextElement();
		return out;
	}

	/**
	  * Makes an approximation of the Steiner tree with respect given edge weights,
	  * a set of terminals and a specified root.
	  * @param outTree resulting tree, e.g. subgraph of graph.
	  * @param domain graph on which the tree is computed.
	  * @param terminals vector containing indices of the terminal nodes
	  * @param root start node.
	  */
	public static void makeSteinerTreeDNH(PgAbstractGraph outTree,
										PgAbstractGraph domain,
										PiVector terminals,
										int root
										) {

		int numTerminals = terminals.getSize();
		int numNodes = domain.getNumNodes();

        // Compute distance graph.
		PgAbstractGraph distanceGraph = new PgAbstractGraph();
		// Node t of the distance graph stands for terminals.m_data[t].
		distanceGraph.setNumNodes(numTerminals);
		makeCompleteGraph(distanceGraph);
		PdVector distances = new PdVector(numNodes);
        PgAbstractGraph[]  shortestPaths= new PgAbstractGraph[numTerminals];
        // A complete graph gives every node numTerminals-1 neighbours, one weight each.
        PdVector[] edgeWeights  		= PdVector.realloc(null, numTerminals, numTerminals-1);
		for (int t = 0; t < numTerminals; t++) {
			shortestPaths[t] = new PgAbstractGraph();
			// distances is reset and refilled for each terminal and then holds distances from
			// terminal t. Only the component of t is reached.
			makeShortestPathTree(shortestPaths[t], domain, new PiVector(new int[]{terminals.m_data[t]}), false, null, distances);
			PiVector neighbours = distanceGraph.getNeighbours(t);
			int numNeighbours = neighbours.getSize();
			for (int i = 0; i < numNeighbours; i++) {
				int t2 = neighbours.m_data[i];
				edgeWeights[t].m_data[i] = distances.m_data[terminals.m_data[t2]];
			}
		}
		distanceGraph.setEdgeWeights(edgeWeights);
		PgAbstractGraph minDistanceTree = new PgAbstractGraph();
        // Node 0 here is the first terminal, not domain node 0.
        makeMinimalSpanningTree(minDistanceTree, distanceGraph, 0);
		PgAbstractGraph outGraph = new PgAbstractGraph();
		outGraph.setNumNodes(numNodes);
		for (int t = 0; t < numTerminals; t++) {
			PiVector neighbours = minDistanceTree.getNeighbours(t);
			int dim = neighbours.getSize();
			for (int i = 0; i < dim; i++) {
				int nt = neighbours.m_data[i];
				// nt < t expands each tree edge once, using the shortest path tree rooted at
				// terminal t.
				if (nt < t) {
					PiVector pathToRoot = pathToRoot(shortestPaths[t], terminals.m_data[nt]);
					int len = pathToRoot.getSize();
					for (int j = 0; j < len- 1; j++)
						outGraph.addEdge(pathToRoot.m_data[j], pathToRoot.m_data[j+1]);
				}
			}
		}
		// The union of paths may contain cycles, and the spanning tree removes them. root indexes
		// domain nodes. Nodes on no path become separate single-node roots.
		makeMinimalSpanningTree(outTree, outGraph, root);

	}


	/**
	 * Make the graph to be complete, i.e. each node is connected to all other nodes.
	 * @param graph graph on which the complete graph is to be computed.
	 */
	public static void makeCompleteGraph(PgAbstractGraph graph) {
		int numNodes = graph.getNumNodes();
		// Adds n(n-1)/2 edges, e.g. 4 nodes give 6.
		for (int i = 0; i < numNodes; i++)
			for (int j = i+1; j < numNodes; j++)
				graph.addEdge(i, j);
	}

	/**
	 * Compute the shortest path on a tree to its root.
	 * @param tree valid tree.
	 * @param node valid index of tree.
	 * @return path as an array of node indices.
	 */
	public static PiVector pathToRoot(PgAbstractGraph tree, int node) {
		if (tree == null || ! tree.isTree()) {
			PsDebug.warning("Missing tree or graph is not a tree.");
			return null;
		}
		PiDynVector path = new PiDynVector();
		// The path starts at node and ends at the root, whose parent is negative.
		while (tree.getParent(node) >= 0) {
			path.appendEntry(node);
			node = tree.getParent(node);
		}
		path.appendEntry(node);
		return  path.toPiVector();
	}

	/**
	 * Compute the path from a node to its root using an array of parent indices.
	 */
	public static PiVector pathToRoot(PiVector parent, int node) {
		PiVector path = new PiVector();
		// Stops at the first negative entry, so EMPTY and ROOT both end a path.
		while (parent.getEntry(node) >= 0) {
			path.addEntry(node);
			node = parent.getEntry(node);
		}
		path.addEntry(node);
		return  path;
	}


	/**
	 * Determine whether two nodes are in the same component.
	 * This requires the graph to be a tree and is quite slow.
	 */
	public static boolean isSameComponent(PgAbstractGraph graph, int index1, int index2) {
		if (! graph.isTree()) {
			PsDebug.warning("isSameComponent works for trees only.");
			return false;
		}
		// Both nodes are in one component exactly when their paths end at the same root. Each call
		// walks both paths.
		if (pathToRoot(graph, index1).getLastEntry() ==
			pathToRoot(graph, index2).getLastEntry())
			return true;
		return false;
	}

	/**
	 * Compute loops of the graph from a breadth first spanning tree, each edge
	 * not in the tree closes one loop. Returns null if the graph is a tree.
	 */
	public static PiVector[] makeLoops(PgAbstractGraph graph, int root, boolean bFindMoreRoots) {
		if (graph.isTree())
			return null;
		int numNodes = graph.getNumNodes();

		// An out of range root starts at node 0 and turns on path simplification.
		boolean bSimplify = (root < 0 || root >= numNodes);
		if (bSimplify)
			root = 0;

		PiVector	loopLeaves = new PiVector();	
		int  numLoops= 0;
		PiVector 	parent    = new PiVector(numNodes);		
		PuQueue 	queue      = new PuQueue(numNodes);		

		// initialize queue.
		queue.enqueue(root);
		parent.setConstant(EMPTY);
		parent.setEntry(root, ROOT);

		while (queue.getNumEntries() > 0) {
			while (queue.getNumEntries() > 0) {
				int node = queue.extractFirst();
				PiVector neigh = graph.getNeighbours(node);
				for (int i = 0; i< neigh.getSize(); i++) {
					int child = neigh.getEntry(i);
					if (parent.getEntry(child) == EMPTY) {
						parent.setEntry(child, node);
						queue.enqueue(child);
					} else if (node > child && parent.getEntry(node) != child) {
						if (2*numLoops >= loopLeaves.getSize())
							loopLeaves.setSize(loopLeaves.getSize() * 2 + 10);
						loopLeaves.setEntry(2*numLoops, node);
						loopLeaves.setEntry(2*numLoops+1, child);
						numLoops++;
					}
				}
			}
			// Without bFindMoreRoots only the component of root is searched.
			if (bFindMoreRoots) {
				while (root < numNodes && parent.getEntry(root) != EMPTY)
					root++;
				if (root < numNodes) {
					parent.setEntry(root, ROOT);
					queue.enqueue(root);
				}
			}
		}
		PiVector[] cycles = new PiVector[numLoops];
		for (int i = 0; i < numLoops; i++) {
			int node = loopLeaves.getEntry(2*i);
			int node2= loopLeaves.getEntry(2*i+1);
			PiVector nodeToRoot  = pathToRoot(parent, node);
			PiVector node2ToRoot = pathToRoot(parent, node2);
			node2ToRoot.invert();
			node2ToRoot.addEntry(node);
			nodeToRoot.invert();
			// Without simplification the cycle runs root to node, then node2 back to root, e.g.
			// paths 0,1,3 and 0,2 give 0,1,3,2,0.
			PiVector cycle = mergePaths(nodeToRoot, node2ToRoot, bSimplify);
			cycles[i] = cycle;
		}
		return cycles;
	}

	/** Merge two paths into one path, appending the second path in reverse order.
	 *	   If simplifyPath is set, the entries which match in both paths, compared
	 *	   from the second last entry backwards, are removed.
	 */
	private static PiVector mergePaths(PiVector forward, PiVector backward, boolean simplifyPath) {
		int forwLength = forward.getSize();
		int backLength = backward.getSize();
		int same = 0;
		if (simplifyPath) {
			while (forwLength-2-same >= 0
				&& backLength-2-same >= 0
				&& forward.m_data[forwLength-2-same] == backward.m_data[backLength-2-same])
				same++;
		}
		// Both paths share one joining entry, and the 2*same matching entries are dropped.
		PiVector path = new PiVector(forward.getSize()+backward.getSize()-1-2*same);
		if (forwLength - same > 0)
			System.arraycopy(forward.m_data, 0, path.m_data, 0, forwLength-same);
		for (int j = same; j < backLength-1; j++) {
			path.m_data[forwLength-same+j-same] = backward.m_data[backLength-j-2];
		}
		return path;
	}

	/**
	 * Make shortest path between two graph nodes.
	 * @return shortest path as array of nodes, or null if end is not reached.
	 */
	public static PiVector makeShortestPath(PgAbstractGraph graph, int start, int end) {
		int num = graph.getNumNodes();
		PuPriorityQueue queue = new PuPriorityQueue(num);
		queue.enqueue(start, 0.);
		PdVector[] edgeWeights = graph.getEdgeWeights();
		PiVector parents = new PiVector(num);
		// parents encodes 0 as not reached, 1 as start and k+2 as parent k, e.g. parent 5 is
		// stored as 7.
		parents.m_data[start] = 1;
		PbVector handled = new PbVector(num);
		
		while (! queue.isEmpty()) {
			double value = queue.getKeyOfMin();
			int node	 = queue.extractMin();
			handled.m_data[node] = true;
			// Returns as soon as end is extracted, i.e. its distance is final. If start equals
			// end the result is null.
			if (node == end && node != start) {
				int k = node;
				// determine length of path.
				int count = 0;
				while (parents.m_data[k] >= 2) {
					k = parents.m_data[k]-2;
					count++;
				}
				// count held the edges, and nodes are one more.
				count++;
				PiVector path = new PiVector(count);
				k = node;
				while (parents.m_data[k] >= 2) {
					path.m_data[--count] = k;
					k = parents.m_data[k]-2;
				}
				path.m_data[--count] = k;
				return path; 
			}
			PiVector neighb = graph.getNeighbours(node);
			int numNeighb = neighb.getSize();
			for (int i = 0; i < numNeighb; i++) {
				int n = neighb.m_data[i];
				// The parent of a node is replaced whenever a shorter route to it is found.
				if (! handled.m_data[n]) {
					if (queue.enqueueOrDecrease(n, value+(edgeWeights==null ? 1. : edgeWeights[node].m_data[i])))
						parents.m_data[n] = node+2;
				}
			}	
		}
		return null;
	}

	
}
