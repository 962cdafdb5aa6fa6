package devEZ.projects.cloudTests.features;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgPolygonSet;
import jv.project.PgGeometryIf;
import jv.viewer.PvDisplay;

public class PjFeaturesTest {

	/**
	 * PaFeatures, Smooth then Partition: the chosen points lie outside each other's neighbourhood of
	 * radius 0.4, and an edge joins two of them only where their neighbourhoods overlap.
	 */
	@Test
	public void smoothAndPartition() {
		PjFeatures project = new PjFeatures("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		project.coreMethod();
		project.partitionOld();
		PgPolygonSet graph = null;
		for (PgGeometryIf g : project.getDisplay().getGeometries())
			if (g instanceof PgPolygonSet)
				graph = (PgPolygonSet)g;
		for (int i = 0; i < graph.getNumVertices(); i++)
			for (int j = i+1; j < graph.getNumVertices(); j++)
				assertTrue(graph.getVertex(i).dist(graph.getVertex(j)) > 0.4);
		assertTrue(graph.getNumPolygons() > 0);
		for (int p = 0; p < graph.getNumPolygons(); p++)
			assertTrue(graph.getVertex(graph.getPolygon(p).getEntry(0)).dist(graph.getVertex(graph.getPolygon(p).getEntry(1))) <= 0.8);
	}
}
