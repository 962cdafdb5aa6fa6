package devEZ.projects.mandelbrot;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsObject;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

public class PjMandel3DTest {

	/** Smallest and largest x of the points on the real axis, and smallest x of all points. */
	private static double[] xRange(PgPointSet pts) {
		double[] r = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE};
		for (int i = 0; i < pts.getNumVertices(); i++) {
			double[] p = pts.getVertex(i).m_data;
			if (Math.abs(p[1]) < 1e-9 && Math.abs(p[2]) < 1e-9) {
				r[0] = Math.min(r[0], p[0]);
				r[1] = Math.max(r[1], p[0]);
			}
			r[2] = Math.min(r[2], p[0]);
		}
		return r;
	}

	/**
	 * PaMandel3D, Process (MT), Process (ST) and Marching Cubes on the default box
	 * [-2.2,1]x[-1.4,1.4]^2, step 0.05, 10 iterations. On the real axis both products are the
	 * complex square, so both sets meet it in the Mandelbrot set's segment: from its tip -2, whose
	 * orbit reaches 2, to its cusp 1/4, which ten iterations blur to 0.3 (0.35 leaves at the
	 * eighth). Their surface points on the axis run from the grid point -1.95 to 0.3, and none
	 * lies left of -1.95. Marching cubes puts the surface halfway between marked and unmarked grid
	 * points, so it reaches half a step, 0.025, beyond the surface points in x.
	 */
	@Test
	public void setsMeetRealAxisInMandelbrotSegment() {
		PjMandel3D project = new PjMandel3D();
		project.setDisplay(new PvDisplay());
		project.start();
		for (boolean multithreading : new boolean[] {true, false}) {
			project.generateMandeln(multithreading);
			double[] r = xRange(project.m_pts);
			assertEquals(-1.95, r[0], 1e-9);
			assertEquals(0.3, r[1], 1e-9);
			assertEquals(-1.95, r[2], 1e-9);
		}
		project.generateMarchingCubes();
		PgElementSet mc = null;
		for (PgGeometryIf g : project.getDisplay().getGeometries())
			if ("MC".equals(g.getName()))
				mc = (PgElementSet)g;
		PdVector[] pts = project.m_pts.getBounds(), mesh = mc.getBounds();
		assertEquals(-1.975, mesh[0].getEntry(0), 1e-9);
		assertEquals(pts[1].getEntry(0) + 0.025, mesh[1].getEntry(0), 1e-9);
	}

	/**
	 * PaMandel3D, Process (ST) on the default box, then Set with d = 0.1 around the points
	 * marked at the set's tip x = -1.95, and Process (ST) again: the grid ends at the box's
	 * upper bound x = -1.85, where the set's points on the axis reach.
	 */
	@Test
	public void setBoxAroundMarkedPointBoundsTheSet() {
		PjMandel3D project = new PjMandel3D();
		project.setDisplay(new PvDisplay());
		project.start();
		project.generateMandeln(false);
		double tip = xRange(project.m_pts)[2];
		for (int i = 0; i < project.m_pts.getNumVertices(); i++)
			if (project.m_pts.getVertex(i).m_data[0] == tip)
				project.m_pts.getVertex(i).setTag(PsObject.IS_SELECTED);
		project.setBounds(0.1);
		project.generateMandeln(false);
		assertEquals(-1.85, project.m_pts.getBounds()[1].getEntry(0), 1e-9);
	}
}
