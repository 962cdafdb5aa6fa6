package devEZ.projects.pointSetDenoisingSMI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import devEZ.tools.C;
import jv.geom.PgPointSet;
import jv.project.AppletRun;
import jv.vecmath.PdVector;

public class PjPointSetDenoisingTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/**
	 * PaPointSetDenoising from its main() on the noisy octahedron of models/numeric, Point Set
	 * Denoising in its panel with the default parameters: epsilon is twice the mean distance of the
	 * points to their 12 nearest neighbours, and no point leaves the epsilon ball about its start.
	 * The first six points are the tips: the normals about a tip, of faces or edges, make at
	 * least 45 degrees with its normal, the axis, so none passes rho = 0.9, the tip has no spread
	 * to classify and stays where it is. Every other point is classed as edge, planar or corner
	 * and coloured so.
	 */
	@Test
	public void denoisingKeepsTheRulesOfItsSteps() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaPointSetDenoising.main(new String[] {"model=models/numeric/Octahedron_noisy_512.obj"});
		PjPointSetDenoising project = (PjPointSetDenoising)AppletRun.project(m_run.opened(PaPointSetDenoising.class));
		PgPointSet pts = project.m_pts;
		int n = pts.getNumVertices();
		PdVector[] start = PdVector.copyNew(pts.getVertices(), n);
		double r = 0.;
		for (int i = 0; i < n; i++) {
			double[] d = new double[n];
			for (int j = 0; j < n; j++)
				d[j] = start[i].dist(start[j]);
			Arrays.sort(d);
			for (int k = 1; k <= 12; k++)
				r += d[k]/(12*n);
		}
		double eps = project.m_epsilon.getValue();
		assertEquals(258, n);
		assertEquals(2.*r, eps, 1e-12);
		PjPointSetDenoising_IP ip = (PjPointSetDenoising_IP)project.assureInspector("Info", "_IP");
		ip.actionPerformed(new ActionEvent(ip.m_pointSetDenoising, ActionEvent.ACTION_PERFORMED, ""));
		for (int i = 0; i < n; i++) {
			assertTrue(PdVector.dist(start[i], pts.getVertex(i)) < eps);
			Color c = pts.getVertexColor(i);
			if (i < 6) {
				assertEquals(0., PdVector.dist(start[i], pts.getVertex(i)), 0.);
				assertNull(c);
			} else
				assertTrue("vertex " + i, C.LIGHT_BEIGE.equals(c) || Color.WHITE.equals(c) || C.LIGHT_TEAL.equals(c));
		}
	}
}
