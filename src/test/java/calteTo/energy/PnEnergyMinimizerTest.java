package calteTo.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.PsObject;

import jvx.numeric.PnAreaEnergy;

public class PnEnergyMinimizerTest {

	/**
	 * A steepest descent step lowers the area of a plane with a raised vertex, and the surface
	 * takes the new coordinates; the boundary is marked and stays fixed.
	 */
	@Test
	public void descentStepLowersEnergy() {
		PgElementSet surface = new PgElementSet(3);
		surface.computePlane(5, 5, -1., -1., 1., 1.);
		PgElementSet.triangulate(surface);
		for (int i = 0; i < surface.getNumVertices(); i++)
			if (i/5 == 0 || i/5 == 4 || i%5 == 0 || i%5 == 4)
				surface.getVertex(i).setTag(PsObject.IS_SELECTED);
		surface.getVertex(12).m_data[2] = 1.;
		PnEnergyMinimizer min = new PnEnergyMinimizer();
		min.setSurface(surface, surface);
		min.setEnergy(new PnAreaEnergy());
		double area = surface.getArea();
		min.step();
		assertTrue(min.m_finalEnergy < min.m_initialEnergy);
		assertTrue(surface.getArea() < area);
		assertEquals(-1., surface.getVertex(0).m_data[0], 1e-12);
		assertEquals(0., surface.getVertex(0).m_data[2], 1e-12);
	}
}
