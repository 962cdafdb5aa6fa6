package belbeLix.vecmath;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

import belbeLix.Statics;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

public class PuIsometryTest {
	/** The static fields of the regular map classes are put back after each test. */
	@Rule
	public final Statics m_statics = new Statics();

	/** Base triangle M, N, O of {p,q} on the hyperboloid, as the planar maps place it. */
	private static PdVector[] triangle(int p, int q) {
		double cosa = Math.cos(Math.PI/q)/Math.sin(Math.PI/p);
		double cosb = Math.cos(Math.PI/p)/Math.sin(Math.PI/q);
		return new PdVector[] {
			new PdVector(cosa, 0., PuMath.sinh(PuMath.acosh(cosa))),
			new PdVector(cosb, -PuMath.sinh(PuMath.acosh(cosb)), 0.),
			new PdVector(1., 0., 0.)};
	}

	/**
	 * The words of the generators of {4,8} act as hyperbolic isometries: they keep points on the
	 * hyperboloid and keep their distance, and r^p, s^q, t^2, (rs)^2 are the identity.
	 */
	@Test
	public void hyperbolicIsometryPreservesDistance() {
		PuSpace.setSpace(2);
		PuIsometry.setTriangle(triangle(4, 8));
		PuIsometry.setpq(4, 8);
		PdMatrix[] rst = PuIsometry.getIsometries();
		PdVector a = new PdVector(Math.sqrt(1.+0.25+0.09), 0.5, -0.3);
		PdVector b = new PdVector(Math.sqrt(1.+1.+4.), -1., 2.);
		PdMatrix m = PuIsometry.getTrans("rStsR", rst, "rst");
		PdVector ma = new PdVector(3), mb = new PdVector(3);
		m.leftMultMatrix(ma, a);
		m.leftMultMatrix(mb, b);
		assertEquals(1., PuHyperboloid.dot(ma, ma), 1e-9);
		assertEquals(PuHyperboloid.dist(a, b), PuHyperboloid.dist(ma, mb), 1e-9);
		String[] rel = {"rrrr", "ssssssss", "tt", "rsrs", "rtrt", "stst"};
		for (int i=0; i<rel.length; i++) {
			PdMatrix id = PuIsometry.getTrans(rel[i], rst, "rst");
			for (int j=0; j<3; j++)
				for (int k=0; k<3; k++)
					assertEquals(rel[i], j==k ? 1. : 0., id.getEntry(j, k), 1e-9);
		}
	}

	/**
	 * The disk models agree: the Poincare image of a hyperboloid point, taken to the Klein disk,
	 * is its Klein image, and the geodesic midpoint has half the distance to both ends.
	 */
	@Test
	public void modelsAndMidpoint() {
		PdVector p = new PdVector(Math.sqrt(1.+0.16+1.), 0.4, 1.);
		PdVector q = new PdVector(1., 0., 0.);
		PdVector[] poincare = {PdVector.copyNew(p)};
		PdVector[] klein = {PdVector.copyNew(p)};
		PuHyperboloid.hyperboloidToPoincare(poincare);
		PuHyperboloid.hyperboloidToKlein(klein);
		PuHyperbolic.projectToKlein(poincare);
		assertEquals(0., poincare[0].dist(klein[0]), 1e-12);
		PuHyperboloid.kleinToHyperboloid(klein);
		assertEquals(0., klein[0].dist(p), 1e-12);
		PdVector mid = PuHyperboloid.getMidPoint(p, q);
		assertEquals(PuHyperboloid.dist(p, q)/2., PuHyperboloid.dist(mid, q), 1e-12);
		assertEquals(PuHyperboloid.dist(p, q)/2., PuHyperboloid.dist(mid, p), 1e-12);
	}

	/**
	 * mapToCoshCurve takes a segment to its normal position symmetric about (1,0,0).
	 */
	@Test
	public void coshCurveNormalPosition() {
		PdVector p = new PdVector(Math.sqrt(1.+0.25+0.09), 0.5, -0.3);
		PdVector q = new PdVector(Math.sqrt(1.+1.+4.), -1., 2.);
		double d = PuHyperboloid.dist(p, q);
		PdMatrix m = PuHyperboloid.mapToCoshCurve(p, q);
		PdVector mp = new PdVector(3), mq = new PdVector(3);
		m.leftMultMatrix(mp, p);
		m.leftMultMatrix(mq, q);
		assertEquals(0., mp.dist(new PdVector(Math.cosh(d/2.), -Math.sinh(d/2.), 0.)), 1e-9);
		assertEquals(0., mq.dist(new PdVector(Math.cosh(d/2.), Math.sinh(d/2.), 0.)), 1e-9);
	}
}
