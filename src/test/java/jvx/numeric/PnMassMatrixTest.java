/*
 * Checks that PnMassMatrix gives the same result when its inverse is applied to an array of vertex
 * vectors as when it is applied to one long vector with 3 components per vertex, on the
 * tetrahedron model.
 */
package jvx.numeric;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.vecmath.PdVector;

public class PnMassMatrixTest {

	@Test
	public void inverseMassMatrixOfVectorsAndOfLongVector() {
		PgElementSet geom = (PgElementSet)new PgLoader().loadGeometry("models/tetra.obj")[0];
		PnMassMatrix mass = new PnMassMatrix(geom, false);
		// The copy keeps the geometry's vertices unchanged, so they can still fill the long vector
		// below.
		PdVector[] vec = PdVector.copyNew(geom.getVertices(), 4);
		mass.multInvMassMatrix(vec);
		// The same right hand sides as one long vector of 3 components a vertex.
		PdVector longVec = new PdVector(12);
		for (int i=0; i<4; i++)
			for (int k=0; k<3; k++)
				longVec.m_data[3*i+k] = geom.getVertex(i).m_data[k];
		mass.multInvMassMatrix(longVec, 3);
		for (int i=0; i<4; i++)
			for (int k=0; k<3; k++)
				assertEquals(vec[i].m_data[k], longVec.m_data[3*i+k], 1.e-8);
	}
}
