package devEZ.projects.dg3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.viewer.PvDisplay;

public class PjTemplateTest {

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
	 * dg3 PaTemplate: the project loads its default model, the cube of 216 points and 300
	 * triangles, keeps it as its geometry and hides it from view.
	 */
	@Test
	public void startLoadsAndHidesDefaultModel() {
		PjTemplate project = new PjTemplate();
		project.setDisplay(new PvDisplay());
		project.start();
		PgElementSet cube = (PgElementSet)project.getGeometry();
		assertEquals(216, cube.getNumVertices());
		assertEquals(300, cube.getNumElements());
		assertFalse(cube.isVisible());
	}
}
