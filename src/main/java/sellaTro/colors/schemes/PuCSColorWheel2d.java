package sellaTro.colors.schemes;

import java.awt.Color;

import jv.number.PuBoolean;
import jv.number.PuComplex;
import jv.number.PuDouble;

import sellaTro.colors.PuAbstractColorScheme;
import sellaTro.colors.PuColorUtil;

/**
 * Background scheme coloring the argument of a complex value by the hue of the color wheel:
 * red at argument 0, cyan at argument pi. Optionally zeros are darkened and poles lightened by
 * the modulus.
 */
public class PuCSColorWheel2d extends PuAbstractColorScheme {

	/** Rotation of the wheel in turns. */
	public PuDouble m_angleOffset;
	/** Darken small and lighten large moduli. */
	public PuBoolean m_highlightPolesAndZeros;
	/**
	 * Moduli r0 &lt; r1 &lt; r2 &lt; r3: at highlighting colors fade from black at r0 to full
	 * color at r1, and from full color at r2 to white at r3.
	 */
	public PuDouble[] m_lightnessThresholds;

	/** Default moduli of the lightness thresholds. */
	private static final double[] DEFAULT_THRESHOLDS = { 0.05, 0.5, 2., 20. };

	/** Constructor. */
	public PuCSColorWheel2d() {
		super("Color Wheel");
		m_angleOffset = new PuDouble("Angle Offset", this);
		m_angleOffset.setDefBounds(-1., 1., 0.01, 0.1);
		m_angleOffset.setDefValue(0.);
		m_angleOffset.init();
		m_highlightPolesAndZeros = new PuBoolean("Highlight Poles and Zeros", this);
		m_highlightPolesAndZeros.setState(false);
		m_lightnessThresholds = new PuDouble[DEFAULT_THRESHOLDS.length];
		for (int i = 0; i < DEFAULT_THRESHOLDS.length; i++) {
			m_lightnessThresholds[i] = new PuDouble("Lightness Threshold " + i, this);
			m_lightnessThresholds[i].setDefBounds(0., 50., 0.01, 0.1);
			m_lightnessThresholds[i].setDefValue(DEFAULT_THRESHOLDS[i]);
			m_lightnessThresholds[i].init();
		}
	}

	/**
	 * Get the color of the argument of z, faded to black near zeros and to white near poles
	 * when highlighting.
	 */
	public int getColor(PuComplex z) {
		double hue = z.arg() / (2. * Math.PI) + m_angleOffset.getValue();
		int color = Color.HSBtoRGB((float)(hue - Math.floor(hue)), 1.f, 1.f);
		if (!m_highlightPolesAndZeros.getState())
			return color;
		double r = z.abs();
		double r0 = m_lightnessThresholds[0].getValue();
		double r1 = m_lightnessThresholds[1].getValue();
		double r2 = m_lightnessThresholds[2].getValue();
		double r3 = m_lightnessThresholds[3].getValue();
		if (r <= r0)
			return 0xFF000000;
		if (r < r1)
			return PuColorUtil.blend(0xFF000000, color, (r - r0) / (r1 - r0));
		if (r >= r3)
			return 0xFFFFFFFF;
		if (r > r2)
			return PuColorUtil.blend(color, 0xFFFFFFFF, (r - r2) / (r3 - r2));
		return color;
	}

	/** Update: a lightness threshold changed as a whole is an update of the scheme. */
	public boolean update(Object event) {
		if (event == m_lightnessThresholds)
			return super.update(this);
		return super.update(event);
	}
}
