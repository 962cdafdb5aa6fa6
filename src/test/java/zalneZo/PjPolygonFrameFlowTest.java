package zalneZo;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;
import jvx.geom.PgPolygonOnElementSet;

public class PjPolygonFrameFlowTest {

	/**
	 * The project's own start: default surface, its curvature frame field and the initial polygon
	 * of setDisplay. A step of the flow moves the inner vertices of the polygon.
	 */
	@Test
	public void stepMovesInitialPolygon() {
		PjPolygonFrameFlow project = new PjPolygonFrameFlow();
		project.setDisplay(new PvDisplay());
		PgPolygonOnElementSet curve = project.m_pwPolygonFrameFlow.m_polies[0];
		int n = curve.getNumVertices();
		PdVector[] before = new PdVector[n];
		for (int v=0; v<n; v++)
			before[v] = PdVector.copyNew(curve.getVertex(v));
		project.m_pwPolygonFrameFlow.step(true, false);
		double moved = 0.;
		for (int v=0; v<n; v++)
			moved = Math.max(moved, curve.getVertex(v).dist(before[v]));
		assertTrue(moved > 1e-5);
	}
}
