package valtaZo;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.loader.PgLoader;
import jv.project.PgGeometry;

public class PwEnvtDenoisingTest {

	/** Noisy cube of the default model, a cube of circumradius 1 with noise. */
	public static final String CUBE = "models/surfaces/cube_noisy.obj";

	/** Mean distance of the points to the cube of circumradius 1, taken as the largest coordinate. */
	public static double error(PgPointSet g) {
		double e = 0.;
		for (int i=0; i<g.getNumVertices(); i++)
			e += Math.abs(g.getVertex(i).maxAbs() - 1./Math.sqrt(3.));
		return e/g.getNumVertices();
	}

	/** PaEnvtDenoising, ENVT Denoising on its default model: the vertices move closer to the cube. */
	@Test
	public void envtDenoisingSmoothsCube() throws Exception {
		PgElementSet g = (PgElementSet)new PgLoader().loadGeometry((PgGeometry[])null, CUBE)[0];
		double before = error(g);
		PwEnvtDenoising ws = new PwEnvtDenoising();
		ws.setGeometry(g);
		ws.smoothingUpdate();
		assertTrue(error(g) < 0.8*before);
	}
}
