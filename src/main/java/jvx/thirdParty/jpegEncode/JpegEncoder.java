package jvx.thirdParty.jpegEncode;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import jv.loader.PsImageCoderIf;

/**
 * Encodes a java.awt.Image as JPEG through the JPEG writer of javax.imageio.
 * PgLoader.saveImage loads it by name to save images with extension jpg.
 * setImage and setOutputStream must both be called before encode.
 */
public class JpegEncoder implements PsImageCoderIf {
	/** Image to encode. */
	protected Image			m_image;
	/** Stream to write the encoded image to. */
	protected OutputStream	m_outStream;

	/** Set image to encode. */
	public void setImage(Image image) {
		m_image = image;
	}

	/** Set stream to write the encoded image to. */
	public void setOutputStream(OutputStream out) {
		m_outStream = out;
	}

	/** Encode the image and write it to the output stream. */
	public void encode() throws IOException {
		// JPEG has no alpha channel, so the pixels are grabbed into an RGB buffer first.
		int width = m_image.getWidth(null);
		int height = m_image.getHeight(null);
		int[] pixels = new int[width*height];
		try {
			new PixelGrabber(m_image, 0, 0, width, height, pixels, 0, width).grabPixels();
		} catch (InterruptedException e) {
			throw new IOException("interrupted while grabbing pixels");
		}
		BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		rgb.setRGB(0, 0, width, height, pixels, 0, width);
		if (!ImageIO.write(rgb, "jpg", m_outStream))
			throw new IOException("no JPEG writer available");
		m_outStream.flush();
	}
}
