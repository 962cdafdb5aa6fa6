package devEZ.projects.normalWeightedNeighborhoods.Coloring;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import jv.project.PgGeometryIf;
import jv.viewer.PvDisplay;

public class PjNWNColoringTest {

	/** PaNWNColoring, Core Method: the error and the local point structure are shown as colored copies. */
	@Test
	public void coreMethodShowsErrorAndLPS() {
		PjNWNColoring project = new PjNWNColoring("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		project.coreMethod();
		PgGeometryIf error = null, lps = null;
		for (PgGeometryIf g : project.getDisplay().getGeometries()) {
			if ("Error".equals(g.getName()))
				error = g;
			if ("LPS".equals(g.getName()))
				lps = g;
		}
		assertNotNull(error);
		assertNotNull(lps);
	}
}
