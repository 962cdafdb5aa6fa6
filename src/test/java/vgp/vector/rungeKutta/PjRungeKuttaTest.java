package vgp.vector.rungeKutta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.project.AppletRun;
import jv.project.PvPickEvent;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;

import jvx.geom.PwBary;

public class PjRungeKuttaTest {

	/** A picked point starts an integral curve of the vector field on the surface. */
	@Test
	public void pickStartsIntegralCurve() {
		PjRungeKutta prj = new PjRungeKutta();
		PgElementSet torus = new PgElementSet(3);
		torus.computeTorus(15, 15, 2., 1.);
		PgElementSet.triangulate(torus);
		prj.setGeometry(torus);
		PvPickEvent event = new PvPickEvent(3);
		event.setGeometry(prj.m_geom);
		event.setElementInd(7);
		event.setBary(new PdBary(1./3., 1./3., 1./3.));
		prj.pickInitial(event);
		assertTrue(prj.m_poly.getNumVertices() > prj.m_discr.getValue());
		// The curve starts at the picked point.
		PdVector start = PwBary.getVertex(null, prj.m_geom, new PdBary(7, 1./3., 1./3., 1./3.));
		assertEquals(0., PdVector.dist(prj.m_poly.getVertex(0), start), 1.e-9);
		// The curve stays on the surface.
		for (int i=0; i<prj.m_poly.getNumVertices(); i++) {
			double[] p = prj.m_poly.getVertex(i).m_data;
			assertEquals(1., Math.hypot(Math.hypot(p[0], p[1])-2., p[2]), 0.1);
		}
	}

	/**
	 * PaRungeKutta started twice in one program, as a second start of the project does: the
	 * second project loads the default pretzel as the first did. Needs a display (run under Xvfb).
	 */
	@Test
	public void secondStartLoadsTheDefaultModel() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		AppletRun run = new AppletRun();
		try {
			PaRungeKutta.main(new String[0]);
			PjRungeKutta first = (PjRungeKutta)AppletRun.project(run.opened(PaRungeKutta.class));
			PaRungeKutta.main(new String[0]);
			PjRungeKutta second = (PjRungeKutta)AppletRun.project(run.opened(PaRungeKutta.class));
			assertTrue(first != second);
			assertTrue(first.m_geom.getNumVertices() > 0);
			assertEquals(first.m_geom.getNumVertices(), second.m_geom.getNumVertices());
		} finally {
			run.restore();
		}
	}
}
