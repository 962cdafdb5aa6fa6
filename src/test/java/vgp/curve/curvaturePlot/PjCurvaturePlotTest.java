package vgp.curve.curvaturePlot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.vecmath.PdVector;

public class PjCurvaturePlotTest {

	/** The teeth of a circle of radius r have length scale/r and point outwards. */
	@Test
	public void circleHasCurvatureOneOverRadius() {
		PjCurvaturePlot prj = new PjCurvaturePlot();
		prj.m_refine.setValue(0);
		prj.m_scale.setValue(1.);
		prj.m_reference.computeCircle(64, 2.);
		prj.m_reference.update(prj.m_reference);
		assertEquals(64, prj.m_plot.getNumVertices());
		for (int i=0; i<64; i++) {
			assertEquals(0.5, PdVector.dist(prj.m_poly.getVertex(i), prj.m_plot.getVertex(i)), 1.e-2);
			assertEquals(2.5, prj.m_plot.getVertex(i).length(), 1.e-2);
		}
	}

	/** Dragging a control point and changing the refinement recompute curve and plot. */
	@Test
	public void plotFollowsControlPolygon() {
		PjCurvaturePlot prj = new PjCurvaturePlot();
		int nov = prj.m_plot.getNumVertices();
		PdVector before = PdVector.copyNew(prj.m_plot.getVertex(0));
		prj.m_reference.setVertex(0, 2., -1.);
		prj.m_reference.update(prj.m_reference);
		assertTrue(PdVector.dist(before, prj.m_plot.getVertex(0)) > 0.1);
		prj.m_refine.setValue(prj.m_refine.getValue()+1);
		prj.m_refine.update(prj.m_refine);
		assertEquals(2*nov, prj.m_plot.getNumVertices());
		assertEquals(2*nov, prj.m_teeth.getNumPolygons());
	}
}
