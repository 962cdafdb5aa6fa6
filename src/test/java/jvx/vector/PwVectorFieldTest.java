package jvx.vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jvx.surface.PgDomain;

public class PwVectorFieldTest {

	/**
	 * A new workshop on a planar domain without vector fields, as the Method menu opens it, gives
	 * the domain a field around one rotation center.
	 */
	@Test
	public void planarDomainGetsOneCenter() {
		PgDomain domain = new PgDomain(2);
		domain.setDimOfElements(3);
		domain.compute();
		PwVectorField ws = new PwVectorField();
		ws.setGeometry(domain);
		assertEquals(1, ws.getNumCenters());
		assertEquals(PwVectorField.TYPE_ROTATION, ws.getCenterType(0));
		ws.calculateVF();
		assertTrue(domain.getVectorField(0).getVector(0).length() > 0.);
	}
}
