package jvx.gui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PuColorBar_IPTest {

	/** Canvas that counts the repaints asked of it. */
	static class CountingCanvas extends PuColorBarCanvas {
		int m_repaints;
		public void repaint() {
			m_repaints++;
			super.repaint();
		}
	}

	/**
	 * A color bar without numeric controls, a legend, whose value range changes from outside and
	 * which then calls update, has its canvas repainted.
	 */
	@Test
	public void legendUpdateRepaintsCanvas() {
		PuColorBar bar = new PuColorBar();
		PuColorBar_IP panel = new PuColorBar_IP();
		CountingCanvas canvas = new CountingCanvas();
		panel.m_canvas = canvas;
		panel.setParent(bar);
		canvas.m_repaints = 0;
		bar.setBounds(-1., 2.);
		panel.update(bar);
		assertTrue(canvas.m_repaints > 0);
	}
}
