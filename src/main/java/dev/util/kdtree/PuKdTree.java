package dev.util.kdtree;

import dev.util.PuNearestNeighborList;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * 
 * This class implements a k-Nearest-Neighbor structure called kd-tree.
 * This is the highest level class that represents the entire tree and provides
 * all necessary methods to compute nearest neighbors on this tree
 * 
 */
public class PuKdTree {
	/**
	 * Constructor
	 * @param points points the kdtree is built on
	 * @throws InvalidParameterException if points is null or has dimension less than 1
	 */
	public PuKdTree(PgPointSet points) throws InvalidParameterException{
		// Null is rejected here. A dimension below 1 is rejected later in buildTree.
		if (points == null) {
			throw new InvalidParameterException("Can not instantiate a KdTree on a NULL point set.");
		}
		
		this.pointSet= points;
		this.dimension= points.getDimOfVertices();
		buildTree();
	}
	
	/**
	 * The root node of the tree.
	 */
	private PuKdTreeNode root;
	
	/**
	 * The dimension of the points in the pointSet.
	 */
	private int dimension;
	
	/**
	 * The point set the tree is built on.
	 */
	private PgPointSet pointSet;
	
	/**
	 * comparator that are used for each dimension.
	 */
	private PuKdTreeLexComp[] dimComparator;
	
	/**
	 * Gives the tree itself.
	 * @return root of the tree
	 */
	public PuKdTreeNode getRoot(){
		return this.root;		
	}
	
	/**
	 * Gives the depth of the tree.
	 * @return depth of the tree
	 */
	public int getDepth(){	
		return recursiveDepth(this.root);
	}
	
	/**
	 * Gives the PointSet that the underlying tree was built on.
	 * @return point set of the tree
	 */
	public PgPointSet getPointSet(){
		return this.pointSet;
	}

	/**
	 * Build the tree on the pointSet, that was given in the constructor.
	 * @throws InvalidParameterException if the dimension is less than 1
	 */
	private void buildTree() throws InvalidParameterException {
		if (this.dimension <= 0){
			throw new InvalidParameterException("Can not build a KdTree on dimension < 1, but was given dimension " + this.dimension + ".");
		}
		
		// One comparator per possible split dimension, each starting its lexicographic order at
		// that dimension.
		this.dimComparator = new PuKdTreeLexComp[this.dimension];
		for (int i = 0; i < this.dimension; i++){
			this.dimComparator[i] = new PuKdTreeLexComp(i, this.dimension, this.pointSet);
		}
		
		// Bounds start at the opposite extremes so that the first vertex sets both. With no
		// vertices the bounds stay inverted and the root becomes null.
		PdVector minBound = new PdVector(this.dimension);
		minBound.setConstant(Double.MAX_VALUE);
		PdVector maxBound = new PdVector(this.dimension);
		maxBound.setConstant(-Double.MAX_VALUE);
		
		int nov = this.pointSet.getNumVertices();
		for (int i=0; i < nov; i++){
			PdVector vertex = this.pointSet.getVertex(i);
			for (int j=0; j< this.dimension; j++){
				if (vertex.m_data[j] < minBound.m_data[j]) minBound.m_data[j] = vertex.m_data[j];
				if (vertex.m_data[j] > maxBound.m_data[j]) maxBound.m_data[j] = vertex.m_data[j];
			}
		}

		int[] indices = new int[nov];
		for (int i=0; i< nov; i++) indices[i] = i;
				
		// indices is reordered in place during the build, and its range [0, nov-1] is split
		// between the subtrees.
		this.root = this.recursiveBuild(indices, minBound, maxBound, 0, nov-1);
	}
	
	/**
	 * Recursively builds a tree on the points represented by the indices with 
	 * indices in [left, right].
	 * @param indices array of int with point indices to be used for the recursion
	 * @param minBound minimal bound of all points in the point set
	 * @param maxBound maximal bound of all points in the point set
	 * @param left lowest index on points to be included in tree
	 * @param right highest index on points to be included in tree
	 * @return root node of the (sub) tree that was constructed
	 */
	private PuKdTreeNode recursiveBuild(int[] indices, PdVector minBound, PdVector maxBound, int left, int right){
		// An empty range gives a missing child. A single index gives a leaf with no hyperplane.
		if (left > right){
			return null;
		}
		if (left == right){
			return new PuKdTreeNode(null, null, PuKdTreeNode.noHyperplaneValue, PuKdTreeNode.noHyperplaneDim, indices[left], true);
		}
		
		//calculate the dimension with highest span
		int splitDim = 0;
		// Splits along the widest side of this cell's bounding box, not of the points in the
		// range, and ties keep the lowest dimension. Example: spans (2, 5, 5) pick dimension 1.
		for (int i=1; i<minBound.getSize(); i++){
			if (Math.abs(maxBound.getEntry(i) - minBound.getEntry(i)) > Math.abs(maxBound.getEntry(splitDim) - minBound.getEntry(splitDim))){
				splitDim = i;
			}
		}
		
		PuKdTreeLexComp comparator = this.dimComparator[splitDim];
		// Returns a point index from the point set, not a position in indices.
		int medianIndexInPointSet = median(indices, left, right, splitDim);
		LinkedList<Integer> smaller = new LinkedList<Integer>();
		LinkedList<Integer> larger = new LinkedList<Integer>();
		//sort into smaller and larger lists with finding median as sort method.
		for (int i=left; i<=right; i++){
			// Points ordered before the median go left of it and points after it go right, so the
			// left subtree holds numSmaller indices starting at left.
			int comp = comparator.compare(indices[i], medianIndexInPointSet);
			if (comp < 0) smaller.add(indices[i]);
			if (comp > 0) larger.add(indices[i]);
		}

		int numSmaller = smaller.size();
		int numLarger = larger.size();
		//build new array in linear time to be used in calculation of child nodes.
		for (int i=0; i<numSmaller; i++) indices[i+left] = smaller.poll();
		
		// The median stays at left+numSmaller and is stored in this node, so both recursive ranges
		// exclude it.
		indices[left+numSmaller] = medianIndexInPointSet;
		
		for(int j=0; j<numLarger; j++) indices[left + numSmaller +1 + j] = larger.poll();
		
		// The copies must be taken before maxBound is narrowed below. The left child reuses and
		// mutates the caller's vectors, while the right child gets its own.
		PdVector rightMinBound = PdVector.copyNew(minBound);

		PdVector rightMaxBound = PdVector.copyNew(maxBound);
		
		maxBound.setEntry(splitDim, this.pointSet.getVertex(medianIndexInPointSet).getEntry(splitDim));
		rightMinBound.setEntry(splitDim, this.pointSet.getVertex(medianIndexInPointSet).getEntry(splitDim));
		
		// Java evaluates the left call first. It touches only its own index range and bound
		// vectors, so the right call sees its data unchanged.
		PuKdTreeNode newNode = new PuKdTreeNode(recursiveBuild(indices, minBound, maxBound, left, left+numSmaller-1),
												recursiveBuild(indices, rightMinBound, rightMaxBound, left+numSmaller+1, right), 
												this.pointSet.getVertex(medianIndexInPointSet).getEntry(splitDim), 
												splitDim, 
												medianIndexInPointSet,
												false); 
		return newNode;		
	}
	
	/**
	 * Method that builds the median of given points.
	 * @param indices corresponds to index of points in the PointSet that most 
	 * 				  points in the tree are based on.
	 * @param left lowest index of points included in the median calculation
	 * @param right highest index of points included in the median calculation
	 * @param dim specifies the dimension the median is to be calculated on
	 * @return the median 
	 */
	public int median(int[] indices, int left, int right, int dim){
		ArrayList<Integer> list = new ArrayList<Integer>(right-left+1);
		for (int i=left; i<=right; i++) list.add(indices[i]);
		try{
			// Collections.sort may throw IllegalArgumentException for an inconsistent ordering,
			// such as NaN coordinates where both < and > are false. The error is reported and the
			// list is still used.
			Collections.sort(list, this.dimComparator[dim]);
		}catch(IllegalArgumentException e){
		PsDebug.error("Could not build a k-d tree on the given points." +
				" Apparently at least one point coordinate is not comparable, e.g. it is NaN.");
		}
		// Lower median: for 4 points it is the second in order, for 5 points the third.
		return list.get((list.size()-1)/2);
	}
	
	/**
	 * Method that computes the nearest neighbors of a given PdVector with respect to the underlying point set.
	 * @param input the point (which may not be in the point set) to compute the Neighbors of
	 * @param maxValence the maximal number of points that are computed as neighbors.
	 * 					 To get all neighbors within a specific radius (argument 3), choose a big number.
	 * @param influence The radius in which neighbors are computed. To get, for instance, the k nearest neighbors, 
	 * 					choose Double.POSITIVE_INFINITY.
	 * @return PiVector that includes the neighbors in no particular order
	 * @throws InvalidParameterException if input is null
	 */
	public PiVector getNearestNeighbors(PdVector input, int maxValence, double influence) throws InvalidParameterException{
		if (input == null){
			throw new InvalidParameterException("Cannot compute neighbors around a NULL input.");
		}
		// Non-positive limits mean no limit: every vertex and an unbounded radius.
		if (maxValence <= 0) maxValence = this.pointSet.getNumVertices();
		if (influence <= 0) influence = Double.POSITIVE_INFINITY;
		PuNearestNeighborList results = new PuNearestNeighborList();
		// -1 matches no vertex, so the current worst is always evicted and giveResult drops
		// nothing.
		getNNRecursive(input, -1, maxValence, influence, this.root, results);
		return results.giveResult(-1, false);	
	}
	
	/**
	 * Method that computes the nearest neighbors of a given point with respect to the underlying point set.
	 * @param input the point (which has to be in the point set) to compute the Neighbors of
	 * @param maxValence the maximal number of points that are computed as neighbors.
	 * 					 To get all neighbors within a specific radius (argument 3), choose a big number.
	 * @param influence The radius in which neighbors are computed. To get, for instance, the k nearest neighbors, 
	 * 					choose Double.POSITIVE_INFINITY.
	 * @param includeInput if TRUE, the computed list of neighbors includes the point itself 
	 * @return PiVector that includes the neighbors in no particular order
	 * @throws InvalidParameterException if input is not a valid vertex index
	 */
	public PiVector getNearestNeighbors(int input, int maxValence, double influence, boolean includeInput) throws InvalidParameterException{
		if (input < 0 || input >= this.pointSet.getNumVertices()) throw new InvalidParameterException("Cannot compute neighbors around a NULL input.");
		if (maxValence <= 0) maxValence = this.pointSet.getNumVertices();
		if (influence <= 0) influence = Double.POSITIVE_INFINITY;
		PuNearestNeighborList results = new PuNearestNeighborList();
		// Example: maxValence 5 keeps 6 entries, with the input at distance 0 among them, and 5
		// remain once it is excluded.
		maxValence++; // + 1 is necessary to get a closed neighborhood, that contains the point itself
		getNNRecursive(this.pointSet.getVertex(input), input, maxValence, influence, this.root, results);
		return results.giveResult(input, includeInput);	
	}

    /**
     * Method that computes the nearest neighbors of a given point with respect to the underlying point set.
     * Here the radius is computed as the radius of the nearest neighborhood with the given valence and neighbors
     * at a distance of 0 are included.
     * @param input the point (which has to be in the point set) to compute the Neighbors of
     * @param maxValence the maximal number of points that are computed as neighbors.
     * 					 To get all neighbors within a specific radius (argument 3), choose a big number.
     * @param influence The radius in which neighbors are computed. To get, for instance, the k nearest neighbors,
     * 					choose Double.POSITIVE_INFINITY.
     * @param includeInput if TRUE, the computed list of neighbors includes the point itself
     * @param deleteCloseNeighbors if TRUE, the computed list contains no points at a distance of 0)
     * @return PiVector that includes the neighbors in no particular order
     * @throws InvalidParameterException if input is not a valid vertex index
     */
    public PiVector getNearestNeighborsRelaxed(int input, int maxValence, double influence, boolean includeInput, boolean deleteCloseNeighbors) throws InvalidParameterException{
        if (input < 0 || input >= this.pointSet.getNumVertices()) throw new InvalidParameterException("Cannot compute neighbors around a NULL input.");
        if (maxValence <= 0) maxValence = this.pointSet.getNumVertices();
        if (influence <= 0) influence = Double.POSITIVE_INFINITY;
        PuNearestNeighborList results = new PuNearestNeighborList();
        maxValence++; // + 1 is necessary to get a closed neighborhood, that contains the point itself
        getNNRecursive(this.pointSet.getVertex(input), input, maxValence, influence, this.root, results);
        // This first pass always contains the input itself at distance 0, so the list is not
        // empty. Its head is the radius of the maxValence-th neighbour.
        double largestDistance = results.getWorstDistance();
        results = new PuNearestNeighborList();
        // The second pass has no count limit, so every point tied at that radius is included and
        // the result may exceed maxValence. Example: k=2 with distances 1, 2, 2 gives three
        // neighbours.
        getNNRecursive(this.pointSet.getVertex(input), input, this.pointSet.getNumVertices(), largestDistance + Double.MIN_VALUE, this.root, results);
        PiVector neighborhood = results.giveResult(input, includeInput);
        if (deleteCloseNeighbors == true){
            PiVector neighborhoodResult = new PiVector(0);
            for (int i = 0; i<neighborhood.getSize(); i++){
                // Drops points that coincide with the input, including the input itself.
                if (this.pointSet.getVertex(neighborhood.getEntry(i)).dist(this.pointSet.getVertex(input)) > Double.MIN_VALUE){
                    neighborhoodResult.addEntry(neighborhood.getEntry(i));
                }
            }
            return neighborhoodResult;
        }
        return neighborhood;
    }
	
	/**
	 * Recursive method that computes nearest neighbors on the tree
	 * @param input point around which neighbors are computed
	 * @param inputIndex index of input point in point set, by which it is deleted from the result of the nearest
	 * 					 neighbor search
	 * @param maxValence maximal number of neighbors that are computed
	 * @param influence radius in which neighbors are computed
	 * @param currentPosition PuKdTreeNode that the recursive method is currently build on
	 * @param results PuNearestNeighborsList that is filled and returned
	 */
	protected void getNNRecursive(PdVector input, int inputIndex, int maxValence, double influence,
			PuKdTreeNode currentPosition, PuNearestNeighborList results){
		//base case: reached leaf -> clean up null childs
		if (currentPosition == null) return;
		
		// At most one point is evicted after each addition, so the list never holds more than
		// maxValence entries once a node is done.
		PdVector currentPoint = this.pointSet.getVertex(currentPosition.getIndex());
		//add current point to results if it is within the influence radius
		if (input.dist(currentPoint) <= influence)
			results.addPointToResult(currentPosition.getIndex(), input.dist(currentPoint));
		//reduce size of results to maxValence if necessary
		if (results.getNumberOfNeighbors() > maxValence)
			results.removeCurrentWorst(inputIndex);
		
		//base case: if given tree is a leaf, return
		if (currentPosition.isLeaf()){
			return;
		}
		
		//calculate which side of the tree should be visited first
		PuKdTreeNode firstSide;
		PuKdTreeNode secondSide;
		int splitDim = currentPosition.getSplitDim();
		double inputSPlitDimCoordinate = input.getEntry(splitDim);
		double currentPositionSplitDimCoordinate = currentPoint.getEntry(splitDim);
		// Descends first into the side containing the input, and ties go left. The other side is
		// searched afterwards only if its splitting plane lies within influence and the list is
		// either not full or its worst distance reaches the plane.
		if (inputSPlitDimCoordinate <= currentPositionSplitDimCoordinate){
			firstSide = currentPosition.getLeft();
			secondSide = currentPosition.getRight();
		}else{
			firstSide = currentPosition.getRight();
			secondSide = currentPosition.getLeft();
		}
		
		//recursive calls
		getNNRecursive(input, inputIndex, maxValence, influence, firstSide, results);
		
		//calculate distance between the current point and the splitting hyperplane to determine if the other side
		// should be visited as well
		
		double distancetoHyperplane = Math.abs(inputSPlitDimCoordinate - currentPositionSplitDimCoordinate);
		
		// recursive call to second side if,
		// 		the influence radius contains the hyperplane and 
		//		 	there are too few neighbors currently in results
		//			or one neighbor is "further away" than the hyperplane
		if (influence >= distancetoHyperplane &&
				(results.getNumberOfNeighbors() < maxValence || results.getWorstDistance() >= distancetoHyperplane))
			getNNRecursive(input, inputIndex, maxValence, influence, secondSide, results);		
	}
	
	/**
	 * Calculates the depth of the tree on the root node
	 * @param node root node of subtree
	 * @return depth of node
	 */
	private int recursiveDepth(PuKdTreeNode node){
		// A missing child yields -1, so max() picks the existing sibling, and an empty tree has
		// depth -1. A leaf has depth 0.
		if (node == null) return -1;
		if (node.isLeaf()) return 0;
		
		return Math.max(recursiveDepth(node.getLeft()), recursiveDepth(node.getRight())) + 1;
	}
	
	
	/**
	 * returns a Polygon set with edge connectivities based on the kNNs 
	 * @param maxValence the maximal number of points that are computed as neighbors.
	 * 					 To get all neighbors within a specific radius (argument 3), choose a big number.
	 * @param influence The radius in which neighbors are computed. To get, for instance, the k nearest neighbors, 
	 * 					choose Double.POSITIVE_INFINITY.
	 * @return polygon set with edges between every point and its kNNs
	 */
	public PgPolygonSet displayAllNeighborhoods(int maxValence, double influence){
		
		PiVector[] neighborhoods = new PiVector[this.pointSet.getNumVertices()];
		PgPolygonSet neighborhoodDisplay = new PgPolygonSet();
		neighborhoodDisplay.setName("Neighborhoods");
		for (int i=0; i< this.pointSet.getNumVertices(); i++){
			// Vertices are copied in order, so polygon vertex indices match point set indices.
			neighborhoodDisplay.addVertex(this.pointSet.getVertex(i));
		}
		
		for (int i=0; i< this.pointSet.getNumVertices(); i++){
			neighborhoods[i] = getNearestNeighbors(i, maxValence, influence, false);
		}
		
		for (int i=0; i<this.pointSet.getNumVertices(); i++){
			for (int j=0; j<neighborhoods[i].getSize(); j++){
				// Each neighbour relation becomes a two-vertex polygon, so mutual neighbours give
				// two polygons, one per direction.
				PiVector relation = new PiVector(i, neighborhoods[i].getEntry(j));
				neighborhoodDisplay.addPolygon(relation);
			}
		}
		
		return neighborhoodDisplay;
	}
}
