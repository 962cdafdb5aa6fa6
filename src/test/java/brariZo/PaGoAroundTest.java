package brariZo;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import brariZo.collisionShape.PgSamplePlaneCollGeom;
import brariZo.physicalShape.PgGoAround;

import jv.geom.PgPointSet;
import jv.viewer.PvDisplay;

public class PaGoAroundTest {

	/**
	 * PaGoAround under its own defaults: the cross falls onto the plane and comes to rest on it
	 * while the engines drive the ring round the mast; nothing is thrown off.
	 */
	@Test
	public void crossRestsOnPlaneWhileRingGoesRound() {
		PjSpareParticle project = new PjSpareParticle(new PgGoAround(), new PgSamplePlaneCollGeom());
		project.setDisplay(new PvDisplay());
		project.start();
		PgPointSet geom = project.m_physGeom.m_geometry;
		for (int i = 0; i < 10000; i++)
			project.m_simulation.m_iterator.step();
		for (int v = 0; v < geom.getNumVertices(); v++)
			assertTrue(geom.getVertex(v).length() < 2.);
		assertTrue(Math.abs(geom.getVertex(0).m_data[2] + 0.1) < 0.01);
	}
}
