package jv.loader;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Interface of image encoders which are loaded by name from optional archives,
 * e.g. to save the display as JPG or PNG image.
 */
public interface PsImageCoderIf {
	/** Set image to encode. */
	void setImage(Image image);

	/** Set stream to write the encoded image to. */
	void setOutputStream(OutputStream out);

	/** Encode the image and write it to the output stream. */
	void encode() throws IOException;
}
