package jvx.numeric;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.vecmath.PdMatrix;

public class PnPCATest {

	@Test
	public void covarianceOfQuadrilateralCube() {
		// The surface of the unit cube, six squares: each coordinate has variance (2/4+4/12)/6 = 5/36.
		PgElementSet cube = (PgElementSet)new PgLoader().loadGeometry("models/cube.jvx")[0];
		assertEquals(4, cube.getDimOfElements());
		PdMatrix cov = PnPCA.getCovarianceMatrix(cube);
		for (int i=0; i<3; i++)
			for (int j=0; j<3; j++)
				assertEquals(i == j ? 5./36. : 0., cov.getEntry(i, j), 1.e-12);
	}
}
