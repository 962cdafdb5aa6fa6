package jvx.geom;

import jv.vecmath.PdVector;

/**
 * Node of the point tree built by PwSymmetry: a point reached from the start point
 * by applying a word of symmetry matrices.
 * 
 * @see PwSymmetry
 */
public class WordPoint {
	/** Point of this node in homogeneous coordinates. */
	public PdVector	p;
	/** Index of the parent node in the tree list, -1 at the root. */
	public int			parent;
	/** Index of the matrix which maps the parent's point onto this point, -1 at the root. */
	public int			letter;
	/** Depth of this node in the tree, 0 at the root. */
	public int			level;
}
