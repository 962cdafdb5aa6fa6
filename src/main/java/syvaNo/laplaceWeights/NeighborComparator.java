package syvaNo.laplaceWeights;

import java.util.Comparator;

/**
 * Provides to neighbors with distances comparisons
 */
public class NeighborComparator implements Comparator<Neighbor>
{
	/**
	 * Output
	 * -1, if o1 is lower by distance
	 * 0, if o1 is equal by distance
	 * 1, if o1 is greater by distance
	 */
	@Override
	public int compare(Neighbor o1, Neighbor o2)
	{
		// A NaN distance on either side fails both tests and yields 1.
		if (o1.getDistance() < o2.getDistance())
		{
			return -1;
		}
		else if (o1.getDistance() == o2.getDistance())
		{
			return 0;
		}
		return 1;
	}
}
