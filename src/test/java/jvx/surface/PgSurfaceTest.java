/*
 * Checks the grids of surface classes: PgParmSurface vertex counts and heights follow its
 * function, a changed line count or PgSurfaceOfRotation discretization changes the vertex count,
 * and PgGenusSurface for genus 1 to 4 is closed with Euler characteristic 2-2g.
 */
package jvx.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PgSurfaceTest {

	@Test
	public void surfacesComputeTheirGrids() {
		PgParmSurface parm = new PgParmSurface();
		parm.update(parm);
		// default domain with 20x20 lines over the function (u, v, sin(u)cos(v))
		assertEquals(400, parm.getNumVertices());
		// 20 x 20 lines give 400 vertices and 19 x 19 = 361 quadrilaterals.
		assertEquals(361, parm.getNumElements());
		for (int i=0; i<parm.getNumVertices(); i++) {
			double u = parm.getVertex(i).getEntry(0), v = parm.getVertex(i).getEntry(1);
			assertEquals(Math.sin(u)*Math.cos(v), parm.getVertex(i).getEntry(2), 1.e-12);
		}
		parm.getDomainDescr().setNumULines(5);
		parm.update(parm.getDomainDescr());
		// 5 u lines times the 20 v lines give 100 vertices.
		assertEquals(100, parm.getNumVertices());

		PgSurfaceOfRotation rot = new PgSurfaceOfRotation();
		// The default vertex count is taken as 9 positions of the meridian, so 12 steps below must
		// give 13 positions.
		int numMeridian = rot.getNumVertices()/9;
		rot.m_discr.setValue(12);
		rot.update(rot.m_discr);
		assertEquals(numMeridian*13, rot.getNumVertices());
	}

	@Test
	public void genusSurfaceHasEulerCharacteristicOfItsGenus() {
		PgGenusSurface surf = new PgGenusSurface();
		for (int genus=1; genus<=4; genus++) {
			surf.setGenus(genus);
			surf.update(surf.m_genus);
			// Neighbours are built before checking the boundary and counting edges.
			surf.makeNeighbour();
			assertFalse(surf.hasBoundary());
			// Genus 2, for example, must give V-E+F = -2.
			assertEquals(2-2*genus, surf.getNumVertices()-surf.getNumEdges()+surf.getNumElements());
		}
	}
}
