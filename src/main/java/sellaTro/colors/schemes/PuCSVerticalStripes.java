package sellaTro.colors.schemes;

import jv.number.PuComplex;

import sellaTro.colors.PuAbstractColorScheme;

/**
 * Background scheme of black and white vertical stripes, that is stripes of the real part.
 */
public class PuCSVerticalStripes extends PuAbstractColorScheme {

	/** Width of a stripe. */
	public static final double STRIPE_WIDTH = 0.25;

	/** Constructor. */
	public PuCSVerticalStripes() {
		super("Vertical Stripes");
	}

	/** Get white for even and black for odd stripes of Re(z). */
	public int getColor(PuComplex z) {
		return (((long)Math.floor(z.re / STRIPE_WIDTH)) & 1) == 0 ? 0xFFFFFFFF : 0xFF000000;
	}
}
