/*
 * Weighted edge between two vertex indices, ordered by weight both through its natural ordering
 * and through the WEIGHT comparator.
 */
package devEZ.projects.normals.normalConsistency;

import java.util.Comparator;

public class Edge implements Comparable<Edge> {

    /**
     * The indices are boxed, so callers that pass them to List.remove must unbox them to remove by
     * position.
     */
    public Integer m_index_u, m_index_v;
    public Double m_weight;

    public Edge(int index_u, int index_v, Double weight) {
        m_index_u = index_u;
        m_index_v = index_v;
        m_weight = weight;
    }

    @Override
    public int compareTo(Edge e) {
        return this.m_weight.compareTo(e.m_weight);
    }

    public static class Comparators {

        public static Comparator<Edge> WEIGHT = new Comparator<Edge>() {
            @Override
            public int compare(Edge e1, Edge e2) {
                return e1.m_weight.compareTo(e2.m_weight);
            }
        };

    }

}
