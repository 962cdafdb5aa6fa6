/*
 * Checks PnExtremality on a unit square split into two triangles: the extremality of a curvature
 * is its derivative along its own direction, and oriented smoothing keeps values whose sign
 * follows that direction.
 */
package jalmeZa;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PnExtremalityTest {

	@Test
	public void extremalityIsTheCurvatureDerivativeAlongItsDirection() {
		PgElementSet geom = new PgElementSet(3);
		geom.setNumVertices(4);
		geom.setVertex(0, 0., 0., 0.);
		geom.setVertex(1, 1., 0., 0.);
		geom.setVertex(2, 1., 1., 0.);
		geom.setVertex(3, 0., 1., 0.);
		geom.setNumElements(2);
		geom.setElement(0, new PiVector(0, 1, 2));
		geom.setElement(1, new PiVector(0, 2, 3));
		// Curvature 1 grows with 2x along direction 0 = (1,0,0) and is constant along direction 1.
		PdVector[] val = { new PdVector(0., 2., 2., 0.), new PdVector(1., 1., 1., 1.) };
		// dir[k][i] is the direction of curvature k at vertex i.
		PdVector[][] dir = new PdVector[2][4];
		for (int i = 0; i < 4; i++) {
			// Vertex 3 gets the flipped direction (-1,0,0), so the derivative of 2x comes out -2
			// there, where the other vertices give 2.
			dir[0][i] = new PdVector(i == 3 ? -1. : 1., 0., 0.);
			dir[1][i] = new PdVector(0., 1., 0.);
		}
		PdVector[] ex = PnExtremality.getExtremalities(geom, val, dir, null);
		assertEquals(2., ex[0].m_data[0], 1.e-12);
		assertEquals(-2., ex[0].m_data[3], 1.e-12);
		assertEquals(0., ex[1].m_data[2], 1.e-12);
		// Smoothing with orientation keeps the values, as the flipped direction flips the sign.
		PnExtremality.smoothExtremality(ex[0], dir[0], geom, 1., 3, true);
		assertEquals(2., ex[0].m_data[1], 1.e-12);
		assertEquals(-2., ex[0].m_data[3], 1.e-12);
	}
}
