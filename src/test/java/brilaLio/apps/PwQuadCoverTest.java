package brilaLio.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import brilaLio.geom.PgParamGeom;
import brilaLio.geom.PgSharpConstraints;
import brilaLio.modules.fieldGenerator.PmConstraintsGenerator;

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

	/**
	 * QuadCover with boundary constraints on a flat square: on the edges of each side away from
	 * its corners the texture runs along the side as the integrated field does, it holds the
	 * coordinate across the side.
	 */
	@Test
	public void boundaryConstraintsHoldTheCoordinateAcrossTheSide() {
		PgElementSet plane = new PgElementSet(3);
		plane.computePlane(7, 7, 0., 0., 1., 1.);
		PgElementSet.triangulate(plane);
		plane.makeNeighbour();
		PgParamGeom geom = new PgParamGeom();
		geom.copy(plane);
		PwQuadCover workshop = new PwQuadCover();
		workshop.setGeometry(geom);
		((PmConstraintsGenerator)workshop.getUsedModuleGlobalID(PwParameterizerBase.MODULE_BOUNDARY_CONSTRAINTS_GENERATOR)).setMakeBoundaryConstraints(true);
		workshop.startAllUsed();
		PgSharpConstraints constraints = geom.getSharpConstraints();
		assertEquals(4, constraints.getNumConstraints());
		PdVector[][] tex = geom.getParamTexture(), disco = geom.getDiscontinuousTexture();
		for (int c=0; c<4; c++) {
			int[] path = constraints.getConstraint(c).m_data;
			for (int i=1; i+2<path.length; i++) {
				for (int e=0; e<geom.getNumElements(); e++) {
					int k0 = geom.getElement(e).getIndexOf(path[i]), k1 = geom.getElement(e).getIndexOf(path[i+1]);
					if (k0 < 0 || k1 < 0)
						continue;
					PdVector step = PdVector.subNew(tex[e][k1], tex[e][k0]);
					PdVector field = PdVector.subNew(disco[e][k1], disco[e][k0]);
					double cross = step.m_data[0]*field.m_data[1] - step.m_data[1]*field.m_data[0];
					assertEquals(0., cross/(step.length()*field.length()), 1e-3);
				}
			}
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
