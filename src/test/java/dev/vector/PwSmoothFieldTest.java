package dev.vector;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

/** Without the TAUCS library the smoothing steps solve with conjugate gradients and damp an oscillation. */
public class PwSmoothFieldTest {

	@Test
	public void smoothsOscillatingFunction() {
		PgElementSet geom = new PgElementSet(3);
		geom.computePlane(11, 11, 0., 0., 1., 1.);
		PgElementSet.triangulate(geom);
		PdVector func = new PdVector(geom.getNumVertices());
		for (int i=0; i<func.getSize(); i++)
			func.m_data[i] = (i%2 == 0) ? 1. : -1.;
		double before = func.length();
		PwSmoothField.smoothFunction(geom, func, 3, 1.);
		assertTrue(func.length() < 0.5*before);
	}
}
