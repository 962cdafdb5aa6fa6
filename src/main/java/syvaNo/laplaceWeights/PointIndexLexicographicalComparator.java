package syvaNo.laplaceWeights;

import java.util.Comparator;

import jv.geom.PgPointSet;

/**
 * Point indices are compared according to the lexicographical order of the
 * corresponding vertices of the point set, starting at the given dimension.
 */
public class PointIndexLexicographicalComparator implements Comparator<Integer>
{

	protected PgPointSet points;
	protected LexicographicalComparator comparator;

	/**
	 * @param points
	 *            The point set whose vertices are referenced by the indices
	 * @param startDimension
	 *            The dimension to start the lexicographical comparison at
	 */
	public PointIndexLexicographicalComparator(PgPointSet points,
			int startDimension)
	{
		this.points = points;
		// The vertex dimension is read once, here, when the comparator is built.
		this.comparator = new LexicographicalComparator(startDimension,
				points.getDimOfVertices());
	}

	@Override
	public int compare(Integer arg0, Integer arg1)
	{
		// A null index throws a NullPointerException on unboxing before any vertex is looked up.
		return comparator.compare(points.getVertex(arg0.intValue()),
				points.getVertex(arg1.intValue()));
	}

}
