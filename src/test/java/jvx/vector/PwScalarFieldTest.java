package jvx.vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.loader.PgLoader;

public class PwScalarFieldTest {

	/**
	 * The x-height of the brezel, first as absolute value and then chopped, keeps the magnitude of
	 * the negative heights up to the upper chop bound; the lower bound is 0.
	 */
	@Test
	public void absoluteValuesAreChopped() {
		PgElementSet g = (PgElementSet)new PgLoader().loadGeometry("models/brezel.jvx")[0];
		PwScalarField ws = new PwScalarField();
		ws.setGeometry(g);
		ws.m_bUseAbsValue = true;
		ws.update(ws);
		ws.m_bChopField = true;
		ws.update(ws);
		assertEquals(0., ws.m_chopMin.getValue(), 0.);
		double max = ws.m_chopMax.getValue();
		int numNegative = 0;
		for (int i=0; i<g.getNumVertices(); i++) {
			double x = g.getVertex(i).getEntry(0);
			if (x < 0.)
				numNegative++;
			assertEquals(Math.min(Math.abs(x), max), ws.m_scalar.getVector(i).getEntry(0), 0.);
		}
		assertTrue(numNegative > 0);
	}
}
