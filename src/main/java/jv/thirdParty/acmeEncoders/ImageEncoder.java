package jv.thirdParty.acmeEncoders;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of image encoders: grabs the pixels of an image and hands them to the
 * encoding methods of the subclass, which write the encoded image to a stream.
 */
public abstract class ImageEncoder {
	/** Image to encode. */
	protected Image m_image;
	/** Stream to write the encoded image to. */
	protected OutputStream m_out;

	/** Constructor with image to encode and stream to write to. */
	public ImageEncoder(Image image, OutputStream out) {
		m_image = image;
		m_out = out;
	}

	/**
	 * Encode the image and write it to the stream.
	 * @throws IOException if the pixels cannot be grabbed or written.
	 */
	public void encode() throws IOException {
		if (m_image == null || m_out == null)
			throw new IOException("missing image or output stream");
		PixelGrabber grabber = new PixelGrabber(m_image, 0, 0, -1, -1, true);
		try {
			if (!grabber.grabPixels())
				throw new IOException("failed to grab pixels of image");
		} catch (InterruptedException e) {
			throw new IOException("interrupted when grabbing pixels of image");
		}
		int width = grabber.getWidth();
		int height = grabber.getHeight();
		if (width <= 0 || height <= 0)
			throw new IOException("image has no size");
		encodePixels(width, height, (int[])grabber.getPixels());
		m_out.flush();
	}

	/**
	 * Write the image given by its pixels in default RGB color model, row by row.
	 */
	protected abstract void encodePixels(int width, int height, int[] rgb) throws IOException;
}
