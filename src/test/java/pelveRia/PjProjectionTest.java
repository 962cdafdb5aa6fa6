package pelveRia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;

public class PjProjectionTest {

	/**
	 * PaProjection: the project loads its pretzel and domain models; projecting the pretzel onto
	 * the domain puts every vertex on the domain, so projecting again moves nothing.
	 */
	@Test
	public void projectsGeometryOntoDomain() {
		PjProjection project = new PjProjection();
		assertNotNull(project.m_geom);
		assertNotNull(project.m_domain);
		PgPointSet geom = (PgPointSet)project.m_geom;
		project.m_pwProjection.projectToDomain();
		PdVector[] once = PdVector.copyNew(geom.getVertices(), geom.getNumVertices());
		project.m_pwProjection.projectToDomain();
		double moved = 0.;
		for (int i = 0; i < once.length; i++)
			moved = Math.max(moved, PdVector.dist(once[i], geom.getVertex(i)));
		assertTrue("moved " + moved, moved < 1e-8);
	}
}
