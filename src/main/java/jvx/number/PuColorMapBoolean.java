/*
 * Maps values below 0.5 to white and all others, NaN included, to red.
 */
package jvx.number;

import java.awt.Color;

public class PuColorMapBoolean implements PuColorMapIf {
	
	public Color getColor(double s) {
		if (s < .5)
			return Color.white;
		else
			return Color.red;
	}
}
