package jv.number;

import java.awt.Color;
import java.util.StringTokenizer;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * Colour with red, green and blue intensities in 0..255, which may be inspected
 * in an info panel, see PdColor_IP. The static methods are helpers on
 * java.awt.Color, e.g. {@link #parseColor(String)} turns text into a colour.
 */
public class PdColor extends PsObject {

	/** Names of colours known to {@link #getColorFromName(String)}. */
	protected static final String[] COLOR_NAME = {
		"black", "blue", "cyan", "darkGray", "gray", "green", "lightGray",
		"magenta", "orange", "pink", "red", "white", "yellow"};
	/** Colours belonging to the names in COLOR_NAME. */
	protected static final Color[] COLOR_VALUE = {
		Color.black, Color.blue, Color.cyan, Color.darkGray, Color.gray, Color.green, Color.lightGray,
		Color.magenta, Color.orange, Color.pink, Color.red, Color.white, Color.yellow};
	/** Distinct colours handed out by {@link #getColorFromID(int, boolean)}. */
	protected static final Color[] ID_COLOR = {
		Color.red, Color.green, Color.blue, Color.yellow, Color.cyan, Color.magenta,
		Color.orange, Color.pink, Color.gray};

	/** Red, green and blue intensities in 0..255. */
	protected int[]		m_data = new int[3];
	/** Flag whether colour is enabled. */
	protected boolean	m_bEnabled = true;

	/** Constructor of a black colour without name. */
	public PdColor() {
		this(null, null);
	}
	/** Constructor of a black colour with a name and an update parent. */
	public PdColor(String name, PsUpdateIf parent) {
		setTag(HAS_INFO_PANEL);
		setParent(parent);
		if (name != null)
			setName(name);
		init();
	}
	/** Initialize colour to black. */
	public void init() {
		super.init();
		for (int i=0; i<m_data.length; i++)
			m_data[i] = 0;
	}
	/** Set number of entries, e.g. 3 for rgb. */
	public void setSize(int size) {
		if (size != m_data.length) {
			int[] data = new int[size];
			System.arraycopy(m_data, 0, data, 0, Math.min(size, m_data.length));
			m_data = data;
		}
	}
	/** Get intensity of red (0), green (1) or blue (2) in 0..255. */
	public int getEntry(int ind) {
		return m_data[ind];
	}
	/** Set intensity of red (0), green (1) or blue (2) in 0..255. */
	public void setEntry(int ind, int value) {
		m_data[ind] = value;
	}
	/** Set intensity of red (0), green (1) or blue (2) as a fraction in 0..1, as in java.awt.Color. */
	public void setEntry(int ind, double value) {
		m_data[ind] = (int)(255.*value+.5);
	}
	/** Get colour as java.awt.Color, intensities are clamped to 0..255. */
	public Color getColor() {
		return new Color(clamp(m_data[0]), clamp(m_data[1]), clamp(m_data[2]));
	}
	/** Set colour from a java.awt.Color. */
	public void setColor(Color color) {
		if (color == null) {
			PsDebug.warning("missing color");
			return;
		}
		m_data[0] = color.getRed();
		m_data[1] = color.getGreen();
		m_data[2] = color.getBlue();
		updatePanels(this);
	}
	/** Check whether colour is enabled. */
	public boolean isEnabled() {
		return m_bEnabled;
	}
	/** Enable or disable the colour. */
	public void setEnabled(boolean flag) {
		if (m_bEnabled == flag)
			return;
		m_bEnabled = flag;
		updatePanels(this);
	}
	/** Set this colour to the blend a*c1+b*c2 of two colours. */
	public void blend(double a, PdColor c1, double b, PdColor c2) {
		setColor(blend(a, c1.getColor(), b, c2.getColor()));
	}
	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}

	/**
	 * Blend two colours, a*c1+b*c2, each intensity is clamped to 0..255.
	 */
	public static Color blend(double a, Color c1, double b, Color c2) {
		return new Color(clamp((int)(a*c1.getRed()+b*c2.getRed()+.5)),
							  clamp((int)(a*c1.getGreen()+b*c2.getGreen()+.5)),
							  clamp((int)(a*c1.getBlue()+b*c2.getBlue()+.5)));
	}
	/**
	 * Blend three colours, a*c1+b*c2+c*c3, each intensity is clamped to 0..255.
	 */
	public static Color blend(double a, Color c1, double b, Color c2, double c, Color c3) {
		return new Color(clamp((int)(a*c1.getRed()+b*c2.getRed()+c*c3.getRed()+.5)),
							  clamp((int)(a*c1.getGreen()+b*c2.getGreen()+c*c3.getGreen()+.5)),
							  clamp((int)(a*c1.getBlue()+b*c2.getBlue()+c*c3.getBlue()+.5)));
	}
	/** Colour with each intensity multiplied by the factor, clamped to 0..255. */
	public static Color getDimmedColor(Color color, double factor) {
		return blend(factor, color, 0., color);
	}
	/**
	 * Copy size colours of src starting at srcInd into dest starting at destInd.
	 * @return	false if one of the arrays is too short
	 */
	public static boolean copy(Color[] dest, int destInd, Color[] src, int srcInd, int size) {
		if (size == 0)
			return true;
		if (dest == null || dest.length < destInd+size || src == null || src.length < srcInd+size) {
			PsDebug.warning("missing space in arrays");
			return false;
		}
		System.arraycopy(src, srcInd, dest, destInd, size);
		return true;
	}
	/** Create a copy of an array of colours, java.awt.Color is immutable. */
	public static Color[] copyNew(Color[] src) {
		if (src == null)
			return null;
		return src.clone();
	}
	/**
	 * Reallocate an array of colours, keeping the common entries. New entries are null.
	 * @return	the array, a new one if its length changes
	 */
	public static Color[] realloc(Color[] data, int size) {
		if (data != null && data.length == size)
			return data;
		Color[] newData = new Color[size];
		if (data != null)
			System.arraycopy(data, 0, newData, 0, Math.min(size, data.length));
		return newData;
	}
	/**
	 * Convert hue, saturation and value, each in 0..255, to a packed ARGB
	 * pixel value with full alpha.
	 */
	public static int hsv2rgbAsInt(int hue, int saturation, int value) {
		return Color.HSBtoRGB(hue/255.f, saturation/255.f, value/255.f);
	}
	/** Convert hue, saturation and value, each in 0..255, to a colour. */
	public static Color hsv2rgb(int hue, int saturation, int value) {
		return new Color(hsv2rgbAsInt(hue, saturation, value));
	}
	/**
	 * Get one of a list of distinct colours for an index, e.g. to tell apart
	 * several vector fields.
	 * @param	bDimmed	if true a darker shade is returned
	 */
	public static Color getColorFromID(int id, boolean bDimmed) {
		Color col = ID_COLOR[Math.abs(id)%ID_COLOR.length];
		return bDimmed ? getDimmedColor(col, 0.6) : col;
	}
	/**
	 * Get colour of a name like "red" or "lightGray", ignoring case.
	 * @return	colour, or null if the name is unknown
	 */
	public static Color getColorFromName(String name) {
		if (name == null)
			return null;
		for (int i=0; i<COLOR_NAME.length; i++)
			if (COLOR_NAME[i].equalsIgnoreCase(name.trim()))
				return COLOR_VALUE[i];
		return null;
	}
	/**
	 * Parse a colour from text. Accepted are integer intensities in 0..255 like
	 * "255 200 0", float intensities in 0..1 like "1. 0.8 0.", separated by
	 * blanks or commas, hexadecimal values like "#ffc800" or "0xffc800", and
	 * colour names like "white".
	 * @return	colour, or null if the text is no colour
	 */
	public static Color parseColor(String text) {
		if (text == null) {
			PsDebug.warning("missing color string");
			return null;
		}
		String str = text.trim();
		try {
			if (str.startsWith("#"))
				return new Color(Integer.parseInt(str.substring(1), 16));
			if (str.startsWith("0x") || str.startsWith("0X"))
				return new Color(Integer.parseInt(str.substring(2), 16));
			StringTokenizer st = new StringTokenizer(str, " ,\t\n\r");
			int num = st.countTokens();
			if (num == 3 || num == 4) {
				String[] tok = new String[num];
				boolean bFloat = false;
				for (int i=0; i<num; i++) {
					tok[i] = st.nextToken();
					if (tok[i].indexOf('.') != -1 || tok[i].indexOf('e') != -1)
						bFloat = true;
				}
				int[] rgba = {0, 0, 0, 255};
				for (int i=0; i<num; i++) {
					if (bFloat)
						rgba[i] = (int)(255.*Double.parseDouble(tok[i])+.5);
					else
						rgba[i] = Integer.parseInt(tok[i]);
				}
				return new Color(clamp(rgba[0]), clamp(rgba[1]), clamp(rgba[2]), clamp(rgba[3]));
			}
		} catch (NumberFormatException e) {
			PsDebug.warning("wrong color format = "+text);
			return null;
		}
		Color col = getColorFromName(str);
		if (col == null)
			PsDebug.warning("unknown color = "+text);
		return col;
	}
	/** String of the red, green and blue intensities in 0..255, separated by sep. */
	public static String toString(Color col, String sep) {
		return col.getRed()+sep+col.getGreen()+sep+col.getBlue();
	}
	/** String of the red, green and blue intensities as floats in 0..1, separated by sep. */
	public static String toStringAsFloat(Color col, String sep) {
		return (col.getRed()/255.)+sep+(col.getGreen()/255.)+sep+(col.getBlue()/255.);
	}
}
