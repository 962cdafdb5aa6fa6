package zalveRel.OnhPreproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.event.ActionEvent;

import org.junit.Test;

import jv.object.OpenWindows;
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

	/**
	 * Loading the series bump_1..3 a second time keeps three geometries, and L-2 Metric of the
	 * info panel compares the reference with each of them, the last one too.
	 */
	@Test
	public void l2MetricAfterSecondLoad() {
		PjOnhPreproc p = new PjOnhPreproc();
		OpenWindows.load(p.m_import, "models/scans/bump_1.obj");
		OpenWindows.load(p.m_import, "models/scans/bump_1.obj");
		assertEquals(3, p.m_allGeometries.size());
		PjOnhPreproc_IP ip = (PjOnhPreproc_IP)p.getInfoPanel();
		ip.actionPerformed(new ActionEvent(ip.m_l2met, ActionEvent.ACTION_PERFORMED, ip.m_l2met.getLabel()));
		assertNotNull(p.m_allGeometries.get(2).getVectorField("L2 Metric"));
	}
}
