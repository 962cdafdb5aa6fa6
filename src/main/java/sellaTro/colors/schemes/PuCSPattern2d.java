package sellaTro.colors.schemes;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import jv.number.PuComplex;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

import sellaTro.colors.PuAbstractColorScheme;

/**
 * Background scheme tiling the complex plane periodically with a pattern image: one copy of the
 * image fills the cell m_cellDimensions = (left, bottom, right, top).
 */
public class PuCSPattern2d extends PuAbstractColorScheme {

	/** Directory of the default patterns, as file path or as resource path on the class path. */
	public static final String DEFAULT_PATTERN_DIRECTORY = "sellaTro/colors/schemes/patterns/";
	/** File names of the default patterns in DEFAULT_PATTERN_DIRECTORY. */
	public static final String[] DEFAULT_PATTERNS = { "checkerboard.png" };

	/** Pattern image, null if no pattern could be loaded. */
	public Image m_pattern;
	/** Cell of the complex plane covered by one copy of the pattern: left, bottom, right, top. */
	public PdVector m_cellDimensions;
	/** Pixels of the pattern, row by row from the top. */
	private int[] m_patternPix;
	private int m_patternWidth;
	private int m_patternHeight;

	/** Constructor, loads the first default pattern. */
	public PuCSPattern2d() {
		super("Pattern");
		m_cellDimensions = new PdVector(0., 0., 1., 1.);
		setPattern(DEFAULT_PATTERN_DIRECTORY + DEFAULT_PATTERNS[0]);
	}

	/**
	 * Load a pattern image from a file, or else from a resource on the class path.
	 * @param fileName path of the image file.
	 */
	public void setPattern(String fileName) {
		BufferedImage image = null;
		try {
			File file = new File(fileName);
			if (file.exists()) {
				image = ImageIO.read(file);
			} else {
				URL url = PuCSPattern2d.class.getClassLoader().getResource(fileName);
				if (url != null)
					image = ImageIO.read(url);
			}
		} catch (Exception e) {
			PsDebug.warning("could not read pattern = " + fileName + ", " + e.getMessage());
		}
		if (image == null) {
			PsDebug.warning("missing pattern = " + fileName);
			return;
		}
		m_pattern = image;
		m_patternWidth = image.getWidth();
		m_patternHeight = image.getHeight();
		m_patternPix = image.getRGB(0, 0, m_patternWidth, m_patternHeight, null, 0, m_patternWidth);
	}

	/** Get the color of the pattern at z, white without pattern. */
	public int getColor(PuComplex z) {
		if (m_patternPix == null)
			return 0xFFFFFFFF;
		double[] cell = m_cellDimensions.m_data;
		double u = (z.re - cell[0]) / (cell[2] - cell[0]);
		double v = (z.im - cell[1]) / (cell[3] - cell[1]);
		if (Double.isNaN(u) || Double.isNaN(v) || Double.isInfinite(u) || Double.isInfinite(v))
			return 0xFFFFFFFF;
		int x = (int)((u - Math.floor(u)) * m_patternWidth);
		int y = (int)((1. - (v - Math.floor(v))) * m_patternHeight);
		x = Math.min(Math.max(x, 0), m_patternWidth - 1);
		y = Math.min(Math.max(y, 0), m_patternHeight - 1);
		return 0xFF000000 | m_patternPix[y * m_patternWidth + x];
	}

	/** Update: a change of the cell dimensions is an update of the scheme. */
	public boolean update(Object event) {
		if (event == m_cellDimensions)
			return super.update(this);
		return super.update(event);
	}
}
