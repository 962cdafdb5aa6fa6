package belbeLix.vecmath;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Static methods for points of the hyperboloid model x0^2 - x1^2 - x2^2 = 1, x0 > 0,
 * with time axis x0. The disk models lie in the plane x0 = 0, so a disk point is
 * (0, y, z) and the unit circle is (0, cos t, sin t).
 */
public class PuHyperboloid {

	/**
	 * Lorentz product p0 q0 - p1 q1 - p2 q2.
	 */
	public static double dot(PdVector p, PdVector q) {
		return p.m_data[0]*q.m_data[0] - p.m_data[1]*q.m_data[1] - p.m_data[2]*q.m_data[2];
	}

	/**
	 * Hyperbolic distance of two points of the hyperboloid.
	 */
	public static double dist(PdVector p, PdVector q) {
		return acosh(dot(p, q));
	}

	private static double acosh(double x) {
		if (x <= 1.)
			return 0.;
		return Math.log(x + Math.sqrt(x*x - 1.));
	}

	/**
	 * Map hyperboloid points in place to the Poincare disk (0, x1/(1+x0), x2/(1+x0)).
	 */
	public static void hyperboloidToPoincare(PdVector[] v) {
		if (v == null)
			return;
		for (int i=0; i<v.length; i++) {
			double d = 1. + v[i].m_data[0];
			v[i].m_data[1] /= d;
			v[i].m_data[2] /= d;
			v[i].m_data[0] = 0.;
		}
	}

	/**
	 * Map hyperboloid points in place to the Klein disk (0, x1/x0, x2/x0).
	 */
	public static void hyperboloidToKlein(PdVector[] v) {
		if (v == null)
			return;
		for (int i=0; i<v.length; i++) {
			v[i].m_data[1] /= v[i].m_data[0];
			v[i].m_data[2] /= v[i].m_data[0];
			v[i].m_data[0] = 0.;
		}
	}

	/**
	 * Map points of the Klein disk (0, k1, k2) in place back to the hyperboloid.
	 */
	public static void kleinToHyperboloid(PdVector[] v) {
		if (v == null)
			return;
		for (int i=0; i<v.length; i++) {
			double k1 = v[i].m_data[1];
			double k2 = v[i].m_data[2];
			double x0 = 1./Math.sqrt(1. - k1*k1 - k2*k2);
			v[i].m_data[0] = x0;
			v[i].m_data[1] = k1*x0;
			v[i].m_data[2] = k2*x0;
		}
	}

	/**
	 * Map hyperboloid points in place to the upper unit hemisphere over the disk,
	 * (1/x0, x1/x0, x2/x0): the vertical lift of the Klein disk.
	 */
	public static void hyperboloidToUpperHemisphere(PdVector[] v) {
		if (v == null)
			return;
		for (int i=0; i<v.length; i++) {
			double x0 = v[i].m_data[0];
			v[i].m_data[0] = 1./x0;
			v[i].m_data[1] /= x0;
			v[i].m_data[2] /= x0;
		}
	}

	/**
	 * Hyperbolic midpoint of two hyperboloid points: (p+q) normalized to the hyperboloid.
	 */
	public static PdVector getMidPoint(PdVector p, PdVector q) {
		PdVector m = PdVector.addNew(p, q);
		m.multScalar(1./Math.sqrt(dot(m, m)));
		return m;
	}

	/**
	 * Geodesic from p to q on the hyperboloid sampled at n points, p and q included.
	 */
	public static PdVector[] makeEdge(PdVector p, PdVector q, int n) {
		PdVector[] edge = new PdVector[n];
		double d = dist(p, q);
		for (int i=0; i<n; i++) {
			double s = (n == 1) ? 0. : (double)i/(n-1);
			if (d < 1.e-12)
				edge[i] = PdVector.blendNew(1.-s, p, s, q);
			else
				edge[i] = PdVector.blendNew(Math.sinh((1.-s)*d)/Math.sinh(d), p, Math.sinh(s*d)/Math.sinh(d), q);
		}
		return edge;
	}

	/**
	 * Isometry of the hyperboloid taking the geodesic segment from p to q to its normal
	 * position on the curve (cosh t, sinh t, 0): the midpoint goes to (1,0,0), p to
	 * (cosh(d/2), -sinh(d/2), 0) and q to (cosh(d/2), sinh(d/2), 0), d the distance of p and q.
	 * The boost taking the midpoint m to e0 is followed by a rotation about the x0 axis.
	 */
	public static PdMatrix mapToCoshCurve(PdVector p, PdVector q) {
		PdVector m = getMidPoint(p, q);
		double[] sign = {1., -1., -1.};
		double[] me = {m.m_data[0]+1., m.m_data[1], m.m_data[2]};
		PdMatrix T = new PdMatrix(3);
		for (int i=0; i<3; i++)
			for (int j=0; j<3; j++)
				T.m_data[i][j] = (i==j ? 1. : 0.) - me[i]*sign[j]*me[j]/(1.+m.m_data[0])
					+ (i==0 ? 2.*sign[j]*m.m_data[j] : 0.);
		PdVector tq = new PdVector(3);
		T.leftMultMatrix(tq, q);
		double a = Math.atan2(tq.m_data[2], tq.m_data[1]);
		PdMatrix R = new PdMatrix(3);
		R.setIdentity();
		R.m_data[1][1] = Math.cos(a);
		R.m_data[1][2] = Math.sin(a);
		R.m_data[2][1] = -Math.sin(a);
		R.m_data[2][2] = Math.cos(a);
		R.rightMult(T);
		return R;
	}
}
