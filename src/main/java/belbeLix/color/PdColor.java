package belbeLix.color;

import jv.object.PsUpdateIf;

/**
 * Color of the regular map tools, edited in the color dialog of this package.
 */
public class PdColor extends jv.number.PdColor {
	public PdColor(String name, PsUpdateIf parent) {
		super(name, parent);
	}
}
