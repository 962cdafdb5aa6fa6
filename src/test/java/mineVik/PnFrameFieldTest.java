/*
 * Builds frame fields and coverings on triangle meshes and checks two things: they have no branch
 * points where the mesh and its fields have none, and the stripe method matches the principal
 * frames of neighbouring triangles only by even turns. Each test triangulates or loads a mesh and
 * calls makeNeighbour before it computes any curvature, frame field or covering from it.
 */
package mineVik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.loader.PgLoader;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;

import jvx.geom.PwShapeOperator;

public class PnFrameFieldTest {

	@Test
	public void principalFrameFieldOfTorusHasNoBranchPoints() {
		PgElementSet torus = new PgElementSet(3);
		torus.computeTorus(24, 16, 2., 1.);
		PgElementSet.triangulate(torus);
		torus.makeNeighbour();
		PdVector[] curv = PdVector.realloc(null, torus.getNumElements(), 2);
		// One 2-vector per element is allocated for the principal curvatures and handed to this
		// call and later to makeCovering. The first two returned fields become the two directions
		// of the order-4 frame field.
		PgVectorField[] vf = PwShapeOperator.makeElementBasedPrincipalCurvatures(torus, curv, true);
		PgFrameField field = PnFrameField.makeFrameFieldFromVectorFields(torus, vf[0], vf[1], 4);
		PnFrameField.makeCovering(field, curv, 3);
		assertNotNull(field.getCovering());
		// The principal curvatures of a torus of revolution with radii 2 and 1 are 1 and cos
		// v/(2+cos v). These two values never meet, so the principal frames have no umbilic to
		// branch around.
		assertEquals(0, field.getCovering().getNumBranchPoints());
	}

	@Test
	public void coveringOfParameterizedPlaneHasNoBranchPoints() {
		PgElementSet plane = new PgElementSet(3);
		plane.computePlane(5, 5, 0., 0., 1., 1.);
		PgElementSet.triangulate(plane);
		plane.makeNeighbour();
		plane.setDimOfTextures(2);
		plane.assureElementTextures();
		for (int e = 0; e < plane.getNumElements(); e++) {
			PdVector[] tex = plane.getElementTexture(e);
			// Each corner gets the x and y of its vertex as its texture, so the parameterization
			// is the identity in x and y.
			for (int k = 0; k < 3; k++) {
				PdVector v = plane.getVertex(plane.getElement(e).m_data[k]);
				tex[k].set(v.m_data[0], v.m_data[1]);
			}
		}
		PgCovering cov = PnCovering.makeCoveringFromParameterization(plane, 4, null, null);
		assertEquals(4, cov.getSymmetryOrder());
		assertEquals(0, cov.getNumBranchPoints());
		// Without branch points the covering space is four copies of the plane, linked as the plane.
		PgElementSet sheets = PnCovering.calcCoveringGeometry(cov);
		assertEquals(4*plane.getNumElements(), sheets.getNumElements());
		for (int e = 0; e < plane.getNumElements(); e++)
			assertArrayEquals(plane.getNeighbour(e).m_data, sheets.getNeighbour(e).m_data);
	}

	/**
	 * Covering generator with the Stripes method on the shipped torus: the principal frames of
	 * neighbouring triangles agree up to sign, so every edge matches the sheets by 0 or a half turn.
	 */
	@Test
	public void stripeMatchingOfPrincipalFramesOnTorusTurnsByHalfTurns() {
		PgElementSet torus = (PgElementSet)new PgLoader().loadGeometry((PgGeometry[])null, "models/primitive/Torus_1680.byu")[0];
		torus.makeNeighbour();
		PdVector[] curv = PdVector.realloc(null, torus.getNumElements(), 2);
		PgVectorField[] vf = PwShapeOperator.makeElementBasedPrincipalCurvatures(torus, curv, true);
		PgFrameField field = PnFrameField.makeFrameFieldFromVectorFields(torus, vf[0], vf[1], 4);
		PnFrameField.makeCovering(field, null, PnFrameField.METHOD_STRIPE);
		// For symmetry order 4 an even matching is either no turn or a half turn, which is what
		// sign-flipped principal frames allow.
		for (int e = 0; e < torus.getNumElements(); e++)
			for (int k = 0; k < 3; k++)
				assertEquals(0, field.getCovering().getMatching(e, k) % 2);
	}
}
