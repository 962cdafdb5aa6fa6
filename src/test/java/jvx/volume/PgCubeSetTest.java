package jvx.volume;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.vecmath.PdVector;

public class PgCubeSetTest {

	@Test
	public void blockOfEightCubesHasGridEdgesAndNeighbours() {
		PdVector[] corner = new PdVector[8];
		for (int i=0; i<8; i++)
			corner[i] = new PdVector((i&4) != 0 ? 1. : 0., (i&2) != 0 ? 1. : 0., (i&1) != 0 ? 1. : 0.);
		PgCubeSet cubeSet = new PgCubeSet(3);
		cubeSet.buildCube(corner, 3, 3, 3);
		assertEquals(8, cubeSet.getNumCubes());
		// A grid of 3x3x3 vertices has 3*3*3*2 = 54 edges, no face diagonals.
		assertEquals(54, cubeSet.getNumEdges());
		// Each cube of the 2x2x2 block touches three others across a face.
		for (int i=0; i<8; i++) {
			int num = 0;
			for (int k=0; k<6; k++)
				if (cubeSet.getNeighbour(i).m_data[k] >= 0)
					num++;
			assertEquals(3, num);
		}
	}

	/** The surface of a fresh block of eight cubes holds its 24 outer and 12 inner squares. */
	@Test
	public void surfaceOfBlockHoldsItsFaces() {
		PdVector[] corner = new PdVector[8];
		for (int i=0; i<8; i++)
			corner[i] = new PdVector((i&4) != 0 ? 1. : 0., (i&2) != 0 ? 1. : 0., (i&1) != 0 ? 1. : 0.);
		PgCubeSet cubeSet = new PgCubeSet(3);
		cubeSet.buildCube(corner, 3, 3, 3);
		assertEquals(36, cubeSet.getSurface(null).getNumElements());
	}
}
