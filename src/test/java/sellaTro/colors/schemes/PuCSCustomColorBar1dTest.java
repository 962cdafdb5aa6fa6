/*
 * Exercises the key-based colour bar and its wheel form: flat teeth step the colour once per
 * level, inactive keys drop out of interpolation, the wheel blends keys around the circle, and key
 * colours survive a store and load through a file.
 */
package sellaTro.colors.schemes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;

import org.junit.Test;

import jv.number.PuComplex;

public class PuCSCustomColorBar1dTest {

	@Test
	public void flatTeethGiveOneColorPerLevel() {
		PuCSCustomColorBar1d bar = new PuCSCustomColorBar1d();
		bar.setNumTeeth(5);
		// Slope 0 flattens each tooth, so 0 and 0.19 share the first of five levels.
		bar.setToothSlope(0.);
		assertEquals(bar.getColorImpl(0.), bar.getColorImpl(0.19));
		for (int i = 1; i < 5; i++)
			assertNotEquals(bar.getColorImpl((i - 1) / 4.), bar.getColorImpl(i / 4.));
	}

	@Test
	public void inactiveKeysAreSkipped() {
		PuCSCustomColorBar1d bar = new PuCSCustomColorBar1d();
		bar.setToothSlope(1.);
		bar.setNumKeys(3);
		bar.setUpperKeyColor(0, Color.black);
		bar.setLowerKeyColor(2, Color.white);
		bar.setKeyActive(1, false);
		// With key 1 inactive, 0.5 lies halfway between black at key 0 and white at key 2, which
		// gives grey 128.
		assertEquals(new Color(128, 128, 128).getRGB(), bar.colorFromNormalizedValue(0.5));
	}

	@Test
	public void wheelInterpolatesAroundTheRing() {
		PuCSCustomColorWheel2d wheel = new PuCSCustomColorWheel2d();
		wheel.setToothSlope(1.);
		wheel.setNumKeys(2);
		wheel.setUpperKeyColor(0, Color.black);
		wheel.setLowerKeyColor(0, Color.black);
		wheel.setUpperKeyColor(1, Color.white);
		wheel.setLowerKeyColor(1, Color.white);
		assertEquals(Color.black.getRGB(), wheel.getColor(new PuComplex(1., 0.)));
		assertEquals(Color.white.getRGB(), wheel.getColor(new PuComplex(-1., 0.)));
		// -i is a quarter turn from both keys, so it gets the grey halfway between them.
		assertEquals(new Color(128, 128, 128).getRGB(), wheel.getColor(new PuComplex(0., -1.)));
	}

	@Test
	public void keyColorsRoundTripThroughFile() throws Exception {
		File file = File.createTempFile("keys", ".txt");
		file.deleteOnExit();
		PuCSCustomColorBar1d bar = new PuCSCustomColorBar1d();
		bar.m_fullKeyColorFileName = file.getPath();
		bar.setLowerKeyColor(2, Color.pink);
		bar.setKeyActive(3, false);
		bar.storeKeyColors();
		PuCSCustomColorBar1d loaded = new PuCSCustomColorBar1d();
		loaded.m_fullKeyColorFileName = file.getPath();
		loaded.setNumKeys(3);
		loaded.loadKeyColors();
		// The key count comes from the file, not from the earlier setNumKeys(3).
		assertEquals(6, loaded.getNumKeys());
		assertEquals(Color.pink, loaded.getLowerKeyColor(2));
		assertTrue(loaded.keyIsSplit(2));
		assertTrue(!loaded.keyIsActive(3));
	}
}
