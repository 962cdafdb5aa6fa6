package devEZ.projects.fdm;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import devEZ.tools.C;
import jv.object.PsConfig;
import jv.viewer.PvDisplay;

public class PjFDMTest {

	private String m_codeBase;

	@Before
	public void setCodeBase() {
		m_codeBase = PsConfig.getCodeBase();
		PsConfig.setCodeBase(System.getProperty("user.dir") + "/");
	}

	@After
	public void resetCodeBase() {
		PsConfig.setCodeBase(m_codeBase);
	}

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
