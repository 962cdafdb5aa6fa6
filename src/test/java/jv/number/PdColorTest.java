/*
 * Checks PdColor on several inputs: parsing colors from numbers, hex codes and names, blending
 * weighted colors with clamping, and converting pure hues from HSV.
 */
package jv.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;

import org.junit.Test;

public class PdColorTest {

	/** Colours given as text become colours, unknown text gives null. */
	@Test
	public void parseColor() {
		assertEquals(new Color(255, 200, 0), PdColor.parseColor("255 200 0"));
		// Commas and surrounding blanks are accepted as separators.
		assertEquals(new Color(255, 200, 0), PdColor.parseColor(" 255, 200, 0 "));
		// Fractional components are scaled by 255, so 0.5 gives 128.
		assertEquals(new Color(255, 128, 0), PdColor.parseColor("1. 0.5 0."));
		// A fourth component becomes the alpha value.
		assertEquals(new Color(255, 0, 0, 128), PdColor.parseColor("255 0 0 128"));
		assertEquals(new Color(0x12ab34), PdColor.parseColor("#12ab34"));
		assertEquals(Color.white, PdColor.parseColor("White"));
		assertNull(PdColor.parseColor("bluish"));
		// A non-numeric component makes the whole parse return null.
		assertNull(PdColor.parseColor("255 x 0"));
	}

	/** Blending clamps to the colour range, hsv conversion of pure hues. */
	@Test
	public void blendAndHsv() {
		// The weighted sum 0.5·255 gives 128 for red and 0.5·128 gives 64 for green.
		assertEquals(new Color(128, 64, 0), PdColor.blend(0.5, Color.red, 0.5, new Color(0, 128, 0)));
		// 2·255 + 255 exceeds 255 and is clamped.
		assertEquals(new Color(255, 255, 0), PdColor.blend(2., Color.yellow, 1., Color.yellow));
		assertEquals(Color.red, PdColor.hsv2rgb(0, 255, 255));
		assertEquals(Color.black, PdColor.hsv2rgb(100, 255, 0));
	}
}
