package jvx.geom;

import jv.vecmath.PiVector;

/**
 * Pair of two words of symmetry matrices which map the start point onto the same point,
 * i.e. a relation found by PwSymmetry.
 * 
 * @see PwSymmetry
 */
public class EquiPoint {
	/** Word leading to the already known point. */
	public PiVector	word1;
	/** Second word leading to the same point. */
	public PiVector	word2;
}
