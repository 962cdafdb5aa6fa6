package devEZ.tools;

import dev.numeric.PnPCA;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class ToolsPointSet {
	
	/**
	 * computes Mahalanobis distance between two points x and y from distribution with a sample set.
	 * All vectors and the covariance matrix are of the same length.
	 * CAUTION: computes covariance matrix of sample set from doubly entry, which is as such not correct for higher dimensional entries.
	 * @param x, first point
	 * @param y, second point
	 * @param sampleSet, set from with distribution of points should be estimated
	 * @return value of Mahalanobis distance d_M
	 */
	public static double getMahalanobisDistance(PdVector x, PdVector y, PdVector[] sampleSet) {
		//dimension of the point
		int d = x.getSize();
		//covariance matrix, will be calculated via outer product of vectors
		PdMatrix S = new PdMatrix(d);
		//calculate covariance matrix
		for (PdVector v : sampleSet) {
			// S is the plain sum of v*v^T over the raw samples, with no mean subtracted and no
			// division by their number. Fewer than d independent samples leave S singular.
			S.add(calculateCovarMatrix(v));
		}
		//invert covariance matrix
		S.invert();
		//calculate S^(-1)*(x-y)
		PdVector diff = PdVector.subNew(x, y);
		PdVector cVector = PdVector.copyNew(diff);
		cVector.rightMultMatrix(S);
		return Math.sqrt(cVector.dot(diff));
	}
	
	/**
	 * Computes the outer product of a vector v with itself, v*v^T.
	 * @param vec
	 * @return matrix
	 */
	public static PdMatrix calculateCovarMatrix(PdVector vec) {
		int size = vec.getSize();
		PdMatrix S = new PdMatrix(size);
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				// Symmetric by construction: S[i][j] equals S[j][i].
				S.m_data[i][j] = vec.m_data[i]*vec.m_data[j];
			}
		}
		return S;
	}
	/**
	 * Sets 3D-rotation matrix via Rodrigues formula for a given axis and angle.
	 * @param angle
	 * @param rotationAxis
	 * @return the rotation matrix
	 */
	public static PdMatrix set3DRotationMatrix(double angle, PdVector rotationAxis) {
		PdMatrix r = new PdMatrix(3);
		//enter values for three Euclidean space co-ordinates
		double x = rotationAxis.getEntry(0);
		double y = rotationAxis.getEntry(1);
		double z = rotationAxis.getEntry(2);
		//i-th row of matrix
		r.setRow(0, new PdVector(Math.cos(angle)+Math.pow(x, 2)*(1-Math.cos(angle)), x*y*(1-Math.cos(angle))-z*Math.sin(angle), x*z*(1-Math.cos(angle))+y*Math.sin(angle)));
		r.setRow(1, new PdVector(y*x*(1-Math.cos(angle)) + z*Math.sin(angle), Math.cos(angle) + Math.pow(y, 2)*(1-Math.cos(angle)), y*z*(1-Math.cos(angle))-x*Math.sin(angle)));
		r.setRow(2, new PdVector(z*x*(1-Math.cos(angle))-y*Math.sin(angle), z*y*(1-Math.cos(angle)) + x*Math.sin(angle), Math.cos(angle) + Math.pow(z, 2)*(1-Math.cos(angle))));
		return r;
	}
	/**
	 * checks if a given point lies in a given plane up to a given error
	 * @param pi	three points along plane embedded in 3D
	 * @param p		point, supposedly in the plane
	 * @param error 
	 * @return true if p in plane up to given error
	 */
	public static boolean pointPInPlaneByHeightOverPlane(PdVector[] pi, PdVector p, double error) {
		//create local coordinate system
		PdVector[] uvn = new PdVector[3];
		//u
		uvn[0] = PdVector.subNew(pi[1], pi[0]);
		//v
		uvn[1] = PdVector.subNew(pi[2], pi[0]);
		//n
		uvn[2] = PdVector.crossNew(uvn[0], uvn[1]);
		//Transform p into the local coordinate system.
		PgPointSet ps = new PgPointSet();
		// Collinear points in pi make n zero.
		ps.addVertex(p);
		PnPCA.transformCoordinateSystem(ps, pi[0], uvn);
		// The test is strict: a height exactly equal to error counts as outside.
		if (Math.abs(ps.getVertex(0).getLastEntry()) < error) {
			return true;
		}
		else {
			return false;
		}	
	}
	/**
	 * Adds tangent plane in point p with normal n to a given display.
	 */
	public static void showTangentPlane(PdVector p, PdVector n, double len, PvDisplayIf display) {
		// construct 2 orthogonal basis vectors x and y for plane
		n.normalize();
		// n was normalized in place, so the caller's vector changes. Below, x = (1, -n0/n1, 0) is
		// orthogonal to n, since x·n = n0 - n0 = 0.
		PdVector x, y;
		if (n.getEntry(1) != 0) {
			// If second entry of normal is nonzero, fix first entry of x as
			// first basis vector by setting it to 1
			x = new PdVector(1, -n.getEntry(0) / n.getEntry(1), 0);
			x.normalize();
			// Compute cross product of n and x to get second basis vector y
			y = PdVector.crossNew(n, x);
		}
		else if (n.getEntry(0) != 0) {
			// If first entry of normal is nonzero, fix second entry of y as
			// second basis vector by setting it to 1
			y = new PdVector(-n.getEntry(1) / n.getEntry(0), 1, 0);
			y.normalize();
			// Compute cross product of y and n to get first basis vector x
			x = PdVector.crossNew(y, n);
		} else {
			// if n is parallel to z-axis set x and y as x,y-axis
			x = new PdVector(1, 0, 0);
			y = new PdVector(0, 1, 0);
		}
		// create plane and set vertices
		PgElementSet plane = new PgElementSet();
		plane.showVertices(false);
		plane.setName("Tangent plane");
		x.multScalar(len);
		y.multScalar(len);
		// x and y have length len, and the corners are listed in cyclic order around p, so
		// element (0,1,2,3) is a square.
		plane.addVertex(PdVector.subNew(p, x));
		plane.addVertex(PdVector.subNew(p, y));
		plane.addVertex(PdVector.addNew(p, x));
		plane.addVertex(PdVector.addNew(p, y));
		// set element pointing to these vertices
		plane.addElement(new PiVector(0, 1, 2, 3));
		display.addGeometry(plane);
	}
	/**
	 * Determines in counter-clockwise order the angle of a given PdVector from
	 * the x-axis of the coordinate-system given by origin and basis.
	 * @param basis
	 * @param origin
	 * @param v
	 * @param radian if true, angle measured in radian, else in degree
	 * @return double angle
	 */
	public static double get2DVectorAngle(PdVector[] basis, PdVector origin, PdVector v, boolean radian) {
		PgPointSet pts = new PgPointSet();
		pts.addVertex(v);
		// A null origin or basis defaults to the world origin or axes.
		if (origin == null) origin = new PdVector(3);
		if (basis == null) {
			basis = new PdVector[3];
			basis[0] = new PdVector(1,0,0);
			basis[1] = new PdVector(0,1,0);
			basis[2] = new PdVector(0,0,1);
		}
		PnPCA.transformCoordinateSystem(pts, origin, basis);
		//Just take first two entries of v
		pts.getVertex(0).setEntry(2, 0);
		//normalize for scaling
		pts.getVertex(0).normalize();
		//take inverse cosine of first entry in quadrant
		double angle = Math.acos(pts.getVertex(0).getEntry(0));
		//check if in third or fourth quadrant then angle is given by 2pi - arccos
		if (Math.asin(pts.getVertex(0).getEntry(1)) < 0) {
			// asin(y) < 0 exactly when y < 0, which puts the result in (pi, 2pi). Example
			// v=(0,-1,0): acos(0)=pi/2, so 2pi - pi/2 = 3pi/2, i.e. 270 degrees.
			angle = 2*Math.PI - Math.acos(pts.getVertex(0).getEntry(0));
		}
		if (angle > 0) {
			if(radian) return angle;
			else return angle*180/Math.PI;
		}
		else {
			if(radian) return -angle;
			else return -angle*180/Math.PI;
		}
	}
	/**
	 * Returns distance of point p to plane given by origin and basis.
	 * @param basis
	 * @param origin
	 * @param p
	 * @return distance
	 */
	public static double getDistanceToPlane(PdVector[] basis, PdVector origin, PdVector p) {
		PgPointSet pts = new PgPointSet();
		pts.addVertex(p);
		PnPCA.transformCoordinateSystem(pts, origin, basis);
		return Math.abs(pts.getVertex(0).getEntry(2));
	}
	/**
	 * checks orientation of triangle; if the three given vertices are oriented
	 * counter-clockwise return true otherwise return false
	 * @param pi, accepts PdVector, three vertices in x y-plane
	 * @return boolean, true if z-axis of right-hand coordinate system is positive when given vectors are input
	 */
	public static boolean checkCClockwiseOrientTriangle(PdVector[] pi) {
		if (pi.length != 3) {
			System.out.println("You did not pass three vertices.");
			return false;
		} else {
			double a_x = pi[0].getEntry(0);
			double a_y = pi[0].getEntry(1);
			double b_x = pi[1].getEntry(0);
			double b_y = pi[1].getEntry(1);
			double c_x = pi[2].getEntry(0);
			double c_y = pi[2].getEntry(1);
			// z of (b-a)x(c-a). Collinear points give 0 and so false. Example a=(0,0), b=(1,0),
			// c=(0,1): 1 > 0, true.
			boolean same_orientation = (((b_x-a_x)*(c_y-a_y)-(c_x-a_x)*(b_y-a_y)) > 0);
			return same_orientation;
		}
	}
	/**
	 * Takes in a list of PdVector and returns the center of mass of these points
	 * @param points
	 * @return PdVector cm
	 */
	public static PdVector getCenterOfMass(PdVector[] points) {
		PdVector v = new PdVector();
		// All points must have the size of points[0]; an empty array throws here.
		int size = points[0].getSize();
		for (int i = 0; i < size; i++) {
			v.addEntry(0.0);
		}
		for (PdVector w : points) {
			v.add(w);
		}
		v.multScalar(1.0/points.length);
		return v;
	}


	
	/**
	 * Takes in a 3D vector v=(x,y,z) and computes a vector in the z=0 plane that is perpendicular to v (assuming v is the normal vector)
	 */
	public static PdVector calculate_perpendicular_vector_to_3d_normal(PdVector v) {
		PdVector res;
		PdVector z = new PdVector(0,0,1);
		// v parallel to the z-axis gives a zero vxz, leaving no rotation axis.
		PdVector vxz = PdVector.crossNew(v, z);
		double angle_vz = PdVector.angleWithOrientation(v, z, vxz);
		PdVector rotate_v_z = Quaternion.quaternionRotation(angle_vz, vxz, v);
		res = Quaternion.quaternionRotation(-Math.PI/2, new PdVector(0,1,0), rotate_v_z);
		return Quaternion.quaternionRotation(-angle_vz, vxz, res);
	}
	
	/**
	 * Calculates the center and radius of a d-sphere through d+1 points
	 * @param pts d+1 points in d dimensions
	 * @return PdVector[2] center at [0] and radius at [1]
	 */
	public static PdVector[] sphereThroughPoints(PdVector[] pts) {
		PdVector[] c_r = new PdVector[2];
		int nov = pts.length;
		int dim = pts[0].getSize();
		//Calculating \(|c-p|^2 = |c-q|^2\) for consecutive points p, q
		//Matrix containing \(2(q-p)\) rowwise
		PdMatrix m = new PdMatrix(dim);
		//Vector b
		PdVector b = new PdVector(dim);
		// Uses only pts[0..dim], i.e. dim+1 points in consecutive pairs. From |c-p|^2 = |c-q|^2
		// follows b_i = |q|^2 - |p|^2.
		for (int i = 0; i < dim; i++) {
			PdVector p = PdVector.copyNew(pts[i]);
			PdVector q = PdVector.copyNew(pts[i+1]);
			
			double b_val = 0;
			PdVector m_val = new PdVector(dim);
			for(int d = 0; d < dim; d++) {
				m_val.setEntry(d, -2*p.getEntry(d) + 2*q.getEntry(d));
				b_val+=-p.getEntry(d)*p.getEntry(d)+q.getEntry(d)*q.getEntry(d);
			}
			m.setRow(i, m_val);
			b.setEntry(i, b_val);
		}
		// Points on a common hyperplane make m singular. Example (1,0), (0,1), (-1,0): rows
		// (-2,2), (-2,-2) and b = (0,0), so the center is (0,0) and the radius 1.
		m.invert();
		c_r[0] = new PdVector();
		m.leftMultMatrix(c_r[0], b);
		// The radius is wrapped in a one-entry vector to fit the PdVector array.
		c_r[1] = new PdVector(new double[]{PdVector.dist(c_r[0], pts[0])});
		return c_r;
	}
}
