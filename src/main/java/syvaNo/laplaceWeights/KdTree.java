package syvaNo.laplaceWeights;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * A Kd-Tree implementation including some auxiliary functions required for
 * out applications.
 */
public class KdTree 
{


	/**
	 * The root node of the KdTree.
	 */
	protected Node root;

	/**
	 * Dimension of the points in the tree.
	 */
	protected int dimension;

	/**
	 * The given PointSet this Tree is constructed a.
	 */
	protected PgPointSet pointSet;

	/**
	 * Holds the lexicographical Comparators for each dimension.
	 */
	protected LexicographicalComparator[] dimComparator;

	/**
	 * A lexicographical comparator to sort values.
	 */
	protected LexicographicalComparator comparator;

	/**
	 * Constructs a KdTree with the points from the given pointSet.
	 * 
	 * @param points
	 *            The pointSet to construct the tree from.
	 * @throws InvalidParameterException
	 *             Throws an InvalidParameterException, when the given PointSet
	 *             is NULL
	 */
	public KdTree(PgPointSet points) throws InvalidParameterException
	{
		// The point set is kept by reference; the splits and bounds are fixed at construction.
		if (points == null)
		{
			throw new InvalidParameterException(
					"Can not instantiate a KdTree on a NULL point set.");
		}
		this.pointSet = points;
		this.dimension = points.getDimOfVectors();
		// Set up the different comparators.
		this.dimComparator = new LexicographicalComparator[dimension];
		for (int i = 0; i < dimension; i++)
		{
			// One comparator per dimension, each starting its cyclic comparison at that dimension.
			this.dimComparator[i] = new LexicographicalComparator(i, dimension);
		}
		PdVector lowerLeft = new PdVector(dimension);
		PdVector upperRight = new PdVector(dimension);
		// Setting lowerLeft to +infinity and upperRight to -infinity
		for (int i = 0; i < dimension; i++)
		{
			// Starting from +infinity and -infinity lets the first vertex set both bounds; with no
			// vertices they stay infinite and the root is null.
			lowerLeft.setEntry(i, Double.POSITIVE_INFINITY);
			upperRight.setEntry(i, Double.NEGATIVE_INFINITY);
		}
		// Fill the initial lowerLeft and upperRight.
		for (int i = 0; i < points.getNumVertices(); i++)
		{
			// Iterate over dimensions.
			for (int j = 0; j < dimension; j++)
			{
				// Checking lowerLeft
				if (lowerLeft.getEntry(j) > points.getVertex(i).getEntry(j))
				{
					lowerLeft.setEntry(j, points.getVertex(i).getEntry(j));
				}
				// Checking upperRight
				if (upperRight.getEntry(j) < points.getVertex(i).getEntry(j))
				{
					upperRight.setEntry(j, points.getVertex(i).getEntry(j));
				}
			}
		}
		// Identity permutation of point indices; recursiveBuild reorders it in place so every
		// subtree owns a contiguous range.
		int[] indices = new int[points.getNumVertices()];
		for (int i = 0; i < points.getNumVertices(); i++)
		{
			indices[i] = i;
		}
		// Recursively build the tree.
		this.root = recursiveBuild(indices, lowerLeft, upperRight, 0,
				points.getNumVertices() - 1, points);
	}

	/**
	 * Build the KdTree recursively.
	 * 
	 * @param indices      Contain all point indices of the points still to insert.
	 * @param lowerLeft    Contain the lowerLeft position of the volume to insert.
	 * @param upperRight   Contain the upperRight position of the volume to insert.
	 * @param left         The first position in indices of this subtree.
	 * @param right        The last position in indices of this subtree.
	 * @param points       The PointSet holding the points.
	 * @return             The root node of the subtree, or null if the range
	 *                     is empty.
	 */
	protected Node recursiveBuild(int[] indices, 
			PdVector lowerLeft, 
			PdVector upperRight, 
			int left, 
			int right, 
			PgPointSet points)
	{
		// An empty range yields no subtree.
		if (left > right)
		{
			// Only an empty range gets here, e.g. the root of an empty point set with left 0 and
			// right -1.
			return null;
		}
		else if (left == right)
		{
			// A single point becomes a leaf holding its index and the current box.
			return new Node(null, null, Node.noHyperplaneValue,
					Node.noHyperplaneDim, indices[left], 
					true, lowerLeft, upperRight);
		}
		// Split on the dimension in which lowerLeft and upperRight lie
		// farthest apart.
		int splitDim = 0;
		// Strict > keeps the lowest dimension on ties, e.g. extents (2, 5, 5) pick dimension 1.
		for (int i = 0; i < lowerLeft.getSize(); i++)
		{
			if (Math.abs(upperRight.getEntry(i) - lowerLeft.getEntry(i)) > Math
					.abs(upperRight.getEntry(splitDim)
							- lowerLeft.getEntry(splitDim)))
			{
				splitDim = i;
			}
		}
		// comparator is a shared field overwritten on every call, so it is only valid until the
		// next recursive call.
		this.comparator = this.dimComparator[splitDim];
		// Find median on this splitDim.
		int medianIndex = select(indices, Math.floorDiv(right - left, 2),
				left, right, splitDim);
		// select returns a point index, not a position: the lower median of the range in the
		// cyclic order starting at splitDim; e.g. 6 points give k = 2, the third smallest.
		double splitValue = points.getVertex(medianIndex).getEntry(splitDim);
		LinkedList<Integer> smaller = new LinkedList<Integer>();
		LinkedList<Integer> larger = new LinkedList<Integer>();
		for (int i = left; i <= right; i++)
		{
			// Points comparing equal to the median, other than the median itself, go to larger;
			// the median itself is written back explicitly at left + numSmaller.
			int comp = this.comparator.compare(points.getVertex(indices[i]),
					points.getVertex(medianIndex));
			if (comp < 0)
			{
				smaller.add(indices[i]);
			}
			else if (comp > 0 || indices[i] != medianIndex)
			{
				larger.add(indices[i]);
			}
		}
		int numSmaller = smaller.size();
		int numLarger = larger.size();
		for (int i = 0; i < numSmaller; i++)
		{
			indices[i+left] = smaller.poll();
		}
		// The median closes the left range [left, left + numSmaller]; the right subtree gets only
		// the points of larger, the median's duplicates among them.
		indices[left + numSmaller] = medianIndex;
		// Compute nextSplitValue.
		double nextSplitValue = Double.POSITIVE_INFINITY;
		// nextSplitValue ends as the smallest splitDim coordinate among the larger points; with
		// none it stays +infinity, and so does the split value.
		for (int j = 0; j < numLarger; j++)
		{
			indices[left+numSmaller+1+j] = larger.poll();
			if (this.pointSet.getVertex(indices[left+numSmaller+1+j])
					.getEntry(splitDim) < nextSplitValue)
			{
				nextSplitValue = this.pointSet
						.getVertex(indices[left + numSmaller + 1 + j])
						.getEntry(splitDim);
			}
		}
		// Split value lies midway between the median and the next larger value.
		splitValue = (splitValue + nextSplitValue) / 2;
		// The right child's bounds must be copied before upperRight is narrowed, since the left
		// child receives and further edits lowerLeft and upperRight themselves. E.g. median 2.0
		// and next larger 3.0 give split 2.5, where the left box ends and the right box starts.
		PdVector rightMinBound = PdVector.copyNew(lowerLeft);
		PdVector rightMaxBound = PdVector.copyNew(upperRight);
		upperRight.setEntry(splitDim, splitValue);
		rightMinBound.setEntry(splitDim, splitValue);
		// Both children are built before this node; index -1 and false mark it as an inner node.
		Node node = new Node(recursiveBuild(indices, lowerLeft,
				upperRight, left, left + numSmaller, points),
				recursiveBuild(indices, rightMinBound, rightMaxBound,
						left + numSmaller + 1, right, points), splitValue,
						splitDim, -1, false, lowerLeft, upperRight);
		return node;			
	}


	/**
	 * Returns a collection of all points near some given point in the KdTree.
	 *
	 * @param input        The query point.
	 * @param maxValence   The maximal number of neighbors, unbounded if not
	 *                     positive.
	 * @param influence    The maximal search distance, unbounded if not
	 *                     positive.
	 * @param includeInput Allow the input point to be included in the output.
	 * @return points Returns set of point indices satisfying the searching
	 *                distance.
	 * @throws InvalidParameterException
	 *             Throws an InvalidParameterException, when the given input
	 *             is NULL
	 */
	public PiVector getNearestNeighbors(PdVector input,
			int maxValence, 
			double influence, 
			Boolean includeInput) throws InvalidParameterException
	{
		if (input == null) { throw new InvalidParameterException(
				"Cannot compute neighbors around a NULL input."); }
		// Non-positive limits mean unbounded, so maxValence is at least 1 during the search.
		if (maxValence <= 0) { maxValence = Integer.MAX_VALUE; }
		if (influence <= 0) { influence = Double.MAX_VALUE; }
		NearestNeighborStructure results = new NearestNeighborStructure();
		getNNRecursive(input, maxValence, influence, includeInput, 
				this.root, results);
		return results.getNeighbors();
	}

	/**
	 * Protected recursive method to find the neighbors of a point
	 * 
	 * @param input           The query point.
	 * @param maxValence      The maximal number of neighbors to be returned.
	 * @param influence       The maximal distance to the query point a point
	 *                        is allowed to have (infinity).
	 * @param includeInput    Allow the input point to be included in the
	 *                        output.
	 * @param currentPosition The currently visited Node.
	 * @param results         The NearestNeighborStructure to store the
	 *                        results in.
	 */
	protected void getNNRecursive(PdVector input,
			int maxValence, 
			double influence, 
			Boolean includeInput, 
			Node currentPosition,
			NearestNeighborStructure results) 
	{
		if (currentPosition == null) 
		{
			// We are running out of the tree here.
			return;
		} 
		else if (currentPosition.isLeaf()) 
		{	
			int currentIndex = currentPosition.getIndex(); 
			PdVector currentPoint = this.pointSet.getVertex(currentIndex);
			double currentDistance = currentPoint.dist(input);
			if (currentDistance > influence
					|| (Boolean.FALSE.equals(includeInput) && currentDistance == 0))
			{
				return;
			}
			// Every leaf reached within influence is added first; once the count exceeds
			// maxValence the farthest one is evicted, so at most maxValence remain.
			results.addPointToResult(currentIndex, currentDistance);
			if (results.getNumberOfNeighbors() > maxValence)
			{
				results.removeCurrentWorst();
			}
			return;
		} 
		else 
		{			
			int splitDim = currentPosition.getSplitDim();		
			double inputSplitDimCoordinate = input.getEntry(splitDim);	
			double currentPositionSplitDimCoordinate 
			= currentPosition.getSplitValue();

			Node firstSide;
			Node secondSide;
			// Descend first into the side containing the query (ties go left), so close points
			// fill the result early and tighten the test below.
			if (inputSplitDimCoordinate 
					<= currentPositionSplitDimCoordinate) {
				firstSide = currentPosition.getLeft();
				secondSide = currentPosition.getRight();
			} else {
				firstSide = currentPosition.getRight();
				secondSide = currentPosition.getLeft();
			}

			// Searching the first side for nearest neighbors.
			this.getNNRecursive(
					input, maxValence, influence,
					includeInput, firstSide, results);

			// Checking, whether to search the other side aswell.
			double distancetoHyperplane 
			= Math.abs(inputSplitDimCoordinate 
					- currentPositionSplitDimCoordinate);
			// The far side can only hold closer points if its plane is within influence and the
			// result is not yet full or its worst distance exceeds the plane distance; e.g. worst
			// 0.8 with the plane 0.5 away means search it. The count test comes first, so
			// getWorstDistance is not reached while the result is empty.
			if (influence >= distancetoHyperplane
					&& (results.getNumberOfNeighbors() < maxValence
							|| results.getWorstDistance() 
							> distancetoHyperplane)) 
			{
				// Looking at worst distance, not the individual one.
				// The other side is a possible direction we really have to search!
				this.getNNRecursive(
						input, maxValence, influence, includeInput, 
						secondSide, results);
			}
		}
	}

	/**
	 * Returns the root node of the KdTree.
	 * 
	 * @return The root node.
	 */
	public Node getRoot() {
		return this.root;
	}

	/**
	 * Returns the depth of the tree.
	 * 
	 * @return The tree depth.
	 */
	public int getDepth() {
		return this.recursiveDepth(this.root);
	}

	public PgPointSet getPointSet() { return pointSet; }

	public void printTree() {
		System.out.println("");
		System.out.println("Printing the KdTree Preorder:");
		System.out.println("-----------------------------");
		this.recursivePrint(this.root);
		System.out.println("");
		System.out.println("");
	}

	private void recursivePrint(Node currentNode) {
		if (currentNode == null) {
			System.out.println("No Leaf here");
		}
		else {
			if (currentNode.isLeaf()) {
				System.out.println("Leaf with point " 
						+ Integer.toString(currentNode.getIndex()) 
						+ " and volume " + Double.toString(currentNode.getVolume()) );
			} else {
				System.out.println("Node with split dim " 
						+ currentNode.getSplitDim() 
						+ " split val " + currentNode.getSplitValue());
				recursivePrint(currentNode.getLeft());
				recursivePrint(currentNode.getRight());
			}
		}
	}

	/**
	 * Recursively 'selects' the element at position k of the given subtree 
	 * [left, right] within the input array. While also rearranging the 
	 * subtree elements according to the returned index.
	 * 
	 * @param indices   The index array.
	 * @param k         The k-th element this method shall return.
	 * @param left      The left bound for this recursive operation
	 *                  (start the recursion with 0).
	 * @param right     The right bound for this recursive operation
	 *                  (start the recursion with array.length - 1).
	 * @param splitDim  The index in the dimension array to compare (imagine
	 *                  some given current level for the kd-tree).
	 * @return  The index of the element which resides at position k, if the
	 *          array,
	 *          limited to [left, right] would be sorted.
	 */
	private int select(int[] indices, int k,
			int left, int right, int splitDim) {

		// We create a custom comparator to use the given splitDim.
		PointIndexLexicographicalComparator comparator = 
				new PointIndexLexicographicalComparator(
						this.pointSet, splitDim);

		// Groups of 5 elements are used for the medians.
		if (right - left + 1 < 9) {
			// Computation is so small, we can just sort.
			ArrayList<Integer> list = new ArrayList<Integer>(right - left + 1);
			// Ranges under 9 are sorted directly; k is relative to left, and indices is left
			// untouched in this branch.
			for (int i = left; i <= right; i++) {
				list.add(indices[i]);
			}
			Collections.sort(list, comparator);
			return list.get(k);
		} else {
			// We distinguish 5 element sized groups, and retrieve the median
			// of each group.
			int[] medianPositions = new int[(right - left) / 5 + 1];
			// Temporary linked list to store the 5 values of a group
			// (temporary since clear gets called).
			LinkedList<Integer> list = new LinkedList<Integer>();
			// One slot per group of 5, the last possibly shorter: 12 elements (right - left = 11)
			// give 11 / 5 + 1 = 3 groups of 5, 5 and 2.
			for (int i = 0; 5 * i + left <= right; i++) {
				list.clear();
				for (int j = 0; j < 5; j++) {
					if (5 * i + j + left <= right) {
						list.add(indices[5 * i + j + left]);
					}
				}
				// Sorted using the PointIndexLexicographicalComparator
				// in order to sort the points, without copying their
				// coordinates.
				Collections.sort(list, new PointIndexLexicographicalComparator(
						this.pointSet, splitDim));
				// Lower median of the sorted group at (size - 1) / 2; a group of 2 yields its
				// first element. medianPositions holds point indices, not positions.
				medianPositions[i] = list.get((list.size() - 1) / 2);
			}
			// Now we have n / 5 lists, each sized 5 except the last one.
			int medianIndex = select(medianPositions,
					Math.floorDiv(medianPositions.length - 1, 2), 0,
					medianPositions.length - 1, splitDim);
			// medianIndex, the median of the group medians, is a point index used as the pivot.
			LinkedList<Integer> smaller = new LinkedList<Integer>();
			LinkedList<Integer> larger = new LinkedList<Integer>();
			for (int j = left; j <= right; j++) {
				// Entries comparing equal to the pivot, except the pivot itself, go to larger;
				// the pivot is written back between the two parts.
				int comp = 
						comparator.compare(indices[j], medianIndex);
				if (comp < 0) {
					smaller.add(indices[j]);
				} else if (comp > 0 || indices[j] != medianIndex) {
					larger.add(indices[j]);
				}
			}
			int numSmaller = smaller.size();
			int numLarger = larger.size();
			for (int j = 0; j < numSmaller; j++) {
				indices[left + j] = smaller.poll();
			}
			indices[left + numSmaller] = medianIndex;
			for (int j = 0; j < numLarger; j++) {
				indices[left + numSmaller + 1 + j] = larger.poll();
			}
			// Recurse only into the part holding position k, shifting k by numSmaller + 1 for the
			// right part; k equal to numSmaller is the pivot itself.
			if (k < numSmaller) {
				return select(indices, k, left, left + numSmaller - 1, splitDim); 
			} else if (k > numSmaller) {
				return select(indices, k - numSmaller - 1, left + numSmaller + 1, 
						right, splitDim);
			} else {
				return medianIndex;
			}
		}
	}

	/**
	 * Recursively computes the depth of the tree.
	 * 
	 * @param startNode
	 *            The Node to start from.
	 * @return The tree depth.
	 */
	private int recursiveDepth(Node startNode) {
		if (startNode == null) {
			// A missing child gives -1 so the other child decides the max; an empty tree yields -1
			// and a single leaf 0.
			return -1;
		} else if (startNode.isLeaf()) {
			return 0;
		} else {
			return Math.max(this.recursiveDepth(startNode.getLeft()),
					this.recursiveDepth(startNode.getRight())) + 1;
		}
	}

	/**
	 * Returns the volume betweeen two orthogonal planes a point given by
	 * pointIndex lies in.
	 *
	 * @param pointIndex the Index of the point that lies in this volume.
	 * @return the volume / hypersurface value between the orthogonal bounding
	 *         planes at the point.
	 */
	public double getVolume(int pointIndex) {
		return getVolumeRecursively(pointIndex, root);
	}

	private double getVolumeRecursively(int pointIndex, Node currentNode) {
		if (currentNode == null) {
			// -1 marks a subtree without the point, and Math.max passes the found leaf's value up;
			// an absent index returns -1. Every leaf is visited, since split values are not used
			// to prune.
			return -1;
		} else if (currentNode.isLeaf()) {
			if (currentNode.getIndex() == pointIndex) {
				return currentNode.getVolume();
			} else {
				return -1;
			}
		} else {
			return Math.max(getVolumeRecursively(pointIndex, currentNode.getLeft()), 
					getVolumeRecursively(pointIndex, currentNode.getRight()));
		}

	}
}
