package dev6.thirdParty.pngj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import jv.loader.PgLoader;
import jv.object.DevArchive;

/** With archive dev6, saving an image with extension png goes through PngEncoder and writes a PNG with the same pixels. */
public class PngEncoderTest {

	@Test
	public void savesImageAsPng() throws Exception {
		// the archive dev6 holding the encoder is offered when the property archive.dev is set
		DevArchive.enable();
		BufferedImage img = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 20, 10);
		g.setColor(new Color(0x336699));
		g.fillRect(5, 2, 10, 5);
		File file = File.createTempFile("display", ".png");
		file.deleteOnExit();
		try {
			assertTrue(new PgLoader().saveImage(img, file.getPath()));
		} finally {
			DevArchive.restore();
		}
		BufferedImage read = ImageIO.read(file);
		assertEquals(20, read.getWidth());
		assertEquals(0x336699, read.getRGB(6, 3) & 0xffffff);
		assertEquals(0xffffff, read.getRGB(0, 0) & 0xffffff);
		// an opaque image is written without an alpha channel
		assertFalse(read.getColorModel().hasAlpha());
	}

	@Test
	public void keepsTransparency() throws Exception {
		DevArchive.enable();
		BufferedImage img = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(0x336699));
		g.fillRect(5, 2, 10, 5);
		File file = File.createTempFile("display", ".png");
		file.deleteOnExit();
		try {
			assertTrue(new PgLoader().saveImage(img, file.getPath()));
		} finally {
			DevArchive.restore();
		}
		BufferedImage read = ImageIO.read(file);
		// the untouched pixels of an ARGB image are transparent, the filled ones opaque
		assertEquals(0, read.getRGB(0, 0) >>> 24);
		assertEquals(0xff336699, read.getRGB(6, 3));
	}
}
