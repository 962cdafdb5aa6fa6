package jv.thirdParty.acmeEncoders;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encoder of images in the binary portable pixmap format PPM (P6) with 8 bits per
 * color component.
 */
public class PpmEncoder extends ImageEncoder {
	/** Constructor with image to encode and stream to write to. */
	public PpmEncoder(Image image, OutputStream out) {
		super(image, out);
	}

	/** Write header and RGB bytes of all pixels. */
	protected void encodePixels(int width, int height, int[] rgb) throws IOException {
		m_out.write(("P6\n" + width + " " + height + "\n255\n").getBytes("US-ASCII"));
		byte[] row = new byte[3 * width];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int p = rgb[y * width + x];
				row[3 * x] = (byte)(p >> 16);
				row[3 * x + 1] = (byte)(p >> 8);
				row[3 * x + 2] = (byte)p;
			}
			m_out.write(row);
		}
	}
}
