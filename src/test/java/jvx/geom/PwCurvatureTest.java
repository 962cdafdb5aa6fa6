package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

public class PwCurvatureTest {

	static PgElementSet sphere(int numRefine) {
		PgElementSet g = PwPlatonic.getSolid(PwPlatonic.ICOSAHEDRON);
		for (int i=0; i<numRefine; i++)
			g.refineGlobalIntoFour(true);
		g.projectToSphere(new PdVector(0., 0., 0.), 1.);
		g.makeNeighbour();
		return g;
	}

	@Test
	public void curvatureOfSphere() {
		PgElementSet g = sphere(3);
		PdVector gauss = new PdVector(g.getNumVertices());
		// Gauss-Bonnet: the angle defects of a closed sphere add up to 4 pi.
		assertEquals(4.*Math.PI, PwCurvature.getGaussCurvature(g, gauss), 1.e-10);
		assertTrue(gauss.min() > 0.);
		// On the convex sphere the mean curvature has the same sign at all vertices.
		PdVector mean = PwCurvature.getMeanCurvature(g, (PdVector)null);
		assertTrue(mean.min() > 0.);
		PwCurvature.makeColorFromGaussCurvature(g);
		assertTrue(g.hasVertexColors() && g.hasElementColors());
	}
}
