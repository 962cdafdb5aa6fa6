package devEZ.projects.cloudTests.cloudDensities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgPointSet;
import jv.project.PgGeometryIf;
import jv.viewer.PvDisplay;

public class PjCloudDensititesTest {

	/** PaCloudDensitites, Core Method: points are scattered about the mesh by its mean curvature. */
	@Test
	public void coreMethodScattersPoints() {
		PjCloudDensitites project = new PjCloudDensitites("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		project.coreMethod("Mean Curvature", "Linear");
		int points = 0;
		for (PgGeometryIf g : project.getDisplay().getGeometries())
			if ("Points".equals(g.getName()))
				points = ((PgPointSet)g).getNumVertices();
		assertTrue(points > 0);
	}
}
