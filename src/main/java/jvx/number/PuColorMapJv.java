package jvx.number;

import java.awt.Color;

import jvx.vector.PwScalarField;

/**
 * Color map delegating to the color map of the scalar field workshop.
 */
public class PuColorMapJv implements PuColorMapIf {

	/**
	 * Holds no state; the same s always gives the scalar field's color.
	 */
	public Color getColor(double s) {
		return PwScalarField.colorMap(s);
	}
}
