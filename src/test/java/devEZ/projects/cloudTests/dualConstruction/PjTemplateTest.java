package devEZ.projects.cloudTests.dualConstruction;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgPolygonSet;
import jv.project.PgGeometryIf;
import jv.viewer.PvDisplay;

public class PjTemplateTest {

	/** dualConstruction PaTemplate, Core Method: the dual polygons are added to the display. */
	@Test
	public void coreMethodBuildsDualPolygons() {
		PjTemplate project = new PjTemplate("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		project.coreMethod();
		int polygons = 0;
		for (PgGeometryIf g : project.getDisplay().getGeometries())
			if (g instanceof PgPolygonSet)
				polygons += ((PgPolygonSet)g).getNumPolygons();
		assertTrue(polygons > 0);
	}
}
