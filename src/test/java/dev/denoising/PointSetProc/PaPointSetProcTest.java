package dev.denoising.PointSetProc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.project.AppletRun;
import jv.vecmath.PdVector;

/**
 * PaPointSetProc from its main() opens its default model 20.obj, the icosahedron refined twice
 * onto the unit sphere (162 vertices, 320 triangles) with noise. Needs a display (run under Xvfb).
 */
public class PaPointSetProcTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/**
	 * Points Set Smoothing in the panel moves each vertex less than twice the mean distance r of
	 * the points to their 6 nearest neighbours, 0.30 on this model, the bound of its vertex
	 * update, and the largest move comes near that bound, above 1.5 r.
	 */
	@Test
	public void smoothingMovesVerticesUpToTwiceTheNeighbourDistance() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaPointSetProc.main(new String[0]);
		PjPointSetProc p = (PjPointSetProc)AppletRun.project(m_run.opened(PaPointSetProc.class));
		PgElementSet g = (PgElementSet)p.getGeometry();
		int n = g.getNumVertices();
		assertEquals(162, n);
		assertEquals(320, g.getNumElements());
		PdVector[] start = PdVector.copyNew(g.getVertices(), n);
		double r = 0.;
		for (int i=0; i<n; i++) {
			double[] d = new double[n];
			for (int j=0; j<n; j++)
				d[j] = start[i].dist(start[j]);
			Arrays.sort(d);
			for (int k=1; k<=6; k++)
				r += d[k]/(6*n);
		}
		PjPointSetProc_IP ip = (PjPointSetProc_IP)p.assureInspector("Info", "_IP");
		ip.actionPerformed(new ActionEvent(ip.m_faceNormalPCA, ActionEvent.ACTION_PERFORMED, ""));
		double maxMove = 0.;
		for (int i=0; i<n; i++)
			maxMove = Math.max(maxMove, start[i].dist(g.getVertex(i)));
		assertTrue(maxMove < 2.*r && maxMove > 1.5*r);
	}

	/**
	 * Vertex Update in the panel, one iteration, keeps the vertices within 0.06 of the unit
	 * sphere, as they start: an edge vertex moves half way to its least squares position.
	 */
	@Test
	public void vertexUpdateKeepsVerticesNearTheSphere() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaPointSetProc.main(new String[0]);
		PjPointSetProc p = (PjPointSetProc)AppletRun.project(m_run.opened(PaPointSetProc.class));
		PgElementSet g = (PgElementSet)p.getGeometry();
		p.m_numIteration.setValue(1);
		PjPointSetProc_IP ip = (PjPointSetProc_IP)p.assureInspector("Info", "_IP");
		ip.actionPerformed(new ActionEvent(ip.m_kdTreeComp, ActionEvent.ACTION_PERFORMED, ""));
		for (int i=0; i<g.getNumVertices(); i++)
			assertEquals(1., g.getVertex(i).length(), 0.06);
	}
}
