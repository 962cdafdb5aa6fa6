package syvaNo.utils.connKGraphCreation;

import java.util.ArrayList;

import jv.geom.PgPointSet;

/**
 * This is a simple class representing a component in the connected k-graph approach.
 */

public class Component{
	
	/**
	 * This points refers to the points that are associated with the Component.
	 */
	protected PgPointSet m_points;
	
	
	/**
	 * This list with indices refers to the original indices of the points related to the component.
	 */
	protected ArrayList<Integer> m_original_indices = new ArrayList<Integer>();


	/**
	 * Default constructor.
	 */
	public Component(){
		// Starts empty. ConnKGraph fills it through getPoints().addVertex, so point p here must
		// line up with entry p of m_original_indices.
		m_points = new PgPointSet();
	}


	/**
	 * This method adds an original vertex index to the list with original indices.
	 */
	public void add_original_vertex_index(int index){
		m_original_indices.add(index);
	}
	
	
	/**
	 * This method returns the list of points associated with this component.
	 */
	public PgPointSet getPoints(){
		return m_points;
	}
	
	
	/**
	 * This method merges additional points with the actual ones that belonging to this component.
	 */
	public void mergePoints(PgPointSet pts){
		m_points.merge(pts);
	}
	
	
	/**
	 * This method sets the points of the component to the provided ones.
	 */
	public void setPoints(PgPointSet points){
		// Stores the given reference, so later changes through either reference affect the same
		// point set.
		m_points = points;
	}


    /**
     * This method returns the used original indices of the component.
     */
	public ArrayList<Integer> getOriginalIndices() {
		// Returns the live list, and callers append to it directly to keep it parallel to the
		// points.
		return m_original_indices;
	}
}
