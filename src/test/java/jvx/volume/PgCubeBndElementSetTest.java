package jvx.volume;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgBndConstraint;
import jv.vecmath.PdVector;

public class PgCubeBndElementSetTest {

	/**
	 * A boundary of two vertices on a block of eight cubes, the first mapped to the invalid marker
	 * -1 and the second to the corner (0,0,0), is held to the plane x = 0.5. The valid vertex is
	 * projected onto the plane and the invalid one is passed over.
	 */
	@Test
	public void constrainPassesOverInvalidVertexMapping() {
		PdVector[] corner = new PdVector[8];
		for (int i=0; i<8; i++)
			corner[i] = new PdVector((i&4) != 0 ? 1. : 0., (i&2) != 0 ? 1. : 0., (i&1) != 0 ? 1. : 0.);
		PgCubeSet cubeSet = new PgCubeSet(3);
		cubeSet.buildCube(corner, 3, 3, 3);
		PgCubeBndElementSet bnd = new PgCubeBndElementSet(3);
		bnd.setCubeSet(cubeSet);
		bnd.setNumVertices(2);
		bnd.getVertexInd().m_data[0] = -1;
		bnd.getVertexInd().m_data[1] = 0;
		assertEquals(0., cubeSet.getVertex(0).dist(new PdVector(0., 0., 0.)), 0.);
		PgBndConstraint plane = new PgBndConstraint(3);
		plane.setShape(PgBndConstraint.FIX_PLANE);
		plane.m_start.set(0.5, 0., 0.);
		plane.m_dir.set(1., 0., 0.);
		bnd.setBndConstraint(plane);
		bnd.constrain();
		assertEquals(0., cubeSet.getVertex(0).dist(new PdVector(0.5, 0., 0.)), 1.e-12);
	}
}
