package alriTia;

import jv.number.PuComplex;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuLorentz;
import jv.vecmath.PuMath;

/**
 * Class containing methods for computation in 2-dimensional hyperbolic
 * geometry in the Lorentz (hyperboloid) model. Handles hyperbolic translations,
 * transformations between the Klein and Lorentz models and the exponential map
 * at the origin.
 * 
 * 
 */
public class PuLorentz2d {

	/*
	 * The signature of the lorentzian metric.
	 */
	static PdVector SIGN_VEC = new PdVector(1, 1, -1);

	/**
	 * Computes the hyperbolic translation matrix mapping p onto q and inserts
	 * it into mat. p and q live in the Lorentz model, mat is a matrix acting on
	 * a vector living in the Lorentz model. Works only for dimension 3. q stays
	 * untouched.
	 * 
	 * @param mat
	 *            : The matrix for this translation.
	 * @param p
	 *            : The point to be translated, given in Lorentz model.
	 * @param q
	 *            : The target point, also given in Lorentz model.
	 */
	public static void translate2d(PdMatrix mat, PdVector p, PdVector q) {

		// q is another copy to prevent the original q from manipulation:
		PdVector qc = new PdVector(q.m_data);
		// On a wrong size, mat is left unchanged.
		if (p.getSize() != 3 || q.getSize() != 3) {
			PsDebug.warning("Wrong dimensions for H2 model (should be 3-dimensional)!");
			return;
		}

		// - The matrix for moving p into origin o:
		PdMatrix matOrig = new PdMatrix(3);
		// - The matrix for moving o back to p:
		PdMatrix matOrigInv = new PdMatrix(3);
		// - The matrix for rotating qc onto the positive x-axis:
		PdMatrix matTurn = new PdMatrix(3);
		// - The matrix for rotating back:
		PdMatrix matTurnBack = new PdMatrix(3);
		// - The matrix for translating along the x-axis by the distance of qc to o:
		PdMatrix matTrans = new PdMatrix(3);
		// - First storage for intermediate products:
		PdMatrix store = new PdMatrix(3);
		// - Second storage for intermediate products:
		PdMatrix store2 = new PdMatrix(3);
		// - Third storage for intermediate products:
		PdMatrix store3 = new PdMatrix(3);

		// The two matrices are inverses, R(a)T(d) and T(-d)R(-a), so matOrigInv maps the origin
		// back to p.
		translate2Origin2d(matOrig, p);
		translate2Point2d(matOrigInv, p);
		// qc is now where q lands once p has been moved to the origin.
		qc.leftMultMatrix(matOrig);

		// qc is now q as seen from p moved into the origin.
		rotationMatrix2d(matTurn, -getAngle(qc));
		rotationMatrix2d(matTurnBack, getAngle(qc));
		// The distance of qc to the origin does not change under rotation, so it is also the
		// x-axis distance after matTurn.
		translationMatrix2d(matTrans, PuLorentz.distToOrigin(qc, SIGN_VEC));
		// Applied right to left: mat = matOrigInv * turnBack * trans * turn * matOrig. The origin
		// image of p is moved to the x-axis image of qc and rotated back onto qc, so p is mapped
		// to q.
		store.mult(matTurn, matOrig);
		store2.mult(matTrans, store);
		store3.mult(matTurnBack, store2);
		mat.mult(matOrigInv, store3);
	}

	/**
	 * Returns the angle in radians from the positive x-Axis to the given vector
	 * in the complex plane.
	 * 
	 * @param p
	 *            : The vector including the angle.
	 * @return The angle in radians.
	 */
	static double getAngle(PdVector p) {
		// Only x0 and x1 are used; x2 plays no part in the angle.
		return new PuComplex(p.getEntry(0), p.getEntry(1)).arg();
	}

	/**
	 * Older variant of translate2d(...). p and q live in the lorentz model, mat
	 * is a matrix acting on a vector living in the lorentz model. The result
	 * gets inserted into mat.
	 * 
	 * @param mat
	 *            : The matrix for this translation.
	 * @param p
	 *            : The point to be translated.
	 * @param q
	 *            : The target point.
	 */
	public static void translate2dOld(PdMatrix mat, PdVector p, PdVector q) {
		// q is another copy to prevent the original q from manipulation:
		PdVector qc = new PdVector(q.m_data);
		// Nothing checks the size here, and mat is both scratch space and the result. It also maps
		// p onto q, through translate2Point2d(qc).
		int dim = p.getSize();
		PdMatrix matOrig = new PdMatrix(dim);
		PdMatrix matOrigInv = new PdMatrix(dim);
		PdMatrix store = new PdMatrix(dim);

		translate2Origin2d(matOrig, p);
		translate2Point2d(matOrigInv, p);

		qc.leftMultMatrix(matOrig);
		translate2Point2d(mat, qc);
		// store is needed because mat is a factor of this product and is then overwritten by the
		// next one.
		store.mult(mat, matOrig);
		mat.mult(matOrigInv, store);
	}

	/**
	 * Tests if the given vector lies on the hyperboloid model (3d in Euclidean
	 * space) by testing x2 * x2 - x0 * x0 - x1 * x1 = 1. Prints the deviation.
	 * 
	 * @param v
	 *            : The vector to be tested for lying on the geometry of the
	 *            hyperboloid model.
	 * @return True, if the vector lies on the hyperboloid model, else false. The tolerance is 10^-10.
	 */
	public static boolean isLorentz2d(PdVector v) {
		// Prints the deviation on every call.
		System.out.println(Math.abs((v.getEntry(2) * v.getEntry(2)) - (v.getEntry(0) * v.getEntry(0))
				- (v.getEntry(1) * v.getEntry(1)) - 1));
		// Checks v2^2 - v0^2 - v1^2 = 1 within 1e-10. For example (0.75, 0, 1.25) gives 1.5625 -
		// 0.5625 = 1.
		if (Math.abs((v.getEntry(2) * v.getEntry(2)) - (v.getEntry(0) * v.getEntry(0)) - (v.getEntry(1) * v.getEntry(1))
				- 1) < 0.0000000001) {
			return true;
		}
		return false;
	}

	/**
	 * Computes the matrix of the transformation moving p into the origin of
	 * the hyperboloid model. The result gets saved in mat.
	 * @param mat
	 *            : The matrix represents the transformation computed here.
	 * @param p
	 *            : The vector to be transformed.
	 */
	public static void translate2Origin2d(PdMatrix mat, PdVector p) {
		// 2*pi - arg is the same rotation as -arg. Rotating p onto the positive x-axis first and
		// then translating back by -d gives the inverse of translate2Point2d().
		double t = -PuLorentz.distToOrigin(p, SIGN_VEC); // Translation needed.
		PuComplex temp = new PuComplex(p.getEntry(0), p.getEntry(1));
		double alpha = (2 * Math.PI) - temp.arg(); // Rotation.
		PdMatrix tMat = new PdMatrix(3);
		PdMatrix rMat = new PdMatrix(3);
		translationMatrix2d(tMat, t);
		rotationMatrix2d(rMat, alpha);
		mat.mult(tMat, rMat);
	}

	/**
	 * Computes the matrix of the transformation moving the origin of the
	 * hyperboloid model to the given point. The result gets saved in mat.
	 * @param mat
	 *            : The matrix represents the transformation computed here.
	 * @param p
	 *            : The target point.
	 */
	public static void translate2Point2d(PdMatrix mat, PdVector p) {
		double t = PuLorentz.distToOrigin(p, SIGN_VEC); // Translation needed.
		PuComplex temp = new PuComplex(p.getEntry(0), p.getEntry(1));
		double alpha = temp.arg(); // Rotation.
		PdMatrix tMat = new PdMatrix(3);
		PdMatrix rMat = new PdMatrix(3);
		translationMatrix2d(tMat, t);
		rotationMatrix2d(rMat, alpha);

		// Right to left: the origin is first moved the distance t along the x-axis, then rotated
		// to the angle of p.
		mat.mult(rMat, tMat);
	}

	/**
	 * Computes the matrix representing the hyperbolic translation by the
	 * distance t along the x-axis. The result gets saved in mat.
	 * @param t
	 *            : The distance of the translation.
	 * @param mat
	 *            : The matrix which represents the translation.
	 *            
	 */
	static void translationMatrix2d(PdMatrix mat, double t) {
		// Special case for identity:
		if (Math.abs(t) < 0.0000000001) {
			// Rounds tiny distances to an exact identity. At t = 0 the formula below gives the
			// identity anyway.
			mat.setIdentity();
			return;
		}

		// A boost in the x0-x2 plane, which keeps x0^2 + x1^2 - x2^2 unchanged. For t = ln 2 (cosh
		// 1.25, sinh 0.75) it maps (0, 0, 1) to (0.75, 0, 1.25).
		double ct = PuMath.cosh(t);
		double st = PuMath.sinh(t);
		mat.setEntry(0, 0, ct);
		mat.setEntry(0, 1, 0);
		mat.setEntry(0, 2, st);
		mat.setEntry(1, 0, 0);
		mat.setEntry(1, 1, 1);
		mat.setEntry(1, 2, 0);
		mat.setEntry(2, 0, st);
		mat.setEntry(2, 1, 0);
		mat.setEntry(2, 2, ct);
	}

	/**
	 * Computes the matrix representing the counter clockwise rotation by alpha
	 * rad around the x2-axis. The result gets saved in mat.
	 * @param alpha
	 *            : The angle in radians of the rotation.
	 * @param mat
	 *            : The matrix which represents the rotation.
	 * 
	 */
	static void rotationMatrix2d(PdMatrix mat, double alpha) {
		// Special case for identity:
		if (Math.abs(alpha) < 0.0000000001) {
			mat.setIdentity();
			return;
		}

		// x2 is left unchanged, so the hyperboloid is mapped onto itself.
		double ca = Math.cos(alpha);
		double sa = Math.sin(alpha);
		mat.setEntry(0, 0, ca);
		mat.setEntry(0, 1, -sa);
		mat.setEntry(0, 2, 0);
		mat.setEntry(1, 0, sa);
		mat.setEntry(1, 1, ca);
		mat.setEntry(1, 2, 0);
		mat.setEntry(2, 0, 0);
		mat.setEntry(2, 1, 0);
		mat.setEntry(2, 2, 1);
	}

	/**
	 * Takes a point of hyperbolic dimension 2 given in lorentz model
	 * represented by a 3-dimensional vector and transforms it to the Klein
	 * model. The old lorentz model 3-dimensional vector stays untouched.
	 * 
	 * @param v
	 *            : The vector to be transformed.
	 * @return The new vector in Klein model.
	 */
	static PdVector lorentz2Klein2d(PdVector v) {
		if (v.getSize() != 3) {
			PsDebug.warning("Vector in the lorentz model must be 3-dimensional!");
			return null;
		}
		// w is the new vector with right coordinates:
		PdVector w = new PdVector(2);
		// Dividing by v2 is defined for points on the hyperboloid, where v2 >= 1. For example
		// (0.75, 0, 1.25) gives (0.6, 0).
		w.setEntry(0, v.getEntry(0) / v.getEntry(2));
		w.setEntry(1, v.getEntry(1) / v.getEntry(2));
		return w;
	}

	/**
	 * Takes a 2-dimensional hyperbolic vector w given in Klein model and
	 * transforms it into the 3-dim-lorentz model, the hyperboloid model. The old
	 * vector stays untouched.
	 * 
	 * @param w
	 *            : The vector to be transformed.
	 * @return The new vector in Lorentz model.
	 */
	static PdVector klein2Lorentz2d(PdVector w) {
		if (w.getSize() != 2) {
			PsDebug.warning("Vector in the Klein model must be 2-dimensional!");
			return null;
		}
		// Needs w1^2 + w2^2 < 1. At 1 the square root becomes infinite, and above 1 it gives NaN.
		// For example (0.6, 0) gives 1/0.64, so v2 = 1.25 and v = (0.75, 0, 1.25).
		double w1 = w.getEntry(0);
		double w2 = w.getEntry(1);
		PdVector v = new PdVector(3);
		/*
		 * Solve for v2 in v2^2 - v0^2 - v1^2 = 1 with vn = v2 * wn:
		 * v2 = sqrt(1/(1-(w1^2+w2^2)))
		 */
		v.setEntry(2, Math.sqrt(1 / (1 - ((w1 * w1) + (w2 * w2)))));
		/*
		 * Solve for vn, n in {0,1}, with vn = v2 * wn:
		 */
		v.setEntry(0, v.getEntry(2) * w1);
		v.setEntry(1, v.getEntry(2) * w2);
		return v;

	}

	/**
	 * Returns the hyperbolic distance of p to the origin in dimension 2.
	 * Returns 0, if p is not of size 3.
	 * 
	 * @param p
	 *            : The vector given in Lorentz model.
	 * @return The distance in the hyperbolic model.
	 */
	public static double getDist2Origin2d(PdVector p) {
		if (p.getSize() != 3) {
			PsDebug.warning("Wrong vertex dimensions (3-dimensional vector required)!");
			return 0;
		}

		// acosh needs x2 >= 1. For example x2 = 1.25 gives ln(1.25 + 0.75) = ln 2.
		return PuMath.acosh(p.getEntry(2));
	}

	/**
	 * Computes the hyperbolic distance between the vectors p and q given in
	 * Lorentz model.
	 * 
	 * @param p
	 *            : The first vector.
	 * @param q
	 *            : The second vector.
	 * @return The distance between p and q.
	 */
	public static double getDist2d(PdVector p, PdVector q) {
		return PuLorentz.dist(p, q, SIGN_VEC);
	}

	/**
	 * Computes the exponential map at the origin of the 2d hyperboloid model
	 * for the tangent vector v.
	 * 
	 * @param v
	 *            : The vector to be mapped from the origin.
	 * @return The new vector in the 2d hyperbolic model.
	 */
	public static PdVector exponentialMapOrigin2d(PdVector v) {
		PuComplex z = new PuComplex(v.getEntry(0), v.getEntry(1));
		double arg = z.arg();
		double abs = z.abs();
		// The result satisfies cosh^2 - sinh^2 = 1, so it lies on the hyperboloid. For example v =
		// (ln 2, 0) gives (0.75, 0, 1.25).
		return new PdVector(PuMath.sinh(abs) * Math.cos(arg), PuMath.sinh(abs) * Math.sin(arg), PuMath.cosh(abs));
	}
}
