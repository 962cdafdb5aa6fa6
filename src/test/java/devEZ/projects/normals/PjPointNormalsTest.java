package devEZ.projects.normals;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

public class PjPointNormalsTest {

	/**
	 * PaPointNormals, Compute PCA and Make Normals Consistent (Hoppe '92): the PCA normals of the
	 * sphere sample are radial, and after the consistency step all face the same side.
	 */
	@Test
	public void pcaNormalsMadeConsistent() {
		String defFileName = PjPointNormals.m_defFileName;
		PjPointNormals.m_defFileName = "models/devEZ/sphere.jvx";
		PjPointNormals project = new PjPointNormals("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		try {
			project.start();
		} finally {
			PjPointNormals.m_defFileName = defFileName;
		}
		project.pcaNormals();
		project.guessAndOrientNls();
		int outward = 0;
		for (int i = 0; i < project.nov; i++) {
			PdVector n = project.pts.getVertexNormal(i), x = project.pts.getVertex(i);
			assertTrue(Math.abs(PdVector.dot(n, x)) > 0.95);
			if (PdVector.dot(n, x) > 0)
				outward++;
		}
		assertTrue("outward " + outward, outward == 0 || outward == project.nov);
	}
}
