/*
 * Checks the samples that the histogram workshop takes from the platonic cube for edge lengths,
 * element angles and element areas, by their counts and extreme values.
 */
package jvx.geom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

public class PwHistogramTest {

	@Test
	public void samplesOfCube() {
		PgElementSet cube = PwPlatonic.getSolid(PwPlatonic.HEXAHEDRON);
		// The cube has its vertices on the unit sphere, so half its space diagonal, s*sqrt(3)/2,
		// is 1 and the side s is 2/sqrt(3).
		double side = 2./Math.sqrt(3.);
		PdVector len = PwHistogram.getSamples(cube, PwHistogram.EDGE_LENGTH);
		// each edge counted once
		assertEquals(12, len.getSize());
		assertEquals(side, len.min(), 1.e-12);
		assertEquals(side, len.max(), 1.e-12);
		PdVector angle = PwHistogram.getSamples(cube, PwHistogram.ELEMENT_ANGLE);
		// Four corners on each of six faces.
		assertEquals(24, angle.getSize());
		assertEquals(90., angle.max(), 1.e-10);
		PdVector area = PwHistogram.getSamples(cube, PwHistogram.ELEMENT_AREA);
		assertEquals(6, area.getSize());
		assertEquals(side*side, area.min(), 1.e-12);
	}
}
