package jv.velroLin;

/**
 * Scan conversion of a triangle in integer pixel coordinates. makeScanlines fills, for each
 * pixel row from m_ymin on, the first and last pixel of the row inside the triangle, and the
 * barycentric coordinates of the triangle at these two end points of the span.
 */
public class PsScanline {
	/** First pixel row of the triangle. */
	public int m_ymin;
	/** Number of pixel rows of the triangle. */
	public int m_length;
	/** First and last pixel of each row. */
	public int[] m_xa, m_xe;
	/** Barycentric coordinates at first pixel (m_aAnteile[vertex][row]) and last pixel (m_eAnteile) of each row. */
	public double[][] m_aAnteile, m_eAnteile;

	/** Create empty scan lines. */
	public PsScanline() {
		allocate(16);
	}

	private void allocate(int size) {
		m_xa = new int[size];
		m_xe = new int[size];
		m_aAnteile = new double[3][size];
		m_eAnteile = new double[3][size];
	}

	/** Compute the scan lines of the triangle with the given pixel corners. */
	public void makeScanlines(int x0, int y0, int x1, int y1, int x2, int y2) {
		int[] x = {x0, x1, x2};
		int[] y = {y0, y1, y2};
		m_ymin = Math.min(y0, Math.min(y1, y2));
		int ymax = Math.max(y0, Math.max(y1, y2));
		m_length = ymax-m_ymin+1;
		if (m_length > m_xa.length)
			allocate(m_length);
		for (int j = 0; j < m_length; j++) {
			int row = m_ymin+j;
			double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE;
			for (int e = 0; e < 3; e++) {
				int i = e, k = (e+1)%3;
				if (row < Math.min(y[i], y[k]) || row > Math.max(y[i], y[k]))
					continue;
				// Points of edge i-k on this row: both ends of a horizontal edge, else one point.
				double t0, t1;
				if (y[i] == y[k]) {
					t0 = 0.;
					t1 = 1.;
				} else {
					t0 = t1 = (double)(row-y[i])/(double)(y[k]-y[i]);
				}
				for (int n = 0; n < 2; n++) {
					double t = (n == 0) ? t0 : t1;
					double xt = x[i]+t*(x[k]-x[i]);
					if (xt < xMin) {
						xMin = xt;
						setBary(m_aAnteile, j, i, k, t);
					}
					if (xt > xMax) {
						xMax = xt;
						setBary(m_eAnteile, j, i, k, t);
					}
				}
			}
			m_xa[j] = (int)Math.round(xMin);
			m_xe[j] = (int)Math.round(xMax);
		}
	}

	private static void setBary(double[][] bary, int row, int i, int k, double t) {
		bary[0][row] = bary[1][row] = bary[2][row] = 0.;
		bary[i][row] = 1.-t;
		bary[k][row] += t;
	}
}
