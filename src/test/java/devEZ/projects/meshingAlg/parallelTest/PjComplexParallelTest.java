package devEZ.projects.meshingAlg.parallelTest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.viewer.PvDisplay;

public class PjComplexParallelTest {

	/**
	 * PaComplexParallel, Create Complex: from the oriented points of the sphere sample the complex
	 * grows back a closed triangle mesh, 2V - 4 triangles.
	 */
	@Test
	public void createComplexMeshesSphereSample() {
		PjComplexParallel project = new PjComplexParallel("models/devEZ/sphere.jvx");
		project.setDisplay(new PvDisplay());
		project.start();
		project.createComplex();
		project.checkManifold();
		assertEquals(2*162-4, project.complex.getNumElements());
	}
}
