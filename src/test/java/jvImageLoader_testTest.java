import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.lang.reflect.Field;

import org.junit.Test;

/** The image loader test applet loads all its images in the applet host; needs a display (run under Xvfb). */
public class jvImageLoader_testTest {

	@Test
	public void loadsImagesInHost() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		jvImageLoader_test applet = new jvImageLoader_test();
		new AppletHost(applet, new String[0]);
		Field field = jvImageLoader_test.class.getDeclaredField("m_imageLaunch");
		field.setAccessible(true);
		Image[] image = (Image[])field.get(applet);
		for (int i = 0; i < image.length; i++)
			assertNotNull("image " + i, image[i]);
	}
}
