package belbeLix.vecmath;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Isometries of the base triangle M, N, O of a regular map {p,q}: M is the face centre
 * (angle pi/p), N the vertex (angle pi/q), O the edge midpoint (right angle).
 * With A, B, C the reflections in the sides MN, NO, OM the generators are
 * r = C A (rotation about M by 2pi/p), s = A B (rotation about N by 2pi/q) and t = A.
 * A word is read left to right as a matrix product, an upper case letter stands for the
 * inverse of its lower case generator. Euclidean (and planar spherical) matrices act on
 * homogeneous points (x, y, 1), hyperbolic ones on points of the hyperboloid.
 */
public class PuIsometry {
	protected static PdVector[] m_triangle;
	protected static int m_p, m_q;
	protected static boolean m_bSpherical2D;

	/** Spherical maps are unfolded into the plane with Euclidean isometries. */
	public static void isSpherical2D(boolean flag) {
		m_bSpherical2D = flag;
	}
	/** Set the base triangle, vertex 0 = M, 1 = N, 2 = O. */
	public static void setTriangle(PdVector[] vertex) {
		m_triangle = vertex;
	}
	/** Set the Schlaefli symbol {p,q}. */
	public static void setpq(int p, int q) {
		m_p = p;
		m_q = q;
	}
	/** Generators r, s, t of the base triangle set with setTriangle, in the current space. */
	public static PdMatrix[] getIsometries() {
		return getIsometries(m_triangle[0], m_triangle[1], m_triangle[2], PuSpace.SPACE == -1);
	}
	/**
	 * Generators r, s, t of a triangle given as {N, O, M}; genus above 1 is hyperbolic.
	 */
	public static PdMatrix[] getIsometries(int p, int q, PdVector[] tri, int genus) {
		setpq(p, q);
		return getIsometries(tri[2], tri[0], tri[1], genus > 1);
	}
	private static PdMatrix[] getIsometries(PdVector M, PdVector N, PdVector O, boolean bHyp) {
		PdMatrix A = bHyp ? reflectHyperbolic(M, N) : reflectEuclidean(M, N);
		PdMatrix B = bHyp ? reflectHyperbolic(N, O) : reflectEuclidean(N, O);
		PdMatrix C = bHyp ? reflectHyperbolic(O, M) : reflectEuclidean(O, M);
		PdMatrix r = new PdMatrix(3);
		r.mult(C, A);
		PdMatrix s = new PdMatrix(3);
		s.mult(A, B);
		return new PdMatrix[] {r, s, A};
	}
	/**
	 * Reflection of the hyperboloid in the geodesic through p and q:
	 * x - 2 <x,n>/<n,n> n with the Lorentz normal n of the plane spanned by p and q.
	 */
	public static PdMatrix reflectHyperbolic(PdVector p, PdVector q) {
		PdVector n = PdVector.crossNew(p, q);
		n.m_data[1] = -n.m_data[1];
		n.m_data[2] = -n.m_data[2];
		double nn = PuHyperboloid.dot(n, n);
		double[] sign = {1., -1., -1.};
		PdMatrix m = new PdMatrix(3);
		for (int i=0; i<3; i++)
			for (int j=0; j<3; j++)
				m.m_data[i][j] = (i==j ? 1. : 0.) - 2.*n.m_data[i]*sign[j]*n.m_data[j]/nn;
		return m;
	}
	/**
	 * Reflection of the plane in the line through p and q, acting on (x, y, 1).
	 */
	public static PdMatrix reflectEuclidean(PdVector p, PdVector q) {
		double dx = q.m_data[0]-p.m_data[0], dy = q.m_data[1]-p.m_data[1];
		double len = Math.sqrt(dx*dx + dy*dy);
		dx /= len; dy /= len;
		double[][] r = {{2.*dx*dx-1., 2.*dx*dy}, {2.*dx*dy, 2.*dy*dy-1.}};
		PdMatrix m = new PdMatrix(3);
		for (int i=0; i<2; i++) {
			m.m_data[i][0] = r[i][0];
			m.m_data[i][1] = r[i][1];
			m.m_data[i][2] = p.m_data[i] - r[i][0]*p.m_data[0] - r[i][1]*p.m_data[1];
		}
		m.m_data[2][2] = 1.;
		return m;
	}
	/**
	 * Inverse of a word in the generators gen: the letters reversed, each with swapped case.
	 */
	public static String getInverseStringElt(String word, String gen) {
		StringBuffer inv = new StringBuffer(word.length());
		for (int i=word.length()-1; i>=0; i--) {
			char c = word.charAt(i);
			inv.append(Character.isUpperCase(c) ? Character.toLowerCase(c) : Character.toUpperCase(c));
		}
		return inv.toString();
	}
	/**
	 * Matrix of a word: the product of the matrices of its letters from left to right,
	 * letter gen.charAt(i) standing for isom[i] and its upper case for the inverse.
	 */
	public static PdMatrix getTrans(String word, PdMatrix[] isom, String gen) {
		PdMatrix m = new PdMatrix(3);
		m.setIdentity();
		for (int i=0; i<word.length(); i++) {
			char c = word.charAt(i);
			int ind = gen.indexOf(Character.toLowerCase(c));
			if (ind < 0)
				continue;
			PdMatrix g = isom[ind];
			if (Character.isUpperCase(c)) {
				g = PdMatrix.copyNew(g);
				g.invert();
			}
			PdMatrix tmp = PdMatrix.copyNew(m);
			m.mult(tmp, g);
		}
		return m;
	}
	/**
	 * Linear map of the plane taking x to w and y to z, fixing the third axis.
	 */
	public static PdMatrix mapXtoY(PdVector x, PdVector y, PdVector w, PdVector z) {
		PdMatrix X = new PdMatrix(3);
		PdMatrix Y = new PdMatrix(3);
		X.setIdentity();
		Y.setIdentity();
		for (int i=0; i<2; i++) {
			X.m_data[i][0] = x.m_data[i];
			X.m_data[i][1] = y.m_data[i];
			Y.m_data[i][0] = w.m_data[i];
			Y.m_data[i][1] = z.m_data[i];
		}
		X.invert();
		PdMatrix m = new PdMatrix(3);
		m.mult(Y, X);
		return m;
	}
}
