package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

/**
 * Line integral convolution (LIC) of a tangent vector field on a triangulated surface.
 * <p>
 * The texture image is an atlas: each element gets one half of a square cell of
 * size x size pixels, two elements share a cell. setSize() lays out the cells and assigns
 * the element texture coordinates of the geometry. Each pixel of an element is convolved
 * with a box kernel: the noise image is sampled along the integral line through the pixel,
 * forward and backward, computed on the surface with a Runge-Kutta solver. The preview
 * method makeFastElement() instead convolves along a straight line in the texture of the
 * element, with the field of the element center.
 *
 * @see jvx.vector.PwLIC
 * @see PnGeodesicRK
 * @see PnNoise
 */
public class PnLIC {
	/** Contrast used by getPixArray(int[]). */
	public static final double DEFAULT_CONTRAST = 10.;
	/** Surface carrying the vector field. */
	protected PgElementSet m_geom;
	/** Solver integrating the vector field. */
	protected PnGeodesicRK m_rk;
	/** Side length of the square texture cell of two elements in pixel. */
	protected int m_size = 50;
	/** Number of cells in a row of the texture. */
	protected int m_numCols;
	/** Width of texture image. */
	protected int m_width;
	/** Height of texture image. */
	protected int m_height;
	/** Length of the integral line in both directions together, in integration time. */
	protected double m_worldConvWidth = 1.;
	/** Minimal number of integration steps in each direction. */
	protected int m_minConvWidth = 1;
	/** Coarseness of the noise, the noise lattice has 1/coarseness pixels. */
	protected double m_coarseness = 0.1;
	/** Step size of integration. */
	protected double m_stepSize = 0.1;
	/** Noise image. */
	protected PnNoise m_noise;
	/** Convolved intensity of each pixel in [0,255], row by row. */
	protected double[] m_value;

	/** Constructor, geometry and solver must be set before usage. */
	public PnLIC() {
		m_noise = new PnNoise();
	}

	/**
	 * Constructor with surface, cell size and solver of the vector field. The texture
	 * coordinates of the surface are set and the noise image is computed.
	 */
	public PnLIC(PgElementSet geom, int size, PnGeodesicRK rk) {
		this();
		setGeometry(geom);
		setRungeKutta(rk);
		setSize(size);
		reset();
	}

	/** Set the triangulated surface. Call setSize() afterwards to assign texture coordinates. */
	public void setGeometry(PgElementSet geom) {
		m_geom = geom;
	}

	/** Set solver which integrates the vector field on the surface. */
	public void setRungeKutta(PnGeodesicRK rk) {
		m_rk = rk;
	}

	/**
	 * Set side length of the texture cell of two elements in pixel, compute the size of the texture
	 * image and assign the element texture coordinates of the surface.
	 */
	public void setSize(int size) {
		m_size = Math.max(size, 6);
		if (m_geom == null) {
			PsDebug.warning("missing geometry");
			return;
		}
		int noe = m_geom.getNumElements();
		int numCells = Math.max(1, (noe+1)/2);
		m_numCols = (int)Math.ceil(Math.sqrt(numCells));
		m_width = m_numCols*m_size;
		m_height = ((numCells+m_numCols-1)/m_numCols)*m_size;
		PdVector[][] texCoord = new PdVector[noe][3];
		double[] corner = new double[2];
		for (int i=0; i<noe; i++) {
			for (int k=0; k<3; k++) {
				getCorner(i, k, corner);
				texCoord[i][k] = new PdVector(corner[0]/(m_width-1), 1.-corner[1]/(m_height-1));
			}
		}
		m_geom.setDimOfTextures(2);
		m_geom.assureElementTextures();
		m_geom.setElementTextures(texCoord);
	}

	/** Get width of texture image in pixel. */
	public int getTextureWidth() {
		return m_width;
	}

	/** Get height of texture image in pixel. */
	public int getTextureHeight() {
		return m_height;
	}

	/** Set length of the integral line, forward and backward together, in integration time. */
	public void setWorldConvolutionWidth(double width) {
		m_worldConvWidth = width;
	}

	/** Set minimal number of integration steps in each direction. */
	public void setMinConvolutionWidth(int width) {
		m_minConvWidth = width;
	}

	/** Set coarseness of the noise in (0,1], smaller values give coarser noise. */
	public void setCoarseness(double coarseness) {
		m_coarseness = coarseness;
	}

	/** Set step size of the integration. */
	public void setStepSize(double stepSize) {
		m_stepSize = stepSize;
	}

	/** Compute the noise image and start a new texture showing the noise. */
	public void reset() {
		m_noise.preComputeNoise(m_coarseness, 0, 0, m_width-1, m_height-1);
		m_value = new double[m_width*m_height];
		for (int y=0; y<m_height; y++)
			for (int x=0; x<m_width; x++)
				m_value[y*m_width+x] = m_noise.getPreComputedNoise(x, y);
	}

	/** Number of integration steps in each direction. */
	protected int getNumSteps() {
		return Math.max(m_minConvWidth, (int)Math.round(0.5*m_worldConvWidth/m_stepSize));
	}

	/**
	 * Compute the pixels of an element by convolution along the integral lines of the vector field.
	 */
	public void makeElement(int elemInd) {
		if (m_rk == null || m_value == null) {
			PsDebug.warning("missing solver or call of reset()");
			return;
		}
		int numSteps = getNumSteps();
		PdBary start = new PdBary(3);
		PdBary pos = new PdBary(3);
		PdBary next = new PdBary(3);
		int[] box = getPixelBox(elemInd);
		for (int y=box[1]; y<box[3]; y++) {
			for (int x=box[0]; x<box[2]; x++) {
				if (!getBary(elemInd, x, y, start))
					continue;
				// Sum of noise and number of samples.
				double[] sum = {m_noise.getPreComputedNoise(x, y), 1.};
				// Backward along the field with inverted direction, then forward.
				for (int dir=-1; dir<=1; dir+=2) {
					m_rk.setInvertDirection(dir < 0);
					pos.copy(start);
					for (int k=0; k<numSteps; k++) {
						m_rk.solve(pos, m_stepSize, next);
						if (next.m_elementInd < 0 || next.m_elementInd >= m_geom.getNumElements() ||
							 (next.m_elementInd == pos.m_elementInd && PdBary.sqrDist(next, pos) < 1.e-20))
							break;
						addNoise(pos, next, sum);
						pos.copy(next);
					}
				}
				m_rk.setInvertDirection(false);
				m_value[y*m_width+x] = sum[0]/sum[1];
			}
		}
	}

	/**
	 * Compute the pixels of an element for a preview: the noise is convolved along a straight line
	 * in the texture of the element, in direction of the field at the element center.
	 * The arrays are indexed by element and filled on the first visit of an element.
	 * @param	texvec		direction of field in texture pixels per integration time.
	 * @param	baryvec		field at element center.
	 * @param	len			length of texvec.
	 * @param	pixTexCoord	pixel coordinates of the three corners of each element, at 3*elemInd+k.
	 * @param	elemDone	true if the above data of an element has been computed.
	 * @param	elemFlag	true if the pixels of an element have been computed.
	 */
	public void makeFastElement(int elemInd, PdVector[] texvec, PdBaryDir[] baryvec, double[] len,
										 PdVector[] pixTexCoord, boolean[] elemDone, boolean[] elemFlag) {
		if (m_rk == null || m_value == null) {
			PsDebug.warning("missing solver or call of reset()");
			return;
		}
		if (elemFlag[elemInd])
			return;
		if (!elemDone[elemInd]) {
			double[] corner = new double[2];
			baryvec[elemInd] = m_rk.eval(elemInd, new PdBary(elemInd, 1./3., 1./3., 1./3.));
			texvec[elemInd] = new PdVector(2);
			for (int k=0; k<3; k++) {
				getCorner(elemInd, k, corner);
				pixTexCoord[3*elemInd+k] = new PdVector(corner[0], corner[1]);
				texvec[elemInd].add(baryvec[elemInd].m_data[k], pixTexCoord[3*elemInd+k]);
			}
			len[elemInd] = texvec[elemInd].length();
			elemDone[elemInd] = true;
		}
		// Length of the line on each side in pixels, walked in steps of one pixel.
		int numPix = (int)(getNumSteps()*m_stepSize*len[elemInd]);
		double dx = len[elemInd] > 0. ? texvec[elemInd].m_data[0]/len[elemInd] : 0.;
		double dy = len[elemInd] > 0. ? texvec[elemInd].m_data[1]/len[elemInd] : 0.;
		PdBary bary = new PdBary(3);
		int[] box = getPixelBox(elemInd);
		for (int y=box[1]; y<box[3]; y++) {
			for (int x=box[0]; x<box[2]; x++) {
				if (!getBary(elemInd, x, y, bary))
					continue;
				double sum = m_noise.getPreComputedNoise(x, y);
				int num = 1;
				for (int dir=-1; dir<=1; dir+=2) {
					for (int k=1; k<=numPix; k++) {
						int px = (int)Math.round(x+dir*k*dx);
						int py = (int)Math.round(y+dir*k*dy);
						if (!getBary(elemInd, px, py, bary))
							break;
						sum += m_noise.getPreComputedNoise(px, py);
						num++;
					}
				}
				m_value[y*m_width+x] = sum/num;
			}
		}
		elemFlag[elemInd] = true;
	}

	/**
	 * Fill the texture image into an array of gray ARGB pixels, row by row, with the given contrast.
	 * The intensities are stretched around their mean by the factor 1+contrast/10.
	 * @param	pix		array of size width*height, a new one is allocated if null or too small.
	 * @return	the array of pixels.
	 */
	public int[] getPixArray(int[] pix, double contrast) {
		int len = m_width*m_height;
		if (pix == null || pix.length < len)
			pix = new int[len];
		if (m_value == null)
			return pix;
		double mean = 0.;
		for (int i=0; i<len; i++)
			mean += m_value[i];
		mean /= Math.max(1, len);
		double factor = 1.+contrast/10.;
		for (int i=0; i<len; i++) {
			int g = (int)Math.max(0., Math.min(255., mean+factor*(m_value[i]-mean)));
			pix[i] = 0xff000000 | (g << 16) | (g << 8) | g;
		}
		return pix;
	}

	/** Fill the texture image into an array of gray pixels with the default contrast. */
	public int[] getPixArray(int[] pix) {
		return getPixArray(pix, DEFAULT_CONTRAST);
	}

	/**
	 * Get pixel coordinates of a corner of an element in the texture. Even elements take the upper left
	 * half of their cell, odd elements the lower right half, each with a margin.
	 */
	protected void getCorner(int elemInd, int k, double[] corner) {
		int cell = elemInd/2;
		int x0 = (cell%m_numCols)*m_size;
		int y0 = (cell/m_numCols)*m_size;
		int s = m_size;
		if (elemInd%2 == 0) {
			corner[0] = x0+(k == 1 ? s-3 : 1);
			corner[1] = y0+(k == 2 ? s-3 : 1);
		} else {
			corner[0] = x0+(k == 1 ? 2 : s-2);
			corner[1] = y0+(k == 2 ? 2 : s-2);
		}
	}

	/** Get the pixel box {xmin, ymin, xmax, ymax} of the cell of an element, max exclusive. */
	protected int[] getPixelBox(int elemInd) {
		int cell = elemInd/2;
		int x0 = (cell%m_numCols)*m_size;
		int y0 = (cell/m_numCols)*m_size;
		return new int[] {x0, y0, x0+m_size, y0+m_size};
	}

	/**
	 * Compute barycentric coordinates of a pixel in an element, projected into the element.
	 * @return	false if the pixel lies in the other half of the cell or outside the cell.
	 */
	protected boolean getBary(int elemInd, int x, int y, PdBary bary) {
		int cell = elemInd/2;
		int lx = x-(cell%m_numCols)*m_size;
		int ly = y-(cell/m_numCols)*m_size;
		if (lx < 0 || ly < 0 || lx >= m_size || ly >= m_size)
			return false;
		boolean bEven = elemInd%2 == 0;
		if (bEven != (lx+ly < m_size-1))
			return false;
		double len = m_size-4;
		double b1, b2;
		if (bEven) {
			b1 = (lx-1)/len;
			b2 = (ly-1)/len;
		} else {
			b1 = (m_size-2-lx)/len;
			b2 = (m_size-2-ly)/len;
		}
		b1 = Math.max(0., b1);
		b2 = Math.max(0., b2);
		double b0 = 1.-b1-b2;
		if (b0 < 0.) {
			b1 /= b1+b2;
			b2 = 1.-b1;
			b0 = 0.;
		}
		bary.set(elemInd, b0, b1, b2);
		return true;
	}

	/** Get pixel coordinates {x, y} of a point of the surface in the texture. */
	protected double[] getPixel(PdBary bary) {
		double[] corner = new double[2];
		double[] xy = new double[2];
		for (int k=0; k<3; k++) {
			getCorner(bary.m_elementInd, k, corner);
			xy[0] += bary.m_data[k]*corner[0];
			xy[1] += bary.m_data[k]*corner[1];
		}
		return xy;
	}

	/**
	 * Add the noise along an integration step to sum[0] and the number of samples to sum[1]. Within
	 * an element the step is sampled about once per pixel, else only its end point.
	 */
	protected void addNoise(PdBary pos, PdBary next, double[] sum) {
		double[] p1 = getPixel(next);
		double[] p0 = pos.m_elementInd == next.m_elementInd ? getPixel(pos) : p1;
		int n = Math.max(1, (int)Math.ceil(Math.max(Math.abs(p1[0]-p0[0]), Math.abs(p1[1]-p0[1]))));
		for (int j=1; j<=n; j++) {
			double t = (double)j/n;
			sum[0] += m_noise.getPreComputedNoise((int)Math.round(p0[0]+t*(p1[0]-p0[0])), (int)Math.round(p0[1]+t*(p1[1]-p0[1])));
			sum[1]++;
		}
	}
}
