package jv.viewer;

import static org.junit.Assert.assertEquals;

import java.awt.Point;

import org.junit.Test;

import jv.geom.PgPointSet;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvCameraIf;
import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

public class PvDisplayTest {

	/** Camera at distance 10 looking along -z onto the origin with field of view 22.5 degrees. */
	@Test
	public void cameraProjectsKnownPoint() {
		PvCameraIf cam = new PvDisplay().getCamera();
		cam.setDist(10.);
		PdMatrix m = cam.getTransMatrix(1);
		// (1, 0, 5, 1): x' = k*1 with k = 1/(10*tan(11.25 deg)), w = 1 - 5/10 in perspective.
		double[] p = {1., 0., 5., 1.}, q = new double[4];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				q[i] += m.m_data[i][j]*p[j];
		double k = 1./(10.*Math.tan(Math.toRadians(22.5)/2.));
		assertEquals(k/0.5, q[0]/q[3], 1.e-12);
		assertEquals(0., q[1]/q[3], 1.e-12);
	}

	/** Project recording the picks the display sends. */
	static class Picks extends PjProject {
		int m_vertex = -2;
		boolean m_bDisplay;
		Picks() { super("picks"); }
		public void pickVertex(PgGeometryIf geom, int vIndex, PdVector pos) { m_vertex = vIndex; }
		public void pickDisplay(PvPickEvent pos) { m_bDisplay = true; }
	}

	/** Vertices at x = -1 and x = 1 are fitted to pixels 10 and 190 of a 200x200 display. */
	@Test
	public void pickSendsNearestVertex() {
		PvDisplay disp = new PvDisplay();
		disp.setSize(200, 200);
		PgPointSet ps = new PgPointSet(3);
		ps.setNumVertices(2);
		ps.setVertex(0, new PdVector(-1., 0., 0.));
		ps.setVertex(1, new PdVector(1., 0., 0.));
		disp.addGeometry(ps);
		Picks picks = new Picks();
		disp.addPickListener(picks);
		disp.setMajorMode(5);

		disp.pick(new Point(183, 104), false);
		assertEquals(1, picks.m_vertex);
		disp.pick(new Point(100, 100), false);
		assertEquals(true, picks.m_bDisplay);
	}
}
