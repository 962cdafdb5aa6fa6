package jvx.gui;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;

/**
 * PsImageWidget is a simple Widget to display a given image.
 */
public class PsImageWidget extends Canvas {
	private Image m_im = null;

	public PsImageWidget() {
	}

	/**
	 * Set image.
	 */
	public void setImage(Image im) {
		m_im = im;
		repaint();
	}

	/**
	 * Paint the image.
	 */
	public void paint(Graphics g) {
		if (m_im == null)
			return;
		// Drawn unscaled at the top-left corner; this widget observes the image, so a partly
		// loaded image is repainted as it loads.
		g.drawImage(m_im, 0, 0, this);
	}
}
