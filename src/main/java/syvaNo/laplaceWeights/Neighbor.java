package syvaNo.laplaceWeights;

/**
 * One result of a nearest neighbors query: the index of a point and its distance
 * to the query point. Kept in a NearestNeighborStructure and ordered by distance
 * through NeighborComparator.
 */
public class Neighbor
{
	/** Index of the point in the original points. */
	protected int m_index;
	/** Distance of the point to the query point. */
	protected double m_distance;

	/**
	 * @param index
	 *            : Point index in the original points.
	 * @param distance
	 *            : Distance to the query point.
	 */
	public Neighbor(int index, double distance)
	{
		m_index = index;
		m_distance = distance;
	}

	/**
	 * @return Index of the point in the original points.
	 */
	public int getIndex()
	{
		return m_index;
	}

	/**
	 * @return Distance of the point to the query point.
	 */
	public double getDistance()
	{
		return m_distance;
	}
}
