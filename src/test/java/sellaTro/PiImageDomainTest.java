/*
 * Tests four things: the rendering of a complex function over a square of the complex plane into
 * color-wheel pixels, the repeated application of the function, an explicit Euler stepper for a
 * complex equation, and saving such an image. The helper sets the function, bounds, iteration
 * count and color scheme, then creates a 3x3 image before compute fills in the values and pixels.
 */
package sellaTro;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;

import jv.function.PuComplexFunction;
import jv.loader.PgLoader;
import jv.number.PuComplex;
import jv.vecmath.PdVector;
import sellaTro.colors.schemes.PuCSColorWheel2d;

public class PiImageDomainTest {

	private static PiImageDomain domain(String expr, int numIterations) {
		PuComplexFunction f = new PuComplexFunction(1, 1);
		f.setExpression(expr);
		PiImageDomain domain = new PiImageDomain();
		domain.setDomainBounds(new PdVector(-1., -1., 1., 1.));
		domain.setFunction(f);
		domain.setNumIterations(numIterations);
		domain.setColorScheme(new PuCSColorWheel2d());
		domain.createImage(null, 3, 3);
		domain.compute();
		return domain;
	}

	@Test
	public void pixelsShowTheColorOfTheFunctionValue() {
		PiImageDomain domain = domain("z", 1);
		int[] pix = domain.getPixArr().m_data;
		// In the 3x3 grid, index 5 is the right pixel of the middle row, z = 1 with argument 0,
		// and index 3 is its left pixel, z = -1.
		assertEquals(Color.red.getRGB(), pix[5]);
		assertEquals(Color.cyan.getRGB(), pix[3]);
		// The top row holds the largest imaginary part: z = i.
		assertEquals(1., domain.getFunctionValues()[1].im, 1.e-12);
		// z = i has an argument of a quarter turn, hence hue 0.25.
		assertEquals(Color.HSBtoRGB(0.25f, 1.f, 1.f), pix[1]);
	}

	@Test
	public void iterationsApplyTheFunctionRepeatedly() {
		// Pixel 3 is z = -1, and two iterations of z^2 give (-1)^2 = 1, then 1^2 = 1.
		PuComplex w = domain("z^2", 2).getFunctionValues()[3];
		assertEquals(1., w.re, 1.e-12);
		assertEquals(0., w.im, 1.e-12);
	}

	@Test
	public void eulerStepsSolveTheOde() {
		PnComplexExplicitEulerStepGenerator gen = new PnComplexExplicitEulerStepGenerator();
		PuComplex[] out = { new PuComplex(1., 0.) };
		gen.setInitValues(new PuComplex[][] { { new PuComplex(1., 0.) } });
		gen.setOutBuffer(out);
		gen.init();
		gen.next();
		gen.next();
		// z' = i*z with step 0.01: z = (1+0.01i)^2.
		assertEquals(1. - 1.e-4, out[0].re, 1.e-12);
		assertEquals(0.02, out[0].im, 1.e-12);
		assertEquals(0.02, gen.m_curTime.re, 1.e-12);
		// Reset brings the output back to the initial value 1.
		gen.reset();
		assertEquals(1., out[0].re, 1.e-12);
	}

	@Test
	public void imageIsRenderedToFile() throws Exception {
		PuComplexFunction f = new PuComplexFunction(1, 1);
		f.setExpression("z");
		PuCSColorWheel2d wheel = new PuCSColorWheel2d();
		java.awt.Image im = PiImageDomain.computeImage(f, 1, new PdVector(-1., -1., 1., 1.), 4, 2, wheel, false);
		File file = File.createTempFile("domain", ".ppm");
		file.deleteOnExit();
		assertEquals(true, new PgLoader().saveImage(im, file.getPath()));
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		byte[] data = new byte[(int)file.length()];
		in.readFully(data);
		in.close();
		// The last 8 pixels of 3 bytes follow the header; the first is z = -1+i.
		int off = data.length - 8 * 3;
		// Masking each byte with 255 undoes sign extension before the channels are packed, and the
		// expected color drops its alpha byte to match.
		int rgb = ((data[off] & 255) << 16) | ((data[off + 1] & 255) << 8) | (data[off + 2] & 255);
		assertEquals(wheel.getColor(new PuComplex(-1., 1.)) & 0xFFFFFF, rgb);
	}
}
