package jv.vecmath;

import jv.object.PsDebug;

/**	
 *  The class PuLorentz is an utility class for the Lorentzian metric.
 *	
 *	It just offers static methods for Lorentzian vectors and matrices.
 *
 *	@see jv.vecmath.PuMath
 */

public class PuLorentz {

	// --------------- PRIVATE METHODS -------------

	/**
	 * The method indexOfTime returns the index of the
	 * time coordinate from the signature.
	 */
	private static int indexOfTime(PdVector sign) {
		// The first negative entry of the signature marks the time axis; any later negative
		// entries are ignored.
		int ind = -1;
		for (int i=0; i<sign.m_data.length; i++) {
			if (sign.m_data[i]<0.0) {
				ind = i;
				break;
			}
		}
		// Without a negative entry the method warns and falls back to index 0, so callers always
		// receive an index they can use.
		if (ind == -1) {
			PsDebug.warning("missing time axis in signature.\n"
										 + "\tSignature = \n" + sign.toString());
			return 0;
		}
		return ind;
	}

	// --------------- MISC. METHODS -------------

	/**
	 * The method abs returns the absolute of p induced by the Lorentzian metric
	 * The argument sign represents the signature of the Lorentzian metric.
	 * The absolute of p is defined as sqrt(sqrAbs(p)).
	 */
	public static double abs(PdVector p, PdVector sign) {
		// For a timelike vector sqrAbs is negative and Math.sqrt returns NaN.
		return Math.sqrt(sqrAbs(p, sign));
	}
	
	/**
	 * The method sqrAbs returns the squared absolute  of p induced 
	 * by the Lorentzian metric.
	 * The argument sign represents the signature of the Lorentzian metric.
	 */
	public static double sqrAbs(PdVector p, PdVector sign) {
		double sum = 0.0;
		// The loop length comes from p, so sign must have at least as many entries. Example:
		// p=(2,1,0,0), sign=(-1,1,1,1) gives -4+1 = -3.
		for (int k=0; k<p.m_data.length; k++)
			sum += sign.m_data[k]*p.m_data[k]*p.m_data[k];
		return sum;
	}
	
	/**
	 * The method distMinkowski returns the Minkowski distance
	 * between p and q defined as the Lorentzian absolute of p-q.
	 * The argument sign represents the signature of the Lorentzian metric.
	 */
	public static double distMinkowski(PdVector p, PdVector q, PdVector sign) {
		return Math.sqrt(sqrDistMinkowski(p, q, sign));
	}
	
	/**
	 * The method sqrDistMinkowski returns the squared Minkowski distance
	 * between p and q defined as the squared Lorentzian absolute of p-q.
	 * The argument sign represents the signature of the Lorentzian metric.
	 */
	public static double sqrDistMinkowski(PdVector p, PdVector q, PdVector sign) {
		double sum = 0.0;
 		// The length is taken from p; q and sign must be at least as long.
 		for(int k=0; k<p.m_data.length; k++) 
			sum += sign.m_data[k]*(p.m_data[k] - q.m_data[k])*(p.m_data[k] - q.m_data[k]);
		return sum;
	}

	/**
	 * The method normalize normalizes p with respect to the Lorentzian metric
	 * The argument sign represents the signature of the Lorentzian metric.
	 * setLength(p, 1.0, sign).
	 */
	public static void normalize(PdVector p, PdVector sign) {
		setLength(p, 1.0, sign);
	}
	
	/**
	 * The method setLength sets the length of p to length with respect 
	 * to the absolute value induced by the  Lorentzian metric.
	 * The argument sign represents the signature of the Lorentzian metric.
	 */
	public static void setLength(PdVector p, double length, PdVector sign) {
		// |sqrAbs| lets a timelike vector, e.g. a point on the hyperboloid, scale to sqrAbs = -length².
		double norm = Math.sqrt(Math.abs(PuLorentz.sqrAbs(p, sign)));
		// Vectors whose Lorentzian length is below EPS are left unchanged after a warning instead
		// of being divided by a near-zero norm.
		if(norm < PuMath.EPS) {
			PsDebug.warning("vector has length zero.");
			return;
		}
		// Each entry is multiplied by length/norm. Example: norm 2 and length 1 halve every entry.
		for(int k=0; k<p.m_data.length; k++)
			p.m_data[k] *= (length/norm);
	}

	// --------------- VECTOR METHODS -------------

	/**
	 * The method dot returns the dot product of p and q with respect 
	 * to the Lorentzian metric.
	 * The argument sign represents the signature of the Lorentzian metric.
	 * The Lorentzian metric is represented by a diagonal matrix I_{p,q}.
	 * The dot product with respect to the Lorentzian metric I_{p,q}
	 * is the dot product on R^n with respect to I_{p,q}.
	 */
	public static double dot(PdVector p, PdVector q, PdVector sign) {
		double sum = 0.0;
 		for(int i=0; i<p.m_data.length; i++) 
			sum += (p.m_data[i])*(q.m_data[i])*(sign.m_data[i]);
		return sum;
	}

	/**
	 * The method dist returns the geodesic distance between two points 
	 * p and q in hyperbolic space. 
	 * The argument sign represents the signature of the Lorentzian metric.
	 * It is defined as acos(|dot(p,q,sign)|) if this is at most 1,
	 * otherwise as acosh(|dot(p,q,sign)|).
	 */
	public static double dist(PdVector p, PdVector q, PdVector sign) {
		double s = PuLorentz.dot(p, q, sign);
		// Taking the absolute value gives p and -p the same distance. Values up to 1 go to acos
		// and larger ones to acosh, so neither receives an argument outside its domain. Example:
		// |dot| = cosh(1) ≈ 1.543 gives distance 1.
		s = Math.abs(s);
		if(s<=1.0) s=Math.acos(s);
		else s = PuMath.acosh(s);
		return s;
	}
	
	/**
	 * The method distToOrigin returns the geodesic distance between
	 * the origin of hyperbolic space and p. 
	 * The argument sign represents the signature of the Lorentzian metric.
	 * It is defined as acos(abs(p.time)) if this is at most 1,
	 * otherwise as acosh(abs(p.time)).
	 */
	public static double distToOrigin(PdVector p, PdVector sign) {
		int ind = indexOfTime(sign);
		// Only the time coordinate of p enters, because the origin is taken to be the unit vector
		// on the time axis.
		double s = Math.abs(p.m_data[ind]);
		if(s<=1.0) s = Math.acos(s);
		else s = PuMath.acosh(s);
		return s;
	}

	/**
	 * The method getTangent returns the unit tangent at point p 
	 * in direction of q.
	 * 
	 * @param  tangent The output tangent is placed in this PdVector.
	 * @param  p The tangent is computed at this tangent point.
	 * @param  q The tangent is directed towards this point.
	 * @param  sign The argument sign represents the signature of the 
	 * Lorentzian metric.
	 */
	public static void getTangent(PdVector tangent, PdVector p, PdVector q, 
																													PdVector sign) {
		// The dot product skp is passed to the blend of q and p. setLength then scales the result
		// to unit length, or leaves it as it is if its length is below EPS.
		double skp = dot(p, q, sign);
		tangent.blendBase(q, skp, p);
		setLength(tangent, 1.0, sign);
	}

	/**
	 * The method getTangentAtOrigin returns the unit tangent
	 * at the origin in direction of a point 'p' (not at origin).
	 * 
	 * @param  tangent The output tangent is placed in this PdVector.
	 * @param  p The tangent is directed towards this point.
	 * @param  sign The argument sign represents the signature of the 
	 * Lorentzian metric.
	 */
	public static void getTangentAtOrigin(PdVector tangent, PdVector p, 
																													PdVector sign) {
		int ind = indexOfTime(sign);
		tangent.copy(p);
		// Zeroing the time coordinate keeps only the spatial direction of p as seen from the
		// origin.
		tangent.m_data[ind] = 0.0;
		setLength(tangent, 1.0, sign);
	}

	// --------------- MATRIX-TRANSLATION METHODS -------------

	/**
	 * The method translate2Origin returns a matrix that moves a
	 * point equal to the argument pt to the hyperbolic origin.
	 * 
	 * @param  mat The output matrix is placed in this PdMatrix.
	 * @param  pt The matrix is computed with regard to this point.
	 * @param  sign The argument sign represents the signature of the 
	 * Lorentzian metric. It determines the dimensions of the Lorentzian space.
	 */
	public static void translate2Origin(PdMatrix mat, PdVector pt,
																													PdVector sign) {
		double s = distToOrigin(pt, sign);
		// A point within EPS of the origin yields the identity. This also avoids normalizing a
		// zero tangent.
		if(s < PuMath.EPS) {
			mat.setIdentity();
			return;
		}
		PdVector tangent = new PdVector(pt.getSize());
		getTangentAtOrigin(tangent, pt, sign);
		
		// The same form as translate2Point but with -s, so the two matrices built for one point
		// are inverse boosts.
		double cs = PuMath.cosh(-s);
		double ss = PuMath.sinh(-s);
		double csmo = cs - 1.0;
		double m[][] = mat.m_data;
		double t[] = tangent.m_data;
		// The entries hard-code index 0 as time and indices 1..3 as space. mat must be at least
		// 4x4 and the tangent needs four entries. The layout is cosh(s) at [0][0], t*sinh(s) in
		// row and column 0, and I + (cosh(s)-1)·t·tᵀ in the spatial block.
		m[0][0] = cs;
		m[0][1] = t[1]*ss;
		m[0][2] = t[2]*ss;
		m[0][3] = t[3]*ss;
		m[1][0] = m[0][1];
		m[1][1] = t[1]*t[1]*csmo + 1;
		m[1][2] = t[1]*t[2]*csmo;
		m[1][3] = t[1]*t[3]*csmo;
		m[2][0] = m[0][2];
		m[2][1] = m[1][2];
		m[2][2] = t[2]*t[2]*csmo + 1;
		m[2][3] = t[2]*t[3]*csmo;
		m[3][0] = m[0][3];
		m[3][1] = m[1][3];
		m[3][2] = m[2][3];
		m[3][3] = t[3]*t[3]*csmo + 1;
	}

	/**
	 * The method translate2Point returns a matrix that moves the
	 * hyperbolic origin to a point equal to the argument pt.
	 * 
	 * @param  mat The output matrix is placed in this PdMatrix.
	 * @param  pt The matrix is computed with regard to this point.
	 * @param  sign The argument sign represents the signature of the 
	 * Lorentzian metric. It determines the dimensions of the Lorentzian space.
	 */
	public static void translate2Point(PdMatrix mat, PdVector pt, 
																													PdVector sign) {
		double s = distToOrigin(pt, sign);
		if(s < PuMath.EPS) {
			mat.setIdentity();
			return;
		}
		PdVector tangent = new PdVector(pt.getSize());
		getTangentAtOrigin(tangent, pt, sign);
		
		double cs = PuMath.cosh(s);
		double ss = PuMath.sinh(s);
		double csmo = cs - 1.0;
		double m[][] = mat.m_data;
		double t[] = tangent.m_data;
		// Example: t=(0,1,0,0) and s=1 give m[0][0]=m[1][1]≈1.543 and m[0][1]=m[1][0]≈1.175, while
		// axes 2 and 3 stay untouched.
		m[0][0] = cs;
		m[0][1] = t[1]*ss;
		m[0][2] = t[2]*ss;
		m[0][3] = t[3]*ss;
		m[1][0] = m[0][1];
		m[1][1] = t[1]*t[1]*csmo + 1;
		m[1][2] = t[1]*t[2]*csmo;
		m[1][3] = t[1]*t[3]*csmo;
		m[2][0] = m[0][2];
		m[2][1] = m[1][2];
		m[2][2] = t[2]*t[2]*csmo + 1;
		m[2][3] = t[2]*t[3]*csmo;
		m[3][0] = m[0][3];
		m[3][1] = m[1][3];
		m[3][2] = m[2][3];
		m[3][3] = t[3]*t[3]*csmo + 1;
	}

	/**
	 * The method translate returns the matrix that translates the
	 * hyperbolic space along the geodesic from 'p' in direction of 'q'.
	 * Note that 'q' is modified by this method.
	 * 
	 * @param  mat The output matrix is placed in this PdMatrix.
	 * @param  p Start point of the translation.
	 * @param  q This provides the moving direction.
	 * @param  sign The argument sign represents the signature of the 
	 * Lorentzian metric. It determines the dimensions of the Lorentzian space.
	 */
	public static void translate(PdMatrix mat, PdVector p, PdVector q, 
																													PdVector sign) {
		double s = dist(p, q, sign);
		// Coincident points give the identity before any work matrices are allocated.
		if(s < PuMath.EPS) {
			mat.setIdentity();
			return;
		}
		int dim = p.getSize();
		PdMatrix matOrig    = new PdMatrix(dim);
		PdMatrix matOrigInv = new PdMatrix(dim);
		PdMatrix store      = new PdMatrix(dim);

		// matOrig and matOrigInv move p to the origin and back. The motion built at the origin is
		// conjugated by them.
		translate2Origin(matOrig, p, sign);
		translate2Point(matOrigInv, p, sign);

		// q is overwritten with its image under matOrig. Callers that still need q must pass a
		// copy.
		q.leftMultMatrix(matOrig);
		translate2Point(mat, q, sign);
		// The product order applies matOrig first, then mat, then matOrigInv. Swapping the factors
		// gives a different motion.
		store.mult(mat, matOrig);
		mat.mult(matOrigInv, store);
	}

	// --------------- MATRIX-ROTATION METHODS -------------

	/**
	 * The method rotateAtOrigin returns the rotation matrix at the origin
	 * with rotation axis (0,x,y,z), the unit tangent at the origin towards pt.
	 * This is for 3-dim space in R^4.
	 * 
	 * @param  mat The output matrix is placed in this PdMatrix.
	 * @param  pt This provides the rotation axis.
	 * @param  angle The rotation angle in degrees.
	 * @param  sign The argument sign represents the signature of the 
	 * Lorentzian metric. It determines the dimensions of the Lorentzian space.
	 */
	public static void rotateAtOrigin(PdMatrix mat, PdVector pt, 
																																double angle, PdVector sign) {
		double s = distToOrigin(pt, sign);
		// The axis is the spatial direction towards pt, so pt near the origin has no axis and
		// yields the identity.
		if(s < PuMath.EPS) {
			mat.setIdentity();
			return;
		}
		PdVector tangent=new PdVector(pt.getSize());
		PuLorentz.getTangentAtOrigin(tangent, pt, sign);
		// The angle arrives in degrees. Example: 90 gives ca=0 and sa=1.
		angle *= Math.PI/180.0;
		double ca = Math.cos(angle);
		double sa = Math.sin(angle);
		double omca = 1 - ca;
		double m[][] = mat.m_data;
		double t[] = tangent.m_data;
		// Row and column 0 stay as identity, so the time coordinate is kept. The spatial block is
		// the axis-angle rotation about t. Example: t=(0,0,0,1) at 90 degrees gives m[1][2]=1,
		// m[2][1]=-1 and m[3][3]=1.
		m[0][0] = 1.0;
		m[0][1] = m[0][2] = m[0][3] = 0.0;
		m[1][0] = m[2][0] = m[3][0] = 0.0;
		m[1][1] = ca + t[1]*t[1]*omca;
		m[1][2] = t[3]*sa + t[1]*t[2]*omca;
		m[1][3] = -t[2]*sa + t[1]*t[3]*omca;
		m[2][1] = -t[3]*sa + t[1]*t[2]*omca;
		m[2][2] = ca + t[2]*t[2]*omca;
		m[2][3] = t[1]*sa + t[2]*t[3]*omca;
		m[3][1] = t[2]*sa + t[1]*t[3]*omca;
		m[3][2] = -t[1]*sa + t[2]*t[3]*omca;
		m[3][3] = ca + t[3]*t[3]*omca;
	}
	
	/**
	 * The method rotateAroundLine returns the rotation matrix around the
	 * geodesic through p and q. The rotation is computed at the origin
	 * after translating p to the origin, and then translated back.
	 * This is for 3-dim space in R^4. Note that 'q' is modified by this method.
	 * 
	 * @param  mat The output matrix is placed in this PdMatrix.
	 * @param  p First point on the rotation axis.
	 * @param  q Second point on the rotation axis.
	 * @param  angle The rotation angle in degrees.
	 * @param  sign The argument sign represents the signature of the 
	 * Lorentzian metric. It determines the dimensions of the Lorentzian space.
	 */
	public static void rotateAroundLine(PdMatrix mat, PdVector p, PdVector q, 
																																		double angle, PdVector sign) {
		double s = dist(p, q, sign);
		if(s < PuMath.EPS) {
			mat.setIdentity();
			return;
		}
		int dim = p.getSize();
		PdMatrix matOrig    = new PdMatrix(dim);
		PdMatrix matOrigInv = new PdMatrix(dim);
		PdMatrix store      = new PdMatrix(dim);

		translate2Origin(matOrig, p, sign);
		translate2Point(matOrigInv, p, sign);

		// q is overwritten in place; pass a copy if it is needed afterwards.
		q.leftMultMatrix(matOrig);
		rotateAtOrigin(mat, q, angle, sign);
		store.mult(mat, matOrig);
		mat.mult(matOrigInv, store);
	}
	
	/**
	 * The method reflectAtOrigin returns the matrix <em>R</em> with
	 * reflection plane at origin.
	 * 
	 * @param  mat The output matrix is placed in this PdMatrix.
	 * @param  q Second vector defining the reflection plane (origin, q, r).
	 * @param  r Third vector defining the reflection plane (origin, q, r).
	 * @param  sign The argument sign represents the signature of the 
	 * Lorentzian metric. It determines the dimensions of the Lorentzian space.
	 */
	public static void reflectAtOrigin(PdMatrix mat, PdVector q, PdVector r, 
																													PdVector sign) {
		// Both q and r must lie away from the origin, since each one needs a tangent direction
		// there.
		if(distToOrigin(q, sign)<PuMath.EPS||distToOrigin(r, sign)<PuMath.EPS) {
			mat.setIdentity();
			return;
		}
		int dim = q.getSize();
		PdVector tq = new PdVector(dim);
		PdVector tr = new PdVector(dim);
		getTangentAtOrigin(tq, q, sign);
		getTangentAtOrigin(tr, r, sign);

		// reduce to 3 real coordinates for spatial cross product
		PdVector tq3=new PdVector(dim-1);
		// Dropping index 0 assumes time is at index 0. The spatial parts are copied into vectors
		// of dim-1 entries for a cross product, so dim is 4 here.
		PdVector tr3=new PdVector(dim-1);
		int i;
		for(i=0; i<dim-1; i++) {
			tq3.m_data[i] = tq.m_data[i+1];
			tr3.m_data[i] = tr.m_data[i+1];
		}
		PdVector n3 = PdVector.crossNew(tq3, tr3);
		n3.normalize();
		// extend with time coordinate and copy to matrix
		PdVector normal = new PdVector(dim);
		double n[] = normal.m_data;
		// With n[0]=0, every entry that mixes in time is zero and mat_m[0][0]=1. The spatial block
		// I - 2·n·nᵀ mirrors across the plane. Example: n=(0,0,0,1) gives mat_m[3][3]=-1 and the
		// identity elsewhere.
		n[0] = 0.0;
		for(i=0; i<dim-1; i++)
			n[i+1] = n3.m_data[i];
		double mat_m[][] = mat.m_data;
		mat_m[0][0]  = 1 + 2*n[0]*n[0];
		mat_m[0][1]  = -2*n[1]*n[0];
		mat_m[0][2]  = -2*n[2]*n[0];
		mat_m[0][3]  = -2*n[3]*n[0];
		mat_m[1][0]  = -mat_m[0][1];
		mat_m[1][1]  = 1 - 2*n[1]*n[1];
		mat_m[1][2]  = -2*n[2]*n[1];
		mat_m[1][3]  = -2*n[3]*n[1];
		mat_m[2][0]  = -mat_m[0][2];
		mat_m[2][1]  = mat_m[1][2];
		mat_m[2][2]  = 1 - 2*n[2]*n[2];
		mat_m[2][3]  = -2*n[3]*n[2];
		mat_m[3][0]  = -mat_m[0][3];
		mat_m[3][1]  = mat_m[1][3];
		mat_m[3][2]  = mat_m[2][3];
		mat_m[3][3]  = 1 - 2*n[3]*n[3];
	}

	/**
	 * The method reflectAtPlane returns the matrix midbrac{R}  defined via 
	 * midbrac{T}^{-1}midbrac{R}_o midbrac{T} with reflection plane passing 
	 * through points p,q,r. Note that 'q' and 'r' are modified by this method.
	 * 
	 * @param  mat The output matrix is placed in this PdMatrix.
	 * @param  p Point in reflection plane.
	 * @param  q Second vector defining the reflection plane.
	 * @param  r Third vector defining the reflection plane.
	 * @param  sign The argument sign represents the signature of the 
	 * Lorentzian metric. It determines the dimensions of the Lorentzian space.
	 */
	public static void reflectAtPlane(PdMatrix mat, PdVector p, PdVector q, 
																													PdVector r, PdVector sign) {
		// If any two of p, q and r coincide, the plane is undefined and the identity is returned.
		if(dist(p, q, sign)<PuMath.EPS||dist(p, r, sign)<PuMath.EPS||
			 dist(q, r, sign)<PuMath.EPS) {
			mat.setIdentity();
			return;
		}
		int dim = p.getSize();
		PdMatrix matOrig    = new PdMatrix(dim);
		PdMatrix matOrigInv = new PdMatrix(dim);
		PdMatrix store      = new PdMatrix(dim);

		translate2Origin(matOrig, p, sign);
		translate2Point(matOrigInv, p, sign);

		// Both q and r are overwritten in place.
		q.leftMultMatrix(matOrig);
		r.leftMultMatrix(matOrig);
		PuLorentz.reflectAtOrigin(mat, q, r, sign);
		store.mult(mat, matOrig);
		mat.mult(matOrigInv, store);
	}
	
	/**
	 * The method invertAtPoint returns the inversion matrix about a point
	 * midbrac{T}^{-1}midbrac{R}_o midbrac{T}.
	 * 
	 * @param  mat The output matrix is placed in this PdMatrix.
	 * @param  p The inversion point.
	 * @param  sign The argument sign represents the signature of the 
	 * Lorentzian metric. It determines the dimensions of the Lorentzian space.
	 */
	public static void invertAtPoint(PdMatrix mat, PdVector p, PdVector sign) {
		mat.setIdentity();
		// R_o keeps the time coordinate and negates the spatial ones.
		mat.multScalar(-1.0); // R_o = inversion at origin
		mat.m_data[indexOfTime(sign)][indexOfTime(sign)] = 1.0;
		if(distToOrigin(p, sign) < PuMath.EPS) 
			return;
		int dim = p.getSize();
		PdMatrix matOrig    = new PdMatrix(dim);
		PdMatrix matOrigInv = new PdMatrix(dim);
		PdMatrix store      = new PdMatrix(dim);

		translate2Origin(matOrig, p, sign);
		translate2Point(matOrigInv, p, sign);

		// mat must still hold R_o here, because it is the middle factor of the product.
		store.mult(mat, matOrig);
		mat.mult(matOrigInv, store);
	}
}
