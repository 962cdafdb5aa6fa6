package devEZ.projects.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import jv.object.CodeBase;
import jv.geom.PgElementSet;
import jv.viewer.PvDisplay;

public class PjTemplateTest {

	/** The project finds its default model relative to the code base, the repository root. */
	@Rule
	public final CodeBase m_codeBase = new CodeBase();

	/**
	 * templates PaTemplate: the project loads its default model, the cube of 216 points and 300
	 * triangles, into the display.
	 */
	@Test
	public void startLoadsDefaultModel() {
		PjTemplate project = new PjTemplate();
		project.setDisplay(new PvDisplay());
		project.start();
		PgElementSet cube = (PgElementSet)project.getGeometry();
		assertEquals(216, cube.getNumVertices());
		assertEquals(300, cube.getNumElements());
		assertTrue(project.getDisplay().containsGeometry(cube));
	}
}
