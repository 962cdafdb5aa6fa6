package devEZ.tools;

import java.util.ArrayList;
import java.util.Collections;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class KdTree {

	ArrayList<Node> tree;
	PgPointSet pts;
	public PgElementSet mesh;
	PdVector[] closestPoints;
	double[] closestDistances;
	ArrayList<PdVector> pointPairs;
	ArrayList<Node> candidates;

	class PoCo implements Comparable<PoCo> {
		// PoCo to keep track of point indices and there coordinates for the struts array
		int pointIndex;
		Double pointCoordinate;

		PoCo(int index, double ptCoord) {
			this.pointIndex = index;
			this.pointCoordinate = ptCoord;
		}

		public int compareTo(PoCo o) {
			return pointCoordinate.compareTo(o.pointCoordinate);
		}
	}

	public static void main(String[] args) {
		new KdTree();
	}

	public KdTree(PgPointSet p) {
		this.pts = p;
		this.closestPoints = new PdVector[this.pts.getNumVertices()];
		this.closestDistances = new double[this.pts.getNumVertices()];
		generateTree();
		detectPointPairs();
	}

	public KdTree() {
		// generate test points
		this.pts = new PgPointSet(2);
		this.pts.addVertex(new PdVector(0.0, 0.0));
		this.pts.addVertex(new PdVector(1.0, 1.0));
		this.pts.addVertex(new PdVector(2.0, 0.0));
		this.pts.addVertex(new PdVector(1.5, 1.5));
		this.pts.addVertex(new PdVector(1.5, 0.5));
		this.pts.addVertex(new PdVector(3.0, 0.0));
		this.pts.addVertex(new PdVector(3.0, 2.0));
		this.pts.addVertex(new PdVector(0.5, 0.75));
		this.closestPoints = new PdVector[this.pts.getNumVertices()];
		this.closestDistances = new double[this.pts.getNumVertices()];

		generateTree();

		// Print the tree (for testing)
		for (Node n : tree) {
			C.w("Depth: " + n.depthLevel + " Dim: " + n.getDimension() + " SplitVal: " + n.getSplitValue()
					+ n.getPointIndices().toShortString());
		}
		detectPointPairs();
	}

	/**
	 * Detect point-pairs in the tree and generate a field representation.
	 *
	 */
	public void detectPointPairs() {
		this.mesh = new PgElementSet(2);
		this.mesh.setNumVertices(pts.getNumVertices());
		this.mesh.setVertices(this.pts.getVertices());
		pointPairs = new ArrayList<PdVector>();

		// For each node in the tree
		for (Node node : tree) {
			int nodeDim = node.getDimension();
			candidates = new ArrayList<Node>();
			if (node.getIsLeaf()) { // skip if node is a leaf
				continue;
			}
			findCandidates(node, nodeDim);

			// build point-pairs from the split values of the node and each candidate, and add a face for each
			for (Node n1 : candidates) {
				PdVector pointPair = new PdVector(2);
				pointPair.setEntry(nodeDim, node.getSplitValue());
				pointPair.setEntry(n1.getDimension(), n1.getSplitValue());
				pointPairs.add(pointPair);
				detectFace(pointPair);

			}
		}
	}

	/*
	 * Convert point-pairs into Field.
	 * 
	 */
	public void detectFace(PdVector pt) {

		double off = 0.00001;// small offset for x and y
		
		
		ArrayList<Node> slotCandidates = new ArrayList<Node>(); // store corners of face in the right order, clockwise,
																// starting smallest x and y
		PiVector face = new PiVector(4);
		face.setEntry(0, getClosestNode(tree.get(0), new PdVector(pt.getEntry(0) - off, pt.getEntry(1) - off)).getPointIndices().getEntry(0));
		face.setEntry(1, getClosestNode(tree.get(0), new PdVector(pt.getEntry(0) + off, pt.getEntry(1) - off)).getPointIndices().getEntry(0));
		face.setEntry(2, getClosestNode(tree.get(0), new PdVector(pt.getEntry(0) + off, pt.getEntry(1) + off)).getPointIndices().getEntry(0));
		face.setEntry(3, getClosestNode(tree.get(0), new PdVector(pt.getEntry(0) - off, pt.getEntry(1) + off)).getPointIndices().getEntry(0));

		mesh.addElement(face);
		
		// keep the farthest point-pair found so far for each corner vertex
		for(int index : face.m_data){
			double dist = PdVector.dist(this.pts.getVertex(index), pt);
			
			if(dist > this.closestDistances[index]){
				this.closestDistances[index] = dist;
				this.closestPoints[index] = PdVector.copyNew(pt);
			}
		}
	}

	void findCandidates(Node n, int nodeDim) { // find candidates
		if ((n.getLeftChild() != null) && !(n.getLeftChild().getIsLeaf())) { // move on if node has leftchild that isn't a leaf

			// step 1, add child if child is not from same dimension as node
			if (n.getLeftChild().getDimension() != nodeDim) {
				candidates.add(n.getLeftChild());
			}
			findCandidates(n.getLeftChild(), nodeDim);

		}

		if ((n.getRightChild() != null) && !(n.getRightChild().getIsLeaf())) {

			// step 1
			if (n.getRightChild().getDimension() != nodeDim) {
				candidates.add(n.getRightChild());
			}
			findCandidates(n.getRightChild(), nodeDim);
		}

	}

	/**
	 * Constructs the Kd tree from the given point set.
	 */
	public void generateTree() {

		// create point-indices to cover entire point set
		int dov = this.pts.getDimOfVertices();
		int nov = this.pts.getNumVertices();
		PiVector indices = new PiVector(nov);
		for (int i = 0; i < nov; i++) {
			indices.setEntry(i, i);
		}

		// Initialize the tree
		tree = new ArrayList<Node>();
		tree.add(new Node(null, indices)); // add root Node

		// construct the tree
		buildTree(tree.get(0), 0, 0, dov);
	}

	void buildTree(Node node, int dimension, int depth, int dimOfPts) {

		// find number of points
		int non = node.getPointIndices().getSize();

		// prepare to split, make lists
		double splitValue = median(node.getPointIndices(), dimension);
		node.setSplitValue(splitValue);
		node.setDimension(dimension);
		node.setDepthLevel(depth);
		PiVector left = new PiVector();
		PiVector right = new PiVector();

		// split points
		for (int i = 0; i < non; i++) {
			PdVector pt = this.pts.getVertex(node.getPointIndices().getEntry(i));
			if (pt.getEntry(dimension) <= splitValue) {
				left.addEntry(node.getPointIndices().getEntry(i));
			} else {
				right.addEntry(node.getPointIndices().getEntry(i));
			}
		}

		// create children
		Node leftNode = new Node(node, left);
		node.setLeftChild(leftNode);
		tree.add(leftNode);

		Node rightNode = new Node(node, right);
		node.setRightChild(rightNode);
		tree.add(rightNode);

		// When a node contains more than one point subdivide it.
		if (left.getSize() > 1) {
			buildTree(leftNode, (node.getDimension() + 1) % dimOfPts, node.getDepth() + 1, dimOfPts);
		} else if(left.getSize() == 1){
			// if leaf then still store depth level and dimension
			leftNode.setDepthLevel(node.getDepth() + 1);
			leftNode.setDimension((node.getDimension() + 1) % dimOfPts);
			leftNode.setIsLeaf(true);
		}
		if (right.getSize() > 1) {
			buildTree(rightNode, (node.getDimension() + 1) % dimOfPts, node.getDepth() + 1, dimOfPts);
		} else if(right.getSize() == 1) {
			// if leaf then still store depth level and dimension
			rightNode.setDepthLevel(node.getDepth() + 1);
			rightNode.setDimension((node.getDimension() + 1) % dimOfPts);
			rightNode.setIsLeaf(true);
		}

	}

	/*
	 * Return the median value of a node for the given dimension. Note that the points 
	 * are not necessarily uniquely divided by the median value, due to the fact points 
	 * can share the same value in a specific dimension and the implementation of find median.
	 */
	double median(PiVector indices, int dimension) {
		int noi = indices.getSize();
		ArrayList<PoCo> strutsArr = new ArrayList<PoCo>(noi);
		// copy dimension and track their index
		for (int i = 0; i < noi; i++) {
			int index = indices.getEntry(i);
			strutsArr.add(new PoCo(index, this.pts.getVertex(index).getEntry(dimension)));
		}
		Collections.sort(strutsArr);

		if (noi == 1) {
			return strutsArr.get(0).pointCoordinate;
		}
		int index = (noi / 2) - 1; // EVEN NUMBER OF POINTS
		double lower = strutsArr.get(index).pointCoordinate;
		double upper = strutsArr.get(index + 1).pointCoordinate;
		return (lower + upper) / 2;
	}

	// Descends from the given node along the split directions of p until a leaf is reached
	Node getClosestNode(Node node, PdVector p) {

		Node subNode = null;
		int dim = node.getDimension(); // find dimension

		if (p.getEntry(dim) <= node.getSplitValue() || node.getRightChild().getPointIndices().getSize() == 0) { // find node direction
			subNode = node.getLeftChild();
		} else {
			subNode = node.getRightChild();
		}

		// see if leaf node to end recursion
		if (subNode.isLeaf) {
			return subNode;
		} else {
			return getClosestNode(subNode, p);
		}

	}

	class Node {

		Node parent;
		Node[] children;
		int splitDimension;
		double splitValue;
		PiVector pointIndices;
		int depthLevel;
		boolean isLeaf;

		public Node() {

		}

		public Node(Node parent, PiVector indices) {
			this.parent = parent;
			this.children = new Node[2];
			this.pointIndices = PiVector.copyNew(indices);
			this.isLeaf = false;
		}

		void setSplitValue(double value) {
			this.splitValue = value;
		}

		double getSplitValue() {
			return this.splitValue;
		}

		void setDimension(int value) {
			this.splitDimension = value;
		}

		int getDimension() {
			return this.splitDimension;
		}

		void setDepthLevel(int value) {
			this.depthLevel = value;
		}

		void setLeftChild(Node value) {
			this.children[0] = value;
		}

		Node getLeftChild() {
			return this.children[0];
		}

		void setRightChild(Node value) {
			this.children[1] = value;
		}

		Node getRightChild() {
			return this.children[1];
		}

		PiVector getPointIndices() {
			return this.pointIndices;
		}

		boolean getIsLeaf() {
			return this.isLeaf;
		}

		void setIsLeaf(boolean value) {
			this.isLeaf = value;
		}

		int getDepth() {
			return this.depthLevel;
		}
	}
}
