package syvaNo.utils.consistentNormals;

import dev.util.kdtree.PuKdTree;

import syvaNo.utils.connKGraphCreation.ConnKGraph;
import syvaNo.utils.weightedMinSpanTree.Edge;
import syvaNo.utils.weightedMinSpanTree.WMST;

import java.util.ArrayList;
import java.util.List;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This class is responsible for establishing consistent normal orientations over all points of a point-cloud.
 */

public class ConsistentNormals {

    /**
     * The graph in which we search for suitable nodes and edges to propagate a normal information from.
     * This ArrayList can either be connected k-graph or a complete graph (using the euclidean distance as its weights)
     * which is connected via a minimally weighted spanning tree and then some additional k-neighborhood relations are taken into account.
     */
    protected static ArrayList<Edge> m_graph;

	/**
	 * Default constructor for the ConsistentNormals class that enables to build the needed graph over the points
	 * itself as well as calling the method to establish consistent normals over the point-set.
	 * @param points the point-set which is defining the point-cloud
	 * @param k the number of neighbors that should be considered
	 * @param eps the epsilon range for the nearest neighbor search
	 * @param useCKG a boolean indicating whether a connected k-graph should be used in the process to determine the normal orientation
	 */
	public ConsistentNormals(PgPointSet points, int k, double eps,  boolean useCKG){

		// This tree is only used for the extra k-neighbor edges in the non-CKG path, because the
		// connected k-graph builds its own.
		PuKdTree kd_tree = new PuKdTree(points);

        // The result goes into the static m_graph, so all instances share the graph of the most
        // recent run.
        createConsistentNormals(points, kd_tree, k, eps, useCKG);
	}

	/**
	 * The central method to establish consistent normal orientations.
	 * The graph which is used by us is either a complete graph reduced to a spanning tree plus the k-neighborhood edges,
	 * or a connected k-graph.
	 *
	 * In order to establish the consistent normals, the normals are traversed in the order of a minimal spanning tree
	 * built over this graph.
	 * We start with the normal of the highest point of the point cloud and propagate the information to its connected nodes.
	 * Starting from the highest vertex, we check how many children this vertex has.
	 * We propagate to the first child and want to know the number of children of this one.
	 * We go through the hierarchy of children until we have a child that does not have any child.
	 * Then we move over to the parent and check whether the due child is still unrenewed.
	 * If so, we propagate again and the loop starts anew.
	 * If not, we move back again to the parent and check whether there is still an unvisited child.
	 * If not, we make another move up to the parent and check again,  ... this loop continues until each normal is renewed.
	 *
     * @param points the list containing all points of the point-cloud
     * @param kd_tree the kd_tree which is previously build over all the considered points
     * @param k the considered number of nearest-neighbors
     * @param eps the epsilon range for the nearest neighbor search
     * @param useCKG boolean determining whether we use a connected k-graph over the points or firstly create a spanning tree and then consider additional neighboring edges (connected via kNN) - all edges have weight 0 then
     */
	public static void createConsistentNormals(PgPointSet points, PuKdTree kd_tree, int k, double eps, boolean useCKG) {

        //firstly, we establish a connected k-graph in which we use k=1 if we aim to create a spanning tree
        if(useCKG)
            m_graph = ConnKGraph.create_connected_k_graph(points, k, eps);
        else {
            //VERSION: CREATE A COMPLETE GRAPH OVER THE POINTS, TAKE A MINIMUM WEIGHTED SPANNING TREE AND THEN ADD THE INFORMATION MANUALLY

            //NOTE: make sure the minimally weighted spanning tree is maintained even after adding the edges with weight zero, then it is sufficient to consider the nearest neighbors when propagating the information

            m_graph = createCompleteGraphWithEuclideanWeights(points);

            //build the minimum weighted spanning tree
            m_graph = WMST.build_wmst(m_graph, points);

            //add the k-neighborhood edges with weight zero to this graph
            addKEdgesToSpanningTree(points, kd_tree, k, eps);
        }
        //set all edge weights to 1-|n_u * n_v|, replacing euclidean and zero weights
        for (Edge e: m_graph) {
            double temp = points.getVertexNormal(e.m_index_u).dot(points.getVertexNormal(e.m_index_v));
            // For unit normals the weight is 0 when parallel or opposite and 1 when perpendicular.
            // For example, (0,0,1) with (0,0,-1) gives dot -1 and weight 0. The absolute value
            // keeps weights independent of the current orientation, which is still unknown here.
            e.m_weight = 1-Math.abs(temp);
        }

        // Flipping the top normal leaves all weights unchanged because of the absolute value, so
        // this may run before or after the reweighting.
        int highest_vertex_index = findHighestAndReorient(points);

        //we compute the minimal spanning tree again, due to new edge-weights
        m_graph = WMST.build_wmst(m_graph, points);

        /*  TRAVERSE PRIORITY ROOTS */
        propagate(m_graph, points, highest_vertex_index);
    }


    /**
     * This method is responsible for creating a complete graph over all given points.
     * @param points the point-cloud for which an complete graph should be build over all points
     */
    private static ArrayList<Edge> createCompleteGraphWithEuclideanWeights(PgPointSet points) {

        // A complete graph has n(n-1)/2 edges. For example, 1000 points give 499,500 edges, all
        // held in memory.
        ArrayList<Edge> edges = new ArrayList<Edge>();

        // The bound n-1 yields no edges for zero or one point.
        for (int i = 0; i < points.getNumVertices() - 1; i++) {
            for (int j = i+1; j < points.getNumVertices(); j++) {
                edges.add(new Edge(i, j, PdVector.subNew(points.getVertex(i), points.getVertex(j)).length()));
            }
        }

        return edges;
    }


    /**
     * This method adds the k-neighborhood edges of each point of the point set to the provided graph. The weight of each new edge is set to zero.
     */
    private static void addKEdgesToSpanningTree(PgPointSet points, PuKdTree kd_tree, int k, double eps) {
        //add edges with weight zero to the graph
        for(int i = 0; i < points.getNumVertices(); i++) {
            PiVector neighbors = kd_tree.getNearestNeighbors(i, k, eps, false);
            for(int j : neighbors.m_data) {
                // Appends to the static m_graph, so this must run after the spanning tree has been
                // assigned to it. A pair found from both ends is added once per direction, with no
                // duplicate check.
                m_graph.add(new Edge(i, j, 0.0));
            }
        }
    }


    /**
     * This method finds the highest point in the provided point set and orients its according normal in positive z-direction. The orientation of the remaining normals runs over this point.
     * @param points the point set of the considered point cloud
     * @return the index of the point with highest value in z-direction
     */
    private static int findHighestAndReorient(PgPointSet points){

        // Ties on z keep the lowest index because the comparison is strict. At least one vertex is
        // required, since index 0 is used unconditionally. The dot product with (0,0,1) below is
        // just the z-component of the normal.
        int index = 0;

        for (int i = 1; i < points.getNumVertices(); i++) {
            if (points.getVertex(index).getEntry(2) < points.getVertex(i).getEntry(2)){
                index = i;
            }
        }

        //reorient highest normal in positive z-direction. This is our first traversal tree node
        if(points.getVertexNormal(index).dot(new PdVector(0.0, 0.0, 1.0)) < 0.0)
            points.getVertexNormal(index).multScalar(-1.0);

        return index;
    }

    /**
     * Here all child-nodes of the vertex are stored to the node-list itself.
     *
     * @param nodes the list of all nodes
     * @param list_trav_vertex the list position of the node that is considered here
     * @param parent_index the index of the parent from the node that should be ignored for selecting the neighboring edges
     * @param edges the list of all edges that define the graph on which we compute the propagation
     */
    private static void getChildren(ArrayList<Node> nodes, int list_trav_vertex, int parent_index, ArrayList<Edge> edges) {

        // Every edge is scanned once per node, so collecting children for all nodes costs nodes
        // times edges.
        for(int i = 0; i < edges.size(); i++) {
            // Only the edge back to the parent vertex is skipped, and any other edge at this
            // vertex becomes a child, so each vertex appears once only if the edges form a tree. A
            // new node's list position is nodes.size() before adding, which equals its index in
            // nodes.
            if (nodes.get(list_trav_vertex).getVertex_index() == edges.get(i).m_index_u && parent_index != edges.get(i).m_index_v) {
                //we add the child to the tree now, and also the position in the list, which is equivalent to the new index
                nodes.add(new Node(edges.get(i).m_index_v, nodes.size(), nodes.get(list_trav_vertex)));
            }
            else if (nodes.get(list_trav_vertex).getVertex_index() == edges.get(i).m_index_v && parent_index != edges.get(i).m_index_u) {
                //we add the child to the tree now, and also the position in the list, which is also a new index
                nodes.add(new Node(edges.get(i).m_index_u, nodes.size(), nodes.get(list_trav_vertex)));
            }
        }
        // Marked so that backtracking to this node later does not collect its children a second
        // time.
        nodes.get(list_trav_vertex).setChilds_collected(true); //we can set the this node as collected now, so we won't add again its nodes...
    }

    /**
     * This method is responsible to return an unvisited child for a given node that is stored in the nodes list at position list_trav_vertex.
     *
     * @param nodes the list of all nodes that are used in the traversion over the edges
     * @param list_trav_vertex the position in the list of the element that is considered right now
     * @return the to proceed unvisited child index in the nodes list
     */
    private static int getUnvisitedChild(ArrayList<Node> nodes, int list_trav_vertex) {

        List<Node> children = new ArrayList<Node>();
        children = nodes.get(list_trav_vertex).getChildren();

        // Children are tried in the order their edges appear in the list.
        for(int i = 0; i < children.size(); i++){
            if (!children.get(i).isVisited()){
                // Marks the child visited here; propagate sets it again, which has no further
                // effect.
                children.get(i).setVisited(true); //we set this node as visited for further considerations in our search
                list_trav_vertex = children.get(i).getList_position(); //now make the selected unvisited child to our new traversation vertex
                return list_trav_vertex;
            }
        }
        // propagate calls this only after stillOneUnvisited returned true, so -1 is never used as
        // a position there.
        return -1; //return a value of -1 if there is no unvisited child anymore for this vertex
    }

    /**
     * This method is responsible for determining whether for a given position in the nodes list there is still an unvisited child available or not.
     *
     * @param nodes the list of all nodes that are used in the traversion over the edges
     * @param list_trav_vertex the position in the list of the element that is considered
     * @return a boolean which is either true (still unvisited child(s) available) or false (no unvisited children anymore)
     */
    private static boolean stillOneUnvisited(ArrayList<Node> nodes, int list_trav_vertex) {

        List<Node> children = new ArrayList<Node>();
        children = nodes.get(list_trav_vertex).getChildren();

        for(int i = 0; i < children.size(); i++){
            if (!children.get(i).isVisited()){
                return true;
            }
        }
        return false;
    }

    /**
     * This method traverses the tree given by the edges, starting at the highest vertex, and orients each normal consistently with the normal of its parent.
     * @param edges the edges connection the points of the point cloud, which is given through points
     * @param m_points the point set which defines the point cloud for which the normal should be established
     * @param highest_vertex_index the vertex index of the highest point in the provided point set
     */
    private static void propagate(ArrayList<Edge> edges, PgPointSet m_points, int highest_vertex_index) {

	    //normal-traversion of the trees

        ArrayList<Node> nodes = new ArrayList<Node>();
        // The root's list position is 0, matching its index in nodes.
        nodes.add(new Node(highest_vertex_index, 0)); //add the root - vertex at position 0 in the vector
        // The root is marked visited so it is never reoriented, because its normal was already set
        // by findHighestAndReorient.
        nodes.get(0).setVisited(true); // we set the root itself as visited

        // One visit per tree edge. A spanning tree on n vertices has n-1 edges, so the loop stops
        // after n-1 non-root vertices are oriented.
        int counter = 0; //counter as index to count how many edges are considered and managed
        int list_trav_vertex = 0; //contains the position in list of the node that is considered
        // -1 matches no vertex index, so no edge of the root is excluded.
        int parent_index = -1; //we set the index of the parent to a non-accepted position, to denote the root has no parent

        while(counter < edges.size()) {

            //collect the children of this node, as long as the list of children for the node is not collected up to now
            if(!nodes.get(list_trav_vertex).isChilds_collected()) {

                // Children are collected only for a freshly entered node. parent_index was set to
                // that node's parent just before entering, so the correct back-edge is excluded.
                getChildren(nodes, list_trav_vertex, parent_index, edges);
            }

            //if the node is not a leaf in the sense there is no unvisited child anymore we do
            if(stillOneUnvisited(nodes, list_trav_vertex)){
                //now that we have the children of one node we want to go over each child of this node, i.e. search for a child that is still unvisited.
                list_trav_vertex = getUnvisitedChild(nodes, list_trav_vertex);
                //we set the node as visited now, so we stop at continuing with further consideration of this already consistently renewed Vertex
                nodes.get(list_trav_vertex).setVisited(true);

                //we want to make the normals consistently given the parent-vertex orientation. Hence we have to find in our structure the parent of the new to consider node. Actually has to be a parent and is already consistently renewed, that's why the root has to be neither treated further nor must even be entered at all (has been done previously)
                parent_index = nodes.get(list_trav_vertex).getParent().getVertex_index();
                //in order to establish consistent normals, we compute the scalar product between this normal and the parent's normal.
                //if the scalar product is smaller than zero, we set the normal into the opposite direction by multiplying it with -1.0
                if(m_points.getVertexNormal(parent_index).dot(m_points.getVertexNormal(nodes.get(list_trav_vertex).getVertex_index())) < 0.0)
                    m_points.getVertexNormal(nodes.get(list_trav_vertex).getVertex_index()).multScalar(-1.0);
                // Each child's normal has been flipped, if needed, to form a non-obtuse angle with
                // its parent's already oriented normal.
                counter++; //count the considered edges up, as it is important that exactly all edges are taken into account.
            }
            else { //otherwise we have to back up one level in order to take the next free node of this level, to consider it, etc.
                // Backtracks by list position, which happens only when all children of this node
                // are visited.
                list_trav_vertex = nodes.get(list_trav_vertex).getParent().getList_position();
            }
        }
    }
    
    /**
     * This method returns the graph that is used in the normal orientation computation.
     *
     * @return the list of edges with corresponding weights that reflects the graph that is used here for normal orientation computation
     */
    public ArrayList<Edge> get_graph() {
		// m_graph is static, so this returns the graph of the latest run from any instance.
		return m_graph;
	}
}
