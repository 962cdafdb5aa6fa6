package jvx.thirdParty.acmeGui;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Component which shows an image, like a label shows a text.
 */
public class ImageLabel extends Canvas {
	protected Image m_image;

	/** Create label showing the given image. */
	public ImageLabel(Image image) {
		m_image = image;
	}

	/** Preferred size is the size of the image. */
	public Dimension getPreferredSize() {
		if (m_image == null)
			return new Dimension(0, 0);
		return new Dimension(Math.max(0, m_image.getWidth(this)), Math.max(0, m_image.getHeight(this)));
	}

	/** Minimum size is the size of the image. */
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/** Draw the image. */
	public void paint(Graphics g) {
		if (m_image != null)
			g.drawImage(m_image, 0, 0, this);
	}
}
