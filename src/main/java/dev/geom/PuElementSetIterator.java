package dev.geom;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.util.PuPriorityQueue;
import jvx.util.PuQueue;

/**
* Implementation of an iterater over the vertices of a surface. Iterator may be vertex-based or element-based wrt graph 
* induced by geometry. Iteration may be bredth-first, depth-first or Dijkstra-like. You can set weights for all edges 
* and compute shortest paths wrt given weights. 
*/
public class PuElementSetIterator{

	public static final int ELEMENT_BASED= 1;
    public static final int VERTEX_BASED = 0; 

	/**
	 * Both markers are negative so they never collide with a node index, which is always 0 or
	 * more.
	 */
	public static final int EMPTY = -2;
	public static final int ROOT = -3;
	
    /**
     * Breadth-first and depth-first share one queue and differ only in which end extractNext takes
     * from; weighted mode uses a priority queue keyed by distance from the root.
     */
    public static final int MODE_BREADTH_FIRST	=	1;
    public static final int MODE_DEPTH_FIRST	=	2;
    public static final int MODE_WEIGHTED 		= 	3;

    protected int	m_mode;
    protected int	m_basedOn;
        
    protected PgElementSet		m_geom;
    protected int				m_numNodes;	//length of parent, nodes(vertex:#vertices, elementbased:#elements
    protected PiVector 		m_elementPerVertex;
    protected PiVector		m_neighbours;	//successors
    protected int				m_focus;		//index of current position
    protected double	m_key;			//distance from root to current postion
    protected PdVector			m_weights;		//parallel to m_neighbours: weight of each successor
    protected PiVector			m_parent;		//length= #nodes in geom, parent of each node, EMPTY if not reached, ROOT for roots
    protected PuPriorityQueue	m_pQueue;  		//queue used in weighted mode
    protected PuQueue			m_queue;   		//queue used in breadth-first and depth-first mode
    protected PgVertexStar		m_vertexStar;

    /**
    * Constructor with specified surface and iterationbased on vertices or on elements
    * before the iterator may be used, init(root, mode) has to be called.
    */
	public PuElementSetIterator(PgElementSet geom, int basedOn){
        this.setSurface(geom, basedOn);
    }
    /**
    * Set iterator to new surface, prepare initialitation of iterator.
    * nodes may be vertices or elements
    */
    public void setSurface(PgElementSet geom, int basedOn){
        // Store new scene.
        m_basedOn = basedOn;
        m_geom = geom;
        // Dropping the queues makes the next init build new ones sized for this surface.
        m_queue = null;
        m_pQueue= null;
        // Create objects.
        if(m_parent == null)
            m_parent = new PiVector();
        if(basedOn == PuElementSetIterator.VERTEX_BASED){
            m_vertexStar = new PgVertexStar();
            // The element per vertex is looked up once per surface so that every vertex star built
            // in refreshNeighbours can start from it.
            m_elementPerVertex = jvx.geom.PgVertexStar.getElementPerVertex(m_geom);
        } else {
            m_vertexStar = null;
            m_elementPerVertex = null;
        }
    }
    /**
     * start iteration over all nodes from startIndex wrt specified mode
     * @param startIndex
     * @param mode
     */
    public void init( int startIndex, int mode ){
        // Number of nodes depends on whether the iterator is vertex based or element based.
        m_numNodes = (m_basedOn == VERTEX_BASED) ? m_geom.getNumVertices() : m_geom.getNumElements();
        // An out-of-range start index falls back to node 0.
        if(startIndex< 0 || startIndex>= m_numNodes)
			startIndex = 0;
        m_mode  = mode;
        m_focus = -1;				// no current node
        m_key = 0.0; 
        // With no focus and no successors, the first getNext enqueues nothing and simply extracts
        // the root.
        m_neighbours = new PiVector();
        m_weights = new PdVector();
        // Create array to store results, if not already existing
        if(m_parent == null){
			m_parent = new PiVector();
        }
        m_parent.setSize( m_numNodes );
        // All nodes count as unreached except the start node, so isVisited reports the root as
        // visited from the start.
        m_parent.setConstant(EMPTY);
        m_parent.setEntry(startIndex, ROOT);      	// Define current node as root & neighbour of itself.
        switch(mode){
            case MODE_BREADTH_FIRST:
            case MODE_DEPTH_FIRST:
                if(m_queue == null) {
                    // This is only the initial size, e.g. 10000 nodes gives 100.
                    int size = (int)Math.sqrt(m_numNodes);
                    m_queue = new PuQueue(size);
                } else {
                    m_queue.removeAll();
                }
                m_pQueue = null;
                m_queue.enqueue(startIndex);
                break;
            case MODE_WEIGHTED:
                m_queue  = null;
                // Capacity equals the node count, and the root enters with distance 0.
                m_pQueue = new PuPriorityQueue(m_numNodes);
                m_pQueue.enqueue(startIndex,0.0);
                break;
        } 
    }
	/**
     * Add a root (or starting) node to the current set of nodes.
     * @param startIndex	index of new root node.
     */
    public void addRoot( int startIndex ){
        m_parent.setEntry(startIndex, ROOT);
        switch(m_mode){
			// This case deliberately falls through: both modes push onto the same queue.
			case MODE_BREADTH_FIRST:
				// breadth-first search: start at root node, from there enqueue
				// all possible nodes and then move on to the next queue.
			case MODE_DEPTH_FIRST:
				// Depth first search: Start at root node and from there follow
				// one line, only then return and take the next possibility.
				m_queue.enqueue(startIndex);
				break;
			case MODE_WEIGHTED:
				m_pQueue.enqueue(startIndex,0.0);
				break;
		}
    }
    /**
    * Refresh array of neighbours 
    * called after: changing focus, changing successors
    */
    private void refreshNeighbours(){  
        // Without a focus, before the start or after the end, there are no successors.
        if(m_focus< 0) {
			m_neighbours = new PiVector();
			return;
        }
        // Store neighbours of current node
        if(m_basedOn == PuElementSetIterator.ELEMENT_BASED)
            m_neighbours = m_geom.getNeighbour( m_focus );
        if(m_basedOn == PuElementSetIterator.VERTEX_BASED){
            // A vertex star needs one element containing the vertex; its link is the ring of
            // neighbouring vertices.
            m_vertexStar.makeVertexStar(m_geom, m_focus,m_elementPerVertex.m_data[m_focus]);
            m_neighbours = m_vertexStar.getLink();
        }
        // Remove neighbours from array which have already been visited.
        int	block = 0;
        int num = 0;
        for (int i  = 0; i < m_neighbours.getSize(); i++) {
            if (m_neighbours.getEntry(i) < 0 || isVisited(m_neighbours.getEntry(i)) )
            	block++;				// Neighbour to be removed.
        }
        if (block > 0) {
            PiVector newNeigh = new PiVector(m_neighbours.getSize()-block);
            for (int i  = 0; i < m_neighbours.getSize(); i++) {
                if (m_neighbours.getEntry(i) >= 0 && !isVisited(m_neighbours.getEntry(i))) {
					newNeigh.m_data[num] = m_neighbours.m_data[i];
                    num++;
				}
            }
            m_neighbours = newNeigh;
        }
        // The weights stay parallel to the successors. NaN marks a weight not set yet and is reset
        // on every change of focus.
        m_weights.setSize(m_neighbours.getSize());
        m_weights.setConstant(Double.NaN);			// Reset weights for new successors
    }
      
	
    /**
     * Return indices of the edges from the current node to its successors.
     */
    public PiVector getSuccEdgeInd(){
		PiVector edgeInd = new PiVector(this.getSuccessors().getSize());
        if (m_basedOn == ELEMENT_BASED){ 
            //find position of neighbours in geom.getNeighbour(focus)
			PiVector neigh = m_geom.getNeighbour(m_focus);
			int ind=0;
			for (int i=0; i<neigh.getSize(); i++){
            	// The successors are an order-preserving subsequence of getNeighbour(m_focus), so
            	// one forward scan matches them; i is the edge's local position in the element.
            	if((ind<m_neighbours.getSize()) && (neigh.m_data[i]== m_neighbours.m_data[ind] )){
					edgeInd.m_data[ind] = m_geom.getElementEdge(m_focus, i);
                    ind++;
                }
            }
			return edgeInd;
		} else { //VERTEX_BASED:
			PiVector link =  m_vertexStar.getLink();
			// The edges are parallel to the link, so the same ordered matching applies.
			PiVector edges = m_vertexStar.findEdges(m_geom, null); 
			int ind=0;
			for (int i = 0; i < link.getSize();i++){
            	if ((ind<m_neighbours.getSize()) && (link.m_data[i] == m_neighbours.m_data[ind])){
                	edgeInd.m_data[ind] = edges.m_data[i];  
					ind++; 
				}
			}
			return edgeInd;
		}                
    }
    
    /** gets the successors of m_focus. Their indices are in the range 0 to m_successors.size
    * @return current neighbours with locId 
    */
    public PiVector getSuccessors(){
        return m_neighbours;
    }
    /** sets weight of edge between current Node and i-th Successor to infinity by setting weight for i-th successor node to infinity
    * @param locNeighInd	locId of Neighbour
    */
    public void blockEdge(int locNeighInd) {
        // An infinite weight keeps enqueueNeighbors from following this edge. In weighted mode it
        // also removes the neighbour from the heap if it is already queued.
        setEdgeWeight(locNeighInd, Double.POSITIVE_INFINITY);
    }
    /**
    * sets weight of edge between current vertex and i-th Successor to weight by setting weight for i-th successor node to weight
    * @param i		index of neighbour node
    * @param weight	weight of edge between m_focus and i-th neighbour of m_focus
    */
    public void setEdgeWeight(int i, double weight){
        // Check if weight is nonnegative;
        if(weight< 0){
            PsDebug.warning("Only non-negative weights allowed, edge weight is set to 0.");
            weight = 0.0;
        }
        int neigh = m_neighbours.getEntry(i);
        if (m_mode != MODE_WEIGHTED){
        	setNodeWeight(i, weight + m_key);
        } else if(m_pQueue.isElement(neigh) && m_pQueue.getKey(neigh) <= weight + m_key ){
        // Case MODE_WEIGHTED: 
        	m_weights.setEntry(i, Double.NaN); //the smaller edge weight is used (Greedy) 
        } else {
        	setNodeWeight(i, weight + m_key);   		// path over node i (via m_focus) is new min, update node weight
        }
    }
    
    /** sets weights vector for edge weights, includes defensive programming (sets invalid weights to NaN (=infinity), 
	* warnings for invalid arguments.
    * @param weights	array of weights of edges between current Node (locId = m_focus) and locId 
    */
    public void setEdgeWeights(PdVector weights){
        // Check if weight vector is valid.
        if( (weights != null) && (weights.getSize() == m_neighbours.getSize()) ){
            // Check if weights are nonnegative;
            if(weights.min() < 0)
                PsDebug.warning("Only non-negative edge weights are allowed.");
            int size = weights.getSize();
            for(int i = 0; i < size; i++){
                if(weights.getEntry(i) < 0)
					weights.setEntry(i, 0.0);
				int neigh = m_neighbours.getEntry(i);
				if(m_mode == MODE_WEIGHTED && m_pQueue.isElement(neigh) && m_pQueue.getKey(neigh) <= weights.getEntry(i) + m_key ){
					weights.setEntry(i, Double.NaN); //the smaller edge weight is used (Greedy) 
				}
            }
            // Stored values are absolute distances: edge weight plus m_key. For example, with
            // m_key 2.5 an edge of 1 gives 3.5. Infinity stays infinity and NaN stays NaN.
            m_weights.copy( weights );
            m_weights.add( m_key ); //TODO evtl prüfen, ob neuer Wert zum selben neighbour < alter Wert, oder evtl in getNext (wenn mode=weighted) nachsehen
        } else {
            PsDebug.warning("Weights are null or have wrong size.");
        }    
    } 
    /**
     * sets weight of a node
     * @param index	index of neighbour node
     * @param weight	weight of edge between m_focus and index-th neighbour of m_focus
     */
    public void setNodeWeight(int index, double weight){
        if(index < 0 || index >= m_weights.getSize())
			PsDebug.warning("Index out of range.");
		m_weights.setEntry(index, weight);
    }
    /**
    * Set Weights of neighbours if not infinity
    * @param weights	array of weights
    */
    public void setNodeWeights(PdVector weights){
        // Unlike setEdgeWeights, these values are stored as absolute distances without adding
        // m_key.
        if( (weights != null) && (weights.getSize() == m_neighbours.getSize()) ){
			m_weights.setSize(weights.getSize());
			m_weights.copy( weights );
        } else
            PsDebug.warning("Weights are null or have wrong size.");
    }
    /**
     * In weighted mode this is the distance of the current focus. In the other modes it stays 0.0.
     */
    public double getCurrentWeight(){
		return m_key;
    }
    public void init(PiVector startIndices, PdVector weights, int mode){ //TODO alternative to above, überprüfen, ob sinnvoll und implementieren
		PsDebug.warning("This method is not implemented yet.");
    }
    /**
    * Return whether a node has been visited yet during the search.
    */
    public boolean isVisited(int index){
        if (index< 0 || index>=m_numNodes)
            PsDebug.warning("Index out of range.");
        // In weighted mode a node counts as visited only once it has been reached and has left the
        // heap, so queued nodes remain successors whose key can still drop. In the other modes a
        // node is visited as soon as it has a parent.
        if (m_mode == MODE_WEIGHTED){
            if(m_parent.getEntry(index) != EMPTY && !m_pQueue.isElement(index))
                return true;
		} else if(m_parent.getEntry(index) != EMPTY)
			return true;
        return false;
    }
    /**
    * Return which node was visited previously from a given node, during the search. Current nodes are not treated as parents.
    */
    public int getParent(int index){
        return m_parent.getEntry(index);
    }
    /**
    * Return list of parents of all nodes visited.
    */
    public PiVector getParents() {
		// The same vector is refilled by the next init.
		return m_parent;
    }  
    private void enqueueNeighbors() {
        if(m_mode == MODE_DEPTH_FIRST || m_mode == MODE_BREADTH_FIRST){
            for( int i = 0; i < m_neighbours.getSize(); i++){
                int neigh = m_neighbours.getEntry(i);
                if( m_weights.m_data[i] != Double.POSITIVE_INFINITY){ //infinite edges shouldn't be followed
                    // The first discovering focus stays the parent.
                    if (m_parent.getEntry(neigh) == EMPTY)
                        m_parent.setEntry(neigh, m_focus);    //define parent of neigh
                    m_queue.enqueue(m_neighbours.getEntry(i));     //enqueue neighbour
                }
            }
        }
        if (m_mode == MODE_WEIGHTED){
            for( int i = 0; i < m_neighbours.getSize(); i++){
                int neigh = m_neighbours.getEntry(i);
                // NaN fails this test, so in weighted mode a successor whose weight was never set
                // is not followed.
                if( m_weights.m_data[i] < Double.POSITIVE_INFINITY){ //infinite edges shouldn't be followed
                    	// The parent is overwritten only when the new distance won the check in
                    	// setEdgeWeight, or when the node is new.
                    	m_parent.setEntry(neigh, m_focus); 				//set parent of neigh
                    if (m_pQueue.isElement(neigh)){
                        m_pQueue.changeKey(neigh, m_weights.getEntry(i));     //update weight of neigh-node in heap
                    } else
                        m_pQueue.enqueue(neigh, m_weights.getEntry(i));       //enqueue neighbour
                }
                // A removed node keeps its parent entry, so isVisited then reports it visited and
                // later foci no longer list it as a successor.
                if( m_weights.m_data[i] == Double.POSITIVE_INFINITY  && m_pQueue.isElement(neigh)){ //infinite edges shouldn't be followed
					m_pQueue.extractElement(neigh);	
                }
            }
        }             
    }
    private int extractNext(){
		int next = -1;
        // Depth-first takes from the back like a stack, breadth-first from the front.
        if (m_mode == MODE_DEPTH_FIRST){ 
            if(m_queue.isEmpty())
                next = -1;
            else 
                next = m_queue.extractLast();
        } 
        if (m_mode == MODE_BREADTH_FIRST){
            if(m_queue.isEmpty())
                next = -1;
            else 
                next = m_queue.extractFirst();
        } 
        if (m_mode == MODE_WEIGHTED){
            if(m_pQueue.getHeapSize() == 0){//queue is empty
                next =-1;
                m_key = Double.POSITIVE_INFINITY;
            } else{
                // The key is read before extraction, since extractMin changes the minimum.
                m_key = m_pQueue.getKeyOfMin();
                next = m_pQueue.extractMin();
            }
        } 
        return next;
    }
    /**
     * iterate to next node according to mode
     * @return next node if existing, (-1) if no more nodes following
     */
    public int getNext(){
        // The order matters. The weights set since the last call decide what is enqueued, and
        // refreshNeighbours then resets them for the new focus. Weights must be set between two
        // getNext calls.
        enqueueNeighbors(); 										//write neighbours of focus in queue
		m_focus = extractNext();										//next focus, -1 if no more nodes following
        refreshNeighbours();	
        return m_focus;
    }
    /**
    * Return if traversal has any next node. 
    */
    public boolean hasNext(){
		if (m_mode == MODE_WEIGHTED)
			if( m_pQueue.getHeapSize()>0 || (m_weights.getSize()>0 && m_weights.min()<Double.MAX_VALUE))
				return true;
			else
				return false;
		else if(m_mode == MODE_BREADTH_FIRST || m_mode == MODE_DEPTH_FIRST){
			if( !m_queue.isEmpty() ) return true; 	//TODO handle infinity
			else { 
				for(int i=0; i<m_weights.getSize(); i++){
					// An unset NaN weight counts as followable here.
					if ( m_weights.m_data[i] != Double.POSITIVE_INFINITY)	return true;
				}
				return false;
			}
			
		} else
			return false;
    }
    
 }
