package jv.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.object.OpenWindows;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.viewer.PvViewer;

/** File > Export of the display as GIF, PPM and EPS; needs a display (run under Xvfb). */
public class PSGrTest {

	/** Disposes the frame of the display and drops the viewer from the configuration. */
	@Rule
	public final OpenWindows m_windows = new OpenWindows();

	/** The folder of the exported files, deleted after the test. */
	@Rule
	public final TemporaryFolder m_dir = new TemporaryFolder();

	@Test
	public void exportsDisplayAsGifPpmAndEps() throws Exception {
		PvViewer viewer = new PvViewer(null, null);
		viewer.setEmbedded(true);
		PvDisplayIf disp = viewer.getDisplay();
		java.awt.Frame frame = new java.awt.Frame();
		frame.add(disp.getCanvas());
		frame.setSize(300, 250);
		frame.setVisible(true);
		PgGeometry geom = new PgLoader().loadGeometry("models/cube.jvx")[0];
		disp.addGeometry(geom);
		disp.selectGeometry(geom);
		File dir = m_dir.getRoot();
		File gif = new File(dir, "cube.gif"), ppm = new File(dir, "cube.ppm"), eps = new File(dir, "cube.eps");
		assertTrue(viewer.export(61, gif.getPath(), 200, 150));
		assertTrue(viewer.export(61, ppm.getPath(), 200, 150));
		assertTrue(viewer.export(69, eps.getPath(), 200, 150));
		BufferedImage image = ImageIO.read(gif);
		assertEquals(200, image.getWidth());
		assertTrue(new String(Files.readAllBytes(ppm.toPath()), "ISO-8859-1").startsWith("P6\n200 150\n255\n"));
		String ps = new String(Files.readAllBytes(eps.toPath()), "ISO-8859-1");
		assertTrue(ps.startsWith("%!PS-Adobe-3.0 EPSF-3.0\n%%BoundingBox: 0 0 200 150"));
		assertTrue(ps.contains(" f\n"));
	}
}
