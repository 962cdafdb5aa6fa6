package melriRel;

import java.util.Vector;

import jv.vecmath.PiVector;

/**
 * Directions and symmetries of the icosahedral Zome system. The tables are static and computed
 * once; an instance holds no state.
 * <p>
 * Colors: 0 red (12 directions of the 5-fold axes), 1 yellow (20 directions of the 3-fold axes),
 * 2 blue (30 directions of the 2-fold axes), 3 green (60 directions b+b' of two orthogonal blue
 * vectors) and 4 half-green (the green directions at half length). Direction i+n/2 is opposite
 * to direction i of a color with n directions.
 * <p>
 * Integer vectors hold three coordinates, each as a pair (a,b) meaning (a + b*sqrt(5))/4, in
 * m_data[2k] and m_data[2k+1]. Unit vectors are blue (2,0,0), yellow (1,1,1), red (0,phi,1) and
 * green (2,2,0).
 * <p>
 * Symmetries: indices 0 to 59 are the rotations of the icosahedral group, 0 being the identity;
 * indices 60 to 119 are the rotations composed with the point reflection, element 60+k being
 * minus the rotation (k+41) mod 60, so that the point reflection has index 79.
 */
public class PnZomeSymmetry {

	/** Golden ratio phi as pair (a,b) = (a + b*sqrt(5))/2 for use with scale(). */
	public static final PiVector PHI = new PiVector(1, 1);
	/** Inverse golden ratio 1/phi as pair for use with scale(). */
	public static final PiVector INV_PHI = new PiVector(-1, 1);
	/** Index of the point reflection among the symmetries. */
	public static final int POINT_REFLECTION = 79;
	/** Number of directions per color. */
	public static final int[] m_numColDirs = { 12, 20, 30, 60, 60 };
	/** Integer directions, m_intDir[color][direction]. */
	public static final PiVector[][] m_intDir = new PiVector[5][];
	/** Action of the symmetries on directions, m_symmetry[color][symmetry].m_data[direction]. */
	public static final PiVector[][] m_symmetry = new PiVector[5][120];
	/** Rotations other than the identity keeping a direction fixed, by increasing angle. */
	public static final int[][][] fixEdgeRotationIndex = new int[5][][];
	/** Symmetries other than the identity keeping a direction fixed. */
	public static final int[][][] fixEdgeSymmetryIndex = new int[5][][];
	/** Reflection in the plane orthogonal to a blue direction. */
	public static final int[][] blueReflectIndex = new int[30][];

	/** Directions of a color orthogonal to a direction of a color, e.g. redOrthogonalToBlue[blueDir]. */
	public static final int[][] redOrthogonalToRed, redOrthogonalToYellow, redOrthogonalToBlue, redOrthogonalToGreen;
	public static final int[][] yellowOrthogonalToRed, yellowOrthogonalToYellow, yellowOrthogonalToBlue, yellowOrthogonalToGreen;
	public static final int[][] blueOrthogonalToRed, blueOrthogonalToYellow, blueOrthogonalToBlue, blueOrthogonalToGreen;
	public static final int[][] greenOrthogonalToRed, greenOrthogonalToYellow, greenOrthogonalToBlue, greenOrthogonalToGreen;

	/** Directions as real vectors, m_dir[color][direction]. */
	private static final double[][][] m_dir = new double[5][][];
	/** The 120 symmetries as 3x3 matrices. */
	private static final double[][][] m_matrix = new double[120][][];

	private static final double EPS = 1.e-6;

	/**
	 * Order of the red, yellow and blue directions: the order of the pentagonal, triangular and
	 * square holes of the Zome ball which PwZomeGeom builds, so that its face tables fit the
	 * direction indices. The green order puts each green direction at the row of the pentagonal
	 * hole it leans out of, tilted toward the third rim vertex of that row.
	 */
	private static final int[] RED_ORDER = { 7, 0, 4, 5, 3, 8, 1, 6, 10, 11, 9, 2 };
	private static final int[] YELLOW_ORDER = { 11, 2, 13, 0, 5, 14, 18, 19, 17, 6, 1, 12, 3, 10, 15, 4, 8, 9, 7, 16 };
	private static final int[] BLUE_ORDER = { 2, 16, 15, 19, 26, 24, 5, 14, 23, 3, 27, 25, 21, 13, 22, 17, 1, 0, 4, 11, 9, 20, 29, 8, 18, 12, 10, 6, 28, 7 };
	private static final int[] GREEN_ORDER = { 27, 1, 26, 2, 19, 3, 41, 35, 12, 6, 21, 52, 23, 8, 29, 7, 28, 39, 34, 55, 20, 14, 18, 43, 30, 15, 24, 16, 10, 47, 57, 31, 56, 32, 49, 33, 11, 5, 42, 36, 51, 22, 53, 38, 59, 37, 58, 9, 4, 25, 50, 44, 48, 13, 0, 45, 54, 46, 40, 17 };

	static {
		// Coordinates: 0, 1, 2, phi, 1/phi as pairs (a,b) of (a + b*sqrt(5))/4.
		int[] one = { 4, 0 }, two = { 8, 0 }, phi = { 2, 2 }, invPhi = { -2, 2 }, zero = { 0, 0 };
		m_intDir[0] = reorder(directions(new int[][][] { { zero, phi, one } }, 12), RED_ORDER);
		m_intDir[1] = reorder(directions(new int[][][] { { one, one, one }, { zero, invPhi, phi } }, 20), YELLOW_ORDER);
		m_intDir[2] = reorder(directions(new int[][][] { { two, zero, zero }, { one, phi, invPhi } }, 30), BLUE_ORDER);
		// Green: sums of two orthogonal blue vectors.
		Vector green = new Vector();
		for (int i = 0; i < 30; i++)
			for (int j = 0; j < 30; j++)
				if (isZero(dot(m_intDir[2][i], m_intDir[2][j]))) {
					PiVector g = new PiVector(6);
					g.add(m_intDir[2][i], m_intDir[2][j]);
					if (isPositive(g) && indexOf(green, g) == -1)
						green.add(g);
				}
		m_intDir[3] = new PiVector[60];
		m_intDir[4] = new PiVector[60];
		for (int i = 0; i < 30; i++) {
			m_intDir[3][i] = (PiVector)green.get(i);
			m_intDir[3][i + 30] = PiVector.copyNew(m_intDir[3][i]);
			m_intDir[3][i + 30].multScalar(-1);
		}
		m_intDir[3] = reorder(m_intDir[3], GREEN_ORDER);
		for (int i = 0; i < 60; i++) {
			m_intDir[4][i] = PiVector.copyNew(m_intDir[3][i]);
			for (int k = 0; k < 6; k++)
				m_intDir[4][i].m_data[k] /= 2;
		}
		for (int c = 0; c < 5; c++) {
			m_dir[c] = new double[m_numColDirs[c]][];
			for (int d = 0; d < m_numColDirs[c]; d++)
				m_dir[c][d] = toReal(m_intDir[c][d]);
		}
		computeGroup();
		for (int c = 0; c < 5; c++) {
			for (int p = 0; p < 120; p++) {
				m_symmetry[c][p] = new PiVector(m_numColDirs[c]);
				for (int d = 0; d < m_numColDirs[c]; d++)
					m_symmetry[c][p].m_data[d] = findDirection(c, apply(m_matrix[p], m_dir[c][d]));
			}
			fixEdgeRotationIndex[c] = new int[m_numColDirs[c]][];
			fixEdgeSymmetryIndex[c] = new int[m_numColDirs[c]][];
			for (int d = 0; d < m_numColDirs[c]; d++) {
				fixEdgeRotationIndex[c][d] = fixingRotations(c, d);
				int num = 0;
				int[] sym = new int[119];
				for (int p = 1; p < 120; p++)
					if (m_symmetry[c][p].m_data[d] == d)
						sym[num++] = p;
				fixEdgeSymmetryIndex[c][d] = new int[num];
				System.arraycopy(sym, 0, fixEdgeSymmetryIndex[c][d], 0, num);
			}
		}
		for (int d = 0; d < 30; d++) {
			double[] v = m_dir[2][d];
			double sqrLen = v[0] * v[0] + v[1] * v[1] + v[2] * v[2];
			double[][] refl = new double[3][3];
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 3; j++)
					refl[i][j] = (i == j ? 1. : 0.) - 2. * v[i] * v[j] / sqrLen;
			blueReflectIndex[d] = new int[] { findMatrix(refl) };
		}
		redOrthogonalToRed = orthogonal(0, 0);
		redOrthogonalToYellow = orthogonal(0, 1);
		redOrthogonalToBlue = orthogonal(0, 2);
		redOrthogonalToGreen = orthogonal(0, 3);
		yellowOrthogonalToRed = orthogonal(1, 0);
		yellowOrthogonalToYellow = orthogonal(1, 1);
		yellowOrthogonalToBlue = orthogonal(1, 2);
		yellowOrthogonalToGreen = orthogonal(1, 3);
		blueOrthogonalToRed = orthogonal(2, 0);
		blueOrthogonalToYellow = orthogonal(2, 1);
		blueOrthogonalToBlue = orthogonal(2, 2);
		blueOrthogonalToGreen = orthogonal(2, 3);
		greenOrthogonalToRed = orthogonal(3, 0);
		greenOrthogonalToYellow = orthogonal(3, 1);
		greenOrthogonalToBlue = orthogonal(3, 2);
		greenOrthogonalToGreen = orthogonal(3, 3);
	}

	/**
	 * Build the directions of a color from coordinate patterns: all cyclic permutations and
	 * sign changes of each pattern, positive ones first, then their negatives.
	 */
	private static PiVector[] directions(int[][][] patterns, int num) {
		Vector pos = new Vector();
		for (int p = 0; p < patterns.length; p++)
			for (int cyc = 0; cyc < 3; cyc++)
				for (int s = 0; s < 8; s++) {
					PiVector v = new PiVector(6);
					for (int k = 0; k < 3; k++) {
						int[] coord = patterns[p][(k + cyc) % 3];
						int sign = ((s >> k) & 1) == 0 ? 1 : -1;
						v.m_data[2 * k] = sign * coord[0];
						v.m_data[2 * k + 1] = sign * coord[1];
					}
					if (isPositive(v) && indexOf(pos, v) == -1)
						pos.add(v);
				}
		PiVector[] dir = new PiVector[num];
		for (int i = 0; i < num / 2; i++) {
			dir[i] = (PiVector)pos.get(i);
			dir[i + num / 2] = PiVector.copyNew(dir[i]);
			dir[i + num / 2].multScalar(-1);
		}
		return dir;
	}

	/** Reorder directions, direction i of the result is direction order[i] of the argument. */
	private static PiVector[] reorder(PiVector[] dir, int[] order) {
		PiVector[] res = new PiVector[dir.length];
		for (int i = 0; i < dir.length; i++)
			res[i] = dir[order[i]];
		return res;
	}

	/** Whether the first non-zero coordinate of an integer vector is positive. */
	private static boolean isPositive(PiVector v) {
		for (int k = 0; k < 3; k++) {
			int s = sign(v.m_data[2 * k], v.m_data[2 * k + 1]);
			if (s != 0)
				return s > 0;
		}
		return false;
	}

	private static int indexOf(Vector list, PiVector v) {
		for (int i = 0; i < list.size(); i++)
			if (java.util.Arrays.equals(((PiVector)list.get(i)).m_data, v.m_data))
				return i;
		return -1;
	}

	/**
	 * Sign of a + b*sqrt(5).
	 */
	public static int sign(long a, long b) {
		if (a >= 0 && b >= 0)
			return (a == 0 && b == 0) ? 0 : 1;
		if (a <= 0 && b <= 0)
			return -1;
		// Opposite signs: compare a^2 with 5 b^2.
		long diff = a * a - 5 * b * b;
		if (diff == 0)
			return 0;
		return (diff > 0) == (a > 0) ? 1 : -1;
	}

	/** Scalar product of two integer vectors as pair {a, b} of a + b*sqrt(5), times 16. */
	private static long[] dot(PiVector u, PiVector v) {
		long a = 0, b = 0;
		for (int k = 0; k < 3; k++) {
			a += (long)u.m_data[2 * k] * v.m_data[2 * k] + 5L * u.m_data[2 * k + 1] * v.m_data[2 * k + 1];
			b += (long)u.m_data[2 * k] * v.m_data[2 * k + 1] + (long)u.m_data[2 * k + 1] * v.m_data[2 * k];
		}
		return new long[] { a, b };
	}

	private static boolean isZero(long[] x) {
		return x[0] == 0 && x[1] == 0;
	}

	/** Real coordinates of an integer vector. */
	public static double[] toReal(PiVector v) {
		double s5 = Math.sqrt(5.);
		return new double[] { (v.m_data[0] + v.m_data[1] * s5) / 4., (v.m_data[2] + v.m_data[3] * s5) / 4.,
									 (v.m_data[4] + v.m_data[5] * s5) / 4. };
	}

	/** Generate the 60 rotations by closure, the identity first, and the improper elements. */
	private static void computeGroup() {
		double phi = (1. + Math.sqrt(5.)) / 2.;
		double[] axis = { 0., phi / Math.sqrt(1. + phi * phi), 1. / Math.sqrt(1. + phi * phi) };
		double c = Math.cos(2. * Math.PI / 5.), s = Math.sin(2. * Math.PI / 5.);
		double[][] rot5 = new double[3][3];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++) {
				rot5[i][j] = (i == j ? c : 0.) + (1. - c) * axis[i] * axis[j];
				int k = 3 - i - j;
				if (i != j)
					rot5[i][j] += s * axis[k] * (((j - i + 3) % 3 == 1) ? -1. : 1.);
			}
		double[][] cyc = { { 0., 0., 1. }, { 1., 0., 0. }, { 0., 1., 0. } };
		double[][][] gen = { cyc, rot5 };
		Vector group = new Vector();
		group.add(new double[][] { { 1., 0., 0. }, { 0., 1., 0. }, { 0., 0., 1. } });
		for (int n = 0; n < group.size(); n++)
			for (int g = 0; g < gen.length; g++) {
				double[][] m = multiply(gen[g], (double[][])group.get(n));
				boolean found = false;
				for (int i = 0; i < group.size() && !found; i++)
					found = equal(m, (double[][])group.get(i));
				if (!found)
					group.add(m);
			}
		for (int i = 0; i < 60; i++) {
			m_matrix[i] = (double[][])group.get(i);
			double[][] neg = new double[3][3];
			double[][] r = (double[][])group.get((i + 41) % 60);
			for (int j = 0; j < 3; j++)
				for (int k = 0; k < 3; k++)
					neg[j][k] = -r[j][k];
			m_matrix[60 + i] = neg;
		}
	}

	private static double[][] multiply(double[][] a, double[][] b) {
		double[][] m = new double[3][3];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				for (int k = 0; k < 3; k++)
					m[i][j] += a[i][k] * b[k][j];
		return m;
	}

	private static boolean equal(double[][] a, double[][] b) {
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				if (Math.abs(a[i][j] - b[i][j]) > EPS)
					return false;
		return true;
	}

	private static double[] apply(double[][] m, double[] v) {
		return new double[] { m[0][0] * v[0] + m[0][1] * v[1] + m[0][2] * v[2],
									 m[1][0] * v[0] + m[1][1] * v[1] + m[1][2] * v[2],
									 m[2][0] * v[0] + m[2][1] * v[1] + m[2][2] * v[2] };
	}

	private static int findDirection(int color, double[] v) {
		for (int d = 0; d < m_numColDirs[color]; d++) {
			double[] w = m_dir[color][d];
			if (Math.abs(v[0] - w[0]) + Math.abs(v[1] - w[1]) + Math.abs(v[2] - w[2]) < EPS)
				return d;
		}
		throw new IllegalStateException("direction not in color " + color);
	}

	private static int findMatrix(double[][] m) {
		for (int p = 0; p < 120; p++)
			if (equal(m, m_matrix[p]))
				return p;
		throw new IllegalStateException("matrix not in group");
	}

	/** Rotations other than the identity fixing a direction, by increasing angle about it. */
	private static int[] fixingRotations(int color, int dir) {
		double[] v = m_dir[color][dir];
		// A vector orthogonal to v.
		double[] u = Math.abs(v[0]) < 0.5 * Math.abs(v[1]) + 0.5 * Math.abs(v[2])
			? new double[] { 0., v[2], -v[1] } : new double[] { v[1], -v[0], 0. };
		int num = 0;
		int[] rot = new int[59];
		double[] angle = new double[59];
		for (int p = 1; p < 60; p++) {
			if (m_symmetry[color][p].m_data[dir] != dir)
				continue;
			double[] w = apply(m_matrix[p], u);
			double cross = (u[1] * w[2] - u[2] * w[1]) * v[0] + (u[2] * w[0] - u[0] * w[2]) * v[1]
				+ (u[0] * w[1] - u[1] * w[0]) * v[2];
			double cos = u[0] * w[0] + u[1] * w[1] + u[2] * w[2];
			double a = Math.atan2(cross, cos);
			if (a < 0.)
				a += 2. * Math.PI;
			int i = num++;
			while (i > 0 && angle[i - 1] > a) {
				angle[i] = angle[i - 1];
				rot[i] = rot[i - 1];
				i--;
			}
			angle[i] = a;
			rot[i] = p;
		}
		int[] res = new int[num];
		System.arraycopy(rot, 0, res, 0, num);
		return res;
	}

	/** For each direction of color c1 the directions of color c0 orthogonal to it. */
	private static int[][] orthogonal(int c0, int c1) {
		int[][] res = new int[m_numColDirs[c1]][];
		for (int d1 = 0; d1 < m_numColDirs[c1]; d1++) {
			int num = 0;
			int[] list = new int[m_numColDirs[c0]];
			for (int d0 = 0; d0 < m_numColDirs[c0]; d0++)
				if (isZero(dot(m_intDir[c0][d0], m_intDir[c1][d1])))
					list[num++] = d0;
			res[d1] = new int[num];
			System.arraycopy(list, 0, res[d1], 0, num);
		}
		return res;
	}

	/**
	 * Multiply a number by another in place, both pairs (a,b) meaning (a + b*sqrt(5))/2.
	 * @param x number to scale, e.g. a squared length.
	 * @param factor e.g. PHI or INV_PHI.
	 */
	public static void scale(PiVector x, PiVector factor) {
		int a = x.m_data[0], b = x.m_data[1];
		x.m_data[0] = (a * factor.m_data[0] + 5 * b * factor.m_data[1]) / 2;
		x.m_data[1] = (a * factor.m_data[1] + b * factor.m_data[0]) / 2;
	}

	/** Multiply an integer vector by phi in place. */
	public static void multByPhi(PiVector v) {
		for (int k = 0; k < 3; k++)
			scale(v, 2 * k, PHI);
	}

	/** Divide an integer vector by phi in place. */
	public static void divByPhi(PiVector v) {
		for (int k = 0; k < 3; k++)
			scale(v, 2 * k, INV_PHI);
	}

	private static void scale(PiVector v, int offset, PiVector factor) {
		int a = v.m_data[offset], b = v.m_data[offset + 1];
		v.m_data[offset] = (a * factor.m_data[0] + 5 * b * factor.m_data[1]) / 2;
		v.m_data[offset + 1] = (a * factor.m_data[1] + b * factor.m_data[0]) / 2;
	}
}
