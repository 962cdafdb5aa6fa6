package sellaTro.colors.schemes;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import jv.number.PuComplex;
import jv.object.PsDebug;

import sellaTro.colors.PuAbstractColorScheme;
import sellaTro.colors.PuColorUtil;

/**
 * Color bar interpolating key colors: key k of n sits at the normalized value k/(n-1). Between
 * two neighbouring active keys the color runs from the upper color of the left key to the lower
 * color of the right key; inactive keys are skipped. Before interpolation the normalized value
 * runs through a teeth function of m_numTeeth intervals: slope 1 is the identity, slope 0 makes
 * each interval one constant color, negative slopes reverse the colors within each interval.
 * Values from m_min to m_max are mapped onto the bar. As complex color scheme it colors the
 * real part.
 */
public class PuCSCustomColorBar1d extends PuAbstractColorScheme {

	/** Name of the file to store and load key colors. */
	public String m_fullKeyColorFileName;
	/** Number of keys. */
	protected int m_numKeys;
	/** Colors of the keys at their upper (right) side. */
	protected Color[] m_upperKeyColor;
	/** Colors of the keys at their lower (left) side. */
	protected Color[] m_lowerKeyColor;
	/** Which keys take part in the interpolation. */
	protected boolean[] m_keyActive;
	/** Number of intervals of the teeth function. */
	protected int m_numTeeth = 48;
	/** Slope of the teeth function within each interval. */
	protected double m_toothSlope = -1.;
	/** Shift of the intervals of the teeth function, in units of an interval. */
	protected double m_toothOffset = 0.;
	/** Value mapped to the start of the bar. */
	protected double m_min = 0.;
	/** Value mapped to the end of the bar. */
	protected double m_max = 1.;

	/** Number of samples of the color curve used to resample keys. */
	private static final int NUM_SAMPLES = 512;

	/** Constructor of a bar of six keys from blue to red. */
	public PuCSCustomColorBar1d() {
		this("Custom Color Bar");
	}

	/** Constructor of the given name with six keys from blue to red. */
	protected PuCSCustomColorBar1d(String name) {
		super(name);
		m_fullKeyColorFileName = System.getProperty("user.home") + "/keyColors.txt";
		m_numKeys = 6;
		m_upperKeyColor = new Color[m_numKeys];
		m_lowerKeyColor = new Color[m_numKeys];
		m_keyActive = new boolean[m_numKeys];
		for (int k = 0; k < m_numKeys; k++) {
			m_upperKeyColor[k] = m_lowerKeyColor[k] = Color.getHSBColor(defaultHue(k), 1.f, 1.f);
			m_keyActive[k] = true;
		}
	}

	/** Hue of key k in a new scheme: blue to red along the bar. */
	protected float defaultHue(int k) {
		return (float)(2. / 3. * (1. - k / (m_numKeys - 1.)));
	}

	/** Whether the keys lie on a closed ring instead of a bar. */
	protected boolean isPeriodic() {
		return false;
	}

	/** Normalized position of key k. */
	protected double keyPosition(int k) {
		return isPeriodic() ? k / (double)m_numKeys : k / (m_numKeys - 1.);
	}

	/** Get the color of the real part of z. */
	public int getColor(PuComplex z) {
		return getColorImpl(z.re);
	}

	/**
	 * Get the color of a value, mapping m_min to m_max onto the bar, values outside clamped.
	 * @return packed RGB color.
	 */
	public int getColorImpl(double value) {
		double t = (m_max == m_min) ? 0. : (value - m_min) / (m_max - m_min);
		return colorFromNormalizedValue(Math.max(0., Math.min(1., t)));
	}

	/**
	 * Get the color of a normalized value in [0,1] after the teeth function.
	 * @return packed RGB color.
	 */
	public int colorFromNormalizedValue(double t) {
		return interpolateKeys(applyTeeth(t));
	}

	/** Apply the teeth function to a normalized value. */
	protected double applyTeeth(double t) {
		double u = t * m_numTeeth + m_toothOffset;
		double k = Math.floor(u);
		if (!isPeriodic() && k >= m_numTeeth)
			k = m_numTeeth - 1;
		double res = (k + 0.5 + m_toothSlope * (u - k - 0.5) - m_toothOffset) / m_numTeeth;
		if (isPeriodic())
			return res - Math.floor(res);
		return Math.max(0., Math.min(1., res));
	}

	/**
	 * Interpolate the active keys at a normalized value.
	 * @return packed RGB color, black if no key is active.
	 */
	protected int interpolateKeys(double t) {
		int lo = -1, hi = -1, first = -1, last = -1;
		for (int k = 0; k < m_numKeys; k++) {
			if (!m_keyActive[k])
				continue;
			if (first == -1)
				first = k;
			last = k;
			if (keyPosition(k) <= t)
				lo = k;
			else if (hi == -1)
				hi = k;
		}
		if (first == -1)
			return 0xFF000000;
		double pLo, pHi;
		if (lo == -1) {
			if (!isPeriodic())
				return m_lowerKeyColor[hi].getRGB();
			lo = last;
			pLo = keyPosition(last) - 1.;
		} else
			pLo = keyPosition(lo);
		if (hi == -1) {
			if (!isPeriodic())
				return m_upperKeyColor[lo].getRGB();
			hi = first;
			pHi = keyPosition(first) + 1.;
		} else
			pHi = keyPosition(hi);
		return PuColorUtil.blend(m_upperKeyColor[lo].getRGB(), m_lowerKeyColor[hi].getRGB(), (t - pLo) / (pHi - pLo));
	}

	/** Get the number of keys. */
	public int getNumKeys() {
		return m_numKeys;
	}

	/**
	 * Set the number of keys. The new keys are active and take the colors of the present key
	 * interpolation at their positions.
	 */
	public void setNumKeys(int numKeys) {
		if (numKeys < 2 || numKeys == m_numKeys)
			return;
		Color[] colors = new Color[numKeys];
		for (int k = 0; k < numKeys; k++) {
			double t = isPeriodic() ? k / (double)numKeys : k / (numKeys - 1.);
			colors[k] = new Color(interpolateKeys(t));
		}
		setKeys(colors);
	}

	/** Replace all keys by active unsplit keys of the given colors. */
	private void setKeys(Color[] colors) {
		m_numKeys = colors.length;
		m_upperKeyColor = colors;
		m_lowerKeyColor = colors.clone();
		m_keyActive = new boolean[m_numKeys];
		for (int k = 0; k < m_numKeys; k++)
			m_keyActive[k] = true;
	}

	/** Whether key i takes part in the interpolation. */
	public boolean keyIsActive(int i) {
		return m_keyActive[i];
	}

	/** Set whether key i takes part in the interpolation. */
	public void setKeyActive(int i, boolean active) {
		m_keyActive[i] = active;
	}

	/** Whether key i has different upper and lower colors. */
	public boolean keyIsSplit(int i) {
		return !m_upperKeyColor[i].equals(m_lowerKeyColor[i]);
	}

	/** Get the upper color of key i. */
	public Color getUpperKeyColor(int i) {
		return m_upperKeyColor[i];
	}

	/** Set the upper color of key i. */
	public void setUpperKeyColor(int i, Color color) {
		m_upperKeyColor[i] = color;
	}

	/** Get the lower color of key i. */
	public Color getLowerKeyColor(int i) {
		return m_lowerKeyColor[i];
	}

	/** Set the lower color of key i. */
	public void setLowerKeyColor(int i, Color color) {
		m_lowerKeyColor[i] = color;
	}

	/** Get the number of intervals of the teeth function. */
	public int getNumTeeth() {
		return m_numTeeth;
	}

	/** Set the number of intervals of the teeth function, at least one. */
	public void setNumTeeth(int numTeeth) {
		m_numTeeth = Math.max(1, numTeeth);
	}

	/** Get the slope of the teeth function. */
	public double getToothSlope() {
		return m_toothSlope;
	}

	/** Set the slope of the teeth function. */
	public void setToothSlope(double slope) {
		m_toothSlope = slope;
	}

	/** Get the value mapped to the start of the bar. */
	public double getMinimum() {
		return m_min;
	}

	/** Set the value mapped to the start of the bar. */
	public void setMinimum(double min) {
		m_min = min;
	}

	/** Get the value mapped to the end of the bar. */
	public double getMaximum() {
		return m_max;
	}

	/** Set the value mapped to the end of the bar. */
	public void setMaximum(double max) {
		m_max = max;
	}

	/** Insert a new key between each two neighbouring keys, keeping the present keys. */
	public void refine() {
		int n = m_numKeys;
		int numKeys = isPeriodic() ? 2 * n : 2 * n - 1;
		Color[] upper = new Color[numKeys], lower = new Color[numKeys];
		boolean[] active = new boolean[numKeys];
		for (int k = 0; k < numKeys; k++) {
			if (k % 2 == 0) {
				upper[k] = m_upperKeyColor[k / 2];
				lower[k] = m_lowerKeyColor[k / 2];
				active[k] = m_keyActive[k / 2];
			} else {
				upper[k] = lower[k] = new Color(interpolateKeys(isPeriodic() ? k / (double)numKeys : k / (numKeys - 1.)));
				active[k] = true;
			}
		}
		m_numKeys = numKeys;
		m_upperKeyColor = upper;
		m_lowerKeyColor = lower;
		m_keyActive = active;
	}

	/** Remove the inactive keys, keeping at least two keys. */
	public void removeInactiveKeys() {
		int num = 0;
		for (int k = 0; k < m_numKeys; k++)
			if (m_keyActive[k])
				num++;
		if (num < 2 || num == m_numKeys)
			return;
		Color[] upper = new Color[num], lower = new Color[num];
		int j = 0;
		for (int k = 0; k < m_numKeys; k++) {
			if (m_keyActive[k]) {
				upper[j] = m_upperKeyColor[k];
				lower[j++] = m_lowerKeyColor[k];
			}
		}
		setKeys(upper);
		m_lowerKeyColor = lower;
	}

	/**
	 * Move the key colors along the present color curve such that neighbouring keys have equal
	 * distances in CIE-L*a*b*.
	 */
	public void resample() {
		double[] len = new double[NUM_SAMPLES + 1];
		int[] col = new int[NUM_SAMPLES + 1];
		for (int i = 0; i <= NUM_SAMPLES; i++) {
			col[i] = interpolateKeys(i / (double)NUM_SAMPLES);
			if (i > 0)
				len[i] = len[i - 1] + PuColorUtil.labDistance(col[i - 1], col[i]);
		}
		Color[] colors = new Color[m_numKeys];
		int i = 0;
		for (int k = 0; k < m_numKeys; k++) {
			double target = len[NUM_SAMPLES] * keyPosition(k);
			while (i < NUM_SAMPLES && len[i] < target)
				i++;
			colors[k] = new Color(col[i]);
		}
		setKeys(colors);
	}

	/** Print the CIE-L*a*b* distances of neighbouring keys. */
	public void printColorDistances() {
		int num = isPeriodic() ? m_numKeys : m_numKeys - 1;
		for (int k = 0; k < num; k++) {
			int next = (k + 1) % m_numKeys;
			PsDebug.message("key " + k + " - " + next + ": distance = "
								 + PuColorUtil.labDistance(m_upperKeyColor[k].getRGB(), m_lowerKeyColor[next].getRGB()));
		}
	}

	/**
	 * Store the keys in the file m_fullKeyColorFileName: number of keys, then a line per key of
	 * active flag, upper and lower color as hexadecimal RGB.
	 */
	public void storeKeyColors() {
		try {
			PrintWriter out = new PrintWriter(new FileWriter(m_fullKeyColorFileName));
			out.println(m_numKeys);
			for (int k = 0; k < m_numKeys; k++)
				out.println((m_keyActive[k] ? 1 : 0) + " " + Integer.toHexString(m_upperKeyColor[k].getRGB() & 0xFFFFFF)
								+ " " + Integer.toHexString(m_lowerKeyColor[k].getRGB() & 0xFFFFFF));
			out.close();
		} catch (Exception e) {
			PsDebug.warning("could not store key colors to file = " + m_fullKeyColorFileName + ", " + e.getMessage());
		}
	}

	/** Load the keys from the file m_fullKeyColorFileName as written by storeKeyColors. */
	public void loadKeyColors() {
		try (BufferedReader in = new BufferedReader(new FileReader(m_fullKeyColorFileName))) {
			int num = Integer.parseInt(in.readLine().trim());
			Color[] upper = new Color[num], lower = new Color[num];
			boolean[] active = new boolean[num];
			for (int k = 0; k < num; k++) {
				StringTokenizer st = new StringTokenizer(in.readLine());
				active[k] = Integer.parseInt(st.nextToken()) != 0;
				upper[k] = new Color(Integer.parseInt(st.nextToken(), 16));
				lower[k] = new Color(Integer.parseInt(st.nextToken(), 16));
			}
			m_numKeys = num;
			m_upperKeyColor = upper;
			m_lowerKeyColor = lower;
			m_keyActive = active;
		} catch (Exception e) {
			PsDebug.warning("could not load key colors from file = " + m_fullKeyColorFileName + ", " + e.getMessage());
		}
	}
}
