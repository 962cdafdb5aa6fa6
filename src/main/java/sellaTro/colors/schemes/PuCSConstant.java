package sellaTro.colors.schemes;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuComplex;

import sellaTro.colors.PuAbstractColorScheme;

/**
 * Background scheme of one constant color, e.g. to show the features alone.
 */
public class PuCSConstant extends PuAbstractColorScheme {

	/** The constant color. */
	public PdColor m_color;

	/** Constructor. */
	public PuCSConstant() {
		super("Constant Color");
		m_color = new PdColor("Color", this);
		m_color.setColor(Color.white);
	}

	/** Get the constant color. */
	public int getColor(PuComplex z) {
		return m_color.getColor().getRGB();
	}
}
