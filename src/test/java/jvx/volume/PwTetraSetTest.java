package jvx.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.loader.PgLoader;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PwTetraSetTest {

	@Test
	public void levelSurfaceOfFunctionLiesOnLevel() {
		PdVector[] corner = new PdVector[8];
		for (int i=0; i<8; i++)
			corner[i] = new PdVector((i&4) != 0 ? 1. : -1., (i&2) != 0 ? 1. : -1., (i&1) != 0 ? 1. : -1.);
		PgTetraSet tetraSet = new PgTetraSet(3);
		tetraSet.buildCube(corner, 3, 3, 3);
		PuFunction f = new PuFunction(3, 1);
		f.setVariables(new String[] {"u", "v", "w"});
		f.setExpression("u*u+v*v+w*w");
		// The sphere of radius 0.7 cuts the edges from the center vertex to its neighbours.
		PgElementSet surface = PwTetraSet.getLevelSurface(tetraSet, null, f, 0.49);
		assertTrue(surface.getNumElements() > 0);
		for (int i=0; i<surface.getNumVertices(); i++)
			assertEquals(0.7, surface.getVertex(i).length(), 1.e-8);
	}

	static PgTetraSet brezel() {
		return (PgTetraSet)new PgLoader().loadGeometry("models/volume/Brezel-Tets-2.jvx")[0];
	}

	static String triangle(int a, int b, int c) {
		int[] t = {a, b, c};
		Arrays.sort(t);
		return Arrays.toString(t);
	}

	/** Each outer face of the tetras, the triangle opposite a vertex without neighbour, is a face of the element set. */
	@Test
	public void facesOfTetraSetHoldItsOuterFaces() {
		PgTetraSet tetraSet = brezel();
		PgElementSet faces = PwTetraSet.convertFacesToElementSet(tetraSet);
		HashSet<String> face = new HashSet<String>();
		for (int i=0; i<faces.getNumElements(); i++) {
			PiVector e = faces.getElement(i);
			face.add(triangle(e.m_data[0], e.m_data[1], e.m_data[2]));
		}
		for (int t=0; t<tetraSet.getNumTetras(); t++) {
			int[] v = tetraSet.getTetra(t).m_data;
			for (int i=0; i<4; i++)
				if (tetraSet.getNeighbour(t).m_data[i] == -1)
					assertTrue(face.contains(triangle(v[(i+1)%4], v[(i+2)%4], v[(i+3)%4])));
		}
	}

	/** Refining the 864 tetras of the brezel into eight adds one midpoint on each of its 1444 edges and keeps its volume. */
	@Test
	public void rivaraRefinesIntoEight() {
		PgTetraSet tetraSet = brezel();
		PwTetraRivara ws = new PwTetraRivara();
		ws.setGeometry(tetraSet);
		ws.refineGlobalIntoEight();
		assertEquals(8*864, tetraSet.getNumTetras());
		assertEquals(306+1444, tetraSet.getNumVertices());
		assertEquals(18., tetraSet.getVolume(), 1.e-10);
	}
}
