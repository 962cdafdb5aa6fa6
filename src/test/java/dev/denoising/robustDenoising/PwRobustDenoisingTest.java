/*
 * Gives a 9x9 triangulated unit plane Gaussian heights of deviation 0.02 from seed 3, runs the
 * workshop's L0 area sparse denoising, and requires the summed absolute height to drop below half
 * of its noisy value.
 */
package dev.denoising.robustDenoising;

import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

/** The sparse L0 denoising flattens a noisy plane. */
public class PwRobustDenoisingTest {

	@Test
	public void flattensNoisyPlane() {
		PgElementSet geom = new PgElementSet(3);
		geom.computePlane(9, 9, 0., 0., 1., 1.);
		PgElementSet.triangulate(geom);
		Random rnd = new Random(3);
		for (int i=0; i<geom.getNumVertices(); i++)
			geom.getVertex(i).m_data[2] = 0.02*rnd.nextGaussian();
		geom.makeElementNormals();
		geom.makeVertexNormals();
		double before = height(geom);
		PwRobustDenoising ws = new PwRobustDenoising();
		ws.setGeometry(geom);
		ws.L0_areaSparse();
		assertTrue(height(geom) < 0.5*before);
	}

	/**
	 * Sum of |z| over all vertices, which is the L1 distance of the mesh from the plane z = 0.
	 */
	private static double height(PgElementSet geom) {
		double h = 0.;
		for (int i=0; i<geom.getNumVertices(); i++)
			h += Math.abs(geom.getVertex(i).m_data[2]);
		return h;
	}
}
