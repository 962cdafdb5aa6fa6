package devEZ.projects.pointSetDenoisingSMI;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

public class PjPointSetDenoisingTest {

	/**
	 * pointSetDenoisingSMI PaPointSetDenoising, Point Set Denoising: the noisy octahedron is
	 * smoothed, no point leaves the epsilon ball about its start, and some points move.
	 */
	@Test
	public void denoisingMovesPointsWithinEpsilon() {
		PjPointSetDenoising project = new PjPointSetDenoising("models/numeric/Octahedron_noisy_512.obj");
		project.setDisplay(new PvDisplay());
		project.start();
		PdVector[] start = PdVector.copyNew(project.m_pts.getVertices(), project.m_pts.getNumVertices());
		project.pointSetDenoising();
		double eps = project.m_epsilon.getValue(), moved = 0.;
		for (int i = 0; i < start.length; i++) {
			double d = PdVector.dist(start[i], project.m_pts.getVertex(i));
			assertTrue(d < eps);
			moved = Math.max(moved, d);
		}
		assertTrue(moved > 0.);
	}
}
