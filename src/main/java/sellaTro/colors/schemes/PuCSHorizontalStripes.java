package sellaTro.colors.schemes;

import jv.number.PuComplex;

import sellaTro.colors.PuAbstractColorScheme;

/**
 * Background scheme of black and white horizontal stripes, that is stripes of the imaginary part.
 */
public class PuCSHorizontalStripes extends PuAbstractColorScheme {

	/** Width of a stripe. */
	public static final double STRIPE_WIDTH = 0.25;

	/** Constructor. */
	public PuCSHorizontalStripes() {
		super("Horizontal Stripes");
	}

	/** Get white for even and black for odd stripes of Im(z). */
	public int getColor(PuComplex z) {
		return (((long)Math.floor(z.im / STRIPE_WIDTH)) & 1) == 0 ? 0xFFFFFFFF : 0xFF000000;
	}
}
