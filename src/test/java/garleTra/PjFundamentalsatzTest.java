package garleTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Checkbox;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import org.junit.After;
import org.junit.Test;

import jv.number.PuComplex;
import jv.object.OpenWindows;
import jv.project.AppletRun;

public class PjFundamentalsatzTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/** The info panel of PaFundamentalsatz started from its main(). Needs a display. */
	private PjFundamentalsatz_IP start() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaFundamentalsatz.main(new String[0]);
		return (PjFundamentalsatz_IP)AppletRun.project(m_run.opened(PaFundamentalsatz.class)).getInfoPanel();
	}

	/**
	 * From the panel: with Enable Zeros checked and the example z^3+2*z^2-4 picked, the zeros are
	 * shown, and the winding number counts the zeros inside the circle; the image curve is the
	 * polynomial of the circle.
	 */
	@Test
	public void showsImageCurveAndZeros() throws InterruptedException {
		PjFundamentalsatz_IP ip = start();
		PjFundamentalsatz pj = ip.m_pjFundamentalsatz;
		pj.m_enableZeros.setState(true);
		pj.m_enableZeros.update(pj.m_enableZeros);
		ip.m_lExamples.select(2);
		ip.itemStateChanged(new ItemEvent(ip.m_lExamples, ItemEvent.ITEM_STATE_CHANGED, Integer.valueOf(2), ItemEvent.SELECTED));
		// zeros: 1.1304 and a pair of modulus 1.8812
		assertEquals(3, pj.m_polyZerosPS.getNumVertices());
		assertEquals(0, pj.m_WindingNumber.getValue());
		pj.m_radius.setValue(1.5);
		pj.m_radius.update(pj.m_radius);
		assertEquals(1, pj.m_WindingNumber.getValue());
		assertEquals("1", ip.m_labWindingNumber.getText());
		PuComplex z = new PuComplex().set(pj.m_polygon.getVertex(7));
		PuComplex w = pj.m_polynomial.evaluate(z);
		assertEquals(w.re, pj.m_transformedPolygon.getVertex(7).m_data[0], 1e-9);
		assertEquals(w.im, pj.m_transformedPolygon.getVertex(7).m_data[1], 1e-9);
	}

	/**
	 * Perspective in the panel lifts the image curve of the default z on the unit circle, with no
	 * branch point to split the plane, to the height 0.4 * 2 (the width of the image curve) *
	 * sin^2 of the argument, taken in [0,2pi): no seam on the negative real axis.
	 */
	@Test
	public void perspectiveHeightHasNoSeam() throws InterruptedException {
		PjFundamentalsatz_IP ip = start();
		PjFundamentalsatz pj = ip.m_pjFundamentalsatz;
		Checkbox perspective = OpenWindows.find(ip, Checkbox.class, "Perspective");
		perspective.setState(true);
		ip.itemStateChanged(new ItemEvent(perspective, ItemEvent.ITEM_STATE_CHANGED, perspective, ItemEvent.SELECTED));
		int n = pj.m_polygon.getNumVertices();
		assertEquals(400, n);
		for (int k=0; k<n; k++) {
			double s = Math.sin(2.*Math.PI*k/n);
			assertEquals(0.8*s*s, pj.m_transformedPolygon.getVertex(k).m_data[2], 1e-12);
		}
	}

	/**
	 * Typing 1/z, which is no polynomial, and then checking Enable Zeros shows no zeros and keeps
	 * the typed expression.
	 */
	@Test
	public void noPolynomialShowsNoZeros() throws InterruptedException {
		PjFundamentalsatz_IP ip = start();
		PjFundamentalsatz pj = ip.m_pjFundamentalsatz;
		ip.m_tfFunctionDefinition.setText("1/z");
		ip.actionPerformed(new ActionEvent(ip.m_tfFunctionDefinition, ActionEvent.ACTION_PERFORMED, "1/z"));
		pj.m_enableZeros.setState(true);
		pj.m_enableZeros.update(pj.m_enableZeros);
		assertEquals(0, pj.m_polyZerosPS.getNumVertices());
		assertEquals("1/z", ip.m_tfFunctionDefinition.getText());
	}

	/**
	 * With Enable Zeros and Perspective checked, going from the example z^3+2*z^2-4 back to z
	 * leaves no branch point: the image curve gets the heights of z alone, 0.8 * sin^2.
	 */
	@Test
	public void lowerDegreeDropsOldBranchPoints() throws InterruptedException {
		PjFundamentalsatz_IP ip = start();
		PjFundamentalsatz pj = ip.m_pjFundamentalsatz;
		pj.m_enableZeros.setState(true);
		pj.m_enableZeros.update(pj.m_enableZeros);
		ip.m_lExamples.select(2);
		ip.itemStateChanged(new ItemEvent(ip.m_lExamples, ItemEvent.ITEM_STATE_CHANGED, Integer.valueOf(2), ItemEvent.SELECTED));
		Checkbox perspective = OpenWindows.find(ip, Checkbox.class, "Perspective");
		perspective.setState(true);
		ip.itemStateChanged(new ItemEvent(perspective, ItemEvent.ITEM_STATE_CHANGED, perspective, ItemEvent.SELECTED));
		ip.m_tfFunctionDefinition.setText("z");
		ip.actionPerformed(new ActionEvent(ip.m_tfFunctionDefinition, ActionEvent.ACTION_PERFORMED, "z"));
		int n = pj.m_polygon.getNumVertices();
		for (int k=0; k<n; k++) {
			double s = Math.sin(2.*Math.PI*k/n);
			assertEquals(0.8*s*s, pj.m_transformedPolygon.getVertex(k).m_data[2], 1e-9);
		}
	}
}
