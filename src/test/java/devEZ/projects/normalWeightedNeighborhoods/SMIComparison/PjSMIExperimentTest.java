package devEZ.projects.normalWeightedNeighborhoods.SMIComparison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import jv.object.CodeBase;
import jv.geom.PgPointSet;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

public class PjSMIExperimentTest {

	/** The project finds its default model relative to the code base, the repository root. */
	@Rule
	public final CodeBase m_codeBase = new CodeBase();

	/**
	 * PaSMIExperiment, Normal Filtering Comparison on its default model, the twice refined cube
	 * [-1,1]^3/sqrt(3) of 98 points: the noisy copy moves each point by at most the amplitude 0.1,
	 * and both filters start from it and change normals only. The SMI filter makes the scattered
	 * normals of the 9 points inside each face, 54 in all, agree again.
	 */
	@Test
	public void normalFilteringAlignsNormalsOfEachFace() {
		PjSMIExperiment project = new PjSMIExperiment();
		project.setDisplay(new PvDisplay());
		project.start();
		PgPointSet orig = (PgPointSet)project.getGeometry();
		project.normalFiltering();
		PgPointSet noise = null, smi = null, cad = null;
		for (PgGeometryIf g : project.getDisplay().getGeometries()) {
			if (g.getName().equals("noisePts"))
				noise = (PgPointSet)g;
			else if (g.getName().equals("smiPts"))
				smi = (PgPointSet)g;
			else if (g.getName().equals("cadPts"))
				cad = (PgPointSet)g;
		}
		assertEquals(98, cad.getNumVertices());
		PdVector[] faceNormal = new PdVector[6];
		int inside = 0;
		for (int i = 0; i < 98; i++) {
			assertTrue(PdVector.dist(orig.getVertex(i), noise.getVertex(i)) <= 0.1);
			assertEquals(0., PdVector.dist(noise.getVertex(i), smi.getVertex(i)), 0.);
			assertEquals(0., PdVector.dist(noise.getVertex(i), cad.getVertex(i)), 0.);
			// A point inside a face has one coordinate +-1/sqrt(3), which names the face.
			int face = -1, onSide = 0;
			for (int k = 0; k < 3; k++)
				if (Math.abs(orig.getVertex(i).getEntry(k)) > 0.5) {
					face = 2*k + (orig.getVertex(i).getEntry(k) > 0 ? 1 : 0);
					onSide++;
				}
			if (onSide != 1)
				continue;
			inside++;
			if (faceNormal[face] == null)
				faceNormal[face] = smi.getVertexNormal(i);
			assertEquals("vertex " + i, 0., PdVector.dist(faceNormal[face], smi.getVertexNormal(i)), 1e-4);
		}
		assertEquals(54, inside);
	}
}
