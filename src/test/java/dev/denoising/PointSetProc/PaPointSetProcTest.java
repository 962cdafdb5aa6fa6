package dev.denoising.PointSetProc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.project.PjProject;
import jv.vecmath.PdVector;

/**
 * The applet opens the noisy model given as parameter and the point set smoothing moves its
 * vertices, each within twice the mean distance of its nearest neighbours. Needs a display (run under Xvfb).
 */
public class PaPointSetProcTest {

	@Test
	public void opensAndSmoothsGivenModel() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PjProject[] proj = new PjProject[1];
		PaPointSetProc applet = new PaPointSetProc() {
			public PjProject getProject() {
				return proj[0] = super.getProject();
			}
		};
		PaPointSetProc.main(applet, new String[] {"model=models/numeric/Octahedron_noisy_512.obj"});
		// the project has read the mesh data of the model when its vertex star is set
		for (int i=0; i<200 && (proj[0] == null || ((PjPointSetProc)proj[0]).m_S == null); i++)
			Thread.sleep(50);
		PjPointSetProc psp = (PjPointSetProc)proj[0];
		PgElementSet geom = (PgElementSet)psp.getGeometry();
		assertEquals(258, geom.getNumVertices());
		PdVector[] orig = PdVector.copyNew(geom.getVertices());
		psp.pointSetSmoothing();
		double maxMove = 0.;
		for (int i=0; i<orig.length; i++)
			maxMove = Math.max(maxMove, PdVector.dist(orig[i], geom.getVertex(i)));
		// an accepted move stays within twice the mean 6-nearest-neighbour distance, 0.18, of the start
		assertTrue(maxMove > 0. && maxMove < 0.37);
	}
}
