/*
 * Maps s at or below 0 to white, s at or above 1 to red, and values in between, or NaN, to green.
 */
package jvx.number;

import java.awt.Color;

public class PuColorMapTriple implements PuColorMapIf {
	
	public Color getColor(double s) {
		if (s <= 0)
			return Color.white;
		else if (s >= 1)
			return Color.red;
		else
			return Color.green;
	}
}
