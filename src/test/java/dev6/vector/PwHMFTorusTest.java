package dev6.vector;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.loader.PgLoader;
import jv.vecmath.PdVector;

public class PwHMFTorusTest {

	/**
	 * The selected field of the shipped torus, its first, is read per element by the decomposition:
	 * its three Dirichlet parts, added after the two fields of the model, sum to it on every element.
	 */
	@Test
	public void decomposesFieldOfTorusModel() {
		PgElementSet geom = (PgElementSet)PgLoader.load("models/torus_field.jvx")[0];
		PgVectorField vf = geom.getSelectedVectorField();
		PwHMF.decompose(geom, PwHMF.DECOMPOSITION_MODE_FD);
		assertEquals(5, geom.getNumVectorFields());
		PdVector sum = new PdVector(3);
		for (int f=0; f<geom.getNumElements(); f++) {
			sum.copy(vf.getVector(f));
			for (int k=2; k<5; k++)
				sum.sub(geom.getVectorField(k).getVector(f));
			assertEquals(0., sum.length(), 1e-9);
		}
	}
}
