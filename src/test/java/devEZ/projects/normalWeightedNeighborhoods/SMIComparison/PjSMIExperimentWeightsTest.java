package devEZ.projects.normalWeightedNeighborhoods.SMIComparison;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgPointSet;
import jv.project.PgGeometryIf;
import jv.viewer.PvDisplay;

/**
 * PaSMIExperiment, Normal Filtering Comparison: the SMI filter with the NWN weights (cadPts)
 * gives normals of the noisy sphere other than, and closer to the original than, the unweighted
 * SMI filter (smiPts).
 */
public class PjSMIExperimentWeightsTest {

	@Test
	public void weightedFilteringDiffersFromSMI() {
		PjSMIExperiment project = new PjSMIExperiment("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		PgPointSet orig = (PgPointSet)project.getGeometry();
		project.normalFiltering();
		double smi = -1., cad = -1.;
		for (PgGeometryIf g : project.getDisplay().getGeometries()) {
			if (g.getName().equals("smiPts"))
				smi = project.mse(orig.getVertexNormals(), ((PgPointSet)g).getVertexNormals());
			else if (g.getName().equals("cadPts"))
				cad = project.mse(orig.getVertexNormals(), ((PgPointSet)g).getVertexNormals());
		}
		assertTrue(cad >= 0. && cad < smi);
	}
}
