package devEZ.projects.cloudTests.cloudSurfaceModel;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgPointSet;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

public class PjTemplateTest {

	/**
	 * cloudSurfaceModel PaTemplate, Core Method: droplets rise above the darker vertices of the
	 * unit sphere along their normals, between heights 3 and 6.
	 */
	@Test
	public void coreMethodRaisesCloudAboveDarkVertices() {
		PjTemplate project = new PjTemplate("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		project.coreMethod();
		PgPointSet cloud = null;
		for (PgGeometryIf g : project.getDisplay().getGeometries())
			if ("Cloud Points".equals(g.getName()))
				cloud = (PgPointSet)g;
		assertTrue(cloud.getNumVertices() > 0);
		for (int i = 0; i < cloud.getNumVertices(); i++) {
			PdVector v = cloud.getVertex(i);
			assertTrue(v.length() > 3.9 && v.length() < 7.1 && v.getEntry(2) > 0.);
		}
	}
}
