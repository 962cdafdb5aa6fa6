package jv.vecmath;

import jv.object.PsDebug;

/**
 * Static methods of vector geometry: distances, projections and intersections
 * of points, lines, planes and circles, rotations, and cotangents of the
 * angles of a triangle. Lines and planes are given by a base point and a
 * direction or normal vector, which need not have unit length unless said so.
 */
public final class PuVectorGeom {

	private PuVectorGeom() {}

	/**
	 * Cotangents of the angles of the triangle p0, p1, p2, ctg[i] belongs to
	 * the angle at pi. A degenerate triangle gives three zeros.
	 */
	public static void ctg(double[] ctg, PdVector p0, PdVector p1, PdVector p2) {
		PdVector[] p = {p0, p1, p2};
		for (int i=0; i<3; i++) {
			PdVector u = PdVector.subNew(p[(i+1)%3], p[i]);
			PdVector v = PdVector.subNew(p[(i+2)%3], p[i]);
			double dot = u.dot(v);
			double area = Math.sqrt(Math.max(0., u.sqrLength()*v.sqrLength()-dot*dot));
			ctg[i] = area < PuMath.EPS ? 0. : dot/area;
		}
	}

	/**
	 * Signed distance of a point to a plane, positive on the side the normal points to.
	 */
	public static double distOfPointToPlane(PdVector p, PdVector base, PdVector normal) {
		return PdVector.dotDir(normal, p, base)/normal.length();
	}

	/** Distance of a point to a line. */
	public static double distOfPointToLine(PdVector p, PdVector base, PdVector dir) {
		PdVector proj = new PdVector(p.getSize());
		projectPointToLine(proj, p, base, dir);
		return proj.dist(p);
	}

	/** Remove the component along normal from vec, i.e. project vec onto the plane orthogonal to normal. */
	public static void projectOntoPlane(PdVector vec, PdVector normal) {
		vec.add(-vec.dot(normal)/normal.sqrLength(), normal);
	}

	/** Set res to the component of vec orthogonal to normal, res may be vec. */
	public static void projectOntoPlane(PdVector res, PdVector vec, PdVector normal) {
		res.blend(1., vec, -vec.dot(normal)/normal.sqrLength(), normal);
	}

	/** Orthogonal projection res of the point p onto a line, res may be p. */
	public static void projectPointToLine(PdVector res, PdVector p, PdVector base, PdVector dir) {
		double t = PdVector.dotDir(dir, p, base)/dir.sqrLength();
		res.blend(1., base, t, dir);
	}

	/** Orthogonal projection res of the point p onto a plane, res may be p. */
	public static void projectPointToPlane(PdVector res, PdVector p, PdVector base, PdVector normal) {
		double t = PdVector.dotDir(normal, p, base)/normal.sqrLength();
		res.blend(1., p, -t, normal);
	}

	/**
	 * Closest point res to p on the circle of given radius around center in the
	 * plane orthogonal to normal, res may be p. A point on the axis is left at the center.
	 */
	public static void projectPointToCircle(PdVector res, PdVector p, PdVector center, PdVector normal, double radius) {
		projectPointToPlane(res, p, center, normal);
		res.sub(center);
		double len = res.length();
		if (len > PuMath.EPS)
			res.multScalar(radius/len);
		res.add(center);
	}

	/**
	 * Rotate vec around axis through the origin by angle, counterclockwise seen
	 * from the tip of axis, result in res, which may be vec.
	 */
	public static void rotatePointAroundVector(PdVector res, PdVector vec, PdVector axis, double angle) {
		PdVector n = PdVector.copyNew(axis);
		n.normalize();
		double cos = Math.cos(angle), sin = Math.sin(angle);
		double dot = vec.dot(n);
		PdVector cross = PdVector.crossNew(n, vec);
		// Rodrigues: v*cos + (n x v)*sin + n*(n.v)*(1-cos)
		res.blend(cos, vec, sin, cross);
		res.add(dot*(1.-cos), n);
	}

	/**
	 * Intersection res of the line base+t*dir with a plane.
	 * @return	parameter t of the intersection, infinity if line and plane are parallel
	 */
	public static double intersectionOfLineAndPlane(PdVector res, PdVector base, PdVector dir,
																	PdVector planeBase, PdVector normal) {
		double denom = dir.dot(normal);
		if (denom == 0.)
			return Double.POSITIVE_INFINITY;
		double t = PdVector.dotDir(normal, planeBase, base)/denom;
		res.blend(1., base, t, dir);
		return t;
	}

	/**
	 * Intersection line of two planes in 3D, given by lineBase and lineDir,
	 * where lineBase is the point of the line closest to the origin.
	 * @return	false if the planes are parallel
	 */
	public static boolean intersectionOfPlaneAndPlane(PdVector lineBase, PdVector lineDir,
																	  PdVector base1, PdVector normal1,
																	  PdVector base2, PdVector normal2) {
		lineDir.cross(normal1, normal2);
		double sqrLen = lineDir.sqrLength();
		if (sqrLen < PuMath.EPS*PuMath.EPS) {
			PsDebug.warning("planes are parallel");
			return false;
		}
		// Point on both planes: (d1*(n2 x dir) + d2*(dir x n1))/|dir|^2 with di = ni.basei.
		double d1 = normal1.dot(base1), d2 = normal2.dot(base2);
		PdVector a = PdVector.crossNew(normal2, lineDir);
		PdVector b = PdVector.crossNew(lineDir, normal1);
		lineBase.blend(d1/sqrLen, a, d2/sqrLen, b);
		return true;
	}

	/**
	 * Intersection of the line base1+s*dir1 with the line base2+t*dir2, or the
	 * point of the first line closest to the second if they are skew.
	 * @param	res		intersection point on the first line
	 * @return	parameter s of the intersection on the first line, 0 if the lines are parallel
	 */
	public static double intersectionOfLineAndLine(PdVector res, PdVector base1, PdVector dir1,
																  PdVector base2, PdVector dir2) {
		PdVector w = PdVector.subNew(base1, base2);
		double a = dir1.dot(dir1), b = dir1.dot(dir2), c = dir2.dot(dir2);
		double d = dir1.dot(w), e = dir2.dot(w);
		double denom = a*c-b*b;
		if (Math.abs(denom) < PuMath.EPS*a*c) {
			PsDebug.warning("lines are parallel");
			res.copy(base1);
			return 0.;
		}
		double s = (b*e-c*d)/denom;
		res.blend(1., base1, s, dir1);
		return s;
	}

	/**
	 * Center of the circle through three points, i.e. the circumcenter of the triangle.
	 * @param	center	computed center, if bCenter is not 0
	 * @param	bCenter	if 0 only the radius is computed
	 * @return	radius of the circle, 0 if the points are collinear
	 */
	public static double circleThruPoints(PdVector center, int bCenter, PdVector p0, PdVector p1, PdVector p2) {
		PdVector u = PdVector.subNew(p1, p0);
		PdVector v = PdVector.subNew(p2, p0);
		double uu = u.sqrLength(), vv = v.sqrLength(), uv = u.dot(v);
		double denom = 2.*(uu*vv-uv*uv);
		if (denom < PuMath.EPS) {
			PsDebug.warning("points are collinear");
			return 0.;
		}
		// center = p0 + a*u + b*v with |center-p0| = |center-p1| = |center-p2|
		double a = vv*(uu-uv)/denom;
		double b = uu*(vv-uv)/denom;
		PdVector c = PdVector.copyNew(p0);
		c.add(a, u);
		c.add(b, v);
		if (bCenter != 0)
			center.copy(c);
		return c.dist(p0);
	}

	/**
	 * Point res at parameter v in [0,1] on the circular arc from p to q around
	 * the axis through center with direction axis, turning counterclockwise seen
	 * from the tip of axis. The radius is interpolated if p and q have different
	 * distances to the axis.
	 */
	public static void evalCircle(PdVector res, PdVector center, PdVector axis, PdVector p, PdVector q, double v) {
		evalHelix(res, center, axis, p, q, v);
	}

	/**
	 * Point res at parameter v in [0,1] on the helix from p to q around the axis
	 * through base with direction axis, turning counterclockwise seen from the
	 * tip of axis. Height along the axis and radius are interpolated linearly.
	 */
	public static void evalHelix(PdVector res, PdVector base, PdVector axis, PdVector p, PdVector q, double v) {
		PdVector n = PdVector.copyNew(axis);
		n.normalize();
		PdVector rp = PdVector.subNew(p, base);
		PdVector rq = PdVector.subNew(q, base);
		double hp = rp.dot(n), hq = rq.dot(n);
		projectOntoPlane(rp, n);
		projectOntoPlane(rq, n);
		double lp = rp.length(), lq = rq.length();
		// Angle from rp to rq, counterclockwise around n, in [0, 2*pi).
		double angle = Math.atan2(PdVector.det(n, rp, rq), rp.dot(rq));
		if (angle < 0.)
			angle += 2.*Math.PI;
		rotatePointAroundVector(res, rp, n, v*angle);
		if (lp > PuMath.EPS)
			res.multScalar(((1.-v)*lp+v*lq)/lp);
		res.add(base);
		res.add((1.-v)*hp+v*hq, n);
	}
}
