package sellaTro.colors;

import java.awt.Color;

/**
 * Static helpers for colors: blending, palettes and the CIE-L*a*b* color space.
 */
public class PuColorUtil {

	/**
	 * Blend two colors linearly in RGB.
	 * @param c0 packed RGB color at t=0.
	 * @param c1 packed RGB color at t=1.
	 * @param t blending parameter in [0,1].
	 * @return opaque packed RGB color.
	 */
	public static int blend(int c0, int c1, double t) {
		int r = (int)Math.round(((c0 >> 16) & 255) * (1. - t) + ((c1 >> 16) & 255) * t);
		int g = (int)Math.round(((c0 >> 8) & 255) * (1. - t) + ((c1 >> 8) & 255) * t);
		int b = (int)Math.round((c0 & 255) * (1. - t) + (c1 & 255) * t);
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}

	/**
	 * Lay a color with alpha over an opaque color.
	 * @param bkg opaque packed RGB color below.
	 * @param ftr packed ARGB color on top.
	 * @return opaque packed RGB color.
	 */
	public static int overlay(int bkg, int ftr) {
		return blend(bkg, ftr, ((ftr >>> 24) & 255) / 255.);
	}

	/**
	 * Get the color of a line feature: opaque gray near integer values of s, transparent between.
	 * @param s position in units of the line distance, lines lie at integer values.
	 * @param width width of a line in units of the line distance.
	 * @param brightness gray of the line from 0 (black) to 1 (white).
	 * @return packed ARGB color.
	 */
	public static int lineColor(double s, double width, double brightness) {
		if (Math.abs(s - Math.rint(s)) > width / 2.)
			return 0;
		int gray = (int)Math.round(255. * Math.max(0., Math.min(1., brightness)));
		return 0xFF000000 | (gray << 16) | (gray << 8) | gray;
	}

	/**
	 * Create a palette of colors which interpolates the given colors linearly, the first and
	 * last given colors being the first and last palette colors.
	 * @param keys colors to interpolate, at least one.
	 * @param num number of palette colors, at least two.
	 * @return palette of num colors.
	 */
	public static Color[] createLinearPalette(Color[] keys, int num) {
		Color[] palette = new Color[num];
		for (int i = 0; i < num; i++) {
			double s = (keys.length - 1) * i / (num - 1.);
			int k = Math.min((int)s, keys.length - 2);
			if (k < 0)
				palette[i] = keys[0];
			else
				palette[i] = new Color(blend(keys[k].getRGB(), keys[k + 1].getRGB(), s - k));
		}
		return palette;
	}

	/**
	 * Convert a color to CIE-L*a*b* (D65 white point).
	 * @param rgb packed sRGB color.
	 * @return array {L, a, b}.
	 */
	public static double[] toLab(int rgb) {
		double[] c = { ((rgb >> 16) & 255) / 255., ((rgb >> 8) & 255) / 255., (rgb & 255) / 255. };
		for (int i = 0; i < 3; i++)
			c[i] = (c[i] <= 0.04045) ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
		double x = (0.4124 * c[0] + 0.3576 * c[1] + 0.1805 * c[2]) / 0.95047;
		double y = 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
		double z = (0.0193 * c[0] + 0.1192 * c[1] + 0.9505 * c[2]) / 1.08883;
		double fx = labF(x), fy = labF(y), fz = labF(z);
		return new double[] { 116. * fy - 16., 500. * (fx - fy), 200. * (fy - fz) };
	}

	private static double labF(double t) {
		return (t > 216. / 24389.) ? Math.cbrt(t) : (24389. / 27. * t + 16.) / 116.;
	}

	/**
	 * Euclidean distance of two colors in CIE-L*a*b*.
	 * @param rgb0 packed sRGB color.
	 * @param rgb1 packed sRGB color.
	 */
	public static double labDistance(int rgb0, int rgb1) {
		double[] l0 = toLab(rgb0), l1 = toLab(rgb1);
		return Math.sqrt((l0[0] - l1[0]) * (l0[0] - l1[0]) + (l0[1] - l1[1]) * (l0[1] - l1[1])
							  + (l0[2] - l1[2]) * (l0[2] - l1[2]));
	}
}
