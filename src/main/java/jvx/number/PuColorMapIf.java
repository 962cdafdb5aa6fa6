package jvx.number;

import java.awt.Color;

/**
 * Color map which assigns a color to a value, for example in a color bar.
 *
 * @see jvx.gui.PuColorBar
 */
public interface PuColorMapIf {
	/**
	 * Get color of a value, usually given in the interval [0,1].
	 */
	public Color getColor(double value);
}
