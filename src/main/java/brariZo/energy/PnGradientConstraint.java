/*
 * Maps a gradient, given the coordinates, to a returned constrained gradient.
 */
package brariZo.energy;

import jv.vecmath.PdVector;

public interface PnGradientConstraint {
	
	public PdVector constrainGradient(PdVector coord, PdVector gradient);

}
