package zalveRel.SpaceSmooth;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

/**
 * PaSpaceSmooth on the default model as start() loads it, without pressing Load: Normal Processing
 * PCA with a feature radius of about one edge brings the face normals of the noisy octahedron
 * closer to the normals of its faces.
 */
public class PjSpaceSmoothStartTest {

	/** Mean of 1-|cos| of the angles between the normals and the octahedron face of each element. */
	private static double error(PgElementSet g, PdVector[] n) {
		double e = 0.;
		for (int i=0; i<g.getNumElements(); i++) {
			PdVector c = g.getCenterOfElement(null, i);
			PdVector t = new PdVector(Math.signum(c.m_data[0]), Math.signum(c.m_data[1]), Math.signum(c.m_data[2]));
			t.normalize();
			e += 1.-Math.abs(t.dot(n[i]));
		}
		return e/g.getNumElements();
	}

	@Test
	public void normalProcessingRunsOnStartedModel() {
		PjSpaceSmooth p = new PjSpaceSmooth("models/numeric/Octahedron_noisy_512.jvx");
		p.start();
		PgElementSet g = (PgElementSet)p.getGeometry();
		p.m_featureRadius.setValue(0.2);
		p.faceNormProcPCA();
		assertTrue(error(g, p.m_elemNormUp) < 0.5*error(g, g.getElementNormals()));
	}
}
