package syvaNo.laplaceWeights;

import java.security.InvalidParameterException;
import java.util.Comparator;

import jv.vecmath.PdVector;

/**
 * Compares two given Vectors lexicographically.
 * 
 * The comparison of the two vectors starts at one dimension given by
 * startDimension and proceeds cyclic around the vectors, until the
 * startDimension is reached once again. The startDimension has therefore to be
 * smaller than the Dimension of the vectors.
 * 
 * Example: dimension = 5, startDimension = 3
 * 
 * Then we compare dimension 3, 4, 0, 1, 2 for both vectors and as soon as a
 * pair is not equal (or ran through the whole vector) we decide on which is
 * smaller.
 */
public class LexicographicalComparator implements Comparator<PdVector>
{
	/**
	 * The start dimension to start comparing
	 */
	protected int startDimension;

	/**
	 * The dimension of the vectors to compare.
	 */
	protected int dimension;

	/**
	 * Initialize with start dimension and vector dimension for regular
	 * comparing
	 * 
	 * @param startDimension
	 *            The start dimension to start comparing
	 * 
	 * @param dimension
	 *            The dimension of the vectors to compare
	 * 
	 * @throws InvalidParameterException
	 *             Startdimension is greater than dimension.
	 */
	public LexicographicalComparator(int startDimension, int dimension)
			throws InvalidParameterException
	{
		// Valid range is 0 <= startDimension < dimension, so the cyclic walk below always stays
		// inside the vectors.
		if (startDimension >= 0 && dimension > 0)
		{
			if (startDimension >= dimension)
			{
				throw new InvalidParameterException(
						"Can only initialize a Lexicographical Comparator on a startDimension less than dimension, but was given dimension "
								+ dimension + " and startDimension "
								+ startDimension + ".");
			}
			else
			{
				this.startDimension = startDimension;
				this.dimension = dimension;
			}
		}
		else
		{
			throw new InvalidParameterException(
					"Can only initialize a Lexicographical Comparator on startDimension"
							+ "greater equal to 0 and dimension greater than 0, but was given startDimension  "
							+ startDimension + " and dimension " + dimension
							+ ".");
		}
	}

	@Override
	public int compare(PdVector arg0, PdVector arg1)
	{
		if (arg0.getSize() != arg1.getSize())
		{
			// Differing sizes are reported with ClassCastException; equal sizes other than
			// dimension with InvalidParameterException.
			throw new ClassCastException(
					"LexicographicalComparator can only compare two vectors of size same size, but vectors have sizes "
							+ arg0.getSize() + " and " + arg1.getSize() + ".");
		}
		else if (arg0.getSize() != dimension)
		{
			throw new InvalidParameterException("LexicographicalComparator of dimension "
					+ dimension
					+ " can only compare vectors of according dimension, but was given vectors of dimension "
					+ arg0.getSize() + ".");
		}
		else
		{
			// Going through the vectors and comparing the different
			// coordinates.
			int d = startDimension;
			// A NaN coordinate fails both tests and is treated as equal, moving on to the next
			// dimension.
			if (arg0.getEntry(d) < arg1.getEntry(d))
			{
				return -1;
			}
			else if (arg0.getEntry(d) > arg1.getEntry(d))
			{
				return 1;
			}
			else
			{
				// Wrap around modulo dimension, e.g. with dimension 5 the step after 4 is 0.
				d = (d + 1) % dimension;
				// We will get to startDimension, when we have
				// compared them all. But we will not compare it
				// once again.
				while (d != startDimension)
				{
					if (arg0.getEntry(d) < arg1.getEntry(d))
					{
						return -1;
					}
					else if (arg0.getEntry(d) > arg1.getEntry(d))
					{
						return 1;
					}
					else
					{
						d = (d + 1) % dimension;
					}
				}
			}
			// If we end up here, the two vectors seem to be equal. But probably
			// not equal in their positions.
			if (arg0.hashCode() > arg1.hashCode())
			{
				return 1;
			}
			else if (arg0.hashCode() < arg1.hashCode())
			{
				return -1;
			}
			else
			{
				return 0;
			}
		}
	}

	/**
	 * Return the startDimension
	 * 
	 * @return startDimension The start dimension to start the comparison.
	 */
	public int getStartDimension()
	{
		return this.startDimension;
	}

	/**
	 * Sets the startDimension of the comparator.
	 * 
	 * @param startDimension
	 *            The start dimension to set, must be in [0, dimension - 1].
	 * @throws InvalidParameterException
	 *             Throws exception, if startDimension can't be set.
	 */
	public void setStartDimension(int startDimension)
			throws InvalidParameterException
	{
		// Same range rule as the constructor: startDimension must lie in [0, dimension - 1].
		if (startDimension < 0)
		{
			throw new InvalidParameterException(
					"Can only set startDimension to a value greater equal than 0, but was given value "
							+ startDimension + ".");
		}
		else if (startDimension >= this.dimension)
		{
			throw new InvalidParameterException(
					"Can only set a startDimension strictly less to the dimension, but was set dimension "
							+ this.dimension + " and given startDimension "
							+ startDimension + ".");
		}
		else
		{
			this.startDimension = startDimension;
		}
	}

	/**
	 * Return the dimension
	 * 
	 * @return dimension The dimension of the vectors compared by this
	 *         comparator.
	 */
	public int getDimension()
	{
		return this.dimension;
	}

	/**
	 * Sets the dimension of the comparator.
	 * 
	 * @param dimension
	 *            The dimension to set, must be in [1, infinity].
	 * @throws InvalidParameterException
	 *             Throws exception, if dimension can't be set.
	 */
	public void setDimension(int dimension)
			throws InvalidParameterException
	{
		// The new dimension must stay above startDimension; compare then also requires vectors of
		// exactly this size.
		if (dimension <= 0)
		{
			throw new InvalidParameterException(
					"Can only set dimension to a value strictly greater than 0, but was given value "
							+ dimension + ".");
		}
		else if (this.startDimension >= dimension)
		{
			throw new InvalidParameterException(
					"Can only set a dimension strictly greater to the startDimension, but was given dimension "
							+ dimension + " and set startDimension "
							+ this.startDimension + ".");
		}
		else
		{
			this.dimension = dimension;
		}
	}
}
