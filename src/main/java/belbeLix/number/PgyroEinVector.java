package belbeLix.number;

import jv.vecmath.PdVector;

/**
 * Einstein gyrovectors of the Klein disk.
 */
public class PgyroEinVector {
	/**
	 * Lorentz factor 1/sqrt(1-|v|^2) of a point v of the Klein disk.
	 */
	public static double getGamma(PdVector v) {
		return 1./Math.sqrt(1. - v.sqrLength());
	}
}
