package devEZ.projects.meshingAlg;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

import jv.object.CodeBase;
import jv.geom.PgEdgeStar;
import jv.viewer.PvDisplay;

public class PjComplexTest {

	/** The project finds its default model relative to the code base, the repository root. */
	@Rule
	public final CodeBase m_codeBase = new CodeBase();

	/**
	 * PaComplex, Create Complex and Check Manifold on its default model models/fandisk.obj: the
	 * complex of the points of the closed cylinder is a closed manifold of genus 0, every edge
	 * in two triangles, no non-manifold vertex, Euler characteristic V-E+F = 2.
	 */
	@Test
	public void createComplexMeshesDefaultModelClosedOfGenusZero() {
		PjComplex project = new PjComplex();
		project.setDisplay(new PvDisplay());
		project.start();
		project.createComplex();
		project.checkManifold();
		PgEdgeStar[] edges = project.complex.makeEdgeStars();
		for (PgEdgeStar e : edges)
			assertEquals(2, e.getValence());
		assertEquals(0, ManifoldCheck.getNumNonManifoldVertices(project.complex).getSize());
		assertEquals(2, project.complex.getNumVertices() - edges.length + project.complex.getNumElements());
	}
}
