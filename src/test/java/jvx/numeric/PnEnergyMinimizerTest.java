package jvx.numeric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.PsObject;

public class PnEnergyMinimizerTest {

	@Test
	public void dirichletEnergyFlattensLiftedInteriorVertex() throws InterruptedException {
		PgElementSet domain = new PgElementSet(3);
		domain.computePlane(3, 3, 0., 0., 2., 2.);
		PgElementSet.triangulate(domain);
		domain.makeNeighbour();
		PgElementSet surface = (PgElementSet)domain.clone();
		// Vertex 4 is the only interior vertex of the 3x3 grid; the marked boundary vertices stay fixed.
		surface.getVertex(4).m_data[2] = 1.;
		for (int i=0; i<9; i++)
			if (i != 4)
				surface.getVertex(i).setTag(PsObject.IS_SELECTED);
		PnEnergyMinimizer minimizer = new PnEnergyMinimizer();
		minimizer.setEnergy(new PnDiriEnergy());
		minimizer.setSurface(domain, surface);
		minimizer.setNumLoops(1);
		minimizer.minimize();
		for (int i=0; i<100 && minimizer.isRunning(); i++)
			Thread.sleep(50);
		assertTrue(minimizer.m_finalEnergy < minimizer.m_initialEnergy);
		assertEquals(0., surface.getVertex(4).m_data[2], 1.e-6);
		assertEquals(1., surface.getVertex(4).m_data[0], 1.e-6);
	}
}
