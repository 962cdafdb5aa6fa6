/*
 * Builds an edge list over a point set that forms one connected graph. Each vertex is joined to
 * its k nearest neighbours from a kd-tree, and each edge is weighted by how far the two normals
 * are from being parallel. Component labels are tracked while the edges are added. Afterwards the
 * two closest components are repeatedly joined by a zero-weight edge until only one component
 * remains. The result is the input expected by WMST.build_wmst.
 */
package devEZ.projects.normals.normalConsistency;

import dev.util.kdtree.PuKdTree;

import devEZ.tools.MinSetDistance;

import java.util.ArrayList;

import jv.geom.PgPointSet;
import jv.vecmath.PiVector;

public class ConnKGraph {

    public static ArrayList<Edge> create_connected_k_graph(PgPointSet m_points, int k, double eps) {
        PuKdTree kdtree = new PuKdTree(m_points);
        ArrayList<Edge> edges = new ArrayList<Edge>();
        ArrayList<PiVector> controlSeq = new ArrayList<PiVector>();
        // Label 0 means a vertex has no component yet; real labels start at 1 from sequance.
        int[] componentArray = new int[m_points.getNumVertices()];
        int sequance = 1;
        int i = 0, j = 0;
        PiVector neighbors = null;
        
        for (i = 0; i < m_points.getNumVertices(); i++) {
            neighbors = kdtree.getNearestNeighbors(i, k, eps, false);
            for (int j1 : neighbors.m_data) {
                j = j1;
                // Each unordered pair is added once: if j lists i after i listed j, the reversed
                // pair is found and skipped. The contains calls scan the whole list, so cost grows
                // with the number of edges.
                if (!controlSeq.contains(new PiVector(i, j)) && !controlSeq.contains(new PiVector(j, i))) {

                    // component of i may have changed with a previous neighbor
                    int compVertex1 = componentArray[i];
                    int compVertex2 = componentArray[j];
                    // Labels are never negative, so a zero sum means both ends are unlabelled and
                    // a new label is opened. Example: the first pair (0,3) gets label 1 and
                    // sequance becomes 2.
                    if ((compVertex1 + compVertex2) == 0) {
                        componentArray[i] = sequance;
                        componentArray[j] = sequance;
                        sequance++;
                    } else if (compVertex1 == 0) {
                        componentArray[i] = componentArray[j];
                    } else if (compVertex2 == 0) {
                        componentArray[j] = componentArray[i];
                    } else if (compVertex1 != compVertex2) {
                        // Both ends already belong to different components: every vertex carrying
                        // j's label is relabelled to i's label, which merges the two components.
                        for (int l = 0; l < componentArray.length; l++) {
                            if (componentArray[l] == compVertex2) {
                                componentArray[l] = compVertex1;
                            }
                        }
                    }

                    // For unit normals the weight is 0 when they are parallel or antiparallel and
                    // 1 when they are perpendicular; the absolute value ignores orientation sign.
                    edges.add(new Edge(i, j, 1 - Math.abs(m_points.getVertexNormal(i).dot(m_points.getVertexNormal(j)))));
                    controlSeq.add(new PiVector(i, j));

                }
            }
        }
        
        ArrayList<Integer> componentsIndices = new ArrayList<Integer>();
        ArrayList<Component> componentsPointSets = new ArrayList<Component>();

        
        // Groups vertex indices by label into Component objects in order of first appearance,
        // storing each vertex's original index beside its position.
        for (i = 0; i < componentArray.length; i++) {
            if (componentsIndices.contains(componentArray[i])){
                componentsPointSets.get(componentsIndices.indexOf(componentArray[i])).getPoints().addVertex(m_points.getVertex(i));
                componentsPointSets.get(componentsIndices.indexOf(componentArray[i])).getOriginalIndices().add(i);
            } else {
                componentsIndices.add(componentArray[i]);
                componentsPointSets.add(new Component());
                componentsPointSets.get(componentsPointSets.size()-1).getPoints().addVertex(m_points.getVertex(i));
                componentsPointSets.get(componentsPointSets.size()-1).getOriginalIndices().add(i);
                
            }
        }
        
        /*link nearest component*/
        double hausdorffDist[];
        ArrayList<Edge> connEdges;
        // Each pass merges two components into one, so size-1 passes leave exactly one.
        int loopcount = componentsPointSets.size()-1;
        PiVector ind = new PiVector();
        for (int loop = 0; loop < loopcount; loop++){
            
            int len = (int) Math.pow(componentsPointSets.size(), 2) - componentsPointSets.size();
            hausdorffDist = new double[len/2];
            connEdges = new ArrayList<Edge>();

            // Scores every unordered pair of components (i<j) with MinSetDistance.getDistance
            // between their point sets.
            for (i = 0; i<componentsPointSets.size()-1; i++){
                for (j = i+1; j<componentsPointSets.size(); j++){
                    connEdges.add(new Edge(i, j, MinSetDistance.getDistance(componentsPointSets.get(i).getPoints(), componentsPointSets.get(j).getPoints())));
                }
            }
            
            // After sorting, the first entry is the closest pair, and its m_index_u is always
            // below its m_index_v.
            connEdges.sort(Edge.Comparators.WEIGHT);  
            
            // The two entries of ind are used as positions inside the u and v point sets; the
            // original-index lists map them back to global vertex indices.
            ind = MinSetDistance.getIndices(componentsPointSets.get(connEdges.get(0).m_index_u).getPoints(), componentsPointSets.get(connEdges.get(0).m_index_v).getPoints());
            
            // Weight 0 makes this bridging edge the cheapest, so the spanning tree will always be
            // able to select it.
            edges.add(new Edge(componentsPointSets.get(connEdges.get(0).m_index_u).getOriginalIndices().get(ind.getEntry(0)), componentsPointSets.get(connEdges.get(0).m_index_v).getOriginalIndices().get(ind.getEntry(1)), 0.0));
            componentsPointSets.get(connEdges.get(0).m_index_u).mergePoints(componentsPointSets.get(connEdges.get(0).m_index_v).getPoints());
            // v's original indices are appended after u's so that they stay aligned with the
            // merged point set for later passes.
            for(int i1:componentsPointSets.get(connEdges.get(0).m_index_v).getOriginalIndices()){
                i =i1;
                componentsPointSets.get(connEdges.get(0).m_index_u).getOriginalIndices().add(i);
            }
            // intValue() selects remove(int) by position; passing the Integer would call
            // remove(Object) instead.
            componentsPointSets.remove(connEdges.get(0).m_index_v.intValue());   
        }

        
        return edges;
    }

    
}
