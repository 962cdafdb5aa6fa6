package sellaTro.colors.schemes;

import java.awt.Color;

import jv.number.PuComplex;

/**
 * Background scheme coloring the argument of a complex value by a ring of key colors: key k of n
 * sits at the angle k/n turns, and the colors are interpolated around the ring as in the custom
 * color bar, after rotating by the angle offset.
 */
public class PuCSCustomColorWheel2d extends PuCSCustomColorBar1d {

	/** Rotation of the wheel in turns. */
	protected double m_angleOffset = 0.;

	/** Constructor of a wheel of six keys with the hues of the color wheel. */
	public PuCSCustomColorWheel2d() {
		super("Custom Color Wheel");
		m_fullKeyColorFileName = System.getProperty("user.home") + "/keyColorsWheel.txt";
	}

	/** Hue of key k in a new scheme: the hue k/n of the color wheel. */
	protected float defaultHue(int k) {
		return k / (float)m_numKeys;
	}

	/** The keys lie on a closed ring. */
	protected boolean isPeriodic() {
		return true;
	}

	/** Get the color of the argument of z. */
	public int getColor(PuComplex z) {
		double angle = z.arg() / (2. * Math.PI) + m_angleOffset;
		return colorFromAngle(angle - Math.floor(angle));
	}

	/**
	 * Get the color of an angle in turns, in [0,1], after the teeth function.
	 * @return packed RGB color.
	 */
	public int colorFromAngle(double angle) {
		return colorFromNormalizedValue(angle);
	}

	/**
	 * Get the color at the fraction i/n of the ring, e.g. of the i-th of n classes.
	 */
	public Color getRelativeColor(int i, int n) {
		double angle = i / (double)n;
		return new Color(colorFromAngle(angle - Math.floor(angle)));
	}

	/** Get the rotation of the wheel in turns. */
	public double getAngleOffset() {
		return m_angleOffset;
	}

	/** Set the rotation of the wheel in turns. */
	public void setAngleOffset(double offset) {
		m_angleOffset = offset;
	}

	/** Get the shift of the teeth intervals in units of an interval. */
	public double getToothOffset() {
		return m_toothOffset;
	}

	/** Set the shift of the teeth intervals in units of an interval. */
	public void setToothOffset(double offset) {
		m_toothOffset = offset;
	}
}
