package sellaTro.colors.schemes;

import jv.number.PuComplex;

import sellaTro.colors.PuAbstractColorScheme;

/**
 * Background scheme coloring the argument of a complex value by a gradient from black at
 * argument -pi to white at argument pi.
 */
public class PuCSBWGradient extends PuAbstractColorScheme {

	/** Constructor. */
	public PuCSBWGradient() {
		super("Black-White Gradient");
	}

	/** Get the gray of the argument of z, the interpolation parameter arg(z)/(2pi)+0.5. */
	public int getColor(PuComplex z) {
		int gray = (int)Math.round(255. * (z.arg() / (2. * Math.PI) + 0.5));
		return 0xFF000000 | (gray << 16) | (gray << 8) | gray;
	}
}
