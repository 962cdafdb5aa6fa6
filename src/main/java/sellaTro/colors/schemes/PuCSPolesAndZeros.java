package sellaTro.colors.schemes;

import jv.number.PuComplex;

import sellaTro.colors.PuAbstractColorScheme;

/**
 * Feature scheme marking zeros black and poles white: values of modulus below ZERO_RADIUS are
 * black, above POLE_RADIUS white, the rest transparent.
 */
public class PuCSPolesAndZeros extends PuAbstractColorScheme {

	/** Modulus below which a value counts as zero. */
	public static final double ZERO_RADIUS = 0.05;
	/** Modulus above which a value counts as pole. */
	public static final double POLE_RADIUS = 20.;

	/** Constructor. */
	public PuCSPolesAndZeros() {
		super("Poles and Zeros");
	}

	/** Get black near zeros, white near poles, else transparent. */
	public int getColor(PuComplex z) {
		double r = z.abs();
		if (r < ZERO_RADIUS)
			return 0xFF000000;
		if (r > POLE_RADIUS || Double.isNaN(r))
			return 0xFFFFFFFF;
		return 0;
	}
}
