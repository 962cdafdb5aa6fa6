package sellaTro.colors.schemes;

import jv.number.PuComplex;

import sellaTro.colors.PuAbstractColorScheme;
import sellaTro.colors.PuColorUtil;

/**
 * Feature scheme drawing black circles of constant modulus at the powers of two, |z| = 2^k.
 */
public class PuCSModulusCircles2d extends PuAbstractColorScheme {

	/** Width of a circle in units of log2 of the modulus. */
	public static final double LINE_WIDTH = 0.1;

	/** Constructor. */
	public PuCSModulusCircles2d() {
		super("Modulus Circles");
	}

	/** Get black where |z| is a power of two, else transparent. */
	public int getColor(PuComplex z) {
		double r = z.abs();
		if (r == 0. || Double.isInfinite(r) || Double.isNaN(r))
			return 0;
		return PuColorUtil.lineColor(Math.log(r) / Math.log(2.), LINE_WIDTH, 0.);
	}
}
