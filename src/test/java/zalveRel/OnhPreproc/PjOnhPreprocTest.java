package zalveRel.OnhPreproc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.vecmath.PdVector;

public class PjOnhPreprocTest {

	/**
	 * Ellipse fit of points on an ellipse: whatever axes, tilt and centre the engine returns, the
	 * fitted ellipse has one vertex per point, and the map to the equivalent circle takes each of
	 * its vertices, about the centre, to the circle of the major axis.
	 */
	@Test
	public void mapToEquivalentCircleTakesFittedEllipseToCircle() {
		int n = 40;
		double[] x = new double[n], y = new double[n];
		for (int k=0; k<n; k++) {
			double s = 2.*Math.PI*k/n;
			x[k] = 2. + Math.cos(0.4)*3.*Math.cos(s) - Math.sin(0.4)*Math.sin(s);
			y[k] = -1. + Math.sin(0.4)*3.*Math.cos(s) + Math.cos(0.4)*Math.sin(s);
		}
		PjOnhPreproc p = new PjOnhPreproc();
		p.ellipseFitMatlab(x, y);
		assertEquals(n, p.m_fittedEllipse.getNumVertices());
		for (int k=0; k<n; k++) {
			PdVector d = new PdVector(p.m_fittedEllipse.getVertex(k).m_data[0]-p.m_origCircle.m_data[0],
				p.m_fittedEllipse.getVertex(k).m_data[1]-p.m_origCircle.m_data[1]);
			d.leftMultMatrix(p.m_tMat);
			assertEquals(p.m_majorAxis, d.length(), 1.e-8);
		}
	}
}
