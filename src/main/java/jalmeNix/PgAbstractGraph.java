package jalmeNix;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.util.PuQueue;

/**
 * Undirected graph kept as adjacency lists. m_neighbour[i] lists the nodes adjacent to node i, and
 * every edge appears in both lists. For a tree, entry 0 of each non-root list is the parent and
 * the remaining entries are children; m_root lists the roots.
 */
public class PgAbstractGraph {

	//////////////////////////////////////////////////////////////////////
	// instance variables
	//////////////////////////////////////////////////////////////////////

		/** Name (optional) of graph. */
		private     String                  m_name;
		/** Number of nodes. */
		protected   int                     m_numNodes;
		/** Neighbourhood structure of graph.*/
		protected   PiVector                m_neighbour[];
		/** Edge weights (optional).*/
		private   	PdVector                m_edgeWeights[];
		/** Is set for tree.*/
		protected   boolean                 m_isTree;
		/** Roots (only needed for tree).*/
		protected   PiVector                m_root;
		
	//////////////////////////////////////////////////////////////////////
	// constructors and allocation/deletion methods
	//////////////////////////////////////////////////////////////////////
	 
	  /** Default constructor.
	   *	Allocates an empty PgAbstractGraph.
	   */
		public PgAbstractGraph() {
			this("");
		}
		/** Constructor.
		 *	@param <B>name</B> name of the graph. 
		 */
		public PgAbstractGraph(String name) {
			m_name = name;
			// Starts with no nodes and an empty list array. setNumNodes must be called before any
			// edge is added.
			m_neighbour = new PiVector[0];
			// init runs here only when this exact class is built. A subclass calls it from its own
			// constructor, so the dynamically bound init runs exactly once.
			if(getClass() == PgAbstractGraph.class) {
				init();
			}
		}
	  /** Instance initialization method called from constructors.
		 *	The default implementation does nothing.
		 *	Sub classes must override this method with an empty method
	   *	by adding <B>if(this.getClass()==MyClass.class) init();</B>
		 *	when calling super constructors. This way the actual dynamic type
		 *	init() method is invoked which will call initialization steps from
		 *	base classes as well. It must be done like that, 
		 *	to ensure correct action also if the init() method is
	   *	overwritten. 
	   */
		protected void init() {
		}
	
	//////////////////////////////////////////////////////////////////////
	//   Class specific get methods 
	//////////////////////////////////////////////////////////////////////
	 
		/** Set name of graph.
		 *	@param name		name of graph object 
		 */
		public void setName(String name) {
			m_name = name;
		}
		/** Get name of graph. */
		public String getName() {
			return m_name;
		}
		/** Returns true if graph is a tree. */
		public boolean isTree(){
			return m_isTree;
		}
		/** Returns the number of nodes of the graph. */
		public int getNumNodes(){
			return m_numNodes;
		}		  
		/** Defines a new graph with <b>numNodes</b> nodes,
		 *  but leaves the neighbourhood structure undefined.
		 *  It is faster to set up a complete neighbourhood relation
		 *	with <b>setNeighbours</b> or to add successively edges
		 *  with <b>addEdge</b>.
		 * @param numNodes number of nodes
		 */
		public void setNumNodes(int numNodes){ 
			// An unchanged count returns early and keeps the existing neighbour lists.
			if(m_numNodes == numNodes) { 
				return;
			}
			m_numNodes = numNodes;
			m_neighbour = PiVector.realloc(m_neighbour, numNodes);
		}
		
		/** Set edge weights including their value which is usually
		 *  an array containing the weights for each edge in the
		 *  neighbour list of each node.
		 * 
		 *  @param edgeWeights structure of edge weights
		 */
		public void setEdgeWeights(PdVector[] edgeWeights){
			// Stored by reference. Entry n is meant to line up with m_neighbour[n], one weight per
			// neighbour entry, as allocateEdgeWeights sizes it.
			m_edgeWeights = edgeWeights;
		}

		/** Get the edge weights.
		 *
		 *  @return  edge weights
		 */
		public PdVector[] getEdgeWeights(){
			return m_edgeWeights;
		}
		/** Can be used to set, if final method should assume
		 * the graph to be a tree or just a graph.
		 */
		public void setGraph(){
			m_isTree = false;
		}

	//////////////////////////////////////////////////////////////////////
	// copyable implementation
	//////////////////////////////////////////////////////////////////////
	 
		/** Copies all entries of PgAbstractGraph <B>graph</B> into this PgAbstractGraph.
		 *  If a field is <B>null</B> in the copied graph, it is also set <B>null</B>
		 *  after calling copy().
		 *
		 * @param graph  graph structure to be copied
		 */
		 public void copy(PgAbstractGraph graph){
		 	if(graph == null){
		 		PsDebug.warning("Empty graph.");
		 		return;
		 	}
		 	setName(graph.getName());
		 	// number of nodes must be set first
		 	m_numNodes = graph.m_numNodes;
		 	m_isTree = graph.m_isTree;
		 	m_edgeWeights = graph.m_edgeWeights == null ? null : PdVector.copyNew(graph.m_edgeWeights);
		 	m_neighbour = graph.m_neighbour == null ? null : PiVector.copyNew(graph.m_neighbour);
		 	m_root = graph.m_root == null ? null : PiVector.copyNew(graph.m_root);
		}
		 
	//////////////////////////////////////////////////////////////////////
	// graph and tree construction, and manipulation methods
	//////////////////////////////////////////////////////////////////////

		/** Set the neighbour structure of the graph. The dimension of the
		 *  passed array <b>neighbours</b> must be equal the number of nodes
		 *  in the graph and provide an introducing property of each node
		 *  as a vector of indices of adjacent nodes whereby these relations
		 *  must be symmetric. If incorrect, this is currently not checked,
		 *  yet later algorithms might crash.
		 *
		 * @param neighbours neighbourhood structure
		 */
		public void setNeighbours(PiVector[] neighbours){
			// The caller's array is kept itself. Its length should be m_numNodes, since other
			// methods index it up to m_numNodes.
			m_neighbour = neighbours;
		}

		/** Set the neighbour structure of the graph for a given index <b>nodeInd</b>. The
		 *  passed array <b>neighbour</b> provide the introducing property of this node
		 *  as a vector of indices of adjacent nodes whereby these relations
		 *  must be symmetric. If incorrect, this is currently not checked,
		 *  yet later algorithms might crash.
		 * @param nodeInd       index of node
		 * @param neighbours	neighbourhood structure (array of nodes)
		 */
		public void setNeighbours(int nodeInd, PiVector neighbours){
			m_neighbour[nodeInd] = neighbours;
		}

		/** Add an edge to the graph specified by two indices of nodes to be
		 *  included into some node list. If this routine is only called for
		 *  edges between indices from 0 to numNodes the final list of
		 *  neighbours of a node will be without any specific order unlike for trees.
		 *  After an edge has been added, this method returns true. If the
		 *  edge exists already in the graph or the graph is a tree, false is returned.
		 *
		 * @param index1  index of first vertex (adjacent to second)
		 * @param index2  index of second vertex (adjacent to first)
		 */
		public boolean addEdge(int index1, int index2) {
			// Negative indices are refused first. The isAdjacent check keeps a neighbour from
			// entering a list twice, and adding both directions keeps the lists symmetric. Both
			// lists must be non-null.
			if(index1 < 0 || index2 < 0) {
				return false;
			}
			if(m_isTree) {
				PsDebug.warning("Method cannot be applied to trees.");
				return false;
			}
			if(isAdjacent(index1, index2)) {
				return false;
			}
			m_neighbour[index1].addEntry(index2);
			m_neighbour[index2].addEntry(index1);
			return true;
		}	
		/** Instead of constructing a graph via adding edges
		 *  one by one, it can be more efficient to define it by a complete
		 *  array of nodes and their neighbours.
		 *  If the array <b>neighbours</b> is
		 *	sorted hierarchical, e.g. by constructing a tree via
		 *  breadth first search, a vector with entries of root
		 *  nodes has to be provided. 
		 *  Be aware that no check on the symmetric
		 *	of relations within the adjacency structure passed in array
		 *	<B>neighbours</B> is made.
		 *
		 *  @param neighbours neighbourhood structure (array of nodes)
		 *  @param roots roots of the vertices if graph is sorted hierarchically.
		 */
		public void setEdges(PiVector neighbours[], PiVector roots){
			int i;
			int numNodes = neighbours.length;
			for(i=0; i < numNodes; i++) {
				// m_neighbour must already hold a non-null list for each of the neighbours.length
				// nodes. Those existing list objects are filled; the caller's vectors are not
				// stored.
				m_neighbour[i].setSize(neighbours[i].getSize());
                m_neighbour[i].copy(neighbours[i]);
			}
   			// A non-null roots vector makes the graph a tree; null makes it a plain graph.
   			m_isTree = (roots != null);
    	  		m_root = roots == null ? null : PiVector.copyNew(roots);
		} 	
		/** Remove all edges of the graph s.t. only isolated
			nodes without edges remain.
		*/
		public void removeAllEdges() {	
			for(int i =0; i< m_numNodes; i++) {
				// Fresh empty vectors replace the old lists, so lists handed out earlier by
				// getNeighbours keep their old contents.
				m_neighbour[i] = new PiVector(0);
			}
		}
		
		/** Remove an edge of a graph specified by two indeces of nodes.
		 *  This will destroy the graph structure, but still ensures
		 *  its symmetry which is necessary to consider the graph as an
		 *	undirected one.
		 *
		 * @param index1  index of first vertex (adjacent to second)
		 * @param index2  index of second vertex (adjacent to first)
		 */
		public boolean removeEdge(int index1, int index2) {
			if(index1 < 0 || index2 < 0 || !isAdjacent(index1, index2)) {
				return false;
			}
			// Both directions are removed so the lists stay symmetric. Only one occurrence is
			// removed from each list.
			removeValueFromNeighbour(index1, index2);
			removeValueFromNeighbour(index2, index1);
			return true;
		}
		/** Remove the first occurrence of index2 in list of neighbours
		 * 	of node with index1.
		 *
		 * @param index1  index of neighbour to be edited.
		 * @param index2  index to be removed.
		 */				
		private void removeValueFromNeighbour(int index1, int index2) {
			final PiVector neigh = m_neighbour[index1];
			final int size = neigh.getSize();
			for(int i=0; i < size; i++) {
				if(neigh.m_data[i] == index2) {
					// Shifting left keeps the order of the remaining entries, which matters for
					// trees where entry 0 is the parent. Removing 7 from [4, 7, 9] gives [4, 9].
					for(int j=i; j < size-1; j++) {
						neigh.m_data[j] = neigh.m_data[j+1];	
					}
					neigh.setSize(neigh.getSize()-1);
					return;
				}
			} 
		}
		
	//////////////////////////////////////////////////////////////////////
	// Get methods for graph information
	//////////////////////////////////////////////////////////////////////
	 
		/** Tell if two nodes are adjacent in the graph.
		 *  If one of the vertices does not exist in the graph, false is returned.
		 *  @param index1   first node
		 *  @param index2   second node
		 *  @return true	if nodes are adjacent, otherwise false
		 */
		public boolean isAdjacent(int index1, int index2) {			
			if(index1 < 0 || index2 < 0) {
				return false;
			}
			// Only index1's list is searched, so the result relies on the lists being symmetric.
			// An index1 at or beyond m_numNodes warns and yields false.
			final PiVector neigh = getNeighbours(index1);
			if(neigh == null || !neigh.contains(index2)) {
				return false;								
			}
			return true;
		}
		/** Test wether one node is root of the tree.
		 *  If graph is not a tree or
		 *        index is out of range false is returned.
		 *
		 *  @param index   index of node
		 *  @return  true, if node is root of the tree,
		 *           otherwise false
		 */
		 public boolean isRoot(int index){
		 	// Method also applicable to non-trees.
		 if(isTree() && getRoots().contains(index)) {
			 return true;
		 }
		 return false;
		 }
	  	/** Test wether a node is isolated.
	  	 *  An isolated point has no neighbouring vertices.
		 *  If index is not in array range, false is returned.
		 *
		 *  @param index	node index
		 *  @return true, if node is isolated, otherwise false
		 */
		public boolean isIsolated(int index){
			// Method also applicable to non-trees. 
			// For nodes in graph it holds that isRoot(index) does not imply that the node is isolated.
			if(index < 0 || index >= m_numNodes) {
				PsDebug.warning("Index argument is out of range.");
				return false;
			}
			// An isolated node may also be a root; a tree root with no neighbours is both.
			if(getValence(index) == 0) {
				return true;
			}
			return false;
		}
		/** Get root nodes of the graph.
		 *
		 *  @return <B>m_root</B> roots
		 */
		public PiVector getRoots(){
			if(!isTree()) {
				return null;
			}			
			return m_root;
		}	
		/** Get child nodes of the graph.
		 *  If the graph is not a tree null is returned
		 *	and a warning message is created.
		 *  If index is not index of a vertex in the graph null is returned.
		 *
		 *  @params index  index of node.
		 *  @return array of vertices that are children of this node.
		 */
		public PiVector getChildren(int index){
			if(!isTree()) {
				PsDebug.warning("Graph is not a tree.");
				return null;
			}			
			 if(index < 0 || index >= m_numNodes) {
			 	PsDebug.warning("Index argument is out of range.");
				return null;
			 }
			// Roots have no parent entry, so all their neighbours are children. For other nodes
			// entry 0 is the parent and is dropped: neighbours [3, 5, 8] give children [5, 8].
			if(isRoot(index)) {
				return getNeighbours(index);
			}
			final PiVector neigh = getNeighbours(index);
			final PiVector children = new PiVector(neigh.getSize()-1);
			for(int i=0; i< neigh.getSize()-1; i++) {
				children.m_data[i] = neigh.m_data[i+1];
			}
			return children;
		}
	  	/** Test wether a vertex is leaf of the tree.
		 *  An leaf vertex has no children vertices.
		 *  If the graph is not a tree, false is returned.
		 *
		 *  @param index  index of node.
		 *  @return       true if the node is a leaf, otherwise false.
		 */
		public boolean isLeaf(int index){
			if(!isTree()) {
				PsDebug.warning("Graph is not a tree.");
				return false;
			}			
			 if(index < 0 || index >= m_numNodes) {
			  	PsDebug.warning("Index argument is out of range.");
			  	return false;
			 }
			// A root is a leaf only when it has no neighbours. Any other node is a leaf when its
			// only neighbour is its parent.
			if(isRoot(index)) {
				return isIsolated(index);
			}
			if(getValence(index) == 1) {
				return true;
			}
			return false;
		}
		/** Get the parent of a node.
		 *  The value -1 is returned for isolated points and roots.
		 *  The value -2 is returned if the index exceeds array range.
		 *  If graph is not a tree -1 is returned.
		 *
		 *  @param index      node index
		 *  @return           parent node index
		 */
		public int getParent(int index){
			if(index < 0 || index >= m_numNodes) {
				PsDebug.warning("Index argument is out of range.");
				return -2;
			}
			// -1 means no parent: plain graphs, isolated nodes and roots. -2 is kept for
			// out-of-range indices.
			if(!isTree() || isIsolated(index) || isRoot(index)) {
				return -1;
			} else {
				// by convention, first neighbour = parent
				return m_neighbour[index].m_data[0];
			}
		}
		/** Get the valence of a vertex.
		 *
		 * @param index  index of vertex.
		 * @return valence
		 */
		public int getValence(int index) {
			// index must be in range, because getNeighbours returns null otherwise.
			return getNeighbours(index).getSize();
		}
		
		/** Get the neighbour list of a node.
		 *
		 * @param index  index of node
		 * @return neighbours (array with neighbour indices of one node)
		 */
		public PiVector getNeighbours(int index) {
			if(index >= m_numNodes || index < 0) {
				PsDebug.warning("Index out of range.");
				return null;
			}
			return m_neighbour[index];
		}
		/** Get the neighbour list of all nodes.
		 *  No parameter check is performed
		 *
		 *  @return neighbours  neighbour list
		 */
		public PiVector[] getNeighbours() {
			return m_neighbour;
		}
		/** Compute the number of edges within the graph.
		 *
		 *  @return counted number of edges
		 */
		public int countEdges() {
			int edges = 0;
			// Each undirected edge sits in two lists, so the sum is halved. A path 0-1-2 gives
			// list sizes 1, 2 and 1, a sum of 4, hence two edges.
			for(int i=0; i < m_numNodes; i++) {
				edges += getNeighbours(i).getSize();
			}
			return edges/2;
		}
		
	//////////////////////////////////////////////////////////////////////
	// Graph related methods
	//////////////////////////////////////////////////////////////////////
	

		/** Turn a tree into an ordinary graph. The function can
		 *  be applied, if the graph currently is defined as a tree,
		 *  or when one likes to expand the set of adjacencies between
		 *  vertices.
		 */
		public void convertToGraph() {
			m_isTree = false;
		}		
		
		/** Init edge weights as vectors of the size of neighbours.
		 */
		public void allocateEdgeWeights() {
			// Weight k of node n belongs to neighbour k of node n, so each weight vector is sized
			// to its neighbour list. m_neighbour must hold m_numNodes non-null lists.
			m_edgeWeights = PdVector.realloc(m_edgeWeights, m_numNodes);
		 	for(int n = 0; n < m_numNodes; n++) {
		 		m_edgeWeights[n].setSize(m_neighbour[n].getSize());
		 	}
		}
	

		/** Check wether a structure of nodes and their neighbours is symmetric
		 *
		 * @return true if symmetric, otherwise false.
		 */
	 	public boolean checkEdges() {
		 	if(m_neighbour == null) {
				PsDebug.message("missing neighbor array.");
				return false;
			}
			boolean bCorrect = true;
			// Scanning goes on after an asymmetry so that every one gets reported, while a missing
			// list stops the check at once. Every stored neighbour index must be below the length
			// of m_neighbour.
			for(int i = 0; i < m_numNodes; i++) {
				if(m_neighbour[i] == null) {
					PsDebug.message("missing neighbor["+i+"].");
					return false;
				}
				for(int j = 0; j < m_neighbour[i].getSize(); j++) {
					// Check symmetric adjacency
					if(m_neighbour[m_neighbour[i].m_data[j]].getIndexOf(i) == -1) {
						PsDebug.message("adjacency between nodes "+i+ " and "+ m_neighbour[i].m_data[j]+ " is not symmetric.");
						bCorrect = false;
					}
				}
			}
			return bCorrect;
		}

		/** Check wether the edges of the graph form a tree.
		 *
		 *  @return true, if the graph is a tree, otherwise false
		 */
	 	public boolean checkTree() {
		    // process queue
		    final PuQueue queue = new PuQueue(m_numNodes);
	        // Breadth-first search is started from every unvisited node, so a forest of several
	        // components also passes as a tree.
	        boolean[] visited = new boolean[m_numNodes];
	        m_root = new PiVector(0);

	        for (int root = 0; root < m_numNodes; root++) {
				if (visited[root]) {
					continue;
				}
	            m_root.addEntry(root);
	            visited[root] = true;
	            queue.enqueue(root);

	            while (!queue.isEmpty()) {
	                int i = queue.extractFirst();
	                final PiVector neighbours = m_neighbour[i];
	                final int size = neighbours.getSize();
	                // Assure that there is at most one already visited neighbour.
					int numVisited = 0;
	                // A node reached from its parent finds exactly that parent already visited. A
	                // second visited neighbour means the node is reachable two ways, i.e. a cycle.
	                // A neighbour listed twice also counts twice.
	                for (int j = 0; j < size; j++) {
	                    if (visited[neighbours.m_data[j]]) {
	                    	numVisited++;
	                    } else {
		                    queue.enqueue(neighbours.m_data[j]);
		                    visited[neighbours.m_data[j]] = true;
		                    final PiVector childNeigh = m_neighbour[neighbours.m_data[j]];
		                    final int k = childNeigh.getIndexOf(i);
		                    if (k > 0) {
		                    	childNeigh.m_data[k] = childNeigh.m_data[0];
		                    	childNeigh.m_data[0] = i;
		                    	// The weights follow their neighbour entries.
		                    	if (m_edgeWeights != null) {
		                    		final double[] w = m_edgeWeights[neighbours.m_data[j]].m_data;
		                    		final double wk = w[k];
		                    		w[k] = w[0];
		                    		w[0] = wk;
		                    	}
		                    }
	                    }
	                }
					if(numVisited > 1) {
						m_isTree = false;
						return false;
					} 
	            }
	        }
	        // m_root holds the start node of each component, and each non-root list has its
	        // parent at entry 0.
	        m_isTree = true;
			return true;
		}
}
