package sellaTro.colors.schemes;

import jv.number.PuComplex;
import jv.number.PuDouble;
import jv.number.PuInteger;

import sellaTro.colors.PuAbstractColorScheme;
import sellaTro.colors.PuColorUtil;

/**
 * Feature scheme drawing rays of constant argument: m_nor rays at equal angles starting at
 * the positive real axis.
 */
public class PuCSRadialLines2d extends PuAbstractColorScheme {

	/** Width of a ray in units of the angle between rays. */
	public static final double LINE_WIDTH = 0.1;
	/** Number of rays. */
	public PuInteger m_nor;
	/** Gray of the rays, 0 black to 1 white. */
	public PuDouble m_brightness;

	/** Constructor. */
	public PuCSRadialLines2d() {
		super("Radial Lines");
		m_nor = new PuInteger("Number of Rays", this);
		m_nor.setDefBounds(1, 100, 1, 4);
		m_nor.setDefValue(12);
		m_nor.init();
		m_brightness = new PuDouble("Brightness", this);
		m_brightness.setDefBounds(0., 1., 0.01, 0.1);
		m_brightness.setDefValue(0.);
		m_brightness.init();
	}

	/** Get the ray color where arg(z) is a multiple of 2pi/m_nor, else transparent. */
	public int getColor(PuComplex z) {
		return PuColorUtil.lineColor(z.arg() / (2. * Math.PI) * m_nor.getValue(), LINE_WIDTH,
											  m_brightness.getValue());
	}
}
