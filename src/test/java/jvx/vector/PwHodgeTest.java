package jvx.vector;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.loader.PgLoader;

public class PwHodgeTest {

	/** The shipped torus, whose first field "Rotation" is element based. */
	static PgElementSet torus() {
		return (PgElementSet)PgLoader.load("models/torus_field.jvx")[0];
	}

	/** A second geometry, whose field has the index of the first one's, is decomposed in its own field. */
	@Test
	public void secondGeometryDecomposesItsOwnField() {
		PwHodge hodge = new PwHodge();
		hodge.setGeometry(torus());
		hodge.setGeometry(torus());
		assertEquals(0, hodge.getVectorFieldIndex());
	}
}
