package sellaTro.colors.schemes;

import jv.number.PuComplex;
import jv.number.PuDouble;
import jv.number.PuInteger;

import sellaTro.colors.PuAbstractColorScheme;
import sellaTro.colors.PuColorUtil;

/**
 * Feature scheme drawing a grid of lines of constant real part (vertical lines) and of constant
 * imaginary part (horizontal lines), m_novl and m_nohl lines per unit length.
 */
public class PuCSGrid extends PuAbstractColorScheme {

	/** Width of a line in units of the line distance. */
	public static final double LINE_WIDTH = 0.1;
	/** Number of vertical lines per unit length. */
	public PuInteger m_novl;
	/** Number of horizontal lines per unit length. */
	public PuInteger m_nohl;
	/** Gray of the lines, 0 black to 1 white. */
	public PuDouble m_brightness;

	/** Constructor. */
	public PuCSGrid() {
		super("Grid");
		m_novl = new PuInteger("Vertical Lines", this);
		m_novl.setDefBounds(1, 50, 1, 5);
		m_novl.setDefValue(4);
		m_novl.init();
		m_nohl = new PuInteger("Horizontal Lines", this);
		m_nohl.setDefBounds(1, 50, 1, 5);
		m_nohl.setDefValue(4);
		m_nohl.init();
		m_brightness = new PuDouble("Brightness", this);
		m_brightness.setDefBounds(0., 1., 0.01, 0.1);
		m_brightness.setDefValue(0.);
		m_brightness.init();
	}

	/** Get the line color where Re(z) or Im(z) lies on a grid line, else transparent. */
	public int getColor(PuComplex z) {
		int color = PuColorUtil.lineColor(z.re * m_novl.getValue(), LINE_WIDTH, m_brightness.getValue());
		if (color != 0)
			return color;
		return PuColorUtil.lineColor(z.im * m_nohl.getValue(), LINE_WIDTH, m_brightness.getValue());
	}
}
