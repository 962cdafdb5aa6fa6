package devEZ.projects.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.viewer.PvDisplay;

public class PjTemplateTest {

	/** templates PaTemplate: the model given as file name is loaded into the display. */
	@Test
	public void startLoadsModel() {
		PjTemplate project = new PjTemplate("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		project.coreMethod();
		assertEquals(162, ((jv.geom.PgPointSet)project.getGeometry()).getNumVertices());
		assertTrue(project.getDisplay().containsGeometry(project.getGeometry()));
	}
}
