package jalmeNix;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import jv.geom.PgElementSet;

public class PnGraphOnElementSetTest {

	/**
	 * Two triangles (0,1,2) and (2,1,3): from vertex 0 to vertex 3 the route over vertex 1,
	 * 3.04+1.80, is shorter than the one over vertex 2, 1+4.12, which is met first.
	 */
	@Test
	public void vertexPathTakesShorterOfTwoRoutes() {
		PgElementSet geom = new PgElementSet(3);
		geom.setNumVertices(4);
		geom.setVertex(0, 0., 0., 0.);
		geom.setVertex(1, 3., .5, 0.);
		geom.setVertex(2, 0., 1., 0.);
		geom.setVertex(3, 4., 2., 0.);
		geom.setNumElements(2);
		geom.setElement(0, 0, 1, 2);
		geom.setElement(1, 2, 1, 3);
		geom.makeNeighbour();
		assertArrayEquals(new int[] {0, 1, 3},
			PnGraphOnElementSet.makeShortestPath(geom, 0, 3, PnGraphOnElementSet.VERTEX_BASED).m_data);
	}
}
