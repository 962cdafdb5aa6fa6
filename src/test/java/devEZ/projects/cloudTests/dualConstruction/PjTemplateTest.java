package devEZ.projects.cloudTests.dualConstruction;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import devEZ.tools.C;
import jv.geom.PgElementSet;
import jv.project.PgGeometryIf;
import jv.viewer.PvDisplay;

public class PjTemplateTest {

	/** dualConstruction PaTemplate, Core Method: the chosen clouds cover every point of the sphere sample, so all turn blue. */
	@Test
	public void coreMethodBuildsDualPolygons() {
		PjTemplate project = new PjTemplate("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		project.coreMethod();
		PgElementSet pts = null;
		for (PgGeometryIf g : project.getDisplay().getGeometries())
			if (g instanceof PgElementSet)
				pts = (PgElementSet)g;
		assertEquals(162, pts.getNumVertices());
		for (int i = 0; i < 162; i++)
			assertEquals(C.DGD_BLUE, pts.getVertexColor(i));
	}
}
