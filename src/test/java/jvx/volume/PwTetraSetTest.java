package jvx.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.vecmath.PdVector;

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
}
