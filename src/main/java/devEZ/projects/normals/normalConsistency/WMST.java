/*
 * Builds a minimum spanning tree in Kruskal style. The edges are sorted by ascending weight and
 * then scanned in order. An edge is accepted whenever it joins two different fragments, tracked by
 * integer labels per vertex. The scan stops once vertices-minus-one edges have been accepted. The
 * caller's edge list is sorted and shrunk in place.
 */
package devEZ.projects.normals.normalConsistency;

import java.util.ArrayList;
import java.util.Collections;

import jv.geom.PgPointSet;

public class WMST {

    /**
     *
     * @param edge_set
     * @param points
     * @return weighted minimum spanning tree of connected graph
     *
     * Input: edge_set with all points which are in one connected component
     *
     * Output: minimum spanning tree of input edge_set points
     */
    public static ArrayList<Edge> build_wmst(ArrayList<Edge> edge_set, PgPointSet points) {

        /*sort edgeset*/
        Collections.sort(edge_set, Edge.Comparators.WEIGHT);

        int comp_number = 1;
        ArrayList<Edge> edges = new ArrayList<>();
        int nov = points.getNumVertices();

        // Label 0 means a vertex is not yet in any fragment.
        int[] component_array = new int[points.getNumVertices()];

        /*side effect of sorted setedge: first element gets to be the smallest one*/
        edges.add(edge_set.get(0));
        // The lightest edge seeds fragment 1.
        component_array[edge_set.get(0).m_index_u] = comp_number;
        component_array[edge_set.get(0).m_index_v] = comp_number;
        edge_set.remove(0);

        // Accepted edges are removed from edge_set, so the index only moves past rejected edges.
        int edges_index = 0;

        // A spanning tree of nov vertices has nov-1 edges. If the edges do not connect every
        // vertex, the index runs past the list and get throws.
        while (edges.size() < nov - 1) {

            Edge current_edge = edge_set.get(edges_index);
            int component_vertex1 = component_array[current_edge.m_index_u];
            int component_vertex2 = component_array[current_edge.m_index_v];

            // Both ends are unlabelled, so a new fragment is opened with the next label.
            if ((component_vertex1 + component_vertex2) == 0) {
                edges.add(current_edge);
                comp_number++;

                component_array[edge_set.get(edges_index).m_index_u] = comp_number;
                component_array[edge_set.get(edges_index).m_index_v] = comp_number;

                edge_set.remove(edges_index);

            } else if (component_vertex1 == 0) {
                edges.add(current_edge);

                component_array[current_edge.m_index_u] = component_array[current_edge.m_index_v];
                edge_set.remove(edges_index);
            } else if (component_vertex2 == 0) {
                edges.add(current_edge);

                component_array[current_edge.m_index_v] = component_array[current_edge.m_index_u];
                edge_set.remove(edges_index);
            } else if (component_vertex1 != component_vertex2) {
                edges.add(current_edge);
                for (int j = 0; j < component_array.length; j++) {
                    if (component_array[j] == component_vertex2) {
                        component_array[j] = component_vertex1;
                    }
                }
                edge_set.remove(edges_index);
            } else {
                // Both ends already share a label, so this edge would close a cycle and is
                // skipped.
                edges_index++;
            }
        }

        return edges;
    }

}
