package sysaRix.util;

import java.awt.Color;

import jv.object.PsDebug;

/**
 * This class provides methods for color computation.
 */
public class PuColorUtil {

    /**
     * Set uniform distributed colors. If numCols is less than 2 we only get white.
     * 
     * @param numCols
     * @param cols
     * @return the colors, or null if cols has a length other than numCols
     */
    public static Color[] makeUniformDistributedColors(int numCols, Color cols[]) {
	int ind = 0;
	if (cols == null) {
	    cols = new Color[numCols];
	} else if (cols.length != numCols) {
	    PsDebug.warning("invalid length of colors array");
	    return null;
	}
	// With a single color numDim would be 1 and f infinite, so counts below 2 are handled here.
	if (numCols < 2) {
	    for (int c = 0; c < numCols; c++) {
		cols[c] = Color.white;
	    }
	    return cols;
	}
	// Colors sit on a numDim^3 grid from white down to black. For example, 10 colors give numDim 3
	// and f 0.5, using the first 10 of 27 grid points.
	int numDim = (int) Math.ceil(Math.pow(numCols, 1.0 / 3.0));
	float f = 1.0f / (numDim - 1);
	// iterate over colors
	for (int r = 0; r < numDim; r++) {
	    for (int g = 0; g < numDim; g++) {
		for (int b = 0; b < numDim; b++) {
		    if (ind >= numCols)
			return cols;
		    cols[ind] = new Color(1 - r * f, 1 - g * f, 1 - b * f);
		    ind++;
		}
	    }
	}
	return cols;
    }
	
}
