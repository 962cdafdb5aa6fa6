/*
 * Encodes a seeded random image to GIF and decodes it with ImageIO, requiring every pixel's RGB to
 * match exactly.
 */
package jv.thirdParty.acmeEncoders;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;

/** GIF output decodes to the pixels of the encoded image. */
public class GifEncoderTest {

	@Test
	public void decodesToSamePixels() throws Exception {
		// The fixed seed gives the same image on every run.
		Random rand = new Random(5);
		// 200 colors on 300x200 pixels let the LZW table fill and restart.
		int[] palette = new int[200];
		for (int i = 0; i < palette.length; i++)
			palette[i] = rand.nextInt(0x1000000);
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 300; x++)
				image.setRGB(x, y, palette[rand.nextInt(4) == 0 ? rand.nextInt(200) : (x / 7 + y) % 200]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GifEncoder(image, out).encode();
		BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		// 200 colors fit in a GIF palette, so the match can be exact; alpha is masked off.
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 300; x++)
				assertEquals(image.getRGB(x, y) & 0xFFFFFF, back.getRGB(x, y) & 0xFFFFFF);
	}
}
