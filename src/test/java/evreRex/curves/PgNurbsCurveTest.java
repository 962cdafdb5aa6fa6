package evreRex.curves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.vecmath.PdVector;

public class PgNurbsCurveTest {

	/**
	 * Base curve: quadratic, control points (-2,-1),(-1,1),(0,-1),(1,1),(2,-1), knots
	 * [0,0,0,1,2,3,3,3]. With equal weights it is the B-spline: at t=1.5 the bases of points 1,2,3
	 * are 1/8, 3/4, 1/8, and the ends interpolate the first and last control point.
	 */
	@Test
	public void equalWeightsGiveBSpline() {
		PgNurbsCurve curve = new PgNurbsCurve(3);
		curve.m_controlWeights.setConstant(2.);
		PdVector p = new PdVector(3);
		curve.eval(p, 1.5);
		assertEquals(0., p.m_data[0], 1e-12);
		assertEquals(-0.5, p.m_data[1], 1e-12);
		curve.eval(p, 0.);
		assertEquals(-2., p.m_data[0], 1e-12);
		curve.eval(p, 3.);
		assertEquals(2., p.m_data[0], 1e-12);
		assertEquals(-1., p.m_data[1], 1e-12);
	}

	/** The curve is sampled from its control points and follows edits of points and weights. */
	@Test
	public void followsControlPointsAndWeights() {
		PjNurbsCurve project = new PjNurbsCurve();
		PgNurbsCurve curve = project.m_pCurve;
		int mid = curve.getNumVertices()/2;
		double y = curve.getVertex(mid).m_data[1];
		curve.getControlPolygon().getVertex(2).m_data[1] = 2.;
		curve.getControlPolygon().update(curve.getControlPolygon());
		assertTrue(curve.getVertex(mid).m_data[1] > y + 0.5);
		y = curve.getVertex(mid).m_data[1];
		curve.m_controlWeights.m_data[2] = 5.;
		curve.getControlPolygon().update(curve.getControlPolygon());
		assertTrue(curve.getVertex(mid).m_data[1] > y);
		y = curve.getVertex(mid).m_data[1];
		curve.m_bMemSpeedUp = true;
		curve.calcBaseFunctions();
		curve.getControlPolygon().update(curve.getControlPolygon());
		assertEquals(y, curve.getVertex(mid).m_data[1], 1e-12);
	}

	/** Closing the curve wraps the bases: they sum to one all around. */
	@Test
	public void closedCurveBasesSumToOne() {
		PgNurbsCurve curve = new PgNurbsCurve(3);
		curve.closeCurve();
		assertTrue(curve.isClosed());
		assertEquals(6, curve.m_knotVector.getSize());
		for (double t = 0.; t < 5.; t += 0.37) {
			double sum = 0.;
			for (int i = 0; i < 5; i++)
				sum += curve.NBase(i, 3, t);
			assertEquals(1., sum, 1e-12);
		}
	}
}
