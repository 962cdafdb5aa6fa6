package syvaNo.laplaceWeights;

import jv.vecmath.PdVector;

/**
 * A kd-tree node. Internal nodes hold a split plane and two children, leaves hold an index, and
 * every node keeps an axis-aligned bounding box whose volume is cached.
 */
public class Node {
	
	// INTERNAL NODE ATTRIBUTES
	private Node left; // the node to to the left
	private Node right; // the node to the right
	private double splitValue; // the value of the plane
	/**
	 * NaN marks a leaf's missing split plane; test it with Double.isNaN, because NaN == NaN is
	 * false.
	 */
	public static double noHyperplaneValue = Double.NaN; 
	private int splitDim; // the dimension the plane is orthogonal to
	public static int noHyperplaneDim = -1;
	
	// LEAF NODE ATTRIBUTES
	private int index; // the index into the pointset of all the indices this leaf represents
	
	// GENERAL ATTRIBUTES
	private boolean isLeaf; // if this node is a leaf node
	private PdVector boundingBoxLowerLeft; // the lower left component of the bounding box of this node
	private PdVector boundingBoxUpperRight; // the upper right component of the bounding box of this node
	private double volume;
	
	/**
	 * For leaves, the child and split arguments are ignored and replaced by the sentinels. Both
	 * corners must be non-null here because the volume is computed at once.
	 */
	public Node(Node left, Node right, double splitValue, int splitDim, int index, boolean isLeaf, PdVector boundingBoxLowerLeft, PdVector boundingBoxUpperRight) {
		this.index = index;
		this.isLeaf = isLeaf;
		
		if(isLeaf) { // i am a leaf
			this.left = null;
			this.right = null;
			this.splitValue = Node.noHyperplaneValue;
			this.splitDim = Node.noHyperplaneDim;
		} else { // i am an internal node
			this.left = left;
			this.right = right;
			this.splitValue = splitValue;
			this.splitDim = splitDim;
		}
		
		this.boundingBoxLowerLeft = boundingBoxLowerLeft;
		this.boundingBoxUpperRight = boundingBoxUpperRight;
		
		this.volume = computeVolume();
	}
	
	public Node getLeft() {
		return this.left;
	}
	
	/**
	 * Child and split setters do nothing on a leaf.
	 */
	public void setLeft(Node left) {
		if(!this.isLeaf)
			this.left = left;
	}
	
	public Node getRight() {
		return this.right;
	}
	
	public void setRight(Node right) {
		if(!this.isLeaf)
			this.right = right;
	}
	
	public double getSplitValue() {
		return this.splitValue; 
	}
	
	public void setSplitValue(double newSplitValue) {
		if(!this.isLeaf)
			this.splitValue = newSplitValue;
	}
	
	public int getSplitDim() {
		return this.splitDim;
	}
	
	public void setSplitDim(int newSplitDim) {
		if(!this.isLeaf)
			this.splitDim = newSplitDim;
	}
	
	public int getIndex() {
		return this.index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public boolean isLeaf() {
		return this.isLeaf;
	}
	
	/**
	 * Becoming a leaf drops the children and split. Becoming internal again leaves them null or at
	 * the sentinels until they are set.
	 */
	public void setLeaf(boolean newIsLeaf) {
		this.isLeaf = newIsLeaf;
		
		if(newIsLeaf) { // i became a leaf
			this.left = null;
			this.right = null;
			this.splitValue = Node.noHyperplaneValue;
			this.splitDim = Node.noHyperplaneDim;
		} 
	}
	
	public PdVector getBoundingBoxLowerLeft() {
		return this.boundingBoxLowerLeft;
	}
	
	/**
	 * Only replacing a corner refreshes the cached volume; changing the returned vector in place
	 * does not.
	 */
	public void setBoundingBoxLowerLeft(PdVector newBoundingBoxLowerLeft)  {
		this.boundingBoxLowerLeft = newBoundingBoxLowerLeft;
		this.volume = computeVolume();
	}
	
	public PdVector getBoundingBoxUpperRight() {
		return this.boundingBoxUpperRight;
	}
	
	public void setBoundingBoxUpperRight(PdVector newBoundingBoxUpperRight) {
		this.boundingBoxUpperRight = newBoundingBoxUpperRight;
		this.volume = computeVolume();
	}
	
	public double getVolume() {
		return this.volume;
	}
	
	/**
	 * Product of absolute side lengths, so each axis may have its corners in either order. For
	 * example, (0,0,0) and (2,-1,3) give 2*1*3 = 6, and a size-0 corner gives 1.0.
	 */
	private double computeVolume() {
		double tmp_volume = 1.0;
		for(int i = 0; i < this.boundingBoxLowerLeft.getSize(); i++ ) {
			tmp_volume *= Math.abs(this.boundingBoxLowerLeft.getEntry(i) - this.boundingBoxUpperRight.getEntry(i));
		}
		return tmp_volume;
	}
}
