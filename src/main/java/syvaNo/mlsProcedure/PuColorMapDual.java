/*
 * Blends linearly from RGB (9, 61, 127) at 0 to (204, 150, 52) at 1; values outside [0, 1] give
 * black.
 */
package syvaNo.mlsProcedure;

import java.awt.Color;

import jvx.number.PuColorMapIf;

public class PuColorMapDual implements PuColorMapIf
{
	@Override
	public Color getColor(double value)
	{
		if (value < 0 || value > 1)
			return new Color(0, 0, 0);
		return new Color(9 + (int) (value * 195), 61 + (int) (value * 89),
				127 - (int) (value * 75));
	}

}
