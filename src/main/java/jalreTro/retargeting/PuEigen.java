package jalreTro.retargeting;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuVectorGeom;

/**
 * Helper class for computing eigensystems of matrices restricted to a tangent plane.
 */
public class PuEigen {
	//Some temporary vectors to avoid creating them over and over again when calling routines
	private static PdVector m_e1 = new PdVector(3);
	private static PdVector m_e2 = new PdVector(3);
	private static PdVector m_img_e1 = new PdVector(3);
	private static PdVector m_img_e2 = new PdVector(3);
	private static PdVector m_tmp2 = new PdVector(3);

	/** Given a 3x3 matrix A and a normal, compute the two eigenvectors of A restricted to the plane orthogonal to the normal.
	 * v[0] and v[1] hold the two normalized eigenvectors, oriented such that their cross product points along the normal.
	 * v[2] and v[3] hold their negations.
	 * If eval is not null, it receives the two corresponding eigenvalues.
	 */
	public static PdVector[] calcEigensystem(PdMatrix A, PdVector normal, PdVector[] v, PdVector eval){
		// Not reentrant, because this writes the shared static scratch vectors, so calls must not
		// overlap across threads. Use the returned array, since v is reassigned here.
		v = PdVector.realloc(v, 2*2, 3);
		if(eval != null) eval.setSize(2);

		// The copy keeps the caller's normal from being normalized in place.
		PdVector n = PdVector.copyNew(normal);
		n.normalize();

		//1) Find a vector different from the normal
		m_e1.setConstant(1);
		// The largest component of a normalized n is never 0, so e1 is never parallel to n and its
		// projection stays nonzero. Example: n=(0,0,1) gives e1=(1,1,0).
		m_e1.m_data[n.indexOfAbsMax()] = 0;

		//2) Project it onto the hyperplane
		PuVectorGeom.projectOntoPlane(m_e1, n);
		//3) Normalize
		m_e1.normalize();
		//4) Get the vector orthogonal to it in the hyperplane
		m_e2.cross(n, m_e1);

		//5) Compute the product of matrix with e1 and e2
		m_img_e1.leftMultMatrix(A, m_e1);
		m_img_e2.leftMultMatrix(A, m_e2);

		//6) Project them onto the plane orthogonal to the normal
		PuVectorGeom.projectOntoPlane(m_img_e1, n);
		PuVectorGeom.projectOntoPlane(m_img_e2, n);

		//Compute matrix coefficients
		double a11 = m_e1.dot(m_img_e1);
		double a21 = m_e2.dot(m_img_e1);
		double a12 = m_e1.dot(m_img_e2);
		double a22 = m_e2.dot(m_img_e2);

		//Eigenvectors of the 2x2 matrix via the characteristic polynomial; negative discriminants are clamped to 0
		double discriminant = a11*a11 + 4*a21*a12 - 2*a11*a22 + a22*a22;
		// A negative discriminant means complex eigenvalues. Clamping makes both eigenvalues
		// (a11+a22)/2 and v[0] equal to v[1].
		if(discriminant < 0) discriminant = 0;
		else discriminant = Math.sqrt(discriminant);
		v[0].blend(a11 - a22 - discriminant, m_e1, 2*a21, m_e2);
		// Either vector can come out zero. Example: a11=3, a22=1, a12=a21=0 gives discriminant 2,
		// v[0]=0 and v[1]=4*e1, and normalizeFrame then sets v[0]=e1 x n.
		v[1].blend(a11 - a22 + discriminant, m_e1, 2*a21, m_e2);

		//normalize v[0] and v[1]
		normalizeFrame(v[0], v[1], m_e1, m_e2, n);

		// After this branch, eval[0] holds the eigenvalue with the larger absolute value and v[0]
		// is its vector.
		if(Math.abs(a11 + a22 - discriminant) < Math.abs(a11 + a22 + discriminant)){
			PdVector tmp = v[0]; v[0] = v[1]; v[1] = tmp;
			if(eval != null){
				eval.m_data[0] = (a11 + a22 + discriminant)/2;
				eval.m_data[1] = (a11 + a22 - discriminant)/2;
			}
		}
		else if(eval != null){
			eval.m_data[0] = (a11 + a22 - discriminant)/2;
			eval.m_data[1] = (a11 + a22 + discriminant)/2;
		}

		//Compute orientation of eigenvectors and flip one of them if they have incorrect orientation
		m_tmp2.cross(v[0], v[1]);
		// Negating keeps it an eigenvector while making (v[0], v[1], n) right-handed.
		if(m_tmp2.dot(n) < 0) v[1].multScalar(-1);

		//Store the negated eigenvectors
		v[2].multScalar(v[0], -1);
		v[3].multScalar(v[1], -1);

		return v;
	}

	//Normalizes v1 and v2. If both are (almost) zero, they are replaced by baseX and baseY.
	//If only one of them is (almost) zero, it is replaced by the cross product of the other one with the normal.
	public static void normalizeFrame(PdVector v1, PdVector v2, PdVector baseX, PdVector baseY, PdVector normal){
		double len1 = v1.sqrLength(), len2 = v2.sqrLength();
		// The limit is on squared length, so a length below 1e-5 counts as zero.
		if(len1 <= 1e-10 && len2 <= 1e-10){
			//Both vectors are 0, use baseX and baseY.
			v1.copy(baseX);
			v2.copy(baseY);
		}
		else{
			if(len1 <= 1e-10){
				v2.normalize();
				// This is unit length only if v2 is orthogonal to normal, which holds for vectors
				// from calcEigensystem. This cross order and the one below keep (v1, v2, normal)
				// right-handed.
				v1.cross(v2, normal); //Not normalized!
			}
			else{
				if(len2 <= 1e-10){
					v1.normalize();
					v2.cross(normal, v1); //Not normalized!
				}
				else{
					v1.normalize();
					v2.normalize();
				}
			}
		}
	}
}
