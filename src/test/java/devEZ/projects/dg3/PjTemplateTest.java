package devEZ.projects.dg3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import jv.viewer.PvDisplay;

public class PjTemplateTest {

	/** dg3 PaTemplate: the loaded model is kept as the project's geometry and hidden from view. */
	@Test
	public void startLoadsAndHidesModel() {
		PjTemplate project = new PjTemplate("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		project.coreMethod();
		assertEquals(162, ((jv.geom.PgPointSet)project.getGeometry()).getNumVertices());
		assertFalse(project.getGeometry().isVisible());
	}
}
