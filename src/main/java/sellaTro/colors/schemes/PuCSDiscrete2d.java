package sellaTro.colors.schemes;

import jv.number.PuComplex;

import sellaTro.colors.PuAbstractColorScheme;

/**
 * Background scheme coloring the four quadrants of the complex plane by four discrete colors.
 */
public class PuCSDiscrete2d extends PuAbstractColorScheme {

	/** Colors of the quadrants Re&gt;=0 Im&gt;=0, Re&lt;0 Im&gt;=0, Re&lt;0 Im&lt;0 and Re&gt;=0 Im&lt;0. */
	private static final int[] QUADRANT_COLORS = { 0xFFFF0000, 0xFFFFFF00, 0xFF00C000, 0xFF0000FF };

	/** Constructor. */
	public PuCSDiscrete2d() {
		super("Discrete Quadrants");
	}

	/** Get the color of the quadrant of z. */
	public int getColor(PuComplex z) {
		if (z.im >= 0.)
			return QUADRANT_COLORS[z.re >= 0. ? 0 : 1];
		return QUADRANT_COLORS[z.re < 0. ? 2 : 3];
	}
}
