package belbeLix.vecmath;

import jv.vecmath.PdVector;

/**
 * Static methods that switch between the disk models of the hyperbolic plane and
 * measure in them. Disk points are (0, y, z) as in {@link PuHyperboloid}.
 */
public class PuHyperbolic {

	/**
	 * Map points of the Poincare disk in place to the Klein disk, k = 2p/(1+|p|^2).
	 */
	public static void projectToKlein(PdVector[] v) {
		for (int i=0; i<v.length; i++) {
			double f = 2./(1. + v[i].m_data[1]*v[i].m_data[1] + v[i].m_data[2]*v[i].m_data[2]);
			v[i].m_data[1] *= f;
			v[i].m_data[2] *= f;
		}
	}

	/**
	 * Map points of the Klein disk in place to the Poincare disk, p = k/(1+sqrt(1-|k|^2)).
	 */
	public static void projectfromKleintoPoincare(PdVector[] v) {
		for (int i=0; i<v.length; i++) {
			double kk = v[i].m_data[1]*v[i].m_data[1] + v[i].m_data[2]*v[i].m_data[2];
			double f = 1./(1. + Math.sqrt(Math.max(0., 1. - kk)));
			v[i].m_data[1] *= f;
			v[i].m_data[2] *= f;
		}
	}

	/**
	 * Map a hyperboloid point in place to the Poincare disk.
	 */
	public static void projectToPoincareDisk(PdVector v) {
		PuHyperboloid.hyperboloidToPoincare(new PdVector[] {v});
	}

	/**
	 * Map hyperboloid points in place to the Poincare disk.
	 */
	public static void projectToPoincareDisk(PdVector[] v) {
		PuHyperboloid.hyperboloidToPoincare(v);
	}

	/**
	 * Hyperbolic distance of two points of the Poincare disk.
	 */
	public static double distPoincare(PdVector u, PdVector v) {
		double uu = u.m_data[1]*u.m_data[1] + u.m_data[2]*u.m_data[2];
		double vv = v.m_data[1]*v.m_data[1] + v.m_data[2]*v.m_data[2];
		double dy = u.m_data[1]-v.m_data[1], dz = u.m_data[2]-v.m_data[2];
		double x = 1. + 2.*(dy*dy + dz*dz)/((1.-uu)*(1.-vv));
		return x <= 1. ? 0. : Math.log(x + Math.sqrt(x*x - 1.));
	}

	/**
	 * Area of the geodesic triangle a, b, c of the Poincare disk: pi minus its angle sum,
	 * the angles from the hyperbolic law of cosines. A degenerate triangle has area 0.
	 */
	public static double computeAreaHyperbolic(PdVector a, PdVector b, PdVector c) {
		double la = distPoincare(b, c), lb = distPoincare(c, a), lc = distPoincare(a, b);
		if (la < 1.e-12 || lb < 1.e-12 || lc < 1.e-12)
			return 0.;
		double angA = angle(la, lb, lc);
		double angB = angle(lb, lc, la);
		double angC = angle(lc, la, lb);
		return Math.max(0., Math.PI - angA - angB - angC);
	}

	/** Angle opposite to side a in a triangle with sides a, b, c. */
	private static double angle(double a, double b, double c) {
		double cos = (Math.cosh(b)*Math.cosh(c) - Math.cosh(a))/(Math.sinh(b)*Math.sinh(c));
		return Math.acos(Math.max(-1., Math.min(1., cos)));
	}
}
