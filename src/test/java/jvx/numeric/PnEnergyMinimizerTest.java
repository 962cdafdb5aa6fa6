/*
 * Runs PnEnergyMinimizer with the Dirichlet energy on small triangulated grids and checks the
 * surface it leaves. The minimizer runs on its own thread: each test starts it with minimize or
 * step, polls isRunning for at most 100 sleeps of 50 ms, and then checks the energies and vertex
 * positions. The first test fixes the boundary by selection tags, the second by a boundary
 * constraint on one of two boundaries.
 */
package jvx.numeric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgBndConstraint;
import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.object.PsObject;
import jv.vecmath.PdVector;

public class PnEnergyMinimizerTest {

	@Test
	public void dirichletEnergyFlattensLiftedInteriorVertex() throws InterruptedException {
		PgElementSet domain = new PgElementSet(3);
		// A 3x3 grid on [0,2]x[0,2] has spacing 1, so vertex 4 lies at (1,1,0).
		domain.computePlane(3, 3, 0., 0., 2., 2.);
		PgElementSet.triangulate(domain);
		domain.makeNeighbour();
		// The surface is a clone, so the domain keeps the flat reference positions.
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
		// The wait is bounded at about 5 seconds; if the run is not done by then, the assertions
		// see intermediate positions.
		for (int i=0; i<100 && minimizer.isRunning(); i++)
			Thread.sleep(50);
		assertTrue(minimizer.m_finalEnergy < minimizer.m_initialEnergy);
		// With all neighbours fixed in the plane, the energy minimum puts vertex 4 back at the
		// mean of its neighbours, (1,1,0).
		assertEquals(0., surface.getVertex(4).m_data[2], 1.e-6);
		assertEquals(1., surface.getVertex(4).m_data[0], 1.e-6);
	}

	@Test
	public void descentStepKeepsFixedBoundaryAfterFreeBoundary() throws InterruptedException {
		// Two 3x3 grids side by side, each with a lifted middle vertex, have two boundaries.
		PgElementSet domain = new PgElementSet(3);
		domain.computePlane(3, 3, 0., 0., 2., 2.);
		PgElementSet.triangulate(domain);
		PgElementSet right = (PgElementSet)domain.clone();
		// The shift by 3 puts the copy on x from 3 to 5, apart from the first grid at 0 to 2, so
		// the merged set has two separate boundaries.
		for (int i=0; i<9; i++)
			right.getVertex(i).m_data[0] += 3.;
		domain.merge(right);
		domain.makeNeighbour();
		PgElementSet surface = (PgElementSet)domain.clone();
		surface.getVertex(4).m_data[2] = 1.;
		// After the merge the copy's vertices follow the first 9, so its middle vertex is 9+4 =
		// 13.
		surface.getVertex(13).m_data[2] = 1.;
		surface.makeBoundary();
		// The first boundary is free, the second fixed.
		PgBndPolygon[] bnd = surface.getBoundaries();
		assertEquals(2, bnd.length);
		PgBndConstraint fixed = new PgBndConstraint(3);
		fixed.setShape(3);
		bnd[1].setBndConstraint(fixed);
		PnEnergyMinimizer minimizer = new PnEnergyMinimizer();
		minimizer.setEnergy(new PnDiriEnergy());
		minimizer.setSurface(domain, surface);
		minimizer.step(1);
		for (int i=0; i<100 && minimizer.isRunning(); i++)
			Thread.sleep(50);
		assertTrue(surface.getVertex(4).m_data[2] < 1.);
		// Boundary indices are also used in the domain, since the clone keeps the vertex
		// numbering; the fixed vertices must not move at all, with tolerance 0.
		int[] fixedInd = bnd[1].getVertexInd().m_data;
		for (int i=0; i<bnd[1].getNumVertices(); i++)
			assertEquals(0., PdVector.subNew(surface.getVertex(fixedInd[i]), domain.getVertex(fixedInd[i])).length(), 0.);
	}
}
