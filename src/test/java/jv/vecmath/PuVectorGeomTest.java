/*
 * Checks the plane, line, triangle and rotation helpers of PuVectorGeom on points whose results
 * are worked by hand.
 */
package jv.vecmath;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PuVectorGeomTest {

	/** Projections, signed distance and ray parameter of the intersection with a plane. */
	@Test
	public void planeAndLine() {
		// The normal has length 2; the distance 3 for z=4 shows it is normalized, and the origin,
		// on the side opposite the normal, gets -1.
		PdVector base = new PdVector(0., 0., 1.), normal = new PdVector(0., 0., 2.);
		PdVector p = new PdVector(1., 2., 4.);
		assertEquals(3., PuVectorGeom.distOfPointToPlane(p, base, normal), 1.e-12);
		assertEquals(-1., PuVectorGeom.distOfPointToPlane(new PdVector(0., 0., 0.), base, normal), 1.e-12);
		PdVector res = new PdVector(3);
		PuVectorGeom.projectPointToPlane(res, p, base, normal);
		assertEquals(0., res.dist(new PdVector(1., 2., 1.)), 1.e-12);
		// From (1,1,5) heading down, z=1 is reached at t=4, and res holds the hit point.
		double t = PuVectorGeom.intersectionOfLineAndPlane(res, new PdVector(1., 1., 5.), new PdVector(0., 0., -1.), base, normal);
		assertEquals(4., t, 1.e-12);
		assertEquals(0., res.dist(new PdVector(1., 1., 1.)), 1.e-12);
		// The line runs along z through base, so the distance is sqrt(3*3+4*4) = 5.
		assertEquals(5., PuVectorGeom.distOfPointToLine(new PdVector(3., 4., 7.), base, normal), 1.e-12);
	}

	/** Cotangents of a right triangle, circumcenter, and the rotation sense. */
	@Test
	public void triangleAndRotation() {
		double[] ctg = new double[3];
		PdVector a = new PdVector(0., 0., 0.), b = new PdVector(2., 0., 0.), c = new PdVector(0., 1., 0.);
		// The right angle is at a, so ctg[0]=0; at b it is adjacent 2 over opposite 1 = 2, and at
		// c it is 1/2.
		PuVectorGeom.ctg(ctg, a, b, c);
		assertEquals(0., ctg[0], 1.e-12);
		assertEquals(2., ctg[1], 1.e-12);
		assertEquals(0.5, ctg[2], 1.e-12);
		PdVector center = new PdVector(3);
		// A right triangle's circumcenter is the midpoint of its hypotenuse, (1,0.5,0), with
		// radius sqrt(5)/2 = sqrt(1.25).
		assertEquals(Math.sqrt(1.25), PuVectorGeom.circleThruPoints(center, 1, a, b, c), 1.e-12);
		assertEquals(0., center.dist(new PdVector(1., 0.5, 0.)), 1.e-12);
		PdVector r = new PdVector(3);
		// A quarter turn about z takes (1,0,0) to (0,1,0); the axis length 3 does not matter.
		PuVectorGeom.rotatePointAroundVector(r, new PdVector(1., 0., 0.), new PdVector(0., 0., 3.), Math.PI/2.);
		assertEquals(0., r.dist(new PdVector(0., 1., 0.)), 1.e-12);
	}
}
