package sellaTro.colors.schemes;

import jv.number.PuComplex;
import jv.number.PuDouble;

import sellaTro.colors.PuAbstractColorScheme;
import sellaTro.colors.PuColorUtil;

/**
 * Feature scheme drawing concentric circles of equidistant modulus, |z| = k*m_dist.
 */
public class PuCSConcentricCircles2d extends PuAbstractColorScheme {

	/** Width of a circle in units of the distance of circles. */
	public static final double LINE_WIDTH = 0.1;
	/** Distance of neighbouring circles. */
	public PuDouble m_dist;
	/** Gray of the circles, 0 black to 1 white. */
	public PuDouble m_brightness;

	/** Constructor. */
	public PuCSConcentricCircles2d() {
		super("Concentric Circles");
		m_dist = new PuDouble("Distance", this);
		m_dist.setDefBounds(0.01, 2., 0.01, 0.1);
		m_dist.setDefValue(0.25);
		m_dist.init();
		m_brightness = new PuDouble("Brightness", this);
		m_brightness.setDefBounds(0., 1., 0.01, 0.1);
		m_brightness.setDefValue(0.);
		m_brightness.init();
	}

	/** Get the circle color where |z| is a multiple of m_dist, else transparent. */
	public int getColor(PuComplex z) {
		return PuColorUtil.lineColor(z.abs() / m_dist.getValue(), LINE_WIDTH, m_brightness.getValue());
	}
}
