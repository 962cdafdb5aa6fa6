package syvaNo.laplaceWeights;

import dev.util.sortedList.PuSortedList;

import jv.vecmath.PiVector;

/**
 * This class serves as an utility class to save the results for a Nearest
 * Neighbors query. Making connectivity maps of arbitrary sizes. A SortedList
 * from dev_kernel.src.dev.util.sortedList.PuSortedList saves the neighbors
 * ordered by their distance to the query point.
 */
public class NearestNeighborStructure
{
	protected PuSortedList<Neighbor> neighbors;

	// Initialize.
	public NearestNeighborStructure()
	{
		// Neighbors are kept ordered by distance through NeighborComparator; getNeighbors treats
		// pop as returning the farthest.
		neighbors = new PuSortedList<Neighbor>(new NeighborComparator());
	}

	/**
	 * Add a point to the current result.
	 * 
	 * @param index
	 *            : PointIndex in the original Points, referencing from the
	 *            constructor.
	 * @param distanceToInput
	 *            : Distance to the query point from which the neighbors were
	 *            requested.
	 */
	public void addPointToResult(int index, double distanceToInput)
	{
		neighbors.add(new Neighbor(index, distanceToInput));
	}

	/**
	 * 
	 * @return Number of stored neighbors.
	 */
	public int getNumberOfNeighbors()
	{
		return neighbors.getLength();
	}

	/**
	 * 
	 * @return Return the greatest stored distance in the SortedList.
	 */
	public double getWorstDistance()
	{
		// Needs at least one stored neighbor.
		return neighbors.peek().getDistance();
	}

	/**
	 * Remove the broundary element
	 */
	public void removeCurrentWorst()
	{
		neighbors.pop();
	}

	public PiVector getNeighbors()
	{
		PiVector result = new PiVector(neighbors.getLength());
		// The length is read before the loop, since each pop shrinks the list.
		int length = neighbors.getLength();
		for (int i = 0; i < length; i++)
		{
			Neighbor current_neighbor = neighbors.pop();
			// Filling from the end turns farthest-first pops into a nearest-first result; the
			// structure is empty afterwards, so a second call returns an empty vector.
			result.setEntry(length-1-i, current_neighbor.getIndex());
		}
		return result;
	}
}
