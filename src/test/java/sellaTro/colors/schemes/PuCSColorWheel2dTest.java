/*
 * Tests PuCSColorWheel2d: the hue follows the argument of the value, so 1 and -1 lie half a turn
 * apart, and the highlight option turns values near zero black and large values white.
 */
package sellaTro.colors.schemes;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

import jv.number.PuComplex;

public class PuCSColorWheel2dTest {

	/**
	 * Gives the hue, in [0,1), of a packed ARGB int; the masks drop the alpha byte.
	 */
	private static float hue(int rgb) {
		return Color.RGBtoHSB((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, null)[0];
	}

	@Test
	public void oppositeValuesGetOppositeHues() {
		PuCSColorWheel2d wheel = new PuCSColorWheel2d();
		float h1 = hue(wheel.getColor(new PuComplex(1., 0.)));
		float h2 = hue(wheel.getColor(new PuComplex(-1., 0.)));
		assertEquals(0.5, Math.abs(h1 - h2), 1.e-2);
		assertEquals(Color.red.getRGB(), wheel.getColor(new PuComplex(2., 0.)));
	}

	@Test
	public void highlightDarkensZerosAndLightensPoles() {
		PuCSColorWheel2d wheel = new PuCSColorWheel2d();
		wheel.m_highlightPolesAndZeros.setState(true);
		assertEquals(Color.black.getRGB(), wheel.getColor(new PuComplex(0.01, 0.)));
		assertEquals(Color.white.getRGB(), wheel.getColor(new PuComplex(100., 0.)));
		assertEquals(Color.red.getRGB(), wheel.getColor(new PuComplex(1., 0.)));
	}
}
