package belbeLix.info;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

import belbeLix.Statics;
import belbeLix.functions.PuRMaps;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.vecmath.PiVector;

public class PtRegmapTest {
	/** The static fields of the regular map classes are put back after each test. */
	@Rule
	public final Statics m_statics = new Statics();

	/** The tab map with 3D view on, as PaRegsmoother sets it up, for the map at the given index. */
	static PtRegmap compute3D(int genus, int index, PgElementSet map2D, PgElementSet map3D) {
		PtRegmap rm = new PtRegmap();
		rm.setGeometries(map2D, map3D, new PgElementSet(3), new PgElementSet(3), new PgPolygonSet(3));
		rm.m_genus.setValue(genus);
		rm.updateListOfSourceMapAndTargetMap();
		rm.setSelectedSrcMapIndex(index);
		rm.setVisible(false, true, false, false);
		rm.compute();
		return rm;
	}

	/** PaRegsmoother, tab map: the cube R0.2' {4,3} lies on the unit sphere, 48 triangles in the plane. */
	@Test
	public void testCube() {
		PgElementSet map2D = new PgElementSet(3), map3D = new PgElementSet(3);
		PtRegmap rm = compute3D(0, 2, map2D, map3D);
		assertEquals("R0.2' {4,3}", rm.getRegularMap().getName());
		assertEquals(48, rm.getRegularMap().getNumElements());
		assertEquals(48*PuRMaps.NUM_REFINE*PuRMaps.NUM_REFINE, map3D.getNumElements());
		for (int i=0; i<map3D.getNumVertices(); i++)
			assertEquals(1., map3D.getVertex(i).length(), 1.e-12);
		rm.setVisible(true, false, false, false);
		rm.compute();
		assertEquals(48, map2D.getNumElements());
	}

	/** The 3D map of a sphere or torus map closes up: no boundary edge, Euler characteristic 2-2g. */
	@Test
	public void testSpaceModelClosed() {
		int[][] map = {{0, 3}, {1, 2}, {1, 3}, {1, 8}, {1, 9}};
		for (int k=0; k<map.length; k++) {
			PgElementSet map3D = new PgElementSet(3);
			compute3D(map[k][0], map[k][1], new PgElementSet(3), map3D);
			jv.geom.PuCleanMesh.identifyVertices(map3D, 1.e-6);
			map3D.makeNeighbour();
			PiVector[] nb = map3D.getNeighbours();
			for (int i=0; i<nb.length; i++)
				assertEquals(-1, nb[i].getIndexOf(-1));
			int F = map3D.getNumElements();
			assertEquals(2-2*map[k][0], map3D.getNumVertices()-3*F/2+F);
		}
	}
}
