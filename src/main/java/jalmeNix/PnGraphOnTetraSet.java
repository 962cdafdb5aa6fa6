package jalmeNix;

import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.object.PsDebug;
import jv.vecmath.PiVector;

import jvx.util.PuPriorityQueue;

/** 
 * The class PnGraphOnTetraSet (combinatorial graph operations on a PgTetraSet) is a container 
 * for operations computing trees and dual element sets of PgGraphOnTetraSet.
 */
public class PnGraphOnTetraSet {

/** 
 * Create shortest path tree from a source node such that all other nodes are as close 
 * as possible to the source node in the sense of the shortest distance on the graph.<br> 
 * The node with index 0 is used as root of the tree.
 *
 * @param outTree graph where result is stored in
 */
	public static void makeShortestPathTree(PgGraphOnTetraSet outTree) {
		makeShortestPathTree(outTree, new PiVector(1), true);
	}

/** 
 * @param outTree         output spanning tree
 * @param roots           array of source nodes from which the tree is computed
 * @param forceMaximalTree force the result to be a maximal tree
 */
	public static void makeShortestPathTree(PgGraphOnTetraSet outTree, PiVector roots, boolean forceMaximalTree) {
		// Only tetra based graphs (basedOn == 1) are supported.
		if (outTree.getBasedOn() != 1) {
			PsDebug.warning("Only tetra based trees supported.");
			return;
		}
		outTree.setName("Spanning Tree");
		// Get input info.
		PgTetraSet domain = (PgTetraSet)outTree.getGeometry();
		int numT = outTree.getNumNodes();
		// The new neighbour lists start empty and are filled only with tree edges.
		PiVector[] newNeighbours = PiVector.realloc(null, numT, 0);
		// A copy is made so that roots added below do not change the caller's vector.
		PiVector newRoot = PiVector.copyNew(roots);
		// Declare lists.
		boolean[] visited = new boolean[numT];
		int[] parent = new int[numT];
		PuPriorityQueue queue = new PuPriorityQueue(numT);
		// Insert roots.
		for (int i = 0; i < roots.getSize(); i++) {
			queue.enqueue(roots.m_data[i], 0);
			// A parent of -1 marks a root, which gets no parent edge.
			parent[roots.m_data[i]] = -1;
		}
		boolean ok = false;
		// Repeat the process until forest is complete tree if required.
		while (!ok) {
			// Loop over minimum dist nodes and extract until priority queue empty.
			while (!queue.isEmpty()) {
				// Extract minimum dist node.
				double key = queue.getKeyOfMin();
				int t = queue.extractMin();
				visited[t] = true;
				// Store neighbours based on parent relation.
				if (parent[t] >= 0) {
					// The tree edge is stored in both directions once the node's final distance is
					// known.
					newNeighbours[t].addEntry(parent[t]);
					newNeighbours[parent[t]].addEntry(t);
				}
				// Relax neighbours of the min dist vertex.
				PiVector neighb = outTree.m_tetraSetNeighbours[t];
				int numNeighb = (neighb == null) ? 0 : neighb.getSize();
				for (int i = 0; i < numNeighb; i++) {
					int nt = neighb.m_data[i];
					if (nt >= 0  &&  !visited[nt]
					  && queue.enqueueOrDecrease(nt, key + 1.0))
						parent[nt] = t;		// Keep track of parent.
				}
			}
		
			// If maximal tree required check for unvisited nodes.
			ok = true;
			if (forceMaximalTree) {
				for (int i = 0; i < numT; i++) {
					if (!visited[i]) {
						// The first unreached node becomes a new root, and the search repeats once
						// per disconnected part. Without forceMaximalTree, unreached nodes stay
						// isolated.
						queue.enqueue(i, 0.0);
						newRoot.addEntry(i);
						parent[i] = -1;
						ok = false;
						break;
					}
				}
			}
		}
		outTree.setName("Tree on "+domain.getName());
		outTree.setNumNodes(numT);
		outTree.setEdges(newNeighbours, newRoot);
	}

/**
 * Compute dual element set of a given graph. All resulting elements are triangles in 3d.
 * For each pair of neighbouring tetrahedra which are not adjacent in the graph
 * their common face is added to the dual element set.
 */
	public static PgElementSet makeDualElementSet(PgGraphOnTetraSet graph) {
		// Only tetra based graphs (basedOn == 1) are supported.
		if (graph.getBasedOn() != 1) {
			PsDebug.warning("Graph is not tetra based");
			return null;
		}
		PgElementSet dual = new PgElementSet(3);
		PgTetraSet geom = graph.getGeometry();
		
		dual.setEnabledInstanceSharing(true);
		// The dual keeps the tetra set's vertex indexing, so faces from getFace can be added as
		// they are.
		dual.setNumVertices(geom.getNumVertices());
		dual.setVertices(geom.getVertices());
		dual.setEnabledInstanceSharing(false);
		dual.setName("Dual of "+graph.getName());

		int numT = geom.getNumTetras();
		for (int t=0; t<numT; t++) {
			PiVector neighb = geom.getNeighbour(t);
			for (int i=0; i<4; i++) {
				int nt = neighb.m_data[i];
				// Each shared face is added once, from the tetra with the lower index. For
				// example, tetras 2 and 5 add their face only when t is 2.
				if (nt >= 0 && nt >= t && !graph.isAdjacent(t, nt))
					dual.addElement(geom.getFace(t, i));
			}
		}
		// Normals are computed once all faces have been added.
		dual.makeElementNormals();
		return dual;
	}
	
}
