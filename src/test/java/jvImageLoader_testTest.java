import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;

import jv.object.OpenWindows;

/** The image loader test applet loads all its images in the applet host; needs a display (run under Xvfb). */
public class jvImageLoader_testTest {

	/** Windows the test opens are disposed after it, and the system properties restored. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	/** Each of the seven images is loaded whole, with the width and height of its file. */
	@Test
	public void loadsImagesInHost() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		jvImageLoader_test applet = new jvImageLoader_test();
		new AppletHost(applet, new String[0]);
		Field field = jvImageLoader_test.class.getDeclaredField("m_imageLaunch");
		field.setAccessible(true);
		Image[] image = (Image[])field.get(applet);
		field = jvImageLoader_test.class.getDeclaredField("m_imageName");
		field.setAccessible(true);
		String[] name = (String[])field.get(applet);
		assertEquals(7, image.length);
		for (int i = 0; i < image.length; i++) {
			BufferedImage file = ImageIO.read(new File(name[i]));
			assertEquals(name[i], file.getWidth(), image[i].getWidth(null));
			assertEquals(name[i], file.getHeight(), image[i].getHeight(null));
		}
	}
}
