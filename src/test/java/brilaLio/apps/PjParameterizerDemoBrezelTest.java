package brilaLio.apps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;

public class PjParameterizerDemoBrezelTest {

	/**
	 * Start (fastest timing, the default of the panel) and Remesh on the default model, a closed surface of genus 3: the quad mesh is
	 * closed and has Euler characteristic -4.
	 */
	@Test
	public void remeshesDefaultBrezelWithItsGenus() {
		PjParameterizerDemo project = new PjParameterizerDemo();
		PwParameterizerDemo workshop = project.m_pwQuadCover;
		workshop.setTimings(0);
		workshop.startAllUsed();
		workshop.remesh();
		PgElementSet quads = workshop.m_remeshedGeom;
		quads.makeNeighbour();
		assertEquals(0, quads.getNumBoundaries());
		assertEquals(-4, quads.getNumVertices()-quads.getNumEdges()+quads.getNumElements());
	}
}
