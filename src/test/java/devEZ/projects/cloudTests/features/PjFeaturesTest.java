package devEZ.projects.cloudTests.features;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgPolygonSet;
import jv.project.PgGeometryIf;
import jv.viewer.PvDisplay;

public class PjFeaturesTest {

	/** PaFeatures, Smooth then Partition: the feature values color the points and a partition graph is shown. */
	@Test
	public void smoothAndPartition() {
		PjFeatures project = new PjFeatures("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		project.coreMethod();
		project.partitionOld();
		int polygons = 0;
		for (PgGeometryIf g : project.getDisplay().getGeometries())
			if (g instanceof PgPolygonSet)
				polygons += ((PgPolygonSet)g).getNumPolygons();
		assertTrue(polygons > 0);
	}
}
