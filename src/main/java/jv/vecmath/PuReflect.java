package jv.vecmath;

import jv.object.PsDebug;

/**
 * Static methods creating matrices of rotations, reflections, translations
 * and scalings. Rotations of vectors are 3x3 matrices, motions of points are
 * affine 4x4 matrices in homogeneous coordinates with translation in the
 * last column, to be applied e.g. with PdVector.leftMultAffin.
 */
public final class PuReflect {

	private PuReflect() {}

	/**
	 * Set the upper left 3x3 block of rot to the rotation around axis by angle,
	 * counterclockwise seen from the tip of axis. Other entries of a larger
	 * matrix are set to the identity.
	 * @return	false if axis has zero length, then rot is not changed
	 */
	public static boolean makeRotation(PdMatrix rot, PdVector axis, double angle) {
		double len = axis.length();
		if (len < PuMath.EPS) {
			PsDebug.warning("axis has zero length");
			return false;
		}
		double x = axis.m_data[0]/len, y = axis.m_data[1]/len, z = axis.m_data[2]/len;
		double c = Math.cos(angle), s = Math.sin(angle), t = 1.-c;
		rot.setIdentity();
		double[][] m = rot.m_data;
		m[0][0] = t*x*x+c;		m[0][1] = t*x*y-s*z;	m[0][2] = t*x*z+s*y;
		m[1][0] = t*x*y+s*z;	m[1][1] = t*y*y+c;		m[1][2] = t*y*z-s*x;
		m[2][0] = t*x*z-s*y;	m[2][1] = t*y*z+s*x;	m[2][2] = t*z*z+c;
		return true;
	}

	/**
	 * Affine 4x4 matrix of the rotation around the line base+t*dir by angle,
	 * counterclockwise seen from the tip of dir.
	 * @return	res, or null if dir has zero length
	 */
	public static PdMatrix rotateLine(PdMatrix res, PdVector base, PdVector dir, double angle) {
		res.setSize(4, 4);
		if (!makeRotation(res, dir, angle))
			return null;
		// translation b - R*b keeps the points of the line fixed
		for (int i=0; i<3; i++) {
			double sum = 0.;
			for (int j=0; j<3; j++)
				sum += res.m_data[i][j]*base.m_data[j];
			res.m_data[i][3] = base.m_data[i]-sum;
		}
		return res;
	}

	/**
	 * New affine 4x4 matrix of the rotation around the line base+t*dir by angle.
	 * @return	matrix, or null if dir has zero length
	 */
	public static PdMatrix rotateLine(PdVector base, PdVector dir, double angle) {
		return rotateLine(new PdMatrix(4), base, dir, angle);
	}

	/**
	 * New affine 4x4 matrix of the reflection at the line base+t*dir, which is
	 * the rotation around the line by pi.
	 */
	public static PdMatrix rotateLine(PdVector base, PdVector dir) {
		return rotateLine(base, dir, Math.PI);
	}

	/**
	 * New affine 4x4 matrix of the reflection at the plane through three points.
	 * @return	matrix, or null if the points are collinear
	 */
	public static PdMatrix planeReflect(PdVector p0, PdVector p1, PdVector p2) {
		PdVector n = new PdVector(3);
		if (!n.normalOfPlane(p0, p1, p2)) {
			PsDebug.warning("points are collinear");
			return null;
		}
		PdMatrix res = new PdMatrix(4);
		res.setIdentity();
		double d = n.dot(p0);
		for (int i=0; i<3; i++) {
			for (int j=0; j<3; j++)
				res.m_data[i][j] -= 2.*n.m_data[i]*n.m_data[j];
			res.m_data[i][3] = 2.*d*n.m_data[i];
		}
		return res;
	}

	/** New affine 4x4 matrix of the translation by vec. */
	public static PdMatrix translate(PdVector vec) {
		PdMatrix res = new PdMatrix(4);
		res.setIdentity();
		for (int i=0; i<3; i++)
			res.m_data[i][3] = vec.m_data[i];
		return res;
	}

	/** New affine 4x4 matrix of the scaling with factors given for each axis. */
	public static PdMatrix scale(PdVector factor) {
		PdMatrix res = new PdMatrix(4);
		res.setIdentity();
		for (int i=0; i<3; i++)
			res.m_data[i][i] = factor.m_data[i];
		return res;
	}

	/**
	 * Axis and angle of the rotation in the upper left 3x3 block of a matrix.
	 * @param	axis	unit axis of rotation, (1,0,0) for the identity
	 * @return	angle of rotation in [0, pi], counterclockwise seen from the tip of axis
	 */
	public static Double getRotation(PdMatrix rot, PdVector axis) {
		double[][] m = rot.m_data;
		double cos = Math.max(-1., Math.min(1., (m[0][0]+m[1][1]+m[2][2]-1.)/2.));
		double angle = Math.acos(cos);
		axis.setSize(3);
		axis.set(m[2][1]-m[1][2], m[0][2]-m[2][0], m[1][0]-m[0][1]);
		if (axis.length() > PuMath.EPS) {
			axis.normalize();
		} else if (cos > 0.) {
			axis.set(1., 0., 0.);
		} else {
			// angle pi: R = 2*n*n^t - I, take the largest diagonal entry for a stable n
			int k = 0;
			for (int i=1; i<3; i++)
				if (m[i][i] > m[k][k])
					k = i;
			for (int i=0; i<3; i++)
				axis.m_data[i] = (m[i][k]+(i==k ? 1. : 0.))/2.;
			axis.normalize();
		}
		return Double.valueOf(angle);
	}
}
