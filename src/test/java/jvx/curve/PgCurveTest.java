package jvx.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgPolygon;
import jv.vecmath.PdVector;

public class PgCurveTest {

	@Test
	public void curvesComputeTheirVertices() {
		PgFunction fun = new PgFunction();
		assertEquals(fun.m_numPoints.getValue(), fun.getNumVertices());
		fun.m_numPoints.setValue(11);
		fun.update(fun.m_numPoints);
		assertEquals(11, fun.getNumVertices());

		PgParmCurve curve = new PgParmCurve();
		curve.m_numPoints.setValue(21);
		curve.update(curve.m_numPoints);
		assertEquals(21, curve.getNumVertices());

		// A quadratic Bezier curve runs from the first to the last control point, its middle
		// is a quarter of the way from the middle control point to the chord.
		PgBezierCurve bezier = new PgBezierCurve(2);
		bezier.addControlPoint(new PdVector(0., 0.));
		bezier.addControlPoint(new PdVector(1., 2.));
		bezier.addControlPoint(new PdVector(2., 0.));
		bezier.setNumVertices(5);
		bezier.update(bezier);
		assertEquals(0., PdVector.dist(bezier.getVertex(0), new PdVector(0., 0.)), 1.e-12);
		assertEquals(0., PdVector.dist(bezier.getVertex(2), new PdVector(1., 1.)), 1.e-12);
		assertEquals(0., PdVector.dist(bezier.getVertex(4), new PdVector(2., 0.)), 1.e-12);
	}

	@Test
	public void tubeAroundPolygon() {
		PgPolygon poly = new PgPolygon(3);
		poly.setNumVertices(4);
		for (int i=0; i<4; i++)
			poly.setVertex(i, new PdVector(i, 0., 0.));
		PgTube tube = new PgTube(3);
		tube.setPolygon(poly);
		tube.setThickness(0.1);
		tube.setDiscr(6);
		tube.computeTube();
		assertEquals(4*6, tube.getNumVertices());
		assertEquals(3*6, tube.getNumElements());
		// all vertices at the thickness from the axis
		for (int i=0; i<tube.getNumVertices(); i++) {
			PdVector v = tube.getVertex(i);
			assertEquals(0.1, Math.sqrt(v.getEntry(1)*v.getEntry(1)+v.getEntry(2)*v.getEntry(2)), 1.e-10);
		}
		assertTrue(tube.checkNeighbour(false));
	}
}
