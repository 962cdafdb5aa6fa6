/*
 * Holds an undirected weighted edge between two vertex indices; both the natural order and the
 * WEIGHT comparator sort edges by ascending weight, which WMST uses to try the cheapest edges
 * first.
 */
package syvaNo.utils.weightedMinSpanTree;

import java.util.Comparator;

public class Edge implements Comparable<Edge>{
    public Integer m_index_u;
    public Integer m_index_v;
    public Double m_weight;

    public Edge(int index_u, int index_v, Double weight) {
        this.m_index_u = index_u;
        this.m_index_v = index_v;
        this.m_weight = weight;
    }
    @Override
    public int compareTo(Edge e) {
        // Double.compareTo puts NaN after every number and -0.0 before 0.0.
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
