/*
 * Checks the five platonic solids by their counts of vertices, edges, faces and corners per face,
 * and by closedness, outward orientation through a positive volume and vertices on the unit
 * sphere; then checks that the workshop computes a chosen solid into the geometry it already
 * holds.
 */
package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;

public class PwPlatonicTest {

	@Test
	public void solidsAreClosedOutwardAndInscribedInUnitSphere() {
		// Each row holds vertices, edges, faces and corners per face for the types 0 to 4, in the
		// order of vol below.
		int[][] vef = {{4, 6, 4, 3}, {8, 12, 6, 4}, {6, 12, 8, 3}, {20, 30, 12, 5}, {12, 30, 20, 3}};
		// volumes of the solids with circumradius 1
		double[] vol = {8./(9.*Math.sqrt(3.)), 8./(3.*Math.sqrt(3.)), 4./3., 2.785163863, 2.536150710};
		for (int t=0; t<5; t++) {
			PgElementSet s = PwPlatonic.getSolid(t);
			assertEquals(vef[t][0], s.getNumVertices());
			assertEquals(vef[t][1], s.getNumEdges());
			assertEquals(vef[t][2], s.getNumElements());
			assertEquals(vef[t][3], s.getDimOfElements());
			assertTrue(s.checkNeighbour(false));
			assertFalse(s.hasBoundary());
			// a positive volume shows that all faces are oriented outward
			assertEquals(vol[t], s.getVolume(), 1.e-8);
			for (int i=0; i<s.getNumVertices(); i++)
				assertEquals(1., s.getVertex(i).length(), 1.e-12);
		}
		// Type 5 lies past the five solids, and getSolid gives null for it.
		assertNull(PwPlatonic.getSolid(5));
	}

	@Test
	public void workshopComputesChosenSolidIntoItsGeometry() {
		PwPlatonic ws = new PwPlatonic();
		PgElementSet geom = (PgElementSet)ws.getGeometry();
		// A new workshop already holds the tetrahedron.
		assertEquals(4, geom.getNumElements());
		assertTrue(ws.setSolidType(PwPlatonic.HEXAHEDRON));
		assertTrue(ws.compute());
		assertSame(geom, ws.getGeometry());
		assertEquals(6, geom.getNumElements());
		assertEquals(PwPlatonic.m_solidName[1], geom.getName());
	}
}
