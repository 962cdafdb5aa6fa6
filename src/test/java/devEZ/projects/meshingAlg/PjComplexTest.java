package devEZ.projects.meshingAlg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.viewer.PvDisplay;

public class PjComplexTest {

	/**
	 * PaComplex, Create Complex: from the oriented points of the sphere sample the complex
	 * grows back a closed triangle mesh, 2V - 4 triangles.
	 */
	@Test
	public void createComplexMeshesSphereSample() {
		PjComplex project = new PjComplex("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		project.createComplex();
		project.checkManifold();
		assertEquals(2*162-4, project.complex.getNumElements());
	}
}
