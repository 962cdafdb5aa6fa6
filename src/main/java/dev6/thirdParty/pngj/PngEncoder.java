package dev6.thirdParty.pngj;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.BufferedOutputStream;
import java.io.OutputStream;

import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.PngWriter;

import jv.loader.PsImageCoderIf;
import jv.object.PsDebug;

/**
 * Encodes a java.awt.Image as a PNG with 8 bits per sample through PngWriter. setImage and
 * setOutputStream must both be called before encode.
 */
public class PngEncoder implements PsImageCoderIf
{
	// ---------------- Reference to data
	protected BufferedOutputStream m_outStream;
	protected Image m_image;

	// ---------------- initialized encoding settings
	private int m_compression = 6;

	// --------------------------------------------------------------------------------
	// Public Methods
	/**
	 * Encodes the previously set image and then writes the result to the output
	 * stream.
	 */
	public void encode()
	{

		// The image must be fully loaded, because these calls return -1 for a dimension that is
		// not yet known.
		int width = m_image.getWidth(null);
		int height = m_image.getHeight(null);

		// One packed ARGB int per pixel in row-major order. The grabber below fills it with
		// scansize equal to width.
		int pixels[] = new int[width * height];

		// Grab the pixels from the image
		PixelGrabber pxGrab = new PixelGrabber(m_image, 0, 0, width, height,
				pixels, 0, width);
		try
		{
			if (!pxGrab.grabPixels())
			{
				PsDebug.warning("Grabber returned false: " + pxGrab.status());
			}
				
		}
		catch (InterruptedException e)
		{
			PsDebug.warning("Pixel grabber error.");
		}

		// If any pixel in the buffer is not fully opaque, write an alpha channel.
		boolean alphaImage = false;
		for (int i = 0; i < pixels.length; i++)
		{

			if ((pixels[i] & ~0xffffff) != ~0xffffff)
			{
				alphaImage = true;
				break;
			}
		}

		ImageInfo ii = new ImageInfo(width, height, 8, alphaImage);
		PngWriter pngWriter = new PngWriter(m_outStream, ii);
		pngWriter.setCompLevel(m_compression);

		// initialize our scanline
		int bandCount = (alphaImage ? 4 : 3);
		// Reused for every row, so each row is handed to writeRow before the next row overwrites
		// it.
		int scanLine[] = new int[width * bandCount];

		for (int y = 0; y < height; y++)
		{

			int scanLineIndex = (y * width);
			int scanLineOffset = 0;

			for (int x = 0; x < width; x++)
			{

				int argb = pixels[scanLineIndex + x];

				// Splits the packed int into 8-bit samples, e.g. 0x00336699 gives 0x33, 0x66,
				// 0x99.
				scanLine[scanLineOffset++] = (argb >> 16) & 0xff;
				scanLine[scanLineOffset++] = (argb >> 8) & 0xff;
				scanLine[scanLineOffset++] = argb & 0xff;
				if (bandCount == 4)
				{
					scanLine[scanLineOffset++] = (argb >> 24) & 0xff;
				}

			}
			
			pngWriter.writeRowInt(scanLine);

		}
		
		pngWriter.end();

	}

	/**
	 * Stores the image that will be encoded.
	 * 
	 * @param image
	 *            is the image to be encoded.
	 */
	public void setImage(Image image)
	{
		m_image = image;
	}

	/**
	 * Stores the output stream that the image will be written to. The stream
	 * data will not actually be written until the encode method has been
	 * called.
	 * 
	 * @param stream
	 *            is the OutputStream that the PNG encoded data will be written
	 *            to.
	 */
	public void setOutputStream(OutputStream stream)
	{
		m_outStream = new BufferedOutputStream(stream);
	}

	/** Sets the compression level (0 - 9). 0 means "no compression" */
	public void setCompression(int level)
	{
		// Out-of-range levels are ignored and the previous level stays, which is 6 by default.
		if ((level < 0) || (level > 9))
		{
			return;
		}

		m_compression = level;
	}
}
