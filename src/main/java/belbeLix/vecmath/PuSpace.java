package belbeLix.vecmath;

/**
 * Space form of the current regular map: the genus of the surface decides whether
 * its universal cover is the sphere, the Euclidean plane or the hyperbolic plane.
 */
public class PuSpace {
	/** Curvature sign of the current space: 1 spherical, 0 Euclidean, -1 hyperbolic. */
	public static int SPACE = 1;

	/**
	 * Set the space from the genus of the surface: genus 0 is spherical,
	 * genus 1 Euclidean and every higher genus hyperbolic.
	 */
	public static void setSpace(int genus) {
		if (genus == 0)
			SPACE = 1;
		else if (genus == 1)
			SPACE = 0;
		else
			SPACE = -1;
	}
}
