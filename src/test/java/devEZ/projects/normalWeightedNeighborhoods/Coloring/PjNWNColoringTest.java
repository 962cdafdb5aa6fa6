package devEZ.projects.normalWeightedNeighborhoods.Coloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Color;

import org.junit.Test;

import jv.geom.PgPointSet;
import jv.project.PgGeometryIf;
import jv.viewer.PvDisplay;

public class PjNWNColoringTest {

	/**
	 * PaNWNColoring, Core Method: on the sphere sample every neighbourhood is planar, so the LPS copy
	 * colors all 162 points white, and every error is valid, so no point of the error copy is red.
	 */
	@Test
	public void coreMethodShowsErrorAndLPS() {
		PjNWNColoring project = new PjNWNColoring("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		project.coreMethod();
		PgPointSet error = null, lps = null;
		for (PgGeometryIf g : project.getDisplay().getGeometries()) {
			if ("Error".equals(g.getName()))
				error = (PgPointSet)g;
			if ("LPS".equals(g.getName()))
				lps = (PgPointSet)g;
		}
		assertEquals(162, lps.getNumVertices());
		for (int i = 0; i < 162; i++) {
			assertEquals(Color.white, lps.getVertexColor(i));
			assertNotEquals(Color.red, error.getVertexColor(i));
		}
	}
}
