package dev.util;

/**
 * A Class describing one element of the Nearest Neighbor List.
 * Provides just getters and setters.
 * 
 */

public class PuNearestNeighborListElement {
	/**
	 * Constructor.
	 * @param index The point represented by the element.
	 * @param successor Successor of the point in the list.
	 * @param distance Distance of the point to the input point.
	 */
	public PuNearestNeighborListElement(int index, PuNearestNeighborListElement successor, double distance) {
		// Only successor can change after construction; index and distance are fixed. Ordering is
		// maintained by PuNearestNeighborList, not here.
		this.index = index;
		this.successor = successor;
		this.distanceToInput = distance;
	}

	/**
	 * index refers to a vertex of the point set, and a null successor marks the end of the list.
	 */
	private int index;
	private PuNearestNeighborListElement successor;
	private double distanceToInput;
	
	/**
	 * Returns the index of the point represented by this list element.
	 * @return index of point in PgPointSet
	 */
	public int getIndex(){
		return this.index;
	}
	
	/**
	 * Returns the successor of this list element.
	 * @return next element in the list.
	 */
	public PuNearestNeighborListElement getSuccessor(){
		return this.successor;
	}
	
	/**
	 * Sets the successor to "successor".
	 * @param successor next element in list
	 */
	public void setSuccessor(PuNearestNeighborListElement successor){
		this.successor = successor;
	}
	
	/**
	 * Returns the distance of this element to the input point.
	 * @return distance of point in this list element to input point.
	 */
	public double getDistanceToInput(){
		return this.distanceToInput;
	}
}
