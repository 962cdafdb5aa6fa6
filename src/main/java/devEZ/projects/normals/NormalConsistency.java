package devEZ.projects.normals;

import dev.util.kdtree.PuKdTree;

import devEZ.projects.normals.normalConsistency.ConnKGraph;
import devEZ.projects.normals.normalConsistency.Edge;
import devEZ.projects.normals.normalConsistency.Node;
import devEZ.projects.normals.normalConsistency.WMST;

import java.util.ArrayList;
import java.util.List;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This class adjusts the orientation of all normals per given Pointcloud.
 * It computes a minimum weighted spanning tree and adds k nearest neighbours of each point to it.
 * Afterwards the normals are propagated along the tree,
 * starting at the vertex with highest z-value.
 *
 */
public class NormalConsistency {

	/**
	 * Shared by all calls and replaced by each one; get_graph returns whatever the last call left
	 * here.
	 */
	protected static ArrayList<Edge> m_graph;
	
	/**
	 * Initializes all necessary values and structures and invokes the creation of the wmst (weighted mininum spanning tree)
	 * Further invokes normal orientation.
	 * Assignements are done directly to given PointSet.
	 * Consistency is approved via error metric. The normal directions are compared between two adjacent 3D vertices.
	 * @param points Pointcloud to tinker with
	 * @param nhd Array of kNNs for each single vertex
	 */
	public static void createConsistentNormals(PgPointSet points, PiVector[] nhd) {
		final int nov = points.getNumVertices();
		
		/**
		 * Compute a complete graph out of the input 3D points.
		 */
		m_graph = createCompleteGraphWithEuclideanWeights(points, nov);

		/**
		 * Compute a weighted minimum spanning tree from the graph.
		 */
		m_graph = WMST.build_wmst(m_graph, points);

		/**
		 * Add the k nearest neighbors of each point to the tree.
		 */
		for (int i = 0; i < nov; i++) {
			// nhd needs at least nov entries. Neighbour edges are added even if the tree already
			// holds them; the 0.0 weight is replaced in the next loop.
			for (int j: nhd[i].m_data) {
				m_graph.add(new Edge(i, j, 0.0));
			}
		}

		/**
		 * Weight the edges with the normal variation error metric.
		 */
		for (Edge e : m_graph) {
			double temp = points.getVertexNormal(e.m_index_u).dot(
					points.getVertexNormal(e.m_index_v));
			// The absolute value ignores the sign of the normals, so parallel and antiparallel
			// normals both weigh 0 and a perpendicular pair weighs 1 (dot -0.8 gives 0.2). For
			// unit normals the weight stays within [0, 1].
			e.m_weight = 1.0 - Math.abs(temp);
		}

		/**
		 * Find point with the largest z coordinate, reorient normal.
		 */
		int highest_vertex_index = findHighestAndReorient(points, nov);

		/**
		 * Build the weighted minimum spanning tree
		 */
		m_graph = WMST.build_wmst(m_graph, points);

		/**
		 * Propagate the orientation of the normal along the tree starting from
		 * vertex with the largest z coordinate.
		 */
		propagate(m_graph, points, highest_vertex_index);
	}

	/**
	 * Only pairs with i < j, so there are no self edges and no pair appears twice.
	 */
	private static ArrayList<Edge> createCompleteGraphWithEuclideanWeights(PgPointSet points, final int nov) {
		ArrayList<Edge> edges = new ArrayList<Edge>();
		for (int i = 0; i < nov - 1; i++)
			for (int j = i + 1; j < nov; j++)
				edges.add(new Edge(i, j, PdVector.subNew(points.getVertex(i), points.getVertex(j)).length()));
		return edges;
	}

	/**
	 * Appends to m_graph, so m_graph must already be assigned.
	 */
	private static void addKEdgesToSpanningTree(PgPointSet points, PuKdTree kd_tree, int k, double eps) {
		for (int i = 0; i < points.getNumVertices(); i++) {
			PiVector neighbors = kd_tree.getNearestNeighbors(i, k, eps, false);
			for (int j : neighbors.m_data) {
				m_graph.add(new Edge(i, j, 0.0));
			}
		}
	}

	/**
	 * @param points
	 * @return the index of the point with the highest z value
	 */
	private static int findHighestAndReorient(PgPointSet points, final int nov) {
		// Strict < keeps the lowest index on ties. At least one vertex is assumed, since vertex 0
		// is always read.
		int index = 0;
		for (int i = 1; i < nov; i++) {
			if (points.getVertex(index).getEntry(2) < points.getVertex(i).getEntry(2)) {
				index = i;
			}
		}
		// Makes the root normal's z component non-negative.
		if (points.getVertexNormal(index).dot(new PdVector(0, 0, 1)) < 0) {
			points.getVertexNormal(index).multScalar(-1.0);
		}
		return index;
	}
	
	/**
	 * list_trav_vertex is a position in nodes, not a vertex index. New nodes get position
	 * nodes.size(), so their stored list position equals their index in the list.
	 */
	private static void getChildren(ArrayList<Node> nodes, int list_trav_vertex, int parent_index, ArrayList<Edge> edges){
		for (int i=0;i<edges.size();i++){
			//every edge incident to the current node, except the one leading back to its parent, yields a child node
			if(nodes.get(list_trav_vertex).getVertex_index() == edges.get(i).m_index_u && parent_index != edges.get(i).m_index_v){   			
					nodes.add(new Node(edges.get(i).m_index_v,nodes.size(),nodes.get(list_trav_vertex))); //insert nodes in list one by one
			}
			else if(nodes.get(list_trav_vertex).getVertex_index() == edges.get(i).m_index_v && parent_index != edges.get(i).m_index_u){   			
					nodes.add(new Node(edges.get(i).m_index_u,nodes.size(),nodes.get(list_trav_vertex))); //insert nodes in list one by one	
			}
		}
		// Each node's edge scan runs only once, however often the walk returns to it.
		nodes.get(list_trav_vertex).setChilds_collected(true);
		
	}
	
	
	/**
	 * Marks the chosen child visited and returns its list position, not its vertex index.
	 */
	private static int getUnvisitedChild(ArrayList<Node> nodes, int list_trav_vertex){
		List<Node> children = new ArrayList<Node>();
		
		children = nodes.get(list_trav_vertex).getChildren();    		
		for (int i=0;i<children.size();i++){   			
			if(children.get(i).isVisited() == false){ //first unvisited child is marked as visited and returned
				children.get(i).setVisited(true);			
				list_trav_vertex = children.get(i).getList_position();
				return list_trav_vertex; 
			}
		}
		return -1; //only called after stillOneUnvisited() returned true, so -1 is not expected
		
	}
	
	private static boolean stillOneUnvisited(ArrayList<Node> nodes, int list_trav_vertex){
    	/** check if any child of the current node is still unvisited
    	*/
		
		
		List<Node> children = new ArrayList<Node>();
		children = nodes.get(list_trav_vertex).getChildren();
		for (int i=0;i<children.size();i++){   			
			if(children.get(i).isVisited() == false){
	   			return true;
			}
		}
		return false;
	}

	
	/**
	 * Walk along the spanning tree beginning at highest_vertex_index and propagate the orientation of
	 * the normal if necessary.
	 * @param graph
	 * @param m_points
	 * @param highest_vertex_index
	 */
	private static void propagate(ArrayList<Edge> graph, PgPointSet m_points, int highest_vertex_index) {

		// Depth-first walk without recursion: a node's children are collected on first entry, and
		// the walk backtracks through parent links.
		ArrayList<Node> nodes = new ArrayList<>();
		nodes.add(new Node(highest_vertex_index,0)); //first element: its vertex index and its position in the list
		nodes.get(0).setVisited(true); //set first element to been visited
		// Counts visited children. In a spanning tree over n vertices there are n - 1 edges, so
		// the loop stops once every edge has been walked down.
		int places_counter = 0;
		int list_trav_vertex = 0; //walker variable in the list
		// -1 matches no vertex, so no edge of the root is excluded.
		int parent_index = -1; //vertex index of the parent of the current node
		
   		 
		/**
		 * this main loop goes continuously forward through all the Nodes
		 * adds the childs if they have not been collected yet
		 * as long as there is one child unvisited, the traversing to this child will be done
		 * if all childs are visited jump back and continue at the next parent
		 */
		while(places_counter < graph.size()){  //loop until as many children were visited as edges exist
			
			if(nodes.get(list_trav_vertex).isChilds_collected() == false){ //collect the child nodes of the current node once
				getChildren(nodes, list_trav_vertex, parent_index, graph);
				
			}
			//children unvisited     .. visit them and go deeper into this branch
			//children all visited   .. go back and choose next unvisited child from a higher hierarchy node
			
			if(stillOneUnvisited(nodes, list_trav_vertex)){ //check if there is still an unvisited child to go to
				
				list_trav_vertex = getUnvisitedChild(nodes, list_trav_vertex);
				
	    		nodes.get(list_trav_vertex).setVisited(true); // set current vertex as visited
				// parent_index is read only by getChildren, which runs on first entry right after
				// this assignment. Nodes reached by backtracking already have their children
				// collected.
				parent_index = nodes.get(list_trav_vertex).getParent().getVertex_index(); // store vertex index of the parent 
				
				// if parent and child normals point in opposite directions, flip the child normal
				if (m_points.getVertexNormal(parent_index).dot(m_points.getVertexNormal(nodes.get(list_trav_vertex).getVertex_index()))< 0){ 			
					// After this the child's normal has a non-negative dot product with its
					// parent's.
					m_points.getVertexNormal(nodes.get(list_trav_vertex).getVertex_index()).multScalar(-1.0); //reorient normal of edge vertex index	
				}
				
				places_counter++; // one visited child represents one edge in the graph				
			}
			
			else{
				//get parent of this node and continue with it
				list_trav_vertex = nodes.get(list_trav_vertex).getParent().getList_position();  						
			}
			
    		
		}
		
	}

	
	
	/**
	 * Instance method that returns the static graph.
	 */
	public ArrayList<Edge> get_graph(){
		return m_graph;
		
	}
	
	
	public static void createConsistentNormalsOldVersion(PgPointSet points, PuKdTree tree, int k, double eps, boolean useCKG) {
		final int nov = points.getNumVertices();

		if (useCKG) {
			// The connected k graph replaces the complete graph, the first spanning tree and the
			// kNN edges.
			m_graph = ConnKGraph.create_connected_k_graph(points, k, eps);
		}
		else {
			/**
			 * Compute a complete graph out of the input 3D points.
			 */
			m_graph = createCompleteGraphWithEuclideanWeights(points, nov);
	
			/**
			 * Compute a weighted minimum spanning tree from the graph.
			 */
			m_graph = WMST.build_wmst(m_graph, points);
	
			/**
			 * Add the k nearest neighbors of each point to the tree.
			 */
			addKEdgesToSpanningTree(points, tree, k, eps);
		}

		
		/**
		 * Weight the edges with the normal variation error metric.
		 */
		for (Edge e : m_graph) {
			double temp = points.getVertexNormal(e.m_index_u).dot(
					points.getVertexNormal(e.m_index_v));
			e.m_weight = 1.0 - Math.abs(temp);
		}

		/**
		 * Find point with the largest z coordinate, reorient normal.
		 */
		int highest_vertex_index = findHighestAndReorient(points, nov);

		/**
		 * Build the weighted minimum spanning tree
		 */
		m_graph = WMST.build_wmst(m_graph, points);

		/**
		 * Propagate the orientation of the normal along the tree starting from
		 * vertex with the largest z coordinate.
		 */
		propagate(m_graph, points, highest_vertex_index);
	}
}
