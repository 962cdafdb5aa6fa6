package jalreTro.util;

import java.awt.Color;
import java.util.Arrays;

import jv.vecmath.PdVector;

/**
 * Helper functions on arrays of values and vectors: normalization, outliers, colors.
 */
public class PuArrays {

	/**
	 * Clamp the values to the range between the given fractions of their distribution,
	 * e.g. lower 0 and upper 0.9 set the largest tenth of the values to the largest value of the rest.
	 */
	public static void adjustOutliers(double[] values, double lower, double upper) {
		if (values.length == 0)
			return;
		double[] sorted = Arrays.copyOf(values, values.length);
		Arrays.sort(sorted);
		double lowValue = sorted[(int)((sorted.length - 1) * lower)];
		double highValue = sorted[(int)((sorted.length - 1) * upper)];
		for (int i = 0; i < values.length; i++) {
			if (values[i] < lowValue)
				values[i] = lowValue;
			else if (values[i] > highValue)
				values[i] = highValue;
		}
	}

	/** Clamp all values of all rows together, see {@link #adjustOutliers(double[], double, double)}. */
	public static void adjustOutliers(double[][] values, double lower, double upper) {
		int num = 0;
		for (int i = 0; i < values.length; i++)
			num += values[i].length;
		double[] all = new double[num];
		for (int i = 0, k = 0; i < values.length; k += values[i].length, i++)
			System.arraycopy(values[i], 0, all, k, values[i].length);
		adjustOutliers(all, lower, upper);
		for (int i = 0, k = 0; i < values.length; k += values[i].length, i++)
			System.arraycopy(all, k, values[i], 0, values[i].length);
	}

	/**
	 * Map the values linearly onto [0,1], the smallest to 0 and the largest to 1,
	 * or the other way round if invert is set. Constant values all become 0.
	 */
	public static void normalize(double[] values, boolean invert) {
		if (values.length == 0)
			return;
		double min = min(values);
		double range = max(values, false) - min;
		for (int i = 0; i < values.length; i++) {
			values[i] = range > 0. ? (values[i] - min) / range : 0.;
			if (invert)
				values[i] = 1. - values[i];
		}
	}

	/** Normalize all values of all rows together, see {@link #normalize(double[], boolean)}. */
	public static void normalize(double[][] values, boolean invert) {
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (int i = 0; i < values.length; i++) {
			if (values[i].length == 0)
				continue;
			min = Math.min(min, min(values[i]));
			max = Math.max(max, max(values[i], false));
		}
		double range = max - min;
		for (int i = 0; i < values.length; i++)
			for (int j = 0; j < values[i].length; j++) {
				values[i][j] = range > 0. ? (values[i][j] - min) / range : 0.;
				if (invert)
					values[i][j] = 1. - values[i][j];
			}
	}

	/** Normalize each vector to length 1. */
	public static void normalize(PdVector[] vectors) {
		for (int i = 0; i < vectors.length; i++)
			vectors[i].normalize();
	}

	/** @return the largest value, or the largest absolute value if absolute is set. */
	public static double max(double[] values, boolean absolute) {
		double max = -Double.MAX_VALUE;
		for (int i = 0; i < values.length; i++)
			max = Math.max(max, absolute ? Math.abs(values[i]) : values[i]);
		return max;
	}

	/** @return the smallest value. */
	public static double min(double[] values) {
		double min = Double.MAX_VALUE;
		for (int i = 0; i < values.length; i++)
			min = Math.min(min, values[i]);
		return min;
	}

	/** @return the mean of the points. */
	public static PdVector getCenter(PdVector[] points) {
		PdVector center = new PdVector(points[0].getSize());
		for (int i = 0; i < points.length; i++)
			center.add(points[i]);
		center.multScalar(1. / points.length);
		return center;
	}

	/** Add the translation to each point. */
	public static void translate(PdVector[] points, PdVector translation) {
		for (int i = 0; i < points.length; i++)
			points[i].add(translation);
	}

	/** @return the distinct values, sorted ascending. */
	public static int[] uniqueValuesOf(int[] values) {
		int[] sorted = Arrays.copyOf(values, values.length);
		Arrays.sort(sorted);
		int num = 0;
		for (int i = 0; i < sorted.length; i++)
			if (num == 0 || sorted[i] != sorted[num - 1])
				sorted[num++] = sorted[i];
		return Arrays.copyOf(sorted, num);
	}

	/**
	 * Heat colors of values in [0,1]: 0 blue over green to 1 red, the other way round if invert is set.
	 */
	public static Color[] colorsFromNormedValues(double[] values, boolean invert) {
		Color[] colors = new Color[values.length];
		for (int i = 0; i < values.length; i++) {
			double value = Math.max(0., Math.min(1., values[i]));
			if (invert)
				value = 1. - value;
			colors[i] = Color.getHSBColor((float)((1. - value) * 2. / 3.), 1.f, 1.f);
		}
		return colors;
	}

	/**
	 * Heat colors of positive values in [0,max], see {@link #colorsFromNormedValues(double[], boolean)}.
	 */
	public static Color[] colorsFromPosValues(double[] values, double max) {
		double[] normed = new double[values.length];
		for (int i = 0; i < values.length; i++)
			normed[i] = values[i] / max;
		return colorsFromNormedValues(normed, false);
	}
}
