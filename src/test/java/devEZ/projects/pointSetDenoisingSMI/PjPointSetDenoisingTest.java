package devEZ.projects.pointSetDenoisingSMI;

import static org.junit.Assert.assertEquals;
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
	 * PaPointSetDenoising from its main() on the noisy cube of models/surfaces (386 points of a cube
	 * of half side 0.577 on an 8 by 8 grid a face), Point Set Denoising in its panel with the default
	 * parameters: epsilon is twice the mean distance of the points to their 12 nearest neighbours,
	 * and no point leaves the epsilon ball about its start. The neighbours whose normals agree with
	 * that of a point inside a face (one coordinate beyond 0.5) spread over the face, so it is
	 * classed planar (white); those of a point inside an edge (two such coordinates) line up along
	 * the edge, so it is classed as edge. The corners, whose neighbours of like normal depend on
	 * where their normals settle, are not checked.
	 */
	@Test
	public void denoisingClassesFacesAndEdges() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaPointSetDenoising.main(new String[] {"model=models/surfaces/cube_noisy.obj"});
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
		assertEquals(386, n);
		assertEquals(2.*r, eps, 1e-12);
		PjPointSetDenoising_IP ip = (PjPointSetDenoising_IP)project.assureInspector("Info", "_IP");
		ip.actionPerformed(new ActionEvent(ip.m_pointSetDenoising, ActionEvent.ACTION_PERFORMED, ""));
		int faces = 0, edges = 0;
		for (int i = 0; i < n; i++) {
			assertTrue(PdVector.dist(start[i], pts.getVertex(i)) < eps);
			int out = 0;
			for (int k = 0; k < 3; k++)
				if (Math.abs(start[i].getEntry(k)) > 0.5)
					out++;
			Color c = pts.getVertexColor(i);
			if (out == 1) {
				faces++;
				assertEquals("vertex " + i, Color.WHITE, c);
			} else if (out == 2) {
				edges++;
				assertEquals("vertex " + i, C.LIGHT_BEIGE, c);
			}
		}
		assertEquals(6*7*7, faces);
		assertEquals(12*7, edges);
	}

	/** PaPointSetDenoising started without a model loads its default, the noisy cube of models/surfaces (386 points). */
	@Test
	public void defaultModelLoads() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaPointSetDenoising.main(new String[0]);
		PjPointSetDenoising project = (PjPointSetDenoising)AppletRun.project(m_run.opened(PaPointSetDenoising.class));
		assertEquals(386, project.m_pts.getNumVertices());
	}
}
