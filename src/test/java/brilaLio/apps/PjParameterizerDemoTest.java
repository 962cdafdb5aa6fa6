package brilaLio.apps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import brilaLio.geom.PgParamGeom;

import jv.geom.PgElementSet;

public class PjParameterizerDemoTest {

	/**
	 * Parameterizer demo on a flat square: Start computes the parameterization and Remesh
	 * turns it into a mesh of mostly quadrilaterals.
	 */
	@Test
	public void remeshesSquareIntoQuads() {
		PjParameterizerDemo project = new PjParameterizerDemo();
		PgElementSet plane = new PgElementSet(3);
		plane.computePlane(6, 6, 0., 0., 1., 1.);
		PgElementSet.triangulate(plane);
		plane.makeNeighbour();
		project.setGeometry(plane);
		PwParameterizerDemo workshop = project.m_pwQuadCover;
		PgParamGeom geom = workshop.getGeometry();
		workshop.startAllUsed();
		assertNotNull(geom.getParamTexture());
		workshop.remesh();
		PgElementSet quads = workshop.m_remeshedGeom;
		assertNotNull(quads);
		int numQuads = 0;
		for (int e=0; e<quads.getNumElements(); e++)
			if (quads.getElement(e).getSize() == 4)
				numQuads++;
		// elements cut by the boundary of the square may have fewer corners
		assertTrue(numQuads > quads.getNumElements()/2);
	}
}
