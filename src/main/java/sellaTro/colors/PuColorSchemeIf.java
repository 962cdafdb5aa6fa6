package sellaTro.colors;

import jv.number.PuComplex;

/**
 * Color scheme which maps a complex value to a color.
 */
public interface PuColorSchemeIf {

	/**
	 * Get the name of the color scheme, shown in lists of color schemes.
	 */
	String getName();

	/**
	 * Get the color of a complex value.
	 * @param z complex value, e.g. the value f(z) of a function.
	 * @return packed ARGB color. Feature schemes which overlay a background are
	 *         transparent (alpha 0) away from their feature.
	 */
	int getColor(PuComplex z);
}
