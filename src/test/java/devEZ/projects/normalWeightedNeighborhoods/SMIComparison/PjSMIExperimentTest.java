package devEZ.projects.normalWeightedNeighborhoods.SMIComparison;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgPointSet;
import jv.project.PgGeometryIf;
import jv.viewer.PvDisplay;

public class PjSMIExperimentTest {

	/** PaSMIExperiment, Core Method and Normal Filtering Comparison: the noisy and the two filtered sets are shown. */
	@Test
	public void normalFilteringShowsThreeSets() {
		PjSMIExperiment project = new PjSMIExperiment("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		project.coreMethod();
		project.normalFiltering();
		int found = 0;
		for (PgGeometryIf g : project.getDisplay().getGeometries())
			if (g.getName().equals("noisePts") || g.getName().equals("smiPts") || g.getName().equals("cadPts")) {
				assertEquals(162, ((PgPointSet)g).getNumVertices());
				found++;
			}
		assertEquals(3, found);
	}
}
