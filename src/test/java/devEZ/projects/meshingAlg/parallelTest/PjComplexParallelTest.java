package devEZ.projects.meshingAlg.parallelTest;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import devEZ.projects.meshingAlg.ManifoldCheck;
import jv.geom.PgEdgeStar;
import jv.object.PsConfig;
import jv.viewer.PvDisplay;

public class PjComplexParallelTest {

	private String m_codeBase;

	@Before
	public void setCodeBase() {
		m_codeBase = PsConfig.getCodeBase();
		PsConfig.setCodeBase(System.getProperty("user.dir") + "/");
	}

	@After
	public void resetCodeBase() {
		PsConfig.setCodeBase(m_codeBase);
	}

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
