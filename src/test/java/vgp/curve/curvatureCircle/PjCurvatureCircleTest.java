package vgp.curve.curvatureCircle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.vecmath.PdVector;

public class PjCurvatureCircleTest {

	/** The curvature circle of a circle of radius r is the circle itself, curvature 1/r. */
	@Test
	public void circleOfRadiusRHasCurvatureOneOverR() {
		PjCurvatureCircle prj = new PjCurvatureCircle();
		prj.m_refine.setValue(0);
		prj.m_reference.computeCircle(64, 2.);
		prj.m_reference.update(prj.m_reference);
		assertEquals(0.5, prj.m_mcf[5].length(), 1.e-2);
		prj.m_position.setValue(5);
		prj.m_position.update(prj.m_position);
		for (int i=0; i<prj.m_circle.getNumVertices(); i++)
			assertEquals(2., prj.m_circle.getVertex(i).length(), 2.e-2);
		assertEquals(0., PdVector.dist(prj.m_point.getVertex(0), prj.m_poly.getVertex(5)), 1.e-12);
	}
}
