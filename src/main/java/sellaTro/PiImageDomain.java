package sellaTro;

import java.awt.Image;

import jv.function.PuComplexFunction;
import jv.number.PuComplex;
import jv.vecmath.PdVector;

import jvx.imageDisplay.PiImageSource;

import sellaTro.colors.PuColorSchemeIf;

/**
 * Image source of a domain coloring: each pixel stands for a complex number z of the domain,
 * the function is applied to z the given number of times, and the value is colored by a color
 * scheme. The top image row holds the largest imaginary part. In sphere mode the image is the
 * texture of the Riemann sphere: columns run once around the sphere (argument 0 to 2pi), rows
 * from the north pole (infinity) to the south pole (zero), and z is the stereographic
 * projection of the sphere point.
 */
public class PiImageDomain extends PiImageSource {

	/** Function to visualize. */
	protected PuComplexFunction m_function;
	/** Number of times the function is applied. */
	protected int m_numIterations = 1;
	/** Color scheme of the function values. */
	protected PuColorSchemeIf m_colorScheme;
	/** Whether the image is the texture of the Riemann sphere. */
	protected boolean m_bSphereMode;
	/** Function values of all pixels, row by row. */
	protected PuComplex[] m_functionValues;

	/** Constructor. */
	public PiImageDomain() {
		super();
		setName("Image Domain");
		if (getClass() == PiImageDomain.class)
			init();
	}

	/** Set the function to visualize. */
	public void setFunction(PuComplexFunction function) {
		m_function = function;
	}

	/** Set the number of times the function is applied. */
	public void setNumIterations(int numIterations) {
		m_numIterations = numIterations;
	}

	/** Set the color scheme of the function values. */
	public void setColorScheme(PuColorSchemeIf colorScheme) {
		m_colorScheme = colorScheme;
	}

	/** Set whether the image is the texture of the Riemann sphere. */
	public void setSphereMode(boolean sphereMode) {
		m_bSphereMode = sphereMode;
	}

	/**
	 * Get the function values of all pixels, row by row. The values may be changed, e.g. by an
	 * ODE solver, and are colored anew by computeColors().
	 */
	public PuComplex[] getFunctionValues() {
		return m_functionValues;
	}

	/**
	 * Get the domain point of a pixel.
	 * @param x pixel column.
	 * @param y pixel row, 0 is the top row.
	 * @param z complex number to fill.
	 */
	protected void getDomainPoint(int x, int y, PuComplex z) {
		if (m_bSphereMode) {
			double phi = 2. * Math.PI * x / Math.max(1, m_imageWidth - 1);
			double theta = Math.PI * y / Math.max(1, m_imageHeight - 1);
			// Stereographic projection from the north pole: |z| = cot(theta/2).
			double r = Math.cos(theta / 2.) / Math.sin(theta / 2.);
			z.re = r * Math.cos(phi);
			z.im = r * Math.sin(phi);
		} else {
			double[] bnd = m_domainBounds.m_data;
			z.re = bnd[0] + (bnd[2] - bnd[0]) * x / Math.max(1, m_imageWidth - 1);
			z.im = bnd[3] - (bnd[3] - bnd[1]) * y / Math.max(1, m_imageHeight - 1);
		}
	}

	/**
	 * Evaluate the function at each block of pixels and color the image.
	 */
	public void compute() {
		if (m_function == null || m_imageWidth <= 0 || m_imageHeight <= 0)
			return;
		int size = m_imageWidth * m_imageHeight;
		if (m_functionValues == null || m_functionValues.length != size) {
			m_functionValues = new PuComplex[size];
			for (int i = 0; i < size; i++)
				m_functionValues[i] = new PuComplex();
		}
		int blockSize = Math.max(1, getBlockSize());
		PuComplex z = new PuComplex();
		for (int by = 0; by < m_imageHeight; by += blockSize) {
			for (int bx = 0; bx < m_imageWidth; bx += blockSize) {
				getDomainPoint(bx, by, z);
				PuComplex fz = z;
				for (int n = 0; n < m_numIterations && fz != null; n++)
					fz = m_function.eval(fz);
				if (fz == null)
					return;
				for (int y = by; y < Math.min(by + blockSize, m_imageHeight); y++) {
					for (int x = bx; x < Math.min(bx + blockSize, m_imageWidth); x++) {
						m_functionValues[y * m_imageWidth + x].re = fz.re;
						m_functionValues[y * m_imageWidth + x].im = fz.im;
					}
				}
			}
		}
		computeColors();
	}

	/**
	 * Color the present function values by the color scheme and refresh the image.
	 */
	public void computeColors() {
		if (m_colorScheme == null || m_functionValues == null
			 || m_functionValues.length != m_imageWidth * m_imageHeight)
			return;
		for (int i = 0; i < m_functionValues.length; i++)
			m_pix.m_data[i] = 0xFF000000 | m_colorScheme.getColor(m_functionValues[i]);
		super.computeColors();
	}

	/**
	 * Compute a domain coloring image independent of any image domain in use.
	 * @param function function to visualize.
	 * @param numIterations number of times the function is applied.
	 * @param domainBounds min x, min y, max x and max y of the domain.
	 * @param resX image width.
	 * @param resY image height.
	 * @param colorScheme color scheme of the function values.
	 * @param sphereMode whether the image is the texture of the Riemann sphere.
	 * @return the image.
	 */
	public static Image computeImage(PuComplexFunction function, int numIterations, PdVector domainBounds,
												int resX, int resY, PuColorSchemeIf colorScheme, boolean sphereMode) {
		PiImageDomain domain = new PiImageDomain();
		domain.setDomainBounds(domainBounds);
		domain.setFunction(function);
		domain.setNumIterations(numIterations);
		domain.setColorScheme(colorScheme);
		domain.setSphereMode(sphereMode);
		domain.createImage(null, resX, resY);
		domain.compute();
		return domain.getImage();
	}
}
