package jalreTro.util;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuVectorGeom;

/**
 * Every call writes these shared scratch vectors, so calls must not overlap.
 */
public class PuEigen {
	private static PdVector m_e1 = new PdVector(3);
	private static PdVector m_e2 = new PdVector(3);
	private static PdVector m_img_e1 = new PdVector(3);
	private static PdVector m_img_e2 = new PdVector(3);
	private static PdVector m_tmp2 = new PdVector(3);
	
	/**
	 * Calculates the eigenvectors of a 3x3 matrix restricted to the plane
	 * orthogonal to the given normal.
	 * 
	 * The returned array always has four entries: the two eigenvectors and
	 * their opposite orientations. If eigenValues is not null, it receives
	 * the two corresponding eigenvalues.
	 */
	public static PdVector[] calcEigensystem(PdMatrix matrix, PdVector normal,
			PdVector[] eigenVectors, PdVector eigenValues) {
		eigenVectors = PdVector.realloc(eigenVectors, 4, 3);
		if (eigenValues != null)
			eigenValues.setSize(2);
		normal = PdVector.copyNew(normal);
		normal.normalize();
		
		// get the normal orthogonal vectors
		m_e1.setConstant(1.0);
		// Zeroing the normal's largest coordinate keeps m_e1 from being parallel to the normal, so
		// its projection never vanishes. For normal (0, 0, 1), m_e1 becomes (0.707, 0.707, 0).
		m_e1.m_data[normal.indexOfAbsMax()] = 0.0;
		PuVectorGeom.projectOntoPlane(m_e1, normal);
		m_e1.normalize();
		m_e2.cross(normal, m_e1);
		
		// image of the normal plane basis
		m_img_e1.leftMultMatrix(matrix, m_e1);
		m_img_e2.leftMultMatrix(matrix, m_e2);
		PuVectorGeom.projectOntoPlane(m_img_e1, normal);
		PuVectorGeom.projectOntoPlane(m_img_e2, normal);
		
		// entries of the 2x2 matrix in the basis (m_e1, m_e2)
		double
			a = m_e1.dot(m_img_e1),
			b = m_e2.dot(m_img_e1),
			c = m_e1.dot(m_img_e2),
			d = m_e2.dot(m_img_e2),
		
		root = a*a + 4.0*b*c - 2*a*d + d*d;
		
		// root is the discriminant (a - d)² + 4bc. If it is negative, clamping it to zero makes
		// both values the real part (a + d) / 2.
		if (root < 0.0)
			root = 0.0;
		else
			root = Math.sqrt(root);
		
		// 2 * (λ - d, b) is an eigenvector for λ = (a + d - root) / 2. So index
		// 0 goes with the minus root and index 1 with the plus root.
		eigenVectors[0].blend(a - d - root, m_e1, 2 * b, m_e2);
		eigenVectors[1].blend(a - d + root, m_e1, 2 * b, m_e2);
		
		normalizeFrame(eigenVectors[0], eigenVectors[1], m_e1, m_e2, normal);
		
		// Values are ordered by magnitude. With a + d = -4 and root = 2, the values are -3 and -1,
		// and -3 stays first.
		if (Math.abs(a + d - root) < Math.abs(a + d + root)) {
			// swap the vectors such that eigenvalues appear
			// ordered correctly
			PdVector tmp = eigenVectors[0];
			eigenVectors[0] = eigenVectors[1];
			eigenVectors[1] = tmp;
			if (eigenValues != null) {
				eigenValues.m_data[0] = (a + d + root) / 2.0;
				eigenValues.m_data[1] = (a + d - root) / 2.0;
			}
		} else {
			if (eigenValues != null) {
				eigenValues.m_data[0] = (a + d - root) / 2.0;
				eigenValues.m_data[1] = (a + d + root) / 2.0;
			}
		}
		
		// make the frame positively oriented with respect to the normal
		m_tmp2.cross(eigenVectors[0], eigenVectors[1]);
		if (m_tmp2.dot(normal) < 0) {
			eigenVectors[1].multScalar(-1.0);
		}
		
		// compute the opposite orientations for faster access
		eigenVectors[2].multScalar(eigenVectors[0], -1.0);
		eigenVectors[3].multScalar(eigenVectors[1], -1.0);
		
		return eigenVectors;
	}
	
	/**
	 * Squared lengths up to 1e-10 count as degenerate. A replaced vector comes from a cross
	 * product with the normal, which keeps (v1, v2, normal) right-handed.
	 */
	public static void normalizeFrame(PdVector v1, PdVector v2,
			PdVector baseX, PdVector baseY, PdVector normal) {
		// degenerate (almost zero) vectors are replaced using the base
		// or the other vector, all others are normalized
		double
		len1 = v1.sqrLength(),
		len2 = v2.sqrLength();
		if (len1 <= 1e-10 && len2 <= 1e-10) {
			v1.copy(baseX);
			v2.copy(baseY);
		} else {
			if (len1 <= 1e-10) {
				v2.normalize();
				v1.cross(v2, normal);
			} else if (len2 <= 1e-10) {
				v1.normalize();
				v2.cross(normal, v1);
			} else {
				v1.normalize();
				v2.normalize();
			}
		}
	}
}
