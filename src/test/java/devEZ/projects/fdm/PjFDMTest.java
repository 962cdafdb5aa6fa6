package devEZ.projects.fdm;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Rule;
import org.junit.Test;

import devEZ.tools.C;
import jv.object.CodeBase;
import jv.viewer.PvDisplay;

public class PjFDMTest {

	/** The project finds its default model relative to the code base, the repository root. */
	@Rule
	public final CodeBase m_codeBase = new CodeBase();

	/**
	 * PaFDM, Generate Entities with FDM on its default model, the twice refined cube [-1,1]^3/sqrt(3)
	 * with noise: with k = 4 the neighbours of a point inside a face lie in that face, those of a
	 * point on an edge in two faces, so with tau = 0.5 exactly the 8 corners and 36 edge points
	 * are coloured blue and the 54 points inside the faces white.
	 */
	@Test
	public void fdmMarksEdgesAndCornersOfCube() {
		PjFDM project = new PjFDM();
		project.setDisplay(new PvDisplay());
		project.start();
		project.m_k.setValue(4);
		project.m_tau.setValue(0.5);
		project.generateEntities("FDM", false);
		assertEquals(98, project.pts.getNumVertices());
		for (int i = 0; i < 98; i++) {
			// Points on an edge have two coordinates near +-1/sqrt(3); inside a face only one.
			int onSide = 0;
			for (double c : project.pts.getVertex(i).m_data)
				if (Math.abs(c) > 0.45)
					onSide++;
			assertEquals("vertex " + i, onSide >= 2 ? C.DGD_DARK_BLUE : Color.white, project.pts.getVertexColor(i));
		}
	}
}
