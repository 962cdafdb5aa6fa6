package cyreRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.vecmath.PdVector;

public class PjChladniMarchingCubesTest {

	/**
	 * PaChladniMarchingCubes: the default figure is the zero set of
	 * 6 sin(pi u) sin(pi v) sin(pi w) in [-1,1]^3, sampled on a 32^3 grid.
	 */
	@Test
	public void computesChladniIsoSurface() {
		PjChladniMarchingCubes project = new PjChladniMarchingCubes();
		assertTrue(project.m_geom.getNumElements() > 1000);
		double max = 0.;
		for (int i = 0; i < project.m_geom.getNumVertices(); i++) {
			PdVector v = project.m_geom.getVertex(i);
			double f = 6.*Math.sin(3.14159*v.m_data[0])*Math.sin(3.14159*v.m_data[1])*Math.sin(3.14159*v.m_data[2]);
			max = Math.max(max, Math.abs(f));
		}
		assertTrue("max |f| = " + max, max < 0.1);
	}

	/** Entering 1 as threshold, as in its inspector, computes the level set f = 1. */
	@Test
	public void thresholdRecomputesIsoSurface() {
		PjChladniMarchingCubes project = new PjChladniMarchingCubes();
		project.m_threshold.setValue(1.);
		project.m_threshold.update(project.m_threshold);
		for (int i = 0; i < project.m_geom.getNumVertices(); i++) {
			PdVector v = project.m_geom.getVertex(i);
			assertEquals(1., 6.*Math.sin(3.14159*v.m_data[0])*Math.sin(3.14159*v.m_data[1])*Math.sin(3.14159*v.m_data[2]), 0.1);
		}
	}
}
