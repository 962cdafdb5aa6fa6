package jvx.numeric;

/**
 * Noise generator routine.
 * Values drawn via method noise generate a random noise over
 * the plane which is continuous. The class follows the
 * gradient noise approach of Perlin noise.
 */
public class PnNoise {

	/**
	 * Every lookup index is wrapped to stay below 256.
	 */
	private static final int TABSIZE = 256;
	/** Table of random values for noise function. */
	private float[] m_gradTab;
	/** Table of random values for noise function. */
	private float[] m_valueTab;
	/** Table of random value for noise function. */
	private int[] m_perm;

	/** Table of random integer values. */
	private int[] m_byteValueTab;

	/** Optional array to store precomputed pixel values */
	public int[][] m_preComputedNoise = null;
	/** Optional coarseness value */
	private double m_coarseness = -1.;
	/** Optional sample bounding box.*/
	private int m_xmin = -1;
	private int m_ymin = -1;
	private int m_xmax = -1;
	private int m_ymax = -1;

	/**
	 * Constructor stores random grid values.
	 */
	public PnNoise() {
		m_gradTab  = new float[2 * TABSIZE];
		m_valueTab = new float[TABSIZE];
		m_perm     = new int[TABSIZE];
		m_byteValueTab = new int[TABSIZE];
		int i;
		for (i = 0; i < TABSIZE; i++) {
			// Entries lie in 0..255 and may repeat. The rounding gives 0 and 255 half the weight
			// of the other values.
			m_perm[i] = (int) (Math.random() * 255 + 0.5);
		}
		for (i = 0; i < TABSIZE; i++) {
			m_valueTab[i] = 2 * (float) Math.random() - 1;
		}
		for (i = 0; i < TABSIZE; i++) {
			// Each lattice gradient is a unit vector at a uniform angle, stored as a (cos, sin)
			// pair.
			float theta = (float) (2 * Math.PI * Math.random());
			m_gradTab[2*i]   = (float) Math.cos(theta);
			m_gradTab[2*i+1] = (float) Math.sin(theta);
		}
		for (i = 0; i < TABSIZE; i++) {
			m_byteValueTab[i] = (int) (Math.random() * 255 + 0.5);
		}
	}

	/**
	 * Methods for noise generation.
	 */	
	protected int index(int x, int y) {
		// y must lie in 0..255 and x must be nonnegative.
		return m_perm[(x + m_perm[y]) % (TABSIZE)];
	}
	protected float glattice(int ix, int iy, float fx, float fy) {
		// index returns at most 255, so i + 1 stays within the 512-entry gradient table.
		int i = 2 * index(ix, iy);
		return m_gradTab[i] * fx + m_gradTab[i + 1] * fy;
	}
	/**
	 * 3x^2 - 2x^3 maps 0 to 0 and 1 to 1 with zero slope at both ends; 0.25 gives 0.15625.
	 */
	protected float smoothstep(float x) {
		return x * x * (3 - 2 * x);
	}
	
	/**
	 * Basic noise generation. To be called with a plane coordinate (x, y).
	 * Takes 4 background values at the grid points around the given position.
	 * Computes intensities each with diminishing distance to grid point (using 
	 * bilinear interpolation).
	 * @param x x-axis position where noise is to be evaluated. Any value can be given.
	 * @param y y-axis position where noise is to be evaluated. Any value can be given.
	 * @return returns float value in range [-1..1].
	 */
	public float noise(float x, float y) {
		int ix, iy;
		float dx0, dx1, dy0, dy1;
		float share1, share2, share3, share4, interpol1, interpol2, value;
		// Shifting negative coordinates by whole periods makes the int cast below truncate toward
		// the lower grid point. A single remainder gives the shift.
		if (x < 0) x = x % (TABSIZE - 1) + (TABSIZE - 1);
		if (y < 0) y = y % (TABSIZE - 1) + (TABSIZE - 1);
		ix = (int) x;
		iy = (int) y;
		dx0 = x - ix; // compute parametric distances
		dx1 = 1 - dx0;
		dy0 = y - iy;
		dy1 = 1 - dy0;
		// Reducing modulo 255 makes the lattice repeat every 255 cells.
		ix %= (TABSIZE - 1);
		iy %= (TABSIZE - 1);
		int ix1 = (ix + 1) % (TABSIZE - 1);
		int iy1 = (iy + 1) % (TABSIZE - 1);
		share1 = glattice(ix, iy, dx0, dy0);
		share2 = glattice(ix1, iy, -dx1, dy0);
		share3 = glattice(ix, iy1, dx0, -dy1);
		share4 = glattice(ix1, iy1, -dx1, -dy1);
		dx0 = smoothstep(dx0);
		dy0 = smoothstep(dy0);
		interpol1 = share1 + dx0 * (share2 - share1);
		interpol2 = share3 + dx0 * (share4 - share3);
		value     = interpol1 + dy0 * (interpol2 - interpol1);
		float value2 = m_valueTab[index(ix, iy)];
		float value3 = m_valueTab[index(ix1, iy)];
		float value4 = m_valueTab[index(ix, iy1)];
		float value5 = m_valueTab[index(ix1, iy1)];
		interpol1 = value2 + dx0 * (value3 - value2);
		interpol2 = value4 + dx0 * (value5 - value4);
		value2 = interpol1 + dy0 * (interpol2 - interpol1);
		// Gradient noise and value noise are mixed with weights 1/3 and 2/3.
		value += 2 * value2;
		value /= 3;
		return value;
	}
	
	/**
	 * Noise function with integer numbers. A little less accurate, but much faster.
	 * To be called with a plane coordinate (x, y).
	 * Takes 4 background values at the grid points around the given position.
	 * Computes intensities each with diminishing distance to grid point (using 
	 * bilinear interpolation).
	 * @param x x-axis position where noise is to be evaluated. Any value can be given.
	 * @param y y-axis position where noise is to be evaluated. Any value can be given.
	 * @return returns integer value in range [0..255].
	 */	
	public int intNoise(double x, double y) {
		int ix, iy;
		double dx0, dx1, dy0, dy1;
		// This version wraps with period 256 and wraps iy + 1 explicitly.
		if (x < 0) x = x % TABSIZE + TABSIZE;
		if (y < 0) y = y % TABSIZE + TABSIZE;
		ix  = (int) x;
		iy  = (int) y;
		dx0 = x - ix;
		dx1 = 1 - dx0;
		dy0 = y - iy;
		dy1 = 1 - dy0;
		ix %= (TABSIZE);
		iy %= (TABSIZE);
		int iy2 = (iy + 1) % TABSIZE;
		int ulVal = m_perm[(ix + m_perm[iy]) % TABSIZE];
		int urVal = m_perm[(ix + 1 + m_perm[iy]) % TABSIZE];
		int llVal = m_perm[(ix + m_perm[iy2]) % TABSIZE];
		int lrVal = m_perm[(ix + 1 + m_perm[iy2]) % TABSIZE];
		double interp1 = dx1*ulVal + dx0*urVal;
		double interp2 = dx1*llVal + dx0*lrVal;
		// This is a convex blend of values in 0..255, truncated, so the result stays in 0..255.
		return (int) (dy1*interp1 + dy0*interp2);
	}
	
	/**
	 * Precompute noise within a given bounding box and given coarseness value.
	 * The box boundary is given by xmin, ymin, xmax, ymax.
	 * Store this data in a readily accessible array.
	 */
	public void preComputeNoise(double coarseness, int xmin, int ymin, int xmax, int ymax) {
		// An unchanged box and coarseness keep the existing array.
		if ( m_preComputedNoise != null && 
			 xmin == m_xmin && ymin == m_ymin && 
			 xmax == m_xmax && ymax == m_ymax &&
			 coarseness == m_coarseness
		) {
			return;
		}
		// reset parameters from last call.
		m_xmin      = xmin;
		m_ymin      = ymin;
		m_xmax      = xmax;
		m_ymax      = ymax;
		m_coarseness= coarseness;
		// compute the array sizes.
		int width = xmax - xmin + 1;
		int height= ymax - ymin + 1;
		// Indexed [x - xmin][y - ymin], width first.
		m_preComputedNoise = new int[width][height];
		double yp = ymin * coarseness;
		double xini = xmin * coarseness;
		for (int i=0; i<height; i++) {
			double xp = xini;
			for (int j=0; j<width; j++) {
				// Maps noise in [-1, 1] to 0..255: -1 gives 0, 0 gives 127 and 1 gives 255.
				m_preComputedNoise[j][i] = (int) ((noise((float) xp, (float) yp) + 1) *255/2);
				xp += coarseness;
			}
			yp += coarseness;
		}
	}
	
	/**
	 * Get precomputed noise value for array element (x, y).
	 */
	public int getPreComputedNoise(int x, int y) {
		// Points outside the box use the same mapping, computed directly.
		if (x < m_xmin || x > m_xmax || y < m_ymin || y > m_ymax)
			return (int) ((noise((float) (x * m_coarseness), (float) (y * m_coarseness)) + 1) *255/2);
		else
			return m_preComputedNoise[x - m_xmin][y - m_ymin];
	}
}
