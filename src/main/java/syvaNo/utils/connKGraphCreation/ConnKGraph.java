package syvaNo.utils.connKGraphCreation;

import dev.util.kdtree.PuKdTree;

import syvaNo.utils.minSetDistance.MinSetDistance;
import syvaNo.utils.weightedMinSpanTree.Edge;

import java.util.ArrayList;

import jv.geom.PgPointSet;
import jv.vecmath.PiVector;

/**
 * This class is responsible for creating a connected k-graph for a given set of points.
 */

public class ConnKGraph {


    /**
     * The method that creates a connected k-graph out of a given point-cloud.
     * For k=1 in this algorithm we get a spanning tree.
     *
     * @param m_points the point-cloud from which we want to create a connected k-graph
     * @param k the neighborhood-size for which the graph should be build
     * @param eps the epsilon-value which defines the approximation of our nearest neighbor search computation
     *
     * @return a connected k-graph for the given point-cloud
     */
	public static ArrayList<Edge> create_connected_k_graph(PgPointSet m_points, int k, double eps){
		// Nearest neighbors come from this tree built over m_points. The vertex normals of
		// m_points are read for the edge weights, so every vertex needs a normal.
		PuKdTree kdtree = new PuKdTree(m_points);
		ArrayList<Edge> edges = new ArrayList<Edge>();
		ArrayList<PiVector> controlSeq = new ArrayList<PiVector>();
		//initialize components
		int[] componentArray = new int[m_points.getNumVertices()];
		// Label 0 marks a vertex not yet in any component, so real labels start at 1.
		int compNumber = 1; //increase the component number after we assigned something to it
		for(int i = 0; i < m_points.getNumVertices(); i++){
			PiVector neighbors = kdtree.getNearestNeighbors(i, k, eps, false);
			for(int j : neighbors.m_data) {
				/* avoid double edges within the components:
				 * we only take those edges that did not occur in the other direction previously
				 * i.e. we have to check the u-v edge and the v-u edge
				 * if any of the edges already existed, we simply won't create another one,
				 * as the edge in the other direction already exists
				 */
				if (controlSeq.contains(new PiVector(i,j)) || controlSeq.contains(new PiVector(j,i)))
					continue; //we already created that edge
				
				// Zero here means the vertex has no component yet.
				int compVertex1 = componentArray[i];
				int compVertex2 = componentArray[j];
				
				// Labels are never negative, so the sum is zero only when both vertices are
				// unlabelled. If both already share a label, no branch applies and only the edge
				// is added.
				if(compVertex1+compVertex2 == 0){
					//neither of the two vertices belongs to one of the already formed components, hence create new component with both vertices of the current edge
					componentArray[i] = compNumber;
					componentArray[j] = compNumber;
					compNumber++;
				}
				else if(compVertex1 == 0){
					//vertex from u does not belong to a component yet, hence assign it to the component of v
					componentArray[i] = componentArray[j];
				}
				else if(compVertex2 == 0){
					//vertex from v does not belong to a component yet, hence assign it to the component of u
					componentArray[j] = componentArray[i];
				}
				else if(compVertex1 != compVertex2){
					//vertex u is already belonging to a different component than vertex v, hence merge the two components
					for(int l = 0; l < componentArray.length; l++){
						// Relabels every vertex of v's component with u's label, scanning all
						// vertices once per merge.
						if(componentArray[l] == compVertex2){
							componentArray[l] = compVertex1;
						}
					}
				}
				//Create edge between X_i and X_j with the weight (1-|n_i * n_j|)
				edges.add(new Edge(i, j, 1-Math.abs(m_points.getVertexNormal(i).dot(m_points.getVertexNormal(j)))));
				// Only the direction i-j is stored. The check above looks for both orders, so a
				// later j-i neighbor is skipped. Each contains call scans all earlier edges.
				controlSeq.add(new PiVector(i,j)); //index control
			}
		}
		//gather all different components:
			ArrayList<Integer> componentsIndices = new ArrayList<Integer>(); //here we store the different indices of the components that are given in the componentArray
			ArrayList<Component> componentsPointSets = new ArrayList<Component>(); //here we store the point sets that belong to the same component
			// Vertices that never got an edge keep label 0 and end up together in one shared
			// component.
			for( int i = 0; i < componentArray.length; i++){
				if(!componentsIndices.contains(componentArray[i])){
					componentsIndices.add(componentArray[i]);
					componentsPointSets.add(new Component());
					componentsPointSets.get(componentsPointSets.size()-1).getPoints().addVertex(m_points.getVertex(i));
					// Point and original index are appended together, so position p in the
					// component's point set maps to getOriginalIndices().get(p), as used when
					// picking the bridging edge.
					componentsPointSets.get(componentsPointSets.size()-1).getOriginalIndices().add(i);
				}	
				else {
					componentsPointSets.get(componentsIndices.indexOf(componentArray[i])).getPoints().addVertex(m_points.getVertex(i));
					componentsPointSets.get(componentsIndices.indexOf(componentArray[i])).getOriginalIndices().add(i);
				}
			}
			/* now each list element represents one component, i.e. 
			 * it contains all the points that belong to one component
			 */
			
			int loopcount = componentsPointSets.size()-1; //one merge per loop until a single component remains
			
			
			PiVector ind = new PiVector();
			
			// With c components, c-1 merges leave one. With no vertices the bound is -1 and
			// nothing runs.
			for (int loop = 0; loop < loopcount; loop++){
				// len is the number of possible directed edges between the components without loops
				int len = (int) Math.pow(componentsPointSets.size(), 2) - componentsPointSets.size();
				double[] hausdorffDist = new double[len/2]; //half of len, i.e. the number of undirected component pairs
				
				
				//minimal set distance between all pairs of components

				ArrayList<Edge> connEdges = new ArrayList<Edge>(); 
				// Only pairs with i < j are built, so each pair is measured once and m_index_u is
				// always below m_index_v. All pair distances are recomputed every round.
				for(int i = 0; i < componentsPointSets.size()-1; i++ ) {
					for (int j = i+1; j < componentsPointSets.size(); j++) {
						connEdges.add(new Edge(i, j, MinSetDistance.getDistance(componentsPointSets.get(i).getPoints(), componentsPointSets.get(j).getPoints())));
					}
				}


				//determine the shortest distance
				connEdges.sort(Edge.Comparators.WEIGHT);
				// Entry 0 of ind is a point position in component u and entry 1 one in component
				// v; both are mapped back to original vertex indices below.
				ind = MinSetDistance.getIndices(componentsPointSets.get(connEdges.get(0).m_index_u).getPoints(), componentsPointSets.get(connEdges.get(0).m_index_v).getPoints());
				// The bridging edge gets weight 0.0. ConsistentNormals later overwrites all
				// weights from the normals.
				edges.add(new Edge(componentsPointSets.get(connEdges.get(0).m_index_u).getOriginalIndices().get(ind.getEntry(0)), componentsPointSets.get(connEdges.get(0).m_index_v).getOriginalIndices().get(ind.getEntry(1)), 0.0));
				//merge the components that have the shortest distance given the two index entries of the Edge
				componentsPointSets.get(connEdges.get(0).m_index_u).mergePoints(componentsPointSets.get(connEdges.get(0).m_index_v).getPoints());
				// Original indices of v are appended in v's order, which must match where its
				// points land after the merge for the position lookup to stay valid in later
				// rounds.
				for(int i : componentsPointSets.get(connEdges.get(0).m_index_v).getOriginalIndices()){
					componentsPointSets.get(connEdges.get(0).m_index_u).getOriginalIndices().add(i);
				}
				// The int cast selects removal by position rather than by value. v is removed only
				// after its points and indices were copied into u.
				componentsPointSets.remove((int)connEdges.get(0).m_index_v);

			}
			
			
		// The result holds the k-neighbor edges weighted 1-|n_i*n_j| plus c-1 zero-weight edges
		// joining the components.
		return edges;
	}

}
