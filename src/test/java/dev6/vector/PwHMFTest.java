/*
 * Builds a triangulated square and measures element-based fields with an area-weighted L2 inner
 * product. The first test decomposes a gradient field and compares its norm with the norms of the
 * parts stored after it. The second test checks that the five parts are pairwise orthogonal and
 * that their squared norms add up to the field's.
 */
package dev6.vector;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;

/**
 * Hodge-type decompositions on a triangulated square: the gradient of a function vanishing on the
 * boundary is its own Exact-0 part, and the parts of the five-term decomposition sum to the field
 * and are mutually L2-orthogonal.
 */
public class PwHMFTest {

	private static PgElementSet square() {
		PgElementSet geom = new PgElementSet(3);
		geom.computePlane(6, 6, 0., 0., 1., 1.);
		PgElementSet.triangulate(geom);
		geom.makeElementNormals();
		return geom;
	}

	/**
	 * Sums area times the per-element dot product, the discrete L2 inner product of two
	 * element-based fields; dot(a, a) is a squared norm.
	 */
	private static double dot(PgElementSet geom, PgVectorField a, PgVectorField b) {
		double s = 0.;
		for (int f=0; f<geom.getNumElements(); f++)
			s += geom.getAreaOfElement(f)*a.getVector(f).dot(b.getVector(f));
		return s;
	}

	@Test
	public void gradientOfDirichletFunctionIsExact0() {
		PgElementSet geom = square();
		PdVector u = new PdVector(geom.getNumVertices());
		for (int i=0; i<u.getSize(); i++) {
			double[] v = geom.getVertex(i).m_data;
			// Zero wherever x or y is 0 or 1, and 1/16 at (0.5, 0.5).
			u.m_data[i] = v[0]*(1.-v[0])*v[1]*(1.-v[1]);
		}
		PgVectorField vf = PuHMFUtil.coeffsToLagrangeGradient(geom, u);
		geom.addVectorField(vf);
		PwHMF.decompose(geom, PwHMF.DECOMPOSITION_MODE_FD);
		// added: Exact-0, Coexact, Dirichlet
		PgVectorField exact0 = geom.getVectorField(1);
		// Index 0 holds vf itself, the only field of the new square, so the three added parts sit
		// at indices 1 to 3.
		PgVectorField rest = geom.getVectorField(3);
		assertEquals(dot(geom, vf, vf), dot(geom, exact0, exact0), 1e-9);
		assertEquals(0., dot(geom, rest, rest), 1e-9);
	}

	@Test
	public void fiveTermPartsAreOrthogonal() {
		PgElementSet geom = square();
		PgVectorField vf = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
		vf.setGeometry(geom);
		for (int f=0; f<geom.getNumElements(); f++) {
			double[] c = geom.getCenterOfElement(null, f).m_data;
			// The field (y² + 1, sin 3x, 0) is sampled at element centres and lies in the plane of
			// the square.
			vf.setVector(f, c[1]*c[1]+1., Math.sin(3.*c[0]), 0.);
		}
		PgVectorField[] parts = PnHMFDecompose.decomposeFiveTerm(geom, vf);
		assertEquals(5, parts.length);
		double norm = dot(geom, vf, vf);
		for (int i=0; i<5; i++)
			for (int j=i+1; j<5; j++)
				assertEquals(parts[i].getName()+"/"+parts[j].getName(), 0., dot(geom, parts[i], parts[j])/norm, 1e-8);
		double sum = 0.;
		for (int i=0; i<5; i++)
			sum += dot(geom, parts[i], parts[i]);
		// Pairwise orthogonal parts add up in squared norm, so their sum must equal the field's
		// squared norm.
		assertEquals(norm, sum, 1e-8*norm);
	}
}
