package jalmeNix;

import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.util.PuPriorityQueue;

/** 
 * The class PnGraphOnElementSet (container for graph operations) is a container 
 * for operations computing trees, cut graphs, loops and dual graphs
 * of PgGraphOnElementSet.
 * Loops can be computed by makeLoopPolygonSet(). Combinatorial dualization can be done by
 * makeDualGraph.
 */
public class PnGraphOnElementSet {
	public static final int VERTEX_BASED = 0;
	public static final int ELEMENT_BASED = 1;

/**
 * Create Shortest path tree from a source node such that all other nodes are as close 
 * as possible to the source node in the sense of the shortest distance on the graph.<br> 
 * Edge lengths are used to find closeness.<br>
 * The node with index 0 is used as root of the tree.
 *
 * @param outTree graph where result is stored in
 */
	public static void makeShortestPathTree(PgGraphOnElementSet outTree) {
		// A one-entry vector; its single entry, 0, is the root node the doc names.
		makeShortestPathTree(outTree, new PiVector(1), true, null, null);
	}

/**
 * @param outTree graph where result is stored in
 * @param root index of source node which is the root of the tree
 */
	public static void makeShortestPathTree(PgGraphOnElementSet outTree, int root) {
		makeShortestPathTree(outTree, new PiVector(new int[]{root}), true, null, null);
	}

/**
 * @param outTree         graph where result is stored in
 * @param roots           array of source nodes from which the tree is computed
 * @param forceMaximalTree force the result to be a maximal tree
 * @param successors      each node of the graph to be the root is flagged in the vector 
 * @param distances       computed distances of nodes
 */
	public static void makeShortestPathTree(PgGraphOnElementSet outTree, PiVector roots, boolean forceMaximalTree, PiVector successors, PdVector distances) {
		// The search runs on a separate graph built from the element set. It takes the geometry
		// and basing of outTree, and outTree only receives the result.
		PgGraphOnElementSet domain = new PgGraphOnElementSet(outTree.getGeometry(), outTree.getBasedOn());
		makeConnectivityGraph(domain);
		PnAbstractGraph.makeShortestPathTree(outTree, domain, roots, forceMaximalTree, successors, distances);
	}

/**
 * Create Minimal spanning tree out of a graph. Edge lengths are used as edge weights
 * for finding the shortest tree. The node with index 0 is used as root of the tree.
 *
 * @param outTree  minimal spanning tree result
 * @param geom     geom where tree is based on
 * @param basedOn  tree-attribute, whether tree is vertex or element based
 */
	public static void makeMinimalSpanningTree(PgGraphOnElementSet outTree, PgElementSet geom, int basedOn) {
		makeMinimalSpanningTree(outTree, geom, basedOn, new PiVector(1), true, null);
	}

/**
 * @param outTree         output tree
 * @param root            index of root where search is started
 */
	public static void makeMinimalSpanningTree(PgGraphOnElementSet outTree, PgElementSet geom, int basedOn, int root) {
		makeMinimalSpanningTree(outTree, geom, basedOn, new PiVector(new int[]{root}), true, null);
	}

/**
 * @param outTree         output tree
 * @param roots           array of index of roots where search is started
 * @param forceMaximalTree force the result to be a maximal tree
 * @param successors      each node of the graph to be the root is flagged in the vector 
 */
	public static void makeMinimalSpanningTree(PgGraphOnElementSet outTree, PgElementSet geom, int basedOn, PiVector roots, boolean forceMaximalTree, PiVector successors) {
		PgGraphOnElementSet domain = new PgGraphOnElementSet(geom, basedOn);
		makeConnectivityGraph(domain);
		PnAbstractGraph.makeMinimalSpanningTree(outTree, domain, roots, forceMaximalTree, successors);
	}
	
/**
 *  For a given graph find a solution tree that connects all terminal nodes. The solution tree is
 *  not necessarily a minimal Steiner tree. The computed list contains a subset of original nodes 
 *  plus possibly some additional nodes. <br> 
**/
	public static void makeSteinerTreeDNH(PgGraphOnElementSet outTree, PgElementSet geom, int basedOn, int root, PiVector terminals) {
		PgGraphOnElementSet domain = new PgGraphOnElementSet(geom, basedOn);
		makeConnectivityGraph(domain);
		PnAbstractGraph.makeSteinerTreeDNH(outTree, domain, terminals, root);
	}

/**
 * Set the neighbourhood of graph domain to the neighbourhood of its underlying
 * element set and compute edge weights from edge lengths.
 *
 * @param domain  modified graph
 */
	public static void makeConnectivityGraph(PgGraphOnElementSet domain) {
		// Get neighbourhood of element star.
		PiVector[] esNeighbours = domain.getElementSetNeighbours();
		// Each node's neighbour list is sized first to match the element set's list. Negative
		// entries, which mark a missing neighbour, are copied as they are.
		int numNodes = domain.getNumNodes();
		for (int i = 0; i < numNodes; i++) {
			// Copy neighbours also in corresponding internal object.
			PiVector neighbours = domain.getNeighbours(i);
			neighbours.setSize(esNeighbours[i].getSize());
			neighbours.copy(esNeighbours[i]);
		}
		// Weights are computed only after the neighbour lists are final, because weight slot i
		// belongs to neighbour slot i.
		makeEdgeWeightsFromLength(domain);
	}

/**
 * Make edge weights based on edgeLength.
 */
	public static void makeEdgeWeightsFromLength(PgGraphOnElementSet graph) {
		PgElementSet geom = (PgElementSet)graph.m_geom;
		PdVector node;
		PdVector nNode;
		int numNodes = graph.getNumNodes();
		int basedOn = graph.getBasedOn();
		// Generate arrays of distances.
		PdVector[] weights = new PdVector[numNodes];
		// Loop over nodes.
		for (int n = 0; n < numNodes; n++) {
			if (basedOn == ELEMENT_BASED)
				node = geom.getCenterOfElement(null, n);
			else
				node = geom.getVertex(n);
			// Loop over neighbours.
			PiVector neighbours = graph.getNeighbours(n);
			// weights[n] has one slot per neighbour slot, including slots with a negative index.
			int numNeighb = neighbours.getSize();
			weights[n] = new PdVector(numNeighb);
			for (int i = 0; i < numNeighb; i++) {
				// If neighbour exists compute distance.
				int nn = neighbours.m_data[i];
				// A negative index means no neighbour, and that weight slot keeps its initial
				// value.
				if (nn >= 0) {
					if (basedOn == ELEMENT_BASED)
						nNode = geom.getCenterOfElement(null, nn);
					else
						nNode = geom.getVertex(nn);
					// Element-based graphs measure between element centres; vertex-based graphs
					// measure between vertices.
					double distance = node.dist(nNode);
					weights[n].m_data[i] = distance;
				}
			}
		}
		graph.setEdgeWeights(weights);
	}

/**
 * For a boundary element set compute the graph of shortest cuts from any boundary vertex 
 * along which the mesh can be sliced open.<br>
 * The shortest cut graph is built from the edges dual to the non tree edges of a spanning tree in
 * the combinatorial dual of a triangulation, where the weight of an edge in the combinatorial dual of the 
 * trianguation is the maximum distance minus its distance.<br>
 *
 * @param geom    geometry on which the graph is based
 * @param edgeWeights   edge weight on the edges of the graph of the triangulation
 * @param basePoints point set from which the tree is growing
 * @return PgGraphOnElementSet
 */
	public static PgGraphOnElementSet makeShortestCutGraph(PgElementSet geom, PdVector[] edgeWeights, PiVector basePoints) {

		// Merge boundary vertices and base points to virtual start vertices.
		basePoints = mergeBasePoints(geom, basePoints);

		// Compute edge stars.
		PgEdgeStar[] edge = geom.getEdgeStars()!=null ? geom.getEdgeStars() : geom.makeEdgeStars();
		// Compute shortest distance tree.
		PdVector dist = new PdVector();
		PgGraphOnElementSet tree = new PgGraphOnElementSet(geom, VERTEX_BASED);
		PgGraphOnElementSet domain = new PgGraphOnElementSet(geom, VERTEX_BASED);
		makeConnectivityGraph(domain);
			// Use the given edge weights, else the edge lengths.
		if (edgeWeights != null)
			domain.setEdgeWeights(edgeWeights);
		// dist receives each vertex's distance to the nearest merged root, meaning a base point or
		// a boundary vertex.
		PnAbstractGraph.makeShortestPathTree(tree, domain, basePoints, true, null, dist);
		tree.setName("shortest cut graph with stubs");;
		
		// Compute edge weights for dual tree.
		PdVector edgeWeight = new PdVector(edge.length);
		for (int e=0; e < edge.length; e++) {
			// An edge with only one adjacent element is a boundary edge and gets weight 0.
			if (edge[e].getValence() == 1)
				edgeWeight.m_data[e] = 0.0;
			else {
				int v1 = edge[e].getVertexInd(0);
				int v2 = edge[e].getVertexInd(1);
				// The weight is the length of the loop that runs from the roots to v1, across the
				// edge, and back from v2. For example, an edge of length 2 with distances 3 and 4
				// gets weight 9.
				edgeWeight.m_data[e] = PdVector.dist(geom.getVertex(v1),geom.getVertex(v2)) + dist.getEntry(v1) + dist.getEntry(v2);
			}
		}
		
		// Compute dual graph where edge weights are treated as face weights to be able to compute a
		// minimum spanning tree in the dual where the edge length is the maximum distance minus its length.
		PgGraphOnElementSet dual = PnGraphOnElementSet.makeDualGraph(tree);
		PnAbstractGraph.removeStubs(dual, null);
		dual.setName("dual");
		int numEdges = edge.length;
		int numElements = geom.getNumElements();
		// Generate array of edgeWeights in geom based on elementSet.
		double max = edgeWeight.max();
		// There is one weight vector per element, sized like that element's neighbour list in the
		// element set.
		PdVector[] newEdgeWeights = PdVector.realloc(null, numElements);
		PiVector[] esNeighbours = geom.getNeighbours();
		for (int elem = 0; elem < numElements; elem++)
			newEdgeWeights[elem].setSize(esNeighbours[elem].getSize());
		for (int e=0; e < numEdges; e++) {
			// Only interior edges, which lie between exactly two elements, can carry a dual
			// weight.
			if (edge[e].getValence() == 2) {
				int e1 = edge[e].getElementInd(0);
				int e2 = edge[e].getElementInd(1);
			// Edges whose dual was removed as a stub get no weight.
			if (dual.isAdjacent(e1,e2)) {
				// Weights are inverted so that the minimal spanning tree favours long loops. For
				// example, with max 9, a loop of 9 gets weight 0 and a loop of 5 gets weight 4.
				double weight = max - edgeWeight.m_data[e];
				newEdgeWeights[e1].m_data[dual.getNeighbours(e1).getIndexOf(e2)] = weight;
				newEdgeWeights[e2].m_data[dual.getNeighbours(e2).getIndexOf(e1)] = weight;
			}
			}
		}

		// Compute dual minimum spanning tree.
		PgGraphOnElementSet dualTree = new PgGraphOnElementSet(geom, ELEMENT_BASED);
		dual.setEdgeWeights(newEdgeWeights);
		// With null roots, the dual spanning tree is built with forceMaximalTree on, so it spans
		// all dual components.
		PnAbstractGraph.makeMinimalSpanningTree(dualTree, dual, null, true, null);
		dualTree.setName("dualTree");
		// Convert tree into a general graph so that edges can be added.
		tree.convertToGraph();

		// Compute cut graph, i.e. the distance tree with dual edges of each non tree edge added as additional edges.
		for (int e=0; e < numEdges; e++) {
			int e1 = edge[e].getElementInd(0);
			int e2 = edge[e].getElementInd(1);
			// Boundary edges have a negative element index and have no dual edge.
			if (e1 < 0 || e2 < 0)
				continue;
			if (dual.isAdjacent(e1,e2)) {
				// Dual edges left out of the dual tree, which are the shorter loops, get their
				// primal edge added to the cut graph.
				if (!dualTree.isAdjacent(e1, e2)) {
					int v1 = edge[e].getVertexInd(0);
					int v2 = edge[e].getVertexInd(1);
					tree.addEdge(v1,v2);
				}
			}
		}

		// Remove unnecessary stubs and isolated vertices.
		PnAbstractGraph.removeStubs(tree, basePoints);
		return tree;
	}

/**
 * For a given geom get all its boundary vertices and return them together with the base points.
 * @param geom on input
 * @param basePoints array in input
 */
	public static PiVector mergeBasePoints(PgElementSet geom, PiVector basePoints) {
		// Boundary marking must run before the count and the tag test below, because both read its
		// result.
		geom.markBoundary();
		int numBV = geom.getNumBoundaryVertices();
		int numVertices = geom.getNumVertices();
		// Base points come first, then the boundary vertices in index order. For example, 2 base
		// points and 5 boundary vertices give 7 entries. A base point on the boundary appears
		// twice.
		PiVector bv = new PiVector(numBV + basePoints.getSize());
		// Get base point vertices.
		int size = basePoints.getSize();
		// An empty basePoints yields only the boundary vertices.
		if (size > 0)
			System.arraycopy(basePoints.m_data, 0, bv.m_data, 0, size);
		// Get boundary vertices (tag 14 marks boundary).
		int ind = size;
		for (int i = 0; i < numVertices; i++) 
			if (geom.hasTagVertex(i, 14))
				bv.m_data[ind++] = i;
		return bv;
	}
	
/**
 * For a given graph construct all its loops.
 */
	public static PgPolygonSet makeLoopPolygonSet(PgGraphOnElementSet graph, int root) {
		PgElementSet geom = graph.getGeometry();
		int numElements = geom.getNumElements();
		// Construct loops.
		PiVector[] cycles = PnAbstractGraph.makeLoops(graph, root, true);
		// construct graph out of loops
		int dim = geom.getDimOfVertices();
		PgPolygonSet polySet = new PgPolygonSet(dim);
		polySet.setNumVertices(graph.getNumNodes());
		polySet.showVertices(false);
		polySet.setName("Loops in "+graph.getName());
		// For element-based graphs, each loop node is an element index, so vertex i of the polygon
		// set is the centre of element i.
		if (graph.m_basedOn != VERTEX_BASED) {
			// Compute vertices as center of elements.
			PdVector[] vertices = new PdVector[numElements];
			for (int i = 0; i < numElements; i++) 
				vertices[i] = PgGeometry.getCenterOfElement(null, geom.getVertices(), geom.getElement(i).m_data);
			polySet.setVertices(vertices);
		} else
			polySet.setVertices(geom.getVertices());
		polySet.setNumPolygons(cycles.length);
		// Polygons are set only when at least one loop exists.
		if (cycles.length != 0)
			polySet.setPolygons(cycles);
		return polySet;
	}
	
/**
 * Validate graph, i.e. neighbouring, parenthood, roots.
 */
	public static boolean validate(PgGraphOnElementSet graph, boolean bShowInfo) {
		int numNodes = graph.getNumNodes();
		// Give some information if required.
		if (bShowInfo) {
			PsDebug.message("");
			PsDebug.message("Validation of "+graph.getName()+":");
			String base = (graph.m_basedOn == ELEMENT_BASED) ? "element" : "vertex";
			PsDebug.message("Graph is " + (graph.isTree() ? "a tree." : "not a tree."));
			PsDebug.message("Graph is " + base +"-based");
			PsDebug.message("Graph has "+graph.countEdges()+" edges.");
			if (graph.isTree())
				PsDebug.message("Graph has "+graph.getRoots().getSize()+" roots: "+graph.getRoots().toShortString());
		}
		boolean correct = true;
		// In a tree, entry 0 of a non-root node's neighbour list is its parent.
		if (graph.isTree()) {
			// Check parent relations of tree.
			for (int i = 0; i < numNodes; i++) {
				// Skip roots and isolated vertices.
				if (graph.isRoot(i))
					continue;
				if (!graph.isIsolated(i)) {
					// Check validity of parent index.
					if (graph.getNeighbours(i).m_data[0] < 0 
					  ||graph.getNeighbours(i).m_data[0] >= numNodes) {
						PsDebug.message("Invalid parent: parent of vertex "+i+" is "
						 +graph.getNeighbours(i).m_data[0]);
						correct = false;
					} else {
						// Get parent.
						int parent = graph.getParent(i);
						// Check if i is child of parent.
						if (graph.getNeighbours(parent).getIndexOf(i) == -1) {
							PsDebug.message("Parent of node "+i+" is "+parent+"."
							 + "Children of node "+parent+" are "
							 + graph.getNeighbours(parent).toShortString());
							correct = false;
						}
						// Check if parent and i are parents of each other.
						if (!graph.isRoot(parent)) {
							// If the parent's own parent is this node, the two nodes point at each
							// other and the structure is a cycle, not a tree.
							if (graph.m_neighbour[parent].getIndexOf(i) == 0) {
								PsDebug.message("Node "+i+" and "+parent+" are parent of each other.");
								PsDebug.message("node "+i+": "
								 +graph.getNeighbours(i).toShortString()
								 +"node "+parent+":"
								 +graph.getNeighbours(parent).toShortString());
								correct = false;
							}
						} 
					}
				}
			}		
		} else {
			// Check neighbourhoods of graph.
			for (int i = 0; i < numNodes; i++) {
				PiVector neigh = graph.getNeighbours(i);
				int size = neigh.getSize();
				for (int j = 0; j < size; j++) {
					if (neigh.m_data[j] < 0  || neigh.m_data[j] >= numNodes) {
						PsDebug.message("wrong neighbourhood at vertex "+ i+": "
						 + neigh.toShortString());
						correct = false;
						continue;
					}
					if (graph.m_neighbour[neigh.getEntry(j)].getIndexOf(i) < 0) {
						PsDebug.message("node "+neigh.getEntry(j)+" is neighbour of node "
						 + i+", but not vice versa.");
						PsDebug.message("neighbourhood("+i+")"+neigh.toShortString());
						PsDebug.message("neighbourhood("+neigh.getEntry(j)+")"
						 + graph.m_neighbour[neigh.getEntry(j)].toShortString());
						correct = false;
					}
				}
			}
		}
		if (correct && bShowInfo)
			PsDebug.message("graph is correct.");
		// Failure is reported even when bShowInfo is false.
		if (!correct)
			PsDebug.message("graph is not correct.");
		return correct;
	}
	
/**
 * Given a graph the dual graph is formed on its vertices or elements. 
 * A dual edge is added for each edge of the mesh which is not an edge of the
 * given graph.<br>
 * 
 * @param graph on input primal graph of which dual has to be computed
 * @return dual graph, or null if graph is null
 */
	public static PgGraphOnElementSet makeDualGraph(PgGraphOnElementSet graph) {
		if (graph == null) {
			PsDebug.warning("Void input!");
			return null;
		}

		// Construct dual tree.
		int basedOn = graph.getBasedOn();
		// The graphs are based on lattice or mesh elements.
		PgGraphOnElementSet dual = new PgGraphOnElementSet(graph.m_geom, 1 - basedOn);
		dual.setName("Dual of "+graph.getName());

		// Generate arrays.
		int numNodes = dual.getNumNodes();

		PgElementSet geom = (PgElementSet)graph.m_geom;
		// Compute neighbourhood.
		PiVector incidentElements = PgVertexStar.getElementPerVertex(geom);
		PgVertexStar star = new PgVertexStar();
		// Loop over dual nodes.
		for (int i = 0; i < numNodes; i++) {
			// Get neighbours.
			PiVector neighbours = dual.getElementSetNeighbours()[i];
			int size = neighbours.getSize();
			// Loop over neighbours.
			if (basedOn == VERTEX_BASED) {
				PiVector element = geom.getElement(i);
				int dim = element.getSize();
				for (int j = 0; j < size; j++) {
					// Neighbour j of the element is paired with the edge from vertex j+1 to j+2.
					// In a triangle, neighbour 0 pairs with the edge between vertices 1 and 2. A
					// dual edge is added only if that edge is missing from the graph.
					int v1 = element.m_data[(j+1) % dim];
					int v2 = element.m_data[(j+2) % dim];
					if (!graph.isAdjacent(v1,v2))
						dual.addEdge(i, neighbours.m_data[j]);
				}

			} else {
				// Get vertex star including link, i.e. all neighbours of the given vertex i.
				star.makeVertexStar(geom, i, incidentElements.m_data[i]);
				int starsize = star.getSize();
				// A closed star also pairs its last element with the first. For example, 5
				// elements give 5 consecutive pairs when closed and 4 when open.
				int numLoops = star.isClosed() ? starsize : starsize - 1;
				for (int j = 0; j < numLoops; j++) {
					int ind1 = star.getElement().getEntry(j); 
					int ind2 = star.getElement().getEntry((j + 1) % starsize);
					if (!graph.isAdjacent(ind1,ind2))
						dual.addEdge(i, star.getLink().getEntry((j+1) % starsize));
				}
			}
		}
		return dual;
	}

/**
 * Compute shortest path with Dijkstra algorithm from edge lengths.
 * 
 * @param geom geom on which path is computed
 * @param startV index of the first vertex of the path
 * @param endV   index of the last  vertex of the path
 * @param basedOn attribute of the path
 */
	public static PiVector makeShortestPath(PgElementSet geom, int startV, int endV, int basedOn) {
		if (basedOn == ELEMENT_BASED)
			return PnAbstractGraph.makeShortestPath(new PgGraphOnElementSet(geom, basedOn), startV, endV);
		
		int numV = geom.getNumVertices();
		PuPriorityQueue queue = new PuPriorityQueue(numV);
		
		queue.enqueue(startV, 0);
		// Parent codes are 0 for unreached, 1 for the start vertex, and node+2 for a parent node.
		// For example, parent vertex 0 is stored as 2 and parent vertex 5 as 7.
		PiVector parents = new PiVector(numV);
		parents.m_data[startV] = 1; // Put start vertex as is-parent-of-itself
		boolean[] done = new boolean[numV];
		// Loop over vertices and extract minimum dist vertex until you reach the endV
		// Obtain vertex star for efficiency.
		PgVertexStar star = new PgVertexStar();
		PiVector elementPerVertex = PgVertexStar.getElementPerVertex(geom);
		while (!queue.isEmpty()) {
			double value = queue.getKeyOfMin();
			int node = queue.extractMin();
			done[node] = true;
			// The path is returned when endV is extracted, since its distance is then final. If
			// startV equals endV the result is null.
			if(node == endV && node != startV) {
				// count array entries
				int k = node;
				int count = 0;
				// Walk back until the start, which is coded 1, is reached, then add one
				// entry for the start itself.
				while(parents.m_data[k] >= 2) {
					k = parents.m_data[k] - 2;
					count++;
				}
				count++;

				// create int[] result
				PiVector path = new PiVector(count);
				// Fill the path from the back so it runs from start to end. For example,
				// start 3, then 8, then end 4 gives [3, 8, 4].
				for (k=node; parents.m_data[k]>=2; k=parents.m_data[k]-2)
					path.m_data[--count] = k;
				path.m_data[--count] = k;
				return path;
			}
			star.makeVertexStar(geom, node, elementPerVertex.m_data[node]);
			PiVector neighb = star.getLink();

			int numNeighb = neighb.getSize();
			for (int i=0; i<numNeighb; i++) {
				int n = neighb.m_data[i];

				// Relax neighbours of the min dist vertex
				if(!done[n]){
					double edgeLen = geom.getVertex(node).dist(geom.getVertex(n));
					if(queue.enqueueOrDecrease(n, value+edgeLen))
						parents.m_data[n] = node + 2; // because of possible node=0 (must be out of zero).
				}
			}
		}
		// The end vertex was not reachable from the start.
		return null;
	}
}
