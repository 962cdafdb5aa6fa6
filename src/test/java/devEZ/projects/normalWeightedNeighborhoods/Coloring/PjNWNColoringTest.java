package devEZ.projects.normalWeightedNeighborhoods.Coloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Rule;
import org.junit.Test;

import devEZ.tools.C;
import jv.object.CodeBase;
import jv.geom.PgPointSet;
import jv.project.PgGeometryIf;
import jv.viewer.PvDisplay;

public class PjNWNColoringTest {

	/** The project finds its default model relative to the code base, the repository root. */
	@Rule
	public final CodeBase m_codeBase = new CodeBase();

	/**
	 * PaNWNColoring, Core Method on its default model, a 6x6 grid of points on each face of the
	 * cube [-1,1]^3: every point's best neighbourhood is planar, so the LPS copy colours all 216
	 * points white. With all weights 1 the neighbours of the 20 points of each face's outer ring
	 * reach into the next face, those of its inner 16 points do not: the error copy shows the 120
	 * ring points past the middle from white to blue, the 96 inner points within its first tenth.
	 */
	@Test
	public void coreMethodShowsCubeEdgesInError() {
		PjNWNColoring project = new PjNWNColoring();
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
		assertEquals(216, lps.getNumVertices());
		int ring = 0;
		for (int i = 0; i < 216; i++) {
			assertEquals(Color.white, lps.getVertexColor(i));
			int onSide = 0;
			for (double c : error.getVertex(i).m_data)
				if (Math.abs(c) > 0.8)
					onSide++;
			// Share of the way from white to blue, read from the red channel.
			double p = (255. - error.getVertexColor(i).getRed())/(255. - C.DGD_DARK_BLUE.getRed());
			if (onSide >= 2)
				ring++;
			assertTrue("vertex " + i + " at " + p, onSide >= 2 ? p > 0.5 : p < 0.1);
		}
		assertEquals(120, ring);
	}
}
