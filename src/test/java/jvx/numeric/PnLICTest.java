/*
 * Checks PnLIC on a unit square of two triangles carrying the constant field (1,0,0): the texture
 * size, that the texture coordinates lie in [0,1], and that the drawn pixels change less along the
 * field than across it. A PnVertexRK integrator for the geometry's field is handed to PnLIC before
 * coarseness and size are set.
 */
package jvx.numeric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;

public class PnLICTest {

	/** Unit square of two triangles with the constant vertex field (1,0,0). */
	private static PgElementSet square() {
		PgElementSet geom = new PgElementSet(3);
		geom.setNumVertices(4);
		geom.setVertex(0, 0., 0., 0.);
		geom.setVertex(1, 1., 0., 0.);
		geom.setVertex(2, 1., 1., 0.);
		geom.setVertex(3, 0., 1., 0.);
		geom.setDimOfElements(3);
		geom.setNumElements(2);
		geom.setElement(0, 0, 1, 2);
		// Both triangles share the diagonal from vertex 0 to vertex 2.
		geom.setElement(1, 0, 2, 3);
		geom.makeNeighbour();
		PgVectorField vf = new PgVectorField(3, PgVectorField.VERTEX_BASED);
		geom.addVectorField(vf);
		vf.setNumVectors(4);
		for (int i=0; i<4; i++)
			vf.setVector(i, 1., 0., 0.);
		return geom;
	}

	@Test
	public void textureSizeAndSmoothingAlongField() {
		PgElementSet geom = square();
		PnVertexRK rk = new PnVertexRK(geom);
		rk.setVectorField(geom.getVectorField(0));
		PnLIC lic = new PnLIC();
		lic.setGeometry(geom);
		lic.setRungeKutta(rk);
		lic.setCoarseness(1.);
		lic.setSize(40);
		// Two elements share one cell of 40 x 40 pixels.
		assertEquals(40, lic.getTextureWidth());
		assertEquals(40, lic.getTextureHeight());
		PdVector[][] tex = geom.getElementTextures();
		assertEquals(2, tex.length);
		for (int i=0; i<2; i++)
			for (int k=0; k<3; k++)
				assertTrue(tex[i][k].m_data[0] >= 0. && tex[i][k].m_data[0] <= 1. && tex[i][k].m_data[1] >= 0. && tex[i][k].m_data[1] <= 1.);
		// Reset comes before makeElement(0), so the pixels below are those drawn for element 0.
		lic.reset();
		lic.makeElement(0);
		int[] pix = lic.getPixArray(null, 0.);
		// 40 x 40 = 1600 pixels, stored row by row at index y*40+x.
		assertEquals(1600, pix.length);
		// In element 0 the field runs along the texture rows: neighbours in a row differ less than in a column.
		double dRow = 0., dCol = 0.;
		// Only pixels in rows and columns 2 to 19 are compared, away from the texture border.
		for (int y=2; y<19; y++) {
			for (int x=2; x<19; x++) {
				// Only the lowest 8 bits of each packed pixel are compared.
				dRow += Math.abs((pix[y*40+x] & 0xff)-(pix[y*40+x+1] & 0xff));
				dCol += Math.abs((pix[y*40+x] & 0xff)-(pix[(y+1)*40+x] & 0xff));
			}
		}
		// The factor 1.2 asks for a clear margin, not just a smaller row difference.
		assertTrue("row "+dRow+" column "+dCol, 1.2*dRow < dCol);
	}
}
