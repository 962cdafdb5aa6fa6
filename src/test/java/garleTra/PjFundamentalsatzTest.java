package garleTra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.number.PuComplex;
import jv.viewer.PvViewer;

public class PjFundamentalsatzTest {

	/**
	 * As PaFundamentalsatz starts it: the image curve is the polynomial of the circle, the zeros
	 * are shown, and the winding number counts the zeros inside the circle.
	 */
	@Test
	public void showsImageCurveAndZeros() {
		PvViewer viewer = new PvViewer(null, null);
		PjFundamentalsatz pj = new PjFundamentalsatz();
		viewer.addProject(pj);
		viewer.selectProject(pj);
		pj.addDisplay(pj.getDispDomain());
		pj.addDisplay(pj.getDispImage());
		pj.start();
		pj.m_enableZeros.setState(true);
		pj.update(pj.m_enableZeros);
		pj.m_function.setExpression("z^3+2*z^2-4");
		pj.update(pj.m_function);
		// zeros: 1.1304 and a pair of modulus 1.8812
		assertEquals(3, pj.m_polyZerosPS.getNumVertices());
		assertEquals(0, pj.m_WindingNumber.getValue());
		pj.m_radius.setValue(1.5);
		pj.update(pj.m_radius);
		assertEquals(1, pj.m_WindingNumber.getValue());
		PuComplex z = new PuComplex().set(pj.m_polygon.getVertex(7));
		PuComplex w = pj.m_polynomial.evaluate(z);
		assertEquals(w.re, pj.m_transformedPolygon.getVertex(7).m_data[0], 1e-9);
		assertEquals(w.im, pj.m_transformedPolygon.getVertex(7).m_data[1], 1e-9);
	}

	/** The height over the plane has no seam on the negative real axis (arguments taken in [0,2pi)). */
	@Test
	public void heightContinuousAcrossNegativeAxis() throws Exception {
		PvViewer viewer = new PvViewer(null, null);
		PjFundamentalsatz pj = new PjFundamentalsatz();
		viewer.addProject(pj);
		viewer.selectProject(pj);
		pj.addDisplay(pj.getDispDomain());
		pj.addDisplay(pj.getDispImage());
		pj.start();
		java.lang.reflect.Method height = PjFundamentalsatz.class.getDeclaredMethod("computeHeight", PuComplex.class);
		height.setAccessible(true);
		double above = ((Double)height.invoke(pj, new PuComplex(-1., 1e-9))).doubleValue();
		double below = ((Double)height.invoke(pj, new PuComplex(-1., -1e-9))).doubleValue();
		assertEquals(above, below, 1e-6);
	}
}
