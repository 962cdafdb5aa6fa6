package sellaTro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Test;

import jv.project.AppletRun;

public class PjDomainColoringTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/** Colour of the pixel in column x and row y, row 0 on top. */
	private static int pixel(PjDomainColoring pj, int x, int y) {
		return pj.m_imageDomain.getPixArr().m_data[301*y + x];
	}

	/**
	 * PaDomainColoring from its main() at Resolution 301: once the square display has shown the
	 * view of the camera at distance 3, the pixels span [-1.5,1.5]^2 in steps of 1/100, each block
	 * of 2x2 pixels coloured by the value at its upper left one, the top row at imaginary part 1.5. The colour wheel, the default background, gives f(z) the hue arg f(z)/2pi
	 * at full saturation and brightness: red for 1, yellow-green (128,255,0) for i, cyan for -1,
	 * violet (128,0,255) for -i, (0,255,64) at hue 3/8 for -1+i. The function z shows these at
	 * 1, i, -1, -i and -1+i; z^2 maps 1 and -1 to 1, i and -i to -1, and -1+i to -2i.
	 */
	@Test
	public void colourWheelColoursTheValuesOfTheFunction() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaDomainColoring.main(new String[0]);
		PjDomainColoring pj = (PjDomainColoring)AppletRun.project(m_run.opened(PaDomainColoring.class));
		for (int i = 0; i < 100 && pj.m_imageDomain.getDomainBounds().getEntry(0) != -1.5; i++)
			Thread.sleep(50);
		assertArrayEquals(new double[] {-1.5, -1.5, 1.5, 1.5}, pj.m_imageDomain.getDomainBounds().m_data, 0.);
		// the pixels of 1, i, -1, -i and -1+i
		int[][] at = {{250, 150}, {150, 50}, {50, 150}, {150, 250}, {50, 50}};
		int[][] got = new int[2][at.length];
		// entered in the panel, in the event thread as the display's own updates of the image
		EventQueue.invokeAndWait(() -> {
			pj.m_resolution.setValue(301);
			pj.update(pj.m_resolution);
			for (int k = 0; k < at.length; k++)
				got[0][k] = pixel(pj, at[k][0], at[k][1]);
			pj.m_function.setExpression("z^2");
			pj.update(pj.m_function);
			for (int k = 0; k < at.length; k++)
				got[1][k] = pixel(pj, at[k][0], at[k][1]);
		});
		int red = 0xFFFF0000, yellowGreen = 0xFF80FF00, cyan = 0xFF00FFFF, violet = 0xFF8000FF;
		assertArrayEquals(new int[] {red, yellowGreen, cyan, violet, 0xFF00FF40}, got[0]);
		assertArrayEquals(new int[] {red, cyan, red, cyan, violet}, got[1]);
	}
}
