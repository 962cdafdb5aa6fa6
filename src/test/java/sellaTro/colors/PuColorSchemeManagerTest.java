/*
 * Checks that the composed scheme of a PuColorSchemeManager with one constant background and one
 * grid feature shows the grid only while that feature's switch is on.
 */
package sellaTro.colors;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import jv.number.PuBoolean;
import jv.number.PuComplex;
import sellaTro.colors.schemes.PuCSConstant;
import sellaTro.colors.schemes.PuCSGrid;

public class PuColorSchemeManagerTest {

	@Test
	public void activeFeaturesArePaintedOverTheBackground() {
		Vector bkg = new Vector();
		bkg.add(new PuCSConstant());
		Vector ftr = new Vector();
		ftr.add(new PuCSGrid());
		PuColorSchemeManager manager = new PuColorSchemeManager(bkg, ftr);
		PuColorSchemeIf cs = manager.getComposedColorScheme();
		PuComplex onLine = new PuComplex(0.5, 0.1);
		// With the grid switch off, the point gets the background's opaque white.
		assertEquals(0xFFFFFFFF, cs.getColor(onLine));
		((PuBoolean)manager.m_activeFtrColorSchemes.get(0)).setState(true);
		// The scheme cs was composed before the switch changed yet follows it, so the switch is
		// read on each colour request.
		assertEquals(0xFF000000, cs.getColor(onLine));
		assertEquals(0xFFFFFFFF, cs.getColor(new PuComplex(0.6, 0.1)));
	}
}
