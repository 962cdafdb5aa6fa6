package zalneZo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import org.junit.After;
import org.junit.Test;

import jv.project.AppletRun;
import jv.vecmath.PdVector;
import jvx.geom.PgPolygonOnElementSet;

public class PjPolygonFrameFlowTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/** Largest length of the flow vectors shown at the inner vertices. */
	private static double maxFlow(PwPolygonFrameFlow flow, int n) {
		double max = 0.;
		for (int v=1; v<n-1; v++)
			max = Math.max(max, flow.m_flowField[0].getVector(v).length());
		return max;
	}

	/**
	 * PaPolygonFrameFlow from its main(): the default pretzel with its curvature frame field and
	 * the polygon of 6 vertices that the start lays on it. With Show gradient checked in the
	 * workshop's panel, the flow vector shown at an inner vertex is the part of its curvature
	 * vector c = (p[v-1]+p[v+1])/2 - p[v] along the frame, so it is tangent to the surface and
	 * flow . c = |flow|^2; each Step moves every inner vertex by the step width 0.1 times its flow
	 * vector and keeps the end points; after 200 steps the flow has come to rest, below 1% of its
	 * start. Needs a display (run under Xvfb).
	 */
	@Test
	public void stepsMoveThePolygonAlongItsFlowToRest() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaPolygonFrameFlow.main(new String[0]);
		PjPolygonFrameFlow project = (PjPolygonFrameFlow)m_run.opened(PaPolygonFrameFlow.class).viewer.getCurrentProject();
		PwPolygonFrameFlow flow = project.m_pwPolygonFrameFlow;
		PgPolygonOnElementSet curve = flow.m_polies[0];
		int n = curve.getNumVertices();
		assertEquals(6, n);
		flow.m_showGradient.setState(true);
		flow.update(flow.m_showGradient);
		PwPolygonFrameFlow_IP ip = (PwPolygonFrameFlow_IP)flow.assureInspector("Info", "_IP");
		PdVector[] start = PdVector.copyNew(curve.getVertices(), n);
		for (int v=1; v<n-1; v++) {
			PdVector c = PdVector.blendNew(0.5, start[v-1], 0.5, start[v+1]);
			c.sub(start[v]);
			PdVector f = flow.m_flowField[0].getVector(v);
			PdVector normal = project.m_geom.getElementNormal(curve.getVertexBary(v).getElementInd());
			assertEquals(f.sqrLength(), c.dot(f), 1e-12);
			assertEquals(0., f.dot(normal), 1e-12);
		}
		double first = maxFlow(flow, n);
		PdVector[] step = new PdVector[n];
		for (int v=1; v<n-1; v++)
			step[v] = PdVector.blendNew(1., start[v], 0.1, flow.m_flowField[0].getVector(v));
		ip.actionPerformed(new ActionEvent(ip.m_stepButton, ActionEvent.ACTION_PERFORMED, ""));
		for (int v=1; v<n-1; v++)
			assertArrayEquals(step[v].m_data, curve.getVertex(v).m_data, 1e-6);
		for (int i=1; i<200; i++)
			ip.actionPerformed(new ActionEvent(ip.m_stepButton, ActionEvent.ACTION_PERFORMED, ""));
		assertTrue(maxFlow(flow, n) < 0.01*first);
		assertArrayEquals(start[0].m_data, curve.getVertex(0).m_data, 0.);
		assertArrayEquals(start[n-1].m_data, curve.getVertex(n-1).m_data, 0.);
	}
}
