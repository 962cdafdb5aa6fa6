package devEZ.projects.cloudTests.cloudDensities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgPointSet;
import jv.project.PgGeometryIf;
import jv.viewer.PvDisplay;

public class PjCloudDensititesTest {

	/**
	 * PaCloudDensitites, Core Method: each of the 320 triangles of the unit sphere sample is refined
	 * four times into 153 vertices; on the sphere the mean curvature is near its maximum everywhere,
	 * so more than one point per vertex is kept, at most 1+21 per vertex, and every point lies within
	 * the offset (0.1 times a density of at most 1, squared) of the triangles.
	 */
	@Test
	public void coreMethodScattersPoints() {
		PjCloudDensitites project = new PjCloudDensitites("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		project.coreMethod("Mean Curvature", "Linear");
		PgPointSet points = null;
		for (PgGeometryIf g : project.getDisplay().getGeometries())
			if ("Points".equals(g.getName()))
				points = (PgPointSet)g;
		int nov = points.getNumVertices();
		assertTrue("points " + nov, nov > 320*153 && nov < 320*153*22);
		for (int i = 0; i < nov; i += 97)
			assertEquals(0.98, points.getVertex(i).length(), 0.03);
	}
}
