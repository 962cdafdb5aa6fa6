package devEZ.projects.meshingAlg.parallelTest;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

import devEZ.projects.meshingAlg.ManifoldCheck;
import jv.object.CodeBase;
import jv.geom.PgEdgeStar;
import jv.viewer.PvDisplay;

public class PjComplexParallelTest {

	/** The project finds its default model relative to the code base, the repository root. */
	@Rule
	public final CodeBase m_codeBase = new CodeBase();

	/**
	 * PaComplexParallel, Create Complex and Check Manifold on its default model models/torus3.obj:
	 * the complex of the torus points is a closed manifold of genus 1, every edge in two triangles,
	 * no non-manifold vertex, Euler characteristic V-E+F = 0.
	 */
	@Test
	public void createComplexMeshesDefaultModelClosedOfGenusOne() {
		PjComplexParallel project = new PjComplexParallel();
		project.setDisplay(new PvDisplay());
		project.start();
		project.createComplex();
		project.checkManifold();
		PgEdgeStar[] edges = project.complex.makeEdgeStars();
		for (PgEdgeStar e : edges)
			assertEquals(2, e.getValence());
		assertEquals(0, ManifoldCheck.getNumNonManifoldVertices(project.complex).getSize());
		assertEquals(0, project.complex.getNumVertices() - edges.length + project.complex.getNumElements());
	}
}
