package dev.util;

import jv.vecmath.PiVector;

/**
 * 
 * This list provides some functions to easily compute nearest neighbors.
 * addPoint adds points to the list sorting them inside itself, while 
 * maintaining the order of the points with respect to the piont directly
 * connected to the list.
 * giveResult gives the result with given properties.
 * 
 */
public class PuNearestNeighborList {
	
	/**
	 * Constructor.
	 */
	public PuNearestNeighborList(){
	}
	/**
	 * Elements are kept in descending distance, so head is always the farthest point. An empty
	 * list has a null head.
	 */
	private PuNearestNeighborListElement head = null;
	
	/**
	 * Adds a point (represented by the int index) with the distance "distanceToQuery"
	 * to a list at the correct position.
	 * @param index Index of point to be added
	 * @param distanceToQuery Distance of the point to the input point
	 */
	public void addPointToResult(int index, double distanceToQuery){
		if (this.head == null){
			this.head = new PuNearestNeighborListElement(index, null, distanceToQuery);
		}else{
			// A point at least as far as the current head becomes the new head, so ties go in
			// front.
			if (distanceToQuery >= this.head.getDistanceToInput()){
				PuNearestNeighborListElement newHead = new PuNearestNeighborListElement(index, this.head, distanceToQuery);
				this.head = newHead;
			}else{
				PuNearestNeighborListElement predecessor = this.head;
				// Stops at the first successor that is not farther than the new point, so the new
				// element goes in front of equal distances.
				while (predecessor.getSuccessor() != null
						&& predecessor.getSuccessor().getDistanceToInput() > distanceToQuery){
					predecessor = predecessor.getSuccessor();
				}
				
				PuNearestNeighborListElement newElement = new PuNearestNeighborListElement(index, predecessor.getSuccessor(), distanceToQuery);
				predecessor.setSuccessor(newElement);
			}
		}
		
	}
	
	/**
	 * Give the number of neighbors in this list
	 * @return The number of neighbors
	 */
	public int getNumberOfNeighbors(){
		PuNearestNeighborListElement currentElement = this.head;
		int length = 0;
		while (currentElement != null){
			length++;
			currentElement = currentElement.getSuccessor();
		}
		return length;
	}
	
	/**
	 * Give the distance of the worst neighbor to the input point
	 * @return The distance to the input point of the worst neighbor
	 */
	public double getWorstDistance(){
		// Requires a non-empty list.
		return this.head.getDistanceToInput();
	}
	/**
	 * Remove the 'head' represented by 'int index' from the list.
	 * @param inputIndex If the index of the head equals inputIndex, the current head
	 * 					 is not removed, but its successor.
	 */
	public void removeCurrentWorst(int inputIndex){
		// Keeps the query point when it is the head by unlinking the second element instead. In
		// that case at least two elements are required.
		if (this.head.getIndex() == inputIndex){
			this.head.setSuccessor(this.head.getSuccessor().getSuccessor());
		}else{
			this.head = this.head.getSuccessor();
		}
	}
	
	/**
	 * Gives the nearest neighbors in the list in a PiVector.
	 * @param input Index of the index of the input point on which the search was run.
	 * @param includeInput boolean that indicates wether the input point itself is part of the result.
	 * @return The result as PiVector
	 */
	public PiVector giveResult(int input, boolean includeInput){
		// Entries come out in list order, farthest first. The input index is dropped unless
		// includeInput is set.
		PiVector result = new PiVector(0);
		PuNearestNeighborListElement currentElement = this.head;
		while (currentElement != null){
			int currentIndex = currentElement.getIndex();
			if (currentIndex != input || includeInput){
				result.addEntry(currentElement.getIndex());
			}
			currentElement = currentElement.getSuccessor();
		}
		
		return result;
	}
	
}
