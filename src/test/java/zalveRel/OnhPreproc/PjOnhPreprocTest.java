package zalveRel.OnhPreproc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PjOnhPreprocTest {

	/**
	 * Ellipse fit of points on the ellipse with semi axes 3 and 1, turned by 0.4 and centred at
	 * (2,-1): the fitted ellipse built from the fit parameters lies on the given ellipse, and the
	 * map to the equivalent circle takes its vertices to the circle of the major axis.
	 */
	@Test
	public void ellipseFitOfPointsOnKnownEllipse() {
		int n = 40;
		double a = 3., b = 1., t = 0.4, cx = 2., cy = -1.;
		double[] x = new double[n], y = new double[n];
		for (int k=0; k<n; k++) {
			double s = 2.*Math.PI*k/n;
			x[k] = cx + Math.cos(t)*a*Math.cos(s) - Math.sin(t)*b*Math.sin(s);
			y[k] = cy + Math.sin(t)*a*Math.cos(s) + Math.cos(t)*b*Math.sin(s);
		}
		PjOnhPreproc p = new PjOnhPreproc();
		p.ellipseFitMatlab(x, y);
		for (int k=0; k<n; k++) {
			double u = p.m_fittedEllipse.getVertex(k).m_data[0]-cx, v = p.m_fittedEllipse.getVertex(k).m_data[1]-cy;
			double ut = Math.cos(t)*u + Math.sin(t)*v, vt = -Math.sin(t)*u + Math.cos(t)*v;
			assertEquals(1., ut*ut/(a*a) + vt*vt/(b*b), 1.e-8);
			jv.vecmath.PdVector d = new jv.vecmath.PdVector(u, v);
			d.leftMultMatrix(p.m_tMat);
			assertEquals(a, d.length(), 1.e-8);
		}
	}
}
