package syvaNo.utils.weightedMinSpanTree;

import java.util.ArrayList;
import java.util.Collections;

import jv.geom.PgPointSet;

public class WMST {
    /**
     * Creates a weighted minimum spanning tree based on a list of edges
     * @param edge_set The set of edges for which the weighted minimum spanning tree should be built
     * @param points The vertices contained in the edge_set
     * @return A list of edges with a minimum amount of weight, to connect all vertices
     */
    public static ArrayList<Edge> build_wmst(ArrayList<Edge> edge_set, PgPointSet points) {
        // Sorts the caller's list in place; accepted edges are also removed from it.
        Collections.sort(edge_set, Edge.Comparators.WEIGHT);

        // A label of 0 means the vertex is in no component yet, so labels start at 1.
        int comp_number = 1;

        ArrayList<Edge> edges = new ArrayList<>();

        int[] component_array = new int[points.getNumVertices()];
        // The cheapest edge is always accepted.
        edges.add(edge_set.get(0));
        component_array[edge_set.get(0).m_index_u] = comp_number;
        component_array[edge_set.get(0).m_index_v] = comp_number;
        edge_set.remove(0);
        int edges_index = 0;

        // A spanning tree of n vertices has n-1 edges, so edge_set must connect all vertices.
        while(edges.size() < points.getNumVertices() - 1) {
            Edge current_edge = edge_set.get(edges_index);
            int component_vertex1 = component_array[current_edge.m_index_u];
            int component_vertex2 = component_array[current_edge.m_index_v];
            // Labels are never negative, so a zero sum means both ends are unlabelled.
            if(component_vertex1 + component_vertex2 == 0) {
                edges.add(current_edge);
                comp_number++;
                component_array[edge_set.get(edges_index).m_index_u] = comp_number;
                component_array[edge_set.get(edges_index).m_index_v] = comp_number;
                // After a removal the next edge shifts into edges_index, so the index does not
                // advance.
                edge_set.remove(edges_index);
            }
            else if(component_vertex1 == 0) {
                edges.add(current_edge);
                component_array[current_edge.m_index_u] = component_array[current_edge.m_index_v];
                edge_set.remove(edges_index);
            }
            else if(component_vertex2 == 0) {
                edges.add(current_edge);
                component_array[current_edge.m_index_v] = component_array[current_edge.m_index_u];
                edge_set.remove(edges_index);
            }
            else if(component_vertex1 != component_vertex2) {
                edges.add(current_edge);
                // Relabel every vertex of the second component, which costs O(n) per merge.
                for(int j = 0; j < component_array.length; j++) {
                    if(component_array[j] == component_vertex2) {
                        component_array[j] = component_vertex1;
                    }
                }
                edge_set.remove(edges_index);
            }
            else {
                // Both ends share a component, so the edge would close a cycle; it is passed over
                // but stays in the list.
                edges_index++;
            }
        }
        return edges;
    }
}
