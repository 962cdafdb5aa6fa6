/*
 * Pairs a point set with a list of indices into a larger source set; callers append each vertex
 * together with its source index, so list position k gives the source index of vertex k.
 */
package devEZ.projects.normals.normalConsistency;

import java.util.ArrayList;

import jv.geom.PgPointSet;

public class Component {
    
    protected PgPointSet m_points;
    protected ArrayList<Integer> m_original_indices = new ArrayList<>();
    
    public Component(){
        m_points = new PgPointSet();
    }
    
    public void add_original_vertex_index(int index){
        m_original_indices.add(index);
    }
    

    public PgPointSet getPoints() {
        return m_points;
    }

    /**
     * Only the geometry is merged, so the caller must append the matching original indices itself
     * to keep the two lists aligned.
     */
    public void mergePoints(PgPointSet pts) {
        m_points.merge(pts);
    }

    public void setPoints(PgPointSet points) {
        m_points = points;
    }

    public ArrayList<Integer> getOriginalIndices() {
        return m_original_indices;
    }

    
    
}
