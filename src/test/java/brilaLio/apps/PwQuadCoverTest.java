package brilaLio.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import brilaLio.geom.PgParamGeom;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

public class PwQuadCoverTest {

	/**
	 * QuadCover on a flat square: the parameterization has no flipped triangle and is
	 * isometric up to scale, every texture edge is the mesh edge times one factor.
	 */
	@Test
	public void flatPatchIsIsometricUpToScale() {
		PgElementSet plane = new PgElementSet(3);
		plane.computePlane(6, 6, 0., 0., 1., 1.);
		PgParamGeom geom = quadCover(plane);
		PdVector[][] tex = geom.getParamTexture();
		assertNotNull(tex);
		double scale = -1.;
		for (int e=0; e<geom.getNumElements(); e++) {
			int[] el = geom.getElement(e).m_data;
			for (int k=0; k<3; k++) {
				double d3 = geom.getVertex(el[k]).dist(geom.getVertex(el[(k+1)%3]));
				double d2 = tex[e][k].dist(tex[e][(k+1)%3]);
				if (scale < 0.)
					scale = d2/d3;
				assertEquals(scale, d2/d3, 1e-6*scale);
			}
			assertTrue(signedArea(tex[e]) > 0.);
		}
		assertTrue(scale > 0.);
	}

	/**
	 * QuadCover on closed surfaces, a torus with a smooth field and a sphere with branch points
	 * joined by the cut graph: no texture triangle is negatively oriented.
	 */
	@Test
	public void closedSurfacesHaveNoFlippedTriangle() {
		PgElementSet torus = new PgElementSet(3);
		torus.computeTorus(20, 10, 2., 1.);
		PgElementSet sphere = new PgElementSet(3);
		sphere.computeSphere(16, 16, 1.);
		for (PgElementSet surface : new PgElementSet[] {torus, sphere}) {
			PgParamGeom geom = quadCover(surface);
			PdVector[][] tex = geom.getParamTexture();
			for (int e=0; e<geom.getNumElements(); e++)
				assertTrue(signedArea(tex[e]) > 0.);
		}
	}

	private static PgParamGeom quadCover(PgElementSet surface) {
		PgElementSet.triangulate(surface);
		surface.makeNeighbour();
		PgParamGeom geom = new PgParamGeom();
		geom.copy(surface);
		PwQuadCover workshop = new PwQuadCover();
		workshop.setGeometry(geom);
		workshop.startAllUsed();
		return geom;
	}

	private static double signedArea(PdVector[] tri) {
		PdVector a = PdVector.subNew(tri[1], tri[0]), b = PdVector.subNew(tri[2], tri[0]);
		return a.m_data[0]*b.m_data[1] - a.m_data[1]*b.m_data[0];
	}
}
