package jvx.numeric;

import jv.function.PuFunction;

/**
 * Find a point on a line segment where a function takes a given value. The first component
 * of the function is searched with regula falsi in its Illinois variant, which keeps the root
 * bracketed and converges superlinearly.
 *
 * @see jv.function.PuFunction
 */
public class PnRootFinder {
	/** Maximal number of iterations. */
	public static final int MAX_ITER = 100;
	/** Accuracy of the root, relative to the length of the segment. */
	public static final double EPS = 1.e-12;

	/**
	 * Find a point x on the segment [a,b] with f(x)=0 for the first component of f.
	 * @see #findValue(PuFunction, double[], double[], double)
	 */
	public static double[] findZero(PuFunction f, double[] a, double[] b) {
		return findValue(f, a, b, 0.);
	}

	/**
	 * Find a point x on the segment [a,b] with f(x)=level for the first component of f.
	 * If f-level has the same sign at both ends, the end nearer to the level is returned.
	 * @param	f		function with as many variables as the points have coordinates.
	 * @param	a		start point of segment.
	 * @param	b		end point of segment.
	 * @param	level	value to be found.
	 * @return	new array with the coordinates of the point.
	 */
	public static double[] findValue(PuFunction f, double[] a, double[] b, double level) {
		double[] x = new double[a.length];
		double fa = eval(f, a, b, 0., level, x);
		double fb = eval(f, a, b, 1., level, x);
		if (fa == 0.)
			return point(a, b, 0., x);
		if (fb == 0. || fa*fb > 0.)
			return point(a, b, Math.abs(fa) < Math.abs(fb) ? 0. : 1., x);
		double ta = 0., tb = 1., t = 0.;
		int side = 0;
		for (int iter=0; iter<MAX_ITER && tb-ta > EPS; iter++) {
			t = (ta*fb-tb*fa)/(fb-fa);
			double ft = eval(f, a, b, t, level, x);
			if (ft == 0.)
				break;
			if (ft*fb > 0.) {
				tb = t;
				fb = ft;
				// Halve the value at the retained end if it was retained twice in a row.
				if (side == -1)
					fa *= 0.5;
				side = -1;
			} else {
				ta = t;
				fa = ft;
				if (side == 1)
					fb *= 0.5;
				side = 1;
			}
		}
		return point(a, b, t, x);
	}

	/** Compute x = a+t*(b-a). */
	private static double[] point(double[] a, double[] b, double t, double[] x) {
		for (int i=0; i<a.length; i++)
			x[i] = a[i]+t*(b[i]-a[i]);
		return x;
	}

	/** Evaluate f-level at a+t*(b-a), using x as storage. */
	private static double eval(PuFunction f, double[] a, double[] b, double t, double level, double[] x) {
		return f.eval(0, point(a, b, t, x))-level;
	}
}
