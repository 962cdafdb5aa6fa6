/*
 * Checks that primitives build their geometry on their shape: sphere and circle vertices lie at
 * the radius from the center, and the samples of the function primitives satisfy their formulas.
 * Each primitive is computed with update on itself, update with a changed parameter, or
 * computeSample.
 */
package jvx.primitive;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.vecmath.PdVector;

public class PgPrimitiveTest {

	@Test
	public void primitivesLieOnTheirShape() {
		PgSphere sphere = new PgSphere();
		sphere.update(sphere);
		// 25 meridians by 15 parallels of the unit sphere, in 24x14 quadrilaterals
		assertEquals(375, sphere.getNumVertices());
		// 24 x 14 = 336 quadrilaterals between the 25 x 15 = 375 vertices.
		assertEquals(336, sphere.getNumElements());
		for (int i=0; i<sphere.getNumVertices(); i++)
			assertEquals(1., PdVector.dist(sphere.getVertex(i), sphere.m_base), 1.e-12);
		sphere.m_radius.setValue(2.);
		// Update with the radius parameter recomputes the vertices at the new radius.
		sphere.update(sphere.m_radius);
		assertEquals(2., PdVector.dist(sphere.getVertex(0), sphere.m_base), 1.e-12);

		PgCircle circle = new PgCircle();
		circle.setRadius(3.);
		circle.update(circle.m_radius);
		for (int i=0; i<circle.getNumVertices(); i++)
			assertEquals(3., PdVector.dist(circle.getVertex(i), circle.getBase()), 1.e-12);

		// The function primitives compute their samples.
		PgSegmentF segment = new PgSegmentF();
		segment.computeSample();
		assertEquals(Math.sqrt(2.), PdVector.dist(segment.getVertex(0), segment.getVertex(1)), 1.e-12);
		PgCircleF circleF = new PgCircleF();
		circleF.computeSample();
		for (int i=0; i<circleF.getNumVertices(); i++)
			assertEquals(1., circleF.getVertex(i).length(), 1.e-12);
		PgCurveF curveF = new PgCurveF();
		curveF.computeSample();
		assertEquals(30, curveF.getNumVertices());
		// figure eight (cos u, sin 2u): y^2 = 4x^2(1-x^2)
		double x = curveF.getVertex(7).getEntry(0), y = curveF.getVertex(7).getEntry(1);
		// From sin 2u = 2 sin u cos u it follows that y^2 = 4 cos^2 u sin^2 u = 4x^2(1-x^2), for
		// any sample; vertex 7 is one of them.
		assertEquals(4.*x*x*(1.-x*x), y*y, 1.e-12);
		PgPlotF plotF = new PgPlotF();
		plotF.computeSample();
		PdVector v = plotF.getVertex(0);
		assertEquals(Math.cos(v.getEntry(0))+Math.exp(-v.getEntry(0)*v.getEntry(0)), v.getEntry(1), 1.e-12);
		// graph of 2+sin(uv) sampled on 30x30 points of [-pi,pi]^2, in 29x29 quadrilaterals
		PgGraphF graphF = new PgGraphF();
		graphF.computeSample();
		assertEquals(900, graphF.getNumVertices());
		assertEquals(841, graphF.getNumElements());
		// 30 samples over a length of 2 pi leave 29 steps of size h.
		double h = 2.*Math.PI/29.;
		// In rows of 30, index 31 = 1*30+1 is the second sample in both directions, so u = v =
		// -pi+h and uv = (pi-h)^2.
		v = graphF.getVertex(31);
		assertEquals(-Math.PI+h, v.getEntry(0), 1.e-12);
		assertEquals(-Math.PI+h, v.getEntry(1), 1.e-12);
		assertEquals(2.+Math.sin((Math.PI-h)*(Math.PI-h)), v.getEntry(2), 1.e-12);
	}
}
