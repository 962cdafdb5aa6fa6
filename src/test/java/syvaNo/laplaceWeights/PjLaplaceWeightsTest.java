package syvaNo.laplaceWeights;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Button;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgPointSet;
import jv.project.AppletRun;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PjLaplaceWeightsTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/** The k nearest neighbors come nearest first. */
	@Test
	public void nearestNeighborsNearestFirst() {
		PgPointSet g = new PgPointSet(3);
		double[] xs = {0., 3., 1., 7., 2.};
		for (double x : xs)
			g.addVertex(new PdVector(x, 0., 0.));
		KdTree tree = new KdTree(g);
		PiVector nn = tree.getNearestNeighbors(new PdVector(0., 0., 0.), 3, -1, true);
		assertArrayEquals(new int[] {0, 2, 4}, nn.m_data);
		nn = tree.getNearestNeighbors(new PdVector(6., 0., 0.), 2, -1, true);
		assertArrayEquals(new int[] {3, 1}, nn.m_data);
	}

	/**
	 * PaLaplaceWeights from its main() opens its default model, the 1000 points of the unit sphere
	 * models/primitive/Sphere_1000.jvx; its buttons in order give each point the neighborhood of
	 * its 6 nearest points (Max Valence), itself first, and the Laplacian of the test function
	 * 5000*x with the heat kernel weights -(4*pi*t)^(-3/2)*A_j*exp(-|p_i-p_j|^2/(4*t)) of the
	 * neighbors, t = 0.01 and A_j their areas in the local kd-tree, and the weight of the point
	 * itself that makes the weights sum to zero. Needs a display (run under Xvfb).
	 */
	@Test
	public void weightsSumToZero() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaLaplaceWeights.main(new String[0]);
		PjLaplaceWeights p = (PjLaplaceWeights)m_run.opened(PaLaplaceWeights.class).m_viewer.getCurrentProject();
		PjLaplaceWeights_IP ip = (PjLaplaceWeights_IP)p.assureInspector("Info", "_IP");
		Button[] step = {ip.bGlobalKdTree, ip.bNeighborhoods, ip.bLocalCoordinates, ip.bLocalKdTrees, ip.bLaplacians};
		for (int k=0; k<step.length; k++)
			ip.actionPerformed(new ActionEvent(step[k], ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(1000, p.laplacians.length);
		for (int i=0; i<1000; i++) {
			PiVector nb = p.neighborhoods[i];
			assertEquals(6, nb.getSize());
			assertEquals(i, nb.getEntry(0));
			PdVector v = p.m_geom.getVertex(i);
			double lap = 0.;
			for (int j=1; j<6; j++) {
				PdVector w = p.m_geom.getVertex(nb.getEntry(j));
				lap -= Math.pow(4.*Math.PI*0.01, -1.5)*p.localKdTrees[i].getVolume(j)
					*Math.exp(-v.sqrDist(w)/0.04)*5000.*(w.m_data[0]-v.m_data[0]);
			}
			assertEquals(lap, p.laplacians[i], 1.e-9*Math.abs(lap));
		}
	}

	/**
	 * As above, with the influence radius (Infl. Radius) 0.1, below the spacing of some points:
	 * each neighborhood holds only points within 0.1 of its point, and some fewer than 6.
	 */
	@Test
	public void neighborhoodsKeepInfluenceRadius() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaLaplaceWeights.main(new String[0]);
		PjLaplaceWeights p = (PjLaplaceWeights)m_run.opened(PaLaplaceWeights.class).m_viewer.getCurrentProject();
		PjLaplaceWeights_IP ip = (PjLaplaceWeights_IP)p.assureInspector("Info", "_IP");
		p.influence.setValue(0.1);
		ip.actionPerformed(new ActionEvent(ip.bGlobalKdTree, ActionEvent.ACTION_PERFORMED, ""));
		ip.actionPerformed(new ActionEvent(ip.bNeighborhoods, ActionEvent.ACTION_PERFORMED, ""));
		int fewer = 0;
		for (int i=0; i<1000; i++) {
			PiVector nb = p.neighborhoods[i];
			for (int j=0; j<nb.getSize(); j++)
				assertTrue(p.m_geom.getVertex(i).dist(p.m_geom.getVertex(nb.getEntry(j))) <= 0.1);
			if (nb.getSize() < 6)
				fewer++;
		}
		assertTrue(fewer > 0);
	}
}
