package dev.util.kdtree;

/**
 * Class to represent nodes in a kd-tree.
 * 
 * Inner nodes
 * -----------
 * 1.) Have children: left and right
 * 2.) Have a split value and a split dimension
 * 
 * Leaf nodes
 * ----------
 * 1.) Have no children (null)
 * 2.) Have no split value (noHyperplaneValue) and no split dimension (noHyperplaneDim)
 */
public class PuKdTreeNode
{
    private PuKdTreeNode left;
    private PuKdTreeNode right;
    private double splitValue;
    /**
     * Leaves store NaN here. NaN compares unequal to everything, itself included, so detect leaves
     * with isLeaf() or Double.isNaN and never with ==.
     */
    public static double noHyperplaneValue = Double.NaN;
    private int splitDim;
    /**
     * Marks a leaf, since -1 is never a valid dimension index.
     */
    public static int noHyperplaneDim = -1;
    private int index; // Node index
    private boolean isLeaf;
    
    /**
     * Class constructor.
     * 
     * @param left: the left child node.
     * @param right: the right child node.
     * @param splitValue: the split value, which is the hyperplane for kd-trees.
     *                    This value defines the position of the splitting plane
     *                    in a certain node and separates its left from its right subtree.
     * @param splitDim: the dimension of the hyperplane
     * @param index: the own node index.
     * @param isLeaf: true if the associated node is a leaf node in the kd-tree, false if it is
     *                interior node. Children and split data are ignored for leaf nodes.
     */
    public PuKdTreeNode(PuKdTreeNode left, PuKdTreeNode right, double splitValue, int splitDim,
    					int index, boolean isLeaf)
    {
        this.index = index;
        this.isLeaf = isLeaf;
        // For a leaf, the child and split arguments are discarded, so a leaf never keeps children.
        if (isLeaf) // Leaf
        {
            this.left = null;
            this.right = null;
            this.splitValue = PuKdTreeNode.noHyperplaneValue;
            this.splitDim = PuKdTreeNode.noHyperplaneDim;
        }
        else // Inner node
        {
            this.left = left;
            this.right = right;
            this.splitValue = splitValue;
            this.splitDim = splitDim;
        }
    }

    // Public Methods
    
    /**
     * Returns true if the associated node is a leaf node in the kd-tree, false if it is interior node.
     */
    public boolean isLeaf()
    {
        return isLeaf;
    }

    /**
     * Sets the associated node to a leaf node in the kd-tree or interior node.
     */
    public void setLeaf(boolean isLeaf)
    {
        this.isLeaf = isLeaf;
        // Turning a node into a leaf clears its children and split data. Turning a leaf back into
        // an inner node restores nothing: the children stay null and the split stays at the
        // markers until the setters are called.
        if (isLeaf) // Leaf
        {
            this.left = null;
            this.right = null;
            this.splitValue = PuKdTreeNode.noHyperplaneValue;
            this.splitDim = PuKdTreeNode.noHyperplaneDim;
        }
    }

    /**
     * Returns the left child node.
     */
    public PuKdTreeNode getLeft()
    {
        return left;
    }
    
    /**
     * Sets the left child node.
     */
    public void setLeft(PuKdTreeNode left)
    {
    	// This is silently ignored on a leaf, so call setLeaf(false) before building an inner
    	// node.
    	if (!isLeaf)
    		this.left = left;
    }

    /**
     * Returns the right child node.
     */
    public PuKdTreeNode getRight()
    {
        return right;
    }
    
    /**
     * Sets the right child node.
     */
    public void setRight(PuKdTreeNode right)
    {
    	// Ignored on a leaf, as in setLeft.
    	if (!isLeaf)
    		this.right = right;
    }

    /**
     * Returns the split value, which is the hyperplane for kd-trees.
     */
    public double getSplitValue() {
        return splitValue;
    }
    
    /**
     * Sets the split value, which is the hyperplane for kd-trees.
     */
    public void setSplitValue(double splitValue) {
        // Ignored on a leaf, as in setLeft.
        if (!isLeaf)
        	this.splitValue = splitValue;
    }

	/**
	 * Returns the split dimension of the split value, which is the hyperplane 
	 * for kd-trees.
	 */
	public int getSplitDim()
	{
		return splitDim;
	}

	/**
	 * Sets the split dimension of the split value, which is the hyperplane 
	 * for kd-trees.
	 */
	public void setSplitDim(int splitDim)
	{
		// Ignored on a leaf, as in setLeft.
		if (!isLeaf)
			this.splitDim = splitDim;
	}

    /**
     * Returns the index of this node.
     */
    public int getIndex()
    {
        return index;
    }

	/**
	 * Sets the index of this node.
	 * 
	 * @param index
	 */
	public void setIndex(int index)
	{
		// Unlike the split and child setters, this also works on leaves.
		this.index = index; 
	}
}
