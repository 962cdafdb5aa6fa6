package devEZ.projects.mandelbrot;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.project.PgGeometryIf;
import jv.viewer.PvDisplay;

public class PjMandel3DTest {

	/**
	 * PaMandel3D, Process (MT) and (ST) then Marching Cubes: the surface points of the 3D Mandelbrot
	 * set are sampled and marching cubes meshes the single threaded one.
	 */
	@Test
	public void processAndMarchingCubes() {
		PjMandel3D project = new PjMandel3D("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		project.generateMandeln(true);
		assertTrue(project.m_pts.getNumVertices() > 0);
		project.generateMandeln(false);
		assertTrue(project.m_pts.getNumVertices() > 0);
		project.generateMarchingCubes();
		PgElementSet mc = null;
		for (PgGeometryIf g : project.getDisplay().getGeometries())
			if ("MC".equals(g.getName()))
				mc = (PgElementSet)g;
		assertNotNull(mc);
		assertTrue(mc.getNumElements() > 0);
	}
}
